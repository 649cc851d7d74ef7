/*
 * Lists every message of the IM conversation named by the opening screen's FRIEND_NAME extra. The
 * conversation is read afresh on each count and item call, so refresh only has to notify the list.
 * A row whose message carries a "friendId" attribute shows agree and refuse buttons. Pressing one
 * posts that id, with the stored authId and memberId, to the matching server endpoint and toasts
 * the result.
 */
package com.velneria.box.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.DateUtils;
import com.velneria.box.API;
import com.velneria.box.R;
import com.velneria.box.model.Bean;
import com.velneria.box.parser.BaseParser;
import com.velneria.box.util.MyUtil;
import com.velneria.box.util.SharedConfig;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 申请与通知：FRIEND_NAME会话中的消息。好友申请带有申请人的会员id（属性"friendId"），
 * 可同意或拒绝；其余为通知，只显示内容。
 */
public class NewFriendsMsgAdapter extends BaseAdapter {

	private Activity context;
	private EMConversation conversation;
	private RequestQueue queue;

	public NewFriendsMsgAdapter(Activity context) {
		this.context = context;
		// Resolved once at construction; later messages in the conversation still show, because
		// getCount and getItem ask it for its messages each time.
		conversation = EMChatManager.getInstance().getConversation(
				context.getIntent().getStringExtra(SharedConfig.FRIEND_NAME), false);
		queue = Volley.newRequestQueue(context);
	}

	@Override
	public int getCount() {
		return conversation.getAllMessages().size();
	}

	@Override
	public EMMessage getItem(int position) {
		return conversation.getAllMessages().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Enough to show new or removed messages, since no copy of the message list is kept here.
	 */
	public void refresh() {
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.new_friends_msg_item, null);
		}
		EMMessage message = getItem(position);
		((TextView) convertView.findViewById(R.id.userName)).setText(message.getStringAttribute(SharedConfig.IM_NICK, ""));
		((TextView) convertView.findViewById(R.id.message)).setText(((TextMessageBody) message.getBody()).getMessage());
		((TextView) convertView.findViewById(R.id.time)).setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
		final String friendId = message.getStringAttribute("friendId", null);
		View agree = convertView.findViewById(R.id.agree);
		View refuse = convertView.findViewById(R.id.refuse);
		// Notices lack a friendId, so both buttons are hidden; a recycled row that last held a
		// request has its buttons hidden again here.
		agree.setVisibility(friendId == null ? View.GONE : View.VISIBLE);
		refuse.setVisibility(friendId == null ? View.GONE : View.VISIBLE);
		// Listeners are replaced on every bind, so each one captures the friendId of the row now
		// shown, not of the row the view held before.
		agree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				validate(API.FRIENDS_THROUGH_VALIDATION_YES, friendId, "已同意添加对方为好友");
			}
		});
		refuse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				validate(API.FRIENDS_THROUGH_VALIDATION_NO, friendId, "已拒绝对方的好友申请");
			}
		});
		return convertView;
	}

	/**
	 * 同意或拒绝好友申请
	 */
	private void validate(String url, final String friendId, final String success) {
		// Reads the app's "magicBox" settings file; a missing authId or memberId is sent as an
		// empty string.
		final SharedPreferences preferences = context.getSharedPreferences("magicBox", Context.MODE_PRIVATE);
		queue.add(new StringRequest(Request.Method.POST, API.server + url, new Response.Listener<String>() {
			@Override
			public void onResponse(String json) {
				Bean bean = new BaseParser().doParser(json);
				// Only a parsed level of "A" counts as success, and any other level shows a
				// generic failure toast. A network or HTTP error shows the request-failure toast
				// instead.
				MyUtil.Tosi(context, "A".equals(bean.getLevel()) ? success : "操作失败!");
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				MyUtil.Tosi(context, "请求服务器失败！");
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("authId", preferences.getString("authId", ""));
				map.put("ownerId", preferences.getString("memberId", ""));
				map.put("friendId", friendId);
				return map;
			}
		});
	}
}
