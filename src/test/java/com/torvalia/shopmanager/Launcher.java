package com.torvalia.shopmanager;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

/**
 * Starts the app in its host, Robolectric, as Android does (MyApplication, then the launcher
 * activity Activity_Login), against the stub shop server on 127.0.0.1, and prints what the login
 * screen shows. Run it with: mvn -q test -Dtest=Launcher
 */
public class Launcher extends AppTest {

	@Test
	public void showLoginScreen() {
		Activity_Login login = start(Activity_Login.class);
		System.out.println("Server: " + System.getProperty("shopmanager.server"));
		System.out.println("Screen: " + login.getClass().getSimpleName());
		print(login.getWindow().getDecorView());
	}

	private static void print(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof EditText) {
			System.out.println("  [field] " + ((EditText) v).getHint());
		} else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
