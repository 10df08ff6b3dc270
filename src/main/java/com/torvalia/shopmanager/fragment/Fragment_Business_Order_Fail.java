/*
 * Shows failed orders from getOrder_Fail as a list paged 10 at a time. initData and onRefresh ask
 * for page 1 and set init_loading; onLoadMore asks for the next page only once page 1 is in and
 * more pages are expected. Both replies come to one callback, which uses http_type to tell a first
 * page, which replaces dataList and the adapter, from a later page, which is appended. The list is
 * saved to and restored from the state bundle, and event-bus events can append single orders. The
 * in-use print device is read from shared preferences when the view is made.
 */
package com.torvalia.shopmanager.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.torvalia.shopmanager.MyApplication;
import com.torvalia.shopmanager.R;
import com.torvalia.shopmanager.adapter.Adapter_Business_Order;
import com.torvalia.shopmanager.model.AnyEventType;
import com.torvalia.shopmanager.model.Order;
import com.torvalia.shopmanager.model.PrintDevice;
import com.torvalia.shopmanager.util.MyHttp;
import com.torvalia.shopmanager.util.SharedPreferencesUtil;
import com.torvalia.shopmanager.util.UrlUtil;
import com.torvalia.shopmanager.view.MToast;
import com.torvalia.shopmanager.view.XListView;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Business_Order_Fail extends BaseFragment implements XListView.IXListViewListener, MyHttp.MyHttpCallBack {

	private XListView mylist;

	private MyHttp http;

	private List<Order> dataList;

	private Adapter_Business_Order adapter;

	private PrintDevice device;

	// 当前页
	private int currentPage = 1;

	/**
	 * Holds the kind of the last request sent; replies are read according to it.
	 */
	private int http_type = 1;
	private final int http_init = 1;
	private final int http_loadmore = 2;

	/**
	 * Becomes false once a page comes back with fewer than 10 orders.
	 */
	private boolean hasemore = true;

	// true while a page-1 request is unanswered: a load-more then would take its reply
	private boolean init_loading = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mylist = (XListView) inflater.inflate(R.layout.fragment_business_order_fail, null);
		mylist.setPullRefreshEnable(true);
		mylist.setPullLoadEnable(true);
		mylist.setXListViewListener(this);
		http = new MyHttp(getContext());

		// The stored value is a JSON list of print devices; if several are marked in use, the last
		// one in the list is kept.
		String devices_str = SharedPreferencesUtil.getStringByKey("printdevice", getContext());
		if (devices_str != null) {
			List<PrintDevice> diveces = JSON.parseArray(devices_str, PrintDevice.class);
			for (PrintDevice device : diveces) {
				if (device.isOnuse()) {
					this.device = device;
				}
			}
		}
		return mylist;
	}

	@Override
	public void onFirstTimeLaunched() {
		initData();
	}

	@Override
	protected void onSaveState(Bundle outState) {
		super.onSaveState(outState);
		if (dataList != null) {
			// Copied into an ArrayList, which is Serializable, so the bundle can hold it.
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
		if (null != savedInstanceState) {
			Serializable obj = savedInstanceState.getSerializable("data");
			if (obj != null) {
				// The restored object is cast back to the order list and shown with a new adapter.
				dataList = (ArrayList<Order>) obj;
				adapter = new Adapter_Business_Order(getActivity(), dataList);
				mylist.setAdapter(adapter);
			}
		}
	}

	/**
	 * The anonymous class is named "<outer>$1", so cutting at the last '$' yields this class's
	 * full name, e.g. "com.torvalia.shopmanager.fragment.Fragment_Business_Order_Fail"; events are
	 * matched against that name.
	 */
	public static String getClassName() {
		return new Object() {
			public String getClassName() {
				String clazzName = this.getClass().getName();
				return clazzName.substring(0, clazzName.lastIndexOf('$'));
			}
		}.getClassName();
	}

	@Override
	public void onEventMainThread(AnyEventType event) {
		// Only "orderFail" events addressed to this class are handled. The order is appended to
		// the end of the shown list.
		// Before the first page is in there is no list; that page brings the order from the server.
		if (event.getTarget().equals(Fragment_Business_Order_Fail.getClassName()) && event.getEvent().equals("orderFail") && dataList != null) {
			Order order = (Order) event.getData();
			dataList.add(order);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreState(Bundle savedInstanceState) {
		super.onRestoreState(savedInstanceState);
		System.out.println("onRestoreState");
		if (null != savedInstanceState) {
			Serializable obj = savedInstanceState.getSerializable("data");
			if (obj != null) {
				dataList = (ArrayList<Order>) obj;
				adapter = new Adapter_Business_Order(getActivity(), dataList);
				mylist.setAdapter(adapter);
			}
		}
		// With no saved list, the first page is requested.
		if (dataList == null) {
			initData();
		}

	}

	public void initData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", MyApplication.getInstence().getUser_business().getToken());
		// pageNum starts at 1; the page size of 10 matches the size checks in onResponse.
		params.put("pageNum", "1");
		params.put("pageSize", "10");
		currentPage = 1;
		http_type = http_init;
		init_loading = true;
		http.Http_post(UrlUtil.getUrl("getOrder_Fail", "/shopservice/"), params, this);
	}

	@Override
	public void onResponse(JSONObject response) {
		// Cleared on every reply, whether status is true or false, because the outstanding request
		// is over.
		init_loading = false;
		try {
			if (response.getBoolean("status")) {
				if (http_type == http_init) {
					System.out.println("Fragment_Business_Order_Fail---------------------->");
					System.out.println(response.getString("data"));
					dataList = JSON.parseArray(response.getString("data"), Order.class);

					adapter = new Adapter_Business_Order(getActivity(), dataList);
					mylist.setAdapter(adapter);
					mylist.stopRefresh();
					// For example 7 orders end paging, while exactly 10 allow a load-more; if that
					// next page is empty, the empty-page branch below ends it.
					if (dataList.size() < 10) {
						hasemore = false;
					} else {
						hasemore = true;
						mylist.setPullLoadEnable(true);
					}

				} else {
					List<Order> tempList = JSON.parseArray(response.getString("data"), Order.class);
					dataList.addAll(tempList);
					adapter.notifyDataSetChanged();
					mylist.stopLoadMore();
					// An empty page ends paging and turns pull-up loading off.
					if (tempList.size() == 0) {
						hasemore = false;
						mylist.setPullLoadEnable(false);
						MToast.showToast("没有更多了！");
					} else {
						if (tempList.size() < 10) {
							hasemore = false;
						}
					}
				}
			} else {
				// the page asked for is not in: ask for it again next time
				if (http_type == http_loadmore) {
					// For example page 3 failing sets currentPage back to 2, so the next
					// onLoadMore asks for 3 again.
					currentPage--;
				}
				mylist.stopRefresh();
				mylist.stopLoadMore();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// The page asked for is not in: its number is taken back and the list stops waiting.
		init_loading = false;
		if (http_type == http_loadmore) {
			currentPage--;
		}
		mylist.stopRefresh();
		mylist.stopLoadMore();
		try {
			if (error.networkResponse != null) {
				// The error body is decoded as GBK for the log only.
				Log.e("Volley", new String(error.networkResponse.data, "GBK"));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRefresh() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", MyApplication.getInstence().getUser_business().getToken());
		params.put("pageNum", "1");
		params.put("pageSize", "10");
		currentPage = 1;
		http_type = http_init;
		init_loading = true;
		http.Http_post(UrlUtil.getUrl("getOrder_Fail", "/shopservice/"), params, this);
	}

	@Override
	public void onLoadMore() {
		if (init_loading || dataList == null) {
			// the first page is not in yet: there is nothing to add a page to
			mylist.stopLoadMore();
		} else if (hasemore) {
			// The page number is raised before the request and taken back if the reply fails.
			currentPage++;
			http_type = http_loadmore;
			Map<String, String> params = new HashMap<String, String>();
			params.put("token", MyApplication.getInstence().getUser_business().getToken());
			params.put("pageNum", "" + currentPage);
			params.put("pageSize", "10");
			http.Http_post(UrlUtil.getUrl("getOrder_Fail", "/shopservice/"), params, this);
		} else {
			// No more pages expected: pull-up is turned off and the user is told.
			mylist.setPullLoadEnable(false);
			MToast.showToast("没有更多了");
		}
	}

}
