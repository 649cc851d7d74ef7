/*
 * Starts SplashActivity with no intent, waits for it to finish, and checks which screen it opened,
 * once with empty prefs and once with the stored login flag.
 */
package com.velneria.box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.velneria.box.ui.LoginActivity;
import com.velneria.box.ui.MainActivity;
import com.velneria.box.ui.SplashActivity;

import org.junit.Test;

/** S1: the launcher routes to the login screen, or to the tabs when a login is stored. */
public class StartTest extends AppTest {

	@Test
	public void launcherOpensLogin() throws Exception {
		Activity splash = start(SplashActivity.class, null);
		waitFor(() -> splash.isFinishing());
		Activity next = next(splash);
		assertTrue(next instanceof LoginActivity);
		// the start keeps the trade list for the home tab
		assertTrue(prefs().getString("tradeList", "").contains("dataList"));
	}

	@Test
	public void launcherOpensTabsWhenLoggedIn() throws Exception {
		// Only the prefs flag is set, with no login call, and commit writes it before the splash
		// starts.
		prefs().edit().putBoolean("hasLogin", true).commit();
		Activity splash = start(SplashActivity.class, null);
		waitFor(() -> splash.isFinishing());
		assertEquals(MainActivity.class, next(splash).getClass());
	}
}
