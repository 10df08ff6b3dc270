/*
 * Totals the items of a list of orders by goods id and appends one table row per id, showing name,
 * price and summed count.
 */
package com.torvalia.shopmanager.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import com.torvalia.shopmanager.R;
import com.torvalia.shopmanager.model.Order;
import com.torvalia.shopmanager.model.Order_Goods;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 营销分析
 */
public class Fragment_Business_Analyse_history extends Fragment {
	private TableLayout lable_talbe;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView=inflater.inflate(R.layout.fragment_business_analyse_history, null);
		lable_talbe=contentView.findViewById(R.id.lable_talbe);
		return contentView;
	}
	
	@SuppressLint("UseSparseArrays")
	public void initData(List<Order> dataList){
		LayoutInflater inflater = LayoutInflater.from(getContext());
		Map<Integer, Order_Goods> goodmap = new HashMap<Integer, Order_Goods>();
		for(Order order:dataList){
			for(Order_Goods goods:order.getOrdergoods()){
				Order_Goods goods_temp;
				// The first item seen for an id is itself stored in the map, so later counts for
				// that id are added into that order's own item object. Two orders with counts 2
				// and 3 for id 5 leave the first order's item holding 5.
				if(goodmap.containsKey(goods.getGoodsId()))
				{
					goods_temp=goodmap.get(goods.getGoodsId());
					goods_temp.setGoodsCount(goods_temp.getGoodsCount()+goods.getGoodsCount());
				}else
				{
					goods_temp=goods;
				};
				goodmap.put(goods.getGoodsId(), goods_temp);
			}
		}
		
		// HashMap iteration order is unspecified, so the rows follow neither order nor id. Each
		// call appends rows without clearing the table first.
		for(Integer key:goodmap.keySet()){
			Order_Goods goods=goodmap.get(key);
			View v = inflater.inflate(R.layout.tablerow_analyse,null);
			TextView tv_name=v.findViewById(R.id.tv_name);
			tv_name.setText(goods.getGoodsName());
			TextView tv_price=v.findViewById(R.id.tv_price);
			tv_price.setText("￥"+goods.getGoodsPrice());
			TextView tv_count=v.findViewById(R.id.tv_count);
			tv_count.setText(""+goods.getGoodsCount());
			lable_talbe.addView(v);
		}
		
	}
}
