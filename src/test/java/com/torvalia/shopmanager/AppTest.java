package com.torvalia.shopmanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.RequestQueue;
import com.torvalia.shopmanager.model.Business;
import com.torvalia.shopmanager.util.MyHttp;
import com.torvalia.shopmanager.util.nohttp.CallServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;
import stubserver.ShopServer;

/**
 * Base of the app's tests: one stub shop server on 127.0.0.1 for the whole run (the app reads its
 * address once, from the shopmanager.server and shopmanager.printer settings), reloaded with the
 * sample data before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected static ShopServer server;
	protected static String sample;
	protected static final String TOKEN = "test-token";

	static {
		try {
			sample = new String(Files.readAllBytes(Paths.get("stubs/server/sample-data.json")), StandardCharsets.UTF_8);
			server = new ShopServer(sample);
			int port = server.start(0);
			System.setProperty("shopmanager.server", "http://127.0.0.1:" + port + "/paotui");
			System.setProperty("shopmanager.printer", "http://127.0.0.1:" + port);
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	@Before
	public void loadSample() {
		JSONObject data = JSON.parseObject(sample);
		data.getJSONObject("shop").put("token", TOKEN);
		server.reset(data.toJSONString());
	}

	@After
	public void clearGlobals() throws Exception {
		// replies still on their way are handled now, not in the next test
		for (long end = System.currentTimeMillis() + 10000; inFlight() && System.currentTimeMillis() < end; Thread.sleep(20)) {
			idle();
		}
		java.lang.reflect.Field f = EventBus.class.getDeclaredField("defaultInstance");
		f.setAccessible(true);
		f.set(null, null);
		Global.getInstance().setDevices(null);
	}

	/** Saves the sample shop as the logged-in one, as a login does. */
	protected Business signIn() {
		Business shop = JSON.parseObject(server.data().getJSONObject("shop").toJSONString(), Business.class);
		shop.setToken(TOKEN);
		MyApplication.getInstence().setUser_business(shop);
		return shop;
	}

	protected static <T extends Activity> T start(Class<T> type) {
		return start(type, null);
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> c = intent == null ? Robolectric.buildActivity(type) : Robolectric.buildActivity(type, intent);
		T a = c.setup().get();
		await(() -> true);
		return a;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the main looper until the condition holds and every request the app has in flight has
	 * been answered and its reply handled, so that a later reply cannot change what the test acts on.
	 */
	protected static void await(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (!inFlight() && done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * True while a request of the app's Volley queue (MyHttp) or NoHttp queue (CallServer) is
	 * unanswered, or its reply waits on the main looper.
	 */
	private static boolean inFlight() {
		try {
			Object noHttp = field(CallServer.class, null, "callServer");
			if (noHttp != null) {
				ThreadPoolExecutor e = (ThreadPoolExecutor) field(com.yolanda.nohttp.rest.RequestQueue.class,
						field(CallServer.class, noHttp, "requestQueue"), "executor");
				if (e.getActiveCount() > 0 || !e.getQueue().isEmpty()) {
					return true;
				}
			}
			Object volley = field(MyHttp.class, null, "requestQueue");
			if (volley != null) {
				Set<?> current = (Set<?>) field(RequestQueue.class, volley, "mCurrentRequests");
				synchronized (current) {
					if (!current.isEmpty()) {
						return true;
					}
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		return !shadowOf(Looper.getMainLooper()).isIdle();
	}

	private static Object field(Class<?> type, Object owner, String name) throws ReflectiveOperationException {
		java.lang.reflect.Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/** The text of the last toast, shown by MToast with its own view or by Toast.makeText. */
	protected static String toast() {
		Toast t = ShadowToast.getLatestToast();
		if (t == null) {
			return null;
		}
		if (t.getView() != null) {
			String s = texts(t.getView());
			if (!s.isEmpty()) {
				return s;
			}
		}
		return ShadowToast.getTextOfLatestToast();
	}

	/** All the text the view shows, in order, joined by "|". */
	protected static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0) {
				sb.append(sb.length() == 0 ? "" : "|").append(t);
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), sb);
			}
		}
	}

	protected static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}
}
