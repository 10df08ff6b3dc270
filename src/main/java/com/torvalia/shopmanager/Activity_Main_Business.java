/*
 * Hosts the business owner's five main pages in a pager, with a bottom text tab for each; a tab's
 * index in tabs is its page index. EventBus events aimed at "mainBusiness" either open the product
 * manager or show an add-class dialog. The dialog posts the name to the server, and on success the
 * new class goes into the product page, found through the adapter. Results of the address picker
 * launched from the order page arrive here and are forwarded to that page's static instance.
 */
package com.torvalia.shopmanager;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.torvalia.shopmanager.fragment.Fragment_Business_Balance;
import com.torvalia.shopmanager.fragment.Fragment_Business_Order;
import com.torvalia.shopmanager.fragment.Fragment_Business_Product;
import com.torvalia.shopmanager.fragment.Fragment_Business_Setting;
import com.torvalia.shopmanager.fragment.Fragment_DownOrder;
import com.torvalia.shopmanager.model.AnyEventType;
import com.torvalia.shopmanager.model.Business;
import com.torvalia.shopmanager.util.MyHttp;
import com.torvalia.shopmanager.util.UrlUtil;
import com.torvalia.shopmanager.view.ClearEditText;
import com.torvalia.shopmanager.view.MAlertDialog;
import com.torvalia.shopmanager.view.MToast;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家主界面：订单、商品、下单、账户、设置五个标签页
 */
public class Activity_Main_Business extends BaseActivity_Business implements View.OnClickListener {

	private ViewPager viewPager;
	/**
	 * Order must match the fragments array in MainPagerAdapter, since onClick and selectTab turn
	 * an array index straight into a page index.
	 */
	private TextView[] tabs;
	private MainPagerAdapter adapter;
	/**
	 * Held in a field so closeAlertDialog can dismiss it from the OK button's listener.
	 */
	private MAlertDialog alertDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_business);
		initView();
		initEvent();
	}

	private void initView() {
		viewPager = findView(R.id.viewPager);
		tabs = new TextView[]{
				findView(R.id.tv_tab_order),
				findView(R.id.tv_tab_product),
				findView(R.id.tv_tab_downorder),
				findView(R.id.tv_tab_balance),
				findView(R.id.tv_tab_setting)};
		adapter = new MainPagerAdapter(getSupportFragmentManager());
		// 五个页面同时保留，设置页在创建时就把当前打印机交给Global
		viewPager.setOffscreenPageLimit(4);
		viewPager.setAdapter(adapter);
		selectTab(0);
	}

	private void initEvent() {
		setClick(this, tabs);
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
	}

	/** 底部标签显示当前页 */
	private void selectTab(int position) {
		// Walks every tab and gives only the one at position the main colour, so the previous
		// highlight is cleared without being tracked.
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setTextColor(getResources().getColor(i == position ? R.color.color_main : R.color.text_gray));
		}
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < tabs.length; i++) {
			// Matches by identity against the stored tab views; for example, clicking
			// tv_tab_balance, the fourth entry, moves to page 3.
			if (v == tabs[i]) {
				viewPager.setCurrentItem(i);
				break;
			}
		}
	}

	@Override
	public void onEventMainThread(AnyEventType event) {
		super.onEventMainThread(event);
		// Events for other targets or kinds are left alone here; the super call above still sees
		// every event.
		if (event.getTarget().equals("mainBusiness") && event.getEvent().equals("skipEvent")) {
			if ("startManager".equals(event.getMethod())) {
				// For "startManager" the data must be a map holding "typeid" and "index" as
				// integers plus "name". All three are passed on as extras to
				// Activity_Product_Manager.
				Map<String, Object> map = (Map<String, Object>) event.getData();
				Intent intent = new Intent(this, Activity_Product_Manager.class);
				intent.putExtra("typeid", (int) map.get("typeid"));
				intent.putExtra("name", String.valueOf(map.get("name")));
				intent.putExtra("index", (int) map.get("index"));
				startActivity(intent);
			} else if ("startAddType".equals(event.getMethod())) {
				addType();
			}
		}
	}

	/** 输入分类名称并添加 */
	private void addType() {
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_add_type, null);
		final ClearEditText edt_type_name = view.findViewById(R.id.edt_type_name);
		TextView tvOk = view.findViewById(R.id.tv_btn_ok);

		MAlertDialog.Builder builder = new MAlertDialog.Builder(this);
		builder.setContentView(view);
		alertDialog = builder.create();
		tvOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = edt_type_name.getText().toString().trim();
				// A blank name only shows a toast and keeps the dialog open for another try.
				if (TextUtils.isEmpty(name)) {
					MToast.showToast(R.string.string_input_type_name);
				} else {
					// The input dialog is closed before the request starts; the progress dialog
					// from sendAddType then covers the wait.
					closeAlertDialog();
					sendAddType(name);
				}
			}
		});
		alertDialog.show();
	}

	private void closeAlertDialog() {
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
	}

	private void sendAddType(final String name) {
		// This progress dialog is closed in both callbacks, including when the response cannot be
		// parsed.
		showMessageDialog(R.string.string_current_add_product_type);
		Business user_business = MyApplication.getInstence().getUser_business();
		Map<String, String> params = new HashMap<>();
		// The request carries the logged-in business's token and shop id together with the trimmed
		// class name.
		params.put("token", user_business.getToken());
		params.put("shopid", String.valueOf(user_business.getMD_ID()));
		params.put("class_name", name);
		new MyHttp(this).Http_post(UrlUtil.getUrl("addProductClass", "/shopservice/"), params, new MyHttp.MyHttpCallBack() {
			@Override
			public void onResponse(JSONObject response) {
				closeMessageDialog();
				try {
					// data 为新分类的id
					if (response.getBoolean("status")) {
						// Only a true status adds the class to the product page; the server's
						// message is toasted either way.
						adapter.getProductFragment().addType(name, response.getInt("data"));
					}
					MToast.showToast(response.getString("message"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				closeMessageDialog();
				try {
					if (error.networkResponse != null && error.networkResponse.data != null) {
						// Any body the server sent with the error is decoded as GBK and logged
						// before the generic network-error toast.
						Log.e("Volley", new String(error.networkResponse.data, "GBK"));
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				MToast.showToast(R.string.string_network_error);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 下单页选择地址的结果
		if (requestCode == Fragment_DownOrder.request_location && resultCode == RESULT_OK && data != null) {
			// Only OK results that carry data are forwarded, and they go to Fragment_DownOrder's
			// static instance rather than the adapter's entry.
			Fragment_DownOrder.getInstence().onActivityResult(data.getExtras());
		}
	}

	private class MainPagerAdapter extends FragmentPagerAdapter {

		private Fragment[] fragments;

		public MainPagerAdapter(FragmentManager fm) {
			super(fm);
			// All five fragments are built up front; instantiateItem below overwrites an entry
			// when the FragmentManager returns a restored instance.
			fragments = new Fragment[]{new Fragment_Business_Order(), new Fragment_Business_Product(),
					new Fragment_DownOrder(), new Fragment_Business_Balance(), new Fragment_Business_Setting()};
		}

		@Override
		public Fragment getItem(int position) {
			return fragments[position];
		}

		@Override
		public int getCount() {
			return fragments.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// 界面重建时FragmentManager恢复的是原来的实例，记下实际显示的那个
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			fragments[position] = fragment;
			return fragment;
		}

		public Fragment_Business_Product getProductFragment() {
			// Index 1 is the product page in the array order; changing that order breaks this
			// cast.
			return (Fragment_Business_Product) fragments[1];
		}
	}
}
