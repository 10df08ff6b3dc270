/*
 * Checks the shop's own order screens against the server's data. The expected lists, totals and
 * groupings are rebuilt here from server.data() and compared with what the screens show. mine
 * picks orders of FwType 3 or 5 by the local day of createTime and sorts them newest first.
 * grouped, cost and total format the same strings the screens are expected to show. The paging
 * tests add orders with addToday, which resets the server with the enlarged data. They then click
 * the list's footer with loadMore and read its state with footerShown.
 */
package com.torvalia.shopmanager;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torvalia.shopmanager.adapter.Adapter_MyOrder_Day;
import com.torvalia.shopmanager.model.Order;

import org.junit.Test;

import java.time.Instant;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/** Job 22: my orders (the shop's own errand orders) of today, this month and all time, and the paging of today's. */
public class MyOrderTest extends AppTest {

	private static LocalDate placed(JSONObject o) {
		// createTime is epoch milliseconds, turned into a day in the JVM's default time zone, so
		// expected days follow that zone.
		return Instant.ofEpochMilli(o.getLongValue("createTime")).atZone(ZoneId.systemDefault()).toLocalDate();
	}

	/** The shop's own orders placed on a day that matches, newest first. */
	private static List<JSONObject> mine(Predicate<LocalDate> when) {
		// Only FwType 3 and 5 count. createTime is compared in reverse, so times 500, 900 and 700
		// sort as 900, 700, 500.
		return server.data().getJSONArray("orders").stream().map(x -> (JSONObject) x)
				.filter(o -> (o.getIntValue("FwType") == 3 || o.getIntValue("FwType") == 5) && when.test(placed(o)))
				.sorted((a, b) -> Long.compare(b.getLongValue("createTime"), a.getLongValue("createTime")))
				.collect(Collectors.toList());
	}

	/** "N单 ￥x" of the orders, x the sum of their fees. */
	private static String cost(List<JSONObject> orders) {
		// Fees come from GoodsYf with two decimals. Two orders costing 6 and 7 give "2单 ￥13.00".
		return String.format("%d单 ￥%.2f", orders.size(), orders.stream().mapToDouble(o -> o.getDoubleValue("GoodsYf")).sum());
	}

	private static String total(List<JSONObject> orders) {
		// The same count and sum in the statistic line's form; for fees 6 and 7 this gives
		// "共2单，合计￥13.00".
		return String.format("共%d单，合计￥%.2f", orders.size(), orders.stream().mapToDouble(o -> o.getDoubleValue("GoodsYf")).sum());
	}

	/** Rows "key|N单 ￥x" of the orders grouped by the key, in the order of first appearance. */
	private static List<String> grouped(List<JSONObject> orders, Function<LocalDate, String> key) {
		// A LinkedHashMap keeps keys in first-seen order. Because mine sorts newest first, the
		// groups also run newest first.
		Map<String, List<JSONObject>> g = new LinkedHashMap<>();
		orders.forEach(o -> g.computeIfAbsent(key.apply(placed(o)), k -> new ArrayList<>()).add(o));
		return g.entrySet().stream().map(e -> e.getKey() + "|" + cost(e.getValue())).collect(Collectors.toList());
	}

	private static String statistic(Activity a) {
		return ((TextView) a.findViewById(R.id.statistic)).getText().toString();
	}

	private static View byText(View v, String text) {
		// Depth-first search that returns the first TextView whose whole text equals the given
		// one, or null.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = byText(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The order numbers shown by a day's list. */
	private static List<String> numbers(Activity_OrderOfDay d) {
		// Each row's first |-separated cell, with the 订单号： prefix removed, leaves the order
		// number.
		return BalanceTest.rows(d.findViewById(R.id.mylist)).stream()
				.map(r -> r.split("\\|")[0].replace("订单号：", "")).collect(Collectors.toList());
	}

	private static List<String> numbers(List<JSONObject> orders) {
		return orders.stream().map(o -> o.getString("OrderNumber")).collect(Collectors.toList());
	}

	/** Taps the list's footer (load more). */
	private static void loadMore(ListView list) {
		ListAdapter a = list.getAdapter();
		// The footer is the adapter's last item, so clicking that position asks for the next page.
		int last = a.getCount() - 1;
		list.performItemClick(a.getView(last, null, list), last, a.getItemId(last));
	}

	private static boolean footerShown(ListView list) {
		ListAdapter a = list.getAdapter();
		// The footer counts as shown when the first child of a freshly built footer view is
		// visible.
		return ((ViewGroup) a.getView(a.getCount() - 1, null, list)).getChildAt(0).getVisibility() == View.VISIBLE;
	}

	/** Adds n orders of the shop placed today, newest last. */
	private void addToday(int n) {
		JSONObject data = server.data();
		JSONArray orders = data.getJSONArray("orders");
		for (int i = 0; i < n; i++) {
			// Ids continue from the array size plus 100. Fees rise from 6, so nine orders cost 6
			// through 14, and daysAgo 0 places them today.
			orders.add(JSONObject.parseObject("{\"id\":" + (100 + orders.size()) + ",\"FwType\":3,\"daysAgo\":0,\"time\":\"00:00\","
					+ "\"status_user\":0,\"status_express\":0,\"GoodsYf\":" + (6 + i) + ",\"StartAddress\":\"前台\","
					+ "\"Ordercontent\":\"件" + i + "\",\"address\":{\"realName\":\"张伟\",\"mobile\":\"13612345678\"}}"));
		}
		// The server is reset with the changed data so it serves the added orders.
		server.reset(data.toJSONString());
	}

	@Test
	public void myOrders() {
		signIn();
		Activity_MyOrder my = start(Activity_MyOrder.class);
		View screen = my.getWindow().getDecorView();

		// today
		byText(screen, "今日订单").performClick();
		Activity_OrderOfDay today = start(Activity_OrderOfDay.class, next(my));
		List<JSONObject> orders = mine(d -> d.equals(LocalDate.now()));
		// The day list loads later, so the check waits until some numbers appear.
		await(() -> !numbers(today).isEmpty());
		assertEquals(numbers(orders), numbers(today));
		assertEquals(total(orders), statistic(today));

		// this month, by day; a day opens its orders
		byText(screen, "月度订单").performClick();
		Activity_OrderOfMonth month = start(Activity_OrderOfMonth.class, next(my));
		ListView days = month.findViewById(R.id.mylist);
		await(() -> days.getAdapter() != null && days.getAdapter().getCount() > 2);
		orders = mine(d -> YearMonth.from(d).equals(YearMonth.now()));
		assertEquals(grouped(orders, LocalDate::toString), BalanceTest.rows(days));
		assertEquals(total(orders), statistic(month));
		// The last entry of a newest-first list is the month's oldest order, so day is the
		// earliest day with orders.
		String day = placed(orders.get(orders.size() - 1)).toString();
		BalanceTest.click(days, day);
		Activity_OrderOfDay one = start(Activity_OrderOfDay.class, next(month));
		assertEquals(day, ((TextView) one.findViewById(R.id.tv_title)).getText().toString());
		orders = mine(d -> d.toString().equals(day));
		assertEquals(numbers(orders), numbers(one));
		assertEquals(total(orders), statistic(one));

		// all time, by month; a month lists its days, a day opens its orders
		byText(screen, "历史订单").performClick();
		Activity_OrderOfHistory history = start(Activity_OrderOfHistory.class, next(my));
		ExpandableListView months = history.findViewById(R.id.mylist);
		await(() -> months.getExpandableListAdapter() != null);
		orders = mine(d -> true);
		// Months are keyed as yyyy年MM月, and each group view's texts must equal grouped's row for
		// that month.
		DateTimeFormatter ym = DateTimeFormatter.ofPattern("yyyy年MM月");
		ExpandableListAdapter a = months.getExpandableListAdapter();
		List<String> shown = new ArrayList<>();
		for (int g = 0; g < a.getGroupCount(); g++) {
			shown.add(texts(a.getGroupView(g, false, null, months)));
		}
		assertEquals(grouped(orders, d -> d.format(ym)), shown);
		assertEquals(total(orders), statistic(history));
		int last = a.getGroupCount() - 1;
		String lastMonth = placed(orders.get(orders.size() - 1)).format(ym);
		List<JSONObject> inMonth = mine(d -> d.format(ym).equals(lastMonth));
		// The last group is the oldest month. Its first child view is itself a ListView of that
		// month's days.
		ListView daysOfMonth = (ListView) a.getChildView(last, 0, true, null, months);
		assertEquals(grouped(inMonth, LocalDate::toString), BalanceTest.rows(daysOfMonth));
		// inMonth is newest first, so first is the latest day of the oldest month.
		String first = placed(inMonth.get(0)).toString();
		BalanceTest.click(daysOfMonth, first);
		one = start(Activity_OrderOfDay.class, next(history));
		assertEquals(numbers(mine(d -> d.toString().equals(first))), numbers(one));
	}

	@Test
	public void todayPagingEnds() {
		// 12 today: a full page, then a short last one
		addToday(9);
		signIn();
		Activity_OrderOfDay today = start(Activity_OrderOfDay.class);
		ListView list = today.findViewById(R.id.mylist);
		List<JSONObject> orders = mine(d -> d.equals(LocalDate.now()));
		await(() -> numbers(today).size() == 10);
		assertEquals(numbers(orders.subList(0, 10)), numbers(today));
		assertEquals(total(orders), statistic(today));
		assertTrue(footerShown(list));
		loadMore(list);
		await(() -> numbers(today).size() == 12);
		assertEquals(numbers(orders), numbers(today));
		assertFalse(footerShown(list));
		assertEquals(total(orders), statistic(today));

		// 20 today: two full pages, then an empty one
		addToday(17);
		Activity_OrderOfDay again = start(Activity_OrderOfDay.class);
		ListView list2 = again.findViewById(R.id.mylist);
		await(() -> numbers(again).size() == 10);
		loadMore(list2);
		await(() -> numbers(again).size() == 20);
		assertTrue(footerShown(list2));
		loadMore(list2);
		await(() -> !footerShown(list2));
		// After the last load, the list must hold every order of today, in server order, with no
		// gaps or repeats.
		assertEquals(numbers(mine(d -> d.equals(LocalDate.now()))), numbers(again));

		// setting a day list's orders replaces the ones it shows
		List<Order> some = JSON.parseArray(JSON.toJSONString(orders), Order.class);
		Adapter_MyOrder_Day ad = new Adapter_MyOrder_Day(again, new ArrayList<>(some.subList(0, 3)));
		// setDataAndUpdateUI replaces the three starting orders rather than adding to them.
		ad.setDataAndUpdateUI(some.subList(3, 5));
		idle();
		assertEquals(some.subList(3, 5), ad.getListdata());
	}

	@Test
	public void loadFails() {
		// the first load fails: the list or a failure shows, not an endless loading cover
		signIn();
		// breakAction makes the named server action fail. The day screen must still show its list,
		// and the month and history screens must show the load-failed text.
		server.breakAction("getOrderOfToday", 0, "");
		Activity_OrderOfDay failed = start(Activity_OrderOfDay.class);
		assertEquals(View.VISIBLE, failed.findViewById(R.id.mylist).getVisibility());
		server.breakAction("getOrderOfMonth", 0, "");
		Activity_OrderOfMonth month = start(Activity_OrderOfMonth.class);
		assertTrue(texts(month.getWindow().getDecorView()).contains(month.getString(R.string.view_load_failed)));
		server.breakAction("getOrderOfHistory", 0, "");
		Activity_OrderOfHistory history = start(Activity_OrderOfHistory.class);
		assertTrue(texts(history.getWindow().getDecorView()).contains(month.getString(R.string.view_load_failed)));

		// loading more fails, then works again: the failed page is the one loaded next
		addToday(9);
		Activity_OrderOfDay today = start(Activity_OrderOfDay.class);
		ListView list = today.findViewById(R.id.mylist);
		await(() -> numbers(today).size() == 10);
		server.breakAction("getOrderOfToday", 0, "");
		loadMore(list);
		await(() -> true);
		// Resetting with the current data makes the action work again. The final check only passes
		// if the failed page is the one requested next.
		server.reset(server.data().toJSONString());
		loadMore(list);
		await(() -> true);
		assertEquals(numbers(mine(d -> d.equals(LocalDate.now()))), numbers(today));
	}
}
