package com.torvalia.shopmanager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torvalia.shopmanager.adapter.Adapter_Pusher_GrabOK;
import com.torvalia.shopmanager.fragment.Fragment_DownOrder;
import com.torvalia.shopmanager.model.Order;
import com.torvalia.shopmanager.util.StringUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalTime;
import java.util.List;

/** Job 18: placing an errand order, and the rules of its price. */
public class DownOrderTest extends AppTest {

	// metres per degree of latitude on the stub route's sphere
	private static final double M_PER_DEG = 6371000 * Math.PI / 180;

	private Activity_Main_Business main;
	private View page;

	private JSONObject paotui() {
		return server.data().getJSONObject("paotui");
	}

	/** The errand tab of the main screen, with the errand settings loaded. */
	private void open() {
		signIn();
		main = start(Activity_Main_Business.class);
		main.findViewById(R.id.tv_tab_downorder).performClick();
		idle();
		page = Fragment_DownOrder.getInstence().getView();
		await(() -> Fragment_DownOrder.getInstence().getPaotuiInfo() != null);
	}

	private void set(int id, String text) {
		((TextView) page.findViewById(id)).setText(text);
	}

	private String text(int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/** The end place as Activity_SelectLocation returns it: kmNorth kilometres north of the shop. */
	private void endPlace(double kmNorth) {
		Intent data = new Intent().putExtra("address", "知春路甲48号").putExtra("type", "location")
				.putExtra("latitude", 39.9834 + kmNorth * 1000 / M_PER_DEG).putExtra("longitude", 116.3162);
		page.findViewById(R.id.location_end_select).performClick();
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
	}

	/** Clicks 立即下单 and waits for the order the server stored. */
	private JSONObject confirm() {
		JSONArray orders = server.data().getJSONArray("orders");
		int before = orders.size();
		page.findViewById(R.id.btn_confirm).performClick();
		await(() -> orders.size() > before && text(R.id.location_end_select).isEmpty());
		assertEquals("下单成功", toast());
		return orders.getJSONObject(before);
	}

	private void fill() {
		set(R.id.location_start_input, "前台");
		set(R.id.location_end_input, "B座301");
		set(R.id.input_person, "赵敏");
		set(R.id.input_phone, "13712345678");
	}

	private JSONObject order(double kmNorth) {
		endPlace(kmNorth);
		fill();
		return confirm();
	}

	private double price(double kmNorth) {
		return order(kmNorth).getDoubleValue("PayMoney");
	}

	private void pickWeight(int index) {
		page.findViewById(R.id.lable_transportation).performClick();
		idle();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ViewGroup wheel = popup.getContentView().findViewById(R.id.wheel_view1);
		wheel.scrollTo(0, ((ViewGroup) wheel.getChildAt(0)).getChildAt(0).getHeight() * index);
		popup.getContentView().findViewById(R.id.btn_confirm).performClick();
		idle();
	}

	@Test
	public void placeErrandOrder() {
		paotui().put("midnight_time", "{\"start\":\"00:00\",\"end\":\"00:00\"}");
		open();
		assertEquals("老街面馆", text(R.id.tv_shopname));
		assertEquals("5公斤以下", text(R.id.tv_transportation));
		pickWeight(2);
		assertEquals("10-20公斤", text(R.id.tv_transportation));

		// an address of one word is one value
		assertEquals(List.of("知春路甲48号"), StringUtils.splitStr("知春路甲48号"));
		// the start place: the shop's, confirmed as its address field names it
		page.findViewById(R.id.location_start_select).performClick();
		Intent ask = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals("start", ask.getStringExtra("type"));
		Activity_SelectLocation select = start(Activity_SelectLocation.class, ask);
		assertEquals("北京市海淀区中关村大街27号", ((TextView) select.findViewById(R.id.edt_address)).getText().toString());
		select.findViewById(R.id.btn_confirm).performClick();
		shadowOf(main).receiveResult(ask, Activity.RESULT_OK, shadowOf(select).getResultIntent());
		assertEquals("北京市海淀区中关村大街27号", text(R.id.location_start_select));

		// the end place: tap the map 50 pixels north of its centre, then name the place
		page.findViewById(R.id.location_end_select).performClick();
		ask = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Activity_SelectLocation.class.getName(), ask.getComponent().getClassName());
		select = start(Activity_SelectLocation.class, ask);
		View map = ((ViewGroup) select.findViewById(R.id.mapView)).getChildAt(0);
		float x = map.getWidth() / 2f, y = map.getHeight() / 2f - 50;
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		((TextView) select.findViewById(R.id.edt_address)).setText("知春路甲48号");
		select.findViewById(R.id.btn_confirm).performClick();
		assertTrue(select.isFinishing());
		shadowOf(main).receiveResult(ask, Activity.RESULT_OK, shadowOf(select).getResultIntent());
		assertEquals("知春路甲48号", text(R.id.location_end_select));

		fill();
		set(R.id.tv_message, "一箱文件");
		JSONObject o = confirm();
		assertEquals(3, o.getIntValue("FwType"));
		assertEquals(3, o.getIntValue("weight_id"));
		assertEquals("知春路甲48号B座301", o.getJSONObject("address").getString("address"));
		assertEquals("赵敏", o.getJSONObject("address").getString("realName"));
		assertEquals("北京市海淀区中关村大街27号 前台", o.getString("StartAddress"));
		assertEquals(39.9834, JSONObject.parseObject(o.getString("StartLocation")).getDoubleValue("lat"), 1e-9);
		assertEquals("一箱文件", o.getString("Ordercontent"));
		JSONObject end = JSONObject.parseObject(o.getJSONObject("address").getString("sGPRS"));
		assertEquals(116.3162, end.getDoubleValue("longitude"), 1e-9);
		assertTrue(end.getDoubleValue("latitude") > 39.9834);
		// within the included kilometres: start price + weight class
		assertEquals(18, o.getDoubleValue("PayMoney"), 1e-9);
		// the errand order (service type 3) has its row in the grabbed-order list
		View row = new Adapter_Pusher_GrabOK(main, List.of(JSON.parseObject(o.toJSONString(), Order.class)), null).getView(0, null, null);
		assertTrue(texts(row).contains("￥18.0"));
		// the form is cleared for the next order
		assertEquals("", text(R.id.location_end_select));
		assertEquals("5公斤以下", text(R.id.tv_transportation));
		// a next order asks for its own receiving place
		fill();
		page.findViewById(R.id.btn_confirm).performClick();
		idle();
		assertEquals("请选择收货地址", toast());
	}

	/** Weight classes the shop set only after the page opened: the order takes the first one. */
	@Test
	public void orderTakesFirstWeightClassLoadedLater() {
		// the settings failed to load: the weight class has nothing to offer yet
		server.breakAction("getpaotui", 0, "");
		signIn();
		start(Activity_Main_Business.class).findViewById(R.id.tv_tab_downorder).performClick();
		await(() -> true);
		Fragment_DownOrder.getInstence().getView().findViewById(R.id.lable_transportation).performClick();
		server.reset(server.data().toJSONString());
		paotui().put("midnight_time", "{\"start\":\"00:00\",\"end\":\"00:00\"}");
		JSONArray weights = paotui().getJSONArray("businessWeightSets");
		paotui().put("businessWeightSets", new JSONArray());
		open();
		assertEquals("", text(R.id.tv_transportation));
		paotui().put("businessWeightSets", weights);
		JSONObject o = order(1);
		assertEquals(1, o.getIntValue("weight_id"));
		assertEquals(8, o.getDoubleValue("PayMoney"), 1e-9);
	}

	@Test
	public void eachMissingFieldHasItsToast() {
		open();
		int before = server.data().getJSONArray("orders").size();
		String[] toasts = {"请选择收货地址", "请输入发货详细地址", "请输入收货详细地址", "请输入联系电话",
				"联系电话格式不正确", "请输入联系人姓名"};
		for (int i = 0; i < toasts.length; i++) {
			if (i == 1) endPlace(2);
			if (i == 2) set(R.id.location_start_input, "前台");
			if (i == 3) set(R.id.location_end_input, "B座301");
			if (i == 4) set(R.id.input_phone, "2371234567");
			if (i == 5) set(R.id.input_phone, "13712345678");
			page.findViewById(R.id.btn_confirm).performClick();
			idle();
			assertEquals(toasts[i], toast());
		}
		assertEquals(before, server.data().getJSONArray("orders").size());
	}

	@Test
	public void priceRules() throws InterruptedException {
		JSONObject p = paotui();
		p.put("midnight_time", "{\"start\":\"00:00\",\"end\":\"00:00\"}");
		open();
		// start price 8 covers 3 km; each further (rounded) km costs 2
		assertEquals(8, price(2.9), 1e-9);
		assertEquals(8, price(3.4), 1e-9);
		assertEquals(10, price(3.6), 1e-9);
		assertEquals(12, price(5.2), 1e-9);
		p.put("qibujia", 6);
		p.put("MRGLS", 1);
		p.put("LJPTF", 1.5);
		assertEquals(10.5, price(4.2), 1e-9);

		// night fee while the night lasts (the window is one day's hours from 00:00 to 23:59)
		p.put("qibujia", 8);
		p.put("MRGLS", 3);
		p.put("LJPTF", 2);
		while (LocalTime.now().isAfter(LocalTime.of(23, 58, 50))) {
			Thread.sleep(1000);
		}
		p.put("midnight_time", "{\"start\":\"00:00\",\"end\":\"23:59\"}");
		assertEquals(8 + 5, price(1), 1e-9);
		// a night across midnight (its end earlier in the day than its start), e.g. 22:00 to 06:00
		LocalTime now = LocalTime.now();
		p.put("midnight_time", String.format("{\"start\":\"%tR\",\"end\":\"%tR\"}", now.plusMinutes(3), now.plusMinutes(2)));
		assertEquals(8 + 5, price(1), 1e-9);
		p.put("midnight_time", "{\"start\":\"00:00\",\"end\":\"00:00\"}");

		// weather fee unless the weather is 正常
		p.put("tianqi", "大雨");
		assertEquals(8 + 3, price(1), 1e-9);
		p.put("tianqi", "正常");

		// weight class: its surcharge, and its id stored with the order
		pickWeight(1);
		JSONObject o = order(1);
		assertEquals(8 + 5, o.getDoubleValue("PayMoney"), 1e-9);
		assertEquals(2, o.getIntValue("weight_id"));
	}
}
