/*
 * Reads the display's pixel size and density from the resources' DisplayMetrics and returns the
 * size as an immutable ScreenResolution.
 */
package com.velneria.box.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtils {

	public static ScreenResolution getScreenResolution(Context context) {
		// widthPixels and heightPixels follow the current orientation, so width and height swap
		// when the screen rotates.
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new ScreenResolution(dm.widthPixels, dm.heightPixels);
	}

	/**
	 * 屏幕密度（dp到像素的倍数）
	 */
	public static float getRatio(Activity activity) {
		return activity.getResources().getDisplayMetrics().density;
	}

	public static class ScreenResolution {
		private int width;
		private int height;

		public ScreenResolution(int width, int height) {
			this.width = width;
			this.height = height;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}
	}

}
