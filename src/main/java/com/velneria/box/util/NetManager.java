/*
 * Tells whether the device has a connected active network, using the context given at
 * construction.
 */
package com.velneria.box.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetManager {

	private Context context;

	public NetManager(Context context) {
		this.context = context;
	}

	public boolean isOpenNetwork() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null info, which counts as offline.
		return info != null && info.isConnected();
	}

}
