/*
 * Shows the shop's history earnings once they arrive on the event bus as a
 * "businessBalanceHistory"/"addEvent" event. Fragment_Business_Balance_Today posts that event
 * after its statistics request succeeds. Its JSONObject gives the order total for the header text
 * and a history_data map for a list adapter. Until that event comes, the list has no content. Taps
 * on list rows are passed to that adapter by position.
 */
package com.torvalia.shopmanager.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.torvalia.shopmanager.R;
import com.torvalia.shopmanager.adapter.Adapter_Balance_History_Business;
import com.torvalia.shopmanager.model.AnyEventType;
import com.torvalia.shopmanager.model.Order;
import com.torvalia.shopmanager.view.FlexiListView;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 商店历史收益
 * 
 */
public class Fragment_Business_Balance_History extends BaseFragment implements AdapterView.OnItemClickListener {
    private TextView tv_total_count;
    private FlexiListView mylist;
    private Map<Integer, List<Order>> monthData;
    private Adapter_Balance_History_Business adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_business_balance_history, null);
        tv_total_count = contentView.findViewById(R.id.tv_total_count);
        mylist = contentView.findViewById(R.id.mylist);
        return contentView;
    }

    @Override
    public void onFirstTimeLaunched() {

    }

    @Override
    @SuppressWarnings("unchecked")
    public void onEventMainThread(AnyEventType event) {
        // Both the target and the event name must match; any other event on the bus passes through
        // untouched.
        if (event.getTarget().equals("businessBalanceHistory") && event.getEvent().equals("addEvent")) {
            JSONObject history = (JSONObject) event.getData();
            if (history != null) {
                try {
                    tv_total_count.setText("历史总订单数：" + history.getString("total_count"));
                    // history_data is a JSON string inside the object, so fastjson parses it a
                    // second time into a raw Map; the generic types are only declared, hence the
                    // suppressed unchecked warning.
                    Map<Integer, Map<Integer, Integer>> historyData = JSON.parseObject(history.getString("history_data"), Map.class);
                    // A new adapter is built for each event, so a repeated event replaces the
                    // shown history rather than adding to it.
                    adapter = new Adapter_Balance_History_Business(getActivity(), historyData);
                    mylist.setAdapter(adapter);
                } catch (JSONException e) {
                    // If total_count is missing nothing changes; if only history_data is missing
                    // the header is already updated but the list is not.
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected View getCurrentView() {
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mylist.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // arg2 is the tapped row's position; what a click does is decided by the adapter.
        adapter.itemClick(arg2);
    }
}
