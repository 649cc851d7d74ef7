/*
 * Shows nearby users' moods as markers placed at their positions in an AR view. init reads the
 * cached location, and loadData posts it to the nearby-mood list service. parserData keeps the
 * returned feelings and fetches each poster's photo, adding a DrawView per photo and counting each
 * answer in photosAnswered. loadContents blocks until those answers arrive, then builds an image
 * marker for each feeling from the file feelingImg<position>.png, named by its position. A touch
 * maps that name back to the feeling and opens the friend's page.
 */
package com.velneria.box.ui.feeling;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.velneria.box.API;
import com.velneria.box.MyApplication;
import com.velneria.box.R;
import com.velneria.box.base.BaseTabFramework;
import com.velneria.box.model.Bean;
import com.velneria.box.model.Feeling;
import com.velneria.box.parser.BaseParser;
import com.velneria.box.parser.NearFeelingParser;
import com.velneria.box.ui.LoginActivity;
import com.velneria.box.util.MatchFormat;
import com.velneria.box.util.NetManager;
import com.velneria.box.util.SharedConfig;
import com.velneria.box.view.DrawView;
import com.velrora.sdk.VelroraDebug;
import com.velrora.sdk.jni.IGeometry;
import com.velrora.sdk.jni.IVelroraSDKCallback;
import com.velrora.sdk.jni.LLACoordinate;
import com.velrora.sdk.jni.Vector3d;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 附近的心情墙页面
 */

public class NearFeelingArActivity extends ARViewActivity {
	/**
	 * One slot per item in the server's reported total; loadContents fills a slot only when a
	 * marker could be built, so other slots stay null.
	 */
	private IGeometry[] geos;
	private NetManager netManager;
	private List<Feeling> feelings;
	private RequestQueue queue;
	private String moodUrl = API.server + API.NEARMOODSLIST;
	/**
	 * Index of the feeling whose id equals the stored memberId; it stays 0 when none match.
	 */
	private int ownFeelingPosition;
	private View view;
	/**
	 * Copied once in init from the cached location; both stay null when none is cached and are
	 * posted that way.
	 */
	private String longitude;
	private String latitude;
	/** Set while createPOIGeometry tries a file a second time, so that it tries no more. */
	private boolean retrying;
	/** How many of the feelings' photos have been answered (drawn, or failed); loadContents waits for them. */
	private volatile int photosAnswered;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getGUILayout());
		// The result of switching tracking to GPS is only logged; loading goes on either way.
		boolean success = velroraSDK
				.setTrackingConfiguration("GPS", false);
		VelroraDebug.log("Tracking data loaded: " + success);
		init();
	}

	/**
	 * The publish button passes isfeeling, so after a successful post PublishFeelingActivity
	 * starts this screen again; finishing here means a fresh instance reloads the list.
	 */
	public void onBackClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.publishFeel:
			//发布心情
			Intent intent = new Intent();
			intent.setClass(this, PublishFeelingActivity.class);
			intent.putExtra("isfeeling", true);
			startActivity(intent);
			finish();
			break;
		}
	}

	void init() {
		// 实例化工具包
		netManager = new NetManager(this);
		// 初始化请求队列
		queue = Volley.newRequestQueue(this);

		if (MyApplication.locData != null) {
			longitude = String.valueOf(MyApplication.locData.getLongitude());
			latitude = String.valueOf(MyApplication.locData.getLatitude());
		}
		// 网络数据请求
		loadData();
	}

	/**
	 * The form fields are built only when Volley sends the request. A failed request is only
	 * logged, so feelings stays null and loadContents waits out its full time limit.
	 */
	private void loadData() {

		StringRequest postRequest = new StringRequest(Method.POST, moodUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String arg0) {
						Log.i("devtag", "Near feeling : " + arg0);
						parserData(arg0);

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						Log.i("devtag", arg0.toString());
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("authId",
						getSharedPreferences("magicBox", MODE_PRIVATE)
								.getString("authId", ""));
				map.put("memberId",
						getSharedPreferences("magicBox", MODE_PRIVATE)
								.getString("memberId", ""));
				map.put("near", "Y");
				map.put("feelingX", NearFeelingArActivity.this.longitude);
				map.put("feelingY", NearFeelingArActivity.this.latitude);
				return map;
			}
		};
		queue.add(postRequest);
	}

	/**
	 * Only level "A" fills the list. Each photo request counts one answer whether it succeeds or
	 * fails, so the wait in loadContents ends once the count reaches the list size. index carries
	 * the feeling's position into its DrawView.
	 */
	private void parserData(String jsonData) {
		BaseParser<Feeling> baseParser = new NearFeelingParser();
		Bean<Feeling> bean = baseParser.doParser(jsonData);
		if ("A".equals(bean.getLevel())) {
			feelings = bean.getList();
			// 浮标数组
			geos = new IGeometry[bean.getTotal()];
			final FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
			if (feelings != null) {
				for (int i = 0; i < feelings.size(); i++) {
					final Feeling feeling = feelings.get(i);
					final int index = i;
					ImageRequest imageRequest = new ImageRequest(API.server
							+ feeling.getMemberPhoto(),
							new Response.Listener<Bitmap>() {
								@Override
								public void onResponse(Bitmap bitmap) {
									DrawView view = new DrawView(
											NearFeelingArActivity.this, bitmap,
											MatchFormat
													.unicode2string(feeling
															.getFeelingContent()),
											String.valueOf(index));
									view.invalidate();
									frameLayout.addView(view);
									// Volatile, so the thread blocked in loadContents sees each
									// increment.
									photosAnswered++;
								}
							}, 0, 0, Bitmap.Config.RGB_565,
							new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError arg0) {
									photosAnswered++;
								}
							});
					queue.add(imageRequest);
				}
			}
		} else if ("Y".equals(bean.getSessionTimeout())) {
			Toast.makeText(this, "会话已过期，请重新登录!", Toast.LENGTH_LONG).show();
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
			sendBroadcast(new Intent(BaseTabFramework.FINISH_HOME_TAB));
			finish();
		}
	}

	@Override
	public void onDrawFrame() {
		super.onDrawFrame();
	}

	@Override
	protected int getGUILayout() {
		return R.layout.activity_near_feeling_ar;
	}

	@Override
	protected IVelroraSDKCallback getVelroraSDKCallbackHandler() {
		return null;
	}

	/**
	 * Blocks its thread in one-second sleeps, so markers exist only after the list and photos have
	 * arrived or the wait has run out.
	 */
	@Override
	protected void loadContents() {
		// 定义浮标渲染的最小和最大距离
		velroraSDK.setLLAObjectRenderingLimits(5, 200);

		// 定义渲染截面的最近和最远值
		velroraSDK.setRendererClippingPlaneLimits(10, 220000);

		// Stops when every photo is answered, the network reports closed, or ten sleeps have
		// passed. For example, three feelings with two photos answered keep it sleeping until the
		// third answer or about 10 s. An interrupted sleep does not count toward the ten.
		int secondsWaited = 0;
		// 等待网络请求的参数及每条心情的图片（其文件由DrawView写入），之前先判断网络信号，并设置10秒的缓冲等待
		while ((feelings == null || photosAnswered < feelings.size()) && netManager.isOpenNetwork() && secondsWaited < 10) {
			try {
				Thread.sleep(1000);
				secondsWaited++;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if (feelings != null) {
			Random random = new Random();
			boolean positiveSide = true;
			int sign;
			// 循环加载数据
			for (int position = 0; position < feelings.size(); position++) {
				// Flips per item: position 0 gets +7, position 1 gets -7, position 2 gets +7, so
				// latitude offsets alternate between the two sides.
				if (positiveSide) {
					sign = 7;
					positiveSide = false;
				} else {
					sign = -7;
					positiveSide = true;
				}
				if (feelings
						.get(position)
						.getId()
						.equals(getSharedPreferences("magicBox", MODE_PRIVATE)
								.getString("memberId", ""))) {
					ownFeelingPosition = position;
				}
				// FeelingY and FeelingX must parse as numbers. Offsets are in millionths of a degree
				// (about 0.1 m each) and grow with position: item 0 stays put, while item 2 with
				// draws 50 and 20 gets 0.0007 added to latitude and 0.00004 taken from longitude.
				LLACoordinate llaCoordinate = new LLACoordinate(Double
						.valueOf(feelings.get(position).getFeelingY())
						+ (random.nextInt(100) * position * sign) / 1E6, Double
						.valueOf(feelings.get(position).getFeelingX())
						- (random.nextInt(30) * position) / 1E6, 0, 0);
				IGeometry poi = createPOIGeometry(llaCoordinate, position);
				// Null means no image file or two failed SDK attempts; that feeling then gets no
				// marker and cannot be touched.
				if (poi != null) {
					poi.setName(String.valueOf(position));
					geos[position] = poi;
				}
			}
		}
	}

	/**
	 * create image poi 创造形象的浮标
	 * 
	 * @param llaCoordinate
	 * @param i
	 * @return image poi geometry or null
	 */
	private IGeometry createPOIGeometry(LLACoordinate llaCoordinate, int i) {
		// Returns null when feelingImg<i>.png is missing. Otherwise it places the image at the
		// coordinate, turns on the distance limits set in loadContents, and names it i so a touch
		// can find the feeling.
		IGeometry geometry = null;
		File path = new File(SharedConfig.PATH_FEELING_IMAGE
				+ "/feelingImg" + i + ".png");
		if (path.exists()) {
			geometry = velroraSDK.createGeometryFromImage(path);
			if (geometry != null) {
				geometry.setTranslationLLA(llaCoordinate);
				geometry.setLLALimitsEnabled(true);
				geometry.setScale(150);
				geometry.setName(String.valueOf(i));
				// Each position's offset along the third axis grows by 10000, e.g. 20000 for
				// position 2.
				geometry.setTranslation(new Vector3d(0, 0, i * 10000));
				// 设置这个标签的模式为 billboard 跟随模式
				geometry.setBillboardModeEnabled(true);
			} else if (!retrying) {
				// The SDK could not make a geometry of the file: one more try, then the slot stays
				// empty.
				retrying = true;
				try {
					// retrying is set before this call, so the nested call takes no further retry;
					// a null result leaves geometry null.
					geometry = createPOIGeometry(llaCoordinate, i);
				} catch (Exception e) {
					e.printStackTrace();
				}
				retrying = false;
			}
		}
		return geometry;
	}

	@Override
	protected void onGeometryTouched(IGeometry g) {
		VelroraDebug.log("Geometry selected: " + g);
		Log.i("devtag", "name = " + g.getName());
		final Feeling feeling = feelings.get(Integer
				.valueOf(g.getName()));
		//好友反馈页面
		Intent intent = new Intent();
		intent.setClass(this, FriendFeelingAcitivity.class);
		intent.putExtra("friendId", feeling.getMemberId());
		intent.putExtra("isFriend", feeling.getIsFriend());
		startActivity(intent);
	}

}
