/*
 * Lists a shop's product classes in a ListView under a header row of shortcuts, and lets the user
 * open a class, add one, rename one or delete one. Each onResume posts the shop id and token to
 * fetch the classes. Every server reply arrives at the one onResponse, which reads the http_type
 * field to know which request it answers. Deleting takes two posts in order: first the goods of
 * the chosen class are fetched, and only if none come back does a confirmation dialog post the
 * delete for current_class. Navigation and class edits travel over EventBus: taps post skipEvent
 * messages to the mainBusiness target, and rename or delete notices come back through
 * onEventMainThread.
 */
package com.torvalia.shopmanager.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.torvalia.shopmanager.MyApplication;
import com.torvalia.shopmanager.R;
import com.torvalia.shopmanager.adapter.Adapter_Product_Class;
import com.torvalia.shopmanager.model.AnyEventType;
import com.torvalia.shopmanager.model.Business;
import com.torvalia.shopmanager.model.Goods;
import com.torvalia.shopmanager.model.Product_Class;
import com.torvalia.shopmanager.pro.Activity_ShopDiscount;
import com.torvalia.shopmanager.pro.Activity_StoreTips;
import com.torvalia.shopmanager.util.MyHttp;
import com.torvalia.shopmanager.util.MyUtil;
import com.torvalia.shopmanager.util.UrlUtil;
import com.torvalia.shopmanager.view.LoadingDialog;
import com.torvalia.shopmanager.view.MToast;
import com.yydcdut.sdlv.SlideAndDragListView;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家产品管理分类列表
 */

public class Fragment_Business_Product extends BaseFragment implements
		View.OnClickListener, MyHttp.MyHttpCallBack,
		SlideAndDragListView.OnListItemClickListener,
		SlideAndDragListView.OnMenuItemClickListener, AdapterView.OnItemClickListener {

	/**
	 * Wraps classdata; after a server delete a fresh instance is created and set on the list, so a
	 * reference kept elsewhere would go stale.
	 */
	private Adapter_Product_Class adapter;
	private View contentView;
	private View lable_manager;

	/**
	 * Backing list shared by the adapter, the click handlers and the event handlers; list
	 * positions index it directly, except in onItemClick, which first takes away the header row.
	 */
	private List<Product_Class> classdata = new ArrayList<>();
	private View lable_add_type;
	private Business user_business;
	private MyHttp http;
	/**
	 * Tag of the request in flight, one of the three constants below; onResponse branches on its
	 * value when the reply arrives, so a post that changes it while an earlier reply is pending
	 * makes that reply be read under the newer tag.
	 */
	private int http_type = 1;
	private final int http_init = 1;
	private final int http_getproduts = 2;
	private final int http_deleteclass = 3;
	/**
	 * Class chosen from the slide menu; the goods-check reply, the confirmation dialog and the
	 * delete reply all read it, so it must stay set across those three steps.
	 */
	private Product_Class current_class;
	private ListView lable_type;
	private View mStoreTips;
	private View mShopDiscount;

	@Override
	protected View getCurrentView() {
		return contentView;
	}

	public Fragment_Business_Product() {
		// Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The view is inflated and wired only once and kept across view recreation; later calls
		// reuse it.
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.fragment_business_product,
					container, false);
			initView(contentView);
			initData();
			initEvent();
		}
		// A reused view may still be attached to its previous container, and adding a view that
		// already has a parent throws, so it is detached first.
		ViewGroup parent = (ViewGroup) contentView.getParent();
		if (parent != null) {
			parent.removeView(contentView);
		}
		return contentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the classes every time the fragment resumes; user_business was set by initData
		// during onCreateView, which runs before this.
		http = new MyHttp(getActivity());
		Map<String, String> params = new HashMap<String, String>();
		params.put("shopid", String.valueOf(user_business.getMD_ID()));
		params.put("token", user_business.getToken());
		http_type = http_init;
		http.Http_post(UrlUtil.getUrl("getProductClassByShop", "/shopservice/"),
				params, this);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	private void initView(View contentView) {
		setToolBarTitle(R.string.string_product_manager);
		setToolBarBackVisibility(View.GONE);
		// 商家分类
		lable_type = findView(contentView, R.id.lable_type);
		View header = LayoutInflater.from(getContext())
				.inflate(R.layout.item_business_header, null);
		lable_manager = findView(header, R.id.lable_manager);
		lable_add_type = findView(header, R.id.lable_add_type);
		mShopDiscount = findView(header, R.id.mShopDiscount);
		mStoreTips = findView(header, R.id.mStoreTips);

		// The header's own rows take their taps; the header is no list item.
		lable_type.addHeaderView(header, null, false);
	}

	private void initData() {
		adapter = new Adapter_Product_Class(classdata, getActivity());
		// Must be set before any request is built, since onResume and the delete posts read its
		// shop id and token.
		user_business = MyApplication.getInstence().getUser_business();
		http = new MyHttp(getActivity());
		lable_type.setAdapter(adapter);
	}

	private void initEvent() {
		setClick(this, lable_add_type, lable_manager, mShopDiscount, mStoreTips);
		lable_type.setOnItemClickListener(this);
	}

	@Override
	protected void onFirstTimeLaunched() {
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// A copy is stored so the bundle holds an ArrayList, which is Serializable; a null or
		// empty list stores nothing under savedata.
		if (classdata != null && classdata.size() != 0) {
			outState.putSerializable("savedata", new ArrayList<>(classdata));
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.lable_add_type:
				addType();
				break;
			case R.id.mStoreTips:
				storeTips();
				break;
			case R.id.mShopDiscount:
				shopDiscount();
				break;
			case R.id.lable_manager:
				// Opens the manager with type id 0, an empty name and index 0 rather than with a
				// specific class.
				productManager(0, "", 0);
				break;
		}
	}

	private void shopDiscount() {
		Intent intent = new Intent(getActivity(), Activity_ShopDiscount.class);
		startActivity(intent);
	}

	private void storeTips() {
		Intent intent = new Intent(getActivity(), Activity_StoreTips.class);
		startActivity(intent);
	}

	private void addType() {
		// Only posts a request on the bus; the list itself changes only when addType(String, int)
		// is called.
		AnyEventType eventType = new AnyEventType("mainBusiness", "skipEvent");
		eventType.setMethod("startAddType");
		EventBus.getDefault().post(eventType);
	}

	/**
	 * Packs the class id, title and order index into a map under typeid, name and index, and posts
	 * it to mainBusiness as a startManager skipEvent.
	 */
	private void productManager(int typeid, String title, int index) {
		AnyEventType eventType = new AnyEventType("mainBusiness", "skipEvent");
		eventType.setMethod("startManager");
		Map<String, Object> map = new HashMap<>();
		map.put("typeid", typeid);
		map.put("name", title);
		map.put("index", index);
		eventType.setData(map);
		EventBus.getDefault().post(eventType);
	}

	/**
	 * Appends a class locally without a server call; an id already in the list is not checked for.
	 */
	public void addType(String title, int id) {
		Product_Class class_new = new Product_Class();
		class_new.setC_Title(title);
		class_new.setC_ID(id);
		classdata.add(class_new);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onEventMainThread(AnyEventType event) {
		// Every bus event reaches this subscriber, so anything aimed at another target is dropped
		// first.
		if (!event.getTarget().equals("fragmentBusinessProduct")) {
			return;
		}
		if (event.getEvent().equals("updateEvent")
				&& event.getMethod().equals("updateTypeName")) {
			/** 编辑列表id,名称,是否删除 */
			Map<String, Object> map = (Map<String, Object>) event.getData();
			// The casts unbox, so classid and isdelete must be stored as Integer; a missing key or
			// another number type throws here.
			int classid = (int) map.get("classid");
			String class_name = String.valueOf(map.get("class_name"));
			int isdelete = (int) map.get("isdelete");
			// An isdelete of 0 renames and 1 removes; any other value is ignored.
			if (isdelete == 0) {
				updateTypeName(classid, class_name);
			} else if (isdelete == 1) {
				deleteTypeName(classid);
			}
		}
	}

	/**
	 * Removes only the first class with a matching id and stops; an unknown id leaves the list
	 * unchanged.
	 */
	private void deleteTypeName(int classid) {
		for (int i = 0; i < classdata.size(); i++) {
			Product_Class productClass = classdata.get(i);
			if (productClass.getC_ID() == classid) {
				classdata.remove(i);
				adapter.updateUI();
				break;
			}
		}
	}

	/**
	 * Changes the title in place on the first matching class only; an unknown id does nothing.
	 */
	private void updateTypeName(int classid, String class_name) {
		for (int i = 0; i < classdata.size(); i++) {
			Product_Class productClass = classdata.get(i);
			if (productClass.getC_ID() == classid) {
				productClass.setC_Title(class_name);
				adapter.updateUI();
				break;
			}
		}
	}

	@Override
	public void onResponse(JSONObject response) {
		try {
			if (response.getBoolean("status")) {// 成功
				// The init reply replaces the whole list; a null parse leaves the current list
				// shown.
				if (http_type == http_init) {
					List<Product_Class> data = JSON.parseArray(
							response.getString("data"), Product_Class.class);
					if (data != null) {
						classdata.clear();
						classdata.addAll(data);
						adapter.updateUI();
					}
				} else if (http_type == http_getproduts) {// 确定删除商品种类
					LoadingDialog.dismiss();
					List<Goods> goods = JSON.parseArray(
							response.getString("data"), Goods.class);
					// A class that still holds goods is never offered for deletion; the user gets
					// an alert instead.
					if (goods.size() != 0) {
						MyUtil.alert("该分类下还有产品，请删除产品后再删除该分类！",
								getActivity());
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								getActivity());
						// setCancelable(false) keeps the dialog up until one of its two buttons is
						// pressed.
						builder.setMessage(
								"确定要删除分类" + current_class.getC_Title()
										+ ",及该分类下的所有商品?")
								.setCancelable(false).setTitle("系统提示")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int id) {
												Map<String, String> params = new HashMap<String, String>();
												params.put("token", user_business.getToken());
												params.put("classid", current_class.getC_ID() + "");
												// Set before posting so that the reply to DelteClass
												// takes the delete branch below.
												http_type = http_deleteclass;
												LoadingDialog.showWindow(getActivity());
												http.Http_post(UrlUtil.getUrl("DelteClass", "/shopservice/"), params,Fragment_Business_Product.this);
											}
										})
								.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
											}
										});
						builder.create().show();
					}
				} else if (http_type == http_deleteclass) {
					LoadingDialog.dismiss();
					// Removes by equality with current_class, the class whose goods were just
					// checked; the adapter is then rebuilt and reattached rather than notified.
					classdata.remove(current_class);
					adapter = new Adapter_Product_Class(classdata, getActivity());
					lable_type.setAdapter(adapter);
					MToast.showToast(response.getString("message"));
				}
			} else {
				// Hides any loading window opened before a post, as onErrorResponse does.
				LoadingDialog.dismiss();
				MToast.showToast(response.getString("message"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Every failed request ends here, whatever http_type is, so a loading window opened before
		// the goods check or the delete is closed too.
		error.printStackTrace();
		LoadingDialog.dismiss();
		try {
			if (error.networkResponse != null
					&& error.networkResponse.data != null) {
				// The error body is decoded as GBK for the log only; nothing is shown to the user.
				Log.e("Volley", new String(error.networkResponse.data, "GBK"));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onListItemClick(View v, int position) {
		// The position here indexes classdata directly, without the header adjustment that
		// onItemClick makes.
		Product_Class p_class = classdata.get(position);
		productManager(p_class.getC_ID(), p_class.getC_Title(),
				p_class.getC_OrderIndex());
	}

	@Override
	public int onMenuItemClick(View v, int itemPosition, int buttonPosition,
			int direction) {
		// The class is stored first, so every later step of the delete flow reads this same class.
		current_class = classdata.get(itemPosition);
		switch (direction) {
		// Only direction -1 starts the delete check, posting the class id, shop id and token to
		// getGoodByClass; other directions do nothing.
		case -1:
			// 点击滑动出来的按钮
			Map<String, String> params = new HashMap<>();
			params.put("token", user_business.getToken());
			params.put("classid", current_class.getC_ID() + "");
			params.put("shopid", user_business.getMD_ID() + "");
			http_type = http_getproduts;
			LoadingDialog.showWindow(getActivity());
			http.Http_post(UrlUtil.getUrl("getGoodByClass", "/shopservice/"),
					params, this);
			break;
		default:
			break;
		}
		return 0;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		// 列表含一个头部视图，位置需减一
		if (position != 0) {
			// For example, tapping the third class arrives as position 3 and reads classdata index
			// 2.
			position = position - 1;
		}
		Product_Class p_class = classdata.get(position);
		productManager(p_class.getC_ID(), p_class.getC_Title(),
				p_class.getC_OrderIndex());
	}

}
