/*
 * Renders each Order as a row inflated anew from item_pusher_order_normal on every getView call.
 * Only orders with fwType 2 get customer name, phone, address and a numbered per-shop list built
 * from their goods; other types log and leave those views as the layout has them. status_express
 * picks the status icon and text. A shop is marked handled when its id appears in the attache
 * JSON's status_business field and status_express is 1. Rows flagged as push orders play an
 * entrance animation.
 */
package com.torvalia.shopmanager.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvalia.shopmanager.R;
import com.torvalia.shopmanager.model.Order;
import com.torvalia.shopmanager.model.Order_Goods;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Adapter_Pusher_GrabOK extends BaseAdapter {
    /**
     * Lint is silenced for building a SimpleDateFormat without an explicit locale.
     */
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat format;
    private LayoutInflater inflater;
    private List<Order> dataList;
    private Context context;
    private View.OnClickListener clickListener;

    public Adapter_Pusher_GrabOK(Context context, List<Order> datas, View.OnClickListener clickListener) {
        // Order times are shown to the minute.
        format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        this.inflater = LayoutInflater.from(context);
        this.dataList = datas;
        this.context = context;
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int arg0) {
        return dataList.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View view, ViewGroup arg2) {
        final Order order = dataList.get(position);
        // The view argument is overwritten below, so recycled rows are never reused and a new
        // holder is filled each time.
        Viewholder holder = new Viewholder();
        // Every type gets the row layout; only fwType 2 fills its customer and shop views.
        int fwtype = order.getFwType();
        view = inflater.inflate(R.layout.item_pusher_order_normal, null);
        if (fwtype == 2) {
            holder.lable_bottom = view.findViewById(R.id.lable_bottom);
            holder.lable_business = view.findViewById(R.id.lable_business);
            holder.tv_username = view.findViewById(R.id.tv_username);
            holder.tv_userphone = view.findViewById(R.id.tv_userphone);
            holder.tv_address = view.findViewById(R.id.tv_address);

        } else {
            Log.e("cmd", "不应该出现的订单类型");
        }
        holder.img_status = view.findViewById(R.id.img_status);
        holder.img_tag = view.findViewById(R.id.img_tag);
        holder.tv_detail = view.findViewById(R.id.tv_detail);
        holder.tv_order_status = view.findViewById(R.id.tv_order_status);
        holder.layout_status = view.findViewById(R.id.layout_status);
        holder.tv_btton_getorder = view.findViewById(R.id.tv_btton_getorder);
        holder.tv_pay_type = view.findViewById(R.id.tv_pay_type);

        holder.order_code = view.findViewById(R.id.order_code);
        holder.tv_order_time = view.findViewById(R.id.tv_order_time);

        holder.tv_total = view.findViewById(R.id.tv_total);
        if (fwtype == 2) {
            // Shown as name followed by sex in parentheses.
            holder.tv_username.setText(order.getAddress().getRealName() + "(" + order.getAddress().getSex() + ")");
            holder.tv_userphone.setText(order.getAddress().getMobile());
            // Shop entries are appended below, so the container is emptied first.
            holder.lable_business.removeAllViews();

            // Shops are numbered from 1 in the order they first appear among the goods.
            int index = 1;
            String attache = order.getAttache();
            List<String> dealshops = new ArrayList<>();
            // A null or empty attache leaves dealshops empty. status_business holds
            // comma-separated shop ids: "12,15" gives two ids, and a value without a comma gives
            // one. If the key is missing, getString throws JSONException, which shows a toast and
            // leaves dealshops as filled so far.
            if (attache != null) {
                try {
                    if (!attache.equals("")) {
                        JSONObject json = new JSONObject(attache);
                        if (!json.getString("status_business").equals("")) {
                            if (json.getString("status_business").contains(",")) {
                                for (String sid : json.getString("status_business").split(",")) {
                                    dealshops.add(sid);
                                }
                            } else {
                                dealshops.add(json.getString("status_business"));
                            }
                        }
                    }
                } catch (JSONException e) {
                    Toast.makeText(context, "出现错误：" + e.getMessage(), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }


            List<Order_Goods> ordergoods = order.getOrdergoods();
            List<String> shops = new ArrayList<>();
            // Shops are de-duplicated by title, so goods from the same shop title add one entry: a
            // numbered title at 16 sp followed by the address at 13 sp.
            for (Order_Goods goods : ordergoods) {
                if (!shops.contains(goods.getShop().getMD_Title())) {
                    shops.add(goods.getShop().getMD_Title());
                    TextView tv = new TextView(context);
                    tv.setTextSize(16);
                    tv.setTextColor(context.getResources().getColor(R.color.text_black));
                    // The numeric MD_ID is concatenated with an empty string so it can be compared
                    // against the string ids from the JSON.
                    if (dealshops.contains(goods.getShop().getMD_ID() + "") && order.getStatus_express() == 1) {
                        tv.setText(Html.fromHtml(index + "、" + goods.getShop().getMD_Title() + "  (<font color='red'>已处理</font>)"));
                    } else {
                        tv.setText(index + "、" + goods.getShop().getMD_Title());
                    }

                    holder.lable_business.addView(tv);
                    tv = new TextView(context);
                    tv.setTextSize(13);
                    tv.setText(goods.getShop().getMD_Address());
                    holder.lable_business.addView(tv);
                    ++index;
                }
            }
            holder.img_tag.setImageResource(R.mipmap.imgtag_buy);
            holder.tv_address.setText("客户地址：" + order.getAddress().getAddress());
        } else {
            Log.e("cmd", "不应该出现的订单类型");
        }
        // The get-order button is always hidden here and the status area always shown.
        holder.tv_btton_getorder.setVisibility(View.GONE);
        holder.layout_status.setVisibility(RelativeLayout.VISIBLE);
        // Status 3 shows the success icon and a completed text. Status 1 hides the icon and shows
        // an in-progress text. Status 2 shows the fail icon and leaves the status text as the
        // layout has it. Other values change neither.
        if (order.getStatus_express() == 3) {
            holder.img_status.setVisibility(ImageView.VISIBLE);
            holder.img_status.setImageResource(R.mipmap.order_tag_success);
            holder.tv_order_status.setText("订单完成");
        } else if (order.getStatus_express() == 1) {
            holder.img_status.setVisibility(ImageView.GONE);
            holder.tv_order_status.setText("努力完成中...");
        } else if (order.getStatus_express() == 2) {
            holder.img_status.setVisibility(ImageView.VISIBLE);
            holder.img_status.setImageResource(R.mipmap.order_tag_fail);
        }
        // The order id travels as the tag so the one shared click listener can tell which order's
        // detail was tapped.
        holder.tv_detail.setTag(order.getId());
        holder.tv_detail.setOnClickListener(clickListener);
        holder.order_code.setText(order.getOrderNumber());
        holder.tv_order_time.setText("下单时间：" + format.format(order.getCreateTime()));
        holder.tv_total.setText("￥" + order.getPayMoney());
        // FKzt 0 shows cash on delivery; any other value keeps the layout's default text.
        if (order.getFKzt() == 0) {
            holder.tv_pay_type.setText("货到付款");
        }
        if (order.isPoushOrder()) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.order_push);
            // fillAfter keeps the row in the animation's final state once it ends.
            animation.setFillAfter(true);
            view.startAnimation(animation);
        }
        return view;
    }

    /**
     * Holds the views looked up for one row; it lives only for one getView call and is not stored
     * in the view's tag.
     */
    class Viewholder {
        ImageView img_status;
        TextView tv_btton_getorder, tv_name;
        TextView tv_message;
        TextView tv_price, tv_weight, tv_total, tv_pay_type;
        TextView tv_address_start, tv_address_end;
        ImageView img_tag;
        RelativeLayout layout_status;
        LinearLayout lable_bottom, lable_business;
        TextView tv_username;
        TextView tv_userphone;
        TextView tv_address;
        TextView tv_detail;

        TextView order_code; //订单编号
        TextView tv_order_time; //订单时间
        TextView tv_order_status;
    }

}
