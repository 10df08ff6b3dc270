/*
 * Lists orders in a pull-to-refresh, pageable list that works in one of two modes. When the
 * starting Intent carries an "orders" list, that list is shown as given, paging and refresh are
 * turned off, and the count and goodsYf total are summed locally. Otherwise the screen posts to
 * getOrderOfToday ten rows per page, with this activity as the callback for every request.
 * currentPage and hasmore are shared by onRefresh, onLoadMore and both response handlers, which
 * move the page forward or back. onEventMainThread marks one row's express status when an event is
 * aimed at this class.
 */
package com.torvalia.shopmanager;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.torvalia.shopmanager.adapter.Adapter_MyOrder_Day;
import com.torvalia.shopmanager.interfaces.CallBack;
import com.torvalia.shopmanager.model.AnyEventType;
import com.torvalia.shopmanager.model.Business;
import com.torvalia.shopmanager.model.Order;
import com.torvalia.shopmanager.util.MyHttp;
import com.torvalia.shopmanager.util.UrlUtil;
import com.torvalia.shopmanager.view.DynamicBox;
import com.torvalia.shopmanager.view.MToast;
import com.torvalia.shopmanager.view.XListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_OrderOfDay extends BaseActivity_Business implements MyHttp.MyHttpCallBack, XListView.IXListViewListener {

    private XListView mylist;
    private Adapter_MyOrder_Day adapter;
    private List<Order> listdata;
    private MyHttp http;
    private Business business;

    private DynamicBox box;


    private boolean hasmore = true;
    private int currentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_of_day);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView(){
        mylist = findView(R.id.mylist);
        box = new DynamicBox(this, mylist);
        box.showLoadingLayout();
        http = new MyHttp(this);
        business = MyApplication.getInstence().getUser_business();
    }

    private void initData(){
        // Shows zero orders and a zero total until a response or the passed list supplies real
        // figures.
        setOrderInfo(0, 0);
        listdata = new ArrayList<>();
        adapter = new Adapter_MyOrder_Day(this, listdata);
        mylist.setAdapter(adapter);


        // 根据上一个页面是否遥传值判断数据加载
        List<Order> monthToDay = (List<Order>) getIntent().getSerializableExtra("orders");
        // No list was passed, so page 1 is fetched from the server and the list can be pulled to
        // refresh or load more.
        if(monthToDay == null) {
            mylist.setPullLoadEnable(true);
            mylist.setPullRefreshEnable(true);
            Map<String, String> params = new HashMap<>();
            params.put("token", business.getToken());
            params.put("pageNum", "1");
            params.put("pageSize", "10");
            http.Http_post(UrlUtil.getUrl("getOrderOfToday", "/shopservice/"), params, this);
        } else {
            adapter.setDataAndUpdateUI(monthToDay, new CallBack() {
                @Override
                public void call() {
                    int orderNumber = 0;
                    double orderCost = 0;
                    for (Order order : listdata) {
                        orderNumber++;
                        orderCost += order.getGoodsYf();
                    }
                    setOrderInfo(orderNumber, orderCost);
                }
            });
            // The passed list is the whole data set, so pulling to refresh or load more would only
            // bring in unrelated server pages.
            mylist.setPullLoadEnable(false);
            mylist.setPullRefreshEnable(false);
            box.hideAll();
            allOrder();
        }
    }

    private void initEvent(){
        mylist.setXListViewListener(this);

        // 根据上个页面传递的值，设置标题
        String title = getIntent().getStringExtra("title");
        // An empty or missing "title" extra falls back to the default today-order title.
        if (TextUtils.isEmpty(title)){
            setToolBarTitle(R.string.string_today_order);
        } else {
            setToolBarTitle(title);
        }
    }

    /**
     * 数据为上个页面传递过来的数据时调用
     */
    private void allOrder(){
        // Counts every row in listdata and adds up goodsYf; for example, three orders with goodsYf
        // 10, 5.5 and 2 give 3 orders and 17.5.
        int orderNumber = 0;
        double orderCost = 0;
        for (Order order : listdata) {
            orderNumber++;
            orderCost += order.getGoodsYf();
        }
        setOrderInfo(orderNumber, orderCost);
    }

    /**
     * The anonymous class is named like "com.torvalia.shopmanager.Activity_OrderOfDay$1", so cutting at
     * the last '$' leaves the outer class name, even from static code.
     */
    public static String getClassName(){
        return new Object() {
            public String getClassName() {
                String clazzName = this.getClass().getName();
                return clazzName.substring(0, clazzName.lastIndexOf('$'));
            }
        }.getClassName();
    }

    @Override
    public void onEventMainThread(AnyEventType event){
        // Events carry a target class name, and any event aimed at another screen is ignored.
        if (!(event.getTarget().equals(getClassName())))
            return;
        switch (event.getEvent()){
            case "updateOrder":
                // The event data is a map whose "position" entry indexes the adapter's list; the
                // cast unboxes it to an int before the row's express status is set to 4.
                int position = (int) ((Map<String, Object>)event.getData()).get("position");
                adapter.getListdata().get(position).setStatus_express(4);
                adapter.updateUI();
                break;
        }
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            if (response.getBoolean("status")) {
                List<Order> orderList = JSON.parseArray(response.getJSONObject("data").getString("orderList"), Order.class);
                // Page 1 comes from the first load or a refresh, so the old rows are dropped and
                // the header uses the server's totalCount and totalCoast rather than a sum of
                // loaded rows.
                if (currentPage == 1){
                    listdata.clear();
                    int orderNumber = response.getJSONObject("data").getInt("totalCount");
                    double orderCost = response.getJSONObject("data").getDouble("totalCoast");
                    setOrderInfo(orderNumber, orderCost);
                }

                adapter.addDataAndUpdateUI(orderList);
                box.hideAll();

                mylist.stopLoadMore();
                mylist.stopRefresh();
                // A page shorter than the page size of 10 is taken as the last one; for example, 7
                // rows turn off load-more, while exactly 10 leave it on.
                if(orderList.size() < 10){
                    hasmore = false;
                    mylist.setPullLoadEnable(false);
                } else {
                    hasmore = true;
                    mylist.setPullLoadEnable(true);
                }
            }
            else{
                // Back to the last page shown, so the next load asks for the failed page again.
                currentPage = (listdata.size() + 9) / 10;
                // Both spinners are stopped so the list does not stay in a loading state after a
                // failed status.
                mylist.stopLoadMore();
                mylist.stopRefresh();
                box.setOtherExceptionMessage(response.getString("message"));
                box.showExceptionLayout();
            }
        } catch (JSONException e) {
            // A response that cannot be parsed shows the parser message and hides the loading box,
            // but unlike a false status it shows no exception layout.
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
            // With 23 rows loaded, (23 + 9) / 10 = 3, the ceiling of 23/10; with no rows it is 0,
            // so the next onLoadMore asks for page 1 again.
            currentPage = (listdata.size() + 9) / 10;
            box.hideAll();
            mylist.stopLoadMore();
            mylist.stopRefresh();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
        try {
            // The error body is logged decoded as GBK; an unsupported charset only prints a stack
            // trace, so the toast and rollback below still run.
            if (error.networkResponse != null && error.networkResponse.data != null){
                Log.e("Volley", new String(error.networkResponse.data, "GBK"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        MToast.showToast(getString(R.string.string_network_error));
        // Rolls currentPage back to the last page actually shown, so a failed load-more can be
        // retried for the same page number.
        currentPage = (listdata.size() + 9) / 10;
        box.hideAll();
        mylist.stopLoadMore();
        mylist.stopRefresh();
    }

    @Override
    public void onRefresh() {
        // Resetting to page 1 makes onResponse clear the list and refresh the totals instead of
        // appending.
        currentPage = 1;
        Map<String, String> params = new HashMap<>();
        params.put("token", business.getToken());
        params.put("pageNum", "1");
        params.put("pageSize", "10");
        http.Http_post(UrlUtil.getUrl("getOrderOfToday", "/shopservice/"), params, this);
    }

    @Override
    public void onLoadMore() {
        // When the last page has already arrived, no request is sent; the user is told there is
        // nothing more and the load-more spinner is stopped by hand.
        if (hasmore){
            currentPage++;
            Map<String, String> params = new HashMap<>();
            params.put("token", business.getToken());
            params.put("pageNum", String.valueOf(currentPage));
            params.put("pageSize", "10");
            http.Http_post(UrlUtil.getUrl("getOrderOfToday", "/shopservice/"), params, this);
        } else {
            MToast.showToast(getString(R.string.string_no_more_loader));
            mylist.stopLoadMore();
        }
    }
}
