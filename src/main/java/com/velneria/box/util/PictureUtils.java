/*
 * Launches the camera, gallery and crop screens and turns what they return into a saved image path
 * in a Bundle under "path". startCamera, startGallery and startPhotoZoom start activities for a
 * result with the request codes PHOTOHRAPH, PHOTOZOOM and PHOTORESOULT, and the host activity must
 * hand each requestCode and Intent back to getBitmap. When important is true, camera and gallery
 * images go through the crop screen first, and their path arrives with the later PHOTORESOULT
 * call. The one Bundle made in the constructor is returned by every call, so a "path" from an
 * earlier call stays until a new one overwrites it.
 */
package com.velneria.box.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.telratix.android.common.util.BitmapUtils;

import java.io.File;

/**
 * 照片改变工作类
 */
public class PictureUtils {
	/**
	 * Crop output size, sent as outputX and outputY by startPhotoZoom.
	 */
	public final static int WIDTH = 200;
	public final static int HEIGHT = 200;

	/**
	 * Aspect ratio 1:1, so the crop frame is square.
	 */
	public final static int X = 1;
	public final static int Y = 1;
	
	/**
	 * Request codes that getBitmap matches against the requestCode passed back from
	 * onActivityResult.
	 */
	public final static int PHOTORESOULT = 3;// 结果
	public final static String IMAGE_UNSPECIFIED = "image/*";
	public final static int PHOTOZOOM = 2; // 缩放
	public final static int PHOTOHRAPH = 4; 	// 拍照
	
	private Activity activity;
	private Bundle bundle;
	private Bitmap avatar;
	
	public PictureUtils(Activity activity) {
		this.activity = activity;
		bundle = new Bundle();
	}
	
	/**
	 * Returns null when data is null, except on the non-important camera path, which returns
	 * first, and also when a gallery thumbnail cannot be made. A camera result with important true
	 * starts the crop and then usually returns null here, because the photo went to the file.
	 */
	public Bundle getBitmap(int requestCode, Intent data, boolean important) {
		// The camera writes to PATH_IMAGE/temp.jpg (see startCamera), so data is not read here. If
		// not important, the image is scaled to fit 800 x 800, saved as photo.jpg, and the path is
		// returned at once.
		if (requestCode == PHOTOHRAPH) {// 直接调用相机
			if (!important) {
				avatar = BitmapUtils.getBitmapThumbnail(
						SharedConfig.PATH_IMAGE + "/temp.jpg", 800,
						800);
				String path = SharedConfig.saveFile(avatar,
						SharedConfig.PATH_IMAGE, "/photo.jpg");
				bundle.putString("path", path);
				if (avatar != null && !avatar.isRecycled()) {
					avatar = null;
				}
				return bundle;
			}

			// The crop reads the full photo at temp.jpg, and its result comes back under
			// PHOTORESOULT.
			File picture = new File(SharedConfig.PATH_IMAGE + "/temp.jpg");
			startPhotoZoom(Uri.fromFile(picture));
		}

		if (data == null) {
			return null;
		}

		if (requestCode == PHOTOZOOM) {// 从图片库选择照片
			if (important) {
				// No path is written here, so the returned bundle still holds whatever path a
				// previous call stored.
				startPhotoZoom(data.getData()); // 重大裁剪
			} else {
				try {
					/*
					 * 转化Bitmap图片
					 */
					Uri uri = data.getData();
					// The content URI is resolved to a file path by reading the DATA column of the
					// first row.
					String[] proj = {MediaStore.Images.Media.DATA}; 
					Cursor cursor = activity.managedQuery(uri, proj, null, null, null); 
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor .moveToFirst();
					String path = cursor.getString(column_index);
					avatar = BitmapUtils.getBitmapThumbnail(path, 800, 800);
					
					if (avatar == null) {
						return null;
					}
					String pathFile = SharedConfig.saveFile(avatar,
							SharedConfig.PATH_IMAGE, "/photo.jpg");
					bundle.putString("path", pathFile);

				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} finally {
					if (avatar != null && !avatar.isRecycled()) {
						avatar.isRecycled();
					}
				}
			}
		}

		if (requestCode == PHOTORESOULT) { // 截取后返回
			return getPictureForData(data);
		}

		return bundle;
	}

	/**
	 * 从裁剪返回的数据中获取图片
	 * @param data
	 * @return
	 */
	Bundle getPictureForData(Intent data) {
		// The Bitmap sits in the extras under "data" because startPhotoZoom asks for return-data.
		// With no extras, the bundle is returned unchanged.
		Bundle extras = data.getExtras();
		if (extras != null) {
			avatar = extras.getParcelable("data");
			
			String path = SharedConfig.saveBmpToFile(avatar,  SharedConfig.PATH_IMAGE, "/photo.jpg");
			this.bundle.putString("path", path);
			if (avatar != null && !avatar.isRecycled()) {
				avatar = null;
			}
		}
		return this.bundle;
	}
	
	/**
	 * 裁剪照片
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// 剪切照片
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
		intent.putExtra("aspectX", X);
		intent.putExtra("aspectY", Y);
		intent.putExtra("outputX", WIDTH);
		intent.putExtra("outputY", HEIGHT);
		// The cropped image comes back inside the result Intent, not as a file, and
		// getPictureForData saves it.
		intent.putExtra("return-data", true);
		
		activity.startActivityForResult(intent, PHOTORESOULT);
	}
	
	/**
	 * 掉用系统相册
	 */
	public void startGallery() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		// The picked image's URI returns under PHOTOZOOM and is read from data.getData() in
		// getBitmap.
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
		activity.startActivityForResult(intent, PHOTOZOOM);
	}
	
	/**
	 * 调用照相机
	 */
	public void startCamera() {
		// EXTRA_OUTPUT makes the camera write the full photo to PATH_IMAGE/temp.jpg, the file
		// getBitmap reads.
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		// 指定调用相机拍照后照片的储存路径
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
				SharedConfig.PATH_IMAGE, "/temp.jpg")));
		activity.startActivityForResult(intent, PHOTOHRAPH);
	}
	
	/**
	 * 弹出对话框
	 * @param view
	 * @param style
	 * @param anim
	 * @param centerY
	 * @return
	 */
	public Dialog showDialog(View view, int style, int anim, boolean centerY) {
		// Builds a full-width dialog with no title around view. centerY true centres it
		// vertically; otherwise y is offset by the display height, which moves it toward the
		// bottom. A touch outside cancels it, and the caller must call show().
		Dialog dialog = new Dialog(activity, style);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		window.setWindowAnimations(anim);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		if (centerY) {
			wl.gravity = Gravity.CENTER_VERTICAL;
		} else {
			wl.y = activity.getWindowManager().getDefaultDisplay().getHeight();
		}
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}
	
}
