/*
 * Turns connectivity broadcasts into a network type on Global, but only when the type differs from
 * the one last reported. onReceive reads the wifi and mobile states from ConnectivityManager and
 * compares them with static flags that remember the last reported state. It updates those flags on
 * the calling thread and hands the resulting NetworkType to one background thread that calls
 * Global.setNetworkType. Broadcasts that arrive while either network is suspended or disconnecting
 * are ignored, so the flags only move on settled states.
 */
package com.torvalia.shopmanager.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.torvalia.shopmanager.Global;
import com.torvalia.shopmanager.model.enumType.NetworkType;
import com.torvalia.shopmanager.util.LogUtil;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class NetWorkChangeBroadCast extends BroadcastReceiver {

	/**
	 * Static, so the last reported state outlives each receiver object. After any reported change,
	 * exactly one of the three flags is true, and wifiNameConnected holds the SSID only while wifi
	 * is the reported type.
	 */
	private static boolean isWifiConnected = false;
	private static String wifiNameConnected = "";
	private static boolean isGPRSConnected = false;
	private static boolean isNoConnecte = false;
	// one thread for every update, so they reach Global in the order the broadcasts came
	private static final Executor updates = Executors.newSingleThreadExecutor();

	@Override
	public void onReceive(Context context, Intent intent) {

		State wifiState = null;
		State mobileState = null;
		final ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

		// 获取wifi连接状态
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// 获取移动网络连接状态
		NetworkInfo gprs = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (wifi != null) {
			wifiState = wifi.getState();
		}
		if (gprs != null) {
			mobileState = gprs.getState();
		}

		// Both states must be known. A null NetworkInfo for either type means nothing is reported,
		// which also makes the null checks repeated below always true.
		if (wifiState != null
				&& (mobileState != null && (wifiState != State.SUSPENDED
						&& wifiState != State.DISCONNECTING
						&& mobileState != State.SUSPENDED && mobileState != State.DISCONNECTING))) {

			boolean hasChangecdOfNetwork = false;
			NetworkType resultNetworkType = null;
			boolean isWifiToWifi = false;

			// 获取到 手机网络是否连接成功
			if (null != wifiState && null != mobileState && State.CONNECTED != wifiState
					&& State.CONNECTED == mobileState && !isGPRSConnected) {
				LogUtil.d("手机网络连接成功");
				isWifiConnected = false;
				isGPRSConnected = true;
				isNoConnecte = false;
				hasChangecdOfNetwork = true;

				resultNetworkType = NetworkType.GPRS;
				wifiNameConnected = "";
			}

			// 获取到 无任何网络
			if (null != wifiState && null != mobileState && State.CONNECTED != wifiState
					&& State.CONNECTED != mobileState && !isNoConnecte) {
				LogUtil.d("无任何网络");
				isWifiConnected = false;
				isGPRSConnected = false;
				isNoConnecte = true;
				hasChangecdOfNetwork = true;

				resultNetworkType = NetworkType.NONE;
				wifiNameConnected = "";
			}
			// 获取到 无线网络是否连接成功
			if (null != wifiState && State.CONNECTED == wifiState && !isWifiConnected || isWifiConnected && wifiManager != null && wifiManager.getConnectionInfo() != null && wifiManager.getConnectionInfo().getSSID() != null && !wifiManager.getConnectionInfo().getSSID().equals(wifiNameConnected)) {
				LogUtil.d("无线网络连接成功");
				isWifiConnected = true;
				isGPRSConnected = false;
				isNoConnecte = false;
				// An empty stored SSID means the previous type was mobile or none, so only a
				// non-empty name marks a switch from one wifi network to another.
				if (!TextUtils.isEmpty(wifiNameConnected)) {
					isWifiToWifi = true;
				}
				wifiNameConnected = wifiManager.getConnectionInfo().getSSID();
				hasChangecdOfNetwork = true;

				resultNetworkType = NetworkType.WIFI;
			}

			// The anonymous Runnable below can only capture final locals, hence this copy and the
			// one of the result type.
			final boolean isWifiToWifiFinal = isWifiToWifi;

			if (hasChangecdOfNetwork) {

				LogUtil.d("网络状态发生变化");

				final NetworkType finalResultNetworkType = resultNetworkType;
				// Runs the update off the main thread, where onReceive is called, after the
				// updates of earlier broadcasts. For a wifi-to-wifi switch the type passes through
				// NONE first, so it is not simply set to WIFI twice.
				updates.execute(new Runnable() {
					public void run() {
						LogUtil.d("设置网络:" + finalResultNetworkType);
						if (isWifiToWifiFinal) {
							LogUtil.d("网络变化，从wifi直接切换到另一个wifi");
							Global.getInstance().setNetworkType(NetworkType.NONE);
						}
						Global.getInstance().setNetworkType(finalResultNetworkType);

					}
				});
			}

		}

	}

}
