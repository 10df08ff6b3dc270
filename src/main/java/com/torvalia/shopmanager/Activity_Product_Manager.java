/*
 * Shows the products of one category, or the shelf products when typeid is 0, loaded from the
 * server the first time the window gains focus and again on pull-to-refresh. Two lists are kept:
 * listdata is what the adapter shows, and listdata_all is the full set that the search filter
 * rebuilds from, so every add, edit and delete touches both. A single MyHttp callback serves both
 * the load and the delete requests, and http_type records which one was sent last so onResponse
 * knows whether to replace the lists or drop currentGood. Child screens hand results back through
 * the Global singleton rather than the result Intent, and category changes go out on EventBus.
 */
package com.torvalia.shopmanager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.torvalia.shopmanager.adapter.Adapter_Product_Manager;
import com.torvalia.shopmanager.model.AnyEventType;
import com.torvalia.shopmanager.model.Business;
import com.torvalia.shopmanager.model.Goods;
import com.torvalia.shopmanager.pro.Activity_EditType;
import com.torvalia.shopmanager.util.MyHttp;
import com.torvalia.shopmanager.util.UrlUtil;
import com.torvalia.shopmanager.view.ClearEditText;
import com.torvalia.shopmanager.view.LoadingDialog;
import com.torvalia.shopmanager.view.MToast;
import com.torvalia.shopmanager.view.XListView;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Product_Manager extends BaseActivity_Business implements View.OnClickListener, MyHttp.MyHttpCallBack, AdapterView.OnItemClickListener, XListView.IXListViewListener, AdapterView.OnItemLongClickListener{
	private XListView mylist;
	private ClearEditText edt_search;
	private Adapter_Product_Manager adapter;
	private List<Goods> listdata;
	private List<Goods> listdata_all;
	private Business user_business;
	private TextView tv_lable;
	private TextView tv_btn_add;
	private boolean isinit=false;
	private int typeId;											//typeId=0 上架产品
	private int typeIndex;
	private String typeName;
	/**
	 * Products whose isOnline equals this value are removed by resetView; it is 1 in the shelf
	 * view and 0 in a category view.
	 */
	private int currentIsOnlineTag;
	private TextView mEditTypeTV;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_manager);
		initView();
		initData();
		initEvent();
	}
	
	
	private void initView() {
		tv_lable=findView(R.id.tv_lable);
		tv_btn_add=findView(R.id.tv_btn_add);
		edt_search=findView(R.id.edt_search);
		mylist=findView(R.id.mylist);
		mEditTypeTV = findView(R.id.mEditTypeTV);
	}
	
	private void setEditTypeVisibility(int visibility){
		mEditTypeTV.setVisibility(visibility);
	}
	
	private void initData() {
		typeId=getIntent().getIntExtra("typeid", 0);
        typeIndex=getIntent().getIntExtra("index",0);
        typeName=getIntent().getStringExtra("name");
		user_business=MyApplication.getInstence().getUser_business();
		listdata=new ArrayList<Goods>();
		// Empty until the first load answers, so a failed load leaves a working empty list.
		listdata_all=new ArrayList<Goods>();
		adapter=new Adapter_Product_Manager(this, listdata);
		mylist.setAdapter(adapter);
		// In the shelf view the category cannot be renamed and no product can be added, so both
		// controls are hidden.
		if(typeId==0) {
			currentIsOnlineTag = 1;
			tv_lable.setText(R.string.string_shelf_product);
			setToolBarTitle(R.string.string_shelf_manager);
			setEditTypeVisibility(View.GONE);
			tv_btn_add.setVisibility(View.GONE);
		}
		else{
			currentIsOnlineTag = 0;
			setToolBarTitle(typeName);
			setEditTypeVisibility(View.VISIBLE);
		}	
	}
	
	private void initEvent() {
		setClick(this,tv_btn_add,mEditTypeTV);
		mylist.setOnItemClickListener(this);
		mylist.setXListViewListener(this);
		mylist.setPullLoadEnable(false);
		mylist.setPullRefreshEnable(true);
		mylist.setOnItemLongClickListener(this);
        edt_search.addTextChangedListener(new TextWatcher() {
			
			// Rebuilds listdata from listdata_all on every keystroke with a case-sensitive
			// substring match on the title; empty text matches every product, and a new adapter is
			// set because listdata is now a different list object.
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				listdata=new ArrayList<Goods>();
				for(Goods g:listdata_all){
					if(g.getTitle().contains(s)){
						listdata.add(g);
					}
				}
				
				adapter=new Adapter_Product_Manager(Activity_Product_Manager.this, listdata);
				mylist.setAdapter(adapter);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		http=new MyHttp(this);
	}
	private Goods currentGood;
	private MyHttp http;
	private static final int updateOrDelete=2;
    private final int result_addProduct=1;
    /**
     * Shared by the load and delete requests, so it must be set before each post; onResponse
     * branches on whichever value was set last.
     */
    private int http_type=1;
    private final int http_init=1;
    private final int http_delete=2;//删除产品
    
    
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// isinit makes the first focus gain the only automatic load; later focus changes, such as
		// returning from a child screen, keep the current list.
		if(hasFocus&&!isinit){
			showMessageDialog(R.string.xlistview_header_hint_loading);
			Map<String, String> map=new HashMap<String, String>();
			map.put("token", user_business.getToken());
			map.put("classid", typeId+"");
			map.put("shopid", user_business.getMD_ID()+"");
			http_type=http_init;
			http.Http_post(UrlUtil.getUrl("getGoodByClass", "/shopservice/"),map,this);
			isinit=true;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the loading dialog is up, the first back press only closes the dialog and the
		// screen stays open.
		if(keyCode==KeyEvent.KEYCODE_BACK&& event.getRepeatCount()== 0&&LoadingDialog.isShowing()){
				LoadingDialog.dismiss();
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	@Override
	public void onClick(View v) {
			if(v.getId()==R.id.tv_btn_add){
				Intent intent = new Intent(this, Activity_AddProduct.class);
				intent.putExtra("typeid", typeId);
				startActivityForResult(intent, result_addProduct);
			}
			else if(v.getId() == R.id.mEditTypeTV){
				startTypeName();
			}
	}
	
	/**
	 * 跳转到编辑类别页面
	 */
	private void startTypeName(){
		Intent intent = new Intent(this,Activity_EditType.class);
		intent.putExtra("classid",typeId);
		intent.putExtra("index", typeIndex);
		intent.putExtra("class_name",typeName);
		startActivityForResult(intent,updateOrDelete);
	}
	
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            //添加产品时传回的数据
            case result_addProduct:
            	Goods g=Global.getInstance().getGoods();
            	if (g!=null) {
            		Global.getInstance().setGoods(null);
            		listdata.add(g);
            		listdata_all.add(g);
            		adapter.notifyDataSetChanged();
				}
                break;
            case updateOrDelete:
				Intent intent = Global.getInstance().getIntent();
				Global.getInstance().setIntent(null);
				if(intent != null){
					int isdelete = intent.getIntExtra("isdelete",0);
					int classId = intent.getIntExtra("classid",0);
					String newTypeName = intent.getStringExtra("class_name");
					// isdelete 0 means the category was renamed, so the title is updated in place;
					// any other value means it was removed, so the event is sent and this screen
					// closes.
					if(isdelete == 0){
						setToolBarTitle(newTypeName);
						sendEvent(classId,newTypeName,isdelete);
					}
					else{
						sendEvent(classId,newTypeName,isdelete);
						finish();
					}
				}
            	break;
        }
    }
    
private void sendEvent(int classId,String typeName,int isdelete){
	// The event carries classid, class_name and isdelete as a map, so the receiver can tell a
	// rename from a delete.
	AnyEventType eventType = new AnyEventType("fragmentBusinessProduct", "updateEvent");
    eventType.setMethod("updateTypeName");
    Map<String,Object> map = new LinkedHashMap<String, Object>();
    map.put("classid", classId);
    map.put("class_name", typeName);
    map.put("isdelete", isdelete);
    eventType.setData(map);
    EventBus.getDefault().post(eventType);
}
	
	@Override
	public void onEventMainThread(AnyEventType event) {
		super.onEventMainThread(event);
		// Only events aimed at productManager with the resetView method are handled; any other
		// event goes only to the base class.
		if(event.getTarget().equals("productManager")&&event.getEvent().equals("updateEvent")&&event.getMethod().equals("resetView")){
			Goods g = (Goods)event.getData();
			resetView(g);
		}
	}
	/**
	 * Replaces the product with the same goodsId in both lists; if its new isOnline equals
	 * currentIsOnlineTag it is removed instead, e.g. in the shelf view (tag 1) a product reported
	 * with isOnline 1 leaves the list.
	 */
	public void resetView(Goods g) {
		int i=0;
		for(Goods g1:listdata){
			
			if(g1.getGoodsId()!=g.getGoodsId()){
				i++;
				continue;
			}else{		
				listdata.set(i, g);
				if(g.getIsOnline()==currentIsOnlineTag){
					// The loop breaks right after this removal, so the for-each iterator is never
					// advanced over the changed list.
					listdata.remove(g);
				}
				break;
			}
		}
		// The search filter rebuilds from listdata_all, so the edit is made there too.
		for(int j=0;j<listdata_all.size();j++){
			if(listdata_all.get(j).getGoodsId()==g.getGoodsId()){
				listdata_all.set(j, g);
				if(g.getIsOnline()==currentIsOnlineTag){
					listdata_all.remove(j);
				}
				break;
			}
		}
		adapter.notifyDataSetChanged();
	}
    
	@Override
	public void onResponse(JSONObject response) {
        closeMessageDialog();
        LoadingDialog.dismiss();
		try {
			if(response.getBoolean("status")){
				if(http_type==http_init){
                    // An empty data array still replaces the list, with an empty one, and shows a
                    // not-found toast.
                    JSONArray array = response.getJSONArray("data");
                    if (array.length()>0){
                        listdata=JSON.parseArray(response.getString("data"), Goods.class);
                    }else{
                        listdata=new ArrayList<Goods>();
                        MToast.showToast(R.string.string_notfound_product);
                    }
					//展示
					listdata_all=new ArrayList<Goods>();
					// listdata_all gets its own copy, so filtering, which reassigns listdata,
					// never changes the full set.
					listdata_all.addAll(listdata);
					adapter=new Adapter_Product_Manager(this, listdata);
					mylist.setAdapter(adapter);
					mylist.stopRefresh();
				}else if(http_type==http_delete){
					//刷新数据
					listdata_all.remove(currentGood);
					listdata.remove(currentGood);
					adapter.notifyDataSetChanged();
					Toast.makeText(this, response.getString("message"), Toast.LENGTH_LONG).show();
				}
			}else{
				// On a false status the refresh spinner is stopped and the server message shown,
				// and the lists stay as they were.
				mylist.stopRefresh();
				Toast.makeText(this, response.getString("message"), Toast.LENGTH_LONG).show();
			}
		} catch (JSONException e) {
			// A malformed response is only logged, and the dialogs have already been closed above.
			e.printStackTrace();
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		closeMessageDialog();
		LoadingDialog.dismiss();
		mylist.stopRefresh();
		try {
			if(error.networkResponse!=null){
				// The error body is decoded as GBK only for the log.
				Log.e("Volley", new String(error.networkResponse.data,"GBK"));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		//获取选中
		Intent intent=new Intent(this,Activity_EditProduct.class);
		// The row position is one ahead of the listdata index, so row 1 opens listdata item 0.
		intent.putExtra("product", listdata.get(position-1));
		startActivity(intent);
	}

	@Override
	public void onRefresh() {
		Map<String, String> map=new HashMap<String, String>();
		map.put("token", user_business.getToken());
		map.put("classid", typeId+"");
		map.put("shopid", user_business.getMD_ID()+"");
		// Uses the same request as the first load, so a refresh replaces both lists in onResponse.
		http_type=http_init;
		http.Http_post(UrlUtil.getUrl("getGoodByClass", "/shopservice/"),map,this);
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		// Saved in a field so that onResponse can remove this exact product after the delete
		// succeeds; returning true consumes the long press, so no item click follows.
		currentGood=listdata.get(arg2-1);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定要删除产品"+currentGood.getTitle()+"？")
		       .setCancelable(false)
		       .setTitle("系统提示")
		       .setPositiveButton("确定", new DialogInterface.OnClickListener() {
		           public void onClick(final DialogInterface dialog, final int id) {
		        	   Map<String, String> map=new HashMap<String,String>();
		   			map.put("token", user_business.getToken());
		   			map.put("productid", currentGood.getGoodsId()+"");
		   			// Marked as a delete before posting, so the shared callback takes the delete
		   			// branch.
		   			http_type=http_delete;
		   			 LoadingDialog.showWindow(Activity_Product_Manager.this);
		   			http.Http_post(UrlUtil.getUrl("DelteProduct", "/shopservice/"),map,Activity_Product_Manager.this);
		           }
		       })
		       .setNegativeButton("取消", new DialogInterface.OnClickListener() {
		           public void onClick(final DialogInterface dialog, final int id) {
		                dialog.cancel();
		           }
		       });
		builder.create().show();
		return true;
	}

}
