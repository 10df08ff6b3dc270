/*
 * Lists one row per entry of an order map, showing the entry's key and a summary of its order
 * count and summed goodsYf. Row order is the map's iteration order. Position i is found by
 * stepping through the entries, and Adapter_MyOrder_History's click listener repeats that walk to
 * map a tap back to the same entry. The AdapterInterface data methods have empty bodies, so the
 * rows change only through the map passed to the constructor.
 */
package com.torvalia.shopmanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvalia.shopmanager.R;
import com.torvalia.shopmanager.interfaces.AdapterInterface;
import com.torvalia.shopmanager.interfaces.CallBack;
import com.torvalia.shopmanager.model.Order;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

public class Adapter_MyOrder_Month extends BaseAdapter implements AdapterInterface<Map<String, List<Order>>> {
    private LayoutInflater inflater;
    private Map<String, List<Order>> listdata;
    private SimpleDateFormat time;
    private Context context;

    public Adapter_MyOrder_Month(Context context, Map<String, List<Order>> listdata) {
        this.inflater = LayoutInflater.from(context);
        this.listdata = listdata;
        this.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        this.context = context;

    }

    @Override
    public int getCount() {
        return listdata.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the row id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewholder;
        if (view == null) {
            viewholder = new ViewHolder();
            // Inflation happens only when no recycled view is offered; the holder is cached in the
            // view's tag for later reuse.
            view = inflater.inflate(R.layout.item_myorder_month, null);
            viewholder.tv_day = view.findViewById(R.id.tv_day);
            viewholder.tv_count = view.findViewById(R.id.tv_count);
            view.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) view.getTag();
        }
        // A recycled view still carries the previous row's text, so both fields are cleared before
        // being filled.
        viewholder.tv_day.setText("");
        viewholder.tv_count.setText("");
        int entryIndex = 0;
        List<Order> orders = null;

        // Linear scan through the entries: row i takes i steps to reach its entry.
        for (Map.Entry<String, List<Order>> entry : listdata.entrySet()) {
            if (entryIndex == i) {
                orders = entry.getValue();
                viewholder.tv_day.setText(entry.getKey());
                break;
            }
            entryIndex++;
        }
        double coast = 0;
        for (Order order : orders) {
            coast += order.getGoodsYf();
        }
        // Count and summed cost fill the shared format string; for example, three orders with
        // goodsYf 2.5 each give count 3 and cost 7.5.
        String orderInfo = context.getString(R.string.string_order_cost_history, orders.size(), coast);
        viewholder.tv_count.setText(orderInfo);

        return view;
    }

    @Override
    public void updateUI() {

    }

    @Override
    public void addDataAndUpdateUI(List<Map<String, List<Order>>> dataListTemp) {

    }

    @Override
    public void setDataAndUpdateUI(List<Map<String, List<Order>>> dataListTemp) {

    }

    @Override
    public void setDataAndUpdateUI(List<Map<String, List<Order>>> dataListTemp, CallBack callback) {

    }

    @Override
    public void clearDataAndUpdateUI() {

    }

    class ViewHolder {
        TextView tv_day;
        TextView tv_count;
    }
}
