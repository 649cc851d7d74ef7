/*
 * Fills conversation-list rows from ChatMessage entries. Each row shows the other party's name and
 * avatar, with the receiver's used when the current user sent the message and the sender's
 * otherwise. It also shows an unread badge, a preview chosen by content type, and a formatted
 * time. Rows are filled by the MessageViewHolder that getHolder returns, which finds its views in
 * initViews and fills them in updateDatas.
 */
package com.velneria.box.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.velneria.box.API;
import com.velneria.box.R;
import com.velneria.box.model.ChatMessage;
import com.velneria.box.util.BitmapCache;
import com.velneria.box.view.CircleImageView;
import com.telratix.android.common.adapter.AbsAdapter;
import com.telratix.android.common.util.TimeFormatUtil;

/**
 * 消息列表适配器
 */
public class MessageListAdapter extends AbsAdapter<ChatMessage> {

	private String userId;
	private ImageLoader mImageLoader;
	private RequestQueue queue;
	
	/**
	 * Each adapter has its own image cache; the images load through the Volley queue the screen
	 * passes, which the screen stops when it is destroyed.
	 */
	public MessageListAdapter(Activity context, int layoutId,String userId,RequestQueue queue) {
		super(context, layoutId);
		this.userId=userId;
		this.queue = queue;
		mImageLoader = new ImageLoader(queue, new BitmapCache());
	}

	@Override
	public ViewHolder<ChatMessage> getHolder() {
		return new MessageViewHolder();
	}

	class MessageViewHolder implements ViewHolder<ChatMessage> {

		CircleImageView userImg;
		TextView userName;
		TextView message;
		TextView num_of_new_message;
		TextView time;

		@Override
		public void initViews(View v, int position) {
			userImg = (CircleImageView) v.findViewById(R.id.userImg);
			userName = (TextView) v.findViewById(R.id.userName);
			message = (TextView) v.findViewById(R.id.message);
			num_of_new_message = (TextView) v.findViewById(R.id.num_of_new_message);
			time = (TextView) v.findViewById(R.id.time);
		}

		@Override
		public void updateDatas(ChatMessage t, int position) {
			// A match means the current user sent the message, so the row shows the other side,
			// which is the receiver.
			if (userId.equals(t.send_id)) {
				userName.setText(t.receiverName);
				mImageLoader.get(API.server+t.receiverUserImg, ImageLoader.getImageListener(
						userImg,R.drawable.register_header,R.drawable.register_header));
			} else {
				userName.setText(t.sendName);
				mImageLoader.get(API.server+t.headImg, ImageLoader.getImageListener(
						userImg,R.drawable.register_header,R.drawable.register_header));
			}
			if(t.unReadNum>0){
				// Counts of three or more digits widen the badge to wrap its content and add 5 of
				// padding on each side. For example, 100 has length 3 and is widened, while 99 has
				// length 2 and keeps the layout's size.
				if(String.valueOf(t.unReadNum).length()>2){
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)num_of_new_message.getLayoutParams(); 
					lp.width = RelativeLayout.LayoutParams.WRAP_CONTENT; 
					lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT; 
					num_of_new_message.setLayoutParams(lp); 
					num_of_new_message.setPadding(5, 0, 5, 0);
				}
				num_of_new_message.setText(String.valueOf(t.unReadNum));
				num_of_new_message.setVisibility(View.VISIBLE);
			}else{
				num_of_new_message.setVisibility(View.GONE);
			}
			 
			 // Pictures and voice clips show a fixed string resource instead of their message
			 // path. Other types leave the previous preview text in place.
			 switch (t.content_type) {// 内容类型 0:文本 1：图片2：语音
			 case 0:
				 message.setText(t.message);
				 break;
			 case 1:
				 message.setText(context.getString(R.string.ML_list_img));
				 break;
			 case 2:
				 message.setText(context.getString(R.string.ML_list_audio));
				 break;
			 }
			time.setText(TimeFormatUtil.getQuLiangTime(t.time));
		}
		
		@Override
		public void doOthers(ChatMessage t, int position) {
		}
	}
}
