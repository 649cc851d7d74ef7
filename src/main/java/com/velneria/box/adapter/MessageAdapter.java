/*
 * Binds chat messages to list rows. It picks a "me" or an "other" layout by comparing each sender
 * id with the current user id, then shows text, a scaled picture or a voice clip according to
 * content_type. Avatars and pictures load through a Volley ImageLoader built in the constructor,
 * and tapping a loaded picture toggles one shared dialog that holds the full bitmap. Voice clips
 * are cached as files named by the MD5 of the message path. An icon's tag becomes 1 once its file
 * exists, and only then does a tap play the clip through one shared MediaPlayer, which autioStop
 * releases.
 */
package com.velneria.box.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.velneria.box.API;
import com.velneria.box.R;
import com.velneria.box.model.ChatMessage;
import com.velneria.box.util.AsyncAudioLoader;
import com.velneria.box.util.BitmapCache;
import com.velneria.box.util.MyUtil;
import com.velneria.box.util.RecordUtil;
import com.velneria.box.util.SharedConfig;
import com.velneria.box.view.CircleImageView;
import com.telratix.android.common.util.TimeFormatUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 聊天列表
 */
public class MessageAdapter extends BaseAdapter {
	
	/**
	 * The values getItemViewType returns. Both stay below the 2 that getViewTypeCount reports, as
	 * the adapter contract requires.
	 */
	public interface IMsgViewType {
		/**
		 * 自己
		 */
		int QULIANG_ME = 1;
		/**
		 * 别人
		 */
		int QULIANG_OTHER = 0;
	}

	/**
	 * getDataList hands out this same list, so changes made through it are what getCount and
	 * getView read.
	 */
	private ArrayList<ChatMessage> messageList = new ArrayList<>();
	
	/**
	 * Compared with each message's send_id to choose the layout, the view type and the direction
	 * of the audio icon.
	 */
	private String userid;

	/**
	 * Created on the first clip that is not yet on disk, then reused for later ones.
	 */
	private AsyncAudioLoader asynAu;
	
	private LayoutInflater inflater;

	/**
	 * The large-picture layout is inflated once and shared, together with the dialog, by every
	 * picture row.
	 */
	private View view;
	private Dialog dialog;
	private AnimationDrawable anim;
	private MediaPlayer mediaPlayer;
	private Context context;
	/**
	 * Overwritten on every getView, so it refers only to the row bound most recently.
	 */
	private ViewHolder holder;
	private RecordUtil reu;
	/**
	 * The most recent scaled thumbnail; each picture response replaces it.
	 */
	private Bitmap bmp;

	
	public ArrayList<ChatMessage> getDataList() {
		return this.messageList;
	}

	private ImageLoader mImageLoader;
	private RequestQueue queue;
	
	/**
	 * The dialog's content view is set once here, so showDialog only has to swap the bitmap and
	 * the listener. The adapter makes its own Volley queue and bitmap cache.
	 */
	public MessageAdapter(Activity context,String userid) {
		inflater = LayoutInflater.from(context);
		this.userid = userid;
		this.context=context;
		queue = Volley.newRequestQueue(context);
		mImageLoader = new ImageLoader(queue, new BitmapCache());
		 view=context.getLayoutInflater().inflate(R.layout.large_picture, null);
		 dialog = new Dialog(context, R.style.transparentFrameWindowStyle);
	        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
	        ViewGroup.LayoutParams.WRAP_CONTENT));
	}
	

	@Override
	public int getCount() {
		return messageList.size();
	}

	@Override
	public Object getItem(int position) {
		return messageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position,  View v, ViewGroup parent) {
		final ChatMessage t = (ChatMessage) getItem(position);
		// This fresh holder is replaced by the one stored in the tag when the row view is
		// recycled.
		holder = new ViewHolder();
	
			// The layout is chosen only when a view is inflated, and a recycled view keeps its
			// layout. getItemViewType makes the same split, so the list hands back only views of
			// the matching side.
			if (v == null) {
				if (t.send_id.equals(userid)) {
					v = inflater.inflate(R.layout.message_me_item, null);
				} else {
					v = inflater.inflate(R.layout.message_other_item, null);
				}
				holder.headImg = (CircleImageView) v.findViewById(R.id.headImg);
				holder.msgContent = (TextView) v.findViewById(R.id.msg_content);
				holder.msg_time = (TextView) v.findViewById(R.id.msg_time);
				holder.msg_audio = (ImageView) v.findViewById(R.id.msg_audio);
				// Tag 0 marks audio that is not ready yet, and a tap plays only when the tag is 1.
				holder.msg_audio.setTag(0);
				holder.msg_img = (ImageButton) v.findViewById(R.id.msg_image);
				holder.msg_audioTime = (TextView) v.findViewById(R.id.msg_audioTime);
				holder.msg_audioTime_linear = (LinearLayout) v.findViewById(R.id.msg_audioTime_linear);
				holder.msgContent.setTag(0);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
		System.out.println("API.server+t.headImg:"+API.server+t.headImg);
			mImageLoader.get(API.server+t.headImg, ImageLoader.getImageListener(
					holder.headImg,R.drawable.register_header,R.drawable.register_header));
			
			holder.msg_time.setText(TimeFormatUtil.getQuLiangTime(t.time));// 设置时间
			// Any content_type other than 0, 1 or 2 leaves the views as the previous bind left
			// them.
			switch (t.content_type) {
			case 0:// 文本
				holder.msgContent.setVisibility(View.VISIBLE);
				holder.msg_img.setVisibility(View.GONE);
				holder.msg_audioTime_linear.setVisibility(View.GONE);
				holder.msgContent.setText(t.message);
			break;
			case 1:// 图片
				holder.msgContent.setVisibility(View.GONE);
				holder.msg_img.setVisibility(View.VISIBLE);
				holder.msg_audioTime_linear.setVisibility(View.GONE);
				System.out.println("1_API.server+t.message:"+API.server+t.message);
				// The picture comes through the image loader off the main thread; until it has
				// come, or when it fails, the button's listener and image are left as they were.
				// The tag keeps a late picture off a row that shows another message by then.
				final ImageButton msgImg = holder.msg_img;
				msgImg.setTag(t.message);
				mImageLoader.get(API.server+t.message, new ImageLoader.ImageListener() {
					@Override
					public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
						final Bitmap result = response.getBitmap();
                if(result!=null&&t.message.equals(msgImg.getTag())){
                	msgImg.setOnClickListener(new View.OnClickListener() {
                		
						@Override
						public void onClick(View v) {
							if (dialog.isShowing()) {
								dialog.dismiss();
							} else {
								showDialog(view, result);
								dialog.show();
							}
						}
					});
                   // The thumbnail is a fifth of each side, so 1000×800 becomes 200×160. The
                   // unscaled bitmap stays in the click listener for the dialog.
                   bmp=Bitmap.createScaledBitmap(result, result.getWidth()/5, result.getHeight()/5,false); 
                   msgImg.setImageBitmap(bmp);
                }
					}

					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
				break;
			case 2:// 录音
				// The static icon is set first, so a recycled row does not keep a running
				// animation drawable.
				setLeftOrRight(t.send_id, holder.msg_audio, 0);
				System.out.println("2_API.server +t.message:"+API.server+t.message);
				holder.msgContent.setVisibility(View.GONE);
				holder.msg_img.setVisibility(View.GONE);
				holder.msg_audioTime_linear.setVisibility(View.VISIBLE);
				// Shown until asynAudio finds the cached file.
				holder.msg_audioTime.setText("loading...");
				holder.msg_audio.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick( View arg0) {
						// Tag 1 is set only by asynAudio, once the file exists.
						if ((Integer) arg0.getTag()==1) {
							// The path is built the same way as in asynAudio, so both refer to the
							// same cache file.
							playAudio(SharedConfig.PATH_AUDIO + MyUtil.MD5((t.message))+".amr",(ImageView) arg0, position,t);
						} else {
							MyUtil.Tosi(context, "无法播放");
						}
					}
				});
				asynAudio(API.server+t.message,SharedConfig.PATH_AUDIO+MyUtil.MD5((t.message))+".amr", holder.msg_audio,holder.msg_audioTime, userid, t);
				break;
			}
		
		return v;
	}

	/**
	 * When the cache file already exists, the icon is marked ready at once and shows audioTime,
	 * for example 7 becomes "7''". Otherwise the loader fetches the URL into that name, and the
	 * callback checks the file again, setting tag 1 only if the file now exists.
	 */
	private void asynAudio(final String url, final String name,
			final ImageView audioIcon, final TextView audioTimeText, String userId,final ChatMessage cm) {
		Log.d("magicBox", "name:"+name);
		if (new File(name).exists()) {
			audioIcon.setTag(1);
			audioTimeText.setText(cm.audioTime+"''");
		} else {
			if (asynAu == null) {
				asynAu = new AsyncAudioLoader();
			}

			asynAu.loadAudio(url,name, userId, audioIcon, audioTimeText,
					new AsyncAudioLoader.AudioCallback() {
						@Override
						public void getAudioPath(String md5Path, String userId,
								ImageView audioIcon, TextView audioTimeText) {
							if (new File(md5Path).exists()) {
								audioIcon.setTag(1);
								audioTimeText.setText(cm.audioTime+"''");
							} else {
								audioIcon.setTag(0);
								audioTimeText.setText("loading...");
							}

						}
					});
		}
	}

	/**
	 * Switches the icon to its animated drawable and starts it, then plays the file through the
	 * one shared player. The completion listener is attached only when the player is first
	 * created. On IOException the icon goes back to static if the audio is still marked ready.
	 */
	private void playAudio(String path, ImageView imgbun, int index,ChatMessage cm) {
		setLeftOrRight(cm.send_id, imgbun, 1);
		// The cast works because setLeftOrRight with type 1 has just put an animation drawable on
		// the icon.
		anim = (AnimationDrawable) imgbun.getDrawable();
		anim.start();
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnCompletionListener(new MyOnCompletionListener(imgbun,cm));
		}
		// reset returns the player to idle so that setDataSource is allowed again. A clip that is
		// still playing stops when another one is tapped.
		mediaPlayer.reset();
		try {
			mediaPlayer.setDataSource(path);
			// prepare is synchronous, so the file loads on the thread that handled the tap.
			mediaPlayer.prepare();
			mediaPlayer.start();
		}
		catch (IOException e) {
			e.printStackTrace();
			if (imgbun != null) {
				if ((Integer) imgbun.getTag() == 1)
					setLeftOrRight(cm.send_id, imgbun, 0);
			}
		}
		
	}

	/**
	 * Nulling the field makes the next playAudio create a new player with a new completion
	 * listener.
	 */
	public void autioStop() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * Type 0 sets the static audio icon; type 1 sets the animated icon. The direction depends on
	 * whether this user sent the message.
	 */
	public void setLeftOrRight(String userId, ImageView imbtn,int type) {
		// Any type other than 0 or 1 leaves the icon unchanged.
		switch (type) {
		case 0:
			if (userId.equals(userid)) {
				imbtn.setImageResource(R.drawable.right_audio3);
			} else {
				imbtn.setImageResource(R.drawable.left_audio3);
			}
			break;

		case 1:
			if (userId.equals(userid)) {
				imbtn.setImageResource(R.drawable.anim_audio_right);
			} else {
				imbtn.setImageResource(R.drawable.anim_audio_left);
			}
			break;
		}

	}

	@Override
	public int getItemViewType(int position) {
		ChatMessage entity = messageList.get(position);

		if (entity.send_id.equals(userid)) {
			return IMsgViewType.QULIANG_ME;
		} else {
			return IMsgViewType.QULIANG_OTHER;
		}

	}

	@Override
	public int getViewTypeCount() {
		// Matches the two IMsgViewType values.
		return 2;
	}
	

	/**
	 * Puts the bitmap into the shared large-picture view and makes a tap on the image cancel the
	 * dialog. The window is sized to wrap content at offset 0,0, and touching outside also cancels
	 * it. The caller shows the dialog afterwards.
	 */
	private Dialog showDialog(View view, Bitmap map) {
		
		 ImageView imageView = (ImageView) view.findViewById(R.id.largeImg);
		 imageView.setImageBitmap(map);
		 imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (dialog.isShowing()) {
					dialog.cancel();
				}
			}
		});
	  	Window window = dialog.getWindow();
	  	WindowManager.LayoutParams wl = window.getAttributes();
	    wl.x = 0;
	    wl.y =0;
	    wl.width =WindowManager.LayoutParams.WRAP_CONTENT;
	    wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
	    window.setAttributes(wl);
	    dialog.setCanceledOnTouchOutside(true);
	  	return dialog;
	 }
	
	
	/**
	 * Caches the row's child views in the row view's tag, so a recycled row skips the findViewById
	 * calls.
	 */
	class ViewHolder {
		CircleImageView headImg;
		TextView msgContent;
		TextView msg_time;
		TextView msg_audioTime;
		ImageButton msg_img;
		LinearLayout msg_audioTime_linear;
		ImageView msg_audio;
	}

	/**
	 * Puts the icon back to its static image when playback ends, and redraws the list so that the
	 * row that played shows its static icon too (the listener keeps the player's first icon).
	 */
	class MyOnCompletionListener implements MediaPlayer.OnCompletionListener {

		private ImageView imbtn;
		private ChatMessage cm;

		/**
		 * Keeps the icon and message that the player had when it was first created.
		 */
		MyOnCompletionListener(ImageView imbtn,ChatMessage cm) {
			this.imbtn = imbtn;
			this.cm=cm;
		}

		@Override
		public void onCompletion(MediaPlayer arg0) {
			if (imbtn != null) {
				setLeftOrRight(cm.send_id, imbtn, 0);
			}
			notifyDataSetChanged();

		}

	}

}
