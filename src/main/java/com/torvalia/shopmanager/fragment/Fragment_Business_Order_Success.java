/*
 * Shows completed orders ten per page in a list with pull-to-refresh and pull-up loading. initData
 * and onRefresh ask for page 1, and onLoadMore asks for the next page. http_type records which
 * kind of request was sent last, so onResponse replaces the list for page 1 or appends otherwise.
 * currentPage, hasemore and init_loading are shared by the request and reply methods to keep the
 * page count right and to block loading more before page 1 arrives. Orders that EventBus events
 * send for this class are appended.
 */
package com.torvalia.shopmanager.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.torvalia.shopmanager.MyApplication;
import com.torvalia.shopmanager.R;
import com.torvalia.shopmanager.adapter.Adapter_Business_Order;
import com.torvalia.shopmanager.model.AnyEventType;
import com.torvalia.shopmanager.model.Order;
import com.torvalia.shopmanager.model.PrintDevice;
import com.torvalia.shopmanager.util.LogUtil;
import com.torvalia.shopmanager.util.MyHttp;
import com.torvalia.shopmanager.util.SharedPreferencesUtil;
import com.torvalia.shopmanager.util.UrlUtil;
import com.torvalia.shopmanager.view.XListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Business_Order_Success extends BaseFragment implements
        XListView.IXListViewListener, MyHttp.MyHttpCallBack {

    /**
     * Set in onActivityCreated; onResponse ignores replies while it is null.
     */
    private Context context;

    /**
     * Cached so repeated onCreateView calls on this instance inflate and wire the list only once.
     */
    private View contentView;

    private XListView mOrderSuccessLV;

    private Adapter_Business_Order adapter;
    private List<Order> dataList;
    /**
     * Number of the last page requested: load-more raises it before sending, and a failed
     * load-more lowers it again.
     */
    private int currentPage = 1;
    private MyHttp http;
    private PrintDevice device;
    private int http_type = 1;// 1下拉初始化 2上拉加载
    private final int http_init = 1;
    private final int http_loadmore = 2;
    /**
     * Set false once a page comes back empty, after which pull-up shows a toast instead of sending
     * a request.
     */
    private boolean hasemore = true;// 是否能加载更多
    // true while a page-1 request is unanswered: a load-more then would take its reply
    private boolean init_loading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_business_order_success, null);
            initView(contentView);
            initEvent();
        }
        return contentView;
    }

    private void initView(View contentView) {
        mOrderSuccessLV = findView(contentView, R.id.mOrderSuccessLV);
        mOrderSuccessLV.setPullRefreshEnable(true);
        mOrderSuccessLV.setPullLoadEnable(true);
        mOrderSuccessLV.setXListViewListener(this);
    }

    /**
     * Among the saved print devices, the last one marked in use is kept; if none is marked, device
     * stays null.
     */
    private void initEvent() {
        http = new MyHttp(getContext());
        String devices_str = SharedPreferencesUtil.getStringByKey("printdevice", getContext());
        if (devices_str != null) {
            List<PrintDevice> diveces = JSON.parseArray(devices_str, PrintDevice.class);
            for (PrintDevice device : diveces) {
                if (device.isOnuse()) {
                    this.device = device;
                }
            }
        }

    }

    @Override
    public void onFirstTimeLaunched() {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Before its view is made there is nothing to show; onActivityCreated then loads page 1.
        if (isVisibleToUser && http != null) {
            if (dataList != null) {
                adapter = new Adapter_Business_Order(context, dataList);
                mOrderSuccessLV.setAdapter(adapter);
                adapter.notifyDataSetChanged();// 刷新界面当前状态

            } else {
                initData();
            }

        }
    }

    @Override
    protected void onSaveState(Bundle outState) {
        super.onSaveState(outState);
        if (dataList != null) {
            outState.putSerializable("data", new ArrayList<Order>(dataList));
        }
    }

    @Override
    protected View getCurrentView() {
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set before any request is sent, so replies handled in onResponse find a context.
        context = getActivity();
        if (savedInstanceState != null) {
            Object obj = savedInstanceState.getSerializable("data");
            if (obj != null) {
                dataList = (ArrayList<Order>) obj;
                adapter = new Adapter_Business_Order(getActivity(), dataList);
                mOrderSuccessLV.setAdapter(adapter);

            }
        } else {
            initData();
        }

    }

    public static String getClassName() {
        return new Object() {

        }.getClass().getEnclosingClass().getName();
    }

    public void onEventMainThread(AnyEventType event) {

        // Events for other targets are ignored.
        if (event.getTarget().equals(Fragment_Business_Order_Success.getClassName())) {
            // Before the first page is in there is no list; that page brings the order from the server.
            if (event.getEvent().equals("orderSuccess") && dataList != null) {
                Order order = (Order) event.getData();
                // Appended at the end of the loaded list.
                dataList.add(order);
                adapter.notifyDataSetChanged();
            }

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (dataList != null) {
            outState.putSerializable("data", new ArrayList<Order>(dataList));
        }
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        if (savedInstanceState != null) {
            Object obj = savedInstanceState.getSerializable("data");
            if (obj != null) {
                dataList = (ArrayList<Order>) obj;
                adapter = new Adapter_Business_Order(getActivity(), dataList);
                mOrderSuccessLV.setAdapter(adapter);
            }
        }
    }

    /**
     * 下拉刷新
     */
    public void initData() {

        Map<String, String> params = new HashMap<>();
        params.put("token", MyApplication.getInstence().getUser_business().getToken());
        params.put("pageNum", "1");
        params.put("pageSize", "10");
        // Resetting to 1 makes the next load-more ask for page 2.
        currentPage = 1;
        http_type = http_init;
        // Cleared by the reply or error, which also stops onLoadMore from appending to a list that
        // is about to be replaced.
        init_loading = true;
        http.Http_post(UrlUtil.getUrl("getOrder_Success", "/shopservice/"), params,
                this);
    }

    @Override
    public void onResponse(JSONObject response) {

        // Cleared on every reply, including replies to load-more requests.
        init_loading = false;
        try {
            if (response.getBoolean("status") && context != null) {
                if (http_type == http_init) {

                    String data = response.getString("data");
                    // An empty data string leaves dataList and the adapter as they were.
                    if (!TextUtils.isEmpty(data)) {
                        dataList = JSON.parseArray(data, Order.class);
                        LogUtil.e(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>已完成订单数量：" + dataList.size());
                        adapter = new Adapter_Business_Order(context, dataList);
                        mOrderSuccessLV.setAdapter(adapter);
                        mOrderSuccessLV.stopRefresh();// 停止下拉刷新
                        mOrderSuccessLV.measure(0,0);
                        // For example, page 1 with 0 orders sets hasemore false, so the next
                        // pull-up shows the toast and sends nothing.
                        if (dataList.size() == 0) {// 数据为空时，设mOrderSuccessLV不可再加载
                            hasemore = false;
                        } else {
                            hasemore = true;
                            mOrderSuccessLV.setPullLoadEnable(true);
                        }
                    }

                } else {
                    // Orders are appended in the order the server gives; for example, 10 loaded
                    // plus a page of 4 gives 14 rows.
                    List<Order> tempList = JSON.parseArray(response.getString("data"), Order.class);
                    dataList.addAll(tempList);
                    adapter.notifyDataSetChanged();
                    mOrderSuccessLV.stopLoadMore();// 停止加载数据
                    if (tempList.size() == 0) {// 当加载下次页面数据为空时，设mOrderSuccessLV不可再加载
                        hasemore = false;
                        mOrderSuccessLV.setPullLoadEnable(false);
                        Toast.makeText(context, "没有更多了！", Toast.LENGTH_LONG).show();
                    }

                }

            } else {
                // the page asked for is not in: ask for it again next time
                if (http_type == http_loadmore) {
                    // For example, a failed request for page 3 sets currentPage back to 2, so the
                    // next load-more asks for page 3 again.
                    currentPage--;
                }
                mOrderSuccessLV.stopRefresh();
                mOrderSuccessLV.stopLoadMore();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
        // The page asked for is not in: its number is taken back and the list stops waiting.
        init_loading = false;
        // Only a load-more consumed a page number; a failed page-1 request leaves currentPage at
        // 1.
        if (http_type == http_loadmore) {
            currentPage--;
        }
        mOrderSuccessLV.stopRefresh();
        mOrderSuccessLV.stopLoadMore();
        try {
            if (error.networkResponse != null)
                Log.e("Volley", new String(error.networkResponse.data, "GBK"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        // Sends the same page-1 request as initData, with the same state resets.
        Map<String, String> params = new HashMap<>();
        params.put("token", MyApplication.getInstence().getUser_business().getToken());
        params.put("pageNum", "1");
        params.put("pageSize", "10");
        currentPage = 1;
        http_type = http_init;
        init_loading = true;
        http.Http_post(UrlUtil.getUrl("getOrder_Success", "/shopservice/"), params,
                this);
    }

    @Override
    public void onLoadMore() {

        // Stopping the footer here ends the pull-up without a request.
        if (init_loading || dataList == null) {// 第一页还没到：没有可以加在后面的列表
            mOrderSuccessLV.stopLoadMore();
        } else if (hasemore) {// 还可以继续加载

            // Raised before sending; onResponse or onErrorResponse takes it back on failure.
            currentPage++;
            Map<String, String> params = new HashMap<>();
            params.put("token", MyApplication.getInstence().getUser_business().getToken());
            params.put("pageNum", currentPage + "");
            params.put("pageSize", "10");
            http_type = http_loadmore;
            http.Http_post(UrlUtil.getUrl("getOrder_Success", "/shopservice/"), params, this);

        } else {// 不可以加载
            // Disables pull-up so no further load-more is started until a page-1 reply enables it
            // again.
            mOrderSuccessLV.setPullLoadEnable(false);
            Toast.makeText(getContext(), "没有更多了！", Toast.LENGTH_LONG).show();
        }

    }


}
