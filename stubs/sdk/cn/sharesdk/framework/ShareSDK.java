/* Stand-in for ShareSDK (not served): nothing to initialise; OnekeyShare does the sharing. */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
