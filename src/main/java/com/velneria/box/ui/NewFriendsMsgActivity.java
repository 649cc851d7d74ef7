/*
 * Shows the messages of one chat conversation in a pull-to-refresh list, and loads older pages
 * from the local store when the user pulls down. The conversation is chosen by the username passed
 * in the starting intent. A pull-down waits one second through mHandler, then upRefresh loads up
 * to ten older messages anchored on the first row shown. While the screen is resumed, a receiver
 * with priority 5 consumes new-message broadcasts and refreshes the list when the sender matches
 * this conversation.
 */
package com.velneria.box.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velneria.box.R;
import com.velneria.box.adapter.NewFriendsMsgAdapter;
import com.velneria.box.base.BaseActivity;
import com.velneria.box.util.MyUtil;
import com.velneria.box.util.SharedConfig;
import com.telratix.android.common.util.StringUtils;
import com.telratix.android.common.util.TimeUtil;
import com.telratix.android.common.view.NavigationView;

import java.util.List;

public class NewFriendsMsgActivity extends BaseActivity {

	private NavigationView navigationView;
	private ListView listView;
	/**
	 * Read from the FRIEND_NAME extra. It selects the conversation and filters incoming
	 * broadcasts.
	 */
	private String toChatUsername;
	private String toChatUsernick;
	private PullToRefreshListView mPullToRefreshListView;
	private NewFriendsMsgAdapter adapter;
	private NewMessageBroadcastReceiver receiver;
	private IntentFilter intentFilter;
	/**
	 * 每页读取的消息数量
	 */
	private final int pagesize = 10;
	private EMConversation conversation;
	private Handler mHandler;

	@Override
	public int getContentView() {
		return R.layout.activity_new_friends_msg;
	}

	@Override
	public void initView() {

		navigationView = (NavigationView) findViewById(R.id.navigationView);
		navigationView.setNavigateItemText(1002, getString(R.string.mslf_sqAndnotif));
		navigationView.setNavigateItemBackground(1000, R.drawable.back);
		mPullToRefreshListView=(PullToRefreshListView) findViewById(R.id.mPullToRefreshListView);
		listView=mPullToRefreshListView.getRefreshableView();
		// Only pull-down is enabled, which is why onPullUpToRefresh has an empty body.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullToRefreshListView.setShowIndicator(false);
		// The "last refresh" label is built once, when the view is set up, with the time at that
		// moment.
		mPullToRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(
				StringUtils.getString(NewFriendsMsgActivity.this,
						R.string.last_refresh_time)
						+ TimeUtil.getCurrentTime());
		toChatUsername = getIntent().getStringExtra(SharedConfig.FRIEND_NAME);
		toChatUsernick = getIntent().getStringExtra(SharedConfig.IM_NICK);
		conversation = EMChatManager.getInstance().getConversation(toChatUsername, false);
		// The handler must exist before setEevet, because the refresh listener posts to it.
		initHandler();
		adapter = new NewFriendsMsgAdapter(this);
		listView.setAdapter(adapter);
		setEevet();
		receiver = new NewMessageBroadcastReceiver();
		intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		// Priority only affects ordered broadcasts; because the receiver aborts them, receivers
		// with lower priority do not get them while this screen is resumed.
		intentFilter.setPriority(5);
	}
	private void initHandler() {
		// The switch has no cases; the handler only runs the delayed refresh Runnable.
		mHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
					
				}
				
			}
		};
	}

	private void setEevet() {
		navigationView.setNavigateItemOnClickListener(1000, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				System.out.println("下拉刷新");
				// The 1000 ms delay runs upRefresh on the handler's thread, one second after the
				// pull starts.
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						upRefresh();
					}
				}, 1000);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

			}
		});
	
	}
	@Override
	public void initData() {

	}

	private void upRefresh() {
		// Item 0 is the oldest message shown. Its id is the anchor for loading up to pagesize (10)
		// older messages; with no message shown there is none to load.
		List<EMMessage> moreMessages = adapter.getCount() == 0 ? null : conversation.loadMoreMsgFromDB(adapter.getItem(0).getMsgId(), pagesize);
		Log.d("magicBox", "moreMessages:" + (moreMessages == null ? 0 : moreMessages.size()));
		// The loaded list is not passed to the adapter; notifyDataSetChanged only asks the adapter
		// to redraw from its own data.
		if (moreMessages != null  && moreMessages.size() > 0) {
			adapter.notifyDataSetChanged();
			int count = listView.getCount();
			if (count > 0) {
				// Jumps to the last row, for example row 24 when the list holds 25 rows.
				listView.setSelection(count - 1);
			}
		} else {
			// A null result (empty list) or an empty page both show the "last page" toast.
			MyUtil.Tosi(NewFriendsMsgActivity.this, "最后一页了");
		}
		// Called on both branches so the pull-down header always closes.
		mPullToRefreshListView.onRefreshComplete();
	}
	/**
	 * Closes the screen, the same as the back item in the navigation bar.
	 */
	public void back(View view) {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registering in onResume and unregistering in onPause keeps the two calls paired.
		if (receiver != null) {
			registerReceiver(receiver, intentFilter);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}

	}

	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Aborted before any check, so the broadcast is consumed even when it belongs to
			// another conversation.
			abortBroadcast();
			// 发送方与消息id
			String from = intent.getStringExtra("from");
			String msgid = intent.getStringExtra("msgid");
			EMMessage message = EMChatManager.getInstance().getMessage(msgid);
			// For group messages the group id (getTo) is compared instead of the sender.
			if (message.getChatType() == EMMessage.ChatType.GroupChat) {
				from = message.getTo();

			}

			if (from.equals(toChatUsername)) {
				adapter.refresh();
				// After a refresh, the list scrolls to the newest row.
				listView.setSelection(listView.getCount() - 1);
			}
		}
	}
}
