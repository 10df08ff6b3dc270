/*
 * Drives the login, forgotten-password and register screens through real activities. Each test
 * starts a screen with start, types into its fields and clicks, then checks three things: the
 * intent the screen started (read with next), the toast it showed, and the state held by
 * MyApplication and by the server's data. Checks that depend on a server reply are wrapped in
 * await. Validation toasts that appear before any request are asserted at once. forgetLoggedInShop
 * clears only the in-memory shop, so a restart of the app can be imitated while the saved
 * preferences stay as they are.
 */
package com.torvalia.shopmanager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.torvalia.shopmanager.model.Business;
import com.torvalia.shopmanager.util.MyUtil;

import org.junit.Test;

public class LoginTest extends AppTest {

	@Test
	public void startShowsLoginScreen() {
		Activity_Login a = start(Activity_Login.class);
		// With no saved session, the login screen must start nothing, so next gives null.
		assertNull(next(a));
		assertNotNull(a.findViewById(R.id.btn_login));
	}

	/** Job 1 with a saved session, read back from the preferences as after a restart of the app. */
	@Test
	public void savedSessionGoesStraightToMainScreen() throws Exception {
		signIn();
		// Only the in-memory shop is dropped; whatever signIn saved to the preferences stays, so
		// the login screen has to rebuild the shop from there.
		forgetLoggedInShop();
		Activity_Login a = start(Activity_Login.class);
		assertEquals(Activity_Main_Business.class.getName(), next(a).getComponent().getClassName());
		// Forwarding to the main screen also finishes the login screen.
		assertTrue(a.isFinishing());
		Business shop = MyApplication.getInstence().getUser_business();
		assertEquals("老街面馆", shop.getMD_Title());
		assertEquals(TOKEN, shop.getToken());
	}

	@Test
	public void loginGoesToMainScreen() {
		Activity_Login a = start(Activity_Login.class);
		((EditText) a.findViewById(R.id.edit_username)).setText("laojie");
		((EditText) a.findViewById(R.id.edit_password)).setText("123456");
		a.findViewById(R.id.btn_login).performClick();
		// The login reply comes back later, so the test waits until the screen finishes, which
		// only a successful login does here.
		await(() -> a.isFinishing());
		Intent i = next(a);
		assertEquals(Activity_Main_Business.class.getName(), i.getComponent().getClassName());
		assertEquals("老街面馆", MyApplication.getInstence().getUser_business().getMD_Title());
		// The token must be the one the server issued for this login, read back through
		// server.token().
		assertEquals(server.token(), MyApplication.getInstence().getUser_business().getToken());

		// 用户名被记住
		MyApplication.getInstence().LogOut_Shop();
		Activity_Login again = start(Activity_Login.class);
		assertEquals("laojie", ((EditText) again.findViewById(R.id.edit_username)).getText().toString());
		// A new login screen after logout pre-fills the remembered name but leaves the password
		// empty.
		assertEquals("", ((EditText) again.findViewById(R.id.edit_password)).getText().toString());
	}

	@Test
	public void loginErrorsShowToasts() {
		Activity_Login a = start(Activity_Login.class);
		EditText name = a.findViewById(R.id.edit_username);
		EditText pwd = a.findViewById(R.id.edit_password);
		// Password without a name is rejected before any request, so the toast can be asserted
		// without await.
		pwd.setText("123456");
		a.findViewById(R.id.btn_login).performClick();
		assertEquals("请输入用户名和密码", toast());

		name.setText("laojie");
		// The reverse case, a name without a password, gives the same message.
		pwd.setText("");
		a.findViewById(R.id.btn_login).performClick();
		assertEquals("请输入用户名和密码", toast());

		pwd.setText("654321");
		a.findViewById(R.id.btn_login).performClick();
		// A wrong password is rejected only by the server, so the toast is awaited. The screen
		// then stays open, starts nothing and stores no shop.
		await(() -> "用户名或密码错误".equals(toast()));
		assertFalse(a.isFinishing());
		assertNull(next(a));
		assertNull(MyApplication.getInstence().getUser_business());
	}

	/** Job 3: code to the shop's number, then the new password with it; the new password logs in. */
	@Test
	public void forgottenPasswordSetsNewOne() {
		Activity_Login login = start(Activity_Login.class);
		login.findViewById(R.id.tv_froget).performClick();
		Intent i = next(login);
		assertEquals(Activity_ForgetPssword.class.getName(), i.getComponent().getClassName());
		// The intent the link produced is passed to start, so the screen sees the same extras as
		// in the app.
		Activity_ForgetPssword a = start(Activity_ForgetPssword.class, i);
		((EditText) a.findViewById(R.id.loginaccount)).setText("13800138000");
		a.findViewById(R.id.tv_btn_sendcode).performClick();
		await(() -> "验证码已发送".equals(toast()));
		// Once a code has been sent, the button turns into a 60-second countdown label.
		assertEquals("60秒后重发", ((android.widget.TextView) a.findViewById(R.id.tv_btn_sendcode)).getText().toString());
		// The server remembers the last code issued per phone number; reading it is how the test
		// gets the code to type.
		String code = server.lastCode("13800138000");
		assertNotNull(code);

		((EditText) a.findViewById(R.id.edt_code)).setText(code);
		((EditText) a.findViewById(R.id.edt_password)).setText("abc123");
		((EditText) a.findViewById(R.id.edt_repassword)).setText("abc123");
		a.findViewById(R.id.next).performClick();
		await(() -> a.isFinishing());
		assertEquals("密码修改成功，请重新登录", toast());
		// The server stores the password as the MD5 of the new text, so the expected value goes
		// through the same MyUtil.stringToMD5.
		assertEquals(MyUtil.stringToMD5("abc123"), server.data().getJSONObject("shop").getString("MD_LoPawss"));
	}

	@Test
	public void forgottenPasswordChecksShowToasts() {
		// Started without any intent, as the checks here need none.
		Activity_ForgetPssword a = start(Activity_ForgetPssword.class);
		EditText phone = a.findViewById(R.id.loginaccount);
		EditText pwd = a.findViewById(R.id.edt_password);
		EditText again = a.findViewById(R.id.edt_repassword);
		EditText code = a.findViewById(R.id.edt_code);

		a.findViewById(R.id.tv_btn_sendcode).performClick();
		assertEquals("请输入手机号码", toast());
		// Ten digits fail the format check, both for sending a code and, a few lines on, for
		// submitting.
		phone.setText("1380013800");
		a.findViewById(R.id.tv_btn_sendcode).performClick();
		assertEquals("手机号码格式不正确", toast());
		a.findViewById(R.id.next).performClick();
		assertEquals("手机号码格式不正确", toast());
		// A well-formed number the server does not know is refused by the server, and no code is
		// recorded for it.
		phone.setText("13900139000");
		a.findViewById(R.id.tv_btn_sendcode).performClick();
		await(() -> "该手机号未绑定商户账号".equals(toast()));
		assertNull(server.lastCode("13900139000"));

		// From here each click reports the first check still failing, in this order: new password,
		// repeat, match, code.
		phone.setText("13800138000");
		a.findViewById(R.id.next).performClick();
		assertEquals("请输入新密码", toast());
		pwd.setText("abc123");
		a.findViewById(R.id.next).performClick();
		assertEquals("请再次输入新密码", toast());
		again.setText("abc124");
		a.findViewById(R.id.next).performClick();
		assertEquals("两次输入的密码不一致", toast());
		again.setText("abc123");
		a.findViewById(R.id.next).performClick();
		assertEquals("请输入验证码", toast());
		code.setText("000000");
		a.findViewById(R.id.next).performClick();
		await(() -> "验证码错误".equals(toast()));
		assertFalse(a.isFinishing());
		// The wrong code left the stored password as the MD5 of 123456.
		assertEquals(MyUtil.stringToMD5("123456"), server.data().getJSONObject("shop").getString("MD_LoPawss"));
	}

	/** Job 4: the register link opens the agreement page of the server. */
	@Test
	public void registerLinkOpensAgreement() {
		Activity_Login login = start(Activity_Login.class);
		login.findViewById(R.id.tv_register).performClick();
		Intent i = next(login);
		assertEquals(Activity_Register.class.getName(), i.getComponent().getClassName());
		Activity_Register a = start(Activity_Register.class, i);
		WebView web = a.findViewById(R.id.webView);
		// The page URL is the agreement path under the server base taken from the
		// shopmanager.server system property.
		assertEquals(System.getProperty("shopmanager.server") + "/html/agreement.html", shadowOf(web).getLastLoadedUrl());
		// The visible texts of the register screen begin with its title string.
		assertTrue(texts(a.getWindow().getDecorView()).startsWith(a.getString(R.string.screens_register_title)));
	}

	/** Drops the in-memory copy of the logged-in shop, as a new process of the app starts without it. */
	static void forgetLoggedInShop() throws Exception {
		// Only the private field is cleared, by reflection; nothing else, such as the saved
		// preferences, is touched.
		java.lang.reflect.Field f = MyApplication.class.getDeclaredField("user_business");
		f.setAccessible(true);
		f.set(MyApplication.getInstence(), null);
	}
}
