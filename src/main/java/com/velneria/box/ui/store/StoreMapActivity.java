/*
 * Shows one store's position on a Baidu map under a navigation bar with a back button. onCreate
 * finds the MapView and registers a map-loaded callback. Once the map has loaded, addMarker reads
 * the coordinates from the intent, places a marker there and animates the camera to it. The
 * lifecycle overrides pass resume, pause and destroy on to the MapView.
 */
package com.velneria.box.ui.store;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.velneria.box.R;
import com.telratix.android.common.view.NavigationView;

/**
 * 商家地图界面
 */
public class StoreMapActivity extends Activity{
	// 显示地图的控件
	private MapView mMapView;
	// 百度地图控制类
	private BaiduMap mBaiduMap;
	// 定义头部导航
	private NavigationView navigationView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.game_map);
		mMapView = (MapView) findViewById(R.id.bmapView);
		initBaiDuMap();
		navigationView=(NavigationView) findViewById(R.id.navigationView);
		navigationView.setNavigateItemText(1002, "商家位置");
		navigationView.setNavigateItemBackground(1000,R.drawable.back);  
		navigationView.setNavigateItemOnClickListener(1000, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * The marker waits for the load callback instead of being added in onCreate, so it is placed
	 * only on a map that has finished loading.
	 */
	private void initBaiDuMap() {
		// 获取地图对象
		mBaiduMap = mMapView.getMap();
		// 设置是否打开定位图层
		mBaiduMap.setMyLocationEnabled(true);
		mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
				Log.i("onMapLoaded", "longitude");
				addMarker();
			}
		});
	}
	
	/**
	 * 添加标识物
	 */
	protected void addMarker() {
		// Missing extras fall back to fixed default coordinates, so a marker is placed even when
		// the caller passes no position.
		double longitude =getIntent().getDoubleExtra("longitude", 116.400244);
		double latitude =getIntent().getDoubleExtra("latitude", 39.963175);
		Log.i("storelog", "longitude = "+longitude+",latitude = "+latitude);
		// LatLng takes latitude first, the reverse of the order in which the extras are read.
		LatLng point = new LatLng(latitude, longitude);
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.map_marker);
		OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);
		mBaiduMap.addOverlay(option);
		animateMapView(point);
	}

	private void animateMapView(LatLng location) {
		// Centres the map on the marker at a fixed zoom of 14, animating the move instead of
		// jumping.
		MapStatusUpdate update = MapStatusUpdateFactory.newLatLngZoom(location,
				14);
		mBaiduMap.animateMapStatus(update);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The MapView has to receive each activity lifecycle step itself, so it can pause and
		// release its rendering along with the activity.
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
	}
}
