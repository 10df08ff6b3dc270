/*
 * Exercises the main business screen and app-wide helpers: the five-tab pager, the settings page
 * (printer, comments, logo upload), the reaction to a session the server rejects,
 * ActivityManager's close-all, and Global's network-type listeners. Tests drive
 * Activity_Main_Business through start and clicks and reach its pages with fragment. Activity
 * results, popups and connectivity broadcasts are fed in through Robolectric shadows. Both network
 * tests remove their listener in a finally block, so it cannot stay registered on
 * Global.getInstance() for later tests.
 */
package com.torvalia.shopmanager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torvalia.shopmanager.fragment.Fragment_Business_Balance;
import com.torvalia.shopmanager.fragment.Fragment_Business_Order;
import com.torvalia.shopmanager.fragment.Fragment_Business_Product;
import com.torvalia.shopmanager.fragment.Fragment_Business_Setting;
import com.torvalia.shopmanager.fragment.Fragment_DownOrder;
import com.torvalia.shopmanager.interfaces.OnNetWorkChangeListener;
import com.torvalia.shopmanager.model.enumType.NetworkType;
import com.torvalia.shopmanager.pro.Activity_StoreTips;
import com.torvalia.shopmanager.util.ActivityManager;
import com.torvalia.shopmanager.util.MyUtil;
import com.torvalia.shopmanager.util.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MainScreenTest extends AppTest {

	/** Job 5: five tabs, each opens its page. */
	@Test
	public void mainScreenHasFiveTabs() {
		signIn();
		Activity_Main_Business a = start(Activity_Main_Business.class);
		ViewPager pager = a.findViewById(R.id.viewPager);
		int[] tabs = {R.id.tv_tab_order, R.id.tv_tab_product, R.id.tv_tab_downorder, R.id.tv_tab_balance, R.id.tv_tab_setting};
		@SuppressWarnings("unchecked")
		Class<? extends Fragment>[] pages = new Class[]{Fragment_Business_Order.class, Fragment_Business_Product.class, Fragment_DownOrder.class,
				Fragment_Business_Balance.class, Fragment_Business_Setting.class};
		assertEquals(5, pager.getAdapter().getCount());
		int main = a.getResources().getColor(R.color.color_main);
		// Tabs are clicked from last to first. The tab at (i + 1) % 5 is the one selected before
		// this click, and it must have lost the main colour. For example, at i = 3 it is tab 4,
		// clicked just before. At i = 4 it is tab 0, the first tab.
		for (int i = 4; i >= 0; i--) {
			a.findViewById(tabs[i]).performClick();
			// Pending UI work runs first, so the pager has moved before it is read.
			idle();
			assertEquals(i, pager.getCurrentItem());
			assertEquals(main, ((TextView) a.findViewById(tabs[i])).getCurrentTextColor());
			assertNotEquals(main, ((TextView) a.findViewById(tabs[(i + 1) % 5])).getCurrentTextColor());
			Fragment f = fragment(a, pages[i]);
			// Each page must be attached and have a view, which shows that the pager actually
			// created it.
			assertTrue(f.isAdded() && f.getView() != null);
		}
		// The tab labels in order, joined with | as texts produces them.
		assertEquals("订单|商品|跑腿下单|账户|设置", texts((View) a.findViewById(tabs[0]).getParent()));
	}

	/** Job 26: the printer in use, printer settings, reviews, and a new logo that the account tab shows too. */
	@Test
	public void settingsTab() throws Exception {
		signIn();
		// A saved printer list with one device marked onuse. The settings page must show it as
		// current and put it into Global.
		SharedPreferencesUtil.save("printdevice", "[{\"sn_code\":\"918500002\",\"key\":\"e5f6g7h8\",\"connect_str\":\"在线,工作状态正常\",\"onuse\":true}]",
				RuntimeEnvironment.getApplication());
		Activity_Main_Business a = start(Activity_Main_Business.class);
		Fragment_Business_Setting setting = fragment(a, Fragment_Business_Setting.class);
		assertEquals("当前使用的打印机：918500002", ((TextView) setting.getView().findViewById(R.id.tv_current_device)).getText().toString());
		assertEquals("918500002", Global.getInstance().getDevices().getSn_code());

		setting.getView().findViewById(R.id.lable_printer).performClick();
		assertEquals(Activity_PrinterSetting.class.getName(), next(a).getComponent().getClassName());
		setting.getView().findViewById(R.id.lable_comment).performClick();
		assertEquals(Activity_Business_Comment.class.getName(), next(a).getComponent().getClassName());

		// Logo: album, crop, upload
		ImageView balanceLogo = fragment(a, Fragment_Business_Balance.class).getView().findViewById(R.id.img_logo);
		Drawable before = balanceLogo.getDrawable();
		setting.getView().findViewById(R.id.lable_logo).performClick();
		// The logo row opens a popup. Its album entry starts Activity_SelectPhoto for a result.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.xiangce).performClick();
		Intent album = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Activity_SelectPhoto.class.getName(), album.getComponent().getClassName());
		ArrayList<String> images = new ArrayList<>();
		images.add("/sdcard/DCIM/shop.jpg");
		// The chosen path comes back in the images extra. The screen then starts the system crop
		// action on a file URI of that path.
		shadowOf(a).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("images", images));
		Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals("file:///sdcard/DCIM/shop.jpg", crop.getData().toString());
		// The crop answers with a 150 x 150 bitmap in the data extra, which the screen uploads;
		// success is awaited by its toast.
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
		await(() -> "修改成功".equals(toast()));
		String logo = server.data().getJSONObject("shop").getString("MD_Images");
		// The server saved the new image under a name beginning logo_7_, and the popup closed.
		assertTrue(logo.startsWith("logo_7_"));
		assertFalse(popup.isShowing());
		// The account tab's logo is replaced when the uploaded image loads. Comparing drawable
		// references detects the swap.
		await(() -> balanceLogo.getDrawable() != before);
		// the account tab shows the uploaded 80dp logo, loaded from the server
		assertEquals(MyUtil.dip2px(a, 80), ((BitmapDrawable) balanceLogo.getDrawable()).getBitmap().getWidth());
		// Even after the in-memory shop is dropped, getUser_business must report the new image
		// name.
		LoginTest.forgetLoggedInShop();
		assertEquals(logo, MyApplication.getInstence().getUser_business().getMD_Images());
	}

	/** A session the server no longer knows ("非法操作") ends the shop's login and returns to the login screen. */
	@Test
	public void invalidSessionReturnsToLogin() {
		// signIn returns the shop. Its token is changed to one the server rejects, and the same
		// object is passed back through setUser_business so the change is kept wherever that
		// setter keeps it.
		signIn().setToken("expired");
		MyApplication.getInstence().setUser_business(MyApplication.getInstence().getUser_business());
		Activity_Main_Business a = start(Activity_Main_Business.class);
		// The rejected token makes the main screen finish and open the login screen. Both the
		// in-memory shop and the user_business preference are cleared.
		await(() -> a.isFinishing());
		assertEquals(Activity_Login.class.getName(), next(a).getComponent().getClassName());
		assertNull(MyApplication.getInstence().getUser_business());
		assertNull(SharedPreferencesUtil.getStringByKey("user_business", a));
	}

	/** Closing every screen but one keeps that one registered, so a later close-all still closes it. */
	@Test
	public void exitAllButOneKeepsItForLater() {
		signIn();
		Activity_Main_Business keep = start(Activity_Main_Business.class);
		Activity_StoreTips other = start(Activity_StoreTips.class);
		// With an argument, exitAllActivity finishes the other registered screen but not the one
		// given, and keeps that one in its map.
		ActivityManager.getInstance().exitAllActivity(keep);
		assertTrue(other.isFinishing());
		assertFalse(keep.isFinishing());
		assertTrue(ActivityManager.getInstance().getALlActvityMap().containsKey(keep));
		// Without an argument it finishes every registered screen, the kept one included.
		ActivityManager.getInstance().exitAllActivity();
		await(() -> keep.isFinishing());
	}

	/** Job 27: connectivity broadcasts reach Global's listeners, each change once. */
	@Test
	public void networkTypeChangesReachListeners() {
		List<NetworkType> heard = new CopyOnWriteArrayList<>();
		// A copy-on-write list, so the test can read it while the listener appends.
		OnNetWorkChangeListener listener = heard::add;
		Global.getInstance().registerNetworkListener(listener);
		try {
			// Mobile connected and wifi not is reported as GPRS.
			connectivity(NetworkInfo.State.DISCONNECTED, NetworkInfo.State.CONNECTED);
			await(() -> heard.size() == 1);
			assertEquals(NetworkType.GPRS, heard.get(0));
			// Repeating the same state adds nothing. Switching to wifi adds the second entry.
			connectivity(NetworkInfo.State.DISCONNECTED, NetworkInfo.State.CONNECTED);
			connectivity(NetworkInfo.State.CONNECTED, NetworkInfo.State.DISCONNECTED);
			await(() -> heard.size() >= 2);
			assertEquals(NetworkType.WIFI, heard.get(1));
			// A short pause, so a late duplicate would show up as a third entry.
			sleep(200);
			assertEquals(2, heard.size());
		} finally {
			Global.getInstance().unRegisterNetworkListener(listener);
		}
	}

	/** Global.setNetworkType tells the listeners only of a real change. */
	@Test
	public void networkTypeNotifiesOnlyChanges() {
		List<NetworkType> heard = new ArrayList<>();
		OnNetWorkChangeListener listener = heard::add;
		Global g = Global.getInstance();
		g.registerNetworkListener(listener);
		try {
			// Neither call notifies: the expected list shows the type is already WIFI here and
			// null is ignored. NONE given twice is told once.
			g.setNetworkType(NetworkType.WIFI);
			g.setNetworkType(null);
			assertTrue(heard.isEmpty());
			g.setNetworkType(NetworkType.NONE);
			g.setNetworkType(NetworkType.NONE);
			g.setNetworkType(NetworkType.WIFI);
			assertEquals(List.of(NetworkType.NONE, NetworkType.WIFI), heard);
		} finally {
			g.unRegisterNetworkListener(listener);
		}
	}

	private static void connectivity(NetworkInfo.State wifi, NetworkInfo.State mobile) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// Both network entries are replaced before a single CONNECTIVITY_ACTION broadcast. idle
		// then lets the receivers run.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(detailed(wifi),
				ConnectivityManager.TYPE_WIFI, 0, true, wifi));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(detailed(mobile),
				ConnectivityManager.TYPE_MOBILE, 0, true, mobile));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
	}

	private static NetworkInfo.DetailedState detailed(NetworkInfo.State s) {
		// Only CONNECTED maps to a connected detailed state; every other state becomes
		// DISCONNECTED.
		return s == NetworkInfo.State.CONNECTED ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** The page of the main screen's pager of this class. */
	static <T extends Fragment> T fragment(Activity_Main_Business a, Class<T> type) {
		// Returns the first fragment of the type found among the support fragment manager's
		// fragments. If none is there, the test fails with the type's name.
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		throw new AssertionError("no page " + type.getSimpleName());
	}
}
