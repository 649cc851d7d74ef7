/*
 * Shows a Baidu map centered on the device's stored position and drops coupon markers parsed from
 * JSON passed in the starting Intent. onCreate initializes the SDK, captures the coordinates from
 * MyApplication.locData and shows a progress dialog. Once the map reports it has loaded, init
 * reads the extra and parserData parses it. On success addMaker fills the location layer, adds one
 * icon per chosen coupon and recenters; an expired session opens login instead. The map view's
 * resume, pause and destroy follow the activity's.
 */
package com.velneria.box.ui.game;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.velneria.box.API;
import com.velneria.box.MyApplication;
import com.velneria.box.R;
import com.velneria.box.base.BaseTabFramework;
import com.velneria.box.model.Bean;
import com.velneria.box.model.Coupon;
import com.velneria.box.parser.BaseParser;
import com.velneria.box.parser.NearCouponParser;
import com.velneria.box.ui.LoginActivity;
import com.velneria.box.util.SharedConfig;
import com.velneria.box.view.ProcessDialog;
import com.telratix.android.common.util.BitmapUtils;
import com.telratix.android.common.view.NavigationView;

import java.util.List;
import java.util.Random;

public class GameMapActivity extends Activity {
	
	// ——————公共部分——————
	private RequestQueue queue;//volley异步网络请求框架的请求队列
	private NavigationView navigationView;// 导航条
	private ProcessDialog dialog;
	// 优惠券数据解析器数据源
	private List<Coupon> coupons;
	// URL
	private String coupousUrlString = API.FINDNEARBYCOUPONS;
	
	// ——————百度提供模块部分——————
	// 地图展现所继承的View基类。
	private MapView mMapView;
	// 百度地图API的主类BaiduMap
	private BaiduMap mBaiduMap;
	// 百度经纬度
	private Double longitude;
	private Double latitude;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 初始化SDK
		SDKInitializer.initialize(getApplicationContext());
		// Must come before setContentView, because Android rejects window feature requests once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 取消标题
		setContentView(R.layout.game_map);
		
		// 获取当前地图视图对象
		mMapView = (MapView) this.findViewById(R.id.bmapView);
		// 初始化当前经纬度
		longitude = MyApplication.locData.getLongitude();
		latitude = MyApplication.locData.getLatitude();
		// ————————开启进程对话框————————
		dialog = new ProcessDialog(this);
		// parserData dismisses this dialog, or init when no coupon JSON came with the Intent.
		dialog.show();
		// 初始化地图
		initBaiDuMap();
		// ——————————————
		// 导航条
		navigationView = (NavigationView)findViewById(R.id.navigationView);
		navigationView.setNavigateItemText(
				1002,"游戏");
		navigationView.setNavigateItemBackground(1000,
				R.drawable.back);
		// 导航条各部分监听
		navigationView.setNavigateItemOnClickListener(1000,
				new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();// 关闭界面
			}
		});
	}
	
	/**
	 * 初始化地图，地图加载完成后加载数据
	 */
	private void initBaiDuMap() {
		// 获取地图对象
		mBaiduMap = mMapView.getMap();
		// 此处设置开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		// Data loading waits for this callback, so markers are only added to a loaded map; until
		// it fires, the progress dialog stays up.
		mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
			// 地图完成的回调函数
			@Override
			public void onMapLoaded() {
				init();
			}
		});
	}
	
	/**
	 * 添加Maker,同时更改视图为此maker
	 */
	protected void addMaker(){
		// Fills the location layer enabled in initBaiDuMap: the accuracy radius from the app's
		// stored fix, a fixed heading of 100 degrees, and the coordinates captured in onCreate.
		MyLocationData locData = new MyLocationData.Builder()
		.accuracy(MyApplication.locData.getRadius())
		// 此处设置开发者获取到的方向信息，顺时针0-360
		.direction(100).latitude(latitude).longitude(longitude).build();
		mBaiduMap.setMyLocationData(locData);
		// ——————————————
		if (coupons != null) {
			int count = coupons.size();
			// Thins large lists: with 30 coupons count becomes 3 and the first three are drawn in
			// order. Only when the reduced count still exceeds 20 (210 or more coupons, e.g. 250
			// gives 25) does the loop pick random entries, which can repeat.
			if (count > 20) {
				count = count / 10;
			}
			Random random = new Random();
			Coupon coupon;
			for (int i = 0; i < count; i++) {
				if (count > 20) {
					int nextInt = random.nextInt(coupons.size());
					coupon = coupons.get(nextInt);
				}else {
					coupon = coupons.get(i);
				}
				// 解析优惠券经纬度
				LatLng point = new LatLng(Double.parseDouble(coupon.getAddressY()),
						Double.parseDouble(coupon.getAddressX()));
				// 加载Maker图标获取
				Bitmap bmp = BitmapUtils.getBitmapThumbnail(SharedConfig.PATH_IMAGE + "/coupon"
						+ coupon.getCode() + ".png", 60, 60);
				// Latitude comes from addressY and longitude from addressX; a non-numeric value
				// makes parseDouble throw. The icon is a 60x60 thumbnail of the coupon's image
				// file, named by its code under SharedConfig.PATH_IMAGE.
				BitmapDescriptor bitmap = BitmapDescriptorFactory.fromBitmap(bmp);
				
				// 构建MarkerOption，用于在地图上添加Marker
				OverlayOptions option = new MarkerOptions()
				.position(point).icon(bitmap);
				
				// 在地图上添加Marker，并显示
				mBaiduMap.addOverlay(option);
				// 跳转到新的经纬度
				animateMapView(point);
			}
			// 更新地图的经纬度当前中心经纬度
			LatLng cenpt = new LatLng(latitude, longitude);
			// Set after the loop, so the last requested view is the user's position at zoom 16
			// rather than the last coupon. An empty list still recenters here, while a null list
			// skips this block.
			MapStatus mMapStatus = new MapStatus.Builder()
			.target(cenpt)
			.zoom(16)
			.build();
			//定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
			//改变地图状态
			mBaiduMap.setMapStatus(mMapStatusUpdate);
		}
	}
	
	/**
	 * @param location 更新后的经纬度,在此需设置地图缩放级别。
	 */
	private void animateMapView(LatLng location){
		// 设置地图的中心点及缩放级别
		// zoom - 缩放级别，取值：3-21
		MapStatusUpdate msu = MapStatusUpdateFactory.newLatLngZoom(location, 16);
		mBaiduMap.animateMapStatus(msu);
	}

	@Override
	protected void onResume() {
		super.onResume();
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
		// 在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
		mMapView.onDestroy();
	}
	
	void init() {
		queue = Volley.newRequestQueue(this);
		// The coupon JSON must arrive as the couponJsonStr extra; without it the map shows only
		// the location layer.
		String jsonData = getIntent().getStringExtra("couponJsonStr");
		if (jsonData != null) {
			// 解析优惠券数据
			parserData(jsonData);
		} else {
			dialog.dismiss();
		}
	}
	
	/**
	 * @param jsonData 解析优惠券JSON格式的数据
	 */
	private void parserData(String jsonData) {
		BaseParser<Coupon> parser = new NearCouponParser();
		Bean<Coupon> bean = parser.doParser(jsonData);
		// 销毁进程对话框
		dialog.dismiss();
		// Level A marks a successful parse. Any other level whose sessionTimeout is not Y leaves
		// the map without markers and shows no message.
		if ("A".equals(bean.getLevel())) {//读取成功
			coupons = bean.getList();
			// 刷新地图view视图
			addMaker();
		} else { //读取失败
			if ("Y".equals(bean.getSessionTimeout())) {
				// sessionTimeout:会话是否过期；Y：是，N：否
				// 打开新的活动
				Toast.makeText(this, "会话已过期，请重新登录!", Toast.LENGTH_LONG)
						.show();
				Intent intent = new Intent();
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
				sendBroadcast(new Intent(BaseTabFramework.FINISH_HOME_TAB));
				finish();
			}
		}
	}
}
