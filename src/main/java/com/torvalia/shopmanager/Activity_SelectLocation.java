/*
 * Lets the user pick a point on a Baidu map and type an address, then returns both to the caller.
 * Coordinates come from the intent's extras, fall back to the shop's stored GPS, and finally to 0.
 * Each map tap replaces location and redraws the single marker. On confirm, the address, the
 * caller's "type" extra and the coordinates go back with RESULT_OK. onCreate's order matters:
 * initData needs the views from initView, and initEvent needs mBaiduMap from initData.
 */
package com.torvalia.shopmanager;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.torvalia.shopmanager.util.StringUtils;
import com.torvalia.shopmanager.view.MToast;

import java.util.Map;

/**
 * 选择地址：地图上点选位置并填写地址，结果返回给下单页
 */
public class Activity_SelectLocation extends BaseActivity_Business implements View.OnClickListener {

	private MapView mapView;
	private BaiduMap mBaiduMap;
	private EditText edt_address;
	private View btn_confirm;
	/**
	 * Current pick: starts at the initial centre, is overwritten by every map tap, and is read on
	 * confirm.
	 */
	private LatLng location;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_location);
		initView();
		initData();
		initEvent();
	}

	private void initView() {
		mapView = findView(R.id.mapView);
		edt_address = findView(R.id.edt_address);
		btn_confirm = findView(R.id.btn_confirm);
	}

	private void initData() {
		String title = getIntent().getStringExtra("title");
		if (TextUtils.isEmpty(title)) {
			setToolBarTitle(R.string.screens_select_location_title);
		} else {
			setToolBarTitle(title);
		}
		String current = getIntent().getStringExtra("current_location");
		if (current != null) {
			// A preset address is trimmed before it is shown for editing.
			edt_address.setText(current.trim());
		}
		// 没有传经纬度时以店铺位置为中心
		Map<String, Double> shop = StringUtils.formatJsonToMap(MyApplication.getInstence().getUser_business().getMD_GPRS());
		// The shop fallback applies only when the extra is absent. For example, with no "latitude"
		// extra and no "latitude" key in the shop's map, latitude is 0.
		double latitude = getIntent().getDoubleExtra("latitude", shop.containsKey("latitude") ? shop.get("latitude") : 0);
		double longitude = getIntent().getDoubleExtra("longitude", shop.containsKey("longitude") ? shop.get("longitude") : 0);
		location = new LatLng(latitude, longitude);

		mBaiduMap = mapView.getMap();
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(location));
		showMarker();
	}

	private void initEvent() {
		setClick(this, btn_confirm);
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng latLng) {
				location = latLng;
				showMarker();
			}

			@Override
			public boolean onMapPoiClick(MapPoi mapPoi) {
				// Returning false leaves POI taps unhandled here, so they do not move the pick.
				return false;
			}
		});
	}

	/** 在选中的位置显示标记 */
	private void showMarker() {
		// Clearing first leaves only the newest marker on the map.
		mBaiduMap.clear();
		mBaiduMap.addOverlay(new MarkerOptions().position(location)
				.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ico_end_large)));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_confirm) {
			String address = edt_address.getText().toString().trim();
			// A blank address only shows a toast and keeps the screen open.
			if (TextUtils.isEmpty(address)) {
				MToast.showToast(R.string.screens_input_address);
			} else {
				Intent intent = new Intent();
				intent.putExtra("address", address);
				// Copied unchanged from the launching intent, and null if that intent had none.
				intent.putExtra("type", getIntent().getStringExtra("type"));
				intent.putExtra("latitude", location.latitude);
				intent.putExtra("longitude", location.longitude);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}
}
