/*
 * Requests the getOrderOfMonth order list once with a token POST, groups the orders by day and
 * lists one row per day; tapping a row opens a day screen with that day's orders. initData shows a
 * loading box and sends the request. onResponse fills listdata and installs the adapter and
 * totals. onItemClick later walks the same listdata to find the tapped day, so both methods depend
 * on its iteration order.
 */
package com.torvalia.shopmanager;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.torvalia.shopmanager.adapter.Adapter_MyOrder_Month;
import com.torvalia.shopmanager.model.Business;
import com.torvalia.shopmanager.model.Order;
import com.torvalia.shopmanager.util.LogUtil;
import com.torvalia.shopmanager.util.MyHttp;
import com.torvalia.shopmanager.util.UrlUtil;
import com.torvalia.shopmanager.view.DynamicBox;
import com.torvalia.shopmanager.view.MToast;
import com.torvalia.shopmanager.view.XListView;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_OrderOfMonth extends BaseActivity_Business implements MyHttp.MyHttpCallBack,AdapterView.OnItemClickListener{
	private XListView mylist;
	private Adapter_MyOrder_Month adapter;
	private SimpleDateFormat dayFormat;
	private DynamicBox box;
	private Business business;
	private MyHttp http;
	/**
	 * Maps each day key to that day's orders. Entries keep the order in which each day first
	 * appears in the response, and that order defines both the adapter rows and the positions that
	 * onItemClick resolves.
	 */
	private LinkedHashMap<String, List<Order>> listdata;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_of_month);
		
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
		setToolBarTitle(R.string.string_month_order);
		listdata=new LinkedHashMap<String, List<Order>>();
		box = new DynamicBox(this,mylist);
		box.showLoadingLayout();
		http=new MyHttp(this);
		business=MyApplication.getInstence().getUser_business();
		
		Map<String,String> params=new HashMap<String, String>();
		params.put("token", business.getToken());
		
		http.Http_post(UrlUtil.getUrl("getOrderOfMonth", "/shopservice/"),params, this);
		// dayFormat is created after the request is sent, and it is used only in onResponse.
		dayFormat=new SimpleDateFormat("yyyy-MM-dd");
	} 
	private void initEvent() {
		mylist.setOnItemClickListener(this);
		// Both pull gestures are disabled, so the list is filled only by the single request made
		// in initData.
		mylist.setPullRefreshEnable(false);
		mylist.setPullLoadEnable(false);
	} 
	@Override
	public void onResponse(JSONObject response) {
		try {
			if(response.getBoolean("status")){
				List<Order> data=JSON.parseArray(response.getJSONObject("data").getString("orderList"), Order.class);
				for (Order order : data) {
					String date=dayFormat.format(order.getCreateTime());
					List<Order> temp;
					// An existing day's list is extended in place, and putting it again keeps the
					// day's original position in the LinkedHashMap. For example, orders on day A,
					// then day B, then day A again give two rows, with A first holding two orders.
					if(listdata.containsKey(date)){
						temp=listdata.get(date);
						temp.add(order);
					}else{
						temp=new ArrayList<Order>();
						temp.add(order);
					}
					listdata.put(date, temp);
				}

				adapter=new Adapter_MyOrder_Month(this,listdata);
				mylist.setAdapter(adapter);
				
				// The totals are read from the response rather than counted from data, and the
				// cost key is read as spelled.
				int orderNumber=response.getJSONObject("data").getInt("totalCount");
				double orderCost=response.getJSONObject("data").getDouble("totalCoast");
				setOrderInfo(orderNumber,orderCost);
				
				box.hideAll();
			}else{
				box.setOtherExceptionMessage(response.getString("message"));
				box.showExceptionLayout();
			}
		} catch (JSONException e) {
			// A parse failure is only logged here, and then the error layout replaces the list.
			LogUtil.e( e.getMessage());
			box.showExceptionLayout();
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		error.printStackTrace();
        try {  
    		if (error.networkResponse != null && error.networkResponse.data != null) {  
				// When an error body is present, it is decoded as GBK only for the log, while the
				// user sees a generic network-error toast.
				Log.e("Volley", new String(error.networkResponse.data, "GBK"));
    		} 
        } catch (UnsupportedEncodingException e1) { 
            e1.printStackTrace();  
        }
		MToast.showToast(R.string.string_network_error);
		box.showExceptionLayout();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// list positions start at 1 because of the list header
		int i=1;
		List<Order> orders=null;
		String title=null;
		// Entries are counted from 1 so that the first day matches position 1; position 2 selects
		// the second day, and so on.
		for (Map.Entry<String, List<Order>> data : listdata.entrySet()) {
			if(i==position){
				orders=data.getValue();
				title=data.getKey();
				break;
			}
			i++;
		}
		// The day key becomes the title, and a copy of that day's orders goes into the intent as
		// an ArrayList.
		Intent intent=new Intent(this, Activity_OrderOfDay.class);
		intent.putExtra("title", title);
		intent.putExtra("orders", new ArrayList<Order>(orders));
		startActivity(intent);
	}
}
