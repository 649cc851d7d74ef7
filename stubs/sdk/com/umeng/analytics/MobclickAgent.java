/* Stand-in for the Umeng analytics SDK (not served): the app's two calls, which report nothing here. */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	/**
	 * Empty in this stub, unlike Umeng's SDK, where this turns on its debug logging.
	 */
	public static void setDebugMode(boolean debug) {
	}

	public static void updateOnlineConfig(Context context) {
	}
}
