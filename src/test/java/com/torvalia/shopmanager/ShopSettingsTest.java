/*
 * Checks the store tips and full-minus discount screens against the test server: what they load
 * for the signed-in shop, how saves reach the server's shop object, and what failed saves leave
 * behind. rows() reads each discount row's two fields in order as "full-minus", so a blank row
 * reads "-". The discount tests cover adding and deleting rows, field checks that focus the
 * offending field, and merging of repeated thresholds. One more test sends a logo upload reply
 * without its image name.
 */
package com.torvalia.shopmanager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvalia.shopmanager.fragment.Fragment_Business_Setting;
import com.torvalia.shopmanager.pro.Activity_ShopDiscount;
import com.torvalia.shopmanager.pro.Activity_StoreTips;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;

/** Jobs 16 and 17: store tips and the shop discount, saved on the server. */
public class ShopSettingsTest extends AppTest {

	@Test
	public void storeTipsSavedOnServer() throws Exception {
		signIn();
		Activity_StoreTips a = start(Activity_StoreTips.class);
		EditText tips = (EditText) a.findViewById(R.id.mInputContentET);
		assertEquals("本店面条现煮，高峰期请耐心等待。", tips.getText().toString());
		// The counter counts characters including punctuation: the loaded tips are 16 characters,
		// and "周一店休" is 4.
		assertEquals("已输入16字", ((TextView) a.findViewById(R.id.mInputWordTV)).getText().toString());
		tips.setText("周一店休");
		assertEquals("已输入4字", ((TextView) a.findViewById(R.id.mInputWordTV)).getText().toString());
		a.findViewById(R.id.mSaveStoreTipTV).performClick();
		await(a::isFinishing);
		assertEquals("保存成功", toast());
		// The new tips are written to the server's shop object.
		assertEquals("周一店休", server.data().getJSONObject("shop").getString("tips"));
		// the saved session keeps the new tips when the app starts again
		LoginTest.forgetLoggedInShop();
		Activity_StoreTips again = start(Activity_StoreTips.class);
		assertEquals("周一店休", ((EditText) again.findViewById(R.id.mInputContentET)).getText().toString());
	}

	@Test
	public void failedTipsSaveKeepsTheText() {
		signIn();
		Activity_StoreTips a = start(Activity_StoreTips.class);
		EditText tips = (EditText) a.findViewById(R.id.mInputContentET);
		tips.setText("周一店休");
		// A request with no reply still toasts something and keeps the screen open.
		server.breakAction("setNotice", 0, "");
		a.findViewById(R.id.mSaveStoreTipTV).performClick();
		await(() -> true);
		assertFalse(a.isFinishing());
		assertNotNull(toast());
		// A reply with status false shows the server's own message.
		server.breakAction("setNotice", 200, "{\"status\":false,\"message\":\"保存失败\",\"data\":\"\"}");
		a.findViewById(R.id.mSaveStoreTipTV).performClick();
		await(() -> true);
		assertEquals("保存失败", toast());
		assertFalse(a.isFinishing());
		// An HTTP 500 toasts "HTTP 500". After all three failures the text is kept, no dialog is
		// left showing and the server tips are unchanged.
		server.breakAction("setNotice", 500, "");
		a.findViewById(R.id.mSaveStoreTipTV).performClick();
		await(() -> true);
		assertEquals("HTTP 500", toast());
		assertEquals("周一店休", tips.getText().toString());
		assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(Dialog::isShowing));
		assertEquals("本店面条现煮，高峰期请耐心等待。", server.data().getJSONObject("shop").getString("tips"));
	}

	/** A logo reply without its image name ends the upload with an error, not an endless wait. */
	@Test
	public void logoReplyWithoutDataReported() {
		signIn();
		// The reply reports success but has no data field.
		server.breakAction("upload_logo", 200, "{\"status\":true,\"message\":\"ok\"}");
		Activity_Main_Business a = start(Activity_Main_Business.class);
		Fragment_Business_Setting setting = MainScreenTest.fragment(a, Fragment_Business_Setting.class);
		setting.getView().findViewById(R.id.lable_logo).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.xiangce).performClick();
		Intent album = shadowOf(a).getNextStartedActivityForResult().intent;
		// The album reply names a path no file backs; the crop reply below supplies the 150×150
		// bitmap directly.
		ArrayList<String> images = new ArrayList<>(Collections.singletonList("/sdcard/DCIM/shop.jpg"));
		shadowOf(a).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("images", images));
		Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
		await(() -> true);
		assertNotNull(toast());
		// The upload ends with a toast and no dialog left open.
		assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(Dialog::isShowing));
	}

	/** The discount rows as "full-minus", joined by ",". */
	private static String rows(Activity_ShopDiscount a) {
		LinearLayout group = (LinearLayout) a.findViewById(R.id.mShopGroupLL);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < group.getChildCount(); i++) {
			View row = group.getChildAt(i);
			// Blank fields read as "-"; rows are joined with ",".
			sb.append(i == 0 ? "" : ",").append(field(row, R.id.mItemAllCount).getText())
					.append("-").append(field(row, R.id.mItemShopDiscountCount).getText());
		}
		return sb.toString();
	}

	private static EditText field(View row, int id) {
		return (EditText) row.findViewById(id);
	}

	private static View row(Activity_ShopDiscount a, int i) {
		return ((LinearLayout) a.findViewById(R.id.mShopGroupLL)).getChildAt(i);
	}

	@Test
	public void shopDiscountSavedOnServerAndKept() {
		signIn();
		Activity_ShopDiscount a = start(Activity_ShopDiscount.class);
		assertEquals("50-5,100-12", rows(a));
		// A new row is appended as row 2 and filled. Deleting row 0 then leaves "100-12,200-30".
		a.findViewById(R.id.mAddShopDiscountBtn).performClick();
		field(row(a, 2), R.id.mItemAllCount).setText("200");
		field(row(a, 2), R.id.mItemShopDiscountCount).setText("30");
		row(a, 0).findViewById(R.id.mItemShopDiscountDelete).performClick();
		assertEquals("100-12,200-30", rows(a));
		a.findViewById(R.id.mSaveShopDiscountTV).performClick();
		await(a::isFinishing);
		assertEquals("保存成功", toast());
		// The save stores full and minus as strings in a JSON array, in row order.
		String saved = "[{\"full\":\"100\",\"minus\":\"12\"},{\"full\":\"200\",\"minus\":\"30\"}]";
		assertEquals(saved, server.data().getJSONObject("shop").getString("Full_Minus"));
		// A fresh screen reloads the saved rows from the signed-in session.
		assertEquals("100-12,200-30", rows(start(Activity_ShopDiscount.class)));
	}

	@Test
	public void discountRowChecks() {
		// An empty Full_Minus shows a single blank row.
		server.data().getJSONObject("shop").put("Full_Minus", "");
		signIn();
		Activity_ShopDiscount a = start(Activity_ShopDiscount.class);
		assertEquals("-", rows(a));
		for (int i = 0; i < 5; i++) {
			a.findViewById(R.id.mAddShopDiscountBtn).performClick();
		}
		// Five taps on add from one row end at five rows, not six.
		assertEquals("-,-,-,-,-", rows(a));
		// Deleting from the last row down leaves one blank row rather than none.
		for (int i = 4; i >= 0; i--) {
			row(a, i).findViewById(R.id.mItemShopDiscountDelete).performClick();
		}
		assertEquals("-", rows(a));

		field(row(a, 0), R.id.mItemAllCount).setText("50");
		field(row(a, 0), R.id.mItemShopDiscountCount).setText("5");
		// Deleting the only row clears its fields instead of removing it.
		row(a, 0).findViewById(R.id.mItemShopDiscountDelete).performClick();
		assertEquals("-", rows(a));

		field(row(a, 0), R.id.mItemAllCount).setText("50");
		field(row(a, 0), R.id.mItemShopDiscountCount).setText("5");
		// The second row added here is left blank for the checks below.
		a.findViewById(R.id.mAddShopDiscountBtn).performClick();
		a.findViewById(R.id.mSaveShopDiscountTV).performClick();
		assertEquals("请输入满减门槛金额", toast());
		// A missing threshold is reported and its field takes focus.
		assertTrue(field(row(a, 1), R.id.mItemAllCount).isFocused());
		field(row(a, 1), R.id.mItemAllCount).setText("50");
		a.findViewById(R.id.mSaveShopDiscountTV).performClick();
		assertEquals("请输入减免金额", toast());
		// Next, a missing discount amount is reported and its field takes focus, and nothing has
		// been saved yet.
		assertTrue(field(row(a, 1), R.id.mItemShopDiscountCount).isFocused());
		assertFalse(a.isFinishing());
		assertEquals("", server.data().getJSONObject("shop").getString("Full_Minus"));

		// A repeated threshold keeps the later row's discount.
		field(row(a, 1), R.id.mItemShopDiscountCount).setText("8");
		a.findViewById(R.id.mSaveShopDiscountTV).performClick();
		await(a::isFinishing);
		assertEquals("[{\"full\":\"50\",\"minus\":\"8\"}]", server.data().getJSONObject("shop").getString("Full_Minus"));
		// The signed-in session takes the same value as the server.
		assertEquals("[{\"full\":\"50\",\"minus\":\"8\"}]", MyApplication.getInstence().getUser_business().getFull_Minus());
	}
}
