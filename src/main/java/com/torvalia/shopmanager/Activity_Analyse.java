/*
 * Shows the shop's completed orders on two pages: orders from the current month and the full
 * history, switched by two tabs or by swiping. On first window focus it shows a progress dialog
 * and posts the token and the current time to the getOrder_Success_History service. The reply's
 * data is parsed into Order objects, and initdate splits them by success month for the two
 * fragments. The pager adapter keeps references to the fragment instances it actually shows, and
 * the page listener recolours the tabs to match the selected page.
 */
package com.torvalia.shopmanager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.torvalia.shopmanager.fragment.Fragment_Business_Analyse_current;
import com.torvalia.shopmanager.fragment.Fragment_Business_Analyse_history;
import com.torvalia.shopmanager.model.Order;
import com.torvalia.shopmanager.util.MyHttp;
import com.torvalia.shopmanager.util.UrlUtil;
import com.torvalia.shopmanager.view.LoadingDialog;
import com.torvalia.shopmanager.view.MProgressDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Analyse extends BaseActivity_Business implements
		View.OnClickListener,MyHttp.MyHttpCallBack {
	private TextView tv_current;
	private TextView tv_history;
	private MProgressDialog loaderDialog;
	private ViewPager viewPager;
	private Fragment_Business_Analyse_current frg_current;
	private Fragment_Business_Analyse_history frg_history;
	/**
	 * Guards the one-time load in onWindowFocusChanged, which runs on every focus change.
	 */
	private boolean isinit=false;
	/**
	 * Holds all orders from the last successful reply and is null until then.
	 */
	private List<Order> dataList;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_analyse);
		ImageView btn_back = findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		TextView tv_title = findViewById(R.id.tv_title);
		tv_title.setText("营业统计");
		tv_current = findViewById(R.id.tv_current);
		tv_history = findViewById(R.id.tv_history);
		tv_current.setOnClickListener(this);
		tv_history.setOnClickListener(this);
		viewPager = findViewById(R.id.viewPager);
		
		// The adapter constructor creates frg_current and frg_history, so both exist before any
		// reply reaches initdate.
		viewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
		viewPager.setOnPageChangeListener(mPageChangeListener);
		
		JSONArray data_json = new JSONArray();
		try {
			for (int i = 0; i < 10; i++) {
				JSONObject json = new JSONObject();
				json.put("name", "商品" + (i + 1));
				json.put("price", 12.5);
				json.put("count", 125);
				data_json.put(json);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
 
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// isinit stops a second dialog and request on later focus changes, such as returning from
		// another screen.
		if (!isinit && hasFocus) {
			isinit = true;
			loaderDialog = new MProgressDialog(this);
			loaderDialog.setCancelable(false);
			loaderDialog.setTimeout(15);
			loaderDialog
					.setMessage(getString(R.string.xlistview_header_hint_loading));
			loaderDialog.setWindowSize(Global.getInstance().getScreenWidth(),
					Global.getInstance().getScreenHeight());
			loaderDialog.show();

			Map<String, String> params = new HashMap<String, String>();
			params.put("token", MyApplication.getInstence()
					.getUser_business().getToken());
			// The date sent is the current time in milliseconds since the epoch.
			params.put("date", "" + new Date().getTime());

			String url = UrlUtil.getUrl("getOrder_Success_History", "/shopservice/");
			MyHttp http = new MyHttp(this);
			http.Http_post(url, params, this);
		}
	}

	/**
	 * Compares each order's success year and month with today's. For example, an order from this
	 * month of this year goes into the current list, while the same month of last year fails the
	 * year check. Calendar.MONTH is zero-based on both sides, so the comparison holds. The history
	 * page gets the full list, current-month orders included.
	 */
	private void initdate() {

		List<Order> data_current = new ArrayList<Order>();

		Calendar calendar = Calendar.getInstance();

		int currentYear = calendar.get(Calendar.YEAR);
		int currentMonth = calendar.get(Calendar.MONTH);

		// One Calendar is reused for all orders and reset by setTime on each pass.
		Calendar calendar_order = Calendar.getInstance();
		for (Order order : dataList) {
			calendar_order.setTime(order.getSuccesstime());
			if (calendar_order.get(Calendar.YEAR) == currentYear &&
					calendar_order.get(Calendar.MONTH) == currentMonth ) {
				data_current.add(order);
			}
		}
		
		frg_current.initData(data_current);
		frg_history.initData(dataList);
	}



	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		} else if (v.getId() == R.id.tv_current) {
			// Tab clicks only move the pager; onPageSelected then recolours the tabs.
			viewPager.setCurrentItem(0);
		} else if (v.getId() == R.id.tv_history) {
			viewPager.setCurrentItem(1);
		}

	}

	/**
	 * Both fragments are created once here, and getItem returns those same instances. After a
	 * recreation the pager shows the fragments it restored instead, so instantiateItem keeps the
	 * instances it shows for initdate to fill. getCount of 2 keeps positions to 0 and 1.
	 */
	private class MyPagerAdapter extends FragmentStatePagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);

			frg_current = new Fragment_Business_Analyse_current();
			frg_history = new Fragment_Business_Analyse_history();

		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object item = super.instantiateItem(container, position);
			if (position == 0) {
				frg_current = (Fragment_Business_Analyse_current) item;
			} else if (position == 1) {
				frg_history = (Fragment_Business_Analyse_history) item;
			}
			return item;
		}

		@Override
		public Fragment getItem(int position) {

			if (position == 0) {
				return frg_current;
			} else if (position == 1) {
				return frg_history;
			}
			return null;
		}

		@Override
		public int getCount() {
			return 2;
		}

	}
	private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// The selected tab gets the main colour with white text, and the other gets the line
			// colour with black text. Until the first page change the tabs keep the colours from
			// the layout.
			if (arg0 == 0) {
				tv_current.setBackgroundColor(getResources().getColor(
						R.color.color_main));
				tv_current.setTextColor(getResources().getColor(
						R.color.white));
				tv_history.setBackgroundColor(getResources().getColor(
						R.color.line_color));
				tv_history.setTextColor(getResources().getColor(
						R.color.text_black));

			} else if (arg0 == 1) {
				tv_history.setBackgroundColor(getResources().getColor(
						R.color.color_main));
				tv_history.setTextColor(getResources().getColor(
						R.color.white));
				tv_current.setBackgroundColor(getResources().getColor(
						R.color.line_color));
				tv_current.setTextColor(getResources().getColor(
						R.color.text_black));
			}
		}

	};

	/************************************* Http回调 **************************************************/

	public void onResponse(JSONObject response) {
		// The dialog is dismissed before parsing, so it closes on success and on failure alike.
		if ( loaderDialog != null && loaderDialog.isShowing()) {
			loaderDialog.dismiss();
		}
		try {
			// A false status shows the server's message, and neither fragment receives data.
			if (response.getBoolean("status")) {
				
				dataList = JSON.parseArray(response.getString("data"), Order.class);
				// a screen recreated while loading has left its pages; its new instance loads anew
				if (!isDestroyed()) {
					initdate();
				}
			} else {
				Toast.makeText(this, response.getString("message"),
						Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			Toast.makeText(this, "出错了：" + e.getMessage(), Toast.LENGTH_SHORT)
					.show();
			e.printStackTrace();
		}

	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Dismisses the shared LoadingDialog as well as this screen's own progress dialog.
		LoadingDialog.dismiss();
		if (loaderDialog != null && loaderDialog.isShowing()) {
			loaderDialog.dismiss();
		}
		error.printStackTrace();
		try {
			if (error.networkResponse != null) {
				Log.e("Volley",
						new String(error.networkResponse.data, "GBK"));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Toast.makeText(this, "网络连接失败，请检查网络后重试！",
				Toast.LENGTH_LONG).show();
	}

}
