/*
 * Lets a shop ask for a refund, or for an order to be cancelled, on one order passed in the
 * Intent; the title decides which mode is used. A non-empty reason is posted to RefundOrder. On
 * success the order is marked status_user 2 with the reason saved, sent with its list position
 * over EventBus to the order-of-day screen, and this screen closes.
 */
package com.torvalia.shopmanager;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.torvalia.shopmanager.model.AnyEventType;
import com.torvalia.shopmanager.model.Order;
import com.torvalia.shopmanager.util.MyHttp;
import com.torvalia.shopmanager.util.MyUtil;
import com.torvalia.shopmanager.util.UrlUtil;
import com.torvalia.shopmanager.view.LoadingDialog;
import com.torvalia.shopmanager.view.MToast;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Refund extends  BaseActivity_Business implements View.OnClickListener, MyHttp.MyHttpCallBack{
	private String title;
	private TextView tv_lable;
	private TextView tv_btn_submit;
	private EditText edit_content;
	private Order order;
	/**
	 * The order's index in the list that opened this screen, sent back so the receiver can update
	 * that row.
	 */
	private int position;
	private String lable_str;
	private TextView tv_coast;
	private View layout_coast;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refund);
		initView();
		initData();
		initEvent();
		
	}
	private void initView() {
		tv_lable=findView(R.id.tv_lable);
		tv_btn_submit=findView(R.id.tv_btn_submit);
		edit_content=findView(R.id.edit_content);
		tv_coast=findView(R.id.tv_coast);
		layout_coast=findView(R.id.layout_coast);
	}
	private void initData() {
        title=getIntent().getStringExtra("title");
        order=(Order)getIntent().getSerializableExtra("order");
         position=getIntent().getIntExtra("position",0);
        lable_str=getString(R.string.string_refund_reason);

        // Shows payMoney minus Ticket_Coast followed by the 元 unit; this row is visible only in
        // refund mode.
        tv_coast.setText(order.getPayMoney()-order.getTicket_Coast()+"元");

         setToolBarTitle(title);
        tv_lable.setText(lable_str);
        // Any title other than the refund title switches the label, the button text and the amount
        // row to cancel mode.
        if(!title.equals("我要退款")){
        	lable_str="订单取消原因/备注：";
        	tv_lable.setText(lable_str);
        	tv_btn_submit.setText("申请取消订单");
			layout_coast.setVisibility(View.GONE);
        }
	}
	private void initEvent() {
		tv_btn_submit.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.btn_back) {
			finish();
		}else if(v.getId()==R.id.tv_btn_submit){
			// Only completely empty text is rejected; text made only of spaces is still sent.
			if(edit_content.getText().toString().equals("")){
				// The prompt is chosen by comparing the title with the refund string resource, not
				// with the literal checked in initData.
				if(title.equals(getString(R.string.string_need_refund)))
				MyUtil.alert("请输入退款原因和备注！", Activity_Refund.this);
				else {
					MyUtil.alert("请输入取消订单原因和备注！", Activity_Refund.this);
				}
			}else{
				// A new MyHttp is made on each submit, and the loading window is shown once the
				// request is queued.
				MyHttp http=new MyHttp(this);
				Map<String, String> map = new HashMap<String, String>();
				map.put("token", MyApplication.getInstence().getUser_business().getToken());
				map.put("orderid", ""+order.getId());
				map.put("tags", edit_content.getText().toString());
				http.Http_post(UrlUtil.getUrl("RefundOrder","/shopservice/"), map, this);
				LoadingDialog.showWindow(this);
			}
		}
	}

	@Override
	public void onResponse(JSONObject response) {
		LoadingDialog.dismiss();
		try {
			// The server message is shown whether the request succeeded or failed; only a true
			// status updates the order and closes the screen.
			MToast.showToast(response.getString("message"));
			if(response.getBoolean("status")){
				AnyEventType event = new AnyEventType(Activity_OrderOfDay.getClassName(), "updateOrder");
				// The order sent on EventBus is this local copy, changed in place to carry the new
				// status and reason.
				order.setStatus_user(2);
				order.setRefund_tags(edit_content.getText().toString());
				Map<String,Object> map = new HashMap<String, Object>();
				map.put("orderid", order);
				map.put("position", position);
				event.setData(map);
				EventBus.getDefault().post(event);
				finish();
			}
		} catch (JSONException e) {
			Toast.makeText(this, "出现错误:"+e.getMessage(), Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
        
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		LoadingDialog.dismiss();
		error.printStackTrace();
		try {
			if(error.networkResponse!=null){
				// The error body is decoded as GBK for the log, and the user sees a generic
				// network error toast.
				Log.e("Volley", new String(error.networkResponse.data,"GBK"));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		MToast.showToast(getString(R.string.string_network_error));
	}

}
