/*
 * Drives the products tab, a category's goods screen and the add-product form under Robolectric,
 * then checks both what the lists show and what the test server's data holds afterwards. Helpers
 * turn a list into text rows and fake finger taps and pull-downs. Others walk the album-and-crop
 * photo path and the attribute screen, and copy intents through a Parcel the way another activity
 * receives them. The tests share the server data and assert counts that come from it, such as
 * three categories and seven goods. Helpers that call next(a) must come right after the click that
 * starts the screen they read.
 */
package com.torvalia.shopmanager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.torvalia.shopmanager.fragment.Fragment_Business_Product;
import com.torvalia.shopmanager.model.Goods;
import com.torvalia.shopmanager.pro.Activity_AddProductAttr;
import com.torvalia.shopmanager.pro.Activity_ShopDiscount;
import com.torvalia.shopmanager.pro.Activity_StoreTips;
import com.torvalia.shopmanager.view.LoadingDialog;
import com.torvalia.shopmanager.view.XListView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 11 to 13: the products tab, the goods of a category, adding a product. */
public class ProductTest extends AppTest {

	/** The products tab as the main screen holds it. */
	static Fragment_Business_Product productsTab(Activity_Main_Business main) {
		// Walks the fragments attached to the main screen's support manager and returns the first
		// one of the products type.
		for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof Fragment_Business_Product) {
				return (Fragment_Business_Product) f;
			}
		}
		// A missing tab fails here with a clear message, not with a null pointer in a later
		// lookup.
		throw new AssertionError("no products tab");
	}

	static ListView categories(Activity_Main_Business main) {
		// getView() is null until the fragment's view exists, so this is only called after the
		// main screen has started.
		return (ListView) productsTab(main).getView().findViewById(R.id.lable_type);
	}

	/** The data rows of a list as it shows them, one "|"-joined text each, joined by newlines. */
	static String rows(ListView list) {
		// The list carries header and footer views, so its adapter wraps the data adapter;
		// unwrapping it keeps header and footer text out of the rows.
		ListAdapter a = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < a.getCount(); i++) {
			// Each row view is built fresh through getView(i, null, list), so the result does not
			// depend on which rows are laid out on screen. For example, three categories give
			// "面食\n小菜\n饮品".
			sb.append(i == 0 ? "" : "\n").append(texts(a.getView(i, null, list)));
		}
		return sb.toString();
	}

	private static String titles(Intent i) {
		// A missing typeid reads as -1. The expected ":0:" for the manage button therefore means
		// typeid 0 and an empty name.
		return i.getComponent().getClassName() + ":" + i.getIntExtra("typeid", -1) + ":" + i.getStringExtra("name");
	}

	@Test
	public void productsTabListsAddsAndOpensCategories() {
		signIn();
		Activity_Main_Business main = start(Activity_Main_Business.class);
		ListView list = categories(main);
		// The server data starts with three categories, in this order.
		await(() -> rows(list).equals("面食\n小菜\n饮品"));

		// The add button sits inside the list's header, so the lookup goes through the list.
		list.findViewById(R.id.lable_add_type).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.edt_type_name)).setText("汤品");
		d.findViewById(R.id.tv_btn_ok).performClick();
		await(() -> rows(list).endsWith("饮品\n汤品"));
		// The new category is appended to the server's classes array at index 3, after the three
		// existing ones.
		assertEquals("汤品", server.data().getJSONArray("classes").getJSONObject(3).getString("C_Title"));
		assertFalse(d.isShowing());

		// A tap on the header's caption opens nothing; a tap on a category opens its goods.
		ViewGroup header = (ViewGroup) list.getChildAt(0);
		// The header's top plus the top of its last child, plus 5 pixels, lands inside that
		// caption; next(main) being null shows that no screen was started.
		tap(list, header.getTop() + header.getChildAt(header.getChildCount() - 1).getTop() + 5);
		assertNull(next(main));
		// Child 0 is the header, so child 1 is the first category, which sends typeid 1 and its
		// name.
		tap(list, list.getChildAt(1).getTop() + 5);
		assertEquals(Activity_Product_Manager.class.getName() + ":1:面食", titles(next(main)));
		list.findViewById(R.id.lable_manager).performClick();
		assertEquals(Activity_Product_Manager.class.getName() + ":0:", titles(next(main)));
		list.findViewById(R.id.mStoreTips).performClick();
		assertEquals(Activity_StoreTips.class.getName(), next(main).getComponent().getClassName());
		list.findViewById(R.id.mShopDiscount).performClick();
		assertEquals(Activity_ShopDiscount.class.getName(), next(main).getComponent().getClassName());

		// A swiped category with goods stays; an empty one goes once confirmed. The loading window closes each time.
		Fragment_Business_Product tab = productsTab(main);
		// Row 0 is a category that has goods on the server. It stays, and no confirmation is
		// answered for it.
		tab.onMenuItemClick(null, 0, 0, -1);
		await(() -> true);
		assertFalse(LoadingDialog.isShowing());
		// Row 3 is the category just added, which has no goods, so a confirmation dialog appears
		// and its positive button is pressed below.
		tab.onMenuItemClick(null, 3, 0, -1);
		await(() -> true);
		assertFalse(LoadingDialog.isShowing());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> rows(list).equals("面食\n小菜\n饮品"));
		assertFalse(LoadingDialog.isShowing());
		// The removal reached the server: its classes array is back to three entries.
		assertEquals(3, server.data().getJSONArray("classes").size());
	}

	/** A finger's tap on the list at this height. */
	private static void tap(ListView list, float y) {
		// Down and up events at the same point, 50 ms apart, make a tap rather than a long press
		// or a drag.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
		// Idling the main looper for a second runs the click the list posts, so next(main) sees
		// any screen it started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	static Activity_Product_Manager goods(int typeid, String name) {
		// Builds the intent a category tap sends; "index" gets the same value as typeid.
		Intent i = new Intent().putExtra("typeid", typeid).putExtra("name", name).putExtra("index", typeid);
		// The list loads when the window first gets focus.
		return Robolectric.buildActivity(Activity_Product_Manager.class, i).setup().windowFocusChanged(true).get();
	}

	@Test
	public void goodsOfCategoryListFilterDeleteRefresh() {
		signIn();
		Activity_Product_Manager a = goods(1, "面食");
		XListView list = (XListView) a.findViewById(R.id.mylist);
		// The adapter stays null until the list is first set, so waiting on it waits for the load.
		await(() -> list.getAdapter() != null);
		// Prices come from a double and show with one decimal, for example 18 becomes "￥18.0".
		assertEquals("牛肉面|￥18.0|已上架\n大骨面|￥22.0|已上架\n清汤面|￥12.0|已上架", rows(list));

		((EditText) a.findViewById(R.id.edt_search)).setText("骨");
		// The search keeps goods whose title contains the typed text; "骨" matches only one of the
		// three.
		assertEquals("大骨面|￥22.0|已上架", rows(list));
		((EditText) a.findViewById(R.id.edt_search)).setText("");
		// The count includes the list's header and footer, so subtracting 2 gives all three goods
		// back once the search is cleared.
		assertEquals(3, list.getAdapter().getCount() - 2);

		// Position 2 counts the header at 0, so it is the second good, which the later good(2)
		// check shows has GoodsId 2.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 1);
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> !rows(list).contains("大骨面"));
		assertEquals("删除成功", toast());
		assertFalse(LoadingDialog.isShowing());
		assertNull(good(2));

		// A copy of good 3 under a new id and title keeps its other fields, so it lands in the
		// same category once reloaded.
		JSONObject g = (JSONObject) good(3).clone();
		g.put("GoodsId", 9);
		g.put("Title", "刀削面");
		server.data().getJSONArray("goods").add(g);
		// The server change only appears after a pull-to-refresh reload.
		pull(list);
		await(() -> rows(list).contains("刀削面"));
	}

	@Test
	public void goodsScreenWorksAfterFailedLoad() {
		signIn();
		// Makes the goods request for this category fail.
		server.breakAction("getGoodByClass", 0, "");
		Activity_Product_Manager a = goods(2, "小菜");
		XListView list = (XListView) a.findViewById(R.id.mylist);
		await(() -> true);
		// A good added and a search typed after the load failed work on the goods the screen has.
		Goods g = new Goods();
		g.setGoodsId(8);
		g.setTitle("凉拌木耳");
		g.setGoodsMarkPrice(9.5);
		g.setIsOnline(1);
		// The add screen is not run here; the good is placed in Global as that screen would leave
		// it, and a RESULT_OK for its intent makes the list pick it up.
		Global.getInstance().setGoods(g);
		a.findViewById(R.id.tv_btn_add).performClick();
		shadowOf(a).receiveResult(next(a), Activity.RESULT_OK, null);
		assertEquals("凉拌木耳|￥9.5|已上架", rows(list));
		type(a, R.id.edt_search, "黄瓜");
		// No match leaves the row loop empty, so rows returns "".
		assertEquals("", rows(list));
		type(a, R.id.edt_search, "木耳");
		assertEquals("凉拌木耳|￥9.5|已上架", rows(list));
	}

	/** The good with this id as the server holds it, or null. */
	static JSONObject good(int id) {
		// Linear scan of the server's goods. fastjson's getIntValue reads a missing GoodsId as 0.
		for (Object o : server.data().getJSONArray("goods")) {
			if (((JSONObject) o).getIntValue("GoodsId") == id) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	/** Pulls the list down past its header and lets go, as a finger does. */
	static void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		// Presses at y=10, then moves in 50-pixel steps from 60 to 460 (nine moves), with event
		// times in step with y. It lets go at 460 after 500 ms, 450 pixels below the start.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 60; y <= 460; y += 50) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 460, 0));
	}

	/** Chooses an album photo (a small PNG the test writes) and hands back the crop, as the system would. */
	static void albumPhoto(Activity a) throws Exception {
		a.findViewById(R.id.img).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The album entry of the photo-choice popup starts the photo picker, checked right below.
		popup.getContentView().findViewById(R.id.xiangce).performClick();
		Intent album = next(a);
		assertEquals(Activity_SelectPhoto.class.getName(), album.getComponent().getClassName());
		// A real 300×300 PNG is written to the cache directory so the crop step can decode it from
		// its path.
		File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ArrayList<String> images = new ArrayList<>(Collections.singletonList(png.getPath()));
		// The picker's reply carries the chosen paths as an "images" string list.
		shadowOf(a).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("images", images));
		crop(a, "file://" + png.getPath());
		// Choosing a photo closes the popup.
		assertFalse(popup.isShowing());
	}

	/** Answers the crop request for the picture at uri with its bitmap, then waits for the upload file. */
	static void crop(Activity a, String uri) {
		Intent crop = next(a);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(uri, crop.getDataString());
		// The reply's "data" bitmap is decoded from the file the URI names, as a crop activity
		// would return it.
		Bitmap photo = BitmapFactory.decodeFile(Uri.parse(uri).getPath());
		// Emptying the image cache directory first makes the wait below see only a file written
		// for this crop; listFiles returns null when the directory does not exist, hence the empty
		// array.
		File dir = new File(Environment.getExternalStorageDirectory(), MyApplication.IMAGE_CACHE_PATH);
		for (File f : dir.listFiles() == null ? new File[0] : dir.listFiles()) {
			f.delete();
		}
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		// Waits until a non-empty file exists in the directory and the screen has recorded the
		// path to upload.
		await(() -> dir.listFiles() != null && dir.listFiles().length > 0 && dir.listFiles()[0].length() > 0
				&& uploadUrl(a) != null);
	}

	/** The photo file the screen will upload, set once it is written. */
	static Object uploadUrl(Activity a) {
		try {
			// getDeclaredField looks only at the activity's own class, not its superclasses; any
			// reflection failure fails the test.
			java.lang.reflect.Field f = a.getClass().getDeclaredField("uploadUrl");
			f.setAccessible(true);
			return f.get(a);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Opens the attribute screen from a, fills its rows (name, price pairs) and saves. */
	static Activity_AddProductAttr attributes(Activity a, String... rows) {
		a.findViewById(R.id.mChoiceAttrADDRL).performClick();
		Intent open = next(a);
		// The attribute screen gets its intent through a Parcel copy, so it reads the extras as a
		// real launch would deliver them.
		Activity_AddProductAttr attr = start(Activity_AddProductAttr.class, sent(open));
		// Name and price ids alternate, three pairs in row order.
		int[] ids = {R.id.mProductAttrOne, R.id.mProductAttrOneNumber, R.id.mProductAttrTwo,
				R.id.mProductAttrTwoNumber, R.id.mProductAttrThree, R.id.mProductAttrThreeNumber};
		for (int i = 0; i < ids.length; i++) {
			((EditText) attr.findViewById(ids[i])).setText(i < rows.length ? rows[i] : "");
		}
		attr.findViewById(R.id.mSaveAddProductTV).performClick();
		// Only a save the screen accepts finishes it. Only then is its result handed back to the
		// add screen, so a rejected save leaves that screen unchanged.
		if (attr.isFinishing()) {
			shadowOf(a).receiveResult(open, shadowOf(attr).getResultCode(), sent(shadowOf(attr).getResultIntent()));
		}
		return attr;
	}

	/** The intent as another activity gets it: its extras copied through a Parcel. */
	static Intent sent(Intent i) {
		Parcel p = Parcel.obtain();
		i.writeToParcel(p, 0);
		// Reading must restart at position 0 after writing; recycle returns the Parcel to its pool
		// once the copy exists.
		p.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(p);
		p.recycle();
		return copy;
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void addProductWithAlbumPhotoAndAttributes() throws Exception {
		signIn();
		// Category 2 starts with two goods, the two rows before the new one below.
		Activity_Product_Manager pm = goods(2, "小菜");
		XListView list = (XListView) pm.findViewById(R.id.mylist);
		await(() -> list.getAdapter() != null);
		pm.findViewById(R.id.tv_btn_add).performClick();
		Intent open = next(pm);
		// Starts the add screen with the exact intent the add button sent, carrying the category
		// id.
		Activity_AddProduct a = start(Activity_AddProduct.class, open);
		type(a, R.id.edt_name, "凉拌木耳");
		type(a, R.id.edt_price, "9.5");
		type(a, R.id.edt_units, "份");
		albumPhoto(a);
		attributes(a, "微辣", "0", "特辣", "1");
		// The chosen attribute names show on the form, joined by "|".
		assertEquals("微辣|特辣", texts(a.findViewById(R.id.mChoiceAttrShowLL)));
		// a failed save keeps the form for another try
		server.breakAction("upload_good", 0, "");
		a.findViewById(R.id.tv_btn_submit).performClick();
		await(() -> true);
		assertFalse(a.isFinishing());
		server.reset(server.data().toJSONString());
		a.findViewById(R.id.tv_btn_submit).performClick();
		await(a::isFinishing);
		assertEquals("保存成功", toast());

		// The new good gets GoodsId 8 and is stored under category 2.
		JSONObject g = good(8);
		assertEquals(2, g.getIntValue("classid"));
		assertEquals("凉拌木耳", g.getString("Title"));
		assertEquals(9.5, g.getDoubleValue("GoodsMarkPrice"), 0);
		// No packing fee was typed, so BZF is stored as 0.
		assertEquals(0, g.getDoubleValue("BZF"), 0);
		// Attributes are stored as a list holding one list of name and price objects, with prices
		// kept as strings.
		assertEquals("[[{\"name\":\"微辣\",\"price\":\"0\"},{\"name\":\"特辣\",\"price\":\"1\"}]]", g.getString("Property"));
		// The uploaded picture name begins with the new good's id.
		assertTrue(g.getString("GoodsMinPic").startsWith("good_8_"));

		// Handing the add screen's result to the manager appends the new good after the category's
		// existing two.
		shadowOf(pm).receiveResult(open, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		assertEquals("拍黄瓜|￥8.0|已上架\n卤蛋|￥2.0|已上架\n凉拌木耳|￥9.5|已上架", rows(list));
		// An add screen left with back adds nothing; the search finds the added good.
		pm.findViewById(R.id.tv_btn_add).performClick();
		// A canceled result adds no row: the count stays three once header and footer are
		// subtracted.
		shadowOf(pm).receiveResult(next(pm), Activity.RESULT_CANCELED, null);
		assertEquals(3, list.getAdapter().getCount() - 2);
		type(pm, R.id.edt_search, "木耳");
		assertEquals("凉拌木耳|￥9.5|已上架", rows(list));
	}

	@Test
	public void addProductTellsEachMissingField() throws Exception {
		signIn();
		Activity_AddProduct a = start(Activity_AddProduct.class, new Intent().putExtra("typeid", 1));
		// Each submit reports the first missing field, in the order name, price, picture,
		// attribute.
		a.findViewById(R.id.tv_btn_submit).performClick();
		assertEquals("请输入商品名称", toast());
		// A name of only spaces counts as missing.
		type(a, R.id.edt_name, "  ");
		a.findViewById(R.id.tv_btn_submit).performClick();
		assertEquals("请输入商品名称", toast());
		type(a, R.id.edt_name, "葱油面");
		a.findViewById(R.id.tv_btn_submit).performClick();
		assertEquals("请输入商品价格", toast());
		type(a, R.id.edt_price, "10");
		a.findViewById(R.id.tv_btn_submit).performClick();
		assertEquals("请选择商品图片", toast());
		albumPhoto(a);
		// Deleting the chosen picture makes it missing again.
		a.findViewById(R.id.img_delete).performClick();
		a.findViewById(R.id.tv_btn_submit).performClick();
		assertEquals("请选择商品图片", toast());
		albumPhoto(a);
		a.findViewById(R.id.tv_btn_submit).performClick();
		assertEquals("请至少设置一个商品属性", toast());
		attributes(a, "大碗", "2");
		// Removing the only shown attribute brings the attribute message back.
		a.findViewById(R.id.mChoiceAttrShowLL).findViewById(R.id.mProductAttrDeleteIV).performClick();
		a.findViewById(R.id.tv_btn_submit).performClick();
		assertEquals("请至少设置一个商品属性", toast());
		assertFalse(a.isFinishing());
		// No rejected submit reached the server; it still holds its seven goods.
		assertEquals(7, server.data().getJSONArray("goods").size());
	}

	@Test
	public void attributeRowsMustBeWhole() {
		signIn();
		Activity_AddProduct a = start(Activity_AddProduct.class, new Intent().putExtra("typeid", 1));
		// A first row with a name but no price is rejected.
		assertFalse(attributes(a, "大份", "").isFinishing());
		assertEquals("请填写属性1的名称和价格", toast());
		// Row one is required even when row three is complete.
		assertFalse(attributes(a, "", "", "大份", "3").isFinishing());
		assertEquals("请填写属性1的名称和价格", toast());
		// Rows two and three may be empty, but not half filled.
		assertFalse(attributes(a, "大份", "3", "小份", "").isFinishing());
		assertEquals("属性2的名称和价格要都填写或都不填", toast());
		assertFalse(attributes(a, "大份", "3", "", "", "", "1").isFinishing());
		assertEquals("属性3的名称和价格要都填写或都不填", toast());
		// No rejected save changed the form, so no attributes show.
		assertEquals("", texts(a.findViewById(R.id.mChoiceAttrShowLL)));
		// Rows two and three may be left empty; a repeated name keeps the later price.
		assertTrue(attributes(a, "大份", "3", "", "", "大份", "5").isFinishing());
		assertEquals("大份", texts(a.findViewById(R.id.mChoiceAttrShowLL)));
		a.findViewById(R.id.mChoiceAttrADDRL).performClick();
		Activity_AddProductAttr again = start(Activity_AddProductAttr.class, next(a));
		assertEquals("大份", ((EditText) again.findViewById(R.id.mProductAttrOne)).getText().toString());
		assertEquals("5", ((EditText) again.findViewById(R.id.mProductAttrOneNumber)).getText().toString());
	}
}
