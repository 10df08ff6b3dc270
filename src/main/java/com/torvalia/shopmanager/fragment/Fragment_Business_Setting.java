/*
 * Shop settings page: shows the printer in use and the shop logo, with entries to printer settings
 * and reviews. initDevice reads the saved printer list from shared preferences and hands the
 * device marked in use, or null, to Global; it runs on every onResume and on a device-change
 * event. Changing the logo chains activity results: the camera or album supplies an image, the
 * crop activity returns a bitmap, and uploadLogo saves it as a JPEG and passes its path to
 * LogoPresenter. The presenter's callbacks through logoView show progress, refresh the logo and
 * broadcast a refreshLogo event.
 */
package com.torvalia.shopmanager.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torvalia.shopmanager.Activity_Business_Comment;
import com.torvalia.shopmanager.Activity_PrinterSetting;
import com.torvalia.shopmanager.Activity_SelectPhoto;
import com.torvalia.shopmanager.Global;
import com.torvalia.shopmanager.MyApplication;
import com.torvalia.shopmanager.R;
import com.torvalia.shopmanager.model.AnyEventType;
import com.torvalia.shopmanager.model.Business;
import com.torvalia.shopmanager.model.PrintDevice;
import com.torvalia.shopmanager.popup.Popup_UploadPhoto;
import com.torvalia.shopmanager.pro.logo.presenter.LogoPresenter;
import com.torvalia.shopmanager.pro.logo.view.LogoView;
import com.torvalia.shopmanager.util.MyUtil;
import com.torvalia.shopmanager.util.SharedPreferencesUtil;
import com.torvalia.shopmanager.util.UrlUtil;
import com.torvalia.shopmanager.view.MToast;

import de.greenrobot.event.EventBus;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商家设置：当前打印机、打印设置、店铺Logo、店铺评价
 */
public class Fragment_Business_Setting extends BaseFragment implements View.OnClickListener {

	/**
	 * Request codes for the three chained activity results; they must stay distinct for the switch
	 * in onActivityResult.
	 */
	private static final int request_camera = 1;
	private static final int request_photo_zoom = 2;
	private static final int request_xiangce = 3;

	private View contentView;
	private ImageView img_logo;
	private TextView tv_current_device;
	private View lable_logo, lable_printer, lable_comment;

	private Popup_UploadPhoto UploadPhoto;
	private LogoPresenter logoPresenter;
	/**
	 * Path the camera writes to. It is set when the camera is launched and read when the result
	 * returns, because that result is taken from this file rather than from the returned intent.
	 */
	private String cacheUr;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is built and set up only once per instance; later calls return the same view.
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.fragment_business_setting, container, false);
			initView(contentView);
			initData();
			initEvent();
		}
		ViewGroup parent = (ViewGroup) contentView.getParent();
		// The cached view may still be attached to the container of a previous view, and a view
		// with a parent cannot be added again, so it is detached first.
		if (parent != null) {
			parent.removeView(contentView);
		}
		return contentView;
	}

	private void initView(View contentView) {
		img_logo = findView(contentView, R.id.img_logo);
		tv_current_device = findView(contentView, R.id.tv_current_device);
		lable_logo = findView(contentView, R.id.lable_logo);
		lable_printer = findView(contentView, R.id.lable_printer);
		lable_comment = findView(contentView, R.id.lable_comment);
	}

	private void initData() {
		setToolBarTitle(R.string.screens_setting_title);
		// This page is one of the main pager's tabs, so its toolbar shows no back button.
		setToolBarBackVisibility(View.GONE);
		UploadPhoto = new Popup_UploadPhoto(getActivity());
		logoPresenter = new LogoPresenter(getActivity());
		showLogo();
	}

	@Override
	public void onResume() {
		super.onResume();
		// 从打印设置返回时重新读取保存的打印机（可能已删除正在使用的那台）
		initDevice();
	}

	private void initEvent() {
		setClick(this, lable_logo, lable_printer, lable_comment);
	}

	@Override
	protected View getCurrentView() {
		return contentView;
	}

	/**
	 * 读取保存的打印机列表，把正在使用的那台交给Global，订单据此打印
	 */
	private void initDevice() {
		PrintDevice device = null;
		String devices_str = SharedPreferencesUtil.getStringByKey("printdevice", getActivity());
		// With nothing saved, device stays null and the page reports no printer.
		if (devices_str != null) {
			List<PrintDevice> diveces = JSON.parseArray(devices_str, PrintDevice.class);
			for (PrintDevice device_temp : diveces) {
				// The first device flagged in use wins; any later ones are ignored.
				if (device_temp.isOnuse()) {
					device = device_temp;
					break;
				}
			}
		}
		// Called even with null, so Global drops a printer that is no longer saved as in use.
		Global.getInstance().setDevices(device);
		if (device != null) {
			tv_current_device.setText(getString(R.string.string_current_conn_drive, device.getSn_code()));
		} else {
			tv_current_device.setText(R.string.screens_setting_no_printer);
		}
	}

	private void showLogo() {
		Business user_business = MyApplication.getInstence().getUser_business();
		// An empty name and the literal string "null" both mean no logo, and the image view is
		// left unchanged.
		if (!TextUtils.isEmpty(user_business.getMD_Images()) && !user_business.getMD_Images().equals("null")) {
			MyApplication.getInstence().getImageLoader().displayImage(
					UrlUtil.getUrl("/images/business/logo/") + user_business.getMD_Images(), img_logo);
		}
	}

	//fragment的名字
	public static String getClassName() {
		// A static method has no this, so an anonymous class is used instead. Its name is the
		// outer name plus "$" and a number, for example
		// "com.torvalia.shopmanager.fragment.Fragment_Business_Setting$1". Cutting at the last '$'
		// gives the outer class's full name.
		return new Object() {
			public String getClassName() {
				String clazzName = getClass().getName();
				return clazzName.substring(0, clazzName.lastIndexOf('$'));
			}
		}.getClassName();
	}

	/**
	 * Only events aimed at this class with the device-change name are handled; BaseFragment's own
	 * handler is empty, so no super call is needed.
	 */
	@Override
	public void onEventMainThread(AnyEventType event) {
		// 打印设置里换了正在使用的打印机
		if (event.getTarget().equals(getClassName())
				&& event.getEvent().equals(Activity_PrinterSetting.device_change)) {
			initDevice();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.lable_logo:
				// The popup is built with this fragment, and the xiangji and xiangce cases below
				// handle ids that initEvent does not wire.
				UploadPhoto.builder(this).show();
				break;
			case R.id.xiangji:
				Intent mIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The file name is the current time in milliseconds, so each capture gets a new
				// file.
				cacheUr = MyUtil.getSDPath() + "/imageloader/Cache/" + new Date().getTime() + ".png";
				mIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cacheUr)));
				startActivityForResult(mIntent, request_camera);
				break;
			case R.id.xiangce:
				Intent intent = new Intent(getActivity(), Activity_SelectPhoto.class);
				intent.putExtra("type", 0);
				startActivityForResult(intent, request_xiangce);
				break;
			case R.id.lable_printer:
				startActivity(new Intent(getActivity(), Activity_PrinterSetting.class));
				break;
			case R.id.lable_comment:
				startActivity(new Intent(getActivity(), Activity_Business_Comment.class));
				break;
			default:
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed step ends the chain without uploading.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
			case request_camera:
				// The camera result's intent is not used; the photo is read from cacheUr.
				startPhotoZoom(Uri.parse("file://" + cacheUr));
				break;
			case request_xiangce:
				if (data != null) {
					List<String> mSelectedImage = (List<String>) data.getSerializableExtra("images");
					// Activity_SelectPhoto returns a list with one path, which get(0) takes.
					startPhotoZoom(Uri.parse("file://" + mSelectedImage.get(0)));
				}
				break;
			case request_photo_zoom:
				if (data != null) {
					uploadLogo(data);
				}
				break;
			default:
				break;
		}
	}

	/** 1:1裁剪，150x150 */
	private void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		// With return-data set, the cropped bitmap comes back in the result extras under "data",
		// which uploadLogo reads.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, request_photo_zoom);
	}

	/** 保存裁剪后的图片并上传 */
	private void uploadLogo(Intent picdata) {
		// The upload popup is dismissed whether or not a bitmap arrived.
		UploadPhoto.dismiss();
		Bundle extras = picdata.getExtras();
		if (extras == null || extras.getParcelable("data") == null) {
			return;
		}
		Bitmap photo = extras.getParcelable("data");
		// Scaled by MyUtil.resizeBitmap to a size of 80dp, converted to pixels by MyUtil.dip2px,
		// before saving.
		Bitmap photo_temp = MyUtil.resizeBitmap(photo, MyUtil.dip2px(getActivity(), 80));
		try {
			File dirFile = new File(MyUtil.getSDPath() + "/" + MyApplication.IMAGE_CACHE_PATH + "/");
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}
			// The name is fixed, so each upload overwrites the previous temporary file.
			File logoFile = new File(dirFile, "logotemp.jpg");
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(logoFile));
			// Written as JPEG at quality 80.
			photo_temp.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			bos.flush();
			bos.close();

			Map<String, String> logo_map = new HashMap<>();
			logo_map.put("shopid", String.valueOf(MyApplication.getInstence().getUser_business().getMD_ID()));
			// The presenter receives the shop id and the local file path, not the image bytes.
			logo_map.put("avatar", logoFile.getAbsolutePath());
			logoPresenter.updateLogo(logo_map, logoView);
		} catch (Exception e) {
			e.printStackTrace();
			MToast.showToast(e.getMessage());
		}
	}

	/**
	 * Callbacks from LogoPresenter: sendBefore opens the progress dialog that onSuccess and
	 * onError close.
	 */
	private LogoView logoView = new LogoView() {
		@Override
		public void sendBefore() {
			showMessageDialog(R.string.screens_setting_uploading_logo);
		}

		@Override
		public void onSuccess() {
			closeMessageDialog();
			// LogoPresenter已把新图片名写入当前商家，这里一并保存
			MyApplication.getInstence().setUser_business(MyApplication.getInstence().getUser_business());
			showLogo();
			// Posts a refreshLogo event on EventBus for any subscriber that shows the logo.
			AnyEventType event = new AnyEventType("refreshLogo", "updateEvent");
			event.setMethod("refreshLogo");
			EventBus.getDefault().post(event);
			MToast.showToast(R.string.string_update_success);
		}

		@Override
		public void onResult(String message) {
		}

		@Override
		public void onError(String message) {
			closeMessageDialog();
			MToast.showToast(message);
		}
	};
}
