/*
 * Drives the order centre of the business main screen under Robolectric, against the test server's
 * order data. It checks the new, completed and failed lists, marking an order handled, paging,
 * pull to refresh, session end and printing a receipt from a row. The helpers first find the order
 * centre fragment, then the child page of a given type, then its XListView. They read rows by
 * asking the wrapped adapter to build each view. Orders are matched by the last four digits of
 * their order number. Tests change server.data() before or between steps, and call mend after
 * breakAction before a step that must succeed.
 */
package com.torvalia.shopmanager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torvalia.shopmanager.adapter.Adapter_Business_Order;
import com.torvalia.shopmanager.fragment.Fragment_Business_Order;
import com.torvalia.shopmanager.fragment.Fragment_Business_Order_Fail;
import com.torvalia.shopmanager.fragment.Fragment_Business_Order_New;
import com.torvalia.shopmanager.fragment.Fragment_Business_Order_Success;
import com.torvalia.shopmanager.model.Order;
import com.torvalia.shopmanager.model.PrintDevice;
import com.torvalia.shopmanager.view.XListView;

import org.junit.Test;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Jobs 6, 7 and 9: the order centre's three lists, marking an order handled, printing from a row. */
public class OrdersTest extends AppTest {

	/**
	 * Searches only the order centre's child fragments and returns the first instance of the type,
	 * or null. It throws NullPointerException if the activity has no order centre.
	 */
	static <T extends Fragment> T page(Activity_Main_Business a, Class<T> type) {
		for (Fragment c : orderCentre(a).getChildFragmentManager().getFragments()) {
			if (type.isInstance(c)) {
				return type.cast(c);
			}
		}
		return null;
	}

	/**
	 * Returns the first Fragment_Business_Order among the activity's top-level fragments, or null;
	 * page, tab and list all start from here.
	 */
	static Fragment orderCentre(Activity_Main_Business a) {
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (f instanceof Fragment_Business_Order) {
				return f;
			}
		}
		return null;
	}

	/** Opens a tab of the order centre by its label. */
	static void tab(Activity_Main_Business a, int label) {
		// The label is a view id inside the order centre's own view, such as R.id.tv_succcess.
		// idle is called after the click, before the caller looks up the page that tab shows.
		orderCentre(a).getView().findViewById(label).performClick();
		idle();
	}

	static XListView list(Activity_Main_Business a, Class<? extends Fragment> type) {
		View v = page(a, type).getView();
		// When the page's root view is not an XListView, the list is looked up by
		// R.id.mOrderSuccessLV, whatever the page type.
		return (XListView) (v instanceof XListView ? v : v.findViewById(R.id.mOrderSuccessLV));
	}

	/** The rows the list shows, each built by the list's adapter. */
	static List<View> rows(ListView l) {
		List<View> rows = new ArrayList<>();
		// Only a list whose adapter is a HeaderViewListAdapter yields rows; any other adapter, or
		// none, gives an empty list.
		if (l.getAdapter() instanceof HeaderViewListAdapter) {
			BaseAdapter ad = (BaseAdapter) ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter();
			// Only the wrapped adapter is asked, so header and footer are left out. Views are
			// built from last to first and each goes in at index 0, so the result keeps adapter
			// order. A null convertView makes every row a fresh view.
			for (int i = ad == null ? 0 : ad.getCount() - 1; i >= 0; i--) {
				rows.add(0, ad.getView(i, null, l));
			}
		}
		return rows;
	}

	/** The row of the order with this id (order numbers end with the id). */
	static View row(ListView l, int id) {
		for (View r : rows(l)) {
			// %04d pads the id to four digits. For example, the copied order 21 has number
			// 26030512000021 and matches the suffix 0021.
			if (texts(r.findViewById(R.id.order_code)).endsWith(String.format("%04d", id))) {
				return r;
			}
		}
		return null;
	}

	/** The ids of the orders shown, sorted (orders of today may share a time). */
	static List<Integer> ids(ListView l) {
		List<Integer> ids = new ArrayList<>();
		for (View r : rows(l)) {
			String n = texts(r.findViewById(R.id.order_code));
			// The last four characters become the id, so a number ending in 0013 gives 13. Sorting
			// afterwards makes comparisons independent of the display order.
			ids.add(Integer.valueOf(n.substring(n.length() - 4)));
		}
		Collections.sort(ids);
		return ids;
	}

	static int image(View row, int id) {
		// Reads, through Robolectric's shadow, the resource id the drawable was created from, so
		// tests compare it with R.mipmap constants.
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static JSONObject order(int id) {
		// Walks the orders array held in server.data() and returns the element itself, so tests
		// that put on it change what the server serves next.
		for (Object o : server.data().getJSONArray("orders")) {
			if (((JSONObject) o).getIntValue("id") == id) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	/** Drags the list down past its header and lets go, as a pull to refresh. */
	static void pull(XListView l) {
		// Sends a down at y 10, moves every 50 pixels from 50 to 400, then an up at 400: a
		// 390-pixel drag downward. Event times reuse the y values, and the up comes at 500.
		l.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int y = 50; y <= 400; y += 50) {
			l.dispatchTouchEvent(MotionEvent.obtain(0, y, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		l.dispatchTouchEvent(MotionEvent.obtain(0, 500, MotionEvent.ACTION_UP, 10, 400, 0));
	}

	/** Drags the list up and lets go, as a pull to load more. */
	static void pullUp(XListView l) {
		// The mirror of pull: a down at y 400, moves up to y 0 in 50-pixel steps with event times
		// 50 to 400, and an up at y 0 at time 500.
		l.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 400, 0));
		for (int y = 350; y >= 0; y -= 50) {
			l.dispatchTouchEvent(MotionEvent.obtain(0, 400 - y, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		l.dispatchTouchEvent(MotionEvent.obtain(0, 500, MotionEvent.ACTION_UP, 10, 0, 0));
	}

	static View footer(XListView l) {
		// The footer is the last item of the outer, header-wrapping adapter, so it is built fresh
		// at getCount() - 1 rather than read from the screen.
		return l.getAdapter().getView(l.getAdapter().getCount() - 1, null, l);
	}

	/** Taps the list's footer, which loads the next page. */
	static void loadMore(XListView l) {
		// An item click at the footer's position, with id 0, starts the next page without any
		// scrolling.
		l.performItemClick(footer(l), l.getAdapter().getCount() - 1, 0);
	}

	static boolean footerShown(XListView l) {
		// Judges by the footer's first child, not by the footer view itself.
		return ((ViewGroup) footer(l)).getChildAt(0).getVisibility() == View.VISIBLE;
	}

	/** True while the list's header (top) or footer shows its spinner. */
	static boolean spinning(XListView l, boolean top) {
		// Position 0 of the outer adapter is the header. The spinner is taken to be the first
		// child of that view's first child.
		View v = top ? l.getAdapter().getView(0, null, l) : footer(l);
		return ((ViewGroup) ((ViewGroup) v).getChildAt(0)).getChildAt(0).getVisibility() == View.VISIBLE;
	}

	static void mend() {
		// Called after breakAction, before the step that is meant to get a normal reply.
		server.reset(server.data().toJSONString());
	}

	static PrintDevice printer() {
		// This serial and key are the printer the tests treat as valid. setKey("wrong") on the
		// same device gives the refused case.
		PrintDevice d = new PrintDevice().setSn_code("918500001").setKey("a1b2c3d4");
		d.setOnuse(true);
		return d;
	}

	@Test
	public void newOrdersHandleRefreshAndSessionEnd() {
		// Order 1 starts with status_business 3 in its attache JSON. Handling it must turn this
		// into "3,7", as asserted below.
		order(1).put("attache", "{\"status_business\":\"3\"}");
		signIn();
		Activity_Main_Business a = start(Activity_Main_Business.class);
		XListView l = list(a, Fragment_Business_Order_New.class);
		await(() -> rows(l).size() == 3);
		assertEquals(Arrays.asList(1, 2, 3), ids(l));
		assertTrue(texts(row(l, 1)).contains("张伟(先生)|13612345678|地址：海淀区中关村南大街5号 2号楼1203"));
		assertTrue(texts(row(l, 1)).contains("￥46.5"));
		// Order 2 already shows the handled tag, and its handle button has no click listener.
		assertEquals(R.mipmap.imgtag_business_handled, image(row(l, 2), R.id.img_tag));
		assertFalse(row(l, 2).findViewById(R.id.tv_deal).hasOnClickListeners());

		assertEquals(R.mipmap.imgtag_business_unhandler, image(row(l, 1), R.id.img_tag));
		row(l, 1).findViewById(R.id.tv_deal).performClick();
		await(() -> "订单已处理".equals(toast()));
		assertEquals("{\"status_business\":\"3,7\"}", order(1).getString("attache"));
		assertEquals(R.mipmap.imgtag_business_handled, image(row(l, 1), R.id.img_tag));
		assertFalse(row(l, 1).findViewById(R.id.tv_deal).hasOnClickListeners());

		// Order 3 with status_express 3 is left out of the next refresh, which leaves ids 1 and 2.
		order(3).put("status_express", 3);
		pull(l);
		await(() -> rows(l).size() == 2);
		assertEquals(Arrays.asList(1, 2), ids(l));

		// After a token the server rejects, the next refresh ends the session: the activity
		// finishes, login starts next and the stored user is cleared.
		MyApplication.getInstence().getUser_business().setToken("stale");
		pull(l);
		await(a::isFinishing);
		assertEquals(Activity_Login.class.getName(), next(a).getComponent().getClassName());
		assertNull(MyApplication.getInstence().getUser_business());
	}

	@Test
	public void newOrdersAfterFailedReplies() {
		signIn();
		new Fragment_Business_Order_Success().setUserVisibleHint(true);
		Activity_Main_Business a = start(Activity_Main_Business.class);
		List<Order> shown = new ArrayList<>(Arrays.asList(new Order(), new Order()));
		// setDataAndUpdateUI replaces the contents of the list the adapter was built with, so two
		// orders become one.
		new Adapter_Business_Order(a, shown).setDataAndUpdateUI(Arrays.asList(new Order()));
		idle();
		assertEquals(1, shown.size());
		XListView l = list(a, Fragment_Business_Order_New.class);
		await(() -> rows(l).size() == 3);
		// With updateOrderAttache broken (status 0, empty body), the tap must leave row 1 with its
		// unhandled tag.
		server.breakAction("updateOrderAttache", 0, "");
		row(l, 1).findViewById(R.id.tv_deal).performClick();
		await(() -> true);
		assertEquals(R.mipmap.imgtag_business_unhandler, image(row(l, 1), R.id.img_tag));

		server.breakAction("getOrder_new", 0, "");
		pull(l);
		await(() -> true);
		// After a failed refresh, the header spinner must not be left showing.
		assertFalse(spinning(l, true));
	}

	@Test
	public void completedOrdersPagedAfterFailedReplies() {
		// The first completed-orders request is broken, so the tab opens empty; mend then lets
		// later requests reach the data.
		server.breakAction("getOrder_Success", 0, "");
		signIn();
		Activity_Main_Business a = start(Activity_Main_Business.class);
		tab(a, R.id.tv_succcess);
		XListView s = list(a, Fragment_Business_Order_Success.class);
		await(() -> true);
		mend();
		pullUp(s);
		await(() -> true);
		// A pull up on an empty list adds no rows.
		assertEquals(0, rows(s).size());
		pull(s);
		await(() -> rows(s).size() == 10);
		// A refresh followed straight away by a footer tap still ends with the single first page,
		// ids 4 to 13, with no duplicates.
		pull(s);
		loadMore(s);
		await(() -> true);
		assertEquals(Arrays.asList(4, 5, 6, 7, 8, 9, 10, 11, 12, 13), ids(s));

		server.breakAction("getOrder_Success", 0, "");
		loadMore(s);
		await(() -> true);
		// A failed next-page request must hide the footer spinner. After mend, the next tap
		// appends ids 14 to 17, for 14 rows.
		assertFalse(spinning(s, false));
		mend();
		loadMore(s);
		await(() -> rows(s).size() == 14);
	}

	@Test
	public void failedOrdersPagedAfterFailedReplies() {
		// Adds nine copies of order 18, ids 21 to 29. With 18 to 20 that makes 12 failed orders: a
		// page of 10, then 2 more.
		for (int id = 21; id <= 29; id++) {
			server.data().getJSONArray("orders").add(JSON.parseObject(order(18).toJSONString()).fluentPut("id", id)
					.fluentPut("OrderNumber", "260305120000" + id));
		}
		server.breakAction("getOrder_Fail", 0, "");
		signIn();
		Activity_Main_Business a = start(Activity_Main_Business.class);
		tab(a, R.id.tv_fail);
		XListView f = list(a, Fragment_Business_Order_Fail.class);
		await(() -> true);
		mend();
		pullUp(f);
		await(() -> true);
		pull(f);
		pullUp(f);
		await(() -> true);
		assertEquals(10, rows(f).size());

		server.breakAction("getOrder_Fail", 0, "");
		loadMore(f);
		await(() -> true);
		assertFalse(spinning(f, false));
		// This reply has HTTP status 200, but the body's status is false; the refresh must still
		// stop the header spinner.
		server.breakAction("getOrder_Fail", 200, "{\"status\":false,\"message\":\"x\"}");
		pull(f);
		await(() -> true);
		assertFalse(spinning(f, true));
		mend();
		loadMore(f);
		await(() -> rows(f).size() == 12);
	}

	@Test
	public void completedAndFailedOrdersPaged() {
		signIn();
		Activity_Main_Business a = start(Activity_Main_Business.class);
		tab(a, R.id.tv_succcess);
		XListView s = list(a, Fragment_Business_Order_Success.class);
		await(() -> rows(s).size() == 10);
		assertEquals(Arrays.asList(4, 5, 6, 7, 8, 9, 10, 11, 12, 13), ids(s));
		assertEquals(R.mipmap.order_tag_success, image(rows(s).get(0), R.id.img_status));
		loadMore(s);
		await(() -> rows(s).size() == 14);
		assertEquals(Arrays.asList(4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17), ids(s));

		tab(a, R.id.tv_fail);
		XListView f = list(a, Fragment_Business_Order_Fail.class);
		await(() -> rows(f).size() == 3);
		assertEquals(Arrays.asList(18, 19, 20), ids(f));
		assertEquals(R.mipmap.order_tag_fail, image(rows(f).get(2), R.id.img_status));
	}

	@Test
	public void pagingStopsAtTheLastPage() {
		// Removing ids 14 to 17 leaves exactly ten completed orders, so the first page is full and
		// the next one is empty.
		server.data().getJSONArray("orders").removeIf(o -> ((JSONObject) o).getIntValue("id") >= 14
				&& ((JSONObject) o).getIntValue("id") <= 17);
		signIn();
		Activity_Main_Business a = start(Activity_Main_Business.class);
		tab(a, R.id.tv_succcess);
		XListView s = list(a, Fragment_Business_Order_Success.class);
		await(() -> rows(s).size() == 10);
		assertTrue(footerShown(s));
		// A full first page of ten may have more after it, so the tap sends a request; its empty
		// reply brings the toast and hides the footer.
		loadMore(s);
		await(() -> "没有更多了！".equals(toast()));
		assertFalse(footerShown(s));
		assertEquals(10, rows(s).size());

		// a first page shorter than a page is the last one: no further request
		tab(a, R.id.tv_fail);
		XListView f = list(a, Fragment_Business_Order_Fail.class);
		await(() -> rows(f).size() == 3);
		loadMore(f);
		// idle is enough here, since a short first page sends no request.
		idle();
		assertEquals("没有更多了", toast());
		assertFalse(footerShown(f));
		assertEquals(3, rows(f).size());
	}

	@Test
	public void printOrderFromTheList() {
		signIn();
		Activity_Main_Business a = start(Activity_Main_Business.class);
		XListView l = list(a, Fragment_Business_Order_New.class);
		await(() -> rows(l).size() == 3);
		// With no device set in Global, the print button only shows a toast.
		row(l, 1).findViewById(R.id.tv_print).performClick();
		idle();
		assertEquals("还没有使用中的打印机", toast());

		// A device with the wrong key is refused, with a message that names its serial.
		Global.getInstance().setDevices(printer().setKey("wrong"));
		row(l, 1).findViewById(R.id.tv_print).performClick();
		await(() -> "请确认打印机：918500001已打开，并工作正常".equals(toast()));

		Global.getInstance().setDevices(printer());
		row(l, 1).findViewById(R.id.tv_print).performClick();
		// server.printed() collects each print request; each holds sn and content.
		await(() -> server.printed().size() == 1);
		await(() -> "服务器接收订单成功".equals(toast()));
		assertEquals("918500001", server.printed().get(0).getString("sn"));
		assertTrue(server.printed().get(0).getString("content").contains("牛肉面"));
	}

	@Test
	public void receiptLinesAndTotals() {
		// Builds the creation time in the system zone for orders 1 and 3, so the printed order
		// time reads the same local time on any machine.
		long t = LocalDateTime.of(2024, 3, 5, 14, 5).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
		order(1).put("createTime", t);
		order(3).put("createTime", t);
		// Order 3's good gets price 1.1 and no packaging charge. Three portions make 3 × 1.1,
		// which is 3.3000000000000003 in double, yet the row and receipt must show 3.3.
		order(3).getJSONArray("ordergoods").getJSONObject(0).fluentPut("GoodsPrice", 1.1).put("BaoZhuang", 0);
		signIn();
		Activity_Main_Business a = start(Activity_Main_Business.class);
		Global.getInstance().setDevices(printer());
		XListView l = list(a, Fragment_Business_Order_New.class);
		await(() -> rows(l).size() == 3);
		assertTrue(texts(row(l, 3)).contains("X3份|￥3.3|合计：|￥3.3|"));
		row(l, 1).findViewById(R.id.tv_print).performClick();
		await(() -> server.printed().size() == 1);
		row(l, 3).findViewById(R.id.tv_print).performClick();
		await(() -> server.printed().size() == 2);
		String qr = "<QR>http://a.app.qq.com/o/simple.jsp?pkgname=com.example.shop</QR>";
		String head = "<CB>老街面馆</CB><BR><L>地址：北京市海淀区中关村大街27号 一层</L><BR><BR>名称　　　　　   数量 金额￥<BR>"
				+ "--------------------------------<BR>";
		// The fixed gap between a good's name and its quantity on each receipt line.
		String pad = "            ";
		// Order 1's receipt: 2 portions of 牛肉面 at 38.0 plus 1 of 拍黄瓜 at 8.5 add up to 46.5, the
		// total also shown in its list row.
		assertEquals(head + "牛肉面" + pad + "2份  38.0<BR>拍黄瓜" + pad + "1份  8.5<BR>备注：少放辣<BR>"
				+ "--------------------------------<BR>合计：46.5元<BR>付款方式：支付宝付款<BR>"
				+ "送货地点：海淀区中关村南大街5号 2号楼1203<BR>联系电话：13612345678<BR>订餐时间：2024-03-05 14:05:00<BR>" + qr,
				server.printed().get(0).getString("content"));
		assertEquals(head + "清汤面" + pad + "3份  3.3<BR>备注：多加香菜<BR>"
				+ "--------------------------------<BR>合计：3.3元<BR>付款方式：货到付款<BR>"
				+ "送货地点：海淀区海淀大街38号 创业大厦6层<BR>联系电话：18611223344<BR>订餐时间：2024-03-05 14:05:00<BR>" + qr,
				server.printed().get(1).getString("content"));
	}
}
