/*
 * Loads an image file as a bitmap that fits inside a given width and height, keeping its
 * proportions. It reads only the size first, decodes with a power-of-two sample, then scales down
 * whatever is still too large.
 */
package com.telratix.android.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils {

	/**
	 * 读取图片文件并缩小到width x height以内（保持比例），无法读取时返回null
	 */
	public static Bitmap getBitmapThumbnail(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		// Doubles the sample while the halved image would still cover both targets. For a
		// 4000x3000 file and an 800x800 box, sample 2 passes (2000x1500) but 4 fails (750 < 800).
		// Decoding yields 2000x1500, and the scale below, min(0.4, 0.53) = 0.4, gives 800x600.
		while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		if (scale >= 1) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
	}

}
