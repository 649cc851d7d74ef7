package com.velneria.box;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.velneria.box.ui.MainActivity;
import com.velneria.box.ui.SplashActivity;
import com.velneria.server.StubServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * Runs the app under Robolectric against the replacement server, one server for the whole run,
 * back at its seed data before each test.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTest {

	protected static StubServer server;

	@Before
	public void startServer() throws Exception {
		if (server == null) {
			server = new StubServer().start(0);
			System.setProperty("box.server", server.url());
		}
		server.reset();
	}

	/** Runs the main looper until the condition holds (answers arrive on worker threads). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		return controller.setup().get();
	}

	/** The activity the given one started last, created and shown. */
	protected static Activity next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("no activity started", intent != null);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return start(type, intent);
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertTrue("no view " + id, view != null);
		view.performClick();
	}

	/** Types into the EditText with the given id. */
	protected static void type(Activity activity, int id, String text) {
		((android.widget.EditText) activity.findViewById(id)).setText(text);
	}

	/** From the app's start: the launcher, the login screen, a login; returns the tab host. */
	protected static MainActivity login(String phone, String password) throws Exception {
		Activity splash = start(SplashActivity.class, null);
		waitFor(() -> splash.isFinishing());
		Activity login = next(splash);
		type(login, R.id.usreName, phone);
		type(login, R.id.passWord, password);
		click(login, R.id.loginSubmit);
		waitFor(() -> login.isFinishing());
		return (MainActivity) next(login);
	}

	/** Calls the pull-to-refresh view's listener as a pull down (or up) does. */
	@SuppressWarnings({"unchecked", "rawtypes"})
	protected static void pull(View view, boolean down) throws Exception {
		Field one = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		Field two = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		one.setAccessible(true);
		two.setAccessible(true);
		PullToRefreshBase refresh = (PullToRefreshBase) view;
		if (one.get(view) != null) {
			((PullToRefreshBase.OnRefreshListener) one.get(view)).onRefresh(refresh);
		} else if (down) {
			((PullToRefreshBase.OnRefreshListener2) two.get(view)).onPullDownToRefresh(refresh);
		} else {
			((PullToRefreshBase.OnRefreshListener2) two.get(view)).onPullUpToRefresh(refresh);
		}
	}

	protected static ListView list(View pullToRefreshList) {
		return (ListView) ((PullToRefreshBase<?>) pullToRefreshList).getRefreshableView();
	}

	/** The rows of a list's adapter, without its header and footer. */
	protected static int count(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	protected static String text(Activity activity, int id) {
		return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
	}

	protected static ListView list(Activity activity, int id) {
		return (ListView) ((PullToRefreshBase<?>) activity.findViewById(id)).getRefreshableView();
	}

	/** Data rows of a pull-to-refresh list (without its loading header and footer). */
	protected static int rows(Activity activity, int id) {
		return count(list(activity, id));
	}

	protected static android.content.SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("magicBox", 0);
	}
}
