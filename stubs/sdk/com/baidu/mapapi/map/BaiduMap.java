/* Stand-in for the Baidu map SDK (not served): the map of a MapView; keeps its markers, status and "my location" for the view to draw. */
package com.baidu.mapapi.map;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	private final View view;
	private final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();
	private MapStatus status;
	private MyLocationData locationData;
	private boolean myLocationEnabled;
	OnMapLoadedCallback loadedCallback;

	BaiduMap(View view) {
		this.view = view;
	}

	public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
		loadedCallback = callback;
	}

	public void addOverlay(OverlayOptions options) {
		overlays.add(options);
		view.postInvalidate();
	}

	public List<OverlayOptions> getOverlays() {
		return overlays;
	}

	public void setMapStatus(MapStatusUpdate update) {
		status = update.status;
		view.postInvalidate();
	}

	public void animateMapStatus(MapStatusUpdate update) {
		// Jumps straight to the new status, while the real map animates the change.
		setMapStatus(update);
	}

	public MapStatus getMapStatus() {
		return status;
	}

	public void setMyLocationData(MyLocationData data) {
		locationData = data;
		view.postInvalidate();
	}

	public MyLocationData getLocationData() {
		return locationData;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		view.postInvalidate();
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}
}
