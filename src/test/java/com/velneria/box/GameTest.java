/*
 * Drives the AR game activity end to end under Robolectric against the test server. Each test
 * writes the game's settings (win chance, daily catch count, fate window), logs in and opens the
 * game, then acts through gyroscope shakes or double taps. It then checks the dialogs, toasts and
 * sounds, and the server's records of coupons, catch counts, fates and friend requests. `game` is
 * the usual entry point and returns only once the game is ready to play. `enter` returns earlier,
 * for tests that must act before the coupons or settings arrive. The media-player provider that
 * `enter` installs fills `played`, so tests can tell which sound was opened.
 */
package com.velneria.box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.velneria.box.model.Coupon;
import com.velneria.box.ui.coupon.CouponDetailActivity;
import com.velneria.box.ui.game.GameArActivity;
import com.velneria.box.ui.game.GameMapActivity;
import com.velneria.box.util.SharedConfig;

import cn.sharesdk.onekeyshare.OnekeyShare;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** R1-R4: the 惊喜 tab, the AR game (coupons, counts, share, fates) and its coupon map. */
public class GameTest extends AppTest {

	/** The name the game gives the one fate near the member. */
	private static final String FATE = "fates-10";

	/**
	 * Filled by the media-info provider that enter installs, one entry per source the game asks
	 * the player to open. JUnit builds a new instance for each test, so sounds from earlier tests
	 * never show up here.
	 */
	private final List<DataSource> played = new ArrayList<>();

	@Test
	public void tabLeadsIntoTheGameWhoseListHoldsTheCouponsNearby() throws Exception {
		GameArActivity game = game("0.5", "3");
		// The list button opens a popup rather than an activity, so the shadow application's
		// latest popup window is where the coupon list is read.
		click(game, R.id.list);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) popup.getContentView().findViewById(R.id.conpousList);
		assertEquals(3, list.getCount());
		assertEquals("老北京火锅", ((Coupon) list.getItemAtPosition(0)).getStoreName());
		assertEquals("c7", ((Coupon) list.getItemAtPosition(0)).getId());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void threeShakesAtACouponCatchItForTheMember() throws Exception {
		// A chance of 1 makes every try win, as a chance of 0 makes every try lose in
		// aLostChanceRollLeavesTheCouponAndTheCount, so the catch here does not depend on a random
		// roll.
		GameArActivity game = game("1", "3");
		// Each shake is one gyroscope event above the threshold followed by a pause, so the three
		// count as separate shakes; the dialog is expected only after the third.
		for (int i = 0; i < 3; i++) {
			shake(game);
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("火锅甜品券", text(dialog, R.id.howmoney));
		assertEquals("老北京火锅", text(dialog, R.id.storeName));
		// The catch report reaches the server asynchronously, so the test polls until the member's
		// count drops from the 3 set above to 2.
		waitFor(() -> "2".equals(count("1")));
		JSONObject coupon = server.find("coupons", "id", "c7");
		assertEquals("1", coupon.getString("ownerId"));
		assertEquals("CATCH", coupon.getString("catchOrSend"));
		// sound() also fails the test unless the game copied the sound file into its files
		// directory with some content. The path is converted the same way the player received it,
		// so it can be matched against played.
		assertTrue(played.contains(DataSource.toDataSource(sound(game, "success.mp3"))));

		// The dialog's detail button is expected to start the coupon detail screen for the caught
		// coupon, which is identified by its id.
		dialog.findViewById(R.id.detail).performClick();
		Intent detail = shadowOf(game).getNextStartedActivity();
		assertEquals(CouponDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("c7", detail.getStringExtra("couponId"));
	}

	@Test
	public void doubleTapCatchesAndTheFirstShareGivesACatchBack() throws Exception {
		GameArActivity game = game("1", "3");
		doubleTap(game, "coupons0");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		waitFor(() -> "2".equals(count("1")));
		// The warning is visible because this member has not shared yet, so the share below is the
		// first one.
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.shareWarn).getVisibility());

		dialog.findViewById(R.id.share).performClick();
		// The count goes from 2 back to 3, which is the catch returned for the first share. The
		// isShare preference checked below records that this first share has been used.
		waitFor(() -> "3".equals(count("1")));
		assertEquals(SharedConfig.PATH_SHARE + SharedConfig.PATH_SHARE_FILENAME, OnekeyShare.last.imagePath);
		assertTrue(prefs().getBoolean("isShare", false));
	}

	@Test
	public void aCouponCaughtMeanwhileByAnotherIsNotShownAsWon() throws Exception {
		GameArActivity game = game("1", "3");
		// Giving the coupon another owner on the server before the tap stands for another member
		// catching it first. The game must then show the taken toast and keep its win dialog
		// closed.
		server.find("coupons", "id", "c7").put("ownerId", "2");
		doubleTap(game, "coupons0");
		toast("该惊喜已被抓走");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aLostChanceRollLeavesTheCouponAndTheCount() throws Exception {
		GameArActivity game = game("0", "3");
		doubleTap(game, "coupons0");
		// A losing roll may never build a dialog at all, so a null latest dialog counts as well as
		// a hidden one.
		assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(played.contains(DataSource.toDataSource(sound(game, "faild.mp3"))));
		// The owner stays empty and the count stays at 3, so a loss changes nothing on the server.
		assertEquals("", server.find("coupons", "id", "c7").getString("ownerId"));
		assertEquals("3", count("1"));
	}

	@Test
	public void withNoCatchesLeftATryShowsTheLimitAndCatchesNothing() throws Exception {
		GameArActivity game = game("1", "1");
		// the count change may reach the server before the catch report: the last catch is still the member's
		server.find("catchCounts", "memberId", "1").put("catchCount", "0");
		// The game still holds one catch locally while the server now says 0. The tap still wins,
		// and the owner check below waits for the catch report to land.
		doubleTap(game, "coupons0");
		waitFor(() -> "1".equals(server.find("coupons", "id", "c7").getString("ownerId")));
		// the server refuses the count change (none left): the game goes on
		waitFor(() -> ((Set<?>) ReflectionHelpers.getField(ReflectionHelpers.getField(game, "queue"), "mCurrentRequests")).isEmpty());
		assertFalse(game.isFinishing());
		// The win dialog is dismissed so that the next latest dialog is the one the fate tap
		// opens.
		ShadowDialog.getLatestDialog().dismiss();
		doubleTap(game, FATE);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("您今天的游戏次数已经用完！", text(dialog, R.id.text));
		// Gives any request the fate tap might have started time to run, so the empty catcher
		// below shows that no fate catch was sent.
		waitFor(() -> true);
		assertEquals("", server.find("fates", "memberId", "4").getString("catcherId"));
	}

	@Test
	public void aCouponImageTheGameCannotShowLeavesTheOtherCouponsPlaced() throws Exception {
		// the first coupon's image, left empty by a write that failed
		File image = new File(SharedConfig.PATH_IMAGE, "couponimgcoupon7.png");
		// The image folder may not exist yet, and the empty file cannot be created without it.
		image.getParentFile().mkdirs();
		// Opening and closing the stream at once leaves a zero-byte image, which the game cannot
		// decode.
		new FileOutputStream(image).close();
		try {
			// enter is used instead of game, because game waits on coupons0, whose image is the
			// empty one here; the second coupon is checked instead.
			at(enter("0.5", "3"), "coupons1");
		} finally {
			// The empty image is removed even on failure, so that later tests load the first
			// coupon's image normally.
			image.delete();
		}
	}

	@Test
	public void aFateCaughtInTheFateTimeShowsTheMatchAndTakesAFriendRequest() throws Exception {
		GameArActivity game = game("1", "3");
		// enter sets the fate window to the whole day, so this tap always falls inside fate time
		// whatever the clock says.
		doubleTap(game, FATE);
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("昵称：赵敏", text(dialog, R.id.name));
		assertEquals("性别：女", text(dialog, R.id.sex));
		// The fate's record now names this member as its catcher, and the member's count drops by
		// one as it does for a coupon.
		assertEquals("1", server.find("fates", "memberId", "4").getString("catcherId"));
		waitFor(() -> "2".equals(count("1")));

		// The add button opens a second dialog. Its yzxx field holds the text sent along with the
		// friend request.
		dialog.findViewById(R.id.add).performClick();
		Dialog request = ShadowDialog.getLatestDialog();
		((TextView) request.findViewById(R.id.yzxx)).setText("我是张三");
		request.findViewById(R.id.fate_sure).performClick();
		// The request reaches the server as one friend-request record, and the typed text is sent
		// as the last IM message.
		waitFor(() -> server.db.getJSONArray("friendRequests").length() == 1);
		JSONObject pair = server.db.getJSONArray("friendRequests").getJSONObject(0);
		assertEquals("1", pair.getString("ownerId"));
		assertEquals("4", pair.getString("friendId"));
		assertEquals("我是张三", last(server.db.getJSONArray("imMessages")).getString("body"));
		toast("您已成功申请添加对方为好友,正在等待对方通过...");
	}

	@Test
	public void mapShowsTheMemberAndTheCouponsNearby() throws Exception {
		GameArActivity game = game("0.5", "3");
		click(game, R.id.location);
		GameMapActivity map = (GameMapActivity) next(game);
		BaiduMap baidu = ((MapView) map.findViewById(R.id.bmapView)).getMap();
		// The overlays are added after the coupons arrive, so the test polls. Three matches the
		// three nearby coupons the list test finds with the same settings.
		waitFor(() -> baidu.getOverlays().size() == 3);
		assertEquals(39.9087, baidu.getLocationData().latitude, 1e-9);
		assertEquals(116.3975, baidu.getLocationData().longitude, 1e-9);
	}

	@Test
	public void theMapOpenedBeforeTheCouponsArriveDropsItsSpinner() throws Exception {
		// With findNearbyCoupons listed as down, the coupon request fails, so the map is opened
		// before any coupons exist.
		server.down.add("findNearbyCoupons");
		// enter is used here because game would wait for coupons that never come.
		GameArActivity game = enter("0.5", "3");
		click(game, R.id.location);
		GameMapActivity map = (GameMapActivity) next(game);
		// A map queue means the map has sent its own request. From then on, its loading dialog
		// must already be closed even though no coupons came.
		waitFor(() -> ReflectionHelpers.getField(map, "queue") != null);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** From login, the 惊喜 tab's location button, with the game's chance and daily count; returns once the coupons are placed and the settings have come (a try before them loses). */
	private GameArActivity game(String chance, String catchCount) throws Exception {
		GameArActivity game = enter(chance, catchCount);
		at(game, "coupons0");
		// The catchCount field stays at zero until the game settings arrive; a try made before
		// that is lost, so the helper waits for it.
		waitFor(() -> (int) ReflectionHelpers.getField(game, "catchCount") > 0);
		return game;
	}

	/** From login, the 惊喜 tab's location button, with the game's chance and daily count. */
	private GameArActivity enter(String chance, String catchCount) throws Exception {
		// A fate window of the whole day keeps the fate tests independent of the time they run.
		server.db.getJSONObject("game").put("gameChance", chance).put("gameCatchCount", catchCount).put("gameFateTime", "00:00:00-23:59:59");
		// Every source the player is asked to open is recorded, and an empty MediaInfo is returned
		// so that playback can go on under the shadow player.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			return new ShadowMediaPlayer.MediaInfo();
		});
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// Robolectric's sensor manager has no sensors by default. The gyroscope is added so that
		// the game can register its shake listener and shake() can find the same sensor.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
		return (GameArActivity) open(login("13800000001", "abc123"), 1, com.telratix.android.common.R.id.secondRightTextView);
	}

	private static void doubleTap(GameArActivity game, String name) throws Exception {
		Point point = at(game, name);
		for (int i = 0; i < 2; i++) {
			// Both downs carry down time and event time 0, so they read as a double tap at one
			// point whatever real time passes between them.
			render(game).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, point.x, point.y, 0));
		}
		// Lets the work the tap started run before the caller checks the results.
		waitFor(() -> true);
	}

	/** One turn of the phone faster than the game's threshold, then a pause longer than its 0.5 s. */
	private static void shake(GameArActivity game) throws Exception {
		SensorManager sensors = (SensorManager) game.getSystemService(Context.SENSOR_SERVICE);
		// A rate of 2 about the first axis, with the others at 0, is the turn the javadoc calls
		// faster than the game's threshold.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_GYROSCOPE)).setValues(new float[] {2, 0, 0}).build());
		// 600 ms is longer than the 0.5 s pause, so the next event counts as a new shake.
		Thread.sleep(600);
	}

	private static String sound(GameArActivity game, String name) {
		File file = new File(game.getFilesDir(), name);
		// An empty or missing file fails here, so a match in played means a real sound file was
		// opened.
		assertTrue(file.length() > 0);
		return file.getPath();
	}

	private static String count(String memberId) throws Exception {
		// Reads the member's catch count as the string the server stores, which is how the tests
		// compare it ("3", "2" and so on).
		return server.find("catchCounts", "memberId", memberId).getString("catchCount");
	}
}
