/*
 * Shows chat conversations, one row each, with the peer's avatar and nickname, a digest and time
 * for the last message, an unread badge and a failure marker for outgoing messages that did not
 * send. The peer's nickname and avatar path are read from custom attributes on the conversation's
 * last message. The recipient attributes are used when this side sent that message, and the sender
 * attributes otherwise. getMessageDigest turns a message into preview text according to its type,
 * and SmileUtils converts that text before it is set as spannable. Avatars load through a Volley
 * ImageLoader backed by BitmapCache.
 */
package com.velneria.box.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.DateUtils;
import com.velneria.box.API;
import com.velneria.box.R;
import com.velneria.box.huanxin.utils.SmileUtils;
import com.velneria.box.util.BitmapCache;
import com.velneria.box.util.PropertyConfig;
import com.velneria.box.util.SharedConfig;
import com.velneria.box.view.CircleImageView;
import com.telratix.android.common.adapter.AbsAdapter;

import java.util.Date;

public class IMMessageListAdapter extends
        AbsAdapter<EMConversation> {

    private Activity context;
    private String userId;
    private RequestQueue queue;
    private ImageLoader mImageLoader;
    private PropertyConfig mPropertyConfig;
    
    
    /**
     * Each instance has an ImageLoader backed by BitmapCache on the Volley request queue the screen
     * passes, which the screen stops when it is destroyed.
     */
    public IMMessageListAdapter(Activity context, int layout,String userId,RequestQueue queue) {
        super(context, layout);
        this.context = context;
        this.userId = userId;
        this.queue = queue;
        mImageLoader = new ImageLoader(queue,new BitmapCache());
        mPropertyConfig = new PropertyConfig(context);
    }
    
    @Override
    public ViewHolder<EMConversation> getHolder() {
        return new MessageViewHolder();
    }
    class MessageViewHolder implements ViewHolder<EMConversation> {

        CircleImageView userImg;
        TextView userName;
        TextView message;
        TextView num_of_new_message;
        TextView time;
        ImageView msg_state;

        @Override
        public void initViews(View v, int position) {
            userImg = (CircleImageView) v.findViewById(R.id.userImg);
            userName = (TextView) v.findViewById(R.id.userName);
            message = (TextView) v.findViewById(R.id.message);
            num_of_new_message = (TextView) v.findViewById(R.id.num_of_new_message);
            time = (TextView) v.findViewById(R.id.time);
            msg_state = (ImageView) v.findViewById(R.id.msg_state);
        }

        @Override
        public void updateDatas(final EMConversation t, int position) {
            final EMMessage lastMessage = t.getLastMessage();
            
            // The badge is hidden at zero, so a reused row does not keep another conversation's
            // count.
            if(t.getUnreadMsgCount()>0){
                // 显示与此用户的消息未读数
                num_of_new_message.setText(String.valueOf(t.getUnreadMsgCount()));
                num_of_new_message.setVisibility(View.VISIBLE);
            }else{
                num_of_new_message.setVisibility(View.GONE);
            }

            
              // The digest, time and state marker are set only when the conversation holds
              // messages. Otherwise these views keep their previous contents.
              if(t.getMsgCount()!=0){
                  //获取最后一条消息内容
                  EMMessage emMessage = t.getLastMessage();
                  // The text is set as SPANNABLE so that the spans produced by
                  // SmileUtils.getSmiledText are kept.
                  message.setText(SmileUtils.getSmiledText(context, getMessageDigest(emMessage)),
                          TextView.BufferType.SPANNABLE);
                  time.setText(DateUtils.getTimestampString(new Date(emMessage.getMsgTime())));
                  // The failure marker appears only for a message sent from this side whose status
                  // is FAIL. Received messages and every other send status hide it.
                  if (emMessage.direct == EMMessage.Direct.SEND) {
                      if(emMessage.status == EMMessage.Status.FAIL){
                          
                          msg_state.setVisibility(View.VISIBLE);
                      }else{
                          msg_state.setVisibility(View.GONE);
                      }
                  } else {
                      msg_state.setVisibility(View.GONE);
                  }
              }
              
              String nick;
              String path;
              // On a message this side sent, the peer is the recipient, so the nickname and path
              // come from the to-attributes with an empty default. On a received message they come
              // from the sender attributes, whose defaults are "未知" and "sd".
              if(lastMessage.direct == EMMessage.Direct.SEND){
                  nick = lastMessage.getStringAttribute(SharedConfig.IM_TO_NICK,"");
                  path = lastMessage.getStringAttribute(SharedConfig.IM_TO_HEADIMGPAHT,"");
              }
                  else {
                  nick = lastMessage.getStringAttribute(SharedConfig.IM_NICK,"未知");
                  path = lastMessage.getStringAttribute(SharedConfig.IM_HEADIMGPAHT, "sd");
                  Log.d("devtag", "updateDatas_IMGPATH:" + path);
                  Log.d("devtag", "updateDatas_IMGPATH_nick:" + nick);
                  Log.d("magicbox", "path");
              }
              
              userName.setText(nick);
              // The avatar path is appended to API.server, and register_header is shown both while
              // loading and when the request fails.
              mImageLoader.get(API.server+path,
                  ImageLoader.getImageListener(userImg,
                          R.drawable.register_header,
                          R.drawable.register_header));
          }
  
         @Override
          public void doOthers(EMConversation t, int position) {

          }

      }
    /**
     * Builds the preview text for a message from its type. VOICE gives a fixed audio label, IMAGE
     * gives an image label followed by the file name, and TXT gives the message body.
     */
    private String getMessageDigest(EMMessage message) {
        String digest = "";
        switch (message.getType()) {
        case VOICE:
            digest = context.getString(R.string.ML_list_audio);
            break;
        case IMAGE:
            ImageMessageBody imageBody = (ImageMessageBody) message.getBody();
            digest = context.getString(R.string.ML_list_img) + imageBody.getFileName();
            break;
        case TXT:
            // A text message carrying a true "is_voice_call" attribute is prefixed with the
            // voice_call label; any other text message shows its body unchanged.
            if (!message.getBooleanAttribute("is_voice_call", false)) {
            TextMessageBody txtBody = (TextMessageBody) message.getBody();
            digest = txtBody.getMessage();
            } else {
                TextMessageBody txtBody = (TextMessageBody) message.getBody();
            digest = context.getString(R.string.voice_call) + txtBody.getMessage();
            }
            break;
        // VIDEO, LOCATION and FILE leave the digest empty, so the row shows no preview text for
        // them.
        case VIDEO:
            break;
        case LOCATION:
            break;
        case FILE:
            break;
        // Any other type prints an error to standard error and returns an empty digest.
        default:
            System.err.println("error, unknow type");
            return "";
        }

        return digest;
    }
  
}
