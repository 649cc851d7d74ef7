/*
 * Runs one chat conversation: it loads stored messages with the partner named by the launching
 * intent, sends text, photos and held-to-record voice clips, and appends messages that arrive by
 * broadcast. Every send goes through sendData, which posts a multipart request via QlFileHttp. An
 * accepted reply becomes an mHandler message whose what equals contentType, and the handler stores
 * a ChatMessage through chatManager, appends it to the adapter and scrolls down. initView must run
 * before initData, which uses its views, chatManager and mHandler. State is shared through fields
 * such as currpage, contentType, realPath, imgFile and successString rather than passed as
 * arguments.
 */
package com.velneria.box.ui.message;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velneria.box.API;
import com.velneria.box.R;
import com.velneria.box.adapter.MessageAdapter;
import com.velneria.box.base.BaseActivity;
import com.velneria.box.base.BaseTabFramework;
import com.velneria.box.db.ChatRecordManager;
import com.velneria.box.http.QlFileHttp;
import com.velneria.box.model.ChatMessage;
import com.velneria.box.ui.LoginActivity;
import com.velneria.box.util.FileUtils;
import com.velneria.box.util.ImageUtils;
import com.velneria.box.util.MyUtil;
import com.velneria.box.util.PropertyConfig;
import com.velneria.box.util.RecordUtil;
import com.velneria.box.util.SharedConfig;
import com.velneria.box.view.ProcessDialog;
import com.telratix.android.common.util.StringUtils;
import com.telratix.android.common.util.TimeUtil;
import com.telratix.android.common.view.NavigationView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that one onClick handles every button by view id;
 * activityInstance points to the open screen from initView until onDestroy.
 */
public class MessageDetailActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Path of the full-size picture to send; carmera sets it before launching the camera, the
	 * gallery result can overwrite it, and the thumbnail step reads it.
	 */
	private String theLarge;
	private String theThumbnail;
	private TextView sendMsg;
	private LinearLayout rl_send;
	private ChatRecordManager chatManager;
	private ListView mListView;
	private PullToRefreshListView messageListView;
	private MessageAdapter messageAdapter;
	private String memberId;
	private EditText editText;
	private ImageView expression;
	private RequestQueue queue;
	private String contentMsg;
	/**
	 * 0 shows the full input bar, 1 allows text only, and any other value hides the send bar; see
	 * initView.
	 */
	private int objectType;
	/**
	 * 0 text, 1 image, 2 voice; after an accepted send it is also used as the mHandler what code.
	 */
	private int contentType;
	private TextView takePhoto;
	private TextView chooseFromLibrary;
	private TextView press_talking;
	private LinearLayout photoAndLibraryView;
	private String receiverName;
	private ImageView keyboardOrAudio;
	private ProcessDialog dialog;
	private RelativeLayout message_top_rela;
	private NavigationView navigationView;
	private boolean isPhotoChooseViewShown = false;
	private boolean audioIconShown = true;
	public static MessageDetailActivity activityInstance = null;
	/**
	 * Rows per page asked of chatManager; currpage is the last page loaded, reset to 1 by
	 * downRefresh and advanced by upRefresh.
	 */
	private int currentPageSize = 10;
	private int currpage = 1;
	private int flag = 1;

	private String friendImg;

	private LinearLayout voice_rcd_hint_recording;
	private LinearLayout voice_rcd_hint_tooshort;
	private TextView voice_time;
	/**
	 * Recording length in whole seconds, computed when the finger lifts and sent as voiceTime.
	 */
	private long autio_duration;
	private boolean isShosrt = false;
	private long startVoiceT, endVoiceT;
	private LinearLayout rcChat_popup;
	private ImageView msgdetail_volume;
	PropertyConfig pcf;
	String filename;
	File autioReal;
	RecordUtil recorU;
	/**
	 * Milliseconds between amplitude samples while recording.
	 */
	private static final int POLL_INTERVAL = 300;

	private Handler mHandler;
	private MyBroadCast myBroadCast;
	private ImageView addPhoto;
	String realPath = null;
	private Bitmap bitmap = null;
	/**
	 * Last message delivered by MyBroadCast, read later by mHandler cases 4 and 5.
	 */
	private ChatMessage broadcast_chatMessage;
	/**
	 * Raw JSON reply of the last accepted send; handler cases 1 and 2 take the uploaded file's
	 * value from it.
	 */
	private String successString;

	/**
	 * Samples the recorder's amplitude and reschedules itself, so it repeats every POLL_INTERVAL
	 * until stop removes it.
	 */
	private Runnable mPollTask = new Runnable() {
		public void run() {
			double amp = recorU.getAmplitude();
			updateDisplay(amp);
			mHandler.postDelayed(mPollTask, POLL_INTERVAL);

		}
	};
	private Runnable mSleepTask = new Runnable() {
		public void run() {
			stop();
		}
	};

	@Override
	public int getContentView() {
		return R.layout.message_detail;
	}

	/**
	 * Send results and broadcasts arrive here so that the list and dialog change on the thread
	 * that created mHandler. Codes 0, 1 and 2 match contentType and add the message just sent; -1
	 * reports a failure; 4 and 5 append a received message.
	 */
	private void initHandler() {
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// msg.obj is null when the failure came through sendEmptyMessage, so the generic
				// service-failure text is shown instead.
				case -1:
					String ms = (String) msg.obj;
					if (ms != null && ms.length() > 0) {
						prompt(ms);
					} else {
						prompt(getString(R.string.plaese_service_failure));
					}
					dialog.dismiss();
					break;
				case 0:
					// Text sends store contentMsg, captured from the field at click time, not a
					// value from the server.
					editText.setText("");
					Log.i("magicBox",
							"image_Paht:"
									+ preferences().getString("photoPath", ""));
					ChatMessage cmg = new ChatMessage(
							null,
							preferences().getString("Name", ""),
							receiverName,
							preferences().getString("server_photoPath", ""),
							contentMsg, System.currentTimeMillis(),
							0,
							objectType,
							preferences().getString("memberId", ""),
							memberId,
							1,
							false,
							0, friendImg);
					// Inserting into the database and then adding to the adapter keeps both in
					// step; selecting count - 1 scrolls to the newest row.
					chatManager.insert(cmg);
					messageAdapter.getDataList().add(cmg);
					messageAdapter.notifyDataSetChanged();
					mListView.setSelection(mListView.getCount() - 1);
					sendBroadcast(new Intent(
							SharedConfig.BROADCAST_RECEVIER_MESSAGE));
					dialog.dismiss();
					break;
				case 1:
					try {
						// The stored content is the reply's image field. If the reply is not valid
						// JSON, nothing is added, but the broadcast and dismiss below still run.
						JSONObject jso = new JSONObject(successString);
						cmg = new ChatMessage(
								null,
								preferences().getString("Name", ""),
								receiverName,
								preferences().getString("server_photoPath", ""),
								jso.optString("image"),
								System.currentTimeMillis(),
								1,
								objectType,
								preferences().getString("memberId", ""),
								memberId,
								1,
								false,
								0, friendImg);
						chatManager.insert(cmg);
						messageAdapter.getDataList().add(cmg);
						messageAdapter.notifyDataSetChanged();
						mListView.setSelection(mListView.getCount() - 1);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					sendBroadcast(new Intent(
							SharedConfig.BROADCAST_RECEVIER_MESSAGE));
					dialog.dismiss();
					break;
				case 2:
					try {
						JSONObject jso = new JSONObject(successString);
						// Same as case 1, but with the voice field, content type 2 and the
						// recorded duration.
						cmg = new ChatMessage(
								null,
								preferences().getString("Name", ""),
								receiverName,
								preferences().getString("server_photoPath", ""),
								jso.optString("voice"),
								System.currentTimeMillis(),
								2,
								objectType,
								preferences().getString("memberId", ""),
								memberId,
								1,
								false,
								autio_duration, friendImg);
						chatManager.insert(cmg);
						messageAdapter.getDataList().add(cmg);
						messageAdapter.notifyDataSetChanged();
						mListView.setSelection(mListView.getCount() - 1);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					sendBroadcast(new Intent(
							SharedConfig.BROADCAST_RECEVIER_MESSAGE));
					dialog.dismiss();
					break;
				case 4:
					// Adding at index size() appends at the end; case 4 also cancels notification
					// 101, while case 5 does not.
					if (broadcast_chatMessage != null
							&& messageAdapter != null) {
						messageAdapter.getDataList().add(
								messageAdapter.getDataList().size(),
								broadcast_chatMessage);
						messageAdapter.notifyDataSetChanged();
						mListView.setSelection(mListView.getCount() - 1);

					}
					NotificationManager nm = (NotificationManager) context
							.getSystemService(Context.NOTIFICATION_SERVICE);
					nm.cancel(101);
					break;
				case 5:
					if (broadcast_chatMessage != null
							&& messageAdapter != null) {
						messageAdapter.getDataList().add(
								messageAdapter.getDataList().size(),
								broadcast_chatMessage);
						messageAdapter.notifyDataSetChanged();
						mListView.setSelection(mListView.getCount() - 1);

					}
					break;
				}
			}

		};
	}

	@Override
	public void initView() {
		// Cleared again in onDestroy.
		activityInstance = this;
		context.sendBroadcast(new Intent(SharedConfig.TOTAL_UN_READ_MESSAGE));
		pcf = new PropertyConfig(this);
		initHandler();
		recorU = new RecordUtil();
		dialog = new ProcessDialog(context);
		queue = Volley.newRequestQueue(context);
		chatManager = new ChatRecordManager(this, preferences().getString(
				"memberId", ""));
		memberId = getIntent().getStringExtra("memberId");
		objectType = getIntent().getIntExtra(SharedConfig.OBJECT_TYPE, 0);
		friendImg = getIntent().getStringExtra(SharedConfig.FRIEND_HEAD_IMG);
		// Records in PropertyConfig which partner's conversation is open.
		pcf.save(SharedConfig.MESSAGE_CURRENT_PAGE_USER_ID, memberId);
		navigationView = (NavigationView) findViewById(R.id.navigationView);
		messageListView = (PullToRefreshListView) findViewById(R.id.message_listview);
		mListView = messageListView.getRefreshableView();
		keyboardOrAudio = (ImageView) findViewById(R.id.keyboard_or_audio);
		editText = (EditText) findViewById(R.id.editText);
		expression = (ImageView) findViewById(R.id.expression);
		addPhoto = (ImageView) findViewById(R.id.addPhoto);
		takePhoto = (TextView) findViewById(R.id.take_photo);
		chooseFromLibrary = (TextView) findViewById(R.id.choose_from_library);
		press_talking = (TextView) findViewById(R.id.press_talking);
		photoAndLibraryView = (LinearLayout) findViewById(R.id.rl_photo_and_library);
		sendMsg = (TextView) findViewById(R.id.sendMsg);
		rl_send = (LinearLayout) findViewById(R.id.rl_send);
		voice_time = (TextView) findViewById(R.id.voice_time);
		msgdetail_volume = (ImageView) findViewById(R.id.msgdetail_volume);
		voice_rcd_hint_tooshort = (LinearLayout) findViewById(R.id.voice_rcd_hint_tooshort);
		rcChat_popup = (LinearLayout) findViewById(R.id.rcChat_popup);
		receiverName = getIntent().getStringExtra(SharedConfig.FRIEND_NAME);
		// Navigation item 1002 shows the partner's name and 1000 the back button, whose click is
		// wired in setEvent.
		navigationView.setNavigateItemText(1002,
				receiverName);
		navigationView.setNavigateItemBackground(1000,
				R.drawable.back);
		messageAdapter = new MessageAdapter(this, preferences().getString(
				"memberId", ""));
		mListView.setAdapter(messageAdapter);
		// Only the pull from the top is enabled, and it loads the next stored page.
		messageListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		messageListView.setShowIndicator(false);
		messageListView.getLoadingLayoutProxy().setLastUpdatedLabel(
				StringUtils.getString(this, R.string.last_refresh_time) + TimeUtil.getCurrentTime());
		// Example: objectType 1 keeps the bar but hides the voice toggle and photo button and
		// shows sendMsg from the start; objectType 2 hides the whole bar.
		if (objectType != 0 && objectType != 1) {
			rl_send.setVisibility(View.GONE);
		} else if (objectType == 1) {
			keyboardOrAudio.setVisibility(View.GONE);
			sendMsg.setVisibility(View.VISIBLE);
			addPhoto.setVisibility(View.GONE);
			this.findViewById(R.id.nullLayout).setVisibility(View.VISIBLE);
		} else {
			rl_send.setVisibility(View.VISIBLE);
		}
	}

	private void setEvent() {
		takePhoto.setOnClickListener(this);
		chooseFromLibrary.setOnClickListener(this);
		sendMsg.setOnClickListener(this);
		press_talking.setOnClickListener(this);
		keyboardOrAudio.setOnClickListener(this);
		editText.setOnClickListener(this);
		expression.setOnClickListener(this);
		addPhoto.setOnClickListener(this);
		// Holding the talk button records a clip. Down starts a new file, up stops and sends it if
		// at least one whole second passed, and cancel stops without sending. Returning false
		// leaves the view's own touch handling, including its click listener, in place.
		press_talking.setOnTouchListener(new View.OnTouchListener() {
			long startTime = 0;
			long stopTime = 0;

			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					rcChat_popup.setVisibility(View.VISIBLE);
					Log.i("magicBox", "ACTION_DOWN");
					startTime = System.currentTimeMillis();
					// filename only feeds MyUtil.MD5, and the clip is written to realPath;
					// createDir must run first so the audio folder exists before the recorder
					// opens the file.
					filename = SharedConfig.PATH_AUDIO
							+ System.currentTimeMillis() + ".amr";
					createDir();
					realPath = SharedConfig.PATH_AUDIO
							+ MyUtil.MD5(filename) + ".amr";
					Log.i("magicBox", "filename:" + filename);
					Log.i("magicBox", "down_filename:" + realPath);
					start(realPath);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					Log.i("magicBox", "ACTION_UP");
					rcChat_popup.setVisibility(View.GONE);
					stop();
					stopTime = System.currentTimeMillis();
					// Integer division truncates: 999 ms gives 0 and is rejected, while 2500 ms
					// gives 2 seconds.
					autio_duration = (stopTime - startTime) / 1000;
					if (autio_duration < 1) {
						prompt("录音时间太短");
						// The rejected clip is removed from the audio folder.
						fileAudio = new File(realPath);
						if (fileAudio.exists()) {
							fileAudio.delete();
						}
					} else {
						contentType = 2;
						// realPath still holds this recording, which sendData attaches as
						// fileVoice.
						sendData();

					}

				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					// 手势被取消：停止录音，不发送
					rcChat_popup.setVisibility(View.GONE);
					stop();
				}

				return false;
			}
		});

		messageListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase refreshView) {
				System.out.println("下拉刷新");
				// upRefresh runs one second later on mHandler's thread and also ends the pull
				// indicator.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						upRefresh();
					}
				}, 1000);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase refreshView) {
			}
		});
		navigationView.setNavigateItemOnClickListener(
				1000, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		// Swaps the voice toggle for the send button while the field has text, and swaps back when
		// it is emptied.
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!StringUtils.isEmpty(s.toString())) {
					keyboardOrAudio.setVisibility(View.GONE);
					sendMsg.setVisibility(View.VISIBLE);
				} else {
					sendMsg.setVisibility(View.GONE);
					keyboardOrAudio.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	/**
	 * Advances currpage before the query, so successive pulls ask for pages 2, 3 and so on, 10
	 * rows each. The page is sorted by time, oldest first, and inserted at index 0 above what is
	 * shown. currpage advances even when a page comes back empty, so the next pull asks for the
	 * page after that.
	 */
	private void upRefresh() {
		ArrayList<ChatMessage> chatmsgs = chatManager.chatRecordQuery(
				currentPageSize, ++currpage, memberId);
		Log.i("magicBox", "chatmsgs:" + chatmsgs.size());
		Collections.sort(chatmsgs, new ChatTimeComparator());
		if (chatmsgs != null && chatmsgs.size() > 0) {
			messageAdapter.getDataList().addAll(0, chatmsgs);
			messageAdapter.notifyDataSetChanged();
			mListView.setSelection(mListView.getCount() - 1);
		} else {
			prompt(getString(R.string.last_pager));
		}
		messageListView.onRefreshComplete();

	}

	/**
	 * Starts over: resets to page 1, empties the adapter list and fills it with that page in time
	 * order.
	 */
	private void downRefresh() {
		currpage = 1;
		messageAdapter.getDataList().clear();
		ArrayList<ChatMessage> chatmsgs = chatManager.chatRecordQuery(
				currentPageSize, currpage, memberId);
		Log.i("magicBox", "chatmsgs:" + chatmsgs.size());
		Collections.sort(chatmsgs, new ChatTimeComparator());
		if (chatmsgs != null && chatmsgs.size() > 0) {
			messageAdapter.getDataList().addAll(chatmsgs);
			messageAdapter.notifyDataSetChanged();
			mListView.setSelection(mListView.getCount() - 1);
		}
		messageListView.onRefreshComplete();
	}

	@Override
	public void initData() {
		// setEvent and initBoradCast attach listeners to views and mHandler made in initView;
		// downRefresh then shows the first page.
		setEvent();
		initBoradCast();
		downRefresh();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Marks this conversation as read each time the screen comes back to the foreground, then
		// announces the change with BROADCAST_RECEVIER_MESSAGE.
		chatManager.updateIsRead(preferences().getString("memberId", ""),
				memberId, 1);
		sendBroadcast(new Intent(SharedConfig.BROADCAST_RECEVIER_MESSAGE));
	}

	@SuppressLint({ "NewApi", "InlinedApi" })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addPhoto:
			// Photo and voice controls act only in full mode, objectType 0.
			if (objectType == 0) {
				if (isPhotoChooseViewShown) {
					isPhotoChooseViewShown = false;
					photoAndLibraryView.setVisibility(View.GONE);
				} else {
					isPhotoChooseViewShown = true;
					photoAndLibraryView.setVisibility(View.VISIBLE);
				}
			}
			break;
		case R.id.keyboard_or_audio:
			if (objectType == 0) {
				if (audioIconShown) {
					audioIconShown = false;
					keyboardOrAudio.setImageResource(R.drawable.keyboard);
					press_talking.setVisibility(View.VISIBLE);
					editText.setVisibility(View.GONE);
				} else {
					audioIconShown = true;
					keyboardOrAudio.setImageResource(R.drawable.audio);
					press_talking.setVisibility(View.GONE);
					editText.setVisibility(View.VISIBLE);
				}
			}
			break;
		case R.id.sendMsg:
			contentMsg = editText.getText().toString();
			// An empty field only shows a prompt; text made only of spaces still passes this
			// check.
			if (contentMsg.length() == 0) {
				prompt(getString(R.string.mslf_please_content));
			} else {
				contentType = 0;
				sendData();
			}
			break;
		case R.id.choose_from_library:
			imgLibraray();
			break;
		case R.id.take_photo:
			carmera();
			break;
		}
	}

	/**
	 * Builds the form fields fromId, toId, type and messageType, then adds the payload for
	 * contentType: message text for 0, fileImage for 1, and fileVoice plus voiceTime for 2. files
	 * stays null for text. The dialog shown here is dismissed by mHandler or by the early returns
	 * below.
	 */
	private void sendData() {
		String boject_type=String.valueOf(objectType);
		Log.d("magicBox", "boject_type:" + boject_type);
		Log.d("magicBox", "contentType:" + contentType);
		Log.d("magicBox", "toId:" + memberId);
		Log.d("magicBox", "message:" + contentMsg);
		dialog.show();
		ArrayList<NameValuePair> nvs = new ArrayList<NameValuePair>();
		nvs.add(new BasicNameValuePair("fromId", preferences().getString(
				"memberId", "")));
		nvs.add(new BasicNameValuePair("toId", memberId));
		nvs.add(new BasicNameValuePair("type", boject_type));
		nvs.add(new BasicNameValuePair("messageType", String
				.valueOf(contentType)));
		Map<String, File> files = null;
		switch (contentType) {
		case 0:
			// 纯文本
			nvs.add(new BasicNameValuePair("message", contentMsg));
			break;
		case 1:
			// 图片文件
			files = new HashMap<String, File>();
			files.put("fileImage", imgFile);
			break;
		case 2:
			// 语音
			if (realPath != null) {
				autioReal = new File(realPath);
				if (autioReal.exists()) {
					
					files = new HashMap<String, File>();
					Log.d("magicBox", "sendData_file:" + autioReal.getAbsolutePath());
					files.put("fileVoice", autioReal);
					nvs.add(new BasicNameValuePair("voiceTime", String
							.valueOf(autio_duration)));
					
					
				} else {
					dialog.dismiss();
					prompt("语音文件不存在");
					return;
				}
			}else {
				dialog.dismiss();
				prompt("语音文件不存在");
				return;
			}
			break;
		}
		// authId from preferences goes in the query string. On a reply, level A saves the body and
		// posts what equal to contentType. Level Y opens LoginActivity, asks the home tabs to
		// finish and closes this screen. Any other level posts -1 with msgContent. An unparseable
		// reply or a transport failure posts -1 with no text.
		new QlFileHttp(API.SENDMESSAGE + "?authId="
				+ preferences().getString("authId", ""), nvs,files,new QlFileHttp.RequstSuccess() {
					@Override
					public void success(String result) {
						System.out.println("RequstSuccess:" + result);
						try {
							JSONObject js = new JSONObject(result);
							String level = js.optString("level");
							String msgContent = js.optString("msgContent");
							if (level.equals("A")) {
								successString = result;
								mHandler.sendEmptyMessage(contentType);
							} else {
								if ("Y".equals(level)) {
									Intent intent = new Intent();
									intent.setClass(context, LoginActivity.class);
									startActivity(intent);
									sendBroadcast(new Intent(
											BaseTabFramework.FINISH_HOME_TAB));
									finish();
								} else {
									Message message = new Message();
									message.obj = msgContent;
									message.what = -1;
									mHandler.sendMessage(message);
								}
								// sessionTimeout Y also sends the user to login; it is checked for
								// every level other than A.
								if ("Y".equals(js.optString("sessionTimeout"))) {
									Intent intent = new Intent();
									intent.setClass(context, LoginActivity.class);
									startActivity(intent);
									sendBroadcast(new Intent(
											BaseTabFramework.FINISH_HOME_TAB));
									finish();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(-1);
						}

					}
				}, new QlFileHttp.RequstFailure() {
					@Override
					public void failure(String detail, int error) {
						Log.i("magicBox", "failure:" + detail);
						mHandler.sendEmptyMessage(-1);
					}
				}).start();

	}

	/**
	 * Both branches use request code 0, which onActivityResult treats as a gallery pick. Before
	 * KitKat the picker uses ACTION_GET_CONTENT; from KitKat on it picks from MediaStore external
	 * images.
	 */
	private void imgLibraray() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(
					Intent.createChooser(intent, "选择图片"), 0);
		} else {
			Intent intent = new Intent(Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType("image/*");
			startActivityForResult(
					Intent.createChooser(intent, "选择图片"), 0);
		}

	}

	/**
	 * Photos go to PATH_CAMERA_CACHE as magicbox_ plus a 14-digit yyyyMMddHHmmss stamp plus .jpg.
	 * Without mounted external storage, savePath stays empty and the camera never starts.
	 */
	private void carmera() {
		String savePath = "";
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			savePath = SharedConfig.PATH_CAMERA_CACHE;// 已含外部存储根目录
			File savedir = new File(savePath);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		}

		if (StringUtils.isEmpty(savePath)) {
			prompt("无法保存照片，请检查SD卡是否挂载");
			return;
		}

		SimpleDateFormat timeStampFormat = new SimpleDateFormat(
				"yyyyMMddHHmmss");
		String timestamp = timeStampFormat.format(new Date());
		String fileName = "magicbox_" + timestamp + ".jpg";

		File out = new File(savePath, fileName);
		Uri uri = Uri.fromFile(out);

		// theLarge is built by joining strings, while out uses File(parent, child), so both name
		// the same file only if PATH_CAMERA_CACHE ends with a separator.
		theLarge = savePath + fileName;

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(intent, 1);
	}
	
	/**
	 * Thumbnail file sent as fileImage; the worker thread in onActivityResult sets it.
	 */
	private File imgFile;
	@SuppressLint("HandlerLeak")
	protected void onActivityResult(final int requestCode, int resultCode,
			final Intent imageReturnIntent) {
		// Cancelled pickers are ignored. Decoding and thumbnail writing run on a new thread;
		// imgHandler, created on the calling thread, then starts sendData there with contentType
		// 1.
		if (resultCode == RESULT_OK) {
			final Handler imgHandler = new Handler() {
				public void handleMessage(Message msg) {
					if (msg.what == 1 && imgFile != null) {
						Log.d("magicBox", "imgFile:"+imgFile.getAbsolutePath());
						contentType = 1;
						sendData();
					}
				}
			};
			new Thread() {
				private String selectedImagePath;
				@Override
				public void run() {
					// Gallery result: resolve a file path from the URI, or load a bitmap from it
					// when no path is found.
					if (requestCode == 0) {
						if (imageReturnIntent == null)
							return;

						Uri selectedImageUri = imageReturnIntent.getData();
						if (selectedImageUri != null) {
							selectedImagePath = ImageUtils.getImagePath(
									selectedImageUri,
									MessageDetailActivity.this);
						}

						if (selectedImagePath != null) {
							theLarge = selectedImagePath;
						} else {
							bitmap = ImageUtils.loadPicasaImageFromGalley(
									selectedImageUri,
									MessageDetailActivity.this);
						}
						// When isMethodsCompat allows it, a MediaStore micro thumbnail looked up
						// by file name replaces any bitmap already loaded; a 100 by 100 load from
						// theLarge is the last fallback.
						if (ImageUtils.isMethodsCompat(Build.VERSION_CODES.ECLAIR_MR1)) {
							String imaName = FileUtils.getFileName(theLarge);
							if (imaName != null)
								bitmap = ImageUtils.loadImgThumbnail(
										MessageDetailActivity.this, imaName,
										MediaStore.Images.Thumbnails.MICRO_KIND);
						}
						if (bitmap == null && !StringUtils.isEmpty(theLarge)) {
							bitmap = ImageUtils.loadImgThumbnail(theLarge, 100,
									100);
						}
					} else if (requestCode == 1) {
						// Camera result: carmera already set theLarge before launch, so only the
						// thumbnail load is needed.
						if (bitmap == null
								&& !StringUtils.isEmpty(theLarge)) {
							bitmap = ImageUtils.loadImgThumbnail(theLarge, 100,
									100);
							System.out.println("执行了没有-----------：bitmap:"
									+ bitmap);
						}
					}
					String thumbFileName;
					String largeFileName;
					String largeFilePath;

					// The bitmap only decides whether to send; if none could be loaded, nothing is
					// sent. The file sent is a thumb_ copy in PATH_CAMERA_CACHE, reused when it
					// exists. For example, the cached file thumb_a.jpg is sent directly, while
					// a.jpg sends thumb_a.jpg, created first if absent.
					if (bitmap != null) {
						File savedir = new File(
								SharedConfig.PATH_CAMERA_CACHE);
						if (!savedir.exists()) {
							savedir.mkdirs();
						}

						largeFileName = FileUtils.getFileName(theLarge);
						largeFilePath = SharedConfig.PATH_CAMERA_CACHE + largeFileName;
						// 判断缩略图是否已存在
						if (largeFileName.startsWith("thumb_")
								&& new File(largeFilePath).exists()) {
							theThumbnail = largeFilePath;
							imgFile = new File(theThumbnail);
						} else {
							thumbFileName = "thumb_" + largeFileName;
							theThumbnail = SharedConfig.PATH_CAMERA_CACHE + thumbFileName;
							if (new File(theThumbnail).exists()) {
								imgFile = new File(theThumbnail);
							} else {
								try {
									ImageUtils.createImageThumbnail(MessageDetailActivity.this,theLarge, 
											theThumbnail, 800, 50);
									imgFile = new File(theThumbnail);
								} catch (IOException e) {
									imgFile = null;// 不发送上一张图片
									e.printStackTrace();
								}
							}
						}

						Message msg = new Message();
						msg.what = 1;
						imgHandler.sendMessage(msg);
						// Reset so a later pick does not reuse this bitmap.
						bitmap = null;
					}

				}
			}.start();

		}

	}

	/**
	 * Makes sure the folder and an empty file exist, then returns the File; after an IOException
	 * it is still returned, possibly with no file on disk.
	 */
	public File createFile(String folderPath, String fileName) {
		File destDir = new File(folderPath);
		if (!destDir.exists()) {
			destDir.mkdirs();
		}

		File file = new File(folderPath, fileName);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	private File fileAudio;

	/**
	 * Polling begins one interval after recording starts.
	 */
	private void start(String name) {
		recorU.start(name);
		mHandler.postDelayed(mPollTask, POLL_INTERVAL);
	}

	/**
	 * Removing both callbacks before stopping the recorder ends the amplitude loop, and the meter
	 * is reset to its lowest image.
	 */
	private void stop() {
		mHandler.removeCallbacks(mSleepTask);
		mHandler.removeCallbacks(mPollTask);
		recorU.stop();
		msgdetail_volume.setImageResource(R.drawable.amp1);
	}

	/**
	 * The amplitude is truncated to an int and mapped two values per image: 5.7 becomes 5 and
	 * shows amp3, 11 shows amp6, and 12 or more shows amp7.
	 */
	private void updateDisplay(double signalEMA) {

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
	 * Creates the base folder and the audio folder that realPath points into.
	 */
	private void createDir() {
		FileUtils.createDirectory(SharedConfig.PATH);
		FileUtils.createPath(SharedConfig.PATH_AUDIO);
	}

	/**
	 * unregisterReceiver expects initData to have registered myBroadCast; the adapter's audio
	 * playback is also stopped.
	 */
	protected void onDestroy() {
		super.onDestroy();
		activityInstance = null;
		unregisterReceiver(myBroadCast);
		if (messageAdapter != null) {
			messageAdapter.autioStop();
		}
	}

	/**
	 * 初始化广播
	 */
	private void initBoradCast() {
		IntentFilter intf = new IntentFilter();
		intf.addAction(SharedConfig.BROADCAST_RECEVIER_MESSAGE_DETAIL);
		intf.addAction(SharedConfig.BROADCAST_RECEVIER_NOTIFICATION_MESSAGE_DETAIL);
		myBroadCast = new MyBroadCast();
		registerReceiver(myBroadCast, intf);
	}

	/**
	 * Orders messages oldest first, returning -1, 0 or 1 from the sign of the time difference.
	 */
	private class ChatTimeComparator implements Comparator {
		public int compare(Object o1, Object o2) {
			ChatMessage ob1 = (ChatMessage) o1;
			ChatMessage ob2 = (ChatMessage) o2;
			long time1 = ob1.time;
			long time2 = ob2.time;
			return time1 - time2 < 0 ? -1 : time1 - time2 > 0 ? 1 : 0;
		}
	}


	/**
	 * 广播接收器
	 */
	class MyBroadCast extends BroadcastReceiver {
		/**
		 * The ChatMessage carried by the intent goes into a shared field that mHandler reads when
		 * it runs, so it appends the most recent one received. The detail action posts code 4 and
		 * the notification action posts code 5.
		 */
		public void onReceive(Context context, Intent intent) {
			broadcast_chatMessage = (ChatMessage) intent
					.getSerializableExtra(SharedConfig.BROADCAST_RECEVIER_MESSAGE_KEY);
			if (intent.getAction().equals(
					SharedConfig.BROADCAST_RECEVIER_MESSAGE_DETAIL)) {
				mHandler.sendEmptyMessage(4);
			} else if (intent
					.getAction()
					.equals(SharedConfig.BROADCAST_RECEVIER_NOTIFICATION_MESSAGE_DETAIL)) {
				mHandler.sendEmptyMessage(5);
			}
		}
	}

}
