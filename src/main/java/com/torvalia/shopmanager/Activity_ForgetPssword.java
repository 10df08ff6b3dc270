/*
 * Runs a two-step password reset for a phone number: a send-code request, then a submit of the new
 * password with the code, both posted through MyHttp with this activity as the callback. The
 * shared httpTpye field records which request was sent last, so onResponse can tell the replies
 * apart. A successful send-code reply locks the send button and starts a CountDownRunnable that
 * unlocks it later. onDestroy stops that countdown through runnableRun.
 */
package com.torvalia.shopmanager;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.torvalia.shopmanager.util.MyHttp;
import com.torvalia.shopmanager.util.MyUtil;
import com.torvalia.shopmanager.util.UrlUtil;
import com.torvalia.shopmanager.view.LoadingDialog;
import com.torvalia.shopmanager.view.MToast;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_ForgetPssword extends FragmentActivity implements
		View.OnClickListener, MyHttp.MyHttpCallBack {
	private MyHttp http;
	private ImageView back_btn;
	private Button next;
	private EditText tv_phone;
	private EditText edt_password;
	private EditText edt_repassword;
	private EditText edt_code; // 验证码
	private TextView tv_btn_sendcode;
	private String service;
	/**
	 * Set just before each post and read in onResponse; onResponse acts only on the send-code and
	 * submit values.
	 */
	private int httpTpye = 1;
	private final int http_sendcode = 1;
	private final int http_testcode = 2;
	private final int http_submit = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpassword);
		ImageView btn_back = findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		TextView tv = findViewById(R.id.tv_title);
		tv.setText("找回密码");
		// Service path passed to UrlUtil.getUrl together with each action name.
		service = "/shopservice/";
		tv_btn_sendcode = findViewById(R.id.tv_btn_sendcode);
		tv_btn_sendcode.setOnClickListener(this);
		next = findViewById(R.id.next);
		next.setOnClickListener(this);
		tv_phone = findViewById(R.id.loginaccount);
		edt_password = findViewById(R.id.edt_password);
		edt_repassword = findViewById(R.id.edt_repassword);
		edt_code = findViewById(R.id.edt_code);
		http = new MyHttp(Activity_ForgetPssword.this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		runnableRun = false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_btn_sendcode:
			// The phone is checked trimmed but sent untrimmed below.
			if (tv_phone.getText().toString().trim().equals("")) {
				MToast.showToast(R.string.string_input_mobile_phone);
				break;
			}
			if (!MyUtil.isMobileNO(tv_phone.getText().toString().trim())) {
				MToast.showToast(R.string.string_input_mobile_error);
				break;
			}
			// The loading window stays up until onResponse or onErrorResponse dismisses it.
			LoadingDialog.showWindow(Activity_ForgetPssword.this);
			Map<String, String> params_sendCode = new HashMap<String, String>();
			params_sendCode.put("phone", tv_phone.getText().toString());
			String url = UrlUtil.getUrl("sendCode_forget", service);
			// Must be set before the post, because the reply is matched against this value.
			httpTpye = http_sendcode;
			http.Http_post(url, params_sendCode, this);
			break;
		case R.id.next:
			if (tv_phone.getText().toString().trim().equals("")) {
				MToast.showToast(R.string.string_input_mobile_phone);
				break;
			}
			if (!MyUtil.isMobileNO(tv_phone.getText().toString().trim())) {
				MToast.showToast(R.string.string_input_mobile_error);
				break;
			}
			if (edt_password.getText().toString().trim().equals("")) {
				MToast.showToast(R.string.string_input_setting_new_pwd);
				break;
			}
			if (edt_repassword.getText().toString().trim().equals("")) {
				MToast.showToast(R.string.string_input_setting_confirm_pwd);
				break;
			}
			// Both passwords are compared after trimming, so "abc" and "abc " count as equal.
			if (!edt_repassword.getText().toString().trim()
					.equals(edt_password.getText().toString().trim())) {
				MToast.showToast(R.string.string_input_new_and_confirm_not_consistent);
				break;
			}
			if (edt_code.getText().toString().trim().equals("")) {
				MToast.showToast(R.string.string_input_verification_code);
				break;
			}
			httpTpye = http_submit;
			LoadingDialog.showWindow(Activity_ForgetPssword.this);
			Map<String, String> params_updatePassword = new HashMap<String, String>();
			params_updatePassword.put("phone", tv_phone.getText().toString());
			params_updatePassword.put("newpwd", edt_password.getText()
					.toString());
			params_updatePassword.put("code", edt_code.getText().toString());
			String url2 = UrlUtil.getUrl("setPWD_forget", service);
			http.Http_post(url2, params_updatePassword, this);
			break;
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onResponse(JSONObject response) {
		// Dismissed first so the window closes on every reply, including one whose JSON fails to
		// parse.
		LoadingDialog.dismiss();
		try {
			if (httpTpye == http_sendcode) {
				// A false status leaves the button usable; the server message is still shown
				// below.
				if (response.getBoolean("status")) {
					tv_btn_sendcode
							.setBackgroundResource(R.drawable.corner_bg_gray);
					tv_btn_sendcode.setTextColor(getResources().getColor(
							R.color.text_black));
					tv_btn_sendcode.setClickable(false);
					// A new runnable starts at 60 each time, and the button stays unclickable
					// until it reaches zero.
					handler.post(new CountDownRunnable());
				}
				Toast.makeText(Activity_ForgetPssword.this, response.getString("message"),
						Toast.LENGTH_LONG).show();
			} else if (httpTpye == http_submit) {
				if (response.getBoolean("status")) {
					finish();
				}
				Toast.makeText(Activity_ForgetPssword.this, response.getString("message"),
						Toast.LENGTH_LONG).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(Activity_ForgetPssword.this, e.getMessage(),
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		LoadingDialog.dismiss();
		try {
			// The error body is logged decoded as GBK only when a network response exists; the
			// user always gets the same generic toast.
			if (error.networkResponse != null) {

				Log.e("Volley",
						new String(error.networkResponse.data, "GBK"));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Toast.makeText(Activity_ForgetPssword.this, "网络连接错误", Toast.LENGTH_LONG)
				.show();
	}

	private Handler handler = new Handler();

	/**
	 * Cleared in onDestroy so that a pending countdown tick stops before touching the views.
	 */
	private boolean runnableRun = true;

	class CountDownRunnable implements Runnable {
		int remainingSeconds = 60;

		@Override
		public void run() {

			// When the flag is false the runnable neither updates the views nor reposts itself,
			// which ends the chain.
			if (runnableRun) {
				// Trace: the first run shows "60秒后重发" and drops to 59, and so on. The run that
				// shows 1 drops it to 0, and the next run, about 60 seconds after the first,
				// restores the button.
				if (remainingSeconds == 0) {
					tv_btn_sendcode.setBackgroundResource(R.drawable.corner_bg);
					tv_btn_sendcode.setTextColor(getResources().getColor(
							R.color.white));
					tv_btn_sendcode.setClickable(true);
					tv_btn_sendcode.setText("发送验证码");

				} else {
					tv_btn_sendcode.setText(remainingSeconds + "秒后重发");
					// Reposted before decrementing, so the count shown is the value before the
					// decrement.
					handler.postDelayed(this, 1000);
					remainingSeconds--;
				}
			}

		}
	}

}
