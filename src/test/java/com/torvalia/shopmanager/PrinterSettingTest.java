/*
 * Exercises Activity_PrinterSetting under Robolectric. It covers adding a printer through its
 * dialog, the online check of saved printers, choosing the printer in use, the auto print switch
 * and deleting rows by swipe. It also checks how the settings tab of the main screen reflects the
 * choice. Saved printers are a JSON array in shared preferences under printdevice. save writes it
 * and saved parses it back, so each test can seed and inspect storage directly.
 */
package com.torvalia.shopmanager;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.torvalia.shopmanager.fragment.Fragment_Business_Setting;
import com.torvalia.shopmanager.util.PrintUtil;
import com.torvalia.shopmanager.util.SharedPreferencesUtil;
import com.torvalia.shopmanager.view.SwitchView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;

/** Job 10: Activity_PrinterSetting. */
public class PrinterSettingTest extends AppTest {

	@Test
	public void addPrinterCheckedOnline() {
		Activity_PrinterSetting a = start(Activity_PrinterSetting.class);
		ListView list = a.findViewById(R.id.Devices);
		// With nothing saved, the empty placeholder shows and the list is gone.
		assertEquals(View.VISIBLE, a.findViewById(R.id.device_null).getVisibility());
		assertEquals(View.GONE, list.getVisibility());

		Dialog d = addDialog(a);
		// The code is checked before the key: an empty form asks for the code, and a code alone
		// asks for the key.
		d.findViewById(R.id.tv_btn_ok).performClick();
		assertEquals("请输入打印机编号", toast());
		((EditText) d.findViewById(R.id.input_code)).setText("918500001");
		d.findViewById(R.id.tv_btn_ok).performClick();
		assertEquals("请输入打印机密钥", toast());
		((EditText) d.findViewById(R.id.input_key)).setText("wrong");
		d.findViewById(R.id.tv_btn_ok).performClick();
		// The dialog closes once both fields are filled. A printer the service refuses is not
		// saved, so printdevice stays unset and saved() gives null.
		assertFalse(d.isShowing());
		await(() -> "打印机编号或识别码错误".equals(toast()));
		assertNull(saved());

		d = addDialog(a);
		((EditText) d.findViewById(R.id.input_code)).setText("918500001");
		((EditText) d.findViewById(R.id.input_key)).setText("a1b2c3d4");
		d.findViewById(R.id.tv_btn_ok).performClick();
		await(() -> "保存成功".equals(toast()));
		idle();
		assertEquals(View.GONE, a.findViewById(R.id.device_null).getVisibility());
		assertEquals(1, list.getChildCount());
		assertEquals("918500001|在线,工作状态正常", row(list.getChildAt(0)));
		assertEquals("918500001", saved().getJSONObject(0).getString("sn_code"));
		assertEquals("a1b2c3d4", saved().getJSONObject(0).getString("key"));
		// A newly added printer is saved but not put in use.
		assertFalse(saved().getJSONObject(0).getBooleanValue("onuse"));
	}

	/** A printer added while the saved ones are still being checked joins the list when the check ends. */
	@Test
	public void addPrinterWhileSavedOnesAreChecked() throws Exception {
		String one = "{\"sn_code\":\"918500002\",\"key\":\"badkey\",\"connect_str\":\"\",\"onuse\":false}";
		// Seeds three entries, so the activity starts with three checks to run.
		save("[" + one + "," + one + "," + one + "]");
		Class.forName(PrintUtil.class.getName()); // the add keeps to the stub printer service
		// Keeps the current service address so that finally can put it back.
		String printer = System.getProperty("shopmanager.printer");
		// a printer service that takes the checks and does not answer them until it closes
		try (ServerSocket slow = new ServerSocket(0)) {
			// Port 0 lets the system choose a free port; the activity started next sends its
			// checks there.
			System.setProperty("shopmanager.printer", "http://127.0.0.1:" + slow.getLocalPort());
			Activity_PrinterSetting a = start(Activity_PrinterSetting.class);
			ListView list = a.findViewById(R.id.Devices);
			Dialog d = addDialog(a);
			((EditText) d.findViewById(R.id.input_code)).setText("918500001");
			((EditText) d.findViewById(R.id.input_key)).setText("a1b2c3d4");
			d.findViewById(R.id.tv_btn_ok).performClick();
			await(() -> "保存成功".equals(toast()));
			// The add is saved at once as a fourth entry, while the list still has no adapter.
			assertEquals(4, saved().size());
			assertNull(list.getAdapter()); // the check is still on
			// The address is restored before the socket closes. Closing it ends the pending
			// checks, after which the adapter shows all four, the new printer last at position 3.
			System.setProperty("shopmanager.printer", printer);
			slow.close();
			await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
			assertEquals("918500001|在线,工作状态正常", row(list.getAdapter().getView(3, null, list)));
		} finally {
			// Restores the address even when an assertion fails, since System properties outlive
			// the test.
			System.setProperty("shopmanager.printer", printer);
		}
	}

	/** Saved printers are checked online; only an online one can be chosen; the settings tab then shows it. */
	@Test
	public void checkSavedPrintersAndChooseOne() {
		signIn();
		// Each saved connect_str is the opposite of what the check returns, so the rows show that
		// status comes from the fresh check, not from storage.
		save("[{\"sn_code\":\"918500001\",\"key\":\"a1b2c3d4\",\"connect_str\":\"网络连接错误\",\"onuse\":false},"
				+ "{\"sn_code\":\"918500002\",\"key\":\"badkey\",\"connect_str\":\"在线,工作状态正常\",\"onuse\":false}]");
		Activity_Main_Business main = start(Activity_Main_Business.class);
		Fragment_Business_Setting setting = MainScreenTest.fragment(main, Fragment_Business_Setting.class);
		TextView current = setting.getView().findViewById(R.id.tv_current_device);
		// No saved printer has onuse set, so the settings tab shows none.
		assertEquals("当前未连接打印机", current.getText().toString());

		Activity_PrinterSetting a = start(Activity_PrinterSetting.class);
		ListView list = a.findViewById(R.id.Devices);
		await(() -> list.getChildCount() == 2);
		assertEquals("918500001|在线,工作状态正常", row(list.getChildAt(0)));
		assertEquals("918500002|打印机编号或识别码错误", row(list.getChildAt(1)));
		assertEquals("还没有使用中的打印机", ((TextView) a.findViewById(R.id.current_connect)).getText().toString());

		// no printer in use: auto print cannot be switched on
		SwitchView sw = a.findViewById(R.id.switch_autoprint);
		sw.performClick();
		assertEquals(SwitchView.STATE_SWITCH_OFF, sw.getState());
		// Switching on is refused with a dialog, and the autoPrint preference stays false.
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("没有使用中的打印机"));
		assertFalse(SharedPreferencesUtil.getBooleanByKey("autoPrint", a));
		ShadowDialog.getLatestDialog().dismiss();

		// The check found row 1 offline, so tapping it only shows a toast and keeps the activity
		// open.
		list.performItemClick(list.getChildAt(1), 1, 0);
		assertEquals("该打印机当前不在线，不能使用", toast());
		assertFalse(a.isFinishing());

		// Tapping the online printer finishes the activity, sets onuse on it alone in storage,
		// updates the settings tab and puts it in Global.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertTrue(a.isFinishing());
		idle();
		assertTrue(saved().getJSONObject(0).getBooleanValue("onuse"));
		assertFalse(saved().getJSONObject(1).getBooleanValue("onuse"));
		assertEquals("当前使用的打印机：918500001", current.getText().toString());
		assertEquals("918500001", Global.getInstance().getDevices().getSn_code());
	}

	/** Auto print with a printer in use; deleting that printer by swipe switches it off, also on the settings tab. */
	@Test
	public void autoPrintAndDeleteBySwipe() {
		save("[{\"sn_code\":\"918500001\",\"key\":\"a1b2c3d4\",\"connect_str\":\"\",\"onuse\":true},"
				+ "{\"sn_code\":\"918500002\",\"key\":\"e5f6g7h8\",\"connect_str\":\"\",\"onuse\":false}]");
		signIn();
		// Built with an ActivityController so the main screen can be paused, stopped and later
		// brought back, to check that its settings tab updates.
		ActivityController<Activity_Main_Business> main = Robolectric.buildActivity(Activity_Main_Business.class).setup();
		TextView current = MainScreenTest.fragment(main.get(), Fragment_Business_Setting.class).getView().findViewById(R.id.tv_current_device);
		assertEquals("当前使用的打印机：918500001", current.getText().toString());
		main.pause().stop();
		Activity_PrinterSetting a = start(Activity_PrinterSetting.class);
		ListView list = a.findViewById(R.id.Devices);
		await(() -> list.getChildCount() == 2);
		assertEquals("当前使用的打印机：918500001", ((TextView) a.findViewById(R.id.current_connect)).getText().toString());
		SwitchView sw = a.findViewById(R.id.switch_autoprint);
		// autoPrint is unset here, so the switch starts off even with a printer in use.
		assertEquals(SwitchView.STATE_SWITCH_OFF, sw.getState());
		sw.performClick();
		assertEquals(SwitchView.STATE_SWITCH_ON, sw.getState());
		assertTrue(SharedPreferencesUtil.getBooleanByKey("autoPrint", a));

		// the other printer goes first: auto print stays on
		swipeAndDelete(list, 1);
		assertEquals(1, saved().size());
		assertEquals(SwitchView.STATE_SWITCH_ON, sw.getState());

		swipeAndDelete(list, 0);
		assertEquals(0, list.getChildCount());
		assertEquals(0, saved().size());
		assertEquals(SwitchView.STATE_SWITCH_OFF, sw.getState());
		assertFalse(SharedPreferencesUtil.getBooleanByKey("autoPrint", a));
		// back on the main screen no printer is in use
		main.restart().start().resume();
		idle();
		assertEquals("当前未连接打印机", current.getText().toString());
		assertNull(Global.getInstance().getDevices());

		// the saved switch comes back when a printer is in use
		save("[{\"sn_code\":\"918500002\",\"key\":\"e5f6g7h8\",\"connect_str\":\"\",\"onuse\":true}]");
		// A printer in use and a true autoPrint are both in place before the new screen starts
		// with the switch on.
		SharedPreferencesUtil.save("autoPrint", true, a);
		Activity_PrinterSetting b = start(Activity_PrinterSetting.class);
		await(() -> ((ListView) b.findViewById(R.id.Devices)).getChildCount() == 1);
		assertEquals(SwitchView.STATE_SWITCH_ON, ((SwitchView) b.findViewById(R.id.switch_autoprint)).getState());
	}

	/** Swipes the row to the left, then taps its delete button. */
	private static void swipeAndDelete(ListView list, int position) {
		// Records the row count first, so the last assertion proves exactly one row went.
		int before = list.getChildCount();
		View row = list.getChildAt(position);
		// Touches at the row's vertical centre, starting 5 pixels in from the list's right edge.
		float y = row.getTop() + row.getHeight() / 2f;
		float right = list.getWidth() - 5;
		long t = SystemClock.uptimeMillis();
		touch(list, t, MotionEvent.ACTION_DOWN, right, y);
		// Each of the five moves goes right/6 further left, ending at right/6 from the left edge;
		// the up at x 5 completes the swipe.
		for (int i = 1; i <= 5; i++) {
			touch(list, t, MotionEvent.ACTION_MOVE, right - i * right / 6, y);
		}
		touch(list, t, MotionEvent.ACTION_UP, 5, y);
		// The tap that follows, at the same right-hand point, presses the delete button.
		touch(list, t, MotionEvent.ACTION_DOWN, right, y);
		touch(list, t, MotionEvent.ACTION_UP, right, y);
		idle();
		assertEquals(before - 1, list.getChildCount());
	}

	/** The text of a row, without its swipe menu. */
	private static String row(View v) {
		return texts(((android.view.ViewGroup) v).getChildAt(0));
	}

	private static void touch(View v, long down, int action, float x, float y) {
		// Every event shares the gesture's down time and takes the current uptime. It is recycled
		// after dispatch, since obtain takes it from a pool.
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	private static Dialog addDialog(Activity_PrinterSetting a) {
		a.findViewById(R.id.btn_add).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// Fails at once if the add button showed no dialog.
		assertTrue(d.isShowing());
		return d;
	}

	private static void save(String devices) {
		SharedPreferencesUtil.save("printdevice", devices, RuntimeEnvironment.getApplication());
	}

	private static JSONArray saved() {
		// Returns null while nothing is stored under printdevice.
		return JSON.parseArray(SharedPreferencesUtil.getStringByKey("printdevice", RuntimeEnvironment.getApplication()));
	}
}
