/* Stand-in for the Baidu map SDK (not served): a MapView that draws its markers (red) and "my location" (blue) as dots on a plain background, by a flat projection around the map's centre. */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class MapView extends View {

	private final BaiduMap map = new BaiduMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean loaded;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFE8E4D8);
	}

	public BaiduMap getMap() {
		return map;
	}

	/**
	 * These lifecycle calls do nothing in this stub, whereas Baidu's MapView resumes, pauses and
	 * releases its map rendering in them.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// onMapLoaded fires once, one main-loop turn after the first attachment, not after map
		// data has loaded as in Baidu's SDK.
		if (!loaded) {
			loaded = true;
			post(new Runnable() {
				@Override
				public void run() {
					if (map.loadedCallback != null) {
						map.loadedCallback.onMapLoaded();
					}
				}
			});
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		MapStatus status = map.getMapStatus();
		if (status == null || status.target == null) {
			return;
		}
		// pixels per degree, doubling with each zoom level
		double scale = 256 * Math.pow(2, status.zoom) / 360;
		float radius = 6 * getResources().getDisplayMetrics().density;
		paint.setColor(Color.RED);
		for (OverlayOptions overlay : map.getOverlays()) {
			LatLng position = ((MarkerOptions) overlay).getPosition();
			drawDot(canvas, status.target, scale, position.latitude, position.longitude, radius);
		}
		MyLocationData me = map.getLocationData();
		if (map.isMyLocationEnabled() && me != null) {
			paint.setColor(Color.BLUE);
			drawDot(canvas, status.target, scale, me.latitude, me.longitude, radius);
		}
	}

	private void drawDot(Canvas canvas, LatLng centre, double scale, double latitude, double longitude, float radius) {
		canvas.drawCircle((float) (getWidth() / 2 + (longitude - centre.longitude) * scale),
				(float) (getHeight() / 2 - (latitude - centre.latitude) * scale), radius, paint);
	}
}
