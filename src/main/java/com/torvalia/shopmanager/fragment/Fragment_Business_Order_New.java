/*
 * Shows the shop's pending orders, fetched in one token-authenticated POST to the getOrder_new
 * service, in a pull-to-refresh list. The server reply in onResponse replaces dataList and the
 * adapter. EventBus events then edit that list in place: an "orderfragment" event carrying an
 * order id removes that order and posts a copy with a new express status to the success or fail
 * fragment, and a "getorder" event for this class inserts a pushed order. The list is written to
 * saved state as a serializable "data" entry. A restore reuses that entry and skips the fetch.
 */
package com.torvalia.shopmanager.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.torvalia.shopmanager.Activity_Login;
import com.torvalia.shopmanager.MyApplication;
import com.torvalia.shopmanager.R;
import com.torvalia.shopmanager.adapter.Adapter_Business_Order;
import com.torvalia.shopmanager.model.AnyEventType;
import com.torvalia.shopmanager.model.Order;
import com.torvalia.shopmanager.model.PrintDevice;
import com.torvalia.shopmanager.util.MyHttp;
import com.torvalia.shopmanager.util.PrintUtil;
import com.torvalia.shopmanager.util.UrlUtil;
import com.torvalia.shopmanager.view.XListView;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Business_Order_New extends BaseFragment implements MyHttp.MyHttpCallBack, XListView.IXListViewListener {

    private XListView mylist;
    private MyHttp http;
    private Adapter_Business_Order adapter;
    private List<Integer> orderId;
    private List<Order> dataList;
    private PrintDevice device;
    private PrintUtil printUtil;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout root is itself the XListView, so one view is both the fragment's content and
        // the list.
        mylist = (XListView) inflater.inflate(R.layout.fragment_business_order_new, null);
        mylist.setPullRefreshEnable(true);
        mylist.setXListViewListener(this);
        return mylist;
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
        // Saved state wins: the saved orders are shown and no request is sent; a fresh start
        // fetches only when no MyHttp exists yet.
        if (savedInstanceState != null) {
            Object obj = savedInstanceState.getSerializable("data");
            if (obj != null) {
                dataList = (ArrayList<Order>) obj;
                adapter = new Adapter_Business_Order(this.getContext(), dataList);
                mylist.setAdapter(adapter);
            }
        } else {
            if (http == null) {
                http = new MyHttp(getContext());

                Map<String, String> params = new HashMap<>();
                params.put("token", MyApplication.getInstence().getUser_business().getToken());
                // The reply arrives in onResponse or onErrorResponse on this fragment.
                http.Http_post(UrlUtil.getUrl("getOrder_new", "/shopservice/"), params, this);
            }
        }

        printUtil = new PrintUtil(http);

    }

    private void OrderSuccess(int orderid) throws JSONException {

        // If no order has this id, the list is unchanged and only the adapter is notified.
        for (Order order : dataList) {
            if (order.getId() == orderid) {
                // The JSON round trip yields a separate Order, so the status set below goes only
                // on the copy sent to the success fragment.
                JSON temp_json = (JSON) JSON.toJSON(order);
                // Removing inside the for-each is only possible because the loop breaks right
                // after; another iteration would throw ConcurrentModificationException.
                dataList.remove(order);
                // Target and event name match the check in
                // Fragment_Business_Order_Success.onEventMainThread, which appends the order
                // there.
                AnyEventType event = new AnyEventType(Fragment_Business_Order_Success.getClassName(), "orderSuccess");
                Order temp_order = JSON.parseObject(temp_json.toString(), Order.class);
                temp_order.setStatus_express(3);
                event.setData(temp_order);
                EventBus.getDefault().post(event);
                break;
            }

        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Same steps as OrderSuccess, but the copy, with status_express set to 2, goes to the fail
     * fragment under "orderFail".
     */
    private void OrderFail(int orderid) throws JSONException {
        for (Order order : dataList) {
            if (order.getId() == orderid) {
                JSON temp_json = (JSON) JSON.toJSON(order);
                dataList.remove(order);
                AnyEventType event = new AnyEventType(Fragment_Business_Order_Fail.getClassName(), "orderFail");
                Order temp_order = JSON.parseObject(temp_json.toString(), Order.class);
                temp_order.setStatus_express(2);
                event.setData(temp_order);
                EventBus.getDefault().post(event);
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The anonymous class's enclosing class is this class, so this returns its fully qualified
     * name from a static context for use as an event target.
     */
    public static String getClassName() {
        return new Object() {
        }.getClass().getEnclosingClass().getName();
    }

    public void onEventMainThread(AnyEventType event) {
        // Before the first page is in there is no list; that page brings the orders from the server.
        if (dataList == null) {
            return;
        }
        try {
            // Two targets are handled: the shared "orderfragment" name with an order id, and this
            // class's own name with a whole Order.
            if (event.getTarget().equals("orderfragment")) {

                if (event.getEvent().equals("orderSuccess")) {
                    // The data must be an Integer id; any other type throws ClassCastException,
                    // which the JSONException catch does not handle.
                    OrderSuccess((Integer) event.getData());
                } else if (event.getEvent().equals("orderFail")) {
                    OrderFail((Integer) event.getData());
                }

            } else if (event.getTarget().equals(Fragment_Business_Order_New.getClassName())) {

                if (event.getEvent().equals("getorder")) {
                    // Index 0 puts the pushed order at the top of the list.
                    dataList.add(0, (Order) event.getData());
                    adapter.notifyDataSetChanged();
                }
            }
        } catch (JSONException e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }


    public void onLoadMore() {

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
        System.out.println("onRestoreState");
        // If nothing was saved, dataList stays null and onFirstTimeLaunched runs.
        if (savedInstanceState != null) {
            Object obj = savedInstanceState.getSerializable("data");
            if (obj != null) {
                dataList = (ArrayList<Order>) obj;
                adapter = new Adapter_Business_Order(getActivity(), dataList);
                mylist.setAdapter(adapter);

            }
        }
        if (dataList == null) {
            onFirstTimeLaunched();
        }

    }

    @Override
    public void onResponse(JSONObject response) {

        try {
            // Both conditions must hold; a false status or a detached fragment goes to the else
            // branch.
            if (response.getBoolean("status") && this.getContext() != null) {
                // Each successful reply replaces the whole list, so orders inserted by events
                // since the last fetch are dropped unless the server returns them.
                dataList = JSON.parseArray(response.getString("data"), Order.class);

                adapter = new Adapter_Business_Order(getContext(), dataList);
                mylist.setAdapter(adapter);
                mylist.stopRefresh();

            } else {
                mylist.stopRefresh();
                // Only this exact server message logs the shop out, opens the login screen and
                // closes the current activity; a reply without "message" throws JSONException,
                // which is caught below.
                if (response.getString("message").equals("非法操作")) {
                    MyApplication.getInstence().LogOut_Shop();
                    Intent intent = new Intent(getActivity(), Activity_Login.class);
                    getActivity().startActivity(intent);
                    getActivity().finish();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The spinner is stopped first, so it ends even when the body cannot be decoded.
        mylist.stopRefresh();
        try {
            if (error.networkResponse != null)
                Log.e("Volley", new String(error.networkResponse.data, "GBK"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onRefresh() {
        // With no token, no request is sent.
        if(MyApplication.getInstence().getUser_business().getToken()!=null){
            if(http==null){
                // MyHttp is created here when onActivityCreated took the restore path and never
                // made one.
                http = new MyHttp(getActivity());
            }

            Map<String,String> params = new HashMap<>();
            params.put("token", MyApplication.getInstence().getUser_business().getToken());
            http.Http_post(UrlUtil.getUrl("getOrder_new", "/shopservice/"), params, this);

        }
    }


}
