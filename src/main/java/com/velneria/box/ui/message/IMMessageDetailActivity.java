/*
 * Opens the chat with the partner named in the intent, sends text through the chat SDK, and
 * redraws the whole list from the local conversation each time. refresh is the single rebuild
 * path: it runs on resume, after each send, and when the receiver sees a message from this
 * partner. The receiver is registered only between onResume and onPause, so messages that arrive
 * while the screen is paused appear at the refresh on the next resume.
 */
package com.velneria.box.ui.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velneria.box.R;
import com.velneria.box.adapter.MessageAdapter;
import com.velneria.box.base.BaseActivity;
import com.velneria.box.model.ChatMessage;
import com.velneria.box.util.SharedConfig;
import com.telratix.android.common.view.NavigationView;

/**
 * 与FRIEND_NAME的环信单聊：显示会话消息、发送文本消息，并把会话标为已读
 */
public class IMMessageDetailActivity extends BaseActivity {
	private String toChatUsername;
	private String memberId;
	private EMConversation conversation;
	private ListView mListView;
	private MessageAdapter messageAdapter;
	private EditText editText;
	private NewMessageBroadcastReceiver receiver = new NewMessageBroadcastReceiver();

	@Override
	public int getContentView() {
		return R.layout.message_detail;
	}

	@Override
	public void initView() {
		// The partner's name from the intent is the key for both the conversation and the
		// receiver's sender check.
		toChatUsername = getIntent().getStringExtra(SharedConfig.FRIEND_NAME);
		memberId = preferences().getString("memberId", "");
		// The conversation is fetched once here and reused by every later refresh.
		conversation = EMChatManager.getInstance().getConversation(toChatUsername, false);
		NavigationView navigationView = (NavigationView) findViewById(R.id.navigationView);
		navigationView.setNavigateItemText(1002, getIntent().getStringExtra(SharedConfig.IM_NICK));
		navigationView.setNavigateItemBackground(1000, R.drawable.back);
		navigationView.setNavigateItemOnClickListener(1000, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		PullToRefreshListView messageListView = (PullToRefreshListView) findViewById(R.id.message_listview);
		messageListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mListView = messageListView.getRefreshableView();
		// refresh sets the sender of sent messages to memberId, which is the same id handed to the
		// adapter here.
		messageAdapter = new MessageAdapter(this, memberId);
		mListView.setAdapter(messageAdapter);
		editText = (EditText) findViewById(R.id.editText);
		// 只发文本：隐藏语音、表情和图片按钮
		findViewById(R.id.keyboard_or_audio).setVisibility(View.GONE);
		findViewById(R.id.expression).setVisibility(View.GONE);
		findViewById(R.id.addPhoto).setVisibility(View.GONE);
		findViewById(R.id.sendMsg).setVisibility(View.VISIBLE);
		findViewById(R.id.sendMsg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendText(editText.getText().toString());
			}
		});
	}

	@Override
	public void initData() {
	}

	/**
	 * 消息带上会话列表读取的属性：来源、自己的昵称和头像、对方的昵称和头像
	 */
	private void sendText(String content) {
		// Empty input only shows a prompt, but text made only of spaces still counts as content
		// and is sent.
		if (content.length() == 0) {
			prompt(getString(R.string.mslf_please_content));
			return;
		}
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(content));
		message.setReceipt(toChatUsername);
		// The source tag is copied from the intent and falls back to 0 when the intent has none.
		message.setAttribute(SharedConfig.IM_MESSAGEFROM, getIntent().getIntExtra(SharedConfig.IM_MESSAGEFROM, 0));
		// The sender's own nick and photo come from preferences, while the partner's nick and
		// photo come from the intent.
		message.setAttribute(SharedConfig.IM_NICK, preferences().getString("Name", ""));
		message.setAttribute(SharedConfig.IM_HEADIMGPAHT, preferences().getString("server_photoPath", ""));
		message.setAttribute(SharedConfig.IM_TO_NICK, getIntent().getStringExtra(SharedConfig.IM_NICK));
		message.setAttribute(SharedConfig.IM_TO_HEADIMGPAHT, getIntent().getStringExtra(SharedConfig.IM_HEADIMGPAHT));
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, String error) {
				prompt("消息发送失败");
			}
		});
		// Clears the box and refreshes without waiting for the send callback, so if the send fails
		// only a prompt appears and the typed text is already gone.
		editText.setText("");
		refresh();
	}

	/**
	 * 按会话重建列表：自己发的消息以memberId为发送者，头像取消息的发送者头像属性
	 */
	private void refresh() {
		// Clearing first and then re-adding every message keeps the list an exact copy of the
		// conversation, with no duplicates left from earlier refreshes.
		messageAdapter.getDataList().clear();
		for (EMMessage m : conversation.getAllMessages()) {
			// 图片和语音消息只显示其类别
			String text = m.getType() == EMMessage.Type.TXT ? ((TextMessageBody) m.getBody()).getMessage()
					: getString(m.getType() == EMMessage.Type.IMAGE ? R.string.ML_list_img : R.string.ML_list_audio);
			// Only the id, avatar, text, time and sender change from message to message; the other
			// constructor arguments are the same constants for every row.
			messageAdapter.getDataList().add(new ChatMessage(m.getMsgId(), null, null,
					m.getStringAttribute(SharedConfig.IM_HEADIMGPAHT, ""), text, m.getMsgTime(), 0, 1,
					m.direct == EMMessage.Direct.SEND ? memberId : toChatUsername, null, 1, false, 0, null));
		}
		messageAdapter.notifyDataSetChanged();
		// Scrolls to the last row so the newest message is in view.
		mListView.setSelection(mListView.getCount() - 1);
		// This runs on every refresh, including those caused by incoming messages, so messages
		// that arrive while this screen is in front are marked read at once.
		conversation.markAllMessagesAsRead();
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		// Priority 5 lets this receiver run before lower-priority receivers of the same ordered
		// broadcast, which is what lets abortBroadcast stop them.
		intentFilter.setPriority(5);
		registerReceiver(receiver, intentFilter);
		// Refreshing after registering picks up any messages that arrived while the screen was
		// paused.
		refresh();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(receiver);
	}

	/**
	 * 本会话的新消息在此显示，不再往下传
	 */
	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Messages from other senders are left alone and pass on to the next receiver.
			if (toChatUsername.equals(intent.getStringExtra("from"))) {
				abortBroadcast();
				refresh();
			}
		}
	}
}
