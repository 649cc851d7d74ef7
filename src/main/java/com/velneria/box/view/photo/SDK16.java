/*
 * Static wrapper for View.postOnAnimation, which runs the runnable on the next animation frame;
 * TargetApi limits the API 16 call to this class.
 */
package com.velneria.box.view.photo;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SDK16 {
	public static void postOnAnimation(View view, Runnable runnable) {
		view.postOnAnimation(runnable);
	}
}
