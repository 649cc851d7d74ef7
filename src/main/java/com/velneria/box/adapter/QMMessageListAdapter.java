/*
 * Lists chat conversations from the Easemob SDK, one row per EMConversation in the list passed to
 * the constructor. getView reuses rows through the ViewHolder tag. It then fills the unread badge,
 * a digest and timestamp of the last message, a failed-send marker, and the other party's nickname
 * and avatar. Nickname and avatar path come from string attributes on the last message: the
 * recipient keys when it was sent, the sender keys when it was received. getMessageDigest turns
 * that message into short text by type, and SmileUtils converts the text to spannable form for the
 * row.
 */
package com.velneria.box.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.DateUtils;
import com.velneria.box.API;
import com.velneria.box.R;
import com.velneria.box.huanxin.utils.SmileUtils;
import com.velneria.box.util.PropertyConfig;
import com.velneria.box.util.SharedConfig;
import com.velneria.box.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.Date;

public class QMMessageListAdapter extends BaseAdapter {

	private Activity context;

	private String userId;

	private com.nostra13.universalimageloader.core.ImageLoader mImageLoader;
	private DisplayImageOptions menu_options;
	ArrayList<EMConversation> mEMConversations;
	private PropertyConfig mPropertyConfig;

	public QMMessageListAdapter(Activity context, String userId,
			ArrayList<EMConversation> mEMConversations) {
		this.context = context;
		this.userId = userId;
		this.mEMConversations = mEMConversations;
		mPropertyConfig = new PropertyConfig(context);
		ImageLoaderConfiguration imageLoaderConfiguration = ImageLoaderConfiguration
				.createDefault(context);
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(
				imageLoaderConfiguration);
		mImageLoader = com.nostra13.universalimageloader.core.ImageLoader
				.getInstance();
		// Unlike the other adapters, these options fall back to register_header. A conversation
		// with no avatar, a failed load or one still loading shows that drawable.
		menu_options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.resetViewBeforeLoading(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY)
				.showImageForEmptyUri(R.drawable.register_header)
				.showImageOnFail(R.drawable.register_header)
				.showImageOnLoading(R.drawable.register_header).build();
	}

	@Override
	public int getCount() {
		return mEMConversations.size();
	}

	@Override
	public Object getItem(int position) {
		return mEMConversations.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row inflates message_list_item and caches its six views in a ViewHolder set as the
		// tag. A recycled row reads them back from the tag instead of searching again.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.message_list_item, null);
			holder.userImg = (CircleImageView) convertView
					.findViewById(R.id.userImg);
			holder.userName = (TextView) convertView
					.findViewById(R.id.userName);
			holder.message = (TextView) convertView.findViewById(R.id.message);
			holder.num_of_new_message = (TextView) convertView
					.findViewById(R.id.num_of_new_message);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.msg_state = (ImageView) convertView
					.findViewById(R.id.msg_state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		EMConversation mEMConversation = mEMConversations.get(position);
		Log.i("wanglei","mEMConversation.getUserName() = "+mEMConversation.getUserName());
	
		EMMessage emmessage=mEMConversation.getLastMessage();
		Log.i("wanglei","emmessage:"+emmessage);
		
		// The badge shows the unread count, for example 3 unread gives "3". At zero it is GONE, so
		// a recycled row does not keep an old count.
		if (mEMConversation.getUnreadMsgCount() > 0) {
			// 显示与此用户的消息未读数
			holder.num_of_new_message.setText(String.valueOf(mEMConversation
					.getUnreadMsgCount()));
			holder.num_of_new_message.setVisibility(View.VISIBLE);
		} else {
			holder.num_of_new_message.setVisibility(View.GONE);
		}		
		// Everything in this block reads the last message, so it runs only when the conversation
		// holds at least one. With zero messages, the message, time, name and avatar views are not
		// touched.
		if (mEMConversation.getMsgCount() != 0) {
			// 把最后一条消息的内容作为item的message内容
			EMMessage lastMessage = mEMConversation.getLastMessage();
			holder.message.setText(SmileUtils.getSmiledText(context,
					getMessageDigest(lastMessage)),
					TextView.BufferType.SPANNABLE);
		
			holder.time.setText(DateUtils.getTimestampString(new Date(lastMessage
					.getMsgTime())));
			// The marker appears only for an outgoing message whose status is FAIL; incoming or
			// successful messages hide it.
			if (lastMessage.direct == EMMessage.Direct.SEND
					&& lastMessage.status == EMMessage.Status.FAIL) {
				holder.msg_state.setVisibility(View.VISIBLE);
			} else {
				holder.msg_state.setVisibility(View.GONE);
			}
			String nick="";
			String imgPath="";
			// For a message this user sent, the other party's details are in the IM_TO_ keys, with
			// empty defaults. For a received message they are under the sender's own keys, with
			// fallback values.
			if (emmessage.direct == EMMessage.Direct.SEND) {
				nick = emmessage.getStringAttribute(
						SharedConfig.IM_TO_NICK, "");
				imgPath = emmessage.getStringAttribute(
						SharedConfig.IM_TO_HEADIMGPAHT, "");
			}else {
				nick = emmessage.getStringAttribute(
						SharedConfig.IM_NICK, "未知");
				imgPath = emmessage.getStringAttribute(
						SharedConfig.IM_HEADIMGPAHT, "sd");
				Log.d("wanglei", "updateDatas_IMGPATH:" +  imgPath);
				Log.d("wanglei", "updateDatas_IMGPATH_nick:" + nick);
				Log.d("magicbox", "path");
			}
				holder.userName.setText(nick);
				mImageLoader.displayImage(API.server+imgPath, holder.userImg, menu_options);
		}
		
		return convertView;
	}

	
	/**
	 * Builds the row's preview text from the message type. Plain text is used as is, and text
	 * flagged is_voice_call gets the voice_call string in front. An image gives the ML_list_img
	 * string plus its file name, and voice gives ML_list_audio. Video, location and file messages
	 * yield an empty string, and any other type prints an error and returns empty.
	 */
	private String getMessageDigest(EMMessage message) {
		String digest = "";
		switch (message.getType()) {
		case TXT: // 文本消息
			if (!message.getBooleanAttribute("is_voice_call", false)) {
				TextMessageBody txtBody = (TextMessageBody) message.getBody();
				digest = txtBody.getMessage();
			} else {
				TextMessageBody txtBody = (TextMessageBody) message.getBody();
				digest = context.getString(R.string.voice_call) + txtBody.getMessage();
			}
			break;
		case IMAGE: // 图片消息
			ImageMessageBody imageBody = (ImageMessageBody) message.getBody();
			digest = context.getString(R.string.ML_list_img) + imageBody.getFileName();
			break;
		case VIDEO: // 视频消息
		case LOCATION: // 位置消息
		case FILE: // 普通文件消息
			break;
		case VOICE:// 语音消息
			digest = context.getString(R.string.ML_list_audio);
			break;
		default:
			System.err.println("error, unknow type");
			return "";
		}

		return digest;
	}

	public final class ViewHolder {
		TextView message, num_of_new_message, time, userName;

		CircleImageView userImg;

		ImageView msg_state;
	}
}
