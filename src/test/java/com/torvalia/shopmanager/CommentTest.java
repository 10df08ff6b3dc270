package com.torvalia.shopmanager;

import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/** Job 25: the shop's reviews, their filters and their paging. */
public class CommentTest extends AppTest {

	private Activity_Business_Comment a;
	private ListView list;

	/** Opens the reviews as the user does: the first page loads once the window has focus. */
	private void open() {
		signIn();
		a = Robolectric.buildActivity(Activity_Business_Comment.class).setup().windowFocusChanged(true).get();
		list = a.findViewById(R.id.mylist);
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 3 || list.getVisibility() == View.GONE);
	}

	/** The reviewers of the server's reviews that match, newest first, limited to the first n. */
	private static List<String> reviews(int n, Predicate<JSONObject> which) {
		return server.data().getJSONArray("comments").stream().map(x -> (JSONObject) x)
				.sorted((x, y) -> Long.compare(y.getLongValue("createTime"), x.getLongValue("createTime")))
				.limit(n).filter(which).map(c -> c.getString("username")).collect(Collectors.toList());
	}

	private static Predicate<JSONObject> grade(int g) {
		return c -> c.getIntValue("grade") == g;
	}

	private static final Predicate<JSONObject> WITH_TEXT = c -> !c.getString("Pl_content").isEmpty();

	/** The reviewers shown in the list. */
	private List<String> shown() {
		return BalanceTest.rows(list).stream().map(r -> r.split("\\|")[0]).collect(Collectors.toList());
	}

	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private String counts() {
		return text(R.id.tv_all) + text(R.id.tv_hao) + text(R.id.tv_zhong) + text(R.id.tv_cha);
	}

	private String counts(int n) {
		return "全部(" + reviews(n, c -> true).size() + ")好评(" + reviews(n, grade(1)).size() + ")中评("
				+ reviews(n, grade(2)).size() + ")差评(" + reviews(n, grade(3)).size() + ")";
	}

	private ListAdapter adapter() {
		return list.getAdapter();
	}

	/** Taps the list's footer (load more) and waits until the list changed or a toast came. */
	private void loadMore() {
		ListAdapter before = adapter();
		CharSequence toast = toast();
		int last = before.getCount() - 1;
		list.performItemClick(before.getView(last, null, list), last, 0);
		await(() -> adapter() != before || toast() != toast);
	}

	private boolean footerShown() {
		return ((ViewGroup) adapter().getView(adapter().getCount() - 1, null, list)).getChildAt(0).getVisibility() == View.VISIBLE;
	}

	@Test
	public void reviewsAndFilters() {
		open();
		assertEquals(reviews(10, c -> true), shown());
		assertEquals(counts(10), counts());
		a.findViewById(R.id.lable_hao).performClick();
		assertEquals(reviews(10, grade(1)), shown());
		a.findViewById(R.id.lable_cha).performClick();
		assertEquals(reviews(10, grade(3)), shown());

		// only reviews with text, applied when a grade is chosen
		adapter().getView(1, null, list).findViewById(R.id.img_btn).performClick();
		a.findViewById(R.id.lable_zhong).performClick();
		assertEquals(reviews(10, grade(2).and(WITH_TEXT)), shown());
		a.findViewById(R.id.lable_all).performClick();
		assertEquals(reviews(10, WITH_TEXT), shown());
		adapter().getView(1, null, list).findViewById(R.id.img_btn).performClick();
		a.findViewById(R.id.lable_hao).performClick();
		assertEquals(reviews(10, grade(1)), shown());
	}

	@Test
	public void pagingEnds() {
		// 12 reviews: a full page, then a short one, which ends the paging; the chosen grade stays
		open();
		assertTrue(footerShown());
		a.findViewById(R.id.lable_cha).performClick();
		loadMore();
		assertEquals(reviews(12, grade(3)), shown());
		assertEquals(counts(12), counts());
		loadMore();
		assertEquals("没有更多了", toast());
		assertFalse(footerShown());
		// a refresh starts the paging again
		a.onRefresh();
		await(() -> true);
		assertTrue(footerShown());
		loadMore();
		assertEquals(counts(12), counts());

		// 10 reviews: the empty second page ends it
		JSONArray comments = server.data().getJSONArray("comments");
		comments.remove(11);
		comments.remove(10);
		open();
		loadMore();
		assertEquals("没有更多了", toast());
		assertFalse(footerShown());
		assertEquals(reviews(10, c -> true), shown());

		// none: the list is hidden
		comments.clear();
		open();
		assertEquals(View.GONE, list.getVisibility());
	}

	/** A failed first load leaves the grade tabs usable; a failed next page is asked for again on the next pull. */
	@Test
	public void failedLoads() {
		server.breakAction("comment", 0, "");
		signIn();
		a = Robolectric.buildActivity(Activity_Business_Comment.class).setup().windowFocusChanged(true).get();
		list = a.findViewById(R.id.mylist);
		await(() -> true);
		assertEquals("网络连接失败，请检查网络后重试！", toast());
		a.findViewById(R.id.lable_hao).performClick();
		assertTrue(shown().isEmpty());

		loadSample();
		open();
		server.breakAction("comment", 200, "{\"status\":false,\"message\":\"x\",\"data\":\"\"}");
		loadMore();
		assertEquals("x", toast());
		loadSample();
		loadMore();
		assertEquals(reviews(12, c -> true), shown());
		// a failed refresh keeps the pages shown, and the next pull goes on after them
		server.breakAction("comment", 0, "");
		a.onRefresh();
		await(() -> true);
		loadSample();
		loadMore();
		assertEquals(reviews(12, c -> true), shown());
	}
}
