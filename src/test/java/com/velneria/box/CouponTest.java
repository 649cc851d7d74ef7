/*
 * Robolectric tests drive the prize (coupon) and gift screens against the test server's JSON
 * database, starting from a member logged in through the base class. Each test opens screens
 * through the UI helpers, waits with waitFor until asynchronous loads land, and then checks both
 * the views and the server records those actions changed. Results between activities never arrive
 * by themselves, so tests pass them back with receiveResult before checking a reload. The private
 * helpers at the end chain the usual navigation: Mine tab, prize list, coupon detail, giving
 * screen, friend choice, and gift choice. The setup method resets the static media and share state
 * that every test relies on.
 */
package com.velneria.box;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.velneria.box.model.Coupon;
import com.velneria.box.ui.MainActivity;
import com.velneria.box.ui.coupon.CouponDetailActivity;
import com.velneria.box.ui.coupon.CouponPresentActivity;
import com.velneria.box.ui.coupon.MyPrizeListTabActivity;
import com.velneria.box.ui.friend.FriendsChooseActivity;
import com.velneria.box.ui.friend.FriendsChooseActivity2;
import com.velneria.box.ui.gift.GiftChooseActivity;
import com.velneria.box.ui.gift.GiftPresentActivity;
import com.velneria.box.ui.gift.MyGiftActivity;
import com.velneria.box.ui.gift.PlayGifActivity;
import com.velneria.box.ui.store.StoreMapActivity;
import com.velneria.box.util.SharedConfig;
import com.velneria.box.view.PowerImageView;
import com.velneria.server.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/** C1-C5 and G1-G4: prizes (coupons), their detail, use, share and giving; gifts chosen, sent, listed and played. */
public class CouponTest extends AppTest {

	/** What the microphone "recorded" (one second of AMR frames without sound). */
	private static final byte[] VOICE = "#!AMR\n||||||||||".getBytes();

	/**
	 * Runs before every test, because both settings are static and would otherwise carry over from
	 * the previous test.
	 */
	@Before
	public void mediaPlays() {
		// Every media source reports a 1000 ms duration and a zero preparation delay, so a started
		// player is playing at once. The voice-preparation test overrides this.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Clears the record of the last share, so the share test only sees a share made during
		// that test.
		OnekeyShare.last = null;
	}

	/**
	 * The not-used tab starts with two seeded coupons. Ten copies are then added on the server,
	 * which gives 12 in all. A pull-down reloads only the first page of 10, and a pull-up appends
	 * the remaining 2.
	 */
	@Test
	public void prizesListCouponsNotUsedUsedAndExpiredPageByPage() throws Exception {
		MyPrizeListTabActivity prizes = prizes(login("13800000001", "abc123"));
		ListView notUsed = coupons(prizes, 0);
		waitFor(() -> count(notUsed) == 2);
		assertEquals("老北京火锅", text(row(notUsed, 0), R.id.couponBusnessName));
		assertEquals("BX1001", text(row(notUsed, 0), R.id.couDetCode));
		assertEquals("2026.12.01-2027.06.30", text(row(notUsed, 0), R.id.couponTime));
		assertEquals("抓取获得", text(row(notUsed, 0), R.id.catchOrSend));
		assertEquals("李梅赠送", text(row(notUsed, 1), R.id.catchOrSend));
		assertEquals("火锅代金券", ((Coupon) item(notUsed, 0)).getTitle());
		assertEquals("YH", ((Coupon) item(notUsed, 0)).getType());
		// Each copy keeps every field of the first coupon except its id and code, so the copy
		// counts as another not-used coupon of the same member.
		JSONObject like = server.find("coupons", "id", "c1");
		for (int i = 0; i < 10; i++) {
			server.db.getJSONArray("coupons").put(new JSONObject(like.toString()).put("id", "p" + i).put("code", "P" + i));
		}
		pull(prizes, 0, true);
		waitFor(() -> count(notUsed) == 10);
		pull(prizes, 0, false);
		waitFor(() -> count(notUsed) == 12);
		// The last copy added is the last of the 12 rows, so server order is kept across the two
		// pages.
		assertEquals("P9", text(row(notUsed, 11), R.id.couDetCode));

		ViewPager pager = (ViewPager) prizes.findViewById(R.id.store_view_pager);
		assertEquals("已过期", pager.getAdapter().getPageTitle(2));
		pager.setCurrentItem(1);
		ListView used = coupons(prizes, 1);
		waitFor(() -> count(used) == 1);
		assertEquals("BX1005", text(row(used, 0), R.id.couDetCode));
		// The expired tab is the third page, titled as asserted above, and holds one seeded
		// coupon.
		pager.setCurrentItem(2);
		ListView expired = coupons(prizes, 2);
		waitFor(() -> count(expired) == 1);
		assertEquals("BX1004", text(row(expired, 0), R.id.couDetCode));
		pager.setCurrentItem(0);
		// Leaving the expired tab and coming back is checked without waiting: the list must still
		// hold its row straight away, not be empty until a reload.
		pager.setCurrentItem(2);
		assertEquals(1, count(coupons(prizes, 2)));
	}

	@Test
	public void prizeTabsRecreatedOnTheSecondOrThirdTabLoadTheTabShownAndTheOthers() throws Exception {
		MainActivity main = login("13800000001", "abc123");
		// The lambda opens the prize screen from the Mine tab (index 4) and hands back the intent
		// that started it. The helper reuses that intent to rebuild the screen on a later tab.
		recreatedOnALaterTab(() -> {
			tab(main, 4).getView().findViewById(R.id.rl_prize).performClick();
			return shadowOf(main).getNextStartedActivity();
		}, MyPrizeListTabActivity.class, R.id.store_view_pager, CouponTest::coupons);
	}

	@Test
	public void aFailedPullInEachPrizeListEndsAndLeavesTheListInStep() throws Exception {
		MyPrizeListTabActivity prizes = prizes(login("13800000001", "abc123"));
		ViewPager pager = (ViewPager) prizes.findViewById(R.id.store_view_pager);
		// Seeded row counts of the not-used, used and expired tabs, in pager order. Each tab is
		// shown and loaded before the failure is switched on.
		int[] rows = {2, 1, 1};
		for (int tab = 0; tab < 3; tab++) {
			pager.setCurrentItem(tab);
			ListView list = coupons(prizes, tab);
			int shown = rows[tab];
			waitFor(() -> count(list) == shown);
		}
		// From here the test server fails the coupon-list request, so every pull below ends in an
		// error.
		server.down.add("findHTMLMyCoupons");
		for (int tab = 0; tab < 3; tab++) {
			pager.setCurrentItem(tab);
			View view = ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(R.id.coupon_listview);
			pull(view, true);
			// the list is told at once that the pull dropped its rows
			assertEquals(list(view).getAdapter().getCount(), list(view).getCount());
			// The refresh indicator must stop even though the request failed.
			waitFor(() -> !refreshing(view));
		}
	}

	/**
	 * Opens the second not-used coupon, which is the one another member gave.
	 */
	@Test
	public void givenCouponShowsStoreImagesSenderAndVoiceDialsAndOpensTheMap() throws Exception {
		MyPrizeListTabActivity prizes = prizes(login("13800000001", "abc123"));
		CouponDetailActivity detail = detail(prizes, 1);
		assertEquals("李梅", text(detail, R.id.couDetSendName));
		assertEquals("生日快乐", text(detail, R.id.couDetSendContent));
		assertFalse(text(detail, R.id.couDetSendTime).isEmpty());
		assertEquals("老北京火锅", text(detail, R.id.couStoreName));
		assertEquals("北京市东城区前门大街1号", text(detail, R.id.address));
		assertEquals("满200元可用", text(detail, R.id.couponContent));
		// Volley's image loader hands its answers over after 100 ms
		waitFor(() -> {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			return loaded(detail, R.id.couDetSendPicture) == 0xff0000ff && loaded(detail, R.id.couStoreLogo) != 0
					&& loaded(detail, R.id.couDetImg) != 0 && loaded(detail, R.id.couponImgF) != 0;
		});

		// The detail saves the sender's voice to a local file and stores its path in the audio
		// field. The file must equal the served one byte for byte.
		waitFor(() -> ReflectionHelpers.getField(detail, "audio") != null);
		assertArrayEquals(Files.readAllBytes(new File(StubServer.ROOT, "files/voice/send1.amr").toPath()),
				Files.readAllBytes(new File((String) ReflectionHelpers.getField(detail, "audio")).toPath()));
		click(detail, R.id.couDetSendVoice);
		// Plays at once because the media provider set before each test reports no preparation
		// delay.
		assertTrue(((MediaPlayer) ReflectionHelpers.getField(detail, "mediaPlayer")).isPlaying());

		click(detail, R.id.telephone);
		// Only the intent recorded as started is checked; no dialer actually opens.
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel://01065550001", dial.getDataString());
		click(detail, R.id.address);
		Intent map = shadowOf(detail).getNextStartedActivity();
		assertEquals(StoreMapActivity.class.getName(), map.getComponent().getClassName());
		// The store's coordinates are passed to the map screen as double extras and compared to
		// within 1e-6 degrees.
		assertEquals(116.399, map.getDoubleExtra("longitude", 0), 1e-6);
		assertEquals(39.9095, map.getDoubleExtra("latitude", 0), 1e-6);
	}

	@Test
	public void aClosedCouponDetailLeavesNoRequestThreads() throws Exception {
		MyPrizeListTabActivity prizes = prizes(login("13800000001", "abc123"));
		waitFor(() -> count(coupons(prizes, 0)) == 2);
		// Counts the request threads before the detail opens, so the check below is relative to
		// threads the rest of the app already runs.
		long before = volleyThreads();
		CouponDetailActivity detail = detail(prizes, 0);
		// The detail starts request threads of its own on opening.
		assertTrue(volleyThreads() > before);
		click(detail, com.telratix.android.common.R.id.leftImageView);
		((ActivityController<?>) ReflectionHelpers.getField(shadowOf(detail), "controller")).pause().stop().destroy();
		// All threads the detail started must end once it is destroyed.
		waitFor(() -> volleyThreads() == before);
	}

	@Test
	public void usingACouponKeepsTheRemarkAndMovesItToUsed() throws Exception {
		MyPrizeListTabActivity prizes = prizes(login("13800000001", "abc123"));
		CouponDetailActivity detail = detail(prizes, 0);
		// Using the first not-used coupon opens a dialog that asks for a remark before confirming.
		click(detail, R.id.couUse);
		Dialog use = ShadowDialog.getLatestDialog();
		assertTrue(use.isShowing());
		((EditText) use.findViewById(R.id.couponsRemark)).setText("靠窗的座位");
		use.findViewById(R.id.useSure).performClick();
		waitFor(() -> detail.isFinishing());
		// Hands the detail's result back to the prize screen, since Robolectric does not deliver
		// it on its own. The prize screen reloads because of it.
		shadowOf(prizes).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), null);
		ListView notUsed = coupons(prizes, 0);
		waitFor(() -> count(notUsed) == 1);
		// Only the second seeded coupon is still unused.
		assertEquals("BX1006", text(row(notUsed, 0), R.id.couDetCode));
		((ViewPager) prizes.findViewById(R.id.store_view_pager)).setCurrentItem(1);
		ListView used = coupons(prizes, 1);
		waitFor(() -> count(used) == 2);
		// The used coupon is listed first in the used tab, ahead of the seeded one.
		assertEquals("BX1001", text(row(used, 0), R.id.couDetCode));
		assertEquals("靠窗的座位", server.find("coupons", "id", "c1").getString("remark"));

		clickRow(used, 0);
		CouponDetailActivity usedDetail = (CouponDetailActivity) next(prizes);
		// A used coupon's detail hides the bottom bar, so it cannot be used or given again.
		assertEquals(View.GONE, usedDetail.findViewById(R.id.bottomLayout).getVisibility());
	}

	@Test
	public void sharingACouponHandsItsScreenshotToTheShare() throws Exception {
		CouponDetailActivity detail = detail(prizes(login("13800000001", "abc123")), 0);
		// The title bar's right text starts the share.
		click(detail, com.telratix.android.common.R.id.firstRightTextView);
		assertEquals(SharedConfig.PATH_SHARE + SharedConfig.PATH_SHARE_FILENAME, OnekeyShare.last.imagePath);
		// The shared image is a screenshot of the detail layout: the decoded file is exactly as
		// wide as that layout.
		assertEquals(detail.findViewById(R.id.couponDetailLayout).getWidth(), BitmapFactory.decodeFile(OnekeyShare.last.imagePath).getWidth());
	}

	@Test
	public void givingACouponPassesItWithMessagePhotoAndVoiceToTheFriend() throws Exception {
		MyPrizeListTabActivity prizes = prizes(login("13800000001", "abc123"));
		CouponPresentActivity present = present(detail(prizes, 0));
		// The chosen friend's name fills the number field asserted next.
		chooseFriend(present);
		assertEquals("李梅", text(present, R.id.otherMobile));
		type(present, R.id.upContent, "送你一张券");

		Uri photo = Uri.parse("content://com.velneria.box.photos/7");
		// Resolves the picked photo's URI to the server's sample image. Any column maps to index
		// 0, the cursor always has a first row, and every string it returns is that file's
		// absolute path.
		shadowOf(present.getContentResolver()).setCursor(photo, new BaseCursor() {
			@Override
			public int getColumnIndexOrThrow(String column) {
				return 0;
			}

			@Override
			public boolean moveToFirst() {
				return true;
			}

			@Override
			public String getString(int column) {
				return new File(StubServer.ROOT, "files/img/send1.png").getAbsolutePath();
			}
		});
		pickPhoto(present, R.id.upPhotoes, photo);
		// The activity sets imagePath only once it has processed the picked photo, so the test
		// waits for it before sending.
		waitFor(() -> ReflectionHelpers.getField(present, "imagePath") != null);
		record(present, R.id.upVoice, "audioPath");
		click(present, R.id.couponPresent);
		waitFor(() -> present.isFinishing());
		assertEquals("优惠劵赠送成功!", ShadowToast.getTextOfLatestToast());

		JSONObject given = server.find("coupons", "id", "c1");
		// The coupon now belongs to member 2.
		assertEquals("2", given.getString("ownerId"));
		assertArrayEquals(VOICE, served(given.getString("sendVoice")));
		// The uploaded image must equal the activity's own file at imagePath, which is not
		// necessarily the picked file.
		assertArrayEquals(Files.readAllBytes(new File((String) ReflectionHelpers.getField(present, "imagePath")).toPath()),
				served(given.getString("sendImage")));
		ListView mine = coupons(prizes, 0);
		// The giver's not-used list drops to the one coupon left.
		waitFor(() -> count(mine) == 1);

		// Clears the saved preferences, so the second login starts without the first member's
		// stored state.
		prefs().edit().clear().commit();
		MyPrizeListTabActivity hers = prizes(login("13800000002", "abc123"));
		ListView theirs = coupons(hers, 0);
		waitFor(() -> count(theirs) == 1);
		assertEquals("张三赠送", text(row(theirs, 0), R.id.catchOrSend));
		CouponDetailActivity received = detail(hers, 0);
		assertEquals("张三", text(received, R.id.couDetSendName));
		assertEquals("送你一张券", text(received, R.id.couDetSendContent));
		// A send time this recent is shown as the relative text asserted, not as a timestamp.
		assertEquals("刚刚", text(received, R.id.couDetSendTime));
	}

	@Test
	public void givingWithNoFriendChosenAsksForOne() throws Exception {
		CouponPresentActivity present = present(detail(prizes(login("13800000001", "abc123")), 0));
		type(present, R.id.upContent, "送你一张券");
		click(present, R.id.couponPresent);
		// Refused before any request: the screen stays, and the server still lists member 1 as
		// owner.
		assertEquals("请选择要赠送的好友", ShadowToast.getTextOfLatestToast());
		assertFalse(present.isFinishing());
		assertEquals("1", server.find("coupons", "id", "c1").getString("ownerId"));
	}

	@Test
	public void givingGoesToTheNumberInTheFieldNeverToTheGiverAndAFailureKeepsTheScreen() throws Exception {
		CouponPresentActivity present = present(detail(prizes(login("13800000001", "abc123")), 0));
		// The giver's own number typed into the field is refused with a toast.
		type(present, R.id.otherMobile, "13800000001");
		click(present, R.id.couponPresent);
		toast("不能给自己的账号赠送");
		// A second click must show the refusal again, so a new toast is waited for rather than
		// reading the old one.
		int shown = ShadowToast.shownToastCount();
		click(present, R.id.couponPresent);
		waitFor(() -> ShadowToast.shownToastCount() > shown);
		assertEquals("不能给自己的账号赠送", ShadowToast.getTextOfLatestToast());

		chooseFriend(present);
		// The server marks the coupon used, so it answers the next attempt with a refusal, and the
		// screen stays open.
		server.find("coupons", "id", "c1").put("status", "USED");
		click(present, R.id.couponPresent);
		toast("该优惠券不能赠送");
		assertFalse(present.isFinishing());
		// Restores the status, then overwrites the chosen friend's number with another member's.
		// The coupon goes to the typed member 3, not to the friend chosen earlier.
		server.find("coupons", "id", "c1").put("status", "C");
		type(present, R.id.otherMobile, "13800000003");
		click(present, R.id.couponPresent);
		waitFor(() -> present.isFinishing());
		assertEquals("3", server.find("coupons", "id", "c1").getString("ownerId"));
	}

	@Test
	public void aGiftIsChosenForTheChosenFriends() throws Exception {
		GiftChooseActivity choose = chooseGift();
		LinearLayout types = (LinearLayout) choose.findViewById(R.id.addGiftList);
		// Two gift types are listed, and the second has the name asserted.
		assertEquals(2, types.getChildCount());
		assertEquals("美食", text(types.getChildAt(1), R.id.giftTypeName));
		click(choose, R.id.submit);
		// Submitting before a gift is picked only asks for one.
		assertEquals("请选择一个礼物", ShadowToast.getTextOfLatestToast());
		GiftPresentActivity present = pick(choose);
		// pick takes the second gift of the first type, whose id is gf2.
		assertEquals("gf2", present.getIntent().getStringExtra("giftId"));
		assertEquals("向日葵", text(present, R.id.giftName));
		// The chosen friends are joined into a single line after the prefix.
		assertEquals("送给:李梅、王五", text(present, R.id.friends));
	}

	@Test
	public void theGiftScreenStopsItsRequestThreadsWhenItCloses() throws Exception {
		// Reuses the intent of the gift screen already open, so a second copy can be built with
		// the same friends.
		Intent intent = chooseGift().getIntent();
		// Counted after the first screen is open, so only threads of the second copy are expected
		// to end.
		long before = volleyThreads();
		ActivityController<GiftChooseActivity> again = Robolectric.buildActivity(GiftChooseActivity.class, intent).setup();
		// Waits for the gift types to load, so the copy's requests have really started before it
		// is torn down.
		waitFor(() -> ((LinearLayout) again.get().findViewById(R.id.addGiftList)).getChildCount() == 2);
		again.pause().stop().destroy();
		waitFor(() -> volleyThreads() == before);
	}

	@Test
	public void aGiftWithMessageAndVoiceReachesEveryChosenFriend() throws Exception {
		GiftPresentActivity present = pick(chooseGift());
		type(present, R.id.presentContent, "新年快乐");
		record(present, R.id.giftPresentVoice, "audioPath");
		click(present, R.id.presentSubmit);
		waitFor(() -> present.isFinishing());
		assertEquals("礼物赠送成功!", ShadowToast.getTextOfLatestToast());
		JSONArray sent = server.db.getJSONArray("sentGifts");
		// One sent-gift record for each chosen friend, in the order the friends were clicked:
		// member 2, then member 3.
		assertEquals(2, sent.length());
		assertEquals("2", sent.getJSONObject(0).getString("receiverId"));
		assertEquals("3", sent.getJSONObject(1).getString("receiverId"));
		assertEquals("gf2", sent.getJSONObject(1).getString("giftId"));
		assertArrayEquals(VOICE, served(sent.getJSONObject(1).getString("voice")));
	}

	@Test
	public void aGiftWithNoFriendStoredOpensAndARefusalKeepsTheScreen() throws Exception {
		GiftChooseActivity choose = chooseGift();
		// Drops the stored friend list after the friends were chosen but before the gift screen
		// opens.
		prefs().edit().remove("friends").commit();
		GiftPresentActivity present = pick(choose);
		// With nothing stored, only the prefix is shown, and the screen still opens.
		assertEquals("送给:", text(present, R.id.friends));
		type(present, R.id.presentContent, "新年快乐");
		click(present, R.id.presentSubmit);
		// The server answers that no such member exists. The screen stays with the message still
		// typed.
		toast("没有该会员");
		assertFalse(present.isFinishing());
		assertEquals("新年快乐", text(present, R.id.presentContent));
	}

	@Test
	public void myGiftsArePagedAndARowPlaysTheGiftWithItsVoice() throws Exception {
		// Eleven gifts for member 2: ten of gf1 and a last one of gf3. The message is stored as
		// escaped text, and the row must show it decoded.
		for (int i = 0; i < 11; i++) {
			server.db.getJSONArray("sentGifts").put(new JSONObject().put("id", "s" + i).put("giftId", i == 10 ? "gf3" : "gf1")
					.put("giverId", "1").put("receiverId", "2").put("sendMessage", "\\u60f3\\u4f60").put("voice", "voice/send1.amr")
					.put("sendTime", "2026-12-10 18:30:00"));
		}
		MyGiftActivity gifts = (MyGiftActivity) open(login("13800000002", "abc123"), 4, R.id.rl_gift);
		ListView list = list(gifts, R.id.myGiftList);
		// The first page holds 10 gifts, and the pull-up below adds the eleventh.
		waitFor(() -> count(list) == 10);
		assertEquals("巧克力", text(row(list, 0), R.id.giftName));
		assertEquals("张三送给你", text(row(list, 0), R.id.giverName));
		assertEquals("想你", text(row(list, 0), R.id.sendMessage));
		assertEquals("2026-12-10 18:30:00", text(row(list, 0), R.id.giveTime));
		pull(gifts.findViewById(R.id.myGiftList), false);
		waitFor(() -> count(list) == 11);

		clickRow(list, 0);
		PlayGifActivity play = (PlayGifActivity) next(gifts);
		// The voice's relative path is turned into a full URL on the test server before it is
		// handed to the play screen.
		assertEquals(server.url() + "voice/send1.amr", play.getIntent().getStringExtra("voice"));
		LinearLayout layout = (LinearLayout) play.findViewById(R.id.gifLayout);
		waitFor(() -> layout.getChildCount() == 1);
		// The gift image is shown in a single PowerImageView added to the layout.
		assertTrue(layout.getChildAt(0) instanceof PowerImageView);
		assertTrue(((MediaPlayer) ReflectionHelpers.getField(play, "mediaPlayer")).isPlaying());
	}

	@Test
	public void aFailedPullOfMyGiftsEndsAndAGiftsVoicePreparesOffTheMainThread() throws Exception {
		server.db.getJSONArray("sentGifts").put(new JSONObject().put("id", "s1").put("giftId", "gf1").put("giverId", "1")
				.put("receiverId", "2").put("sendMessage", "").put("voice", "voice/send1.amr").put("sendTime", "2026-12-10 18:30:00"));
		// the voice is streamed: it takes three seconds to be ready
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 3000));
		MyGiftActivity gifts = (MyGiftActivity) open(login("13800000002", "abc123"), 4, R.id.rl_gift);
		View view = gifts.findViewById(R.id.myGiftList);
		// Member 2 has only the one gift added above.
		waitFor(() -> count(list(view)) == 1);
		clickRow(list(view), 0);
		PlayGifActivity play = (PlayGifActivity) next(gifts);
		// Timed in the Robolectric uptime clock, which only advances as the looper is idled.
		long start = SystemClock.uptimeMillis();
		waitFor(() -> ((LinearLayout) play.findViewById(R.id.gifLayout)).getChildCount() == 1);
		// The image appears before the voice's three-second preparation could end, so the
		// preparation does not hold up the main thread.
		assertTrue(SystemClock.uptimeMillis() - start < 3000);
		// Once three seconds have passed, the prepared voice is playing.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertTrue(((MediaPlayer) ReflectionHelpers.getField(play, "mediaPlayer")).isPlaying());

		// From here the gift-list request fails. The list and its adapter must still agree on
		// their counts, and the refresh must end.
		server.down.add("findMyGiftForPhone");
		pull(view, true);
		assertEquals(list(view).getAdapter().getCount(), list(view).getCount());
		waitFor(() -> !refreshing(view));
	}

	/** 我的奖品, from the Mine tab. */
	private static MyPrizeListTabActivity prizes(MainActivity main) throws Exception {
		// Tab 4 is the Mine tab, and rl_prize is its prize row.
		return (MyPrizeListTabActivity) open(main, 4, R.id.rl_prize);
	}

	/** The coupon list of the prize screen's tab. */
	private static ListView coupons(MyPrizeListTabActivity prizes, int tab) {
		// The fragment's view exists only after the pager has created that tab's page, so callers
		// must have shown the tab first.
		ViewPager pager = (ViewPager) prizes.findViewById(R.id.store_view_pager);
		return list(((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(R.id.coupon_listview));
	}

	/** Opens the not-used coupon at the row and waits for its detail. */
	private static CouponDetailActivity detail(MyPrizeListTabActivity prizes, int row) throws Exception {
		ListView notUsed = coupons(prizes, 0);
		// Waits until the requested row exists before clicking it.
		waitFor(() -> count(notUsed) > row);
		clickRow(notUsed, row);
		CouponDetailActivity detail = (CouponDetailActivity) next(prizes);
		// Waits for the detail layout to become visible before returning, so callers can read the
		// coupon's fields.
		waitFor(() -> detail.findViewById(R.id.couponDetailLayout).getVisibility() == View.VISIBLE);
		return detail;
	}

	private static CouponPresentActivity present(CouponDetailActivity detail) throws Exception {
		click(detail, R.id.couDetSend);
		return (CouponPresentActivity) next(detail);
	}

	/** Picks the one friend (李梅) from the list the giving screen opens. */
	private static void chooseFriend(CouponPresentActivity present) throws Exception {
		click(present, R.id.fromList);
		// The giving screen's list button opens the friend chooser.
		FriendsChooseActivity2 choose = (FriendsChooseActivity2) next(present);
		ListView friends = list(choose, R.id.friendsList);
		// The member has exactly one friend in the seed data.
		waitFor(() -> count(friends) == 1);
		clickRow(friends, 0);
		// Passes the chooser's result code and intent back to the giving screen, since Robolectric
		// does not deliver the result itself.
		shadowOf(present).receiveResult(new Intent(present, FriendsChooseActivity2.class), shadowOf(choose).getResultCode(),
				shadowOf(choose).getResultIntent());
	}

	/** Member 1 (with friends 李梅 and 王五) picks both from the 社交 tab's 送礼物 and gets to the gifts. */
	private static GiftChooseActivity chooseGift() throws Exception {
		// Gives member 1 a second friend, member 3, so both friends can be chosen.
		server.db.getJSONArray("friends").put(new JSONObject().put("ownerId", "1").put("friendId", "3"));
		FriendsChooseActivity friends = (FriendsChooseActivity) menu(login("13800000001", "abc123"), R.id.sendGifts);
		ListView list = list(friends, R.id.friendsList);
		waitFor(() -> count(list) == 2);
		clickRow(list, 0);
		clickRow(list, 1);
		click(friends, R.id.submit);
		GiftChooseActivity choose = (GiftChooseActivity) next(friends);
		waitFor(() -> ((LinearLayout) choose.findViewById(R.id.addGiftList)).getChildCount() == 2);
		return choose;
	}

	/** Picks the second gift of the first type and goes on. */
	private static GiftPresentActivity pick(GiftChooseActivity choose) throws Exception {
		// The first gift type's grid.
		GridView grid = (GridView) ((LinearLayout) choose.findViewById(R.id.addGiftList)).getChildAt(0).findViewById(R.id.giftList);
		// The cell is built from the adapter, because an unlaid grid may hold no child views.
		// Position 1 is the second gift.
		View cell = grid.getAdapter().getView(1, null, grid);
		grid.performItemClick(cell, 1, 0);
		// The tag mark shows the gift is selected.
		assertEquals(View.VISIBLE, cell.findViewById(R.id.tag).getVisibility());
		click(choose, R.id.submit);
		return (GiftPresentActivity) next(choose);
	}

	/** Holds the voice button for a second while the microphone writes VOICE to the activity's recording. */
	private static void record(Activity activity, int button, String pathField) throws Exception {
		View voice = activity.findViewById(button);
		// The press starts a recording, and the file path is read only after it, once the activity
		// has set the field.
		voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// Overwrites the recording file with the test bytes, as no real microphone writes to it.
		try (FileOutputStream out = new FileOutputStream((String) ReflectionHelpers.getField(activity, pathField))) {
			out.write(VOICE);
		}
		// Real time passes too, so the press lasts just over a second by the wall clock as well as
		// by the event times.
		Thread.sleep(1100);
		voice.dispatchTouchEvent(MotionEvent.obtain(0, 1100, MotionEvent.ACTION_UP, 0, 0, 0));
		// The delete button appears only when a recording has been kept.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.deleteVoice).getVisibility());
	}

	/** The top-left pixel of the server's 64-pixel image that the view shows, 0 while it shows another. */
	private static int loaded(Activity activity, int id) {
		Drawable drawable = ((ImageView) activity.findViewById(id)).getDrawable();
		// Drawables that are not bitmaps count as nothing loaded.
		Bitmap shown = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
		// Only a 64-pixel-wide bitmap counts as the server's image. Placeholders and other images
		// give 0.
		return shown != null && shown.getWidth() == 64 ? shown.getPixel(0, 0) : 0;
	}

	private static void pull(MyPrizeListTabActivity prizes, int tab, boolean down) throws Exception {
		ViewPager pager = (ViewPager) prizes.findViewById(R.id.store_view_pager);
		pull(((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(R.id.coupon_listview), down);
	}

}
