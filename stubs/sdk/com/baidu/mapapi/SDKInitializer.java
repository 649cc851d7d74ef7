/* Stand-in for the Baidu map SDK (not served): nothing to initialise for the stand-in map. */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
