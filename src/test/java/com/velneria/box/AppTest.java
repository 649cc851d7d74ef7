/*
 * Sets up the app under Robolectric against a local stub server and provides the steps that tests
 * chain together. One static server starts on the first test, publishes its URL through a system
 * property, and is reset to its seed data before every test. The helpers fall into two kinds. Some
 * start activities, read the next one started and tap views. waitFor runs the main looper so that
 * answers arriving on worker threads get handled. List helpers subtract a list's header and footer
 * rows, so row 0 is always the first data row.
 */
package com.velneria.box;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.velneria.box.ui.LoginActivity;
import com.velneria.box.ui.MainActivity;
import com.velneria.box.ui.SplashActivity;
import com.velneria.box.ui.feeling.ARViewActivity;
import com.velneria.server.StubServer;
import com.velrora.sdk.jni.IGeometry;
import com.velrora.sdk.jni.VelroraSDK;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.function.BiFunction;

/**
 * Runs the app under Robolectric against the replacement server, one server for the whole run,
 * back at its seed data before each test.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTest {

	/**
	 * Shared across every test in the JVM run, so data changes only last until the next reset.
	 */
	protected static StubServer server;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port. The URL is set as a property once, before any
		// activity is built.
		if (server == null) {
			server = new StubServer().start(0);
			System.setProperty("box.server", server.url());
		}
		// Every test starts from the same seed data, whatever an earlier test changed.
		server.reset();
	}

	/** Runs the main looper until the condition holds (answers arrive on worker threads). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline is ten seconds, checked once per round.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Each round handles what is queued on the main looper, then sleeps 10 ms to give
			// worker threads time.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// A last idle after the condition holds lets work it triggered, such as a finish or a UI
		// update, run before the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		// setup() takes the activity through create, start and resume and makes it visible.
		return controller.setup().get();
	}

	/** The activity the given one started last, created and shown. */
	protected static Activity next(Activity from) throws Exception {
		// getNextStartedActivity consumes the intent, so a second call sees the next one or null.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("no activity started", intent != null);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// The activity is rebuilt from the same intent, so it receives the extras its starter
		// sent.
		return start(type, intent);
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		// A missing view fails with its id rather than with a NullPointerException.
		assertTrue("no view " + id, view != null);
		view.performClick();
	}

	/** Types into the EditText with the given id. */
	protected static void type(Activity activity, int id, String text) {
		((android.widget.EditText) activity.findViewById(id)).setText(text);
	}

	/** From the app's start: the launcher, then the login screen it opens. */
	protected static LoginActivity loginScreen() throws Exception {
		Activity splash = start(SplashActivity.class, null);
		// The launcher finishes itself after opening the login screen.
		waitFor(() -> splash.isFinishing());
		return (LoginActivity) next(splash);
	}

	/** Types the phone and password on the login screen and submits them. */
	protected static void submit(LoginActivity login, String phone, String password) {
		type(login, R.id.usreName, phone);
		type(login, R.id.passWord, password);
		click(login, R.id.loginSubmit);
	}

	/** From the app's start: the launcher, the login screen, a login; returns the tab host. */
	protected static MainActivity login(String phone, String password) throws Exception {
		LoginActivity login = loginScreen();
		submit(login, phone, password);
		// The login screen finishes only on success. A failed login times out here.
		waitFor(() -> login.isFinishing());
		return (MainActivity) next(login);
	}

	/** Shows the tab host's tab at the index; returns its fragment. */
	protected static Fragment tab(MainActivity main, int index) throws Exception {
		FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
		// The fragment is attached later, so it is looked up only after the wait.
		tabs.setCurrentTab(index);
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(tabs.getCurrentTabTag()) != null);
		return main.getSupportFragmentManager().findFragmentByTag(tabs.getCurrentTabTag());
	}

	/** Shows the tab at the index and taps its view with the id; returns the screen the tap opened. */
	protected static Activity open(MainActivity main, int tab, int id) throws Exception {
		// The tab's fragment view must already hold the view with this id.
		tab(main, tab).getView().findViewById(id).performClick();
		return next(main);
	}

	/** Picks the item of the 社交 tab's + menu; returns the screen it opened. */
	protected static Activity menu(MainActivity main, int item) throws Exception {
		tab(main, 3).getView().findViewById(R.id.addOperate).performClick();
		// The + button opens a popup window, and the item is looked up in its content.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
		return next(main);
	}

	/** Taps the photo button, picks 相册 in its dialog and answers the gallery with the picture; returns the gallery's intent. */
	protected static Intent pickPhoto(Activity activity, int button, Uri picture) {
		click(activity, button);
		ShadowDialog.getLatestDialog().findViewById(R.id.imageLibs).performClick();
		Intent gallery = shadowOf(activity).getNextStartedActivity();
		// Simulates the gallery returning the picture, so the screen goes on to its next step,
		// such as cropping.
		shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picture));
		return gallery;
	}

	/** Waits until the latest toast shows the text. */
	protected static void toast(String text) throws Exception {
		// Equality with the latest toast only, so an older toast with the same text also passes
		// unless toasts were reset.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Puts the pull-to-refresh view in its refreshing state and calls its listener, as a pull down (or up) does. */
	@SuppressWarnings({"unchecked", "rawtypes"})
	protected static void pull(View view, boolean down) throws Exception {
		// The listeners and state are private fields of PullToRefreshBase and are read through
		// reflection.
		Field one = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		Field two = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		Field state = PullToRefreshBase.class.getDeclaredField("mState");
		one.setAccessible(true);
		two.setAccessible(true);
		state.setAccessible(true);
		// Setting REFRESHING first lets the screen's later onRefreshComplete end the refresh.
		// refreshing() checks for exactly that.
		state.set(view, PullToRefreshBase.State.REFRESHING);
		PullToRefreshBase refresh = (PullToRefreshBase) view;
		// A single OnRefreshListener takes priority and gets no direction. down only chooses
		// between the two-way listener's callbacks.
		if (one.get(view) != null) {
			((PullToRefreshBase.OnRefreshListener) one.get(view)).onRefresh(refresh);
		} else if (down) {
			((PullToRefreshBase.OnRefreshListener2) two.get(view)).onPullDownToRefresh(refresh);
		} else {
			((PullToRefreshBase.OnRefreshListener2) two.get(view)).onPullUpToRefresh(refresh);
		}
	}

	/** Whether the pull-to-refresh view still shows its refreshing state. */
	protected static boolean refreshing(View pullToRefresh) {
		// Turns false once the screen ends the refresh.
		return ((PullToRefreshBase<?>) pullToRefresh).isRefreshing();
	}

	/** Pulls the list down (or up) while the endpoint is down: the pull must end and the loading dialog close. */
	protected static void pullFails(View list, boolean down, String endpoint) throws Exception {
		// Marks the endpoint as failing for this pull only. It is removed again below.
		server.down.add(endpoint);
		pull(list, down);
		waitFor(() -> !refreshing(list));
		// Checks the dialog shown last, so the screen must have shown one.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		server.down.remove(endpoint);
	}

	/** The live dispatcher threads of Volley's request queues (a queue runs five until it is stopped). */
	protected static long volleyThreads() {
		// Counts across all threads of the process, not just one queue.
		return Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.isAlive() && (t instanceof com.android.volley.NetworkDispatcher || t instanceof com.android.volley.CacheDispatcher)).count();
	}

	/**
	 * Opens the tab screen with the intent that open gives, shows its second or then its third tab
	 * and lets it load, and recreates the screen as a rotation does: the tab shown and the other
	 * later tab each load their rows again. list gives a screen's list on a tab. Returns the last
	 * recreated screen.
	 */
	protected static <T extends FragmentActivity> T recreatedOnALaterTab(Callable<Intent> open, Class<T> type, int pager,
			BiFunction<T, Integer, ListView> list) throws Exception {
		// The loop runs twice. First it shows tab 1, then checks tab 2 after recreating. Then it
		// shows tab 2 and checks tab 1.
		T tabs = null;
		for (int shown = 1; shown <= 2; shown++) {
			// Each round builds a new screen from a fresh intent from open.
			ActivityController<T> controller = Robolectric.buildActivity(type, open.call()).setup();
			((ViewPager) controller.get().findViewById(pager)).setCurrentItem(shown);
			ListView loaded = list.apply(controller.get(), shown);
			waitFor(() -> count(loaded) > 0);
			// recreate() destroys the screen and builds a new one from saved state, as a rotation
			// does. The list must be read again from the new instance.
			tabs = controller.recreate().get();
			ListView first = list.apply(tabs, shown);
			waitFor(() -> count(first) > 0);
			((ViewPager) tabs.findViewById(pager)).setCurrentItem(3 - shown);
			ListView second = list.apply(tabs, 3 - shown);
			waitFor(() -> count(second) > 0);
		}
		// The screen recreated in the second round, with shown equal to 2.
		return tabs;
	}

	protected static ListView list(View pullToRefreshList) {
		return (ListView) ((PullToRefreshBase<?>) pullToRefreshList).getRefreshableView();
	}

	protected static ListView list(Activity activity, int id) {
		return list(activity.findViewById(id));
	}

	/** The rows of a list's adapter, without its header and footer. */
	protected static int count(ListView list) {
		// A ListView with headers or footers reports them in its adapter's count, so they are
		// subtracted. With no adapter yet, the count is 0.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Data rows of a pull-to-refresh list (without its loading header and footer). */
	protected static int rows(Activity activity, int id) {
		return count(list(activity, id));
	}

	/** The view of a list's data row (after its header) as the adapter makes it, or null while the list has no such row. */
	protected static View row(ListView list, int row) {
		// Builds a new row view from the adapter rather than taking the one on screen, so it works
		// for rows that are not laid out.
		return row < count(list) ? list.getAdapter().getView(list.getHeaderViewsCount() + row, null, list) : null;
	}

	/** The item of a list's data row. */
	protected static Object item(ListView list, int row) {
		// Adds the header count, so row 0 is the first data row.
		return list.getItemAtPosition(list.getHeaderViewsCount() + row);
	}

	/** Taps a list's data row. */
	protected static void clickRow(ListView list, int row) {
		// Passes the header-adjusted position, as a real tap on that row would.
		list.performItemClick(row(list, row), list.getHeaderViewsCount() + row, 0);
	}

	protected static String text(Activity activity, int id) {
		// Searches the whole window, including views outside the content layout.
		return text(activity.getWindow().getDecorView(), id);
	}

	protected static String text(Dialog dialog, int id) {
		return text(dialog.getWindow().getDecorView(), id);
	}

	protected static String text(View parent, int id) {
		// The view must be a TextView, or the cast fails.
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Waits until the AR screen draws the geometry with the name; returns where. */
	protected static Point at(ARViewActivity ar, String name) throws Exception {
		// The SDK object is a private field of the AR screen.
		Field field = ARViewActivity.class.getDeclaredField("velroraSDK");
		field.setAccessible(true);
		VelroraSDK sdk = (VelroraSDK) field.get(ar);
		View view = render(ar);
		Point at = new Point();
		waitFor(() -> {
			// Scans the view in 5-pixel steps. The point is written inside the lambda, so after a
			// hit it holds the coordinates found.
			for (at.y = 0; at.y < view.getHeight(); at.y += 5) {
				for (at.x = 0; at.x < view.getWidth(); at.x += 5) {
					// The final true asks the SDK for a geometry at these viewport coordinates.
					IGeometry geometry = sdk.getGeometryFromViewportCoordinates(at.x, at.y, true);
					if (geometry != null && name.equals(geometry.getName())) {
						return true;
					}
				}
			}
			// No hit this round, so waitFor runs the looper and scans again until its ten seconds
			// are up.
			return false;
		});
		return at;
	}

	/** The AR screen's render view. */
	protected static View render(ARViewActivity ar) {
		// The render view is the first child of the content frame.
		return ((ViewGroup) ar.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** A file as the server serves it. */
	protected static byte[] served(String path) throws Exception {
		// The path is appended directly to server.url(), so it carries no leading slash, e.g.
		// "upload/…".
		try (InputStream in = new URL(server.url() + path).openStream()) {
			return in.readAllBytes();
		}
	}

	protected static JSONObject last(JSONArray array) throws Exception {
		// On an empty array, index −1 makes getJSONObject throw.
		return array.getJSONObject(array.length() - 1);
	}

	protected static android.content.SharedPreferences prefs() {
		// The app's own "magicBox" preferences file. Mode 0 is MODE_PRIVATE.
		return RuntimeEnvironment.getApplication().getSharedPreferences("magicBox", 0);
	}
}
