/*
 * Loads one month's completed orders and shows how many fall on each day. onCreate reads the
 * "month" extra as yyyy-MM, closes the screen if it cannot be parsed, and otherwise posts the
 * user's token and the month start to the server. onResponse groups the returned orders into
 * monthData by the day of their success time. initData then turns monthData into one list row per
 * day and a month total. Tapping a row opens the orders for that day in another screen.
 */
package com.torvalia.shopmanager;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.torvalia.shopmanager.adapter.Adapter_Balance_Business;
import com.torvalia.shopmanager.model.Order;
import com.torvalia.shopmanager.util.MyHttp;
import com.torvalia.shopmanager.util.UrlUtil;
import com.torvalia.shopmanager.view.DynamicBox;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Business_Balance_Month extends BaseActivity_Business implements View.OnClickListener,MyHttp.MyHttpCallBack,AdapterView.OnItemClickListener{
	private DynamicBox box;
	private Adapter_Balance_Business adapter;
	private TextView tv_total_count;
	private MyHttp http;
	private String token;
	private ListView mylist;
	private Date date_month;
	/**
	 * Maps day of month (1–31) to that day's orders; it is filled by onResponse and read again by
	 * onItemClick.
	 */
	private Map<Integer,List<Order>> monthData;
	@Override
	@SuppressLint("SimpleDateFormat")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_balance_month);
		TextView tv_title=findViewById(R.id.tv_title);
		tv_total_count=findViewById(R.id.tv_total_count);
		String month_str=getIntent().getStringExtra("month");
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM");
		try {
			// The parse uses the device's default time zone, giving midnight on the first day of
			// the month.
			date_month = sdf.parse(month_str);
		} catch (ParseException e) {
			Toast.makeText(this, "时间格式错误！", Toast.LENGTH_SHORT).show();
			this.finish();
			e.printStackTrace();
			return;
		}
		tv_title.setText(month_str);
		findViewById(R.id.btn_back).setOnClickListener(this);
		mylist=findViewById(R.id.mylist);
		mylist.setOnItemClickListener(this);
		box=new DynamicBox(this, mylist);
		box.showLoadingLayout();
		http=new MyHttp(this);
		token=MyApplication.getInstence().getUser_business().getToken();
		monthData=new HashMap<>();
		Map<String,String> params=new HashMap<>();
		params.put("token", token);
		// The month start is sent as epoch milliseconds in text form.
		params.put("date", date_month.getTime()+"");
		http.Http_post(UrlUtil.getUrl("getOrder_Success_Month", "/shopservice/"),params,this);
	}
	@Override
	public void onClick(View v) {
		// Only the back button registers this listener, so any click here closes the screen.
		Activity_Business_Balance_Month.this.finish();
	}
	public void initData(Map<Integer,List<Order>> monthData){
		this.monthData=monthData;
		try {
			// one entry per day with its order count
			int totalCount=0;
			JSONArray data_json=new JSONArray();
			// Rows follow HashMap iteration order. For example, three orders on day 5 and one on
			// day 12 give rows {day:5,count:3} and {day:12,count:1}, with a total of 4.
			for(Integer key:monthData.keySet()){
				JSONObject json=new JSONObject();
				json.put("day", key);
				totalCount+=monthData.get(key).size();
				json.put("count", monthData.get(key).size());
				data_json.put(json);
			}
			tv_total_count.setText("本月总订单数："+totalCount+"单");
			adapter=new Adapter_Balance_Business(this, data_json);
			mylist.setAdapter(adapter);
			box.hideAll();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onResponse(JSONObject response) {
		try {
			if(response.getBoolean("status")){
				Calendar calendar=Calendar.getInstance();
				List<Order> orderlist=JSON.parseArray(response.getString("data"), Order.class);
				for(Order order:orderlist){
					// Calendar.getInstance uses the default time zone, so which day an order falls
					// on depends on the device's zone.
					calendar.setTime(order.getSuccesstime());
					int day=calendar.get(Calendar.DAY_OF_MONTH);
					List<Order> order_day = null;
					// A day's first order starts a new list, and later orders on that day append
					// to the stored list.
					if(monthData.containsKey(day)){
						order_day = monthData.get(day);
						order_day.add(order);
					}else{
						order_day =new ArrayList<>();
						order_day.add(order);
					}
					monthData.put(day, order_day);
				}
				initData(monthData);
			}else{
				// When status is false, the server's message is shown in the exception layout
				// instead of the list.
				box.setOtherExceptionMessage(response.getString("message"));
				box.showExceptionLayout();
				}
			} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onErrorResponse(VolleyError error) {
		error.printStackTrace();
		try {
			// The error body, when present, is logged decoded as GBK before the generic toast is
			// shown.
			if (error.networkResponse != null
					&& error.networkResponse.data != null)
				Log.e("Volley", new String(error.networkResponse.data, "GBK"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Toast.makeText(this, "网络连接错误", Toast.LENGTH_LONG).show();
		box.showExceptionLayout();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		JSONObject json=adapter.getItem(position);
		Intent intent=new Intent(this,Activity_Orders_Day.class);
		try {
			intent.putExtra("day", json.getInt("day"));
			// The day's orders are wrapped in a new ArrayList so the Serializable overload of
			// putExtra applies; if reading "day" fails, the screen still starts without these
			// extras.
			intent.putExtra("orderlist", new ArrayList<>(monthData.get(json.getInt("day"))));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		startActivity(intent);
	}
}
