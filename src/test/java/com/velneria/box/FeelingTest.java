/*
 * Robolectric tests of the feelings screens: publishing, the member's own list, another member's
 * list, and the augmented-reality wall of nearby feelings. Each test logs in through the base
 * class, opens a screen from the Mine or social tab, and waits for loads before checking rows,
 * reply trees and the test server's records. Replies are typed into a shared reply bar that the
 * row or reply clicked first aims at a target. Wall tests find a feeling by the name of its drawn
 * geometry, touch its screen point, and follow the activity that opens.
 */
package com.velneria.box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.velneria.box.ui.MainActivity;
import com.velneria.box.ui.feeling.FriendFeelingAcitivity;
import com.velneria.box.ui.feeling.MyFeelingActivity;
import com.velneria.box.ui.feeling.NearFeelingArActivity;
import com.velneria.box.ui.feeling.PublishFeelingActivity;
import com.velneria.box.util.MatchFormat;
import com.velneria.box.util.SharedConfig;
import com.velrora.sdk.jni.LLACoordinate;
import com.velrora.sdk.jni.VelroraSDK;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** M1-M4: publishing, my feelings, another member's feelings, the nearby feelings wall. */
public class FeelingTest extends AppTest {

	@Test
	public void publishPostsTheTextAtTheMembersPlaceAndTheListReloads() throws Exception {
		MyFeelingActivity mine = myFeelings(login("13800000001", "abc123"));
		PublishFeelingActivity publish = publish(mine);
		type(publish, R.id.inputFeeling, "今天很开心");
		// Five characters of the 100 allowed.
		assertEquals("5/100", text(publish, R.id.inputNum));
		click(publish, R.id.submit);
		waitFor(() -> publish.isFinishing());
		assertEquals("发表成功！", ShadowToast.getTextOfLatestToast());
		JSONObject posted = last(server.db.getJSONArray("feelings"));
		assertEquals("1", posted.getString("memberId"));
		// The content is stored on the server in the escaped form MatchFormat produces.
		assertEquals(MatchFormat.string2unicode("今天很开心"), posted.getString("content"));
		// x is the longitude and y the latitude from the position the runner sets in box.location.
		assertEquals("116.3975", posted.getString("x"));
		assertEquals("39.9087", posted.getString("y"));

		// Hands the publish result back so the list reloads, with the new feeling first.
		shadowOf(mine).receiveResult(publish.getIntent(), shadowOf(publish).getResultCode(), null);
		waitFor(() -> rows(mine, R.id.myMoodList) == 2);
		assertEquals("今天很开心", text(row(mine, 0), R.id.feelingContent));
	}

	@Test
	public void anEmptyFeelingIsNotPosted() throws Exception {
		PublishFeelingActivity publish = publish(myFeelings(login("13800000001", "abc123")));
		click(publish, R.id.submit);
		// Gives any request the click might start time to finish, then lets the looper run once
		// more before checking that nothing happened.
		Thread.sleep(300);
		waitFor(() -> true);
		assertFalse(publish.isFinishing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The server still holds only its four seeded feelings.
		assertEquals(4, server.db.getJSONArray("feelings").length());
	}

	@Test
	public void aRefusedFeelingSaysWhyAndThePublishScreenOpensBeforeAPositionFix() throws Exception {
		MyFeelingActivity mine = myFeelings(login("13800000001", "abc123"));
		// With no position fix, the publish screen must still open. The fix is restored before the
		// second screen, so a real submit could carry a position.
		BDLocation fix = MyApplication.locData;
		MyApplication.locData = null;
		publish(mine).finish();
		MyApplication.locData = fix;
		PublishFeelingActivity publish = publish(mine);
		// 21 repeats of five characters make 105, over the limit of 100.
		type(publish, R.id.inputFeeling, "今天很开心".repeat(21));
		click(publish, R.id.submit);
		toast("心情不能超过100字");
		// The length is refused before any progress dialog is shown.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(publish.isFinishing());
	}

	@Test
	public void myFeelingsPageBothWaysShowRepliesAndTakeRepliesAndDeletion() throws Exception {
		// Twelve more feelings for member 1, which gives 13 in all. The first page shows 10 rows.
		for (int i = 0; i < 12; i++) {
			server.db.getJSONArray("feelings").put(new JSONObject().put("id", "old" + i).put("memberId", "1").put("content", "旧心情" + i)
					.put("x", "116.31").put("y", "39.99").put("createTime", "2026-11-" + (10 + i) + " 08:00:00").put("replies", new JSONArray()));
		}
		MyFeelingActivity mine = myFeelings(login("13800000001", "abc123"));
		assertEquals(10, rows(mine, R.id.myMoodList));
		assertEquals("周末去爬香山", text(row(mine, 0), R.id.feelingContent));
		assertEquals("张三", text(row(mine, 0), R.id.feelingName));
		assertEquals("王芳:带上我", text(reply(mine, 0, 0), R.id.reviewItem));
		// The reply's nested list holds the author's answer to the replier.
		assertEquals("张三回复王芳:好啊", ((TextView) children(reply(mine, 0, 0)).getChildAt(0)).getText().toString());
		// A pull-up that fails first, then one that works and loads the remaining 3 rows. A
		// pull-down returns to the first 10.
		pullFails(mine.findViewById(R.id.myMoodList), false, API.MOODSLIST);
		pull(mine.findViewById(R.id.myMoodList), false);
		waitFor(() -> rows(mine, R.id.myMoodList) == 13);
		pull(mine.findViewById(R.id.myMoodList), true);
		waitFor(() -> rows(mine, R.id.myMoodList) == 10);

		row(mine, 0).findViewById(R.id.addFeelingReview).performClick();
		// Replying from the feeling's row aims the bar at the feeling's author.
		assertEquals("回复张三:", ((TextView) mine.findViewById(R.id.inputFeelingReview)).getHint().toString());
		send(mine, "谢谢");
		// The row is checked for null first, because the list is redrawn while the reply is sent.
		waitFor(() -> row(mine, 0) != null && replies(mine, 0).getChildCount() == 2);
		assertEquals("张三:谢谢", text(reply(mine, 0, 1), R.id.reviewItem));
		// The reply bar hides once a reply is sent.
		assertEquals(View.GONE, mine.findViewById(R.id.inputLayout).getVisibility());

		reply(mine, 0, 0).findViewById(R.id.reviewItem).performClick();
		// Clicking a reply aims the bar at that reply's author.
		assertEquals("回复王芳:", ((TextView) mine.findViewById(R.id.inputFeelingReview)).getHint().toString());
		send(mine, "几点出发");
		waitFor(() -> row(mine, 0) != null && children(reply(mine, 0, 0)).getChildCount() == 2);
		assertEquals("张三回复王芳:几点出发", ((TextView) children(reply(mine, 0, 0)).getChildAt(1)).getText().toString());
		JSONObject child = last(server.find("feelings", "id", "f1").getJSONArray("replies").getJSONObject(0).getJSONArray("children"));
		// The nested answer is addressed to member 31, the author of the first reply.
		assertEquals("31", child.getString("toMemberId"));
		assertEquals(MatchFormat.string2unicode("几点出发"), child.getString("content"));

		row(mine, 0).findViewById(R.id.feelingClear).performClick();
		// Deleting the feeling reloads the list, and the newest of the added feelings moves to the
		// top.
		waitFor(() -> row(mine, 0) != null && "旧心情11".equals(text(row(mine, 0), R.id.feelingContent)));
		assertEquals(null, server.find("feelings", "id", "f1"));
	}

	@Test
	public void feelingsWithTheirReplyListOrMemberLeftOutOrNullStillShow() throws Exception {
		server.db.getJSONArray("feelings").put(new JSONObject().put("id", "f9").put("memberId", "1").put("content", "新心情")
				.put("x", "116.31").put("y", "39.99").put("createTime", "2026-11-10 08:00:00").put("replies", new JSONArray()));
		// Rewrites the list answer before it is sent: the first feeling gets a null reply list,
		// and the second loses both its reply list and its member.
		server.changes.put("findHTMLFeelingList", answer -> {
			answer.getJSONArray("dataList").getJSONObject(0).put("feelingReplyList", JSONObject.NULL);
			answer.getJSONArray("dataList").getJSONObject(1).remove("feelingReplyList");
			answer.getJSONArray("dataList").getJSONObject(1).remove("member");
		});
		MyFeelingActivity mine = myFeelings(login("13800000001", "abc123"));
		assertEquals(2, rows(mine, R.id.myMoodList));
		assertEquals(0, replies(mine, 0).getChildCount());
		// A feeling without a member shows an empty name.
		assertEquals("", text(row(mine, 1), R.id.feelingName));
	}

	@Test
	public void aStrangersFeelingTakesRepliesAndOffersTheAddFriendDialog() throws Exception {
		// Geometry "0" on the wall is member 31's feeling. The intent marks that member as not a
		// friend.
		FriendFeelingAcitivity friend = (FriendFeelingAcitivity) touch(wall(login("13800000001", "abc123")), "0");
		assertEquals("31", friend.getIntent().getStringExtra("friendId"));
		assertEquals("N", friend.getIntent().getStringExtra("isFriend"));
		waitFor(() -> rows(friend, R.id.myMoodList) == 1);
		assertEquals("王芳", text(row(friend, 0), R.id.feelingName));
		assertEquals("在天安门看升旗", text(row(friend, 0), R.id.feelingContent));
		assertEquals("赵磊:起得真早", text(reply(friend, 0, 0), R.id.reviewItem));
		assertEquals("王芳回复赵磊:值得", ((TextView) children(reply(friend, 0, 0)).getChildAt(0)).getText().toString());

		// The review button aims the reply bar at the feeling's author.
		row(friend, 0).findViewById(R.id.review).performClick();
		send(friend, "真美");
		waitFor(() -> row(friend, 0) != null && replies(friend, 0).getChildCount() == 2);
		assertEquals("张三:真美", text(reply(friend, 0, 1), R.id.reviewItem));
		reply(friend, 0, 0).findViewById(R.id.reviewItem).performClick();
		send(friend, "一起去");
		waitFor(() -> row(friend, 0) != null && children(reply(friend, 0, 0)).getChildCount() == 2);
		// A nested answer to another member's reply names the replier, not the feeling's author.
		assertEquals("张三回复赵磊:一起去", ((TextView) children(reply(friend, 0, 0)).getChildAt(1)).getText().toString());

		assertEquals(View.VISIBLE, friend.findViewById(R.id.addFriend).getVisibility());
		click(friend, R.id.addFriend);
		Dialog addFriend = ShadowDialog.getLatestDialog();
		assertTrue(addFriend.isShowing());
		((TextView) addFriend.findViewById(R.id.yzxx)).setText("我是张三");
		addFriend.findViewById(R.id.fate_sure).performClick();
		// The dialog closes as soon as it is confirmed.
		assertFalse(addFriend.isShowing());
		toast("申请添加好友成功，正在等待对方验证......");
		// The server records member 1's request to member 31, and sends the typed verification
		// text as a message.
		assertEquals("1", last(server.db.getJSONArray("friendRequests")).getString("ownerId"));
		assertEquals("31", last(server.db.getJSONArray("friendRequests")).getString("friendId"));
		assertEquals("我是张三", last(server.db.getJSONArray("imMessages")).getString("body"));

		// once they are friends the server refuses another request, and the screen says so
		server.db.getJSONArray("friends").put(new JSONObject().put("ownerId", "1").put("friendId", "31"));
		click(friend, R.id.addFriend);
		addFriend.findViewById(R.id.fate_sure).performClick();
		// Same dialog, same text. The server now refuses, and the failure toast replaces the
		// success one.
		toast("添加好友失败!");
	}

	@Test
	public void aMembersFeelingsShowEveryFeelingAndPageBothWays() throws Exception {
		// Eleven more feelings for member 31, 12 in all. The newest added one is the second row,
		// after the seeded feeling.
		for (int i = 0; i < 11; i++) {
			server.db.getJSONArray("feelings").put(new JSONObject().put("id", "g" + i).put("memberId", "31").put("content", "广州心情" + i)
					.put("x", "113.26").put("y", "23.13").put("createTime", "2026-11-" + (10 + i) + " 08:00:00").put("replies", new JSONArray()));
		}
		FriendFeelingAcitivity friend = (FriendFeelingAcitivity) touch(wall(login("13800000001", "abc123")), "0");
		waitFor(() -> rows(friend, R.id.myMoodList) == 10);
		assertEquals("广州心情10", text(row(friend, 1), R.id.feelingContent));
		pullFails(friend.findViewById(R.id.myMoodList), false, API.MOODSLIST);
		pull(friend.findViewById(R.id.myMoodList), false);
		waitFor(() -> rows(friend, R.id.myMoodList) == 12);
		pull(friend.findViewById(R.id.myMoodList), true);
		// Also waits for the refresh to end, so the pull-down is fully finished.
		waitFor(() -> rows(friend, R.id.myMoodList) == 10 && !refreshing(friend.findViewById(R.id.myMoodList)));
	}

	@Test
	public void nearbyFeelingsStandAroundTheMemberOpenTheirAuthorAndThePublishButton() throws Exception {
		// A friendship both ways, so member 32's feeling counts as a friend's.
		server.db.getJSONArray("friends").put(new JSONObject().put("ownerId", "1").put("friendId", "32"))
				.put(new JSONObject().put("ownerId", "32").put("friendId", "1"));
		MainActivity main = login("13800000001", "abc123");
		NearFeelingArActivity wall = wall(main);
		// The wall's frame holds two children once the nearby feelings are drawn.
		waitFor(() -> ((ViewGroup) wall.findViewById(R.id.frameLayout)).getChildCount() == 2);
		FriendFeelingAcitivity friend = (FriendFeelingAcitivity) touch(wall, "1");
		assertEquals("32", friend.getIntent().getStringExtra("friendId"));
		// A friend's screen is opened as a friend's, and the add-friend button stays hidden.
		assertEquals("Y", friend.getIntent().getStringExtra("isFriend"));
		waitFor(() -> rows(friend, R.id.myMoodList) == 1);
		assertEquals(View.GONE, friend.findViewById(R.id.addFriend).getVisibility());

		click(wall, R.id.publishFeel);
		// The publish button closes the wall before it opens the publish screen.
		assertTrue(wall.isFinishing());
		PublishFeelingActivity publish = (PublishFeelingActivity) next(wall);
		type(publish, R.id.inputFeeling, "广场上放风筝");
		click(publish, R.id.submit);
		waitFor(() -> publish.isFinishing());
		// After publishing, the publish screen reopens the wall, which then holds one more child.
		NearFeelingArActivity again = (NearFeelingArActivity) next(publish);
		waitFor(() -> ((ViewGroup) again.findViewById(R.id.frameLayout)).getChildCount() == 3);
	}

	@Test
	public void aFeelingTheWallCannotReadLeavesTheOthersStandingAtTheirPlaces() throws Exception {
		// a feelingImg file the AR SDK cannot make a geometry of (here a folder)
		File unreadable = new File(SharedConfig.PATH_FEELING_IMAGE, "feelingImg0.png");
		// Removes any earlier file so that a folder can be made in its place. The folder is empty,
		// so delete can remove it again afterwards.
		unreadable.delete();
		unreadable.mkdirs();
		try {
			NearFeelingArActivity wall = wall(login("13800000001", "abc123"));
			Point point = at(wall, "1");
			VelroraSDK sdk = ReflectionHelpers.getField(wall, "velroraSDK");
			// Reads geometry "1" back from the SDK at the point it is drawn. Its coordinates must
			// still be its own, despite the first feeling's broken image.
			LLACoordinate place = sdk.getGeometryFromViewportCoordinates(point.x, point.y, true).getTranslationLLA();
			// 西单逛街中, written at 39.9050, 116.3900
			assertEquals(39.905, place.getLatitude(), 0.01);
			assertEquals(116.39, place.getLongitude(), 0.01);
		} finally {
			// Removes the folder even when the test fails, so later tests can write the image
			// file.
			unreadable.delete();
		}
	}

	/** The Mine tab's feelings row, with the list loaded. */
	private static MyFeelingActivity myFeelings(MainActivity main) throws Exception {
		// Tab 4 is the Mine tab, and rl_mood is its feelings row.
		MyFeelingActivity mine = (MyFeelingActivity) open(main, 4, R.id.rl_mood);
		waitFor(() -> rows(mine, R.id.myMoodList) > 0);
		return mine;
	}

	/** The title bar's publish button. */
	private static PublishFeelingActivity publish(MyFeelingActivity mine) throws Exception {
		// The title bar's right text opens the publish screen.
		click(mine, com.telratix.android.common.R.id.firstRightTextView);
		return (PublishFeelingActivity) next(mine);
	}

	/** The social tab's feeling button. */
	private static NearFeelingArActivity wall(MainActivity main) throws Exception {
		// Tab 3 is the social tab.
		return (NearFeelingArActivity) open(main, 3, R.id.feeling);
	}

	/** Touches the wall where the named geometry is drawn, once it is; returns the screen that opened. */
	private static Activity touch(NearFeelingArActivity wall, String name) throws Exception {
		Point point = at(wall, name);
		// The wall reacts to the lift of a touch, so only an up event is sent, at the geometry's
		// screen point.
		render(wall).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, point.x, point.y, 0));
		return next(wall);
	}

	/** Types into the reply bar and sends. */
	private static void send(Activity activity, String text) {
		// The bar must already be open, which a row or reply click does.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.inputLayout).getVisibility());
		type(activity, R.id.inputFeelingReview, text);
		click(activity, R.id.sendFeelingReview);
	}

	/** The feeling list's row view, or null while the list has no such row. */
	private static View row(Activity activity, int index) {
		return row(list(activity, R.id.myMoodList), index);
	}

	private static ViewGroup replies(Activity activity, int row) {
		// The reply container of the row. It throws while the row is absent, so callers check the
		// row first.
		return (ViewGroup) row(activity, row).findViewById(R.id.reviewLayout);
	}

	private static View reply(Activity activity, int row, int index) {
		return replies(activity, row).getChildAt(index);
	}

	private static ViewGroup children(View reply) {
		// The nested answers under a reply.
		return (ViewGroup) reply.findViewById(R.id.replyList);
	}
}
