/*
 * Lets a shop user log in, and forwards to registration or password reset. If a business is
 * already stored in MyApplication, it goes straight to the main screen. Otherwise login()
 * validates input, shows a timed progress dialog and posts the name, push tag and MD5 password. A
 * successful reply saves the username, stores the parsed Business and opens the main screen with
 * it. Failures show the server message or only log the error body.
 */
package com.torvalia.shopmanager;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.torvalia.shopmanager.interfaces.ProgressDialogTimeOutListener;
import com.torvalia.shopmanager.model.Business;
import com.torvalia.shopmanager.util.LogUtil;
import com.torvalia.shopmanager.util.MyHttp;
import com.torvalia.shopmanager.util.MyUtil;
import com.torvalia.shopmanager.util.SharedPreferencesUtil;
import com.torvalia.shopmanager.util.UrlUtil;
import com.torvalia.shopmanager.view.ClearEditText;
import com.torvalia.shopmanager.view.LoadingDialog;
import com.torvalia.shopmanager.view.MProgressDialog;
import com.torvalia.shopmanager.view.MToast;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Login extends FragmentActivity implements
		View.OnClickListener, MyHttp.MyHttpCallBack {
	private ClearEditText tv_name, tv_password;
	private Button btn_login;
	private MyHttp http;// 连接网络请求类

	/**
	 * Set to http_normal before posting; onResponse handles replies only for that value.
	 */
	private int http_type = 1;
	private final int http_normal = 1;
	private final int http_setStatus = 2;
	private MProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A stored business means the user is already logged in; this activity finishes after
		// starting the main screen.
		if (MyApplication.getInstence().getUser_business() != null) {
			Intent intent = new Intent(this, Activity_Main_Business.class);
			startActivity(intent);
			finish();
		}
		setContentView(R.layout.activity_login);
		tv_name = findViewById(R.id.edit_username);
		tv_password = findViewById(R.id.edit_password);
		// Prefills the username saved by saveLoginUser after the last successful login.
		String userName = SharedPreferencesUtil.getStringByKey("username", this);
		if (!TextUtils.isEmpty(userName)) {
			tv_name.setText(userName);
		}
		btn_login = findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);
		findViewById(R.id.tv_register).setOnClickListener(this);
		findViewById(R.id.tv_froget).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_login:
			login();
			break;
		case R.id.tv_register:
			intent = new Intent(this, Activity_Register.class);
			startActivity(intent);
			break;
		case R.id.tv_froget:
			intent = new Intent(this, Activity_ForgetPssword.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	private void login() {
		String name = tv_name.getText().toString().trim();
		String pwd = tv_password.getText().toString();
		// The name is checked trimmed, while the password is checked untrimmed but hashed trimmed.
		if (TextUtils.isEmpty(name)) {
			MToast.showToast(R.string.string_input_password);
		} else if (TextUtils.isEmpty(pwd)) {
			MToast.showToast(R.string.string_input_password);
		} else {

			dialog = new MProgressDialog(this);
			dialog.setMessage(getString(R.string.string_login_msg));
			dialog.setCancelable(false);
			// The callback shows a timeout toast only when the flag passed in is true.
			dialog.setOnProgressDialogTimeOutListener(new ProgressDialogTimeOutListener() {
				@Override
				public void onTimeOut(boolean isTimeOut) {
					if (isTimeOut) {
						MToast.showToast(R.string.string_login_timeout);
						LogUtil.e(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>登录账号超时");
					}
				}
			});
			// 设置超时时间
			dialog.setTimeout(15);
			dialog.show();

			http = new MyHttp(Activity_Login.this);
			// 登录
			Map<String, String> params_login = new HashMap<String, String>();
			params_login.put("name", tv_name.getText().toString().trim());
			// Sends the application's uuid as the push tag with the credentials.
			params_login.put("pushTag", MyApplication.getInstence().getUuid());
			// Only the MD5 digest of the trimmed password leaves the device.
			params_login.put("pwd",
					MyUtil.stringToMD5(tv_password.getText().toString().trim()));
			String url = UrlUtil.getUrl("login", "/shopservice/");
			http_type = http_normal;
			http.Http_post(url, params_login, this);

		}
	}

	// 保存登陆用户

	private void saveLoginUser() {

		// Only the name is persisted; the password text is read but not stored.
		String userName = tv_name.getText().toString();
		tv_password.getText().toString();
		SharedPreferencesUtil.save("username", userName, this);
	}

	private void closeDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	public void onResponse(JSONObject response) {
		// Closed on every reply, whatever its type or status.
		closeDialog();
		LogUtil.e("登录信息:" + response.toString());
		if (http_type == http_normal) {
			try {
				if (response.getBoolean("status")) {
					saveLoginUser();
					// The "data" field is parsed with fastjson into Business, then kept in
					// MyApplication and also passed to the main screen as the "shop" extra.
					Business user_business = JSON.parseObject(
							response.getString("data"), Business.class);
					MyApplication.getInstence().setUser_business(user_business);
					Intent intent = new Intent(this,
							Activity_Main_Business.class);
					intent.putExtra("shop", user_business);
					startActivity(intent);
					finish();
				} else {
					MToast.showToast(response.getString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		closeDialog();
		try {
			if (error.networkResponse != null) {
				// Logs the error body decoded as GBK; the user sees no toast here, only the
				// progress dialog closing.
				if (error.networkResponse.data != null) {
					LogUtil.e("Volley"
							+ new String(error.networkResponse.data, "GBK"));
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// A first, non-repeated back press while LoadingDialog is showing only dismisses it and
		// consumes the event; otherwise the default handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0
				&& LoadingDialog.isShowing()) {
			LoadingDialog.dismiss();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * JPush
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// 【JPush】【设备统计】 应用不在后台，要重新计算累计时。
		JPushInterface.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// 【JPush】【设备统计】 记录暂停的时间
		JPushInterface.onPause(this);
	}
}
