/*
 * Lets a signed-in user post a store review made of a star rating, a text comment and an optional
 * photo, sent as a multipart request. initView wires the views and a reusable photo-choice dialog
 * whose buttons, like the publish button, go to onClick. Publish checks the input and calls
 * loadData, which posts the form and reacts to the parsed reply. Gallery or camera results come
 * back through onActivityResult, where a worker thread stores the picked file in imagePath and
 * signals myHandler to toggle the loading bar and show a thumbnail. loadData later reads imagePath
 * to attach the file.
 */
package com.velneria.box.ui.store;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.android.volley.RequestQueue;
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
import com.velneria.box.util.MatchFormat;
import com.velneria.box.util.PictureUtils;
import com.velneria.box.util.SharedConfig;
import com.velneria.box.view.ProcessDialog;
import com.telratix.android.common.util.BitmapUtils;
import com.telratix.android.common.view.NavigationView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 评论店铺
 */
public class StoreCommentActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Compared with resultCode in onActivityResult; 0 matches Activity.RESULT_CANCELED, so
	 * cancelled pickers are ignored.
	 */
	public static final int NONE = 0;
	/**
	 * The authId query parameter is appended at send time in loadData, not here.
	 */
	private String url = API.server + API.ADD_STORE_EVALUATION;
	private NavigationView navigationView;
	private RatingBar storeRatingBar;
	private EditText evlContent;
	private ProcessDialog proDialog;
	private Dialog dialog;
	private ImageView photo;
	private PictureUtils pictureUtils;
	private ImageView bar;
	/**
	 * Written by the worker thread in onActivityResult and shown by handler message 10.
	 */
	private Bitmap thumbnail;
	
	private RequestQueue queue;

	@Override
	public int getContentView() {
		return R.layout.comment_the_store;
	}

	@Override
	public void initView() {
		navigationView = (NavigationView) findViewById(R.id.navigationView);
		navigationView.setNavigateItemText(1002, "评论");
		navigationView.setNavigateItemBackground(1000,
				R.drawable.back);
		// Item 1000 gets the back icon and closes the screen without posting.
		navigationView.setNavigateItemOnClickListener(1000,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		//拍照、选图工具类对象
		pictureUtils = new PictureUtils(this);
		storeRatingBar = (RatingBar) findViewById(R.id.storeRatingBar);
		evlContent = (EditText) findViewById(R.id.evlContent);
		photo = (ImageView) findViewById(R.id.photo);
		bar = (ImageView) findViewById(R.id.bar);
		// onActivityResult casts bar's drawable to AnimationDrawable, so this resource must stay a
		// frame animation.
		bar.setImageResource(R.anim.loading_animation);
		bar.setVisibility(View.GONE);
		findViewById(R.id.publish).setOnClickListener(this);
		View view = getLayoutInflater().inflate(R.layout.dialog_photo_choose,
				null);
		// Built once and reused; each photo click shows the same instance.
		dialog = showDialog(view);
		view.findViewById(R.id.imageLibs).setOnClickListener(this);
		view.findViewById(R.id.cmera).setOnClickListener(this);
		view.findViewById(R.id.photoCancel).setOnClickListener(this);
		//EditText hint
		evlContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					evlContent.setHint("");
				}
				else {
					evlContent.setHint(getString(R.string.Rv_input_review));
				}
			}
		});
		photo.setOnClickListener(this);
	}

	@Override
	public void initData() {
		//volley
		queue = Volley.newRequestQueue(context);
		// loadData shows this dialog, so initData must run before publish can be pressed.
		proDialog = new ProcessDialog(context);
	}
	
	private void loadData() {
		proDialog.show();
		ArrayList<NameValuePair> nvs = new ArrayList<NameValuePair>();
		nvs.add(new BasicNameValuePair("memberId", preferences().getString(
				"memberId", "")));
		nvs.add(new BasicNameValuePair("businesserId", getIntent()
				.getStringExtra("businessId")));
		// The rating is cut to an int: 3.5 stars is sent as "3".
		nvs.add(new BasicNameValuePair("evlLevel", "" + (int) storeRatingBar.getRating()));
		nvs.add(new BasicNameValuePair("evlContent", MatchFormat.string2unicode(evlContent.getText().toString())));
		Map<String, File> mapFiles = new HashMap<String, File>();
		// The file part is added only after a picture was picked; otherwise the map stays empty.
		if (imagePath != null) {
			mapFiles.put("file", new File(imagePath));
		}

		QlFileHttp qlHttp = new QlFileHttp(url + "?authId=" + preferences().getString("authId", ""), nvs, mapFiles,
				new QlFileHttp.RequstSuccess() {
					@Override
					public void success(String arg0) {
						BaseParser<Store> baseParser = new BaseParser<Store>();
						Bean<Store> bean = baseParser.doParser(arg0);
						
						// Level "A" means success. The toast goes through myHandler and RESULT_OK
						// tells the caller. Any other level only acts when the session has timed
						// out.
						if ("A".equals(bean.getLevel())) {
							proDialog.dismiss();
							myHandler.sendEmptyMessage(102);
							setResult(RESULT_OK);
						} else {
							proDialog.dismiss();
							if ("Y".equals(bean.getSessionTimeout())) {
								prompt("会话已过期，请重新登录!");
								Intent intent = new Intent();
								intent.setClass(context, LoginActivity.class);
								startActivity(intent);
								// Tells the tab host to close so that login starts fresh.
								sendBroadcast(new Intent(BaseTabFramework.FINISH_HOME_TAB));
							}
						}
						// Runs after every parsed reply, so the screen also closes on a rejected
						// review.
						finish();
					}

				}, new QlFileHttp.RequstFailure() {

					@Override
					public void failure(String arg0, int state) {
						Log.i("storecomment", "arg0 = " + arg0);
						proDialog.dismiss();
						// On failure the activity stays open, so the user can press publish again.
						myHandler.sendEmptyMessage(101);
					}
				});
		qlHttp.start();

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.publish:
			// A rating under 1 is rejected before the empty-text check, so 0.5 stars never reaches
			// loadData.
			if (storeRatingBar.getRating()<1){
				prompt("给个好评呀! 亲~ ");
			}else if (TextUtils.isEmpty(evlContent.getText()))
				prompt("亲~ 请您指点一二！");
			else
				loadData();
			break;
		case R.id.photo:
			if (!dialog.isShowing())
				dialog.show();
			break;
		case R.id.imageLibs:
			// Only the gallery path checks for external storage; the camera path does not.
			if (SharedConfig.getSDPath()==null) {
				prompt("检测不到SD卡！");
			}else{
				Intent intent_img = new Intent(Intent.ACTION_GET_CONTENT);
				intent_img.setType("image/*");
				intent_img.putExtra("return-data", true);
				
				// Request code PHOTOZOOM (2) is passed back to pictureUtils.getBitmap in onActivityResult.
				startActivityForResult(intent_img, PictureUtils.PHOTOZOOM);
				dialog.dismiss();
			}
			break;
		case R.id.cmera:
			pictureUtils.startCamera();
			dialog.dismiss();
			break;
		case R.id.photoCancel:
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			break;
		}
	}

	/**
	 * Created on the UI thread, so the worker in onActivityResult uses it to touch views. 8 and 9
	 * show and hide the bar, 10 shows the thumbnail, 101 and 102 show the failure and success
	 * prompts.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 8) {
				bar.setVisibility(View.VISIBLE);
			} else if (msg.what == 9) {
				bar.setVisibility(View.GONE);
			} else if (msg.what == 10) {
				photo.setImageBitmap(thumbnail);

				// Only the field reference is dropped. The bitmap is not recycled because the
				// ImageView still draws it.
				if (thumbnail != null && !thumbnail.isRecycled()) {
					thumbnail = null;
				}
			} else if (msg.what == 101) {
				prompt("请求服务器失败！");
			} else if (msg.what == 102){
					prompt("评论成功!");
			}

		}
	};
	private String imagePath;

	/**
	 * 弹窗
	 */
	private Dialog showDialog(View view) {
		Dialog dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// Setting y to the screen height pushes the window to the bottom edge, and together with
		// full width it appears as a bottom sheet.
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		if (resultCode != NONE) {
			new Thread() {

				@Override
				public void run() {
					// The bar is made visible through the handler before the picture is decoded;
					// message 9 hides it once a bundle arrives.
					myHandler.sendEmptyMessage(8);
					AnimationDrawable animationDrawable = (AnimationDrawable) bar
							.getDrawable();
					animationDrawable.start();

					// requestCode tells pictureUtils whether the result came from the gallery
					// (PHOTOZOOM) or the camera; the returned bundle carries the file path.
					Bundle bundle = pictureUtils.getBitmap(requestCode, data,
							false);
					if (bundle != null) {
						// Set on this thread and read on the UI thread by loadData when publish is
						// pressed.
						imagePath = bundle.getString("path");
						
						myHandler.sendEmptyMessage(9);
						if (imagePath != null) {
							// The 800x800 limit applies only to the preview; the upload sends the
							// full file at imagePath.
							thumbnail = BitmapUtils.getBitmapThumbnail(imagePath,
									800, 800);
							myHandler.sendEmptyMessage(10);
						}
					}
					animationDrawable.stop();
				}
			}.start();
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
