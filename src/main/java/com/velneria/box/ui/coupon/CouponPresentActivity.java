/*
 * Lets the user give a coupon, whose id comes from the launching intent's "couponsId" extra, to
 * another member, with optional text, one picture and one voice clip. The receiver comes from the
 * phone contacts, from the friend list, or from a typed number. If no receiverId is known yet,
 * selectFriend first looks the number up with a Volley POST, and a match leads into presentHttp.
 * presentHttp sends the form fields and files through QlFileHttp. The fields receiverId, number,
 * audioPath and imagePath carry the choices between the listeners, the activity results and these
 * requests. The listeners set in initView use the queue, progress dialog and recorder created in
 * initData.
 */
package com.velneria.box.ui.coupon;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.velneria.box.API;
import com.velneria.box.R;
import com.velneria.box.base.BaseActivity;
import com.velneria.box.base.BaseTabFramework;
import com.velneria.box.http.QlFileHttp;
import com.velneria.box.model.Bean;
import com.velneria.box.model.Friend;
import com.velneria.box.model.Store;
import com.velneria.box.parser.BaseParser;
import com.velneria.box.parser.FriendListParser;
import com.velneria.box.ui.LoginActivity;
import com.velneria.box.ui.friend.FriendsChooseActivity2;
import com.velneria.box.util.FileUtils;
import com.velneria.box.util.MatchFormat;
import com.velneria.box.util.MyUtil;
import com.velneria.box.util.PictureUtils;
import com.velneria.box.util.RecordUtil;
import com.velneria.box.util.SharedConfig;
import com.velneria.box.view.ProcessDialog;
import com.telratix.android.common.util.BitmapUtils;
import com.telratix.android.common.view.NavigationView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**优惠劵转增
 * 
 * 
 */
public class CouponPresentActivity extends BaseActivity implements OnClickListener{
	
	
	private NavigationView navigationView;
	
	private ImageView fromContact, fromList;
	
	private EditText otherMobile, upContent;
	
	private LinearLayout rcChat_popup;
	
	private ImageView upVoice, upPhotoes, bar, deleteVoice;
	
	private ImageView msgdetail_volume;
	
	/**
	 * Sent as the "source" extra when opening FriendsChooseActivity2.
	 */
	private static final String ADDFRIEND = "addFriend";
	
	private static final String SOURCE = "source";
	
	/**
	 * Request codes for the contact and friend pickers, matched in onActivityResult.
	 */
	private static final int REQUEST_LIST = 1;// 选择好友
	
	private static final int REQUEST_CONTACT = 0;// 选择通讯录返回码
	
	public static final int NONE = 0;
	
	/**
	 * 判断是否按下录音按钮,录音或者听录音
	 */
	private boolean hasRecording = false;// 录制
	
	/**
	 * 是否选择了好友
	 */
	private String receiverId;
	
	/**
	 * 从通讯录获取号码
	 */
	private String number;
	private String filename;// 文件名
	/**
	 * Used only to delete a clip that was too short.
	 */
	private File fileAudio;
	
	/**
	 * 保存文件的路径
	 */
	private String audioPath;
	
	/**
	 * 保存图片的路径
	 */
	private String imagePath;
	/**
	 * 声音时长
	 */
	private long autio_duration;
	
	/**
	 * 开始录音的时间
	 */
	private long startTime;
	
	/**
	 * 图片显示对话框
	 */
	private Dialog photoDialog;
	
	/**
	 * Builds the photo chooser dialog and decodes the picked or captured picture.
	 */
	private PictureUtils pictureUtils;
	
	/**
	 * Written by the decoding thread and shown on the main thread through message 10.
	 */
	private Bitmap thumbnail;
	
	private RecordUtil recorU;
	
	/**
	 * Created on first playback and reused for later ones.
	 */
	private MediaPlayer mediaPlayer;
	
	private RequestQueue queue;
	
	/**
	 * 赠送优惠劵的URL
	 */
	
	private String presentUrl = API.server + API.SENDCOUPONS;
	
	/**
	 * 通过电话号选择已有好友的URL
	 */
	private String selectUrl = API.server + API.SELECT_FRIEND_FOR_PHONE;
	
	/**
	 * Shown while the friend lookup or the coupon upload runs.
	 */
	private ProcessDialog dialog;
	
	@Override
	public int getContentView() {
		return R.layout.activity_coupon_present;
	}

	/**
	 * Runs the volume polling task on the main thread while recording.
	 */
	private Handler mHandler = new Handler();
	
	/**
	 * Milliseconds between amplitude reads, so the meter updates about three times a second.
	 */
	private static final int POLL_INTERVAL = 300;
	
	/**
	 * Messages 8 to 14 come from the image-loading thread and the upload callbacks. The handler is
	 * created with the activity on the main thread, so these view updates and prompts run there. 8
	 * and 9 show and hide the spinner, 10 shows the thumbnail, 11 to 14 show results (14 the
	 * server's message).
	 */
	private Handler myHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(msg.what == 8){
				bar.setVisibility(View.VISIBLE);
				((AnimationDrawable) bar.getDrawable()).start();
			}else if(msg.what == 9){
				((AnimationDrawable) bar.getDrawable()).stop();
				bar.setVisibility(View.GONE);
			}else if(msg.what == 10){
				upPhotoes.setImageBitmap(thumbnail);
				// Drops the reference only when the bitmap has already been recycled.
				if (thumbnail != null && thumbnail.isRecycled()) {
					thumbnail = null;
				}
			}else if(msg.what == 11){
				prompt("优惠劵赠送成功!");
			}else if(msg.what == 12){
				prompt("会话过期，请重新登录!");
			}else if(msg.what == 13){
				prompt("请求服务器失败！");
			}else if(msg.what == 14){
				prompt((String) msg.obj);
			}
		};
	};
		
	@Override
	public void initView() {
		navigationView = (NavigationView) findViewById(R.id.navigationView);
		// Item 1000 gets the back icon and closes the screen; item 1002 shows the title.
		navigationView.setNavigateItemBackground(1000, R.drawable.back);
		navigationView.setNavigateItemText(1002, getResources().getString(R.string.PS_present));
		navigationView.setNavigateItemOnClickListener(1000, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		fromContact = (ImageView) findViewById(R.id.fromContact);
		fromList = (ImageView) findViewById(R.id.fromList);
		otherMobile = (EditText) findViewById(R.id.otherMobile);
		upContent = (EditText) findViewById(R.id.upContent);
		msgdetail_volume = (ImageView) findViewById(R.id.msgdetail_volume);
		rcChat_popup = (LinearLayout) findViewById(R.id.rcChat_popup);
		upVoice = (ImageView) findViewById(R.id.upVoice);
		
		deleteVoice = (ImageView) findViewById(R.id.deleteVoice);
		deleteVoice.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				upVoice.setImageResource(R.drawable.present_voice2);
				deleteVoice.setVisibility(View.GONE);
				hasRecording = false;
				// With audioPath null, presentHttp attaches no voice file, and the next press
				// records a new clip.
				audioPath = null;
			}
		});
		
		fromContact.setOnClickListener(this);
		fromList.setOnClickListener(this);
		findViewById(R.id.couponPresent).setOnClickListener(this);
		
		upPhotoes = (ImageView) findViewById(R.id.upPhotoes);
		
		bar = (ImageView) findViewById(R.id.bar);
		// myHandler casts this drawable to AnimationDrawable, so the resource must stay an
		// animation.
		bar.setImageResource(R.anim.loading_animation);
		bar.setVisibility(View.GONE);
		
		// The hint is hidden while the field has focus and comes back on blur only if the field is
		// empty.
		otherMobile.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					otherMobile.setHint("");
				} else {
					if (TextUtils.isEmpty(otherMobile.getText())) {
						otherMobile.setHint(R.string.PS_other_mobile);
					}
				}
			}
		});
		
		otherMobile.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Another text names another receiver: the friend picked before is dropped, and so
				// is the contact's number unless the field still shows it, so sending looks the
				// field up again.
				receiverId = null;
				if (!s.toString().equals(number)) {
					number = null;
				}
			}
		});
		
		upContent.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					upContent.setHint("");
				} else {
					if (TextUtils.isEmpty(upContent.getText())) {
						upContent.setHint(R.string.PS_input_body);
					}
				}
			}
		});
		
		upPhotoes.setOnClickListener(this);
		upVoice.setOnTouchListener(new OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				// While hasRecording is false, press and release record a clip. Once a clip is kept, hasRecording
				// is true and every touch plays it back instead.
				if (!hasRecording) {// 还没进行过录制
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						rcChat_popup.setVisibility(View.VISIBLE);
						startTime = System.currentTimeMillis();
						
						// The timestamped name is hashed with MD5 to name the real file. createDir
						// runs first so the audio folder exists before the recorder writes.
						filename = SharedConfig.PATH_AUDIO + System.currentTimeMillis() + ".amr";
						createDir();
						audioPath = SharedConfig.PATH_AUDIO + MyUtil.MD5(filename) + ".amr";
						start(audioPath);// 开始录制
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						rcChat_popup.setVisibility(View.GONE);
						stop();// 停止录制
						long stopTime = System.currentTimeMillis();
						// Whole seconds by integer division: 900 ms gives 0 and the clip is
						// discarded, 1500 ms gives 1 and the clip is kept.
						autio_duration = (stopTime - startTime) / 1000;
						if (autio_duration < 1) {
							prompt("录音时间太短");
							fileAudio = new File(audioPath);
							if (fileAudio.exists()) {
								fileAudio.delete();// 删除录制文件
							}
							audioPath = null;
						}else{
							upVoice.setImageResource(R.drawable.present_voice1);
							deleteVoice.setVisibility(View.VISIBLE);
							hasRecording = true;
						}
					}
				} else {// 已经进行过录制,需要播放录音
					playMusic(audioPath);
				}
				// Consuming the event makes this view also receive the ACTION_UP that stops
				// recording.
				return true;
			}
		});
		
		pictureUtils = new PictureUtils(this);
		View view= getLayoutInflater().inflate(R.layout.dialog_photo_choose, null);
		// Built once here and only shown or dismissed by later clicks.
		photoDialog = pictureUtils.showDialog(view, R.style.transparentFrameWindowStyle, R.style.main_menu_animstyle, false);
		view.findViewById(R.id.imageLibs).setOnClickListener(this);
		view.findViewById(R.id.cmera).setOnClickListener(this);
		view.findViewById(R.id.photoCancel).setOnClickListener(this);
	}

	@Override
	public void initData() {
		recorU = new RecordUtil();
		queue = Volley.newRequestQueue(context);
		dialog = new ProcessDialog(context);
	}
	@Override
	public void onClick(View v) {
		// One Intent, filled in differently by each case that starts another screen.
		Intent i = new Intent();
		switch (v.getId()) {
		case R.id.fromContact:
			i.setAction(Intent.ACTION_PICK);
			// Phone-number picker; its result is read in onActivityResult through the "number"
			// column.
			i.setType("vnd.android.cursor.dir/phone");
			startActivityForResult(i, REQUEST_CONTACT);
			
			break;
		case R.id.fromList:
			i.setClass(this, FriendsChooseActivity2.class);
			i.putExtra(SOURCE, ADDFRIEND);
			startActivityForResult(i, REQUEST_LIST);
			
			break;
		case R.id.couponPresent:
			// 赠送优惠劵，判断是否选择了好友
			if(TextUtils.isEmpty(otherMobile.getText())){//好友输入号码为空
				prompt("请选择要赠送的好友");
			}else{
				// The lookup path calls presentHttp itself when it finds a valid receiver.
				if(receiverId == null){//未选定好友则判断输入号码的准确性
					selectFriend();
				}else{//选定好友直接赠送优惠券
					presentHttp();
				}
			}
			
			break;
		
		case R.id.upPhotoes:
			if (!photoDialog.isShowing())
				photoDialog.show();
			break;
		case R.id.imageLibs:
			Intent intent_img = new Intent(Intent.ACTION_GET_CONTENT);
			intent_img.setType("image/*");
			// Result arrives with request code PictureUtils.PHOTOZOOM and is decoded on a worker
			// thread.
			intent_img.putExtra("return-data", true);
			startActivityForResult(intent_img, PictureUtils.PHOTOZOOM);
			photoDialog.dismiss();
			
			break;
		case R.id.cmera:
			pictureUtils.startCamera();
			photoDialog.dismiss();
			break;
		case R.id.photoCancel:
			if (photoDialog.isShowing())
				photoDialog.dismiss();
			break;
		default:
			break;
		}
		
	}
	
	/**
	 *  确定提交的对象是好友
	 */
	private void selectFriend(){
		// Dismissed in each branch of the response and in the error listener.
		dialog.show();
		StringRequest freendRequest = new StringRequest(Request.Method.POST, selectUrl, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Log.i("devuser", "arg0 = " + response);
				FriendListParser friendListParser = new FriendListParser();
				Bean<Friend> bean = friendListParser.doParser(response);
				// Level "A" means the lookup succeeded. Only the first match in the list is used.
				if("A".equals(bean.getLevel())){//好友存在
					dialog.dismiss();
					if(bean.getTotal()>0){
						receiverId = bean.getList().get(0).getId();
						// Compares the match with the user's own memberId stored in preferences.
						if (preferences().getString("memberId", "").equals(receiverId)) {//自己
							receiverId = null;// 不作为接收人保留，再次赠送时重新查找
							prompt("不能给自己的账号赠送");
						} else {//存在的好友
							presentHttp();
						}
					}else{//不是系统会员
						prompt("该好友不是系统会员！");
					}
				}else{
					dialog.dismiss();
					// On an expired session, opens login, broadcasts FINISH_HOME_TAB to the tab
					// screens and closes this activity.
					if ("Y".equals(bean.getSessionTimeout())) {
						prompt("会话已过期，请重新登录!");
						Intent intent = new Intent();
						intent.setClass(context, LoginActivity.class);
						startActivity(intent);
						sendBroadcast(new Intent(BaseTabFramework.FINISH_HOME_TAB));
						finish();
					}
				}
			}
			
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Network errors are only logged; the user sees the dialog close and nothing else.
				Log.i("devuser", error.toString());
				dialog.dismiss();
			}
		}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("authId", preferences().getString("authId", ""));
				// A number picked from the contacts is kept only while the field shows it
				// unchanged.
				if(number != null){//从电话簿
					map.put("searchFriendByAccount", number);
					
				}else{//手输号码
					map.put("searchFriendByAccount", otherMobile.getText().toString());
				}
				return map;
			}

		};
		queue.add(freendRequest);
	}
	
	/**
	 * 赠送优惠劵
	 */
	private void presentHttp() {
		
		dialog.show();
		// Form fields for the upload. The giver is the stored memberId, and the message text goes
		// through string2unicode before sending.
		ArrayList<NameValuePair> nvs = new ArrayList<NameValuePair>();
		nvs.add(new BasicNameValuePair("giverId", preferences().getString("memberId", "")));
		nvs.add(new BasicNameValuePair("receiverId", receiverId));
		nvs.add(new BasicNameValuePair("couponsId", getIntent().getStringExtra("couponsId")));
		nvs.add(new BasicNameValuePair("sendMessage", MatchFormat
				.string2unicode(upContent.getText().toString())));
		// Files are attached only when set: "fileImage" after a picture was decoded, "fileVoice"
		// after a kept or returned recording.
		Map<String, File> mapFiles = new HashMap<String, File>();
		if(imagePath != null){
			mapFiles.put("fileImage", new File(imagePath));
		}
		if(audioPath != null){
			mapFiles.put("fileVoice", new File(audioPath));
		}
		
		// authId goes in the query string here, not among the form fields.
		new QlFileHttp(presentUrl + "?authId=" + preferences().getString("authId", ""), nvs,
				mapFiles, new QlFileHttp.RequstSuccess() {
					@Override
					public void success(String response) {
						BaseParser<Store> baseParser = new BaseParser<Store>();
						Bean<Store> bean = baseParser.doParser(response);
						if("A".equals(bean.getLevel())){
							dialog.dismiss();
							myHandler.sendEmptyMessage(11);//赠送成功
							// Tells receivers registered for this action to update, then closes
							// the screen.
							sendBroadcast(new Intent().setAction("com.velneria.box.UPDATE_COUPONLIST_RECIVER"));

							finish();
						}else{
							dialog.dismiss();
							// Message 14 shows the server's msgContent for every non-"A" result,
							// before the session check.
							myHandler.obtainMessage(14, bean.getMsgContent()).sendToTarget();
							if ("Y".equals(bean.getSessionTimeout())) {
								myHandler.sendEmptyMessage(12);//会话过期
								Intent intent = new Intent();
								intent.setClass(context, LoginActivity.class);
								startActivity(intent);
								sendBroadcast(new Intent(BaseTabFramework.FINISH_HOME_TAB));
								finish();
							}
						}
					}
				}, new QlFileHttp.RequstFailure() {
					@Override
					public void failure(String message, int error) {
						Log.i("devuser", "arg0 = " + message);
						dialog.dismiss();
						// Message 13 shows the generic server-failure prompt.
						myHandler.sendEmptyMessage(13);//服务器请求失败
					}
				}).start();
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
		// The picture branch and the data branch below are separate checks. RESULT_CANCELED
		// returns early only for the two picture codes.
		super.onActivityResult(requestCode, resultCode, data);
		//拍图片或者相册选择图片处理机制
		if(requestCode == PictureUtils.PHOTOHRAPH || requestCode == PictureUtils.PHOTOZOOM){
			if (resultCode == RESULT_CANCELED) {
				return;
			}
			// The bitmap is decoded off the main thread. Visible changes, the spinner's animation
			// too, go through myHandler with messages 8, 9 and 10.
			new Thread(){
				public void run() {
					myHandler.sendEmptyMessage(8);
					// The Bundle's "path" becomes the attachment path. A null Bundle leaves
					// imagePath unchanged.
					Bundle bundle = pictureUtils.getBitmap(requestCode, data, false);
					if (bundle != null) {
						// Set on this worker thread and read later on the main thread by
						// presentHttp.
						imagePath = bundle.getString("path");
						myHandler.sendEmptyMessage(9);
						if(imagePath != null){
							// Thumbnail for the preview, bounded to 800 by 800.
							thumbnail = BitmapUtils.getBitmapThumbnail(imagePath, 800, 800);
							myHandler.sendEmptyMessage(10);
						}
					}
				};
			}.start();
		}
		// Without data, no contact, friend or recording result is applied.
		if(data != null){
			if (requestCode == REQUEST_CONTACT) {// 选择联系人返回执行此方法
				Uri uri = data.getData();// 获取联系人获得号码
				Cursor cursor = getContentResolver().query(uri, null, null, null, null);
				// Only the first row is read, and its "number" column must exist or
				// getColumnIndexOrThrow throws.
				cursor.moveToFirst();
				number = cursor.getString(cursor.getColumnIndexOrThrow("number"));
				otherMobile.setText(number);
				
			}else if(requestCode == REQUEST_LIST){// 选择好友返回执行此方法
				otherMobile.setText(data.getStringExtra("friendName"));
				// Picking from the friend list sets receiverId (after setText, whose watcher clears
				// it), so sending skips the lookup until the field is edited.
				receiverId = data.getStringExtra("friendId");
			}else if(resultCode == 2){// 返回录音文件
				String path = data.getStringExtra("audioPath");
				if(path != null){
					upVoice.setImageResource(R.drawable.present_voice1);
					audioPath = path;
				}
				
			}
		}
		
	}
	
	private void start(String name) {
		// Recording starts first, then the volume poll is scheduled; stop removes it again.
		recorU.start(name);
		// 定时刷新音量显示
		mHandler.postDelayed(mPollTask, POLL_INTERVAL);
	}
	
	private void stop() {
		// Callbacks are removed before the recorder stops, so no poll reads the amplitude
		// afterwards.
		mHandler.removeCallbacks(mSleepTask);
		mHandler.removeCallbacks(mPollTask);
		recorU.stop();
		msgdetail_volume.setImageResource(R.drawable.amp1);
	}
	
	private Runnable mSleepTask = new Runnable() {
		public void run() {
			stop();
		}
	};
	private Runnable mPollTask = new Runnable() {
		public void run() {
			// Reads the amplitude, updates the meter and posts itself again until stop removes it.
			double amp = recorU.getAmplitude();
			updateDisplay(amp);
			mHandler.postDelayed(mPollTask, POLL_INTERVAL);
		}
	};

	/**
	 * 音量录制级别
	 * 
	 * @param signalEMA
	 */
	private void updateDisplay(double signalEMA) {
		// The level is truncated and grouped in pairs: 5.7 becomes 5 and shows amp3. Values of 12
		// or more, and negatives, fall to default and show amp7.
		switch ((int) signalEMA) {
		case 0:
		case 1:
			msgdetail_volume.setImageResource(R.drawable.amp1);
			break;
		case 2:
		case 3:
			msgdetail_volume.setImageResource(R.drawable.amp2);

			break;
		case 4:
		case 5:
			msgdetail_volume.setImageResource(R.drawable.amp3);
			break;
		case 6:
		case 7:
			msgdetail_volume.setImageResource(R.drawable.amp4);
			break;
		case 8:
		case 9:
			msgdetail_volume.setImageResource(R.drawable.amp5);
			break;
		case 10:
		case 11:
			msgdetail_volume.setImageResource(R.drawable.amp6);
			break;
		default:
			msgdetail_volume.setImageResource(R.drawable.amp7);
			break;
		}
	}
	/**
	 * 播放语音
	 * @param url
	 */
	private void playMusic(String url) {
		try {
			// Each call resets the reused player so it can take a new data source.
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
			}
			mediaPlayer.reset();// 重置为初始状态
			// prepare blocks until the local file is ready. Any exception is printed and the clip
			// is simply not played.
			mediaPlayer.setDataSource(url);
			mediaPlayer.prepare();// 缓冲
			mediaPlayer.start();// 开始

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 创建文件夹
	 */
	private void createDir() {
		// Creates the base folder, then the audio folder inside it used for recordings.
		FileUtils.createDirectory(SharedConfig.PATH);
		FileUtils.createPath(SharedConfig.PATH_AUDIO);
	}
}
