/*
 * Checks the order detail screen and the cancel flow against orders in the server's data. The
 * helpers order, rows and row come statically from OrdersTest. A detail screen is reached either
 * from a day list's detail button or built directly with an Order parsed from the server JSON. The
 * assertions read stage colours, labels, amounts and the courier dialog. Failure cases break one
 * server action or corrupt the start location. The cancel test follows a row through
 * Activity_Refund and back to the still-open day list.
 */
package com.torvalia.shopmanager;

import static com.torvalia.shopmanager.OrdersTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torvalia.shopmanager.model.Order;
import com.torvalia.shopmanager.view.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 23 and 24: an order's detail screen, and cancelling an order from a day's list. */
public class OrderDetailTest extends AppTest {

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static int color(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getCurrentTextColor();
	}

	static Activity_OrderDetail detail(int id) {
		// The server's JSON for the id is parsed into an Order and passed in the order extra.
		Order o = JSON.parseObject(order(id).toJSONString(), Order.class);
		return start(Activity_OrderDetail.class, new Intent().putExtra("order", o));
	}

	@Test
	public void errandOrderDetailWithCourier() {
		signIn();
		Activity_OrderOfDay day = start(Activity_OrderOfDay.class);
		XListView l = day.findViewById(R.id.mylist);
		await(() -> rows(l).size() == 3);
		row(l, 21).findViewById(R.id.btn_detail).performClick();
		Intent i = next(day);
		assertEquals(Activity_OrderDetail.class.getName(), i.getComponent().getClassName());
		// Built by hand so the screen also receives window focus. The dialog shown right after
		// setup is the one waited on to close, together with a non-empty distance text.
		Activity_OrderDetail d = Robolectric.buildActivity(Activity_OrderDetail.class, i).setup().windowFocusChanged(true).get();
		Dialog loading = ShadowDialog.getLatestDialog();
		await(() -> !loading.isShowing() && text(d, R.id.tv_paotui_destence).length() > 0);

		int main = d.getResources().getColor(R.color.color_main);
		// Order 21 is at the push stage, so that label has the main colour and the finished label
		// does not.
		assertEquals(main, color(d, R.id.tv_push));
		assertNotEquals(main, color(d, R.id.tv_finish));
		assertEquals(order(21).getString("OrderNumber"), text(d, R.id.tv_order_num));
		assertEquals("北京市海淀区中关村大街27号 前台", text(d, R.id.tv_start));
		assertEquals("海淀区海淀大街38号 创业大厦6层", text(d, R.id.tv_end));
		assertEquals("￥10.0", text(d, R.id.tv_total));
		assertEquals("0.74公里", text(d, R.id.tv_paotui_destence));
		assertEquals("文件袋一个", text(d, R.id.tv_tags));

		d.findViewById(R.id.tv_phone).performClick();
		// Tapping the phone starts an intent with a tel: URI for the order's number.
		assertEquals("tel:18611223344", next(d).getDataString());
		d.findViewById(R.id.layout_push).performClick();
		View courier = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// The courier dialog lists id, name and phone. On failure the assertion message prints the
		// dialog's full text.
		assertTrue(texts(courier), texts(courier).contains("工号：PT0021|姓名：王强|电话：|13911112222"));
		courier.findViewById(R.id.layout_phone).performClick();
		Intent dial = next(d);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13911112222", dial.getDataString());
	}

	@Test
	public void shopOrderDetailAndStages() {
		signIn();
		Activity_OrderDetail d = detail(6);
		await(() -> text(d, R.id.tv_paotui_destence).length() > 0);
		int main = d.getResources().getColor(R.color.color_main);
		// Order 6 is finished, so its finished label has the main colour and reads 已完成.
		assertEquals(main, color(d, R.id.tv_finish));
		assertEquals("已完成", text(d, R.id.tv_finish));
		String goods = texts(d.findViewById(R.id.layout_product));
		assertTrue(goods, goods.contains("老街面馆|牛肉面|1份|￥19.0|清汤面|1份|￥13.0|酸梅汤|2份|￥11.0"));
		assertEquals("￥46.0", text(d, R.id.tv_total));
		assertEquals("0.74公里", text(d, R.id.tv_paotui_destence));

		// Order 20 is cancelled and paid on delivery.
		Activity_OrderDetail c = detail(20);
		assertEquals("订单取消", text(c, R.id.tv_finish));
		assertEquals("货到付款", text(c, R.id.tv_pay));
	}

	@Test
	public void courierOrMapMissing() {
		signIn();
		// the courier's info cannot be loaded: tapping the push stage shows nothing
		server.breakAction("getPusherInfo", 0, "");
		Order o = JSON.parseObject(order(21).toJSONString(), Order.class);
		Activity_OrderDetail d = Robolectric.buildActivity(Activity_OrderDetail.class, new Intent().putExtra("order", o)).setup().windowFocusChanged(true).get();
		await(() -> true);
		d.findViewById(R.id.layout_push).performClick();
		// With the courier lookup broken, tapping the push stage leaves the latest dialog closed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// malformed start coordinates: an error toast, and the screen still closes
		o.setStartLocation("{\"lat\":");
		// A truncated JSON start location makes setup show an error toast. Destroying the
		// controller checks that the screen still closes.
		ActivityController<Activity_OrderDetail> c = Robolectric.buildActivity(Activity_OrderDetail.class, new Intent().putExtra("order", o)).setup();
		assertTrue(toast(), toast().startsWith("出现错误"));
		c.destroy();
	}

	@Test
	public void cancelNeedsAReasonAndUpdatesTheRow() {
		signIn();
		Activity_OrderOfDay day = start(Activity_OrderOfDay.class);
		XListView l = day.findViewById(R.id.mylist);
		await(() -> rows(l).size() == 3);
		// XListView wraps its adapter in a HeaderViewListAdapter, so the orders are read from the
		// wrapped one.
		ListAdapter ad = ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter();
		int pos = 0;
		while (((Order) ad.getItem(pos)).getId() != 22) {
			pos++;
		}
		// The position of order 22 in the wrapped adapter picks its row; its disable button opens
		// Activity_Refund.
		rows(l).get(pos).findViewById(R.id.btn_disable).performClick();
		Activity_Refund r = start(Activity_Refund.class, next(day));
		assertEquals("订单取消原因/备注：", text(r, R.id.tv_lable));
		// The cost layout stays hidden when cancelling.
		assertEquals(View.GONE, r.findViewById(R.id.layout_coast).getVisibility());

		r.findViewById(R.id.tv_btn_submit).performClick();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请输入取消订单原因和备注！", shadowOf(alert).getMessage().toString());
		// Without a reason an alert appears, and the order's status_express on the server stays 0.
		assertEquals(0, order(22).getIntValue("status_express"));

		((EditText) r.findViewById(R.id.edit_content)).setText("客户不要了");
		r.findViewById(R.id.tv_btn_submit).performClick();
		await(r::isFinishing);
		assertEquals("申请已提交，等待审核", toast());
		// A submitted reason sets status_express to 4 and is stored as refund_tags. The row in the
		// still-open day list then shows the review state.
		assertEquals(4, order(22).getIntValue("status_express"));
		assertEquals("客户不要了", order(22).getString("refund_tags"));
		assertTrue(texts(rows(l).get(pos)).contains("取消审核中"));
	}
}
