/*
 * Lets the user send a gift to chosen friends with a text note and an optional voice clip.
 * initView wires the screen: holding the voice image records an AMR clip through RecordUtil while
 * mPollTask redraws a volume icon every 300 ms. Releasing keeps the clip if it lasted at least one
 * second, and later touches replay it. initData reads the receivers stored in preferences and
 * loads the gift picture through Volley. submit sends the fields plus any kept clip with
 * QlFileHttp, and mHandler turns each outcome into a prompt.
 */
package com.velneria.box.ui.gift;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.velneria.box.API;
import com.velneria.box.R;
import com.velneria.box.base.BaseActivity;
import com.velneria.box.base.BaseTabFramework;
import com.velneria.box.http.QlFileHttp;
import com.velneria.box.model.Bean;
import com.velneria.box.model.Store;
import com.velneria.box.parser.BaseParser;
import com.velneria.box.ui.LoginActivity;
import com.velneria.box.ui.friend.FriendsChooseActivity;
import com.velneria.box.util.BitmapCache;
import com.velneria.box.util.FileUtils;
import com.velneria.box.util.MatchFormat;
import com.velneria.box.util.MyUtil;
import com.velneria.box.util.RecordUtil;
import com.velneria.box.util.SharedConfig;
import com.velneria.box.view.ProcessDialog;
import com.telratix.android.common.view.NavigationView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GiftPresentActivity extends BaseActivity implements View.OnClickListener {
	private NavigationView navigationView;
	private ImageView addFriend;
	private ImageView presentGift;
	private TextView giftName;
	private Button submit;
	private EditText presentContent;
	private ImageLoader mImageLoader;
	private RequestQueue queue;
	/**
	 * Base upload address; submit() appends the authId query parameter to it at send time.
	 */
	private String presentUrl = API.server + API.SEND_GIFT_FOR_PHONE;
	private TextView showfriends;
	private ProcessDialog dialog;
	/**
	 * Comma-joined friend ids built by presentFriends(); an empty string when no friend is stored,
	 * and sent as is in the receiverIds field.
	 */
	private String receiverIds;
	private static final String ADDFRIEND = "addFriend";
	private static final String SOURCE = "source";
	private static final int REQUEST = 0;
	private RecordUtil recorU;
	private String filename;
	private long autio_duration;
	private long startTime;
	private File fileAudio;
	/**
	 * True once a clip of at least one second is kept; it switches the voice image from recording
	 * to playback.
	 */
	private boolean hasRecording = false;
	/**
	 * Maps result codes to prompts: 0 success, 1 the server text carried in obj, 2 session
	 * expired, 3 request failure. It also runs mPollTask, and the no-argument constructor binds it
	 * to the looper of the thread that builds the activity.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				prompt("礼物赠送成功!");

				break;
			case 1:
				prompt((String) msg.obj);

				break;
			case 2:
				prompt("会话已过期，请重新登录!");
				break;
			case 3:
				prompt("请求服务器失败！");
				break;
			default:
				break;
			}

		}

	};

	/**
	 * 声音大小 图标
	 */
	private ImageView msgdetail_volume;

	/**
	 * 音量显示层
	 */
	private LinearLayout rcChat_popup;
	public static final int AUDIO_REQUEST = 2;// 录音请求码
	/**
	 * 刷新时间
	 */
	private static final int POLL_INTERVAL = 300;
	private String audioPath;
	private ImageView giftPresentVoice, deleteVoice;

	@Override
	public int getContentView() {
		return R.layout.activity_gift_present;
	}

	private Intent backIntent;

	/**
	 * 显示音量
	 */
	private Runnable mPollTask = new Runnable() {
		@Override
		public void run() {
			// Samples the recorder amplitude on each tick and reposts itself, so polling goes on
			// until stop() removes the task.
			double amp = recorU.getAmplitude();
			updateDisplay(amp);
			mHandler.postDelayed(mPollTask, POLL_INTERVAL);
		}
	};

	/**
	 * 按照音量大小显示图标
	 */
	private void updateDisplay(double signalEMA) {

		// The cast truncates the amplitude, so each icon covers two integer levels: 3.7 becomes 3
		// and shows amp2, while any value of 12 or more shows amp7.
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
	 * Stops recording when run; stop() also removes this task from mHandler.
	 */
	private Runnable mSleepTask = new Runnable() {
		public void run() {
			stop();
		}
	};

	@Override
	public void initView() {
		backIntent = getIntent();
		navigationView = (NavigationView) findViewById(R.id.navigationView);
		navigationView.setNavigateItemBackground(1000, R.drawable.back);
		navigationView.setNavigateItemText(1002, getResources().getString(R.string.PS_present));
		navigationView.setNavigateItemOnClickListener(1000, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		addFriend = (ImageView) findViewById(R.id.addFriend);

		// The give_bace extra hides the add-friend button, so the receivers stay as read from
		// preferences.
		if (backIntent.getBooleanExtra("give_bace", false)) {
			addFriend.setVisibility(View.GONE);
		}
		showfriends = (TextView) findViewById(R.id.friends);
		addFriend.setOnClickListener(this);
		msgdetail_volume = (ImageView) findViewById(R.id.msgdetail_volume);
		rcChat_popup = (LinearLayout) findViewById(R.id.rcChat_popup);
		presentGift = (ImageView) findViewById(R.id.presentGift);
		giftName = (TextView) findViewById(R.id.giftName);
		giftName.setText(getIntent().getStringExtra("giftName"));
		presentContent = (EditText) findViewById(R.id.presentContent);
		presentContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					presentContent.setHint("");
				}

			}
		});
		submit = (Button) findViewById(R.id.presentSubmit);
		submit.setOnClickListener(this);
		giftPresentVoice = (ImageView) findViewById(R.id.giftPresentVoice);
		deleteVoice = (ImageView) findViewById(R.id.deleteVoice);
		deleteVoice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				giftPresentVoice.setImageResource(R.drawable.present_voice2);
				deleteVoice.setVisibility(View.GONE);
				// Clearing hasRecording and audioPath makes the next touch record again and keeps any clip
				// out of submit().
				hasRecording = false;
				audioPath = null;
			}
		});
		giftPresentVoice.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// While hasRecording is false a touch records; once a clip is kept, any touch replays it
				// instead.
				if (!hasRecording) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						rcChat_popup.setVisibility(View.VISIBLE);
						startTime = System.currentTimeMillis();
						// filename only seeds the MD5 hash; the recording itself is written to
						// audioPath under PATH_AUDIO.
						filename = SharedConfig.PATH_AUDIO + System.currentTimeMillis() + ".amr";

						// The directories have to exist before start() hands the path to the
						// recorder.
						createDir();

						audioPath = SharedConfig.PATH_AUDIO + MyUtil.MD5(filename) + ".amr";
						start(audioPath);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						rcChat_popup.setVisibility(View.GONE);
						stop();
						long stopTime = System.currentTimeMillis();
						// Integer division gives whole seconds, so a 900 ms press yields 0 and the
						// clip is deleted, while 1500 ms yields 1 and the clip is kept.
						autio_duration = (stopTime - startTime) / 1000;
						if (autio_duration < 1) {
							prompt("录音时间太短");
							fileAudio = new File(audioPath);
							if (fileAudio.exists()) {
								fileAudio.delete();
							}
							audioPath = null;
						} else {
							giftPresentVoice.setImageResource(R.drawable.present_voice1);
							deleteVoice.setVisibility(View.VISIBLE);
							hasRecording = true;
						}

					}
				} else {
					// Runs for every event of the touch, and each call resets the player and
					// starts the clip from the beginning.
					playMusic(audioPath);
				}
				// Returning true consumes the down event so that the matching up event reaches
				// this listener.
				return true;
			}
		});
		dialog = new ProcessDialog(context);
	}

	/**
	 * Created on first playback and reused for later clips.
	 */
	private MediaPlayer mediaPlayer;

	@Override
	public void initData() {
		presentFriends();
		recorU = new RecordUtil();
		// queue is used again in onStop(), so it must be set here before the screen can stop.
		queue = Volley.newRequestQueue(context);
		mImageLoader = new ImageLoader(queue, new BitmapCache());
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(presentGift, R.drawable.default_icon, R.drawable.default_icon);
		// The giftPath extra is appended to the server base; the default icon shows while loading
		// and on error.
		mImageLoader.get(API.server + backIntent.getStringExtra("giftPath"), listener);
	}

	/**
	 * 读取已选好友，拼接接收者id和显示名称
	 */
	private void presentFriends() {
		// Stored as id:name pairs joined by commas, so 12:A,15:B yields receiverIds 12,15 and the
		// label 送给:A、B.
		String friends = preferences().getString("friends", "");
		Log.i("box_debug", "friends = " + friends);
		if (friends.length() == 0) {// 尚未选择好友
			receiverIds = "";
			return;
		}
		String[] friendsArr = friends.split(",");
		StringBuilder name = new StringBuilder();
		StringBuilder id = new StringBuilder();
		for (int i = 0; i < friendsArr.length; i++) {
			String[] data = friendsArr[i].split(":");
			id.append(data[0] + ",");
			name.append(data[1] + "、");
		}
		// Drops the trailing separator left by the loop.
		receiverIds = id.substring(0, id.length() - 1);
		showfriends.setText("送给:" + name.substring(0, name.length() - 1));
	}

	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.addFriend:
			intent.setClass(context, FriendsChooseActivity.class);
			intent.putExtra(SOURCE, ADDFRIEND);
			// The result comes back in onActivityResult, which rereads preferences rather than the
			// returned intent.
			startActivityForResult(intent, REQUEST);
			break;
		case R.id.presentSubmit:
			submit();
			break;
		}
	}

	/**
	 * 提交礼物赠送请求（可附带录音文件）
	 */
	private void submit() {
		dialog.show();
		ArrayList<NameValuePair> nvs = new ArrayList<NameValuePair>();
		nvs.add(new BasicNameValuePair("giverId", preferences().getString("memberId", "")));
		nvs.add(new BasicNameValuePair("receiverIds", receiverIds));
		nvs.add(new BasicNameValuePair("giftId", getIntent().getStringExtra("giftId")));
		// The note is converted by MatchFormat.string2unicode before sending.
		nvs.add(new BasicNameValuePair("sendMessage", MatchFormat.string2unicode(presentContent.getText().toString())));
		Map<String, File> mapFiles = new HashMap<String, File>();
		// Only a kept clip leaves audioPath non-null, because short clips and deletions clear it.
		if (audioPath != null) {
			mapFiles.put("fileVoice", new File(audioPath));
		}
		// authId is added to the URL rather than to nvs.
		QlFileHttp qlfileHttp = new QlFileHttp(presentUrl + "?authId=" + preferences().getString("authId", ""), nvs, mapFiles, new QlFileHttp.RequstSuccess() {

			@Override
			public void success(String arg0) {
				Log.i("box_debug", "arg0 = " + arg0);
				BaseParser<Store> baseParser = new BaseParser<Store>();
				Bean<Store> bean = baseParser.doParser(arg0);
				// Level "A" marks success and closes the screen; any other level shows the server
				// message and keeps the screen, unless a session timeout opens the login screen,
				// closes the home tabs and this screen.
				if ("A".equals(bean.getLevel())) {
					dialog.dismiss();
					mHandler.sendEmptyMessage(0);
					finish();
				} else {
					dialog.dismiss();
					Message msg = new Message();
					msg.what = 1;
					msg.obj = bean.getMsgContent();
					mHandler.sendMessage(msg);
					if ("Y".equals(bean.getSessionTimeout())) {
						mHandler.sendEmptyMessage(2);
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
			public void failure(String response, int errorCode) {
				Log.i("box_debug", "arg0 = " + response);
				dialog.dismiss();
				// Failure keeps the screen open, so the user can submit again.
				mHandler.sendEmptyMessage(3);
			}
		});
		qlfileHttp.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A picker that returns no intent leaves the current receivers unchanged.
		if (data != null) {
			switch (requestCode) {
			case REQUEST:
				presentFriends();
				break;
			}
		}

	}

	@Override
	protected void onStop() {
		// Cancels queued Volley requests tagged with this activity when the screen stops.
		queue.cancelAll(this);
		super.onStop();
	}

	/** 开始录音 */
	private void start(String name) {
		recorU.start(name);
		// The first amplitude poll runs one interval after recording starts.
		mHandler.postDelayed(mPollTask, POLL_INTERVAL);

	}

	/** 停止录音 */
	private void stop() {
		// Both runnables are removed before the recorder stops, so no later poll reads its
		// amplitude; the icon then drops back to the lowest level.
		mHandler.removeCallbacks(mSleepTask);
		mHandler.removeCallbacks(mPollTask);
		recorU.stop();
		msgdetail_volume.setImageResource(R.drawable.amp1);
	}

	/**
	 * 创建目录
	 */
	private void createDir() {
		FileUtils.createDirectory(SharedConfig.PATH);

		FileUtils.createPath(SharedConfig.PATH_AUDIO);
	}

	/**
	 * 播放录音
	 */
	private void playMusic(String url) {
		try {
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
			}
			// reset() returns the reused player to idle so a new data source can be set after an
			// earlier playback.
			mediaPlayer.reset();// 重置为初始状态
			mediaPlayer.setDataSource(url);
			// prepare() is synchronous, so the local file is loaded on the UI thread before
			// start().
			mediaPlayer.prepare();// 缓冲
			mediaPlayer.start();// 开始或恢复播放
		} catch (IllegalArgumentException e) {

			// Each failure is only logged, so playback just does not happen.
			e.printStackTrace();
		} catch (SecurityException e) {

			e.printStackTrace();
		} catch (IllegalStateException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}

	}
}
