package com.velneria.box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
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
import com.velneria.box.ui.message.IMMessageListFragment;
import com.velneria.box.ui.message.MessageDetailActivity;
import com.velneria.box.util.SharedConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.UUID;

/** F1-F8: friends, friend requests, the conversation list and chat, against the replacement server and the IM stand-in. */
public class SocialTest extends AppTest {

	/** The phone's address book: one contact, member 2. */
	public static class AddressBook extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "display_name", "data1" });
			if (!uri.getPath().contains("/filter/") || "13800000002".equals(uri.getLastPathSegment())) {
				cursor.addRow(new Object[] { 1, "李梅", "+86 13800000002" });
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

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

	@Before
	public void addressBook() {
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new AddressBook());
	}

	@Test
	public void friendsListOpensAProfileAndDeletesAFriend() throws Exception {
		FriendsActivity friends = friends();
		ListView list = list(friends.findViewById(R.id.friendsList));
		list.performItemClick(null, 1, 0);
		Intent profile = shadowOf(friends).getNextStartedActivity();
		assertEquals(FriendReferenceActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("李梅", profile.getStringExtra("Name"));
		assertEquals("13800000002", profile.getStringExtra("mobile"));
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> friends.findViewById(R.id.friendWarn).getVisibility() == View.VISIBLE);
		assertEquals(0, count(list));
		assertEquals(0, server.db.getJSONArray("friends").length());
	}

	@Test
	public void addFriendFindsAnAccountPicksAContactAndSendsARequest() throws Exception {
		AddFriendsActivity add = addFriends();
		click(add, R.id.fromContact);
		ContactsActivity contacts = (ContactsActivity) next(add);
		contacts.getListView().performItemClick(null, 0, 0);
		assertTrue(contacts.isFinishing());
		shadowOf(add).receiveResult(new Intent(add, ContactsActivity.class), shadowOf(contacts).getResultCode(),
				shadowOf(contacts).getResultIntent());
		assertEquals("13800000002", ((TextView) add.findViewById(R.id.friendSearch)).getText().toString());

		search(add, "13900000000");
		waitFor(() -> add.findViewById(R.id.no_friends).getVisibility() == View.VISIBLE);

		search(add, "13800000003");
		waitFor(() -> add.findViewById(R.id.friendInfo).getVisibility() == View.VISIBLE);
		assertEquals("王五", ((TextView) add.findViewById(R.id.add_friend_name)).getText().toString());
		type(add, R.id.yzxx, "我是张三");
		click(add, R.id.add_friend);
		waitFor(() -> add.isFinishing());
		assertEquals(1, shadowOf(add).getResultCode());
		JSONObject request = server.db.getJSONArray("imMessages").getJSONObject(0);
		assertEquals("xcp", request.getString("from"));
		assertEquals("13800000003", request.getString("to"));
		assertEquals("我是张三", request.getString("body"));
		assertEquals("1", request.getJSONObject("attributes").getString("friendId"));
	}

	@Test
	public void addingYourselfIsRefused() throws Exception {
		AddFriendsActivity add = addFriends();
		search(add, "13800000001");
		waitFor(() -> add.findViewById(R.id.friendInfo).getVisibility() == View.VISIBLE);
		click(add, R.id.add_friend);
		waitFor(() -> "不能添加自己为好友".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(add.isFinishing());
		assertEquals(0, server.db.getJSONArray("imMessages").length());
	}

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

	@Test
	public void friendRequestsArriveAsXcpMessagesAndAreRefusedOrAccepted() throws Exception {
		String member3 = server.login("3");
		post("applyFriends", "authId=" + member3 + "&friendId=1&authMessage=" + URLEncoder.encode("我是王五", "UTF-8"));
		post("applyFriends", "authId=" + member3 + "&friendId=1&authMessage=" + URLEncoder.encode("再加一次", "UTF-8"));
		IMMessageListFragment social = social(login("13800000001", "abc123"));
		ListView conversations = conversations(social);
		waitFor(() -> count(conversations) == 1 && EMChatManager.getInstance().getConversation("xcp", false).getMsgCount() == 2);
		assertEquals("再加一次", row(conversations, R.id.message));
		conversations.performItemClick(null, 1, 0);
		NewFriendsMsgActivity requests = (NewFriendsMsgActivity) next(social.getActivity());
		ListView rows = list(requests.findViewById(R.id.mPullToRefreshListView));
		assertEquals(2, count(rows));
		View first = rows.getAdapter().getView(1, null, rows);
		assertEquals("王五", ((TextView) first.findViewById(R.id.userName)).getText().toString());
		first.findViewById(R.id.refuse).performClick();
		waitFor(() -> "已拒绝对方的好友申请".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, server.db.getJSONArray("friendRequests").length());
		rows.getAdapter().getView(2, null, rows).findViewById(R.id.agree).performClick();
		waitFor(() -> "已同意添加对方为好友".equals(ShadowToast.getTextOfLatestToast()));

		FriendsActivity friends = (FriendsActivity) menu(social, R.id.addFriends);
		ListView list = list(friends.findViewById(R.id.friendsList));
		waitFor(() -> count(list) == 2);
		assertEquals("王五", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.friendName)).getText().toString());
		// the one who asked hears of both answers
		JSONArray notices = server.db.getJSONArray("imMessages");
		assertEquals("13800000003", notices.getJSONObject(1).getString("to"));
		assertEquals("张三通过了您的好友申请", notices.getJSONObject(1).getString("body"));
	}

	@Test
	public void profileOffersGiftAndChat() throws Exception {
		FriendsActivity friends = friends();
		ListView list = list(friends.findViewById(R.id.friendsList));
		list.performItemClick(null, 1, 0);
		FriendReferenceActivity profile = (FriendReferenceActivity) next(friends);
		waitFor(() -> profile.findViewById(R.id.friendReference).getVisibility() == View.VISIBLE);
		assertEquals("李梅", ((TextView) profile.findViewById(R.id.friendName)).getText().toString());
		assertEquals("女", ((TextView) profile.findViewById(R.id.friendSex)).getText().toString());
		assertEquals("1992-08-15", ((TextView) profile.findViewById(R.id.friendBrith)).getText().toString());
		assertEquals("13800000002", ((TextView) profile.findViewById(R.id.friendMobile)).getText().toString());
		click(profile, R.id.lienar_frientPresent);
		assertEquals(GiftChooseActivity.class, next(profile).getClass());
		assertEquals("2:李梅,", prefs().getString("friends", ""));
		click(profile, R.id.linear_sendMessage);
		IMMessageDetailActivity chat = (IMMessageDetailActivity) next(profile);
		type(chat, R.id.editText, "在吗");
		click(chat, R.id.sendMsg);
		waitFor(() -> server.db.getJSONArray("imMessages").length() == 1);
		JSONObject sent = server.db.getJSONArray("imMessages").getJSONObject(0);
		assertEquals("13800000002", sent.getString("to"));
		assertEquals("在吗", sent.getString("body"));
	}

	@Test
	public void chooseFriendsForAGiftOrOneForACoupon() throws Exception {
		FriendsChooseActivity choose = (FriendsChooseActivity) menu(social(login("13800000001", "abc123")), R.id.sendGifts);
		ListView list = list(choose.findViewById(R.id.friendsList));
		waitFor(() -> count(list) == 1);
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		click(choose, R.id.submit);
		assertEquals("2:李梅,", prefs().getString("friends", ""));
		assertEquals(GiftChooseActivity.class, next(choose).getClass());

		// as CouponPresentActivity asks for one friend
		FriendsChooseActivity2 one = start(FriendsChooseActivity2.class,
				new Intent(RuntimeEnvironment.getApplication(), FriendsChooseActivity2.class).putExtra("source", "addFriend"));
		ListView friends = list(one.findViewById(R.id.friendsList));
		waitFor(() -> count(friends) == 1);
		friends.performItemClick(friends.getAdapter().getView(1, null, friends), 1, 0);
		assertTrue(one.isFinishing());
		assertEquals(1, shadowOf(one).getResultCode());
		assertEquals("2", shadowOf(one).getResultIntent().getStringExtra("friendId"));
		assertEquals("李梅", shadowOf(one).getResultIntent().getStringExtra("friendName"));
	}

	@Test
	public void messagesBetweenTwoMembersShowInTheListAndTheChat() throws Exception {
		IMMessageListFragment social = social(login("13800000001", "abc123"));
		ListView conversations = conversations(social);
		imSend("13800000002", "im-9c4e80", "13800000001", "你好");
		waitFor(() -> count(conversations) == 1);
		assertEquals("李梅", row(conversations, R.id.userName));
		assertEquals("你好", row(conversations, R.id.message));
		assertEquals("1", row(conversations, R.id.num_of_new_message));

		conversations.performItemClick(null, 1, 0);
		IMMessageDetailActivity chat = (IMMessageDetailActivity) next(social.getActivity());
		ListView messages = list(chat.findViewById(R.id.message_listview));
		assertEquals("你好", ((ChatMessage) messages.getItemAtPosition(1)).message);
		assertEquals(0, conversation(conversations).getUnreadMsgCount());
		type(chat, R.id.editText, "晚上见");
		click(chat, R.id.sendMsg);
		waitFor(() -> server.db.getJSONArray("imMessages").length() == 1);
		JSONObject reply = server.db.getJSONArray("imMessages").getJSONObject(0);
		assertEquals("13800000001", reply.getString("from"));
		assertEquals("晚上见", reply.getString("body"));
		assertEquals("张三", reply.getJSONObject("attributes").getString(SharedConfig.IM_NICK));
		assertEquals("李梅", reply.getJSONObject("attributes").getString(SharedConfig.IM_TO_NICK));
		imSend("13800000002", "im-9c4e80", "13800000001", "好的");
		waitFor(() -> count(messages) == 3);
		assertEquals("好的", ((ChatMessage) messages.getItemAtPosition(3)).message);

		conversations.getOnItemLongClickListener().onItemLongClick(conversations, null, 1, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> count(conversations) == 0);
		assertEquals(0, EMChatManager.getInstance().getConversation("13800000002", false).getMsgCount());
	}

	@Test
	public void chatThroughTheServerKeepsItsHistoryAndRelaysTheMessage() throws Exception {
		login("13800000001", "abc123");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageDetailActivity.class)
				.putExtra("memberId", "2").putExtra(SharedConfig.OBJECT_TYPE, 0).putExtra(SharedConfig.FRIEND_NAME, "李梅");
		MessageDetailActivity chat = start(MessageDetailActivity.class, intent);
		type(chat, R.id.editText, "明天见");
		click(chat, R.id.sendMsg);
		waitFor(() -> server.db.getJSONArray("imMessages").length() == 1);
		JSONObject relayed = server.db.getJSONArray("imMessages").getJSONObject(0);
		assertEquals("13800000002", relayed.getString("to"));
		assertEquals("明天见", relayed.getString("body"));
		waitFor(() -> new ChatRecordManager(chat, "1").chatRecordQuery(10, 1, "2").size() == 1);
		assertEquals("明天见", new ChatRecordManager(chat, "1").chatRecordQuery(10, 1, "2").get(0).message);
	}

	private static IMMessageListFragment social(MainActivity main) throws Exception {
		FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
		tabs.setCurrentTab(3);
		waitFor(() -> true);
		return (IMMessageListFragment) main.getSupportFragmentManager().findFragmentByTag("社交");
	}

	/** Opens the tab's + menu and picks the item; returns the screen it opened. */
	private static Activity menu(IMMessageListFragment social, int item) throws Exception {
		social.getView().findViewById(R.id.addOperate).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
		return next(social.getActivity());
	}

	/** Member 1's friends, from the 社交 tab's menu. */
	private static FriendsActivity friends() throws Exception {
		FriendsActivity friends = (FriendsActivity) menu(social(login("13800000001", "abc123")), R.id.addFriends);
		waitFor(() -> count(list(friends.findViewById(R.id.friendsList))) == 1);
		return friends;
	}

	private static AddFriendsActivity addFriends() throws Exception {
		FriendsActivity friends = friends();
		click(friends, com.telratix.android.common.R.id.firstRightTextView);
		return (AddFriendsActivity) next(friends);
	}

	private static void search(AddFriendsActivity add, String account) {
		type(add, R.id.friendSearch, account);
		click(add, R.id.searchButton);
	}

	private static ListView conversations(IMMessageListFragment social) {
		return list(social.getView().findViewById(R.id.message_listView));
	}

	private static EMConversation conversation(ListView conversations) {
		return (EMConversation) conversations.getItemAtPosition(1);
	}

	/** A text of the first conversation's row. */
	private static String row(ListView conversations, int id) {
		return ((TextView) conversations.getAdapter().getView(1, null, conversations).findViewById(id)).getText().toString();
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

	private static JSONObject post(String path, String form) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path).openConnection();
		connection.setDoOutput(true);
		connection.getOutputStream().write(form.getBytes("UTF-8"));
		return new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
	}
}
