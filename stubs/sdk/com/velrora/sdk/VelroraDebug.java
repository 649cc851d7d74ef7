/* Stand-in for the Velrora AR SDK (not served): its debug log, written to Android's log. */
package com.velrora.sdk;

import android.util.Log;

public class VelroraDebug {

	public static void log(String message) {
		Log.d("Velrora", message);
	}
}
