/*
 * Robolectric tests for editing a product from the goods list, and for renaming and deleting a
 * category, against the test server's data. Helpers imported from ProductTest open a goods screen,
 * read list rows and look up server goods. edit turns a list tap into a started
 * Activity_EditProduct. The test starts each activity itself, so the category editor's results are
 * fed back to the goods screen by hand with receiveResult.
 */
package com.torvalia.shopmanager;

import static com.torvalia.shopmanager.ProductTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.torvalia.shopmanager.pro.Activity_EditType;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 14 and 15: editing a product, renaming or deleting a category. */
public class ProductEditTest extends AppTest {

	/** Opens the good in row i of the list of a goods screen. */
	private static Activity_EditProduct edit(Activity_Product_Manager pm, ListView list, int i) {
		// Clicks position i + 1 with id i for row i. The intent that follows is checked, then its
		// extras go through sent to a new edit screen.
		list.performItemClick(null, i + 1, i);
		Intent open = next(pm);
		assertEquals(Activity_EditProduct.class.getName(), open.getComponent().getClassName());
		return start(Activity_EditProduct.class, sent(open));
	}

	@Test
	public void editProductWithCameraPhotoAndAttributes() throws Exception {
		signIn();
		Activity_Product_Manager pm = goods(1, "面食");
		ListView list = (ListView) pm.findViewById(R.id.mylist);
		await(() -> list.getAdapter() != null);
		Activity_EditProduct e = edit(pm, list, 0);
		assertEquals("牛肉面", text(e, R.id.edt_name));
		assertEquals("18.0", text(e, R.id.edt_price));
		assertEquals("大份|小份", texts(e.findViewById(R.id.mChoiceAttrShowLL)));

		type(e, R.id.edt_name, "红烧牛肉面");
		type(e, R.id.edt_price, "20");
		e.findViewById(R.id.img).performClick();
		// The photo button opens a popup, and its camera entry starts an image capture intent.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.xiangji).performClick();
		Intent camera = next(e);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Writes a 200×200 PNG to the path the capture intent names, then returns RESULT_OK so the
		// screen goes on to cropping.
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shot.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(shot)) {
			Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(e).receiveResult(camera, Activity.RESULT_OK, null);
		crop(e, "file://" + shot.getPath());
		// The new attributes replace the earlier 大份|小份 set. Property stores them as a nested array
		// of name and price strings.
		attributes(e, "大份", "4", "中份", "2");
		assertEquals("大份|中份", texts(e.findViewById(R.id.mChoiceAttrShowLL)));
		e.findViewById(R.id.tv_btn_submit).performClick();
		await(e::isFinishing);
		assertEquals("保存成功", toast());

		JSONObject g = good(1);
		assertEquals("红烧牛肉面", g.getString("Title"));
		assertEquals(20, g.getDoubleValue("GoodsMarkPrice"), 0);
		assertEquals("[[{\"name\":\"大份\",\"price\":\"4\"},{\"name\":\"中份\",\"price\":\"2\"}]]", g.getString("Property"));
		// The uploaded photo is stored under a name starting with good_1_.
		assertTrue(g.getString("GoodsMinPic").startsWith("good_1_"));
		assertTrue(rows(list).startsWith("红烧牛肉面|￥20.0|已上架\n大骨面"));
		// Typing in the search box filters the list already on screen.
		type(pm, R.id.edt_search, "红烧");
		assertEquals("红烧牛肉面|￥20.0|已上架", rows(list));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void putOnShelfWithoutNewPhoto() {
		signIn();
		Activity_Product_Manager pm = goods(0, "");
		ListView list = (ListView) pm.findViewById(R.id.mylist);
		await(() -> list.getAdapter() != null);
		// Category 0 with an empty name opens the off-shelf list, which hides the add button.
		assertEquals("已下架的商品", text(pm, R.id.tv_lable));
		assertEquals(View.GONE, pm.findViewById(R.id.tv_btn_add).getVisibility());
		assertEquals("炸酱面|￥16.0|已下架", rows(list));

		Activity_EditProduct e = edit(pm, list, 0);
		// The good goes on shelf without a new photo, so GoodsMinPic stays empty and the good
		// leaves the off-shelf list.
		e.findViewById(R.id.tv_up).performClick();
		e.findViewById(R.id.tv_btn_submit).performClick();
		await(e::isFinishing);
		assertEquals("保存成功", toast());
		JSONObject g = good(4);
		assertEquals(1, g.getIntValue("IsOnline"));
		assertEquals("", g.getString("GoodsMinPic"));
		assertEquals("", rows(list));
	}

	@Test
	public void failedSaveKeepsTheForm() {
		signIn();
		Activity_Product_Manager pm = goods(1, "面食");
		ListView list = (ListView) pm.findViewById(R.id.mylist);
		await(() -> list.getAdapter() != null);
		Activity_EditProduct e = edit(pm, list, 0);
		type(e, R.id.edt_name, "红烧牛肉面");
		// Breaks the request the no-photo save uses, so the save fails, the form keeps its input
		// and the server title stays unchanged.
		server.breakAction("edit_good_nopic", 0, "");
		e.findViewById(R.id.tv_btn_submit).performClick();
		await(() -> true);
		assertFalse(e.isFinishing());
		assertNotNull(toast());
		assertEquals("红烧牛肉面", text(e, R.id.edt_name));
		assertEquals("牛肉面", good(1).getString("Title"));
		// the same form saved again once the server answers
		loadSample();
		e.findViewById(R.id.tv_btn_submit).performClick();
		await(e::isFinishing);
		assertEquals("保存成功", toast());
		assertEquals("红烧牛肉面", good(1).getString("Title"));
	}

	/** Clicks the view that shows this text. */
	private static boolean click(View v, String text) {
		// Searches depth-first and clicks the first TextView whose text matches. A match whose
		// performClick returns false does not stop the search.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v.performClick();
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (click(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void renameAndDeleteCategory() {
		signIn();
		ListView tab = categories(start(Activity_Main_Business.class));
		await(() -> rows(tab).equals("面食\n小菜\n饮品"));

		Activity_Product_Manager pm = goods(1, "面食");
		pm.findViewById(R.id.mEditTypeTV).performClick();
		Intent open = next(pm);
		Activity_EditType t = start(Activity_EditType.class, open);
		assertEquals("面食", text(t, R.id.mTypeNameED));
		// A name the server refuses changes nothing here.
		type(t, R.id.mTypeNameED, "  ");
		// The blank name is refused with a toast, yet the edit screen finishes. Its result is
		// passed back with no data, so the title and the category tab stay the same.
		t.findViewById(R.id.mSaveTypeNameTV).performClick();
		await(t::isFinishing);
		assertEquals("请输入分类名称", toast());
		shadowOf(pm).receiveResult(open, shadowOf(t).getResultCode(), null);
		assertEquals("面食", text(pm, R.id.tv_title));
		assertEquals("面食\n小菜\n饮品", rows(tab));

		pm.findViewById(R.id.mEditTypeTV).performClick();
		open = next(pm);
		t = start(Activity_EditType.class, open);
		type(t, R.id.mTypeNameED, "面条");
		t.findViewById(R.id.mSaveTypeNameTV).performClick();
		await(t::isFinishing);
		assertEquals("修改成功", toast());
		assertEquals("面条", server.data().getJSONArray("classes").getJSONObject(0).getString("C_Title"));
		// Now the result intent is passed on, and both the goods title and the category tab of the
		// main screen show the new name.
		shadowOf(pm).receiveResult(open, shadowOf(t).getResultCode(), shadowOf(t).getResultIntent());
		assertEquals("面条", text(pm, R.id.tv_title));
		assertEquals("面条\n小菜\n饮品", rows(tab));

		// A later edit screen left with back changes nothing.
		Activity_Product_Manager pm2 = goods(2, "小菜");
		pm2.findViewById(R.id.mEditTypeTV).performClick();
		// A cancelled result leaves the title and the screen as they were.
		shadowOf(pm2).receiveResult(next(pm2), Activity.RESULT_CANCELED, null);
		assertEquals("小菜", text(pm2, R.id.tv_title));
		assertFalse(pm2.isFinishing());
		pm2.findViewById(R.id.mEditTypeTV).performClick();
		open = next(pm2);
		Activity_EditType d = start(Activity_EditType.class, open);
		d.findViewById(R.id.mDeleteTypeTV).performClick();
		// Confirms the delete by the dialog button's text.
		assertTrue(click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除"));
		await(d::isFinishing);
		assertEquals("删除成功", toast());
		// Deleting removes the category and its good 5, and the returned result makes the goods
		// screen finish.
		assertEquals(2, server.data().getJSONArray("classes").size());
		assertNull(good(5));
		shadowOf(pm2).receiveResult(open, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		assertTrue(pm2.isFinishing());
		assertEquals("面条\n饮品", rows(tab));
	}
}
