/* Stand-in for the Baidu map SDK (not served): a marker's position (the stand-in MapView draws a dot, not the icon). */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {

	private LatLng position;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	/**
	 * The icon is dropped in this stub, unlike Baidu's MarkerOptions, which keeps it for the
	 * marker.
	 */
	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}

	public LatLng getPosition() {
		return position;
	}
}
