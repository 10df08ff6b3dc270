/*
 * Lists a shop's orders, one row each, with number, time, cost and a status text derived from the
 * user and express status codes. The detail button opens Activity_OrderDetail with the order. The
 * btn_disable button opens Activity_Refund with the order, a cancel-order title and the row
 * position. The data methods run on the UI thread and change listdata, the caller's list, in
 * place.
 */
package com.torvalia.shopmanager.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvalia.shopmanager.Activity_OrderDetail;
import com.torvalia.shopmanager.Activity_Refund;
import com.torvalia.shopmanager.R;
import com.torvalia.shopmanager.interfaces.AdapterInterface;
import com.torvalia.shopmanager.interfaces.CallBack;
import com.torvalia.shopmanager.model.Order;
import com.torvalia.shopmanager.util.LogUtil;
import com.torvalia.shopmanager.util.StringUtils;
import com.torvalia.shopmanager.util.ThreadUtil;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Acts as the click listener for the detail button of every row.
 */
public class Adapter_MyOrder_Day extends BaseAdapter implements View.OnClickListener, AdapterInterface<Order> {

    private List<Order> listdata;
    private LayoutInflater inflater;
    private SimpleDateFormat time;

    private Context context;

    public Adapter_MyOrder_Day(Context context, List<Order> listdata) {
        inflater = LayoutInflater.from(context);
        this.listdata = listdata;
        // Second-precision pattern; its output is further shaped by StringUtils.orderTime.
        time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        this.context = context;
    }

    /**
     * Returns the held list itself, so changes made through it show after the next refresh.
     */
    public List<Order> getListdata() {
        return listdata;
    }

    public int getCount() {
        return listdata.size();
    }

    public Object getItem(int position) {
        return listdata.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView,
                        final ViewGroup parent) {

        // Logs every bind, so scrolling produces one log line per row shown.
        LogUtil.e(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>添加订单数据后刷新列表position:" + position);

        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.item_myorder, null);

            holder.order_code = (TextView) convertView
                    .findViewById(R.id.order_code);
            holder.order_status = (TextView) convertView
                    .findViewById(R.id.order_status);
            holder.order_time = (TextView) convertView
                    .findViewById(R.id.order_time);
            holder.order_coast = (TextView) convertView
                    .findViewById(R.id.order_coast);
            holder.btn_detail = (TextView) convertView
                    .findViewById(R.id.btn_detail);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Clears text left over from the order a recycled row showed before.
        holder.order_coast.setText("");
        holder.order_code.setText("");
        holder.order_status.setText("");
        holder.order_time.setText("");

        final Order order = listdata.get(position);

        holder.order_code.setText(StringUtils.orderNumber(order.getOrderNumber()));
        holder.order_time.setText(StringUtils.orderTime(time.format(order.getCreateTime())));
        // The amount shown comes from getGoodsYf, formatted by StringUtils.orderCost.
        holder.order_coast.setText(StringUtils.orderCost(order.getGoodsYf()));

        holder.btn_detail.setTag(order);
        holder.btn_detail.setOnClickListener(this);
        // btn_disable is not cached in the holder, so it is looked up on every bind and given a
        // fresh listener carrying this row's position.
        View btn_disable = convertView.findViewById(R.id.btn_disable);
        btn_disable.setTag(order);
        disableClick(btn_disable, position);

        // Codes are tested in order: user 0 with express 0 or 1 means ongoing, in the main colour.
        // Then express 4 means cancellation under review. Then express 3 with user not 2, 3 or 5
        // means success. Then user 2 means refund applied, and user -1 means awaiting audit.
        // Anything else means cancelled. For example, user 2 with express 4 shows the review text,
        // because express 4 is checked first.
        if (order.getStatus_user() == 0
                && (order.getStatus_express() == 0 || order
                .getStatus_express() == 1)) {
            holder.order_status.setText(R.string.string_order_ongoing);
            holder.order_status.setTextColor(context.getResources().getColor(R.color.color_main));
        } else {
            if (order.getStatus_express() == 4) {
                holder.order_status.setText(R.string.string_cancel_order_examine);
                holder.order_status.setTextColor(context.getResources().getColor(R.color.text_black));
            } else if (order.getStatus_express() == 3 && order.getStatus_user() != 3 && order.getStatus_user() != 2 && order.getStatus_user() != 5) {
                holder.order_status.setText(R.string.string_order_success);
                holder.order_status.setTextColor(context.getResources().getColor(R.color.text_black));
            } else {
                if (order.getStatus_user() == 2) {
                    holder.order_status.setText(R.string.string_apply_refund);
                    holder.order_status.setTextColor(context.getResources().getColor(R.color.text_black));
                } else if (order.getStatus_user() == -1) {
                    holder.order_status.setText(R.string.string_wait_audit);
                    holder.order_status.setTextColor(context.getResources().getColor(R.color.text_black));
                } else {
                    holder.order_status.setText(R.string.string_order_cancel);
                    holder.order_status.setTextColor(context.getResources().getColor(R.color.text_black));
                }
            }
        }
        return convertView;
    }

    /**
     * The listener reads the order from the view's tag at click time, while position is fixed when
     * the row was bound.
     */
    private void disableClick(View btnDisable, final int position) {

        final String orderCancel = context.getString(R.string.string_cancel_order);

        if (btnDisable != null) {
            btnDisable.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(context,
                            Activity_Refund.class);
                    Order order = (Order) v.getTag();
                    intent.putExtra("order", order);
                    intent.putExtra("title", orderCancel);
                    intent.putExtra("position", position);
                    context.startActivity(intent);
                }
            });
        }
    }

    class ViewHolder {
        TextView order_code;
        TextView order_status;
        TextView order_time;
        TextView order_coast;
        TextView btn_detail;
    }

    /**
     * getView registers this method only on btn_detail; btn_disable gets its own listener from
     * disableClick, which also sends the position.
     */
    public void onClick(View v) {

        context.getString(R.string.string_order_details);

        final String orderCancel = context.getString(R.string.string_cancel_order);

        switch (v.getId()) {
            case R.id.btn_disable:
                Intent intent = new Intent(context,
                        Activity_Refund.class);
                Order order = (Order) v.getTag();
                intent.putExtra("order", order);
                intent.putExtra("title", orderCancel);
                context.startActivity(intent);
                break;
            case R.id.btn_detail:
                Intent intent1 = new Intent(context,
                        Activity_OrderDetail.class);
                Order order1 = (Order) v.getTag();
                intent1.putExtra("order", order1);
                context.startActivity(intent1);
                break;
        }
    }

    @Override
    public void updateUI() {
        ThreadUtil.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public void addDataAndUpdateUI(final List<Order> dataListTemp) {
        ThreadUtil.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (dataListTemp != null) {
                    listdata.addAll(dataListTemp);
                    LogUtil.e(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>添加的数据:" + listdata.size());
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void setDataAndUpdateUI(List<Order> dataListTemp) {
        this.setDataAndUpdateUI(dataListTemp, null);
    }

    @Override
    public void setDataAndUpdateUI(final List<Order> dataListTemp, final CallBack callback) {
        ThreadUtil.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (dataListTemp != null) {
                    listdata.clear();
                    listdata.addAll(dataListTemp);
                }
                notifyDataSetChanged();
                if (callback != null) {
                    callback.call();
                }
            }
        });
    }

    @Override
    public void clearDataAndUpdateUI() {
        // Assumes listdata is non-null, since clear is called on it directly.
        ThreadUtil.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                listdata.clear();
                notifyDataSetChanged();
            }
        });
    }
}
