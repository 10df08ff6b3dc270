package com.torvalia.shopmanager;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;

public class LoginTest extends AppTest {

	@Test
	public void startShowsLoginScreen() {
		Activity_Login a = start(Activity_Login.class);
		assertNull(next(a));
		assertNotNull(a.findViewById(R.id.btn_login));
	}

	@Test
	public void loginGoesToMainScreen() {
		Activity_Login a = start(Activity_Login.class);
		((EditText) a.findViewById(R.id.edit_username)).setText("laojie");
		((EditText) a.findViewById(R.id.edit_password)).setText("123456");
		a.findViewById(R.id.btn_login).performClick();
		await(() -> a.isFinishing());
		Intent i = next(a);
		assertEquals(Activity_Main_Business.class.getName(), i.getComponent().getClassName());
		assertEquals("老街面馆", MyApplication.getInstence().getUser_business().getMD_Title());
	}
}
