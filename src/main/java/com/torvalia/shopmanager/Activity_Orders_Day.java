/*
 * Lists the orders passed in the "orderlist" extra, titled with the "day" extra. For day 12 the
 * title reads "12日订单", and a missing day shows 0.
 */
package com.torvalia.shopmanager;

import android.os.Bundle;
import android.widget.ListView;

import com.torvalia.shopmanager.adapter.Adapter_Business_Order;
import com.torvalia.shopmanager.model.Order;

import java.util.List;

/**
 * 收益：某月某一天完成的订单（由月份页面传入）
 */
public class Activity_Orders_Day extends BaseActivity_Business {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orders_day);
		setToolBarTitle(getIntent().getIntExtra("day", 0) + "日订单");
		List<Order> orderlist = (List<Order>) getIntent().getSerializableExtra("orderlist");
		ListView mylist = findView(R.id.mylist);
		mylist.setAdapter(new Adapter_Business_Order(this, orderlist));
	}
}
