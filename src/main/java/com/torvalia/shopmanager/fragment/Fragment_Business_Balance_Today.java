/*
 * Loads the shop's order statistics once and spreads them over the three earnings tabs.
 * onActivityCreated creates the HTTP helper and posts the request. onResponse posts history_data
 * on the event bus for the history tab, shows its total_coast, then hands month_data to monthData.
 * monthData groups the month's orders by day of month and sums them, posts that grouping for the
 * month tab, and passes it to dayData, which fills this fragment's own list with today's orders.
 * The three tab labels live in the hosting Activity_Business_Balance, not in this fragment's
 * layout.
 */
package com.torvalia.shopmanager.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.torvalia.shopmanager.Activity_Business_Balance;
import com.torvalia.shopmanager.MyApplication;
import com.torvalia.shopmanager.R;
import com.torvalia.shopmanager.adapter.Adapter_Business_Order;
import com.torvalia.shopmanager.model.AnyEventType;
import com.torvalia.shopmanager.model.Order;
import com.torvalia.shopmanager.model.Order_Goods;
import com.torvalia.shopmanager.util.LogUtil;
import com.torvalia.shopmanager.util.MyHttp;
import com.torvalia.shopmanager.util.UrlUtil;
import com.torvalia.shopmanager.view.MToast;
import com.torvalia.shopmanager.view.XListView;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 商店今日收益
 * 
 */
public class Fragment_Business_Balance_Today extends BaseFragment implements MyHttp.MyHttpCallBack {
    private XListView mXListView;
    private TextView tv_today, tv_month, tv_history;
    private List<Order> dayList = new ArrayList<Order>();
    private Adapter_Business_Order dayAdapter;
    private MyHttp http;
    private List<Order> monthDataList;
    private JSONObject history_data;
    private View contentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in contentView, so when the fragment's view is asked for again
        // the same tree, list and adapter are returned and the init steps run only once.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_business_balance_today, null);
            initView(contentView);
            initData();
            initEvent();
        }
        return contentView;
    }

    /** 获取控件 */
    private void initView(View contentView) {
        mXListView = findView(contentView, R.id.mXListView);
        // 收益顶部tabView
        tv_today = (TextView) ((Activity_Business_Balance) getActivity()).findView(R.id.tv_today);
        // The cast means this fragment must be hosted by Activity_Business_Balance, whose layout
        // holds these labels.
        tv_month = (TextView) ((Activity_Business_Balance) getActivity()).findView(R.id.tv_month);
        tv_history = (TextView) ((Activity_Business_Balance) getActivity()).findView(R.id.tv_history);
    }

    /** 初始化数据 */
    private void initData() {
        // The adapter is bound to dayList from the start; dayData later feeds it through
        // addDataAndUpdateUI.
        dayAdapter = new Adapter_Business_Order(getActivity(), this.dayList);
        mXListView.setAdapter(dayAdapter);
    }

    /** 设置列表刷新状态 **/
    private void initEvent() {
        // 禁止下拉刷新
        mXListView.setPullRefreshEnable(false);
        // 禁止加载更多功能
        mXListView.setPullLoadEnable(false);
    }

    /** 订单统计 */
    private void orderStatistics() {
        // The loading dialog is closed in both onResponse and onErrorResponse, whichever comes
        // back.
        showMessageDialog(R.string.xlistview_header_hint_loading);
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", MyApplication.getInstence().getUser_business().getToken());
        // date is the current time as epoch milliseconds, sent as a decimal string.
        params.put("date", String.valueOf(new Date().getTime()));
        http.Http_post(UrlUtil.getUrl("getOrder_Success_Statistics", "/shopservice/"), params, this);
    }

    @Override
    protected View getCurrentView() {
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // http is created here, before orderStatistics uses it, so orderStatistics must not run
        // earlier than this method.
        if (http == null) {
            http = new MyHttp(MyApplication.getInstence());
        }
        orderStatistics();
    }

    /** 处理月数据 */
    private void monthData(String data) {
        // month_data arrives as a JSON array string and is turned into Order objects.
        monthDataList = JSON.parseArray(data, Order.class);
        Map<Integer, List<Order>> monthData = new HashMap<Integer, List<Order>>();
        Calendar calendar = Calendar.getInstance();
        // Each good adds count × (price + packaging); for example 2 × (5.0 + 0.5) adds 11.0.
        double coast_month = 0;// 该月总收益
        int day; // 天
        for (Order order : this.monthDataList) {
            List<Order_Goods> ordergoods = order.getOrdergoods();
            // A skipped order is neither summed nor placed in any day's list.
            if (null == ordergoods) continue; // 过滤无商品订单
            for (Order_Goods goods : order.getOrdergoods()) {
                coast_month += goods.getGoodsCount() * (goods.getGoodsPrice() + goods.getBaoZhuang());
            }
            calendar.setTime(order.getSuccesstime());
            // Calendar.DATE is the day of the month, 1 to 31, so an order finished on the 7th is
            // filed under key 7 whatever its month.
            day = calendar.get(Calendar.DATE);
            List<Order> tempOrder;
            // The first order of a day creates that day's list; later orders are appended to it.
            if (monthData.containsKey(day)) {
                tempOrder = monthData.get(day);
            } else {
                tempOrder = new ArrayList<Order>();
            }
            tempOrder.add(order);
            monthData.put(day, tempOrder);
        }
        tv_month.setText(getString(R.string.string_current_month_yinyee, coast_month));
        // 切换tab 使用eventbus 获取
        this.eventByMonth(monthData);
        // The same Calendar is reset to now, so dayData looks up today's day number in the
        // grouping.
        calendar.setTime(new Date()); // 今天
        this.dayData(monthData, calendar); // 调用处理今天
    }

    /** 月份事件 */
    private void eventByMonth(Map<Integer, List<Order>> monthData) {
        AnyEventType eventType = new AnyEventType("businessBalanceMonth", "addEvent");
        eventType.setData(monthData);
        EventBus.getDefault().post(eventType);
    }

    /** 历史数据事件 **/
    private void eventByHistory(JSONObject jsonObject) {
        AnyEventType eventType = new AnyEventType("businessBalanceHistory", "addEvent");
        eventType.setData(jsonObject);
        EventBus.getDefault().post(eventType);
    }

    /** 处理今天数据 */
    private void dayData(Map<Integer, List<Order>> monthData, Calendar calendar) {
        // todayOrder is null when no order falls on today's day number; the total then stays 0.
        List<Order> todayOrder = monthData.get(calendar.get(Calendar.DATE)); // 获取今天所有订单
        double coast_today = 0;// 全天总收益
        // 对今天所有订单进行价格计算
        if (todayOrder != null) {
            for (Order order : todayOrder) {
                // Only orders that monthData kept are in the grouping, so every order here has a
                // non-null goods list.
                for (Order_Goods goods : order.getOrdergoods()) {
                    coast_today += goods.getGoodsCount() * (goods.getGoodsPrice() + goods.getBaoZhuang());
                }
            }
        }
        dayAdapter.addDataAndUpdateUI(todayOrder);// 更新Listview
        tv_today.setText(getString(R.string.string_current_day_yinyee, coast_today));
    }

    @Override
    public void onResponse(JSONObject response) {
        closeMessageDialog();
        try {
            if (response.getBoolean("status")) {
                // data and history_data both arrive as strings holding JSON, so each is parsed
                // again into a JSONObject.
                JSONObject data = new JSONObject(response.getString("data"));
                history_data = new JSONObject(data.getString("history_data"));
                // A missing total_coast throws before the event is posted or any label set, so no
                // tab gets data.
                Double historyCoast = history_data.getDouble("total_coast");
                // History is posted before month data is read, so a failure reading month_data
                // still leaves the history tab and label filled.
                this.eventByHistory(history_data); // 历史数据分发事件
                tv_history.setText(getString(R.string.string_current_history_yinyee, historyCoast));
                // 月数据
                this.monthData(data.getString("month_data"));
            } else {
                // On a false status only the server's message is shown; no tab is updated.
                MToast.showToast(response.getString("message"));
            }
        } catch (JSONException e) {
            LogUtil.e("出错了：" + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        closeMessageDialog();
        try {
            if (error.networkResponse != null) {
                // The error body is decoded as GBK for the log only.
                LogUtil.e("Volley" + new String(error.networkResponse.data, "GBK"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The same network-error toast is shown whether or not the server sent a body.
        MToast.showToast(getString(R.string.string_network_error));
    }
}
