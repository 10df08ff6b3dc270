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
public class Fragment_Business_Analyse_current extends Fragment {
	private TableLayout lable_talbe;
	private List<Order> dataList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView=inflater.inflate(R.layout.fragment_business_analyse_current, null);
		lable_talbe=contentView.findViewById(R.id.lable_talbe);
		return contentView;
	}
	
	/**
	 * Shows one table row per goods id, with counts summed over all orders. Needs onCreateView to
	 * have run and the fragment to be attached. Rows are added to any already in the table;
	 * nothing here clears it.
	 */
	@SuppressLint("UseSparseArrays")
	public void initData(List<Order> dataList){
		LayoutInflater inflater = LayoutInflater.from(getContext());
		Map<Integer, Order_Goods> goodmap = new HashMap<Integer, Order_Goods>();
		for(Order order:dataList){
			for(Order_Goods goods:order.getOrdergoods()){
				Order_Goods goods_temp;
				// The first item seen for an id is copied, and later counts are added into the
				// copy, so the orders (shown again on the history page) keep their counts. Example:
				// counts 2 and 3 for id 5 give one row with count 5 and the first item's price.
				if(goodmap.containsKey(goods.getGoodsId()))
				{
					goods_temp=goodmap.get(goods.getGoodsId());
					goods_temp.setGoodsCount(goods_temp.getGoodsCount()+goods.getGoodsCount());
				}else
				{
					goods_temp=new Order_Goods();
					goods_temp.setGoodsName(goods.getGoodsName());
					goods_temp.setGoodsPrice(goods.getGoodsPrice());
					goods_temp.setGoodsCount(goods.getGoodsCount());
				};
				goodmap.put(goods.getGoodsId(), goods_temp);
			}
		}
		
		// Row order follows HashMap iteration, not the order of the orders.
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
