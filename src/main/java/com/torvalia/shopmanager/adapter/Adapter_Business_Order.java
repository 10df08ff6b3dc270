/*
 * Shows a shop's orders as list rows and lets the logged-in shop mark an order as handled or print
 * it. getView binds each Order's number, payment type, time, address and goods lines. It reads the
 * order's attache JSON to decide whether this shop has already handled the order, and if so greys
 * out the deal button. Tapping deal appends this shop's MD_ID to "status_business" and posts the
 * new attache to updateOrderAttache. onResponse then applies it to the same order that onClick
 * stored in currentOrder. The print button checks the printer's status first and prints only if it
 * reports online. The list-replacing methods run on the UI thread and change dataList in place.
 */
package com.torvalia.shopmanager.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.torvalia.shopmanager.Activity_Login;
import com.torvalia.shopmanager.Global;
import com.torvalia.shopmanager.MyApplication;
import com.torvalia.shopmanager.R;
import com.torvalia.shopmanager.interfaces.AdapterInterface;
import com.torvalia.shopmanager.interfaces.CallBack;
import com.torvalia.shopmanager.model.Address;
import com.torvalia.shopmanager.model.AnyEventType;
import com.torvalia.shopmanager.model.Order;
import com.torvalia.shopmanager.model.Order_Goods;
import com.torvalia.shopmanager.model.PrintDevice;
import com.torvalia.shopmanager.util.ActivityManager;
import com.torvalia.shopmanager.util.LogUtil;
import com.torvalia.shopmanager.util.MyHttp;
import com.torvalia.shopmanager.util.PrintUtil;
import com.torvalia.shopmanager.util.ThreadUtil;
import com.torvalia.shopmanager.util.UrlUtil;
import com.torvalia.shopmanager.view.MToast;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter is also the HTTP callback for its own deal request, so the onResponse and
 * onErrorResponse below receive only the updateOrderAttache reply.
 */
public class Adapter_Business_Order extends BaseAdapter implements View.OnClickListener, MyHttp.MyHttpCallBack, AdapterInterface<Order> {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Minute-precision pattern used for the "下单时间：" line of each row.
     */
    private SimpleDateFormat format = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm");

    /**
     * Held by reference, not copied: the add, set and clear methods below mutate this same list
     * object, so the caller's list changes too.
     */
    private List<Order> dataList;
    /**
     * Written by onClick just before the post and read by onResponse; a second tap before the
     * reply arrives replaces it, so the reply is applied to the last tapped order.
     */
    private Order currentOrder;
    // the attache sent for currentOrder, kept on it once the server has recorded it
    private String currentAttache;

    private MyHttp http;

    /**
     * Shares the adapter's MyHttp, so printer queries and print jobs go through the same HTTP
     * helper as the deal request.
     */
    private PrintUtil printUtil;

    public Adapter_Business_Order(Context mContext, List<Order> orders) {
        inflater = LayoutInflater.from(mContext);
        this.dataList = orders;
        this.context = mContext;
        this.http = new MyHttp(mContext);
        this.printUtil = new PrintUtil(http);
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Holder pattern: views are looked up once per inflated row and cached in the tag, so
        // recycled rows skip findViewById.
        ViewHolder holder = null;

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.item_business_order, null);

            holder = new ViewHolder();
            holder.lable_bottom1 = (LinearLayout) convertView
                    .findViewById(R.id.lable_bottom1);
            holder.lable_product = (LinearLayout) convertView
                    .findViewById(R.id.lable_product);

            holder.order_code = (TextView) convertView
                    .findViewById(R.id.order_code);
            holder.tv_pay_type = (TextView) convertView
                    .findViewById(R.id.tv_pay_type);
            holder.tv_order_time = (TextView) convertView
                    .findViewById(R.id.tv_order_time);
            holder.tv_username = (TextView) convertView
                    .findViewById(R.id.tv_username);
            holder.tv_userphone = (TextView) convertView
                    .findViewById(R.id.tv_userphone);
            holder.tv_address = (TextView) convertView
                    .findViewById(R.id.tv_address);
            holder.tv_total = (TextView) convertView
                    .findViewById(R.id.tv_total);
            holder.img_tag = (ImageView) convertView
                    .findViewById(R.id.img_tag);
            holder.img_status = (ImageView) convertView
                    .findViewById(R.id.img_status);
            holder.tv_deal = (TextView) convertView
                    .findViewById(R.id.tv_deal);
            holder.tv_print = (TextView) convertView
                    .findViewById(R.id.tv_print);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Recycled rows still carry the previous order's text and visibility, so everything is
        // reset before this order is bound.
        holder.order_code.setText("");
        holder.tv_pay_type.setText("");
        holder.tv_order_time.setText("");
        holder.tv_username.setText("");
        holder.tv_userphone.setText("");
        holder.tv_address.setText("");
        holder.tv_total.setText("");

        holder.lable_bottom1.setVisibility(View.VISIBLE);
        holder.img_tag.setVisibility(View.GONE);
        holder.img_status.setVisibility(View.GONE);

        // Handled orders get a grey button with no listener, so the normal style is restored here
        // and the listener is set again just below.
        holder.tv_deal.setBackgroundResource(R.drawable.border_btn_corner_small);
        holder.tv_deal.setTextColor(context.getResources().getColor(R.color.color_main));

        Order order = dataList.get(position);

        // The shared onClick has no position, so the order travels on the button's tag.
        holder.tv_deal.setTag(order);
        holder.tv_deal.setOnClickListener(this);

        // express status 3 shows only the success stamp and hides the bottom bar with the deal and
        // print buttons.
        if (order.getStatus_express() == 3) {
            holder.lable_bottom1.setVisibility(View.GONE);
            holder.img_status.setVisibility(View.VISIBLE);
            holder.img_tag.setVisibility(View.GONE);

            holder.img_status
                    .setImageResource(R.mipmap.order_tag_success);
        } else {
            // express 2, or user status 3 or 5, shows the fail stamp instead, also without action
            // buttons.
            if (order.getStatus_express() == 2 || order.getStatus_user() == 3 || order.getStatus_user() == 5) {

                holder.lable_bottom1.setVisibility(View.GONE);
                holder.img_status.setVisibility(View.VISIBLE);
                holder.img_status
                        .setImageResource(R.mipmap.order_tag_fail);
                holder.img_tag.setVisibility(View.GONE);

            } else {
                // The print listener is attached only in this branch because the other branches
                // hide the bar that holds the print button.
                holder.tv_print.setOnClickListener(new MyPrintClickListener(order));

                holder.img_status.setVisibility(View.GONE);
                holder.img_tag.setVisibility(View.VISIBLE);

                // A missing or empty attache means no shop has handled the order yet.
                if (order.getAttache() != null && !order.getAttache().equals("")) {

                    // Stringified so it can be compared with the pieces of the comma-separated ID
                    // string.
                    String currentShopid =  "" + MyApplication.getInstence().getUser_business().getMD_ID();

                    try {
                        JSONObject json_attache = new JSONObject(order.getAttache());

                        // comma-separated IDs of the shops that have handled this order
                        String attache_str = json_attache.getString("status_business");

                        // With several IDs, i counts non-matching entries until a match breaks the
                        // loop. For "12,7" and shop 7, the loop breaks at i=1, which is not 2, so
                        // the handled stamp stays. For shop 9, i reaches 2 and the unhandled stamp
                        // is set.
                        if (attache_str.contains(",")) {

                            int i = 0;
                            for (String shopid : attache_str.split(",")) {
                                if (currentShopid.equals(shopid)) {
                                    holder.img_tag.setImageResource(R.mipmap.imgtag_business_handled);

                                    holder.tv_deal.setBackgroundResource(R.drawable.border_btn_corner_gray);
                                    holder.tv_deal.setOnClickListener(null);
                                    holder.tv_deal.setTextColor(context.getResources().getColor(R.color.text_gray));

                                    break;
                                } else {
                                    i++;
                                }
                            }
                            // i equals the entry count only when the loop ran to the end without
                            // finding this shop.
                            if (i == attache_str.split(",").length) {
                                holder.img_tag.setImageResource(R.mipmap.imgtag_business_unhandler);
                            }
                        } else {
                            // A single ID must equal this shop's ID exactly to count as handled.
                            if (attache_str.equals("" + MyApplication.getInstence().getUser_business().getMD_ID())) {
                                holder.img_tag.setImageResource(R.mipmap.imgtag_business_handled);

                                holder.tv_deal.setBackgroundResource(R.drawable.border_btn_corner_gray);
                                holder.tv_deal.setOnClickListener(null);
                                holder.tv_deal.setTextColor(context.getResources().getColor(R.color.text_gray));
                            } else {
                                holder.img_tag.setImageResource(R.mipmap.imgtag_business_unhandler);
                            }
                        }

                    } catch (JSONException e) {
                        // If the attache is not valid JSON or has no "status_business" key,
                        // img_tag keeps whatever image it already had.
                        e.printStackTrace();
                    }
                } else {
                    holder.img_tag.setImageResource(R.mipmap.imgtag_business_unhandler);
                }
            }
        }
        holder.order_code.setText(order.getOrderNumber());

        // FKzt 1 shows online payment; any other value shows cash on delivery.
        if(order.getFKzt() == 1){
            holder.tv_pay_type.setText("在线付款");
        }else{
            holder.tv_pay_type.setText("货到付款");
        }
        holder.tv_order_time.setText("下单时间："+format.format(order.getCreateTime()));

        Address address = order.getAddress();

        if(address != null) {
            // Without an address the three fields stay empty from the reset above.
            holder.tv_username.setText(address.getRealName() + "("+ address.getSex()+")");
            holder.tv_userphone.setText(address.getMobile());
            holder.tv_address.setText("地址：" + address.getAddress());
        }

        // Product rows are added anew on every bind, so without this a recycled row would pile up
        // goods from earlier orders.
        holder.lable_product.removeAllViews();

        // Total is the sum of count × (price + BaoZhuang). For example, 2 × (10.5 + 1.0) = 23.0,
        // shown as "￥23.0" because a double, rounded to 2 decimals, is concatenated.
        double total = 0;
        for (Order_Goods ordergoods : order.getOrdergoods()) {
            // Each goods entry gets its own inflated item_product row inside lable_product.
            View v = inflater.inflate(R.layout.item_product, null);

            TextView tv_name = v.findViewById(R.id.tv_name);
            tv_name.setText(ordergoods.getGoodsName());

            TextView tv_count = v.findViewById(R.id.tv_count);
            // Count followed directly by the unit, e.g. "X2" plus the unit text.
            tv_count.setText("X" + ordergoods.getGoodsCount()+ordergoods.getUnits());

            TextView tv_price = v.findViewById(R.id.tv_price);
            total = total
                    + ordergoods.getGoodsCount()
                    * (ordergoods.getGoodsPrice() + ordergoods
                    .getBaoZhuang());
            // Each line price is rounded HALF_UP to 2 decimals only for display. The running total
            // adds unrounded values and is rounded once below.
            tv_price.setText("￥" + BigDecimal.valueOf(ordergoods.getGoodsCount()
                    * (ordergoods.getGoodsPrice() + ordergoods
                    .getBaoZhuang())).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());

            holder.lable_product.addView(v);
        }
        holder.tv_total.setText("￥" + BigDecimal.valueOf(total).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
        return convertView;
    }

    @Override
    public void updateUI() {
        // Posts the refresh to the UI thread so callers on other threads can use it.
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
                if (dataList != null && dataListTemp != null) {
                    dataList.addAll(dataListTemp);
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
                if (dataList != null && dataListTemp != null) {
                    dataList.clear();
                    dataList.addAll(dataListTemp);
                    notifyDataSetChanged();
                    if (callback != null) {
                        callback.call();
                    }
                }
            }
        });
    }

    @Override
    public void clearDataAndUpdateUI() {
        ThreadUtil.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (dataList != null) {
                    dataList.clear();
                }
                notifyDataSetChanged();
            }
        });
    }

    class ViewHolder {
        LinearLayout lable_bottom1;
        LinearLayout lable_product;

        TextView order_code;
        TextView tv_pay_type;
        TextView tv_order_time;
        TextView tv_username;
        TextView tv_userphone;
        TextView tv_address;
        TextView tv_total;
        ImageView img_tag;
        ImageView img_status;

        TextView tv_btton_getorder;
        TextView tv_deal;
        TextView tv_print;
    }


    /**
     * One listener per bound row, capturing that row's order so the print job uses it and not
     * currentOrder.
     */
    class MyPrintClickListener implements View.OnClickListener {

        Order order;

        public MyPrintClickListener(Order order) {
            this.order = order;
        }

        @Override
        public void onClick(View view) {
            // No configured device, or one not in use, only shows the no-devices toast.
            final PrintDevice device = Global.getInstance()
                    .getDevices();
            if (device != null && device.isOnuse()) {

                // Two steps: query the printer and print only if responseCode is 0 and msg is
                // exactly "在线,工作状态正常". Any other reply shows a toast naming the printer's sn code.
                printUtil.queryPrinterStatus(device.getSn_code(), device.getKey(), new MyHttp.MyHttpCallBack() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getInt("responseCode") == 0 && response.getString("msg").equals("在线,工作状态正常")) {
                                printUtil.print(device.getSn_code(),
                                        device.getKey(),
                                        MyPrintClickListener.this.order, callBack);
                            } else {
                                MToast.showToast("请确认打印机：" + device.getSn_code() + "已打开，并工作正常");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            if (error.networkResponse != null) {
                                // Error bodies are decoded as GBK just for the log; the user sees
                                // no message.
                                Log.e("Volley", new String(error.networkResponse.data, "GBK"));
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                });

            } else {
                MToast.showToast(R.string.string_current_no_devices);
            }
        }

        /**
         * Handles the print reply. The msg bytes are taken as ISO-8859-1 and re-read as UTF-8, so
         * UTF-8 text that was read as Latin-1 displays correctly. Any exception, including a
         * missing msg, is shown as a toast instead.
         */
        private MyHttp.MyHttpCallBack callBack = new MyHttp.MyHttpCallBack() {

            @Override
            public void onResponse(JSONObject response) {
                LogUtil.e(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> response.toString():" + response.toString());
                try {
                    String msg = response.getString("msg");

                    MToast.showToast(new String(msg.getBytes("iso-8859-1"),"utf-8"));

                } catch (Exception e) {
                    e.printStackTrace();
                    MToast.showToast(e.getMessage());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    if (error.networkResponse != null) {
                        Log.e("Volley", new String(error.networkResponse.data, "GBK"));
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    @Override
    public void onClick(View v) {

        // Only tv_deal is handled. getView registers this listener on that button alone.
        switch (v.getId()) {
            case R.id.tv_deal:

                // With no logged-in business the app opens the login screen and closes every
                // tracked activity, and no request is sent.
                if (MyApplication.getInstence().getUser_business() == null) {
                    Intent intent = new Intent(context,
                            Activity_Login.class);
                    context.startActivity(intent);

                    ActivityManager.getInstance().exitAllActivity();

                } else {

                    currentOrder = ((Order) v.getTag());

                    String attache = currentOrder.getAttache();

                    try {
                        JSONObject json_attache;
                        // An existing non-empty list gets ",ID" appended, e.g. "12" with shop 7
                        // becomes "12,7"; an empty value becomes just "7". If a non-empty attache
                        // lacks the key, getString throws, the catch below swallows it, and
                        // nothing is posted.
                        if (attache != null && !attache.equals("")) {
                            json_attache = new JSONObject(attache);

                            if (json_attache.getString("status_business").equals("")) {
                                json_attache.put("status_business", "" + MyApplication.getInstence().getUser_business().getMD_ID());
                            } else {
                                json_attache.put("status_business", json_attache.getString("status_business") + "," + MyApplication.getInstence().getUser_business().getMD_ID());
                            }
                        } else {
                            // With no attache a fresh object is built holding only this shop's ID.
                            json_attache = new JSONObject();

                            json_attache.put("status_business", "" + MyApplication.getInstence().getUser_business().getMD_ID());
                        }

                        // The local order is changed, and the list redrawn, only after the server
                        // replies with status true.
                        currentAttache = json_attache.toString();

                        Map<String, String> params = new HashMap<String, String>();

                        // The request carries the session token, the order ID and the whole new
                        // attache JSON, not just the added ID.
                        params.put("token", MyApplication.getInstence().getUser_business().getToken());
                        params.put("orderid", ""+currentOrder.getId());
                        params.put("attache", json_attache.toString());

                        http.Http_post(
                                UrlUtil.getUrl("updateOrderAttache", "/shopservice/"), params,
                                this);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }


    /**
     * Called for the updateOrderAttache post made in onClick.
     */
    @Override
    public void onResponse(JSONObject response) {
        try {

            // On success the stored attache is written to the order, and the redraw then shows it
            // as handled with a greyed button.
            if (response.getBoolean("status")) {

                currentOrder.setAttache(currentAttache); // 设置为已处理订单
                notifyDataSetChanged();

            } else {
                // "非法操作" (illegal operation) logs the shop out, opens login and posts an
                // "all_shop"/"close" event on EventBus to close other screens.
                if (response.getString("message").equals("非法操作")) {

                    MyApplication.getInstence().LogOut_Shop();

                    Intent intent = new Intent(context,
                            Activity_Login.class);
                    context.startActivity(intent);

                    AnyEventType event = new AnyEventType("all_shop", "close");
                    EventBus.getDefault().post(event);
                }
            }

            // The server message is logged and toasted in every case, success included. A missing
            // "message" key throws, but any attache already applied stays.
            LogUtil.e(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>" +
                    "message:" + response.getString("message"));
            Toast.makeText(context, response.getString("message"),
                    Toast.LENGTH_LONG).show();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // A network failure changes no order and shows no toast; the body is only logged, decoded
        // as GBK.
        error.printStackTrace();
        try {
            if (error.networkResponse != null) {
                Log.e("Volley", new String(error.networkResponse.data, "GBK"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
