/*
 * Lets the user change their avatar and opens separate screens for editing profile details,
 * password and mobile number. Tapping the avatar row shows a chooser dialog that starts either a
 * gallery pick or the camera through PictureUtils. The result comes back in onActivityResult,
 * which resolves a local image path and uploads that file with QlFileHttp, appending the stored
 * authId to the URL. The upload callbacks parse the reply with BaseParser and post codes 0, 1 or 2
 * to myHandler, which turns them into prompts. A successful upload also saves the path in
 * preferences and closes the screen.
 */
package com.velneria.box.ui;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.velneria.box.API;
import com.velneria.box.R;
import com.velneria.box.base.BaseActivity;
import com.velneria.box.base.BaseTabFramework;
import com.velneria.box.http.QlFileHttp;
import com.velneria.box.model.Bean;
import com.velneria.box.parser.BaseParser;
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

/**
 * 我的资料修改
 * 
 */
public class MyReferenceActivity extends BaseActivity implements View.OnClickListener {

	private NavigationView navigationView;
	private LinearLayout mdfImage, mdfInfo, mdfPwd;
	private Dialog photoDialog;
	/**
	 * Equal to Activity.RESULT_CANCELED (0): onActivityResult treats it as "nothing picked", and
	 * the success callback also hands it to setResult.
	 */
	public static final int NONE = 0;
	private View photoView;
	private PictureUtils pictureUtils;
	/**
	 * Set in onActivityResult and read again inside the upload success callback, where it is saved
	 * under "photoPath".
	 */
	private String imgPath = null;// 本地图片地址
	private RequestQueue queue;
	private SharedPreferences.Editor edit;
	private ProcessDialog dialog;
	/**
	 * Base upload endpoint; the authId query parameter is appended only when each request is
	 * built.
	 */
	String url = API.server + API.UPDATEMEMBERIMAGEFORPHONE;

	@Override
	public int getContentView() {
		return R.layout.activity_my_reference;
	}

	@Override
	public void initView() {
		navigationView = (NavigationView) findViewById(R.id.navigationView);
		// Item 1000 carries the back icon and closes the screen; item 1002 shows the title text.
		navigationView.setNavigateItemBackground(1000, R.drawable.back);
		navigationView.setNavigateItemText(1002, getResources().getString(R.string.my_information));
		navigationView.setNavigateItemOnClickListener(1000, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The editor is created once here and reused by the upload success callback.
		edit = preferences().edit();
		mdfImage = (LinearLayout) findViewById(R.id.mdfImg);
		mdfInfo = (LinearLayout) findViewById(R.id.mdfInfom);
		mdfPwd = (LinearLayout) findViewById(R.id.mdfPwd);
		mdfImage.setOnClickListener(this);
		mdfInfo.setOnClickListener(this);
		mdfPwd.setOnClickListener(this);
		findViewById(R.id.mdfMobile).setOnClickListener(this);
		// 处理图片相关代码
		pictureUtils = new PictureUtils(MyReferenceActivity.this);
		photoView = getLayoutInflater().inflate(R.layout.dialog_photo_choose, null);
		// The chooser dialog is built once and then only shown or dismissed from onClick; its
		// three buttons report back to this activity's onClick.
		photoDialog = pictureUtils.showDialog(photoView, R.style.transparentFrameWindowStyle, R.style.main_menu_animstyle, false);
		photoView.findViewById(R.id.imageLibs).setOnClickListener(this);
		photoView.findViewById(R.id.cmera).setOnClickListener(this);
		photoView.findViewById(R.id.photoCancel).setOnClickListener(this);
	}

	@Override
	public void initData() {
		// onStop cancels everything queued here under this activity as the tag.
		queue = Volley.newRequestQueue(context);
		dialog = new ProcessDialog(context);
	}

	@Override
	public void onClick(View v) {

		// One Intent serves all three navigation cases; only its target class differs.
		Intent intent = new Intent();
		switch (v.getId()) {

		case R.id.mdfImg:
			if (!photoDialog.isShowing()) {
				photoDialog.show();
			}
			break;
		case R.id.mdfInfom:
			intent.setClass(context, ModificationReferenceActivity.class);
			startActivity(intent);
			break;
		case R.id.mdfPwd:
			intent.setClass(context, ModificationPasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.mdfMobile:
			intent.setClass(context, UpdateMobileActivity.class);
			startActivity(intent);
			break;
		case R.id.imageLibs:
			// Without an SD path the method returns before dismiss, so the chooser dialog stays
			// open after the prompt.
			if (SharedConfig.getSDPath() == null) {

				prompt("检测不到SD卡！");

				return;
			}
			Intent intent_img = new Intent(Intent.ACTION_PICK, null);
			intent_img.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PictureUtils.IMAGE_UNSPECIFIED);
			// The request code is handed back to pictureUtils.getBitmap in onActivityResult together
			// with the returned data.
			startActivityForResult(intent_img, PictureUtils.PHOTOZOOM);
			photoDialog.dismiss();
			break;
		case R.id.cmera:
			if (SharedConfig.getSDPath() == null) {
				prompt(getString(R.string.no_sd_card));
				return;
			}
			// The camera result also comes back through onActivityResult, where
			// pictureUtils.getBitmap tells it apart from a gallery pick by the request code.
			pictureUtils.startCamera();
			photoDialog.dismiss();
			break;
		case R.id.photoCancel:
			if (photoDialog.isShowing()) {
				photoDialog.dismiss();
			}
			break;
		}
	}

	// ////////////////////////////////////////////////////////////////////

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick or capture (result code 0) returns at once and skips
		// super.onActivityResult.
		if (resultCode == NONE) {
			return;
		} else {
			// A null bundle means no usable image, and nothing is uploaded.
			Bundle bundle = pictureUtils.getBitmap(requestCode, data, true);
			if (bundle != null) {
				imgPath = bundle.getString("path");
				// The upload starts only when a thumbnail can be decoded from imgPath; the bitmap
				// is only this check, and the file at imgPath is what gets sent.
				Bitmap bitmap = BitmapUtils.getBitmapThumbnail(imgPath, 800, 800);
				if (bitmap != null) {
					dialog.show();
					// No form fields are sent; the request carries only the image file.
					ArrayList<NameValuePair> nvs = new ArrayList<NameValuePair>();
					Map<String, File> mapFiles = new HashMap<String, File>();
					Log.i("boxdebug", "imgPath = " + imgPath);
					if (imgPath != null) {
						// The file goes out under the multipart field name "file".
						mapFiles.put("file", new File(imgPath));
					}
					// A missing authId gives an empty value, so the URL ends in "?authId=".
					QlFileHttp fileHttp = new QlFileHttp(url + "?authId=" + preferences().getString("authId", ""), nvs, mapFiles, new QlFileHttp.RequstSuccess() {

						@SuppressWarnings("rawtypes")
						@Override
						public void success(String arg0) {
							BaseParser baseParse = new BaseParser();
							Bean bean = baseParse.doParser(arg0);
							// Level "A" is the success branch; any other level is treated as a
							// failure whose text comes from getMsgContent.
							if ("A".equals(bean.getLevel())) {
								myHandler.sendEmptyMessage(0);
								// 保存图片路径
								edit.putString("photoPath", imgPath);
								edit.commit();
								// The caller receives result code 0 after a successful upload.
								setResult(NONE);
								dialog.dismiss();
								finish();
							} else {
								dialog.dismiss();
								// Code 1 carries the server's message text in obj for myHandler to
								// show.
								Message msg = new Message();
								msg.what = 1;
								msg.obj = bean.getMsgContent();
								myHandler.sendMessage(msg);
								// When the server flags the session as timed out, login is opened
								// and FINISH_HOME_TAB is broadcast so the tab screen closes along
								// with this one.
								if ("Y".equals(bean.getSessionTimeout())) {
									prompt("会话已过期，请重新登录!");
									Intent intent = new Intent();
									intent.setClass(context, LoginActivity.class);
									startActivity(intent);
									sendBroadcast(new android.content.Intent(BaseTabFramework.FINISH_HOME_TAB));
									finish();
								}
							}
						}
					}, new QlFileHttp.RequstFailure() {

						@Override
						public void failure(String arg0, int arg1) {
							Log.i("boxdebug", "arg0 = " + arg0);
							dialog.dismiss();
							// Code 2 means the request itself failed, as opposed to the server
							// rejecting it.
							myHandler.sendEmptyMessage(2);
						}
					});
					fileHttp.start();
				}
			}
			// Runs only on the non-cancelled path because of the early return above.
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	/**
	 * 0 表示修改成功 1 表示修改失败 2 表示和服务器连接失败
	 */
	private Handler myHandler = new Handler() {

		// This handler is created while the activity is constructed, so it is bound to the main
		// thread's looper and its prompts run there.
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:

				prompt("修改成功！");

				break;
			case 1:
				// obj is the String posted with code 1 by the upload callback.
				prompt((String) msg.obj);

				break;
			case 2:

				prompt(getString(R.string.plaese_service_failure));

				break;
			}
		};
	};

	// ////////////////////////////////////////////////////////////////////
	@Override
	protected void onStop() {
		// Requests tagged with this activity are cancelled before the screen stops.
		queue.cancelAll(this);
		super.onStop();
	}

}
