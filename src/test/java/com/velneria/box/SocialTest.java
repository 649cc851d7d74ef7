/*
 * Drives the social screens under Robolectric and checks each action twice: once on screen, and
 * once in the server's JSON db or the IM client's conversations. Tests log in through inherited
 * helpers, open screens from the tabs or menus, and poll with waitFor because lists fill from
 * background requests. Results between screens are handed over by hand with receiveResult. The
 * address-book provider is registered anew before every test. The private helpers at the end open
 * the common screens and play the other member by posting to the server's IM endpoints over plain
 * HTTP.
 */
package com.velneria.box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.velneria.box.model.ChatMessage;
import com.velneria.box.db.ChatRecordManager;
import com.velneria.box.ui.MainActivity;
import com.velneria.box.ui.NewFriendsMsgActivity;
import com.velneria.box.ui.friend.AddFriendsActivity;
import com.velneria.box.ui.friend.ContactsActivity;
import com.velneria.box.ui.friend.FriendReferenceActivity;
import com.velneria.box.ui.friend.FriendsActivity;
import com.velneria.box.ui.friend.FriendsChooseActivity;
import com.velneria.box.ui.friend.FriendsChooseActivity2;
import com.velneria.box.ui.gift.GiftChooseActivity;
import com.velneria.box.ui.message.IMMessageDetailActivity;
import com.velneria.box.ui.message.MessageDetailActivity;
import com.velneria.box.util.MyUtil;
import com.velneria.box.util.SharedConfig;
import com.velneria.server.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** F1-F8: friends, friend requests, the conversation list and chat, against the replacement server and the IM stand-in. */
public class SocialTest extends AppTest {

	/** The phone's address book: one contact, member 2. */
	public static class AddressBook extends ContentProvider {
		/**
		 * Returns one fixed contact whose number carries a country code and a space; the
		 * add-friend test expects the bare digits back in the search field after picking it.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "display_name", "data1" });
			// A listing uri, with no /filter/ segment, always gets the row. A filter uri gets it
			// only when its last segment is exactly member 2's number; any other filter returns
			// the same three columns with no rows.
			if (!uri.getPath().contains("/filter/") || "13800000002".equals(uri.getLastPathSegment())) {
				cursor.addRow(new Object[] { 1, "李梅", "+86 13800000002" });
			}
			return cursor;
		}

		/**
		 * Returning true reports the provider as loaded, so the resolver hands it queries.
		 */
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		/**
		 * Writes quietly do nothing (null uri, zero rows), since the tests only read contacts.
		 */
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The media store's scan of a file, which starting the camera asks for: it keeps the file's own uri. */
	public static class MediaScan extends AddressBook {
		/**
		 * Answers any method with a bundle whose EXTRA_STREAM is the file uri of the path
		 * argument, so the caller gets back a uri for exactly the file it named; queries and
		 * writes are inherited from AddressBook unchanged.
		 */
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle scanned = new Bundle();
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return scanned;
		}
	}

	/**
	 * Runs before every test, so each one starts with a fresh AddressBook under the contacts
	 * authority; registering it internally needs no manifest entry.
	 */
	@Before
	public void addressBook() {
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new AddressBook());
	}

	/**
	 * With one seeded friend, row 0 opens the profile with name and number as extras, and a
	 * confirmed long press removes that friend from both the list and the server's friends array.
	 */
	@Test
	public void friendsListOpensAProfileAndDeletesAFriend() throws Exception {
		FriendsActivity friends = friends();
		ListView list = list(friends, R.id.friendsList);
		clickRow(list, 0);
		Intent profile = shadowOf(friends).getNextStartedActivity();
		assertEquals(FriendReferenceActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("李梅", profile.getStringExtra("Name"));
		assertEquals("13800000002", profile.getStringExtra("mobile"));
		// The listener takes list positions, and the only friend sits at position 1 here, after
		// the list's header row; position 0 would not reach it.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Waiting on friendWarn lets the delete's reply land first; after it, both the adapter and
		// the server's friends array must be empty.
		waitFor(() -> friends.findViewById(R.id.friendWarn).getVisibility() == View.VISIBLE);
		assertEquals(0, count(list));
		assertEquals(0, server.db.getJSONArray("friends").length());
	}

	/**
	 * Three checks on one screen: a returned add-friend result reloads the list, a failing reload
	 * still stops the pull, and destroying the screen stops its request queue.
	 */
	@Test
	public void friendsListFollowsEachReloadEndsAFailedPullAndStopsItsQueue() throws Exception {
		FriendsActivity friends = friends();
		View pull = friends.findViewById(R.id.friendsList);
		ListView list = list(pull);
		// back from the add-friend screen with a friend added: the list reloads, and is told so at once
		click(friends, com.telratix.android.common.R.id.firstRightTextView);
		// Result code 1 matches what AddFriendsActivity sets when it sends a request.
		// receiveResult delivers it directly because Robolectric does not pass results between
		// activities by itself.
		shadowOf(friends).receiveResult(new Intent(friends, AddFriendsActivity.class), 1, null);
		// Comparing the ListView's own count with its adapter's checks that the list was notified
		// in the same step as its data changed; a ListView that lags its adapter throws on its
		// next layout.
		assertEquals(list.getAdapter().getCount(), list.getCount());
		waitFor(() -> count(list) == 1);
		// From here the server refuses the friends-list call, so the pull below fails.
		server.down.add(API.MY_FRIENDS_LIST);
		pull(pull, true);
		// A second of main-looper time lets the failed reply and the screen's follow-up posts run
		// before the check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(list.getAdapter().getCount(), list.getCount());
		waitFor(() -> !refreshing(pull));
		// A default Volley RequestQueue runs four network dispatchers and one cache dispatcher, so
		// destroying the screen must end exactly five threads: its own queue and nothing else.
		long open = volleyThreads();
		new Instrumentation().callActivityOnDestroy(friends);
		waitFor(() -> volleyThreads() == open - 5);
	}

	/**
	 * The contact picked in ContactsActivity lands in the search field. An unmatched account shows
	 * no_friends and a matched one shows its card. Sending the request finishes the screen with
	 * code 1 and stores one IM message from the xcp account.
	 */
	@Test
	public void addFriendFindsAnAccountPicksAContactAndSendsARequest() throws Exception {
		AddFriendsActivity add = addFriends();
		click(add, R.id.fromContact);
		ContactsActivity contacts = (ContactsActivity) next(add);
		clickRow(contacts.getListView(), 0);
		assertTrue(contacts.isFinishing());
		// The picker's own result code and intent are passed on, so the search field gets exactly
		// what ContactsActivity returned.
		shadowOf(add).receiveResult(new Intent(add, ContactsActivity.class), shadowOf(contacts).getResultCode(),
				shadowOf(contacts).getResultIntent());
		assertEquals("13800000002", text(add, R.id.friendSearch));

		// A search whose account finds no member shows no_friends instead of the card.
		search(add, "13900000000");
		waitFor(() -> add.findViewById(R.id.no_friends).getVisibility() == View.VISIBLE);

		search(add, "13800000003");
		waitFor(() -> add.findViewById(R.id.friendInfo).getVisibility() == View.VISIBLE);
		assertEquals("王五", text(add, R.id.add_friend_name));
		type(add, R.id.yzxx, "我是张三");
		click(add, R.id.add_friend);
		waitFor(() -> add.isFinishing());
		assertEquals(1, shadowOf(add).getResultCode());
		// The request travels as the first imMessages entry; its friendId attribute is 1 and its
		// body is the text typed into yzxx.
		JSONObject request = server.db.getJSONArray("imMessages").getJSONObject(0);
		assertEquals("xcp", request.getString("from"));
		assertEquals("13800000003", request.getString("to"));
		assertEquals("我是张三", request.getString("body"));
		assertEquals("1", request.getJSONObject("attributes").getString("friendId"));
	}

	/**
	 * Searching your own account still shows the card. Only the add click refuses, with a toast,
	 * leaving the screen open and sending nothing.
	 */
	@Test
	public void addingYourselfIsRefused() throws Exception {
		AddFriendsActivity add = addFriends();
		search(add, "13800000001");
		waitFor(() -> add.findViewById(R.id.friendInfo).getVisibility() == View.VISIBLE);
		click(add, R.id.add_friend);
		toast("不能添加自己为好友");
		assertFalse(add.isFinishing());
		assertEquals(0, server.db.getJSONArray("imMessages").length());
	}

	/**
	 * An existing friend ends the screen with RESULT_OK (-1), unlike the 1 that a sent request
	 * gives, and again nothing reaches imMessages.
	 */
	@Test
	public void addingAFriendAlreadyAddedIsRefused() throws Exception {
		AddFriendsActivity add = addFriends();
		search(add, "13800000002");
		waitFor(() -> add.findViewById(R.id.friendInfo).getVisibility() == View.VISIBLE);
		click(add, R.id.add_friend);
		waitFor(() -> add.isFinishing());
		assertEquals("你们已经是好友了", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		assertEquals(0, server.db.getJSONArray("imMessages").length());
	}

	/**
	 * Two requests from member 3 wait at login as messages from the xcp account. Refusing one and
	 * accepting the other each raise a toast, and the accepted member joins the friends list.
	 */
	@Test
	public void friendRequestsArriveAsXcpMessagesAndAreRefusedOrAccepted() throws Exception {
		String member3 = server.login("3");
		// Each request is its own applyFriends post before member 1 logs in; the message is
		// URL-encoded because it is not ASCII.
		post("applyFriends", "authId=" + member3 + "&friendId=1&authMessage=" + URLEncoder.encode("我是王五", "UTF-8"));
		post("applyFriends", "authId=" + member3 + "&friendId=1&authMessage=" + URLEncoder.encode("再加一次", "UTF-8"));
		MainActivity main = login("13800000001", "abc123");
		ListView conversations = conversations(main);
		// Both conditions are needed: the single xcp row can appear before the second request has
		// arrived, and the row's text is checked against the later one.
		waitFor(() -> count(conversations) == 1 && EMChatManager.getInstance().getConversation("xcp", false).getMsgCount() == 2);
		assertEquals("再加一次", text(row(conversations, 0), R.id.message));
		clickRow(conversations, 0);
		NewFriendsMsgActivity requests = (NewFriendsMsgActivity) next(main);
		ListView rows = list(requests, R.id.mPullToRefreshListView);
		// Two rows for two requests from the same member: they are not merged.
		assertEquals(2, count(rows));
		View first = row(rows, 0);
		assertEquals("王五", text(first, R.id.userName));
		first.findViewById(R.id.refuse).performClick();
		toast("已拒绝对方的好友申请");
		// Refusing removed one of the two stored requests on the server and left the other for the
		// agree below.
		assertEquals(1, server.db.getJSONArray("friendRequests").length());
		row(rows, 1).findViewById(R.id.agree).performClick();
		toast("已同意添加对方为好友");
		// a pull on the screen once its history is cleared: no message to load older ones before
		EMChatManager.getInstance().clearConversation("xcp");
		View pullList = requests.findViewById(R.id.mPullToRefreshListView);
		pull(pullList, true);
		// Idling a second lets the pull's reply, here the empty-history case, run and end the
		// refresh.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		toast("最后一页了");
		assertFalse(refreshing(pullList));

		// The friends list now holds the seeded friend and then the accepted member, so the new
		// one is row 1.
		FriendsActivity friends = (FriendsActivity) menu(main, R.id.addFriends);
		ListView list = list(friends, R.id.friendsList);
		waitFor(() -> count(list) == 2);
		assertEquals("王五", text(row(list, 1), R.id.friendName));
		// the one who asked hears of both answers
		JSONArray notices = server.db.getJSONArray("imMessages");
		assertEquals("13800000003", notices.getJSONObject(1).getString("to"));
		assertEquals("张三通过了您的好友申请", notices.getJSONObject(1).getString("body"));
	}

	/**
	 * The profile fills its details after opening. The gift row opens gift choice and records the
	 * friend in prefs, and the message row opens the IM chat addressed by the friend's account.
	 */
	@Test
	public void profileOffersGiftAndChat() throws Exception {
		FriendsActivity friends = friends();
		clickRow(list(friends, R.id.friendsList), 0);
		FriendReferenceActivity profile = (FriendReferenceActivity) next(friends);
		waitFor(() -> profile.findViewById(R.id.friendReference).getVisibility() == View.VISIBLE);
		assertEquals("李梅", text(profile, R.id.friendName));
		assertEquals("女", text(profile, R.id.friendSex));
		assertEquals("1992-08-15", text(profile, R.id.friendBrith));
		assertEquals("13800000002", text(profile, R.id.friendMobile));
		click(profile, R.id.lienar_frientPresent);
		assertEquals(GiftChooseActivity.class, next(profile).getClass());
		// The stored form is id, colon, name, comma: the same form the gift chooser writes for a
		// chosen friend.
		assertEquals("2:李梅,", prefs().getString("friends", ""));
		click(profile, R.id.linear_sendMessage);
		IMMessageDetailActivity chat = (IMMessageDetailActivity) next(profile);
		assertEquals("13800000002", chat.getIntent().getStringExtra(SharedConfig.FRIEND_NAME));
	}

	/**
	 * Even with both images failing, the progress bar must end and the details must show;
	 * destroying the profile then ends its queue's five threads.
	 */
	@Test
	public void aProfileWhosePhotoFailsStillShowsTheFriendAndStopsItsQueue() throws Exception {
		FriendsActivity friends = friends();
		// neither the friend's photo nor a local avatar to fall back on
		new File(SharedConfig.PATH_IMAGE, "avatar.jpg").delete();
		server.down.add("img/avatar2.png");
		clickRow(list(friends, R.id.friendsList), 0);
		FriendReferenceActivity profile = (FriendReferenceActivity) next(friends);
		// The bar going GONE marks the load as finished, whatever became of the image.
		waitFor(() -> profile.findViewById(R.id.bar).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, profile.findViewById(R.id.friendReference).getVisibility());
		assertEquals("李梅", text(profile, R.id.friendName));
		long open = volleyThreads();
		new Instrumentation().callActivityOnDestroy(profile);
		waitFor(() -> volleyThreads() == open - 5);
	}

	/**
	 * Two choosers share the friends list. The gift one writes the choice to prefs and opens gift
	 * choice, while FriendsChooseActivity2 returns a single friend in its result.
	 */
	@Test
	public void chooseFriendsForAGiftOrOneForACoupon() throws Exception {
		FriendsChooseActivity choose = (FriendsChooseActivity) menu(login("13800000001", "abc123"), R.id.sendGifts);
		ListView list = list(choose, R.id.friendsList);
		waitFor(() -> count(list) == 1);
		clickRow(list, 0);
		click(choose, R.id.submit);
		assertEquals("2:李梅,", prefs().getString("friends", ""));
		assertEquals(GiftChooseActivity.class, next(choose).getClass());

		// as CouponPresentActivity asks for one friend
		FriendsChooseActivity2 one = start(FriendsChooseActivity2.class,
				new Intent(RuntimeEnvironment.getApplication(), FriendsChooseActivity2.class).putExtra("source", "addFriend"));
		ListView friends = list(one, R.id.friendsList);
		waitFor(() -> count(friends) == 1);
		clickRow(friends, 0);
		// A single tap is enough: the screen finishes at once with code 1 and the friend's id and
		// name as extras.
		assertTrue(one.isFinishing());
		assertEquals(1, shadowOf(one).getResultCode());
		assertEquals("2", shadowOf(one).getResultIntent().getStringExtra("friendId"));
		assertEquals("李梅", shadowOf(one).getResultIntent().getStringExtra("friendName"));
	}

	/**
	 * Eleven added friends plus the seeded one make 12. The first page shows 10, and the next page
	 * brings the last 2.
	 */
	@Test
	public void choosingFriendsPagesOnAfterAFailedPullAndKeepsTheChoices() throws Exception {
		for (int i = 0; i < 11; i++) {
			server.db.getJSONArray("members").put(new JSONObject().put("id", "m" + i).put("name", "好友" + i).put("sex", "m")
					.put("birthday", "1990-01-01").put("account", "1390000000" + i).put("photo", "img/avatar3.png")
					.put("province", "北京").put("city", "北京"));
			server.db.getJSONArray("friends").put(new JSONObject().put("ownerId", "1").put("friendId", "m" + i));
		}
		FriendsChooseActivity choose = (FriendsChooseActivity) menu(login("13800000001", "abc123"), R.id.sendGifts);
		ListView list = list(choose, R.id.friendsList);
		waitFor(() -> count(list) == 10);
		// Row 0 is the seeded friend. It is picked before the failing pull, so the choice must
		// outlive both the failure and the page appended after it.
		clickRow(list, 0);
		// A failed pull from the bottom must not advance the page; the retry then loads page two
		// and the count reaches 12.
		pullFails(choose.findViewById(R.id.friendsList), false, API.MY_FRIENDS_LIST);
		pull(choose.findViewById(R.id.friendsList), false);
		waitFor(() -> count(list) == 12);
		// Rows 1 to 11 are m0 to m10 in the order they were added, so row 11 is m10. The prefs
		// then hold both picks in list order.
		clickRow(list, 11);
		click(choose, R.id.submit);
		assertEquals("2:李梅,m10:好友10,", prefs().getString("friends", ""));

		FriendsChooseActivity2 one = start(FriendsChooseActivity2.class,
				new Intent(RuntimeEnvironment.getApplication(), FriendsChooseActivity2.class).putExtra("source", "addFriend"));
		ListView friends = list(one, R.id.friendsList);
		waitFor(() -> count(friends) == 10);
		// The one-friend chooser pages the same way, and its last row returns m10.
		pullFails(one.findViewById(R.id.friendsList), false, API.MY_FRIENDS_LIST);
		pull(one.findViewById(R.id.friendsList), false);
		waitFor(() -> count(friends) == 12);
		clickRow(friends, 11);
		assertEquals("m10", shadowOf(one).getResultIntent().getStringExtra("friendId"));
	}

	/**
	 * Member 2's message makes one unread row, and opening it clears the unread count. A sent
	 * reply reaches the server with both nicknames, a second incoming message joins the open chat,
	 * and a confirmed long press then empties the conversation.
	 */
	@Test
	public void messagesBetweenTwoMembersShowInTheListAndTheChat() throws Exception {
		MainActivity main = login("13800000001", "abc123");
		ListView conversations = greeted(main);
		assertEquals("李梅", text(row(conversations, 0), R.id.userName));
		assertEquals("你好", text(row(conversations, 0), R.id.message));
		assertEquals("1", text(row(conversations, 0), R.id.num_of_new_message));

		clickRow(conversations, 0);
		IMMessageDetailActivity chat = (IMMessageDetailActivity) next(main);
		ListView messages = list(chat, R.id.message_listview);
		assertEquals("你好", ((ChatMessage) item(messages, 0)).message);
		// Opening the chat marks the conversation read, which the list's item shows as zero
		// unread.
		assertEquals(0, ((EMConversation) item(conversations, 0)).getUnreadMsgCount());
		type(chat, R.id.editText, "晚上见");
		click(chat, R.id.sendMsg);
		waitFor(() -> server.db.getJSONArray("imMessages").length() == 1);
		JSONObject reply = server.db.getJSONArray("imMessages").getJSONObject(0);
		assertEquals("13800000001", reply.getString("from"));
		assertEquals("晚上见", reply.getString("body"));
		assertEquals("张三", reply.getJSONObject("attributes").getString(SharedConfig.IM_NICK));
		assertEquals("李梅", reply.getJSONObject("attributes").getString(SharedConfig.IM_TO_NICK));
		// This message arrives while the chat is open, so it must join as the third row, after the
		// greeting and the reply.
		imSend("13800000002", "im-9c4e80", "13800000001", "好的");
		waitFor(() -> count(messages) == 3);
		assertEquals("好的", ((ChatMessage) item(messages, 2)).message);

		// Position 1 is the only conversation, after the header.
		conversations.getOnItemLongClickListener().onItemLongClick(conversations, null, 1, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> count(conversations) == 0);
		assertEquals(0, EMChatManager.getInstance().getConversation("13800000002", false).getMsgCount());
	}

	/**
	 * The dialog must act on the conversation that was pressed, not on whatever row holds that
	 * position when the choice is confirmed.
	 */
	@Test
	public void clearingHistoryClearsThePressedConversationAndAnEmptiedListShowsNoRows() throws Exception {
		MainActivity main = login("13800000001", "abc123");
		ListView conversations = greeted(main);
		// Position 1 picks member 2's conversation, the only one so far.
		conversations.getOnItemLongClickListener().onItemLongClick(conversations, null, 1, 0);
		// a newer message arrives while the dialog asks, and its conversation moves to the top
		imSend("13800000003", "im-5b1d62", "13800000001", "在吗");
		waitFor(() -> count(conversations) == 2);
		// Position 1 now shows member 3, yet after confirming only member 2's history is gone and
		// member 3's single message stays.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> EMChatManager.getInstance().getConversation("13800000002", false).getMsgCount() == 0);
		assertEquals(1, EMChatManager.getInstance().getConversation("13800000003", false).getMsgCount());

		EMChatManager.getInstance().clearConversation("13800000003");
		// Tab 3 is the 社交 tab. With every history cleared, a pull must leave no rows and show
		// messageWarn.
		pull(tab(main, 3).getView().findViewById(R.id.message_listView), true);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(View.VISIBLE, tab(main, 3).getView().findViewById(R.id.messageWarn).getVisibility());
		assertEquals(0, count(conversations));
	}

	/**
	 * Sends through the server-relayed chat and checks both the relay and member 1's local record
	 * store.
	 */
	@Test
	public void chatThroughTheServerKeepsItsHistoryAndRelaysTheMessage() throws Exception {
		MessageDetailActivity chat = chat();
		type(chat, R.id.editText, "明天见");
		click(chat, R.id.sendMsg);
		waitFor(() -> server.db.getJSONArray("imMessages").length() == 1);
		JSONObject relayed = server.db.getJSONArray("imMessages").getJSONObject(0);
		assertEquals("13800000002", relayed.getString("to"));
		assertEquals("明天见", relayed.getString("body"));
		// The record is written asynchronously, so the query is polled first and then run again to
		// read the message.
		waitFor(() -> new ChatRecordManager(chat, "1").chatRecordQuery(10, 1, "2").size() == 1);
		assertEquals("明天见", new ChatRecordManager(chat, "1").chatRecordQuery(10, 1, "2").get(0).message);
	}

	/**
	 * The media for these two chat rows come from a server that answers only on demand. Building
	 * the rows must neither wait for a download nor notify the adapter. The photo shows once it is
	 * served, and the voice download, cut off mid-stream, leaves no file.
	 */
	@Test
	public void chatPhotoAndVoiceRowsLoadBehindTheListAndABrokenVoiceDownloadIsNotKept() throws Exception {
		ChatRecordManager records = new ChatRecordManager(RuntimeEnvironment.getApplication(), "1");
		records.insert(new ChatMessage(null, "李梅", "张三", "img/avatar2.png", "img/goods1.png", 1000, 1, 0, "2", "1", 1, false, 0, null));
		records.insert(new ChatMessage(null, "李梅", "张三", "img/avatar2.png", "voice/broken.amr", 2000, 2, 0, "2", "1", 1, false, 3, null));
		ListView messages = list(chat(), R.id.message_listview);
		waitFor(() -> count(messages) == 2);
		// Counts adapter notifications, since media loading must happen behind the list without
		// rebuilding it.
		int[] changes = { 0 };
		messages.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changes[0]++;
			}
		});
		// a server that holds the photo (at most 3 s) and the voice until answer, and breaks the voice off after its first bytes
		new File(SharedConfig.PATH_AUDIO).mkdirs();
		// The photo's bytes are taken before the address is swapped, so the slow server can send a
		// real image.
		byte[] png = served("img/goods1.png");
		CountDownLatch answer = new CountDownLatch(1);
		// Port 0 lets the system pick a free port, and the loopback address keeps the server
		// local.
		ServerSocket slow = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			while (true) {
				try (Socket socket = slow.accept()) {
					// Only the request line is read, which is enough to tell the photo from the
					// voice.
					String request = new Scanner(socket.getInputStream()).nextLine();
					if (request.contains("goods1")) {
						// The photo waits at most 3 s for the latch, then sends a full reply with
						// its exact Content-Length.
						answer.await(3, TimeUnit.SECONDS);
						socket.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + png.length + "\r\n\r\n").getBytes());
						socket.getOutputStream().write(png);
					} else if (request.contains(".amr")) {
						answer.await();
						// The voice sends a chunked header and one 6-byte chunk with no closing
						// zero chunk. The socket then closes, so the client sees a stream broken
						// after its first bytes.
						socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Type: application/octet-stream\r\nTransfer-Encoding: chunked\r\n\r\n6\r\n#!AMR\n\r\n".getBytes());
					}
				} catch (Exception e) {
					// Any other request just gets its connection closed. An exception, including
					// the one accept throws after slow.close(), ends the thread.
					return;
				}
			}
		}).start();
		// The address is swapped only while the rows are built, since their loads are started
		// then. finally restores it for every other call and for later tests.
		String address = API.server;
		API.server = "http://127.0.0.1:" + slow.getLocalPort() + "/";
		View photo, voice;
		try {
			photo = row(messages, 0).findViewById(R.id.msg_image);
			voice = row(messages, 1).findViewById(R.id.msg_audio);
		} finally {
			API.server = address;
		}
		assertEquals(null, ((ImageView) photo).getDrawable());
		assertEquals(0, changes[0]);
		// -1 is a marker: the wait ends once the row's voice loader has written its own tag, which
		// must be 0.
		voice.setTag(-1);
		// One countdown releases both held replies.
		answer.countDown();
		waitFor(() -> {
			// Each round gives the main looper 100 ms, so callbacks posted by the downloads get to
			// run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return ((ImageView) photo).getDrawable() != null && !Integer.valueOf(-1).equals(voice.getTag());
		});
		// Closing the socket makes accept throw, which ends the server thread.
		slow.close();
		assertEquals(0, voice.getTag());
		// A voice file is kept under the MD5 of its path plus .amr, and the broken download must
		// leave none.
		assertFalse(new File(SharedConfig.PATH_AUDIO + MyUtil.MD5("voice/broken.amr") + ".amr").exists());
	}

	/**
	 * A cancelled touch must end the recording like a release and hide its popup. A shot saved
	 * under the camera cache folder must then be sent as an IMAGE message.
	 */
	@Test
	public void chatEndsACancelledRecordingAndSendsAPhotoKeptInItsFolder() throws Exception {
		MessageDetailActivity chat = chat();
		// Switches the input from the keyboard to the hold-to-talk button.
		click(chat, R.id.keyboard_or_audio);
		View talk = chat.findViewById(R.id.press_talking);
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals(View.VISIBLE, chat.findViewById(R.id.rcChat_popup).getVisibility());
		// ACTION_CANCEL, not ACTION_UP: a gesture taken away from the button must still close the
		// popup.
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
		assertEquals(View.GONE, chat.findViewById(R.id.rcChat_popup).getVisibility());

		// Starting the camera needs mounted external storage and a media-store call, which
		// MediaScan answers.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaScan.class, MediaStore.AUTHORITY);
		click(chat, R.id.addPhoto);
		click(chat, R.id.take_photo);
		Intent camera = shadowOf(chat).getNextStartedActivity();
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// getParent drops the trailing slash that PATH_CAMERA_CACHE ends with, hence the added
		// one.
		assertEquals(SharedConfig.PATH_CAMERA_CACHE, photo.getParent() + "/");
		// Plays the camera's part by writing a real PNG to the output file it was given.
		Files.copy(new File(StubServer.ROOT, "files/img/send1.png").toPath(), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// The request intent comes back with RESULT_OK and no data, as from a camera that saved to
		// EXTRA_OUTPUT.
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
		waitFor(() -> rows(chat, R.id.message_listview) == 1);
		assertEquals("IMAGE", server.db.getJSONArray("imMessages").getJSONObject(0).getString("type"));
	}

	/** Member 1, logged in, in the server-relayed chat with member 2 (李梅). */
	private static MessageDetailActivity chat() throws Exception {
		login("13800000001", "abc123");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageDetailActivity.class)
				.putExtra("memberId", "2").putExtra(SharedConfig.OBJECT_TYPE, 0).putExtra(SharedConfig.FRIEND_NAME, "李梅");
		return start(MessageDetailActivity.class, intent);
	}

	/** Member 1's friends, from the 社交 tab's menu. */
	private static FriendsActivity friends() throws Exception {
		FriendsActivity friends = (FriendsActivity) menu(login("13800000001", "abc123"), R.id.addFriends);
		waitFor(() -> rows(friends, R.id.friendsList) == 1);
		return friends;
	}

	/**
	 * Reaches the add-friend screen from the friends list's top-right text.
	 */
	private static AddFriendsActivity addFriends() throws Exception {
		FriendsActivity friends = friends();
		click(friends, com.telratix.android.common.R.id.firstRightTextView);
		return (AddFriendsActivity) next(friends);
	}

	private static void search(AddFriendsActivity add, String account) {
		type(add, R.id.friendSearch, account);
		click(add, R.id.searchButton);
	}

	/** The 社交 tab's conversation list. */
	private static ListView conversations(MainActivity main) throws Exception {
		return list(tab(main, 3).getView().findViewById(R.id.message_listView));
	}

	/** The 社交 tab's conversation list once member 2's 你好 is listed in it. */
	private static ListView greeted(MainActivity main) throws Exception {
		ListView conversations = conversations(main);
		imSend("13800000002", "im-9c4e80", "13800000001", "你好");
		waitFor(() -> count(conversations) == 1);
		return conversations;
	}

	/** The other member's IM client: signs in and sends a text message through the server. */
	private static void imSend(String account, String imPassword, String to, String text) throws Exception {
		String session = post("im/login", "username=" + account + "&password=" + imPassword).getString("authId");
		JSONObject member = server.find("members", "account", account);
		JSONObject message = new JSONObject().put("msgId", UUID.randomUUID().toString()).put("type", "TXT").put("to", to)
				.put("time", System.currentTimeMillis()).put("body", text).put("attributes", new JSONObject()
						.put(SharedConfig.IM_NICK, member.getString("name")).put(SharedConfig.IM_HEADIMGPAHT, member.getString("photo")));
		post("im/send", "authId=" + session + "&message=" + URLEncoder.encode(message.toString(), "UTF-8"));
	}

	/**
	 * setDoOutput makes the request a POST with the form as its body, and the caller must
	 * URL-encode the values. The \A delimiter makes next() return the whole reply, which is parsed
	 * as one JSON object.
	 */
	private static JSONObject post(String path, String form) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path).openConnection();
		connection.setDoOutput(true);
		connection.getOutputStream().write(form.getBytes("UTF-8"));
		return new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
	}
}
