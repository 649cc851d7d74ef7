/*
 * Lists the signed-in user's chat conversations, newest first, with pull-to-refresh. upData
 * rebuilds the shared messageList from every non-empty conversation held by EMChatManager, sorted
 * by last message time, and toggles the empty-list warning. It runs on initData, onResume, a
 * pull-down, handler messages 0 and 1, and each new-message broadcast. Tapping a row opens a chat
 * screen with the peer's nick and avatar read from the last message, long-pressing offers to clear
 * the history, and the add button opens a popup leading to friend and gift screens.
 */
package com.velneria.box.ui.message;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velneria.box.MyApplication;
import com.velneria.box.R;
import com.velneria.box.adapter.QMMessageListAdapter;
import com.velneria.box.base.BaseFragment;
import com.velneria.box.db.ChatRecordManager;
import com.velneria.box.ui.NewFriendsMsgActivity;
import com.velneria.box.ui.feeling.NearFeelingArActivity;
import com.velneria.box.ui.friend.FriendsActivity;
import com.velneria.box.ui.friend.FriendsChooseActivity;
import com.velneria.box.util.ScreenUtils;
import com.velneria.box.util.SharedConfig;
import com.telratix.android.common.util.StringUtils;
import com.telratix.android.common.util.TimeUtil;
import com.telratix.android.common.view.NavigationView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

public class IMMessageListFragment extends BaseFragment implements View.OnClickListener {

    private PullToRefreshListView messageListView;
    private ListView mListView;
    private QMMessageListAdapter messageAdapter;
    /**
     * Backing list shared with the adapter. It is only changed in place (clear, addAll, remove),
     * so the adapter keeps the same reference and needs just notifyDataSetChanged.
     */
    private ArrayList<EMConversation> messageList = new ArrayList<EMConversation>();
    private Handler mHandler;
    /**
     * List position of the last long-pressed row, written by the long-click listener and read by
     * showDialog.
     */
    private int position;
    private LinearLayout layout;
    private PopupWindow mPopWin;
    private ImageView addOperate;
    private NavigationView navigationView;
    private TextView warn;
    private TextView feeling;
    private ChatRecordManager chatManager;

    @Override
    public void initView(View v) {

        Log.d("magicbox", "username:" + preferences().getString("Name", ""));
        // Built with the stored memberId, or an empty id when none is saved.
        chatManager = new ChatRecordManager(getActivity(), preferences().getString("memberId", ""));
        navigationView = (NavigationView) v.findViewById(R.id.navigationView);
        messageListView = (PullToRefreshListView) v.findViewById(R.id.message_listView);
        // Row positions reported by this list are mapped to messageList indexes with position - 1
        // in both click handlers.
        mListView = messageListView.getRefreshableView();
        navigationView.setNavigateItemText(1002, getActivity().getString(R.string.mslf_message));
        messageAdapter = new QMMessageListAdapter(getActivity(), preferences().getString("memberId", ""), messageList);
        mListView.setAdapter(messageAdapter);
        messageListView.setShowIndicator(false);
        // The label shows the time at which the view was created.
        messageListView.getLoadingLayoutProxy().setLastUpdatedLabel(StringUtils.getString(getActivity(), R.string.last_refresh_time) + TimeUtil.getCurrentTime());
        addOperate = (ImageView) v.findViewById(R.id.addOperate);
        warn = (TextView) v.findViewById(R.id.messageWarn);
        feeling = (TextView) v.findViewById(R.id.feeling);
        feeling.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), NearFeelingArActivity.class));
            }
        });
        // setEvent registers listeners that use mHandler before initHandler creates it. This works
        // because those listeners only touch the handler later, on a pull-down.
        setEvent();
        initHandler();
        initBoradCast();
    }

    private void initHandler() {
        // The handler is created in initView, so its messages are handled on that thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        // Message 0 clears the notification with id 101 before reloading; message
                        // 1 only reloads.
                        mNotificationManager.cancel(101);
                        upData();
                        break;
                    case 1:
                        upData();
                        break;
                }
            }
        };
    }


    private void setEvent() {

        addOperate.setOnClickListener(this);
        messageListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // The reload is delayed by one second through the handler, then the refresh
                // indicator is closed. Pulling up does nothing.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        upData();
                        messageListView.onRefreshComplete();
                    }
                }, 1000);

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {

            }
        });

        messageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // For example, a tap that arrives as position 1 reads messageList.get(0).
                EMConversation conversation = messageList.get(position - 1);
                EMMessage message = conversation.getLastMessage();
                // Defaults to 0 when the last message carries no such attribute.
                int messageFrom = message.getIntAttribute(SharedConfig.IM_MESSAGEFROM, 0);
                String nick;
                String path;
                // For a message this user sent, the peer's nick and avatar come from the IM_TO_
                // attributes; for a received one, they come from the sender attributes. Fixed
                // defaults fill in for missing values.
                if (message.direct == EMMessage.Direct.SEND) {
                    nick = message.getStringAttribute(SharedConfig.IM_TO_NICK, "未知");
                    path = message.getStringAttribute(SharedConfig.IM_TO_HEADIMGPAHT, "sd");
                } else {
                    nick = message.getStringAttribute(SharedConfig.IM_NICK, "未知");
                    path = message.getStringAttribute(SharedConfig.IM_HEADIMGPAHT, "sd");
                }
                String username = conversation.getUserName();
                // A conversation whose user name equals the logged-in user only shows a toast.
                if (username.equals(MyApplication.getInstance().getUserName()))
                    Toast.makeText(getActivity(), "不能和自己聊天", Toast.LENGTH_SHORT).show();
                else {

                    Intent intent;
                    // The conversation named "xcp" opens NewFriendsMsgActivity; every other opens
                    // IMMessageDetailActivity, both with the same four extras.
                    if (username.equals("xcp")) {

                        intent = new Intent(getActivity(), NewFriendsMsgActivity.class);
                        intent.putExtra(SharedConfig.FRIEND_NAME, username);
                        intent.putExtra(SharedConfig.IM_MESSAGEFROM, messageFrom);
                        intent.putExtra(SharedConfig.IM_NICK, nick);
                        intent.putExtra(SharedConfig.IM_HEADIMGPAHT, path);
                    } else {
                        intent = new Intent(getActivity(), IMMessageDetailActivity.class);
                        intent.putExtra(SharedConfig.FRIEND_NAME, username);
                        intent.putExtra(SharedConfig.IM_MESSAGEFROM, messageFrom);
                        intent.putExtra(SharedConfig.IM_NICK, nick);
                        intent.putExtra(SharedConfig.IM_HEADIMGPAHT, path);
                    }
                    startActivity(intent);
                }

            }
        });

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is kept in a field for showDialog. Returning true consumes
                // the long click, so no item click follows it.
                IMMessageListFragment.this.position = position;
                showDialog();
                return true;
            }

        });

    }

    private void showDialog() {
        // The row's conversation is taken now: a reload while the dialog shows may re-sort the list.
        final EMConversation conversation = messageList.get(position - 1);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("是否清空历史记录？");
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                //删除和此人的所有聊天记录
                EMChatManager.getInstance().clearConversation(conversation.getUserName());
                // After the SDK clears the stored conversation, the same object is removed from
                // the local list, so the row disappears without a reload.
                messageList.remove(conversation);
                messageAdapter.notifyDataSetChanged();
            }
        });
        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        builder.create();
        builder.show();
    }


    @Override
    public void initData() {
        upData();
    }

    /**
     * Reloads the rows from the chat SDK on each call and shows the warning instead when none have
     * messages.
     */
    public void upData() {
        Log.d("magicBox", "upData_MessageListFragment");
        List<EMConversation> messages = loadConversationsWithRecentChat();
        // With no conversations, the rows are emptied and the warning is shown.
        if (messages != null && messages.size() > 0) {
            warn.setVisibility(View.GONE);
            // Clearing before addAll makes each reload replace the rows rather than append to
            // them.
            messageList.clear();
            messageList.addAll(messages);
            messageAdapter.notifyDataSetChanged();
        } else {
            messageList.clear();
            messageAdapter.notifyDataSetChanged();
            warn.setVisibility(View.VISIBLE);
        }


    }

    @Override
    public int getContentView() {
        return R.layout.message_list;
    }

    /**
     * 新消息广播接收者
     */
    private class NewMessageBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 消息id
            String msgId = intent.getStringExtra("msgid");
            // The message is looked up by its msgid extra only to log it; the whole list is then
            // reloaded rather than one conversation being updated.
            EMMessage message = EMChatManager.getInstance().getMessage(msgId);
            Log.d("magicbox", "IMMessageListFragment:" + message.toString());
            upData();
        }

    }

    NewMessageBroadcastReceiver msgReceiver;


    /**
     * 注册广播接收者
     */
    private void initBoradCast() {
        msgReceiver = new NewMessageBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
        // Priority 3 sets this receiver's place among others for the same action when the
        // broadcast is ordered.
        intentFilter.setPriority(3);
        getActivity().registerReceiver(msgReceiver, intentFilter);

    }


    /**
     * 注销广播
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered only when a receiver was created, pairing the registerReceiver call made on
        // the same activity.
        if (msgReceiver != null)
            getActivity().unregisterReceiver(msgReceiver);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume shows messages and cleared histories from other screens.
        upData();
    }


    /**
     * 获取所有会话
     */
    private List<EMConversation> loadConversationsWithRecentChat() {
        // 获取所有会话，包括陌生人
        Hashtable<String, EMConversation> conversations = EMChatManager.getInstance().getAllConversations();
        // 过滤掉messages size为0的conversation
        List<EMConversation> list = new ArrayList<EMConversation>();
        for (EMConversation conversation : conversations.values()) {
            // Skipping empty conversations also means the comparator only calls getLastMessage on
            // conversations that have messages.
            if (conversation.getAllMessages().size() != 0)
                list.add(conversation);
        }
        // 排序
        sortConversationByLastChatTime(list);
        return list;
    }

    /**
     * 根据最后一条消息的时间排序
     */
    private void sortConversationByLastChatTime(List<EMConversation> conversationList) {
        // Sorts by last message time, newest first. With last times 100 and 200, compare(con1 =
        // 100, con2 = 200) returns 1, so the conversation at 200 comes first. Equal times return 0
        // and keep their order, because Collections.sort is stable.
        Collections.sort(conversationList, new Comparator<EMConversation>() {
            @Override
            public int compare(final EMConversation con1, final EMConversation con2) {

                EMMessage con2LastMessage = con2.getLastMessage();
                EMMessage con1LastMessage = con1.getLastMessage();
                if (con2LastMessage.getMsgTime() == con1LastMessage.getMsgTime()) {
                    return 0;
                } else if (con2LastMessage.getMsgTime() > con1LastMessage.getMsgTime()) {
                    return 1;
                } else {
                    return -1;
                }
            }

        });
    }


    private void showPopupWindow() {
        layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.popup_add, null);
        TextView addFriends = (TextView) layout.findViewById(R.id.addFriends);
        TextView sendGifts = (TextView) layout.findViewById(R.id.sendGifts);
        addFriends.setOnClickListener(this);
        sendGifts.setOnClickListener(this);

        // The 240 by 170 size is scaled by ScreenUtils.getRatio. It is focusable and has a
        // background drawable, so a touch outside or the back key can dismiss it.
        mPopWin = new PopupWindow(layout, (int) (240 * ScreenUtils.getRatio(context)), (int) (170 * ScreenUtils.getRatio(context)), true);
        mPopWin.setBackgroundDrawable(new BitmapDrawable());
        mPopWin.showAsDropDown(addOperate, 0, 0);
        mPopWin.update();
    }

    @Override
    public void onClick(View v) {
        // One listener serves the add button and both popup entries. The popup entries also
        // dismiss mPopWin, which exists by then because only showPopupWindow attaches this
        // listener to them.
        switch (v.getId()) {
            case R.id.addOperate:
                showPopupWindow();
                break;

            case R.id.addFriends:
                startActivity(new Intent(getActivity(), FriendsActivity.class));
                mPopWin.dismiss();
                break;
            case R.id.sendGifts:
                startActivity(new Intent(getActivity(), FriendsChooseActivity.class));
                mPopWin.dismiss();
                break;
            default:
                break;
        }
    }


}
