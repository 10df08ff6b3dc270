/*
 * Robolectric tests of the account tab, the earnings screens and the sales analysis, which check
 * each shown figure against values worked out again from the stub server's order data. Helpers
 * pick completed goods orders by the local date of their successtime. Other helpers turn those
 * orders into the expected takings text or goods-table rows, and others read and tap list rows.
 * Each test signs in, starts a screen, and then waits for the asynchronous reply before it
 * asserts. Some tests change server.data() in place, so the screens and the expected sums read the
 * same altered orders.
 */
package com.torvalia.shopmanager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torvalia.shopmanager.fragment.Fragment_Business_Analyse_current;
import com.torvalia.shopmanager.fragment.Fragment_Business_Analyse_history;
import com.torvalia.shopmanager.fragment.Fragment_Business_Balance;
import com.torvalia.shopmanager.pro.balance.presenter.TurnoverPresenter;
import com.torvalia.shopmanager.pro.balance.view.TurnoverView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/** Jobs 19 (account tab), 20 (earnings) and 21 (sales analysis), and the sums they show. */
public class BalanceTest extends AppTest {

	/**
	 * Uses the JVM's default time zone, so which day counts as today depends on it; a missing
	 * successtime reads as 0, the epoch instant.
	 */
	private static LocalDate soldOn(JSONObject o) {
		return Instant.ofEpochMilli(o.getLongValue("successtime")).atZone(ZoneId.systemDefault()).toLocalDate();
	}

	/** The shop's completed orders sold on a day that matches. */
	private static List<JSONObject> sold(Predicate<LocalDate> when) {
		// FwType 2 with status_express 3 is the test's notion of a sold goods order; other service
		// types and unfinished orders never count, and server order is kept.
		return server.data().getJSONArray("orders").stream().map(x -> (JSONObject) x)
				.filter(o -> o.getIntValue("FwType") == 2 && o.getIntValue("status_express") == 3 && when.test(soldOn(o)))
				.collect(Collectors.toList());
	}

	/** Goods takings: count x (price + packing) over the goods lines. */
	private static String sum(List<JSONObject> orders) {
		// Worked example: one line of 2 × (12.5 + 1.0) gives 27.0, returned as "27.00"; no orders
		// give "0.00".
		double t = 0;
		for (JSONObject o : orders) {
			for (Object g : o.getJSONArray("ordergoods")) {
				JSONObject l = (JSONObject) g;
				t += l.getIntValue("GoodsCount") * (l.getDoubleValue("GoodsPrice") + l.getDoubleValue("BaoZhuang"));
			}
		}
		// String.format uses the default locale, which sets the decimal mark the expected text
		// gets.
		return String.format("%.2f", t);
	}

	private static boolean thisMonth(LocalDate d) {
		// Year and month must both match, so the same month of another year is excluded.
		return YearMonth.from(d).equals(YearMonth.now());
	}

	/**
	 * Throws ClassCastException if the id is not a TextView and NullPointerException if it is not
	 * found under root.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(android.app.Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** The text of each data row of a list (headers and footers left out). */
	static List<String> rows(ListView list) {
		ListAdapter a = list.getAdapter();
		List<String> rows = new ArrayList<>();
		// The adapter count includes header and footer positions, so the loop skips them; with 1
		// header, 5 items and 1 footer it reads positions 1 to 3.
		for (int i = list.getHeaderViewsCount(); i < a.getCount() - list.getFooterViewsCount(); i++) {
			rows.add(texts(a.getView(i, null, list)));
		}
		return rows;
	}

	/** Clicks the list's row that shows the text, as a tap would. */
	static void click(ListView list, String text) {
		ListAdapter a = list.getAdapter();
		// Unlike rows, this scans from 0, so a header that shows the text would be clicked first.
		for (int i = 0; i < a.getCount(); i++) {
			if (texts(a.getView(i, null, list)).contains(text)) {
				// Adapter position minus the first visible position gives the on-screen child, and
				// performItemClick calls the list's item-click listener as a tap would.
				list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, a.getItemId(i));
				return;
			}
		}
		fail("no row shows " + text);
	}

	@SuppressWarnings("unchecked")
	private static <F extends Fragment> F fragment(FragmentActivity a, Class<F> type) {
		// The cast holds because of the isInstance filter; get() throws NoSuchElementException
		// when no attached fragment has the type.
		return (F) a.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get();
	}

	@Test
	public void accountTab() {
		signIn();
		Activity_Main_Business main = start(Activity_Main_Business.class);
		main.findViewById(R.id.tv_tab_balance).performClick();
		View tab = Fragment_Business_Balance.getInstence().getView();
		// The tab's turnover is expected to be the all-time goods takings, with the yuan sign put
		// before it.
		String turnover = "￥" + sum(sold(d -> true));
		// The figure arrives asynchronously, so the test polls until the expected text shows
		// before checking the fixed fields.
		await(() -> text(tab, R.id.tv_yingye).equals(turnover));
		assertEquals("店铺名称:老街面馆", text(tab, R.id.tv_name));
		assertEquals("￥1280.5", text(tab, R.id.tv_tixian));
		assertEquals("李明 6222020200112233445", text(tab, R.id.tv_account));

		// Each of these four labels must raise the same notice dialog; dismissing it keeps the
		// next getLatestAlertDialog from returning an old one.
		for (int id : new int[]{R.id.lable_tixian, R.id.lable_tixian_record, R.id.lable_card_manager, R.id.lable_tuikuan}) {
			tab.findViewById(id).performClick();
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("该功能暂未开放", shadowOf(d).getMessage().toString());
			d.dismiss();
		}
		// next(main) is read after the dialog clicks and after each later click, so every started
		// intent is matched to the label that caused it.
		assertNull(next(main));
		tab.findViewById(R.id.lable_balance).performClick();
		assertEquals(Activity_Business_Balance.class.getName(), next(main).getComponent().getClassName());
		tab.findViewById(R.id.lable_analyse).performClick();
		assertEquals(Activity_Analyse.class.getName(), next(main).getComponent().getClassName());
		tab.findViewById(R.id.lable_myorder).performClick();
		assertEquals(Activity_MyOrder.class.getName(), next(main).getComponent().getClassName());
	}

	@Test
	public void earnings() {
		signIn();
		Activity_Business_Balance a = start(Activity_Business_Balance.class);
		await(() -> text(a, R.id.tv_today).startsWith("今日营业额"));
		List<JSONObject> today = sold(d -> d.equals(LocalDate.now()));
		List<JSONObject> month = sold(BalanceTest::thisMonth);
		assertEquals("今日营业额\n￥" + sum(today), text(a, R.id.tv_today));
		assertEquals("本月营业额\n￥" + sum(month), text(a, R.id.tv_month));
		assertEquals("历史营业额\n￥" + sum(sold(d -> true)), text(a, R.id.tv_history));
		// Only today's sales are listed on this screen, one row per order, found by order number.
		List<String> rows = rows(a.findViewById(R.id.mXListView));
		assertEquals(today.size(), rows.size());
		for (JSONObject o : today) {
			assertTrue(rows.stream().anyMatch(r -> r.contains(o.getString("OrderNumber"))));
		}

		// history: a row per year; the year opens its months, a month opens its days
		a.findViewById(R.id.tv_history).performClick();
		idle();
		ListView years = a.findViewById(R.id.mylist);
		assertEquals("历史总订单数：" + sold(d -> true).size(), text((View) years.getParent(), R.id.tv_total_count));
		YearMonth now = YearMonth.now();
		click(years, now.getYear() + "年：");
		// Month rows are tagged with YearMonth.toString(), the yyyy-MM form, after the year row is
		// clicked open.
		View monthRow = years.findViewWithTag(now.toString());
		assertEquals(now.getMonthValue() + "月份：|" + month.size() + "单", texts(monthRow));
		monthRow.performClick();
		Intent i = next(a);
		assertEquals(now.toString(), i.getStringExtra("month"));
		// The month screen is started with the very intent the month row sent, so its month extra
		// is what is tested.
		Activity_Business_Balance_Month m = start(Activity_Business_Balance_Month.class, i);
		ListView days = m.findViewById(R.id.mylist);
		await(() -> days.getAdapter() != null);
		assertEquals("本月总订单数：" + month.size() + "单", text(m, R.id.tv_total_count));
		int day = LocalDate.now().getDayOfMonth();
		assertTrue(rows(days).contains(day + "日：|" + today.size() + "单"));

		// a day's orders: the completed goods orders of that day, each with its goods total
		click(days, day + "日：");
		Activity_Orders_Day d = start(Activity_Orders_Day.class, next(m));
		assertEquals(day + "日订单", text(d, R.id.tv_title));
		rows = rows(d.findViewById(R.id.mylist));
		assertEquals(today.size(), rows.size());
		for (JSONObject o : today) {
			double t = 0;
			for (Object g : o.getJSONArray("ordergoods")) {
				JSONObject l = (JSONObject) g;
				t += l.getIntValue("GoodsCount") * (l.getDoubleValue("GoodsPrice") + l.getDoubleValue("BaoZhuang"));
			}
			// The expected total is joined with +, so it uses Double.toString, such as "27.0", not
			// sum()'s two decimals.
			String total = "合计：|￥" + t + "|";
			assertTrue(rows.stream().anyMatch(r -> r.contains(o.getString("OrderNumber")) && r.contains(total)));
		}
		// Cancelled orders must not appear among a day's orders.
		assertFalse(rows.stream().anyMatch(r -> r.contains("取消订单")));
	}

	@Test
	public void monthAndDaySums() {
		// no sale today, then one sale today of an order placed a year ago
		for (Object x : server.data().getJSONArray("orders")) {
			JSONObject o = (JSONObject) x;
			if (o.getIntValue("FwType") == 2 && o.getIntValue("status_express") == 3 && soldOn(o).equals(LocalDate.now())) {
				// Forty days back always lands in an earlier month, so no sale remains today or in
				// this month's day row.
				o.put("successtime", o.getLongValue("successtime") - 86400000L * 40);
			}
		}
		signIn();
		for (int sales = 0; sales < 2; sales++) {
			Activity_Business_Balance a = start(Activity_Business_Balance.class);
			await(() -> text(a, R.id.tv_today).startsWith("今日营业额"));
			List<JSONObject> today = sold(d -> d.equals(LocalDate.now()));
			// Checks the count first, so the takings assertions are known to cover the intended
			// zero or one order.
			assertEquals(sales, today.size());
			assertEquals("今日营业额\n￥" + sum(today), text(a, R.id.tv_today));
			assertEquals("本月营业额\n￥" + sum(sold(BalanceTest::thisMonth)), text(a, R.id.tv_month));
			assertEquals(sales, rows(a.findViewById(R.id.mXListView)).size());
			server.data().getJSONArray("orders").getJSONObject(16).put("successtime", System.currentTimeMillis() - 1000);
		}

		// a past month by day: each day's count of orders sold that day
		YearMonth past = YearMonth.from(soldOn(server.data().getJSONArray("orders").getJSONObject(13)));
		List<JSONObject> sales = sold(d -> YearMonth.from(d).equals(past));
		Activity_Business_Balance_Month m = start(Activity_Business_Balance_Month.class, new Intent().putExtra("month", past.toString()));
		await(() -> ((ListView) m.findViewById(R.id.mylist)).getAdapter() != null);
		Map<Integer, Integer> byDay = new TreeMap<>();
		sales.forEach(o -> byDay.merge(soldOn(o).getDayOfMonth(), 1, Integer::sum));
		TreeSet<String> days = new TreeSet<>();
		byDay.forEach((k, v) -> days.add(k + "日：|" + v + "单"));
		// Both sides are sorted sets, so row order on screen is not compared.
		assertEquals(days, new TreeSet<>(rows(m.findViewById(R.id.mylist))));
		assertEquals("本月总订单数：" + sales.size() + "单", text(m, R.id.tv_total_count));
	}

	@Test
	public void salesAnalysis() {
		signIn();
		// The controller is kept so the same activity can be recreated, standing for a screen
		// turn.
		ActivityController<Activity_Analyse> c = Robolectric.buildActivity(Activity_Analyse.class).setup().windowFocusChanged(true);
		for (int turn = 0; turn < 2; turn++) {
			Activity_Analyse a = c.get();
			ViewGroup current = fragment(a, Fragment_Business_Analyse_current.class).getView().findViewById(R.id.lable_talbe);
			ViewGroup history = fragment(a, Fragment_Business_Analyse_history.class).getView().findViewById(R.id.lable_talbe);
			// Child 0 of each table is its header, so more than one child means the history rows
			// arrived.
			await(() -> history.getChildCount() > 1);
			// The current tab covers this month's sales and the history tab covers all of them.
			assertEquals(table(sold(BalanceTest::thisMonth)), shown(current));
			assertEquals(table(sold(d -> true)), shown(history));
			// the screen turned: the pager shows the pages it restored, and they are filled
			c.recreate().windowFocusChanged(true);
		}
	}

	@Test
	public void historyOfManyYears() {
		// sales in 20 more years: more years than the screen has rows
		JSONArray orders = server.data().getJSONArray("orders");
		JSONObject sale = sold(d -> true).get(0);
		for (int y = 1; y <= 20; y++) {
			JSONObject o = (JSONObject) sale.clone();
			o.put("id", 1000 + y);
			// Each copy is moved back y × 366 days, giving the years list more rows than fit on
			// screen.
			o.put("successtime", o.getLongValue("successtime") - 86400000L * 366 * y);
			orders.add(o);
		}
		signIn();
		Activity_Business_Balance a = start(Activity_Business_Balance.class);
		a.findViewById(R.id.tv_history).performClick();
		idle();
		ListView years = a.findViewById(R.id.mylist);
		int last = years.getCount() - 1;
		years.setSelection(last);
		// Letting the main looper run for a second lets the scroll to the last row finish before
		// its child is read.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View row = years.getChildAt(last - years.getFirstVisiblePosition());
		years.performItemClick(row, last, 0);
		idle();
		assertEquals(View.VISIBLE, row.findViewById(R.id.layout_month).getVisibility());
		// Among the visible rows, only the clicked one may have its month layout open.
		for (int i = 0; i < years.getChildCount(); i++) {
			assertEquals(years.getChildAt(i) == row, years.getChildAt(i).findViewById(R.id.layout_month).getVisibility() == View.VISIBLE);
		}
	}

	@Test
	public void failedReplies() {
		signIn();
		// a month by day whose request fails: the loading view gives way to the failure
		server.breakAction("getOrder_Success_Month", 0, "");
		Activity_Business_Balance_Month m = start(Activity_Business_Balance_Month.class, new Intent().putExtra("month", YearMonth.now().toString()));
		ArrayList<View> failed = new ArrayList<>(), loading = new ArrayList<>();
		m.getWindow().getDecorView().findViewsWithText(failed, "加载失败", View.FIND_VIEWS_WITH_TEXT);
		m.getWindow().getDecorView().findViewsWithText(loading, "正在加载", View.FIND_VIEWS_WITH_TEXT);
		// Exactly one failure text and no loading text must remain once the month request fails.
		assertEquals(1, failed.size());
		assertEquals(0, loading.size());

		// the account tab's turnover: each failure reaches the view as an error
		String[][] replies = {{"200", "{\"status\":false,\"message\":\"x\",\"data\":\"\"}"}, {"200", "{"}, {"500", ""}, {"0", ""}};
		for (String[] r : replies) {
			server.breakAction("getTurnover", Integer.parseInt(r[0]), r[1]);
			List<String> calls = new ArrayList<>();
			Map<String, Object> token = Collections.singletonMap("token", TOKEN);
			new TurnoverPresenter(RuntimeEnvironment.getApplication()).sendTurnover(token, new TurnoverView() {
				public void sendBefore() { calls.add("sendBefore"); }
				public void onSuccess() { calls.add("onSuccess"); }
				public void onResult(Double d) { calls.add("onResult"); }
				// Only the status-false reply records its message, so the check below shows its
				// "x" reaches the view.
				public void onError(String message) { calls.add(r[1].contains("false") ? "onError " + message : "onError"); }
			});
			await(() -> true);
			// The reply is part of the assert message; in every case sendBefore must come first,
			// then only onError, never onSuccess or onResult.
			assertEquals(r[0] + " " + r[1], r[1].contains("false") ? "[sendBefore, onError x]" : "[sendBefore, onError]", calls.toString());
		}
	}

	/** Rows "name|￥price|count" of the goods sold in the orders. */
	private static TreeSet<String> table(List<JSONObject> orders) {
		Map<String, Integer> counts = new TreeMap<>();
		for (JSONObject o : orders) {
			for (Object g : o.getJSONArray("ordergoods")) {
				JSONObject l = (JSONObject) g;
				// Keyed by name and price, so the same dish at two prices gives two rows; two
				// orders with 2 and 3 of one dish at 12.0 give "name|￥12.0|5".
				counts.merge(l.getString("GoodsName") + "|￥" + l.getDoubleValue("GoodsPrice"), l.getIntValue("GoodsCount"), Integer::sum);
			}
		}
		TreeSet<String> rows = new TreeSet<>();
		counts.forEach((k, v) -> rows.add(k + "|" + v));
		return rows;
	}

	private static TreeSet<String> shown(ViewGroup table) {
		TreeSet<String> rows = new TreeSet<>();
		// Starts at 1 to skip the table's header row, as the expected rows have none.
		for (int i = 1; i < table.getChildCount(); i++) {
			rows.add(texts(table.getChildAt(i)));
		}
		return rows;
	}
}
