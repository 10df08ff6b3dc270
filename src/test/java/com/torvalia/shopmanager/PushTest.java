/*
 * Delivers push custom messages as broadcasts with the message-received action, then checks how
 * the main screen's three order lists, the sound service, the printer and the login state respond.
 * The title names the message kind (neworder, orderSuccess, orderFail, logout). The message
 * carries either an order as JSON or an order id. Order-list helpers come from OrdersTest through
 * its static import. Each push idles the main looper, so its handling has run before the next line
 * asserts.
 */
package com.torvalia.shopmanager;

import static com.torvalia.shopmanager.OrdersTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.torvalia.shopmanager.fragment.Fragment_Business_Order_Fail;
import com.torvalia.shopmanager.fragment.Fragment_Business_Order_New;
import com.torvalia.shopmanager.fragment.Fragment_Business_Order_Success;
import com.torvalia.shopmanager.reveiver.MusicService;
import com.torvalia.shopmanager.util.SharedPreferencesUtil;
import com.torvalia.shopmanager.view.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

/** Job 8: the push service's custom messages, as JPush hands them to the app's receiver. */
public class PushTest extends AppTest {

	static void push(String title, String message) {
		Intent i = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
		// Every category on an intent must appear in a receiver's filter, so the app's package
		// goes on as the category.
		i.addCategory("com.torvalia.shopmanager");
		i.putExtra(JPushInterface.EXTRA_TITLE, title);
		i.putExtra(JPushInterface.EXTRA_MESSAGE, message);
		RuntimeEnvironment.getApplication().sendBroadcast(i);
		// Runs the queued main-thread work so the receiver and any list updates have finished.
		idle();
	}

	static View withText(View v, String s) {
		// Depth-first search for the first TextView whose text equals s; contentEquals also
		// compares styled text. It returns null when nothing matches.
		if (v instanceof TextView && s.contentEquals(((TextView) v).getText())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = withText(((ViewGroup) v).getChildAt(i), s);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	@Test
	public void newOrderGoesOnTopRingsAndPrints() {
		List<MediaPlayer> players = new ArrayList<>();
		// Records every MediaPlayer created so the test can see whether one started playing.
		ShadowMediaPlayer.setCreateListener((p, s) -> players.add(p));
		// Every data source reports an 800 ms duration with no preparation delay, so players can
		// start at once.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(800, 0));
		Application app = RuntimeEnvironment.getApplication();
		// Creates the sound service before any push arrives.
		Robolectric.buildService(MusicService.class).create();
		// One printer in use plus auto-print makes a new order print without a tap.
		SharedPreferencesUtil.save("printdevice", "[{\"sn_code\":\"918500001\",\"key\":\"a1b2c3d4\",\"onuse\":true}]", app);
		SharedPreferencesUtil.save("autoPrint", true, app);
		signIn();
		Activity_Main_Business a = start(Activity_Main_Business.class);
		XListView l = list(a, Fragment_Business_Order_New.class);
		await(() -> rows(l).size() == 3);

		// A copy of order 1 under id 30 and a new number makes a fresh order with known dishes.
		JSONObject o = (JSONObject) order(1).clone();
		o.put("id", 30);
		o.put("OrderNumber", "26030512000030");
		push("neworder", o.toJSONString());
		assertEquals(4, rows(l).size());
		assertEquals("26030512000030", texts(rows(l).get(0).findViewById(R.id.order_code)));
		assertTrue(players.stream().anyMatch(p -> shadowOf(p).getState() == ShadowMediaPlayer.State.STARTED));
		// One print job goes to the printer's serial number, and its content lists the order's
		// dish.
		await(() -> server.printed().size() == 1);
		assertEquals("918500001", server.printed().get(0).getString("sn"));
		assertTrue(server.printed().get(0).getString("content").contains("牛肉面"));
	}

	@Test
	public void loggedInElsewhereAsksToLogInAgain() {
		signIn();
		Activity_Main_Business a = start(Activity_Main_Business.class);
		push("logout", null);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		View root = d.getWindow().getDecorView();
		assertTrue(texts(root).contains("您的账号已在其他设备登录"));
		// Tapping the dialog's re-login button ends the main screen, opens login and clears the
		// signed-in user.
		withText(root, "重新登录").performClick();
		assertTrue(a.isFinishing());
		assertEquals(Activity_Login.class.getName(), next(a).getComponent().getClassName());
		assertNull(MyApplication.getInstence().getUser_business());
	}

	@Test
	public void messagesBeforeTheListsAreLoaded() {
		// All three order loads fail, so no list is loaded when the first messages arrive.
		server.breakAction("getOrder_new", 0, "");
		server.breakAction("getOrder_Success", 0, "");
		server.breakAction("getOrder_Fail", 0, "");
		signIn();
		Activity_Main_Business a = start(Activity_Main_Business.class);
		tab(a, R.id.tv_fail);
		await(() -> true);
		XListView n = list(a, Fragment_Business_Order_New.class);
		// These pushes hit lists that never loaded; the log check at the end shows they raised no
		// error.
		push("neworder", order(1).toJSONString());
		push("orderSuccess", "1");

		mend();
		server.breakAction("getOrder_Success", 0, "");
		server.breakAction("getOrder_Fail", 0, "");
		// Only the new-orders list loads now; the other two stay broken.
		pull(n);
		await(() -> rows(n).size() == 3);
		push("orderSuccess", "1");
		push("orderFail", "3");
		// Order 1 moved to success and order 3 to fail, leaving only order 2 in the new list.
		assertEquals(Arrays.asList(2), ids(n));
		// no handler failed on a list not yet loaded
		assertTrue(ShadowLog.getLogsForTag("Event").stream().noneMatch(l -> l.type == android.util.Log.ERROR));
	}

	@Test
	public void eachMessageReachesItsList() {
		// A printer is in use but auto-print is not saved, so no print is expected.
		SharedPreferencesUtil.save("printdevice", "[{\"sn_code\":\"918500001\",\"key\":\"a1b2c3d4\",\"onuse\":true}]",
				RuntimeEnvironment.getApplication());
		signIn();
		Activity_Main_Business a = start(Activity_Main_Business.class);
		tab(a, R.id.tv_succcess);
		XListView n = list(a, Fragment_Business_Order_New.class);
		XListView s = list(a, Fragment_Business_Order_Success.class);
		XListView f = list(a, Fragment_Business_Order_Fail.class);
		await(() -> rows(n).size() == 3 && rows(s).size() == 10 && rows(f).size() == 3);

		JSONObject o = (JSONObject) order(1).clone();
		o.put("id", 30);
		o.put("OrderNumber", "26030512000030");
		push("neworder", o.toJSONString());
		push("orderSuccess", "1");
		push("orderFail", "3");
		// An unknown order id and an unknown message kind change nothing, so only the first three
		// pushes count.
		push("orderSuccess", "99");
		push("unknown", "2");
		// Order 30 was added and orders 1 and 3 left the new list.
		assertEquals(Arrays.asList(2, 30), ids(n));
		assertEquals(11, rows(s).size());
		// The order moved in shows the success tag; the success list grows from 10 to 11.
		assertEquals(R.mipmap.order_tag_success, image(row(s, 1), R.id.img_status));
		assertEquals(Arrays.asList(3, 18, 19, 20), ids(f));
		assertEquals(R.mipmap.order_tag_fail, image(row(f, 3), R.id.img_status));

		// auto-print is off: the printer in use printed nothing by the time a reload is back
		pull(n);
		await(() -> rows(n).size() == 3);
		assertEquals(0, server.printed().size());
	}
}
