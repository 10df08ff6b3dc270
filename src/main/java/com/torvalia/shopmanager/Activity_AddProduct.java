/*
 * Collects a new product from a form (name, prices, sort index, units, a cropped photo and at
 * least one attribute) and passes it to ProductPresenter with the shop id, token and the type id
 * from the "typeid" extra. The photo goes from the camera or the album through the system crop
 * screen. setPicToView then writes the cropped bitmap to a cache file, and its path becomes
 * uploadUrl, which submit requires. Attributes come back from Activity_AddProductAttr as a
 * SerializableMap that replaces productAttrMap and rebuilds the attribute rows. The MyHttp
 * callbacks post to the handler, which on success stores the Goods in Global and returns it to the
 * caller.
 */
package com.torvalia.shopmanager;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.torvalia.shopmanager.model.Business;
import com.torvalia.shopmanager.model.Goods;
import com.torvalia.shopmanager.model.SerializableMap;
import com.torvalia.shopmanager.popup.Popup_UploadPhoto;
import com.torvalia.shopmanager.pro.Activity_AddProductAttr;
import com.torvalia.shopmanager.pro.product.presenter.ProductPresenter;
import com.torvalia.shopmanager.pro.product.view.ProductView;
import com.torvalia.shopmanager.util.LogUtil;
import com.torvalia.shopmanager.util.MyHttp;
import com.torvalia.shopmanager.util.MyUtil;
import com.torvalia.shopmanager.view.LoadingDialog;
import com.torvalia.shopmanager.view.MToast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_AddProduct extends BaseActivity_Business implements
		View.OnClickListener, MyHttp.MyHttpCallBack {

	/**
	 * Request codes for startActivityForResult. onActivityResult switches on them to tell the
	 * camera, crop, album and attribute results apart, so each value must stay distinct.
	 */
	public static final int request_camera = 1;
	public static final int request_photo_zoom = 2;
	public static final int request_xiangce = 3;
	private static final int request_add_product_aatr = 4;

	private EditText edt_name;
	private EditText edt_price;
	private EditText edt_price2;
	private EditText edt_index;
	private ImageView img_delete;
	private EditText edt_units;

	private ImageView img;
	private TextView tv_btn_submit;
	private Business user_business;
	private View mChoiceAttrADDRL;
	private LinearLayout mChoiceAttrShowLL;
	/**
	 * Maps attribute name to value and is null until the attribute screen first returns. It is
	 * sent whole as the "property" parameter, and each row's delete button removes its key from
	 * it.
	 */
	private Map<String, Object> productAttrMap;

	/**
	 * Product type id from the "typeid" intent extra, or 0 when the extra is absent.
	 */
	private int typeId;

	private ProductPresenter productPresenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_product);
		initView();
		initData();
		initEvent();
	}

	private void initView() {
		edt_name = findView(R.id.edt_name);
		edt_price = findView(R.id.edt_price);
		edt_price2 = findView(R.id.edt_price2);
		edt_index = findView(R.id.edt_index);
		img_delete = findView(R.id.img_delete);
		edt_units = findView(R.id.edt_units);
		mChoiceAttrADDRL = findView(R.id.mChoiceAttrADDRL);
		mChoiceAttrShowLL = findView(R.id.mChoiceAttrShowLL);

		img = findView(R.id.img);
		tv_btn_submit = findView(R.id.tv_btn_submit);
	}

	private void initData() {
		setToolBarTitle(R.string.string_add_product);
		productPresenter = new ProductPresenter(this);
		typeId = getIntent().getIntExtra("typeid", 0);
		user_business = MyApplication.getInstence().getUser_business();
		UploadPhoto = new Popup_UploadPhoto(this);
	}

	private void initEvent() {
		setClick(this, img_delete, img, tv_btn_submit, mChoiceAttrADDRL);
	}

	/**
	 * Sends the current attribute map, which may be null, to the attribute editor. It is wrapped
	 * in a SerializableMap because Bundle.putSerializable needs a Serializable, and the edited map
	 * comes back under the same key.
	 */
	private void addProductAttr() {
		Intent mIntent = new Intent(this,
				Activity_AddProductAttr.class);
		// Bundle传递数据
		SerializableMap serializableMap = new SerializableMap();
		serializableMap.setMap(productAttrMap);
		Bundle bundle = new Bundle();
		bundle.putSerializable("productAttr", serializableMap);
		mIntent.putExtras(bundle);
		this.startActivityForResult(mIntent, request_add_product_aatr);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.img) {
			UploadPhoto.builder(this).show();
		} else if (v.getId() == R.id.xiangji) {
			Intent mIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			Date date = new Date();
			cacheUr = "" + date.getTime();
			Uri imageUri = Uri.fromFile(new File(MyUtil.getSDPath()
					+ "/imageloader/Cache", cacheUr + ".png"));
			cacheUr = MyUtil.getSDPath() + "/imageloader/Cache/" + cacheUr
					+ ".png";
			mIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			mIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			startActivityForResult(mIntent, request_camera);
		} else if (v.getId() == R.id.xiangce) {
			Intent intent = new Intent(this, Activity_SelectPhoto.class);
			intent.putExtra("type", 0);
			startActivityForResult(intent, request_xiangce);
		} else if (v.getId() == R.id.img_delete) {
			// The chosen photo is dropped: the preview is reset and nothing is uploaded.
			img.setImageResource(R.mipmap.upload_photo);
			img_delete.setVisibility(View.GONE);
			uploadUrl = null;
		} else if (v.getId() == R.id.mChoiceAttrADDRL) {
			addProductAttr();
		} else if (v.getId() == R.id.tv_btn_submit) {

			// Checks run in order and stop at the first failure, so only one toast shows: name,
			// price, photo, then at least one attribute.
			if (edt_name.getText().toString().trim().equals("")) {
				MToast.showToast(R.string.string_choice_product_name);
			} else if (edt_price.getText().toString().trim().equals("")) {
				MToast.showToast(R.string.string_input_product_cost);
			} else if (uploadUrl == null) {
				MToast.showToast(R.string.string_choice_product_pic);
			} else if (productAttrMap == null || productAttrMap.size() == 0) {
				MToast.showToast(R.string.string_setting_at_least);
			} else {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("shopid", "" + user_business.getMD_ID());
				params.put("token", user_business.getToken());
				params.put("typeid", "" + typeId);
				params.put("name", edt_name.getText().toString());
				params.put("Units", edt_units.getText().toString());
				params.put("price", edt_price.getText().toString());
				String bzf = edt_price2.getText().toString();
				// Empty optional fields are sent as "0". For example, leaving the second price
				// blank sends BZF=0. Name and units are sent untrimmed.
				if (TextUtils.isEmpty(bzf)) {
					bzf = "0";
				}
				params.put("BZF", bzf);
				String index = edt_index.getText().toString();
				if (TextUtils.isEmpty(index)) {
					index = "0";
				}
				params.put("index", index);
				params.put("avatar", uploadUrl);

				// The attribute map itself goes in as a value, so params mixes String and Map
				// entries.
				params.put("property", productAttrMap);
				productPresenter.addProduct(params, productView);
			}
		}
	}

	/**************************************** 图片上传 *********************************************/
	private volatile String uploadUrl;
	/**
	 * Full path of the file the camera writes to. It is set just before the capture intent and
	 * read when the camera result arrives.
	 */
	private String cacheUr;

	private Popup_UploadPhoto UploadPhoto;

	/**
	 * Clears the photo and the name, price and index fields. Units, the second price and the
	 * attributes keep their values.
	 */
	private void resetView() {
		img.setImageResource(R.mipmap.upload_photo);
		img_delete.setVisibility(View.GONE);
		uploadUrl = null;
		cacheUr = null;
		edt_name.setText("");
		edt_price.setText("");
		edt_index.setText("");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first press of back while LoadingDialog is showing only dismisses the dialog and
		// consumes the event. Repeated presses and other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (LoadingDialog.isShowing()) {
				LoadingDialog.dismiss();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Camera and album results both go through startPhotoZoom, whose result then arrives as
		// request_photo_zoom. The image path is therefore camera or album, then crop, then
		// setPicToView.
		switch (requestCode) {
		case request_photo_zoom:
			if (resultCode == RESULT_OK && data != null) {
				setPicToView(data);
			}
			break;
		case request_camera:
			if (resultCode == RESULT_OK) {
				// No data is read from the camera's intent, because the image was already written
				// to the path in cacheUr.
				startPhotoZoom(Uri.parse("file://" + cacheUr));
			}
			break;
		case request_xiangce:
			if (resultCode == RESULT_OK && data != null) {
				// Only the first selected image is cropped; any others are ignored.
				List<String> mSelectedImage = (List<String>) data
						.getSerializableExtra("images");
				startPhotoZoom(Uri.parse("file://" + mSelectedImage.get(0)));
			}
			break;
		case request_add_product_aatr:
			if (resultCode == RESULT_OK && data != null) {
				resultProductAttr(data);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Removes index 0 childCount times. Each removal shifts the remaining rows down, so removing
	 * at index i would skip every other row.
	 */
	private void deleteAttr() {
		if (mChoiceAttrShowLL != null) {
			int childCount = mChoiceAttrShowLL.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View childAt = mChoiceAttrShowLL.getChildAt(0);
				mChoiceAttrShowLL.removeView(childAt);
			}
			mChoiceAttrShowLL.requestLayout();
		}
	}

	/**
	 * The returned map replaces productAttrMap entirely, so the old rows are cleared first and one
	 * row is rebuilt per entry. addAttr displays only the key.
	 */
	private void resultProductAttr(Intent intent) {
		deleteAttr();
		SerializableMap myMap = (SerializableMap) intent
				.getSerializableExtra("productAttr");
		productAttrMap = myMap.getMap();
		Set<Map.Entry<String, Object>> entries = productAttrMap.entrySet();
		Iterator<Map.Entry<String, Object>> iterator = entries.iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, Object> next = iterator.next();
			String key = next.getKey();
			String value = String.valueOf(next.getValue());
			addAttr(key, value);
		}
	}

	private void addAttr(final String key, String value) {
		LayoutInflater mLayoutInflater = LayoutInflater
				.from(Activity_AddProduct.this);
		final View inflate = mLayoutInflater.inflate(
				R.layout.item_product_attr, null);
		TextView mProductAttrItemTV = (TextView) inflate
				.findViewById(R.id.mProductAttrItemTV);
		ImageView mProductAttrDeleteIV = (ImageView) inflate
				.findViewById(R.id.mProductAttrDeleteIV);
		// Deleting a row also removes its key from productAttrMap, so the next submit or editor
		// launch sees the reduced map. Deleting the last row makes submit fail the
		// at-least-one-attribute check.
		mProductAttrDeleteIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mChoiceAttrShowLL.removeView(inflate);
				mChoiceAttrShowLL.requestLayout();
				productAttrMap.remove(key);
			}
		});
		mProductAttrItemTV.setText(key);
		mChoiceAttrShowLL.addView(inflate);
		mChoiceAttrShowLL.requestLayout();
	}

	private void setPicToView(Intent picdata) {
		UploadPhoto.dismiss();
		Bundle extras = picdata.getExtras();
		// The crop screen returns the bitmap inline under "data" because startPhotoZoom sets
		// return-data. Without that bitmap nothing is shown or saved.
		if (extras == null || extras.getParcelable("data") == null) {
			return;

		}

		Bitmap photo = extras.getParcelable("data");
		// Resized with MyUtil.resizeBitmap to 80dp, converted to pixels by dip2px, before it is
		// shown and saved.
		final Bitmap photo_temp = MyUtil.resizeBitmap(photo,
				MyUtil.dip2px(this, 80));

		img.setImageBitmap(photo_temp);
		img_delete.setVisibility(View.VISIBLE);
		// Reset first, so an earlier picture's path cannot be submitted with the new preview. The
		// field is volatile, so the worker's later assignment is seen by the submit check on the
		// UI thread.
		uploadUrl = null;

		// The bitmap is written as JPEG at quality 80 on a worker thread. uploadUrl is only set
		// once the file is fully written; until then, or if the write fails, submit reports that
		// no picture was chosen.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					String s = MyUtil.getSDPath() + "/"
							+ MyApplication.IMAGE_CACHE_PATH + "/";

					File dirFile = new File(s);
					if (!dirFile.exists()) {
						dirFile.mkdirs();
					}
					// Every pick overwrites the same uploadtemp.jpg.
					String path = s + "uploadtemp.jpg";
					File myCaptureFile = new File(path);
					BufferedOutputStream bos = new BufferedOutputStream(
							new FileOutputStream(myCaptureFile));
					try {
						photo_temp.compress(Bitmap.CompressFormat.JPEG, 80, bos);
						bos.flush();
					} finally {
						bos.close();
					}
					uploadUrl = path;
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		thread.start();
	}

	public void startPhotoZoom(Uri uri) {
		// The cropped result comes back under request_photo_zoom, and setPicToView reads it from
		// the "data" extra.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1); // 裁剪框比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150); // 输出图片大小
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, request_photo_zoom);
	}

	/************************************* Http回调 **************************************************/
	private final int http_ok = 1;
	private final int http_faile = 2;

	/**
	 * Created together with the activity, so messages from the MyHttp callbacks are handled on the
	 * activity's thread, where views and toasts can be touched.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case http_ok:
				 try {
				// An http_ok message carries the whole response JSONObject. It is re-parsed from
				// its string form, and its "data" field becomes a Goods that is stored in Global
				// and returned to the caller under "good".
				JSONObject response = new JSONObject(msg.obj.toString());
                 MToast.showToast(response.getString("message"));

				Goods good = JSON.parseObject(response.getString("data"), Goods.class);

				Global.getInstance().setGoods(good);
				Intent intent = new Intent();
				intent.putExtra("good", good);
				setResult(RESULT_OK, intent);
				Activity_AddProduct.this.finish();
				 } catch (Exception e) {
				 LogUtil.e("出错了：" + e.getMessage());
				 e.printStackTrace();
				 }
				break;
			case http_faile:
				MToast.showToast(msg.obj.toString());
				break;
			}
		}
	};

	@Override
	public void onResponse(JSONObject response) {
		 try {
		Message msg = new Message();

		// A reply whose status is false becomes an http_faile message carrying the server's
		// message. A reply lacking status or message raises JSONException, and no message is sent.
		if (response.getBoolean("status")) {
			msg.what = http_ok;
			msg.obj = response;
		} else {
			msg.what = http_faile;
			msg.obj = response.getString("message");
		}
		handler.sendMessage(msg);
		} catch (JSONException e) {
		e.printStackTrace();
		}

	}

	@Override
	public void onErrorResponse(VolleyError error) {
		error.printStackTrace();
		try {
			if (error.networkResponse != null
					&& error.networkResponse.data != null) {
				// The error body is decoded as GBK for the log only. The user always sees the
				// fixed network-error text.
				Log.e("Volley",
						new String(error.networkResponse.data, "GBK"));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Message msg = new Message();
		msg.what = http_faile;
		msg.obj = "网络连接错误";
		handler.sendMessage(msg);
	}

	/**
	 * Presenter callbacks. onResult stores the parsed Goods in Global and finishes. onSuccess
	 * closes the dialog and the activity; onError closes the dialog and keeps the form for another
	 * try.
	 */
	private ProductView productView = new ProductView() {

		@Override
		public void sendBefore() {
			showMessageDialog(R.string.string_current_add_product_type);
		}

		@Override
		public void onSuccess() {
			closeMessageDialog();
			closeActivity();
			MToast.showToast(R.string.string_add_success);
		}

		@Override
		public void onResult(String data) {
			Goods good = JSON.parseObject(data, Goods.class);
			Global.getInstance().setGoods(good);

			finish();
		}

		@Override
		public void onError(String error) {
			MToast.showToast(error);
			closeMessageDialog();
		}
	};

}
