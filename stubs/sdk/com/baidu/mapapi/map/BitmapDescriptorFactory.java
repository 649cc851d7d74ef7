/* Stand-in for the Baidu map SDK (not served): makes marker icons (drawn as dots by the stand-in MapView). */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public class BitmapDescriptorFactory {

	/**
	 * Both factory methods ignore their argument here, unlike Baidu's, which build the icon from
	 * the given bitmap or resource.
	 */
	public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
		return new BitmapDescriptor();
	}

	public static BitmapDescriptor fromResource(int resId) {
		return new BitmapDescriptor();
	}
}
