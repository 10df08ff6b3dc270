/*
 * Keeps a list of print devices saved as JSON under the "printdevice" preference and lets the user
 * add, delete, choose and auto-print with them. onCreate wires the views and calls initDevice,
 * which parses the saved list and starts CheckPrintDevice on a copy; myHandler then builds the
 * adapter once the device_check message arrives. A device is added only after printutil's status
 * query reports it online, and any add, delete or selection rewrites the whole JSON string.
 * Choosing a device marks it as the only one in use, posts a device_change event aimed at
 * Fragment_Business_Setting, and closes the activity. The "autoPrint" flag can only be turned on
 * while some device is in use.
 */
package com.torvalia.shopmanager;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.torvalia.shopmanager.Thread.CheckPrintDevice;
import com.torvalia.shopmanager.adapter.Adapter_Printer;
import com.torvalia.shopmanager.fragment.Fragment_Business_Setting;
import com.torvalia.shopmanager.interfaces.ProgressDialogTimeOutListener;
import com.torvalia.shopmanager.model.AnyEventType;
import com.torvalia.shopmanager.model.PrintDevice;
import com.torvalia.shopmanager.util.LogUtil;
import com.torvalia.shopmanager.util.MyHttp;
import com.torvalia.shopmanager.util.MyUtil;
import com.torvalia.shopmanager.util.PrintUtil;
import com.torvalia.shopmanager.util.SharedPreferencesUtil;
import com.torvalia.shopmanager.view.ClearEditText;
import com.torvalia.shopmanager.view.LoadingDialog;
import com.torvalia.shopmanager.view.MAlertDialog;
import com.torvalia.shopmanager.view.MProgressDialog;
import com.torvalia.shopmanager.view.MToast;
import com.torvalia.shopmanager.view.SwitchView;
import com.torvalia.shopmanager.view.swipemenulistview.SwipeMenu;
import com.torvalia.shopmanager.view.swipemenulistview.SwipeMenuCreator;
import com.torvalia.shopmanager.view.swipemenulistview.SwipeMenuItem;
import com.torvalia.shopmanager.view.swipemenulistview.SwipeMenuListView;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_PrinterSetting extends BaseActivity_Business implements SwitchView.OnStateChangedListener, View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Event payload posted in onItemClick together with the chosen device's code as data.
	 */
	public final static String device_change="device_change";

	private SwitchView switch_autoprint;

	/**
	 * devices_str is the JSON form of diveces; diveces stays null until a saved list is parsed or
	 * the first device is added.
	 */
	private String devices_str;
	private List<PrintDevice> diveces;

	// 设备是否可用判断标示
	public static final int device_check = 1001;
	private SwipeMenuListView list_devices;
	private Adapter_Printer adapter;
	private PrintUtil printutil;
	private boolean isloade = false;
	private Dialog mdialog;

	private RelativeLayout device_null;

	private TextView current_connect;

	private MProgressDialog progressDialog;

	private MAlertDialog alertDialog;

	private ImageView img_loading;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_printer_setting);
		setToolBarTitle(R.string.string_print_setting);

		ImageView img_add = findViewById(R.id.btn_add);
		img_add.setVisibility(View.VISIBLE);
		img_add.setOnClickListener(this);
		img_loading = findViewById(R.id.img_loading);
		list_devices = findViewById(R.id.Devices);
		// The menu holds a single delete item, so index 0 in the click listener below always means
		// delete.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
						0x3F, 0x25)));
				// The item is 100 dp wide, converted to pixels for this screen.
				deleteItem.setWidth(MyUtil.dip2px(
						Activity_PrinterSetting.this, 100));
				deleteItem.setIcon(R.mipmap.ico_delete);
				deleteItem.setTitle("删除");
				deleteItem.setTitleColor(Color.WHITE);
				deleteItem.setTitleSize(22);
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		list_devices.setMenuCreator(creator);
		// listener item click event
		list_devices.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu,
										int index) {
				switch (index) {
				case 0:
					delete(position);
					break;
				}
			}
		});
		list_devices.setOnItemClickListener(this);
		device_null = findViewById(R.id.device_null);
		current_connect= findViewById(R.id.current_connect);
		switch_autoprint = findViewById(R.id.switch_autoprint);
		switch_autoprint.setOnStateChangedListener(this);

		// One PrintUtil backed by this activity's MyHttp serves every status query made from this
		// screen.
		printutil = new PrintUtil(new MyHttp(this));

		initDevice();
	}

	private void initDevice() {
		devices_str = SharedPreferencesUtil.getStringByKey("printdevice", this);
		// Nothing saved yet: the empty view replaces the list and diveces stays null, so the first
		// addDevice creates the list and adapter itself.
		if (devices_str == null) {
			list_devices.setVisibility(View.GONE);
			device_null.setVisibility(View.VISIBLE);
		}else {
			// The spinning image runs until myHandler clears it after the check reports back.
			Animation operatingAnim = AnimationUtils.loadAnimation(this,R.anim.tip);
			operatingAnim.setInterpolator(new LinearInterpolator());
			img_loading.startAnimation(operatingAnim);
			diveces = JSON.parseArray(devices_str, PrintDevice.class);
			// the check walks a copy, so a printer added meanwhile cannot disturb it
			CheckPrintDevice.check(new ArrayList<PrintDevice>(diveces), myHandler);
		}
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus && !isloade) {
			isloade=true;
		}
	}
	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The check wrote each status into the devices that diveces holds, next to any printer
			// added meanwhile. Only the first in-use device sets the label and may restore the
			// switch from the saved "autoPrint" flag.
			switch (msg.what) {
			case device_check:

				// The adapter wraps diveces itself rather than a copy, so later adds and deletes
				// show up through notifyDataSetChanged on the same list.
				adapter = new Adapter_Printer(diveces,
						Activity_PrinterSetting.this);
				list_devices.setAdapter(adapter);

				img_loading.clearAnimation();
				img_loading.setVisibility(View.GONE);

				// If no device is in use, neither the label nor the switch is touched, so the
				// switch stays off.
				for (PrintDevice device : diveces) {
					if (device.isOnuse()) {
						current_connect.setText(getString(R.string.string_current_conn_drive,device.getSn_code()));
						// 是否开启自动打印
						if (SharedPreferencesUtil.getBooleanByKey(
								"autoPrint", Activity_PrinterSetting.this)) {
							switch_autoprint.toggleSwitch(true);
						}
						break;
					}
				}

				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * The anonymous class is named like "Activity_PrinterSetting$1", so cutting at the last '$'
	 * gives the outer class name, e.g. "com.torvalia.shopmanager.Activity_PrinterSetting". No instance
	 * is needed, so this works from a static context. Event targets are matched against this
	 * string.
	 */
	public static String getClassName() {
		return new Object() {
			public String getClassName() {
				String clazzName = getClass().getName();
				return clazzName.substring(0, clazzName.lastIndexOf('$'));
			}
		}.getClassName();
	}
	@Override
	public void onEventMainThread(AnyEventType event) {
		super.onEventMainThread(event);
		if (event.getTarget().equals(getClassName())) {

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Unlike the handler this loop does not break, so it keeps the last in-use device, but only
	 * whether one exists matters. With diveces null or no device in use, an alert is shown, the
	 * switch is set back off and "autoPrint" is left unchanged.
	 */
	@Override
	public void toggleToOn() {
		// 查看开始是否有可用设备
		PrintDevice device = null;
		if (diveces != null) {
			for (PrintDevice device_temp : diveces) {
				if (device_temp.isOnuse()) {
					device = device_temp;
				}
			}
		}

		if (device == null) {
			MyUtil.alert(getString(R.string.string_current_no_drivce), Activity_PrinterSetting.this,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
			switch_autoprint.toggleSwitch(false);
		} else {
			SharedPreferencesUtil.save("autoPrint", true, this);
		}
	}

	@Override
	public void toggleToOff() {
		// Saved as false whenever the switch goes off, including when delete turns it off.
		SharedPreferencesUtil.save("autoPrint", false, this);
	}

	/**
	 * Shows a non-cancelable progress dialog while a status query runs. It is given a timeout of
	 * 10, and on timeout only a toast appears. The query callbacks dismiss it through closeDialog.
	 */
	private void openDialog() {
		progressDialog = new MProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(R.string.string_current_add_product_type);
		progressDialog.setTimeout(10);
		progressDialog.setOnProgressDialogTimeOutListener(new ProgressDialogTimeOutListener() {
			@Override
			public void onTimeOut(boolean isTimeOut) {
				if (isTimeOut) {
					MToast.showToast(R.string.string_timeout_msg);
				}
			}
		});
		progressDialog.setWindowSize(Global.getInstance().getScreenWidth(),Global.getInstance().getScreenHeight());
		progressDialog.show();
	}

	/**
	 * Does nothing when no dialog was opened or it is already gone, so the callbacks can call it
	 * after a timeout.
	 */
	private void closeDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	private void closeAlertDialog() {
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
	}

	/**
	 * 添加打印设备
	 **/
	private void addPrintDevices() {
		// Code is checked before key, and an empty field only shows a toast while the dialog stays
		// open. With both filled in, the dialog closes, the progress dialog opens and the query
		// starts.
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_add_printer,null);

		TextView tvOk = view.findViewById(R.id.tv_btn_ok);

		final ClearEditText input_code = view.findViewById(R.id.input_code);
		final ClearEditText input_key = view.findViewById(R.id.input_key);

		MAlertDialog.Builder builder = new MAlertDialog.Builder(this);
		builder.setContentView(view);
		alertDialog = builder.create();
		tvOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = input_code.getText().toString();
				String key = input_key.getText().toString();
				if (TextUtils.isEmpty(code)) {
					MToast.showToast(R.string.string_input_print_code);
				} else if (TextUtils.isEmpty(key)) {
					MToast.showToast(R.string.string_input_print_key);
				} else {
					closeAlertDialog();
					openDialog();
					connectionPrint(code,key);
				}
			}
		});
		alertDialog.show();
	}
	/**
	 * A device is added only when responseCode is 0 and msg equals the string_online_normal
	 * resource text. Any other reply shows its msg as a toast. A JSONException is only printed,
	 * with no message to the user.
	 */
	private void connectionPrint(final String code , final String key){
		printutil.queryPrinterStatus(code, key, new MyHttp.MyHttpCallBack() {
			@Override
			public void onResponse(JSONObject response) {
				closeDialog();
				String online =getString(R.string.string_online_normal);
				try {
					if (response.getInt("responseCode") == 0
							&& response.getString("msg")
							.equals(online)) {

						PrintDevice device = new PrintDevice();

						device.setConnect_str(response.getString("msg"));
						device.setSn_code(code);
						device.setKey(key);
						// New devices start unselected; the user must tap one in the list to make
						// it the device in use.
						device.setOnuse(false);
						addDevice(device);
						MToast.showToast(R.string.string_add_success);
					} else {
						MToast.showToast(response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				closeDialog();
				try {
					if (error.networkResponse != null
							&& error.networkResponse.data != null) {
						// The error body is decoded as GBK only for logging; the user always sees
						// the generic network error toast.
						LogUtil.e("Volley" + new String(
								error.networkResponse.data,
								"GBK"));
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				MToast.showToast(R.string.string_network_error);
			}
		});
	}
	@Override
	public void onClick(View v) {
		// Handles the add button and views carrying their dialog root as tag. The second branch
		// repeats the add flow with inline messages and matches the status against a literal
		// string instead of a resource.
		if (v.getId() == R.id.btn_add) {
			addPrintDevices();
		} else if (v.getId() == R.id.tv_btn_ok) {
			View view = (View) v.getTag();
			final EditText input_code = (EditText) view
					.findViewById(R.id.input_code);
			final EditText input_key = (EditText) view
					.findViewById(R.id.input_key);
			if (input_code.getText().toString().equals("")) {
				Toast.makeText(this, "请输入设备编码！", Toast.LENGTH_LONG).show();

			} else if (input_key.getText().toString().equals("")) {

				Toast.makeText(this, "请输入设备密钥！", Toast.LENGTH_LONG).show();
			} else {
				LoadingDialog.showWindow(this);
				mdialog.cancel();

				printutil.queryPrinterStatus(input_code
						.getText().toString(), input_key.getText().toString(),
						new MyHttp.MyHttpCallBack() {

							@Override
							public void onResponse(JSONObject response) {
								LoadingDialog.dismiss();
								Log.i("cmd", response.toString());
								try {
									// Only this exact status text counts as online. Any other
									// reply shows the dialog again with the server's msg.
									if (response.getInt("responseCode") == 0 && response.getString("msg").equals("在线,工作状态正常")) {

										PrintDevice device = new PrintDevice();

										device.setConnect_str(response.getString("msg"));

										device.setSn_code(input_code.getText().toString());
										device.setKey(input_key.getText().toString());
										device.setOnuse(false);

										addDevice(device);

										Toast.makeText(Activity_PrinterSetting.this, "添加成功", Toast.LENGTH_LONG).show();
									}else {
										mdialog.show();
										Toast.makeText(Activity_PrinterSetting.this, response.getString("msg"), Toast.LENGTH_LONG).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}

							@Override
							public void onErrorResponse(VolleyError error) {
								mdialog.show();
								LoadingDialog.dismiss();
								error.printStackTrace();

								try {
									if (error.networkResponse!=null&&error.networkResponse.data != null) {
										LogUtil.e("Volley"
												+ new String(
												error.networkResponse.data,
												"GBK"));
									}
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
								MToast.showToast(R.string.string_network_error);
							}
						});

			}
		}

	}

	/**
	 * The first add creates the list and adapter and hides the empty view. Later adds reuse the
	 * adapter, or the one the pending check of the saved list builds. The whole list is serialized
	 * and saved on every add. Codes are not checked for duplicates, so adding the same code twice
	 * stores two entries.
	 */
	private void addDevice(PrintDevice device) {
		if (diveces == null) {
			diveces = new ArrayList<PrintDevice>();
			diveces.add(device);
			adapter = new Adapter_Printer(diveces,
					Activity_PrinterSetting.this);
			list_devices.setAdapter(adapter);
			list_devices.setVisibility(View.VISIBLE);
			device_null.setVisibility(View.GONE);
		} else {
			diveces.add(device);
			// Adapter is null when a saved list exists but the check has not reported yet. The
			// device is already in diveces, so the adapter the handler builds will include it.
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
		devices_str = JSON.toJSONString(diveces);
		// the stored list holds the device keys, so only its size is logged
		LogUtil.e("cmd:" + diveces.size());
		SharedPreferencesUtil.save("printdevice", devices_str, this);
	}

	/**
	 * position comes from the swipe menu and indexes diveces directly, because the adapter shows
	 * that same list.
	 */
	private void delete(int position) {
		diveces.remove(position);

		adapter.notifyDataSetChanged();
		devices_str = JSON.toJSONString(diveces);
		SharedPreferencesUtil.save("printdevice", devices_str, this);
		// If the deleted device was the one in use, none remains in use, so auto-print is switched
		// off and saved as false. Example: deleting the selected printer of two turns the switch
		// off.
		boolean hasOnUse=false;
		for (PrintDevice device : diveces) {
			if (device.isOnuse()) {
				hasOnUse=true;
				break;
			}
		}

		if (switch_autoprint.getState()==SwitchView.STATE_SWITCH_ON&&!hasOnUse) {
			switch_autoprint.toggleSwitch(false);
			SharedPreferencesUtil.save("autoPrint", false, Activity_PrinterSetting.this);

		}

	}

	/**
	 * Only a device whose connect_str ends with the online status text can be chosen; otherwise a
	 * toast says none is available.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		final PrintDevice device = diveces.get(position);

		final String device_code = device.getSn_code();

		if (device.getConnect_str().endsWith("在线,工作状态正常")) {
			// Makes the tapped device the only one in use. Example: tapping position 1 of three
			// sets the flags to false, true, false.
			for (int i=0;i<diveces.size();i++) {
				if (i==position) {
					diveces.get(i).setOnuse(true);
				}else {
					diveces.get(i).setOnuse(false);
				}
			}
			devices_str = JSON.toJSONString(diveces);
			SharedPreferencesUtil.save("printdevice", devices_str, this);

			// The event targets Fragment_Business_Setting by its class name string and carries the
			// chosen code, and the activity finishes right after posting.
			AnyEventType event=new AnyEventType(Fragment_Business_Setting.getClassName(), device_change);

			event.setData(device_code);
			EventBus.getDefault().post(event);

			Activity_PrinterSetting.this.finish();
		}else {
			MToast.showToast(R.string.string_current_no_available);
		}
	}
}
