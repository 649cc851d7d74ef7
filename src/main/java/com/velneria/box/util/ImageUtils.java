/*
 * Turns gallery Uris into paths or bitmaps and makes thumbnails, either from the media store by
 * display name or by scaling a file through BitmapUtils. Each query closes its cursor in finally
 * and answers null when a row or column is missing, so callers must handle null.
 */
package com.velneria.box.util;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.telratix.android.common.util.BitmapUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 相册图片的路径、读取与缩略图
 */
public class ImageUtils {

	/**
	 * 相册返回的Uri对应的文件路径，取不到时返回null
	 */
	public static String getImagePath(Uri uri, Activity context) {
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			// A provider without a DATA column gives -1, and an empty result has no first row.
			// Both return null instead of throwing.
			return column != -1 && cursor.moveToFirst() ? cursor.getString(column) : null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * 没有本地路径的图片（如网络相册）直接从ContentResolver读取
	 */
	public static Bitmap loadPicasaImageFromGalley(Uri uri, Activity context) {
		try {
			// An IOException from opening or reading returns null, and decodeStream returns null
			// for data it cannot decode.
			InputStream in = context.getContentResolver().openInputStream(uri);
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static boolean isMethodsCompat(int versionCode) {
		return Build.VERSION.SDK_INT >= versionCode;
	}

	/**
	 * 按文件名在媒体库中查找图片，返回系统缩略图（kind如MICRO_KIND），找不到时返回null
	 */
	public static Bitmap loadImgThumbnail(Activity context, String imgName, int kind) {
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DISPLAY_NAME + "=?",
				new String[] { imgName }, null);
		if (cursor == null) {
			return null;
		}
		try {
			// When several images share the name, only the first row is used.
			if (!cursor.moveToFirst()) {
				return null;
			}
			// Column 0 is _ID, the only projected column.
			return MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), cursor.getLong(0), kind, null);
		} finally {
			cursor.close();
		}
	}

	public static Bitmap loadImgThumbnail(String filePath, int w, int h) {
		return BitmapUtils.getBitmapThumbnail(filePath, w, h);
	}

	/**
	 * 把大图缩小到squareSize见方以内，按quality存为JPEG缩略图
	 */
	public static void createImageThumbnail(Context context, String largeImagePath, String thumbfilePath,
			int squareSize, int quality) throws IOException {
		// Both bounds are squareSize, so the image fits a square box. A null decode becomes an
		// IOException, so callers see one failure type.
		Bitmap bitmap = BitmapUtils.getBitmapThumbnail(largeImagePath, squareSize, squareSize);
		if (bitmap == null) {
			throw new IOException("cannot decode " + largeImagePath);
		}
		FileOutputStream out = new FileOutputStream(thumbfilePath);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} finally {
			out.close();
		}
	}

}
