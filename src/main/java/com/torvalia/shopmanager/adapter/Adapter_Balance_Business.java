/*
 * Turns each entry of the month array into a row showing the day and its order count. Rows are
 * reused through a ViewHolder kept in the view's tag.
 */
package com.torvalia.shopmanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvalia.shopmanager.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One row per day of a month: the JSONArray holds objects with "day" and "count" (that day's
 * order count).
 */
public class Adapter_Balance_Business extends BaseAdapter {

	private JSONArray data;
	private LayoutInflater inflater;

	public Adapter_Balance_Business(Context context, JSONArray data) {
		this.data = data;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return data.length();
	}

	@Override
	public JSONObject getItem(int position) {
		// optJSONObject returns null for an index whose entry is not a JSON object.
		return data.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_balance_business, null);
			holder.tv_day_num = convertView.findViewById(R.id.tv_day_num);
			holder.tv_count = convertView.findViewById(R.id.tv_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JSONObject json = getItem(position);
		// For {"day":3,"count":12} the row shows "3日：" and "12单"; a missing key reads as 0.
		holder.tv_day_num.setText(json.optInt("day") + "日：");
		holder.tv_count.setText(json.optInt("count") + "单");
		return convertView;
	}

	class ViewHolder {
		TextView tv_day_num;
		TextView tv_count;
	}
}
