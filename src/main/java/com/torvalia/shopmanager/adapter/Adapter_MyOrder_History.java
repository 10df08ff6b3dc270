/*
 * Builds a two-level expandable list of order history. Each group row shows a label with the order
 * count and summed goodsYf cost of that group's map, and each group has one child: a MyListView
 * backed by Adapter_MyOrder_Month that lists the map's entries. group and child are parallel lists
 * indexed by group position, so child.get(i) must exist for every label. Tapping an inner row
 * walks the same map in iteration order to find the tapped entry, then opens Activity_OrderOfDay
 * with that entry's key as title and its orders.
 */
package com.torvalia.shopmanager.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvalia.shopmanager.Activity_OrderOfDay;
import com.torvalia.shopmanager.R;
import com.torvalia.shopmanager.model.Order;
import com.torvalia.shopmanager.util.MyUtil;
import com.torvalia.shopmanager.util.ScreenUtils;
import com.torvalia.shopmanager.view.MyListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Adapter_MyOrder_History extends BaseExpandableListAdapter {


    private SimpleDateFormat time;

    /**
     * Group labels; the label at index i is summarised from the map at child.get(i).
     */
    public List<String> group;
    /**
     * One map per group; each key becomes an inner row label and its list holds the orders counted
     * under it.
     */
    public List<Map<String, List<Order>>> child;
    private Context context;
    private int leftPadding = 0;
    private int top_bottom_padding;

    public Adapter_MyOrder_History(Context context, List<String> group, List<Map<String, List<Order>>> child) {
        this.context = context;
        this.group = group;
        this.child = child;
        this.time = new SimpleDateFormat("yyyy-MM-dd");

        // Padding is converted from dp to pixels once here rather than on every group view: a 30
        // dp left indent and 10 dp above and below.
        leftPadding = MyUtil.dip2px(context, 30);
        top_bottom_padding = MyUtil.dip2px(context, 10);

    }

    @Override
    public int getGroupCount() {
        return group.size();
    }

    @Override
    public int getChildrenCount(int i) {
        //这里返回1的原因 是每组只显示一个子项 其中包含了一个ListView
        //请参照getChildView方法
        return 1;
    }

    @Override
    public Object getGroup(int i) {
        return null;
    }

    @Override
    public Object getChild(int i, int i1) {
        return null;
    }

    @Override
    public long getGroupId(int i) {
        return 0;
    }

    @Override
    public long getChildId(int i, int i1) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // convertView is ignored, so every call builds a new row and recomputes its totals from
        // the group's map.
        return getGroupViewStub(group.get(groupPosition), groupPosition);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean b, View view, ViewGroup viewGroup) {
        // A fresh inner list and adapter are built each time the single child is requested;
        // childPosition is not used because each group has only one child.
        return getChildViewStub(child.get(groupPosition));
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        return false;
    }

    /**
     * Bound to one group's map so that a position clicked in the inner list can be resolved to an
     * entry of that same map.
     */
    class MyClickListener implements AdapterView.OnItemClickListener {

        private Map<String, List<Order>> listdata;

        public MyClickListener(Map<String, List<Order>> listdata) {
            this.listdata = listdata;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            int i = 0;
            List<Order> orders = null;
            String title = null;
            // A map has no index access, so entries are counted in iteration order until the
            // clicked position is reached. For example, position 2 picks the third entry, which is
            // the row Adapter_MyOrder_Month drew there because it walks the same map.
            for (Map.Entry<String, List<Order>> entry : listdata.entrySet()) {
                if (i == position) {
                    orders = entry.getValue();
                    title = entry.getKey();
                    break;
                }
                i++;
            }
            Intent intent = new Intent(context, Activity_OrderOfDay.class);
            intent.putExtra("title", title);
            // The orders are copied into an ArrayList, which putExtra accepts as a Serializable
            // whatever List type the map holds.
            intent.putExtra("orders", new ArrayList<Order>(orders));
            context.startActivity(intent);
        }
    }

    /**
     * 返回的是二级ListView相当于二级ListView只显示一个 里面包含了一个ListView
     */
    public View getChildViewStub(Map<String, List<Order>> childmap) {
        AbsListView.LayoutParams parentPamars = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        MyListView lists = new MyListView(context);
        lists.setLayoutParams(parentPamars);
        Adapter_MyOrder_Month adapter = new Adapter_MyOrder_Month(context, childmap);
        lists.setAdapter(adapter);

        // The listener gets the same map instance as the adapter, so click positions and displayed
        // rows agree.
        lists.setOnItemClickListener(new MyClickListener(childmap));
        return lists;
    }

    /**
     * 返回的是一级ListView上展示的View
     */
    public View getGroupViewStub(String groupLabel, int groupPosition) {
        // totalCount is the sum of list sizes across all entries, and coast is the sum of every
        // order's goodsYf. For example, entries holding 2 and 3 orders give totalCount 5.
        Map<String, List<Order>> childmap = child.get(groupPosition);
        int totalCount = 0;
        double coast = 0;
        for (Map.Entry<String, List<Order>> entry : childmap.entrySet()) {
            totalCount += entry.getValue().size();
            for (Order order : entry.getValue()) {
                coast += order.getGoodsYf();
            }
        }
        AbsListView.LayoutParams parentPamars = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        RelativeLayout contentView = new RelativeLayout(context);
        contentView.setLayoutParams(parentPamars);
        contentView.setPadding(leftPadding, top_bottom_padding, 0, top_bottom_padding);

        TextView tv_label = new TextView(context);
        tv_label.setTextSize(20);
        tv_label.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        tv_label.setText(groupLabel);
        contentView.addView(tv_label);

        TextView tv_total = new TextView(context);
        tv_total.setTextSize(16);
        tv_total.setPadding(0, 0, (int) ScreenUtils.dp2px(context, 20), 0);
        // The same format resource as the inner rows, filled with the group's count and cost.
        String orderInfo = context.getString(R.string.string_order_cost_history, totalCount, coast);
        tv_total.setText(orderInfo);
        tv_total.setTextColor(context.getResources().getColor(R.color.color_main));
        contentView.addView(tv_total);
        // addView on a RelativeLayout gives the child RelativeLayout.LayoutParams, so the cast
        // holds. The label has no rules and stays at the left, while the total is pinned right and
        // centred vertically.
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) tv_total.getLayoutParams();
        rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlp.addRule(RelativeLayout.CENTER_VERTICAL);
        return contentView;
    }
}
