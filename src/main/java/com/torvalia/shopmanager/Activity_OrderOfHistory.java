/*
 * Loads the business's order history once with a token-authenticated POST and shows it in an
 * expandable list, grouped by month and then by day. initData shows a loading box over the list
 * and sends the request. Later, onResponse or onErrorResponse replaces that box with the list or
 * with an error layout. A successful response fills two parallel lists: group holds month labels
 * and child holds one day-keyed map per month at the same index. The adapter receives both lists,
 * and the response totals are shown through setOrderInfo.
 */
package com.torvalia.shopmanager;

import android.os.Bundle;
import android.util.Log;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.torvalia.shopmanager.adapter.Adapter_MyOrder_History;
import com.torvalia.shopmanager.model.Business;
import com.torvalia.shopmanager.model.Order;
import com.torvalia.shopmanager.util.LogUtil;
import com.torvalia.shopmanager.util.MyHttp;
import com.torvalia.shopmanager.util.UrlUtil;
import com.torvalia.shopmanager.view.DynamicBox;
import com.torvalia.shopmanager.view.MToast;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_OrderOfHistory extends BaseActivity_Business implements MyHttp.MyHttpCallBack{
	private ExpandableListView mylist;
	private Adapter_MyOrder_History adapter;
	private SimpleDateFormat monthFormat,dayFormat;
	private DynamicBox box;
	private Business business;
	private MyHttp http;
	public List<String> group;// 组列表  
	/**
	 * The day keys in each map keep the order in which their orders arrived, because onResponse
	 * fills them as LinkedHashMap instances.
	 */
	public List<Map<String,List<Order>>> child;// 子列表  
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_of_history);
		
		initView();
		initData();
		initEvent();
	}

	private void initView() {
		mylist=findView(R.id.mylist);
	}

	private void initData() {
		// Shows zero orders and zero cost until the totals from the response replace them.
		setOrderInfo(0,0.0);
		setToolBarTitle(R.string.string_history_order);
		// monthFormat gives the month header and dayFormat the day key inside that month. Both labels come
		// from the same createTime.
		monthFormat=new SimpleDateFormat("yyyy年MM月");
		dayFormat=new SimpleDateFormat("yyyy-MM-dd");
		
		Map<String,String> params=new HashMap<String, String>();
		
		box = new DynamicBox(this,mylist);
		// The loading layout stays until onResponse hides it or one of the callbacks switches to
		// the exception layout.
		box.showLoadingLayout();
		http=new MyHttp(this);
		business=MyApplication.getInstence().getUser_business();
		
		// The signed-in business's token is the only request parameter.
		params.put("token", business.getToken());
		
		http.Http_post(UrlUtil.getUrl("getOrderOfHistory", "/shopservice/"),params, this);
		
		// group and child are created after the request is sent, but they must exist before
		// onResponse runs, because it reads and appends to both.
		group=new ArrayList<String>();
		child=new ArrayList<Map<String,List<Order>>>();
	}

	private void initEvent() {
		
	}

	@Override
	public void onResponse(JSONObject response) {
		try {
			if(response.getBoolean("status")){
				LogUtil.e(response.getJSONObject("data").getString("orderList"));
				for (Order order : JSON.parseArray(response.getJSONObject("data").getString("orderList"), Order.class)) {
					String monthKey=monthFormat.format(order.getCreateTime());
					String dayKey=dayFormat.format(order.getCreateTime());
					
					boolean isNewUnit=false;
					Map<String,List<Order>> listdata = null;
					// A month label not yet in group starts a fresh day map. Otherwise the
					// last-added map is reused, which is the current month's map as long as a
					// month's orders come one after another.
					if(!group.contains(monthKey)){
						isNewUnit=true;
					}
					
					if(isNewUnit){
						listdata=new LinkedHashMap<String, List<Order>>();
					}else{
						listdata=child.get(child.size()-1);
					}
					
					// Orders that share a day are appended to that day's list. For example, two
					// orders on one day and one order on a later day of the same month give one
					// group entry whose map has two day keys, holding two orders and one order.
					if(listdata.containsKey(dayKey)){
						List<Order> temp=listdata.get(dayKey);
						temp.add(order);
					}else{
						List<Order> temp=new ArrayList<Order>();
						temp.add(order);
						listdata.put(dayKey, temp);
					}
					// The month is registered only after its map holds its first order, and group
					// and child are appended together so their indexes stay aligned.
					if(!group.contains(monthKey)){
						group.add(monthKey);
						child.add(listdata);
					}
					
				}

				adapter=new Adapter_MyOrder_History(this,group,child);
				mylist.setAdapter(adapter);
				
				// The totals come from the response fields rather than being counted from the
				// parsed list, and the cost key is read as spelled.
				int orderNumber=response.getJSONObject("data").getInt("totalCount");
				double orderCost=response.getJSONObject("data").getDouble("totalCoast");
				setOrderInfo(orderNumber,orderCost);
				
				box.hideAll();
			}else{
				box.setOtherExceptionMessage(response.getString("message"));
				box.showExceptionLayout();
			}
		} catch (JSONException e) {
			// A missing or mistyped field shows its message as a toast, and the error layout takes
			// the place of the list.
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			e.printStackTrace();
			box.showExceptionLayout();
		}
	}  
	
	@Override
	public void onErrorResponse(VolleyError error) {
		error.printStackTrace();
        try {  
    		// When an error body is present, it is decoded as GBK only for the log, while the user
    		// sees a generic network-error toast.
    		if (error.networkResponse != null && error.networkResponse.data != null) {  
				Log.e("Volley", new String(error.networkResponse.data, "GBK"));
    		} 
        } catch (UnsupportedEncodingException e1) { 
            e1.printStackTrace();  
        }
		MToast.showToast(R.string.string_network_error);
		box.showExceptionLayout();
	}

}
