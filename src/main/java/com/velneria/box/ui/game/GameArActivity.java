/*
 * Runs an augmented-reality catch game over the camera view. Nearby coupons, and nearby "fate"
 * profiles during a daily time window set by the server, are placed as image billboards at map
 * positions, and the player catches one by shaking the phone at it or double-tapping it. onCreate
 * builds the reusable dialogs and then queues the game-settings, coupon and fate POST requests.
 * Their responses fill catchCount, gameChance, hasTime, couponsByName and fates, which
 * loadContents waits for before it creates geometries. A catch is a random draw against
 * gameChance; a win shows the shared result dialog, reports the catch and spends one play through
 * changeCount("-1"). The flags canCatch and isOver, restored by dialog dismiss listeners, keep
 * catches from overlapping.
 */
package com.velneria.box.ui.game;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.velneria.box.API;
import com.velneria.box.MyApplication;
import com.velneria.box.R;
import com.velneria.box.adapter.CouponNearAdapter;
import com.velneria.box.base.BaseTabFramework;
import com.velneria.box.model.Bean;
import com.velneria.box.model.Coupon;
import com.velneria.box.model.Friend;
import com.velneria.box.parser.BaseParser;
import com.velneria.box.parser.FateParser;
import com.velneria.box.parser.NearCouponParser;
import com.velneria.box.ui.LoginActivity;
import com.velneria.box.ui.coupon.CouponDetailActivity;
import com.velneria.box.ui.feeling.ARViewActivity;
import com.velneria.box.util.BitmapCache;
import com.velneria.box.util.NetManager;
import com.velneria.box.util.PictureUtils;
import com.velneria.box.util.ScreenUtils;
import com.velneria.box.util.SharedConfig;
import com.velrora.sdk.VelroraDebug;
import com.velrora.sdk.jni.IGeometry;
import com.velrora.sdk.jni.IVelroraSDKCallback;
import com.velrora.sdk.jni.LLACoordinate;
import com.velrora.sdk.jni.Vector3d;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: GameArActivity
 * @Description:抓缘分、优惠券的ar实景游戏
 */
public class GameArActivity extends ARViewActivity implements
        SensorEventListener {

    /**
     * Aiming reticle: the centre of its layout bounds becomes hitX/hitY, the point probed for
     * shake catches.
     */
    private ImageView captureView;

    private final float ROCKPOWER = 1.0f;// 敏感度
    /**
     * Only chanceDialog's dismiss listener and the delayed runnable posted in success set this
     * back to true after it is cleared.
     */
    private boolean canCatch = true;// 是否可以再次捕获
    private RequestQueue queue;
    private ImageLoader mImageLoader;
    private Handler myHandler = new Handler();
    private LinearLayout layout;
    /**
     * Full list from the nearby-coupon response. loadContents polls it for non-null to learn that
     * the response has arrived, and success removes a won coupon from it.
     */
    private List<Coupon> coupons;
    private View couponDialogView;
    private TextView storeName;
    private TextView time;
    private TextView title;
    private ImageView picture;
    /**
     * Picked coupons keyed "coupons0", "coupons1" and so on by pick position. The same string
     * becomes the geometry name, which lets success map a caught geometry back to its Coupon. It
     * stays null until a coupon response succeeds.
     */
    private Map<String, Object> couponsByName;
    private View chancelayout;
    private Dialog chanceDialog;
    private TextView tsTextView;
    private TextView howmoney;
    private ImageView cancel;
    private LinearLayout shareLayout;
    private TextView share;
    private TextView detail;
    private TextView add;
    private TextView shareWarn;
    private String couponId;
    private TextView warn;
    private TextView textView, textView2;
    /**
     * Win probability from the game settings, expected in 0..1. Until searchGameSet succeeds it
     * stays 0, so no coupon draw (Math.random() < 0) can win.
     */
    private float gameChance = 0;
    /**
     * Remaining plays. It is loaded by searchGameSet, replaced by each changeCount response, and
     * decremented locally at each win so that the limit check takes effect before the server
     * replies.
     */
    private int catchCount = 0;// 用户抓取机会
    private Vibrator mVibrator;
    private NetManager netManager;
    private SharedPreferences shared;

    private String coupousUrlString = API.FINDNEARBYCOUPONS;// 获取附近优惠券
    private String catchCoupons = API.CATCHCHCOUPONS;// 上传优惠券抓取信息
    private String searchGameSet = API.SEARCHGAMESET;// 搜索游戏设置等信息
    private String changeCatchCount = API.CHANGECATCHCOUNT;// 更改用户优惠券抓取次数
    private String findHTMLFate = API.FINDHTMLFATE;// 获取缘分信息
    private String addFriendsUrl = API.server + API.APPLY_FRIENDS;// 好友申请
    private String catchFatesUrl = API.FINDCATCHFATEATTIME;// 抓获缘分并更改缘分状态
    private List<Friend> fates;// 附近的缘分列表
    private Dialog couponDialog;
    private LinearLayout fateLayout;
    private LinearLayout couponLayout;
    private ImageView photo;
    private TextView fateName;
    private TextView fateSex;
    private TextView fateBirth;
    private TextView fateSure;
    private TextView fateCancel;
    private View fate_addfriend;
    private Dialog fateDialog;
    private EditText verifyMessage;
    private String longitude;
    private String latitude;
    private MediaPlayer mediaPlayer;
    private boolean isShow = false;
    private String friendId;// 好友Id

    /**
     * False while a fate catch is in flight or its result is on screen, which blocks a second
     * catchFates. It is set back to true by couponDialog's dismiss listener and by catchFates on a
     * lost draw, an empty result, a non-A level or a network error.
     */
    private boolean isOver = true;// 判断是否抓取成功
    /**
     * Raw coupon response, passed unparsed to GameMapActivity. It is null until loadData's
     * response arrives.
     */
    private String couponJsonStr;// json串
    private CouponNearAdapter adapter;// listview适配器
    private PopupWindow mPopWin;

    private SensorManager sensorManager;
    private Sensor gyroSensor;
    /**
     * Double-tap state for onTouch: the tap count and the times of the first and second tap. All
     * three reset to 0 after every second tap.
     */
    int count = 0;
    int firClick = 0;
    int secClick = 0;

    /**
     * Set to true only in searchGameSet's response, when the current time of day falls inside
     * gameFateTime, and never set back to false here. loadContents reads it to decide whether
     * fates are placed at all.
     */
    private boolean hasTime = false;// 判断是否有缘分时间

    /**
     * Two-slot shake sequence: null means no shake is recorded, slot 0 holds the target of the
     * first shake and slot 1 the confirmed target. It is set back to null to start over.
     */
    private IGeometry[] geometrys;

    /**
     * Geometries placed by loadContents. While it is null, onSensorChanged does nothing. success
     * removes a won coupon's geometry from it.
     */
    private List<IGeometry> geos;

    /**
     * Viewport point for shake hit tests. A value of 0 means not yet measured: the view's bounds
     * are zero until layout, so the point is computed lazily in onSensorChanged.
     */
    private int hitX,hitY;

    /**
     * 在支持情况下绑定GPS 跟踪数据
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The boolean result is only logged; nothing below depends on it.
        final boolean result = velroraSDK.setTrackingConfiguration("GPS", false);
        VelroraDebug.log("Tracking data loaded: " + result);
        // The popup content is inflated once. showPopupWindow reuses it with its list, and
        // loadContents uses its warn text to signal that neither list arrived.
        layout = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.near_coupon_popu, null);
        adapter = new CouponNearAdapter(this, R.layout.near_conpous_list_item);
        warn = (TextView) layout.findViewById(R.id.warn);
        captureView = (ImageView) mGUIView.findViewById(R.id.captureView);
        textView=(TextView)mGUIView.findViewById(R.id.textView);
        textView2=(TextView)mGUIView.findViewById(R.id.textView2);
        // Holds the "isShare" flag, which decides both the one-time share bonus and whether the
        // share hint appears in the result dialog.
        shared = getSharedPreferences("magicBox", MODE_PRIVATE);
        // 优惠券对话框
        PictureUtils pictureUtils = new PictureUtils(GameArActivity.this);
        // One dialog view serves both coupon and fate results. success and catchFates toggle
        // couponLayout/fateLayout and the share, detail and add buttons before it is seen.
        couponDialogView = getLayoutInflater().inflate(
                R.layout.dialog_coupon_catch, null);
        shareWarn = (TextView) couponDialogView.findViewById(R.id.shareWarn);
        couponDialog = pictureUtils.showDialog(couponDialogView,
                R.style.transparentFrameWindowStyle, 0, true);
        // isOver is cleared only when the result dialog closes, so after a won fate the next fate
        // catch stays locked until the player closes the dialog.
        couponDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {
                isOver = true;

            }
        });
        // 机会用完弹框
        chancelayout = getLayoutInflater().inflate(R.layout.dialog_coupon_use,
                null);
        // One dialog carries both the out-of-plays message and the no-match message; tsTextView is
        // rewritten before each show.
        chanceDialog = pictureUtils.showDialog(chancelayout,
                R.style.transparentFrameWindowStyle, 0, true);
        tsTextView = (TextView) chancelayout.findViewById(R.id.text);
        tsTextView.setText("您今天的游戏次数已经用完！");
        TextView sure = (TextView) chancelayout.findViewById(R.id.useSure);
        sure.setText("知道了");
        sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                chanceDialog.dismiss();

            }
        });
        // Catching is paused whenever this dialog is shown, and this listener is the way it
        // resumes, so shakes are ignored until the player closes the message.
        chanceDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {
                canCatch = true;

            }
        });
        // 缘分对话框
        fate_addfriend = getLayoutInflater().inflate(
                R.layout.dialog_fate_addfriend, null);
        // Friend-request form, opened by the add button after a fate win. fateSure sends addFriend
        // with the text typed into verifyMessage.
        fateDialog = pictureUtils.showDialog(fate_addfriend,
                R.style.transparentFrameWindowStyle, 0, true);
        // 优惠券
        title = (TextView) couponDialogView.findViewById(R.id.title);
        picture = (ImageView) couponDialogView.findViewById(R.id.picture);
        storeName = (TextView) couponDialogView.findViewById(R.id.storeName);
        couponLayout = (LinearLayout) couponDialogView
                .findViewById(R.id.couponLayout);
        fateLayout = (LinearLayout) couponDialogView.findViewById(R.id.fateLayout);
        photo = (ImageView) couponDialogView.findViewById(R.id.photo);

        fateName = (TextView) couponDialogView.findViewById(R.id.name);
        fateSex = (TextView) couponDialogView.findViewById(R.id.sex);
        fateBirth = (TextView) couponDialogView.findViewById(R.id.birth);
        cancel = (ImageView) couponDialogView.findViewById(R.id.cancel);
        howmoney = (TextView) couponDialogView.findViewById(R.id.howmoney);
        time = (TextView) couponDialogView.findViewById(R.id.time);
        shareLayout = (LinearLayout) couponDialogView
                .findViewById(R.id.shareLayout);
        share = (TextView) couponDialogView.findViewById(R.id.share);
        detail = (TextView) couponDialogView.findViewById(R.id.detail);
        add = (TextView) couponDialogView.findViewById(R.id.add);
        // 缘分对话框
        verifyMessage = (EditText) fate_addfriend.findViewById(R.id.yzxx);
        fateSure = (TextView) fate_addfriend.findViewById(R.id.fate_sure);
        fateCancel = (TextView) fate_addfriend.findViewById(R.id.fate_cancel);
        // 监听事件
        MyClick myClick = new MyClick();
        // One listener serves every dialog button; MyClick dispatches by comparing the clicked
        // view against the fields.
        cancel.setOnClickListener(myClick);
        share.setOnClickListener(myClick);
        detail.setOnClickListener(myClick);
        add.setOnClickListener(myClick);
        fateSure.setOnClickListener(myClick);
        fateCancel.setOnClickListener(myClick);
        /** 获取震动服务 **/
        mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // init must come first because it creates queue, which the three requests below add to,
        // and reads the location that two of them send.
        init();
        // The three requests run asynchronously and may answer in any order. loadContents polls
        // for the coupon and fate results; hasTime and catchCount are read whenever they happen to
        // be set.
        searchGameSet();
        loadData();
        findHTMLFate();
    }

    /**
     * 执行分享
     */
    private void showShare() {
        ShareSDK.initSDK(getApplicationContext());
        // The screenshot has to exist before the share UI opens, because setImagePath below points
        // to the file that saveScreen writes.
        saveScreen(couponDialogView);
        OnekeyShare oks = new OnekeyShare();
        oks.setTitle("城市魔盒");
        oks.setTitleUrl("http://www.app-download.example/qrc_scan_download.html");
        oks.setUrl("http://www.app-download.example/qrc_scan_download.html");
        oks.setText("我在城市魔盒中抓到了惊喜，快来体验吧 ");
        oks.setSiteUrl("http://www.app-download.example/qrc_scan_download.html");
        oks.setImagePath(SharedConfig.PATH_SHARE
                + SharedConfig.PATH_SHARE_FILENAME);
        // 启动分享GUI
        oks.show(this);
        // The bonus play is granted once: isShare stays true until changeCount sees the server
        // report zero plays left. Further shares before that add nothing.
        if (!shared.getBoolean("isShare", false)) {
            changeCount("1");// 第一次分享，次数+1
            shared.edit().putBoolean("isShare", true).commit();
        }
    }

    /**
     * Renders v through its drawing cache and writes it as a PNG to the share path, creating the
     * folder first. PNG is lossless, so the quality argument of 100 has no effect. If the cache is
     * null, no file is written and any earlier image stays in place.
     */
    public static void saveScreen(View v) {
        v.setDrawingCacheEnabled(true);
        v.buildDrawingCache();
        Bitmap bp = v.getDrawingCache();
        if (bp != null) {
            File file = new File(SharedConfig.PATH_SHARE);
            if (!file.exists())
                file.mkdirs();
            File file1 = new File(SharedConfig.PATH_SHARE
                    + SharedConfig.PATH_SHARE_FILENAME);
            try {
                FileOutputStream fo = new FileOutputStream(file1);
                bp.compress(Bitmap.CompressFormat.PNG, 100, fo);
            } catch (Exception e) {
                e.printStackTrace();
            }
            System.out.println("bp:" + bp);
        }
    }

    /**
     * Dispatches by view id. back closes the screen. location opens GameMapActivity with the raw
     * coupon JSON, which is null if loadData has not answered yet. list opens the coupon popup.
     */
    public void onBackClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                this.finish();
                break;
            case R.id.location:
                Intent intent = new Intent(GameArActivity.this,
                        GameMapActivity.class);
                intent.putExtra("couponJsonStr", couponJsonStr);
                startActivity(intent);
                break;
            case R.id.list:
                showPopupWindow(v);
                break;

            default:
                break;
        }
    }

    /**
     * Copies the bundled fate image and sounds to the paths that createPOIGeometry and playMusic
     * read, then builds the request queue and the cached image loader.
     */
    void init() {
        writeRaw(R.raw.fate, new File(SharedConfig.PATH_IMAGE, "fate.png"));
        writeRaw(R.raw.faild, new File(getFilesDir(), "faild.mp3"));
        writeRaw(R.raw.success, new File(getFilesDir(), "success.mp3"));
        netManager = new NetManager(this);
        queue = Volley.newRequestQueue(this);
        mImageLoader = new ImageLoader(queue, new BitmapCache());
        // Location is read once here. Without MyApplication.locData, longitude and latitude stay
        // null and the coupon and fate requests omit x and y.
        if (MyApplication.locData != null) {
            longitude = String.valueOf(MyApplication.locData.getLongitude());
            latitude = String.valueOf(MyApplication.locData.getLatitude());
        }
    }

    /**
     * 缘分图片和提示音随应用提供，写到游戏读取它们的位置
     */
    private void writeRaw(int id, File file) {
        // Copies only when the file is absent, so a file already on disk is kept on later
        // launches.
        if (!file.exists()) {
            SharedConfig.saveFile(getResources().openRawResource(id), file.getParent(), file.getName());
        }
    }

    /**
     * Posts authId and the location to the nearby-coupon endpoint, keeps the raw text for the map
     * screen, then parses it. Errors are only logged, so coupons stays null and loadContents keeps
     * polling for it until its limit.
     */
    private void loadData() {
        StringRequest request = new StringRequest(Method.POST,
                coupousUrlString, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                couponJsonStr = response;
                parserData(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("chenqian", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams()
                    throws com.android.volley.AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("authId",
                        getSharedPreferences("magicBox", MODE_PRIVATE)
                                .getString("authId", ""));
                // x and y are sent together; init sets latitude in the same step as longitude.
                if (longitude != null) {
                    map.put("x", longitude);
                    map.put("y", latitude);
                }
                return map;
            };
        };
        queue.add(request);
    }

    /**
     * On level "A", picks up to ten coupons, keeps store-and-title repeats out of the popup list,
     * fetches missing images for the kept ones and records every pick in couponsByName. On a
     * session timeout it opens login, broadcasts that the home tabs should finish, and closes this
     * screen. Any other result leaves state unchanged.
     */
    private void parserData(String jsonData) {
        BaseParser<Coupon> parser = new NearCouponParser();
        Bean<Coupon> bean = parser.doParser(jsonData);
        if ("A".equals(bean.getLevel())) {// 成功
            coupons = bean.getList();
            List<Coupon> couponList = new ArrayList<Coupon>();
            if (couponsByName == null)
                couponsByName = new HashMap<String, Object>();
            int couponCount = coupons.size();
            Random random = new Random();
            // Examples: 25 coupons give ten random indices from 0 to 24, and repeats are possible.
            // Exactly 10 give indices 0 to 9 in order, and 7 give 0 to 6 in order.
            int couponsNum = 10;
            if (couponCount < 10) {
                couponsNum = couponCount;
            }
            for (int i = 0; i < couponsNum; i++) {
                int num = i;
                if (couponCount > 10) {
                    num = random.nextInt(couponCount);
                }
                final Coupon coupon = coupons.get(num);
                boolean isNewCoupon = true;
                // A coupon whose store id plus title matches one already kept is left out of the
                // list and its image is not fetched. It is still stored under its couponsByName key
                // below.
                if (couponList.size() != 0) {// 排除同一商店的同名优惠券
                    for (int j = 0; j < couponList.size(); j++) {
                        Coupon coupon2 = couponList.get(j);
                        String keptKey = coupon2.getStoreId() + coupon2.getTitle();
                        String newKey = coupon.getStoreId() + coupon.getTitle();
                        if (keptKey.equals(newKey)) {
                            isNewCoupon = false;
                            break;
                        }
                    }
                }
                if (isNewCoupon) {
                    couponList.add(coupon);
                    // The name "/coupon" + code + ".png" under PATH_IMAGE must match the imgName
                    // that loadContents passes to createPOIGeometry. A geometry is only built once
                    // this file exists, so a coupon whose download is still pending or failed gets
                    // none in that pass.
                    final File file = new File(SharedConfig.PATH_IMAGE, "/coupon"
                            + coupon.getCode() + ".png");
                    if (!file.exists()) {// 文件不存在，取网络图片
                        String couponImgApi = API.server + coupon.getPathF();
                        // Volley's maxWidth and maxHeight of 0 mean the image is decoded without
                        // scaling, as RGB_565. The bitmap is written to disk, not shown.
                        ImageRequest imageRequest = new ImageRequest(couponImgApi,
                                new Response.Listener<Bitmap>() {
                                    @Override
                                    public void onResponse(Bitmap bitmap) {
                                        SharedConfig.saveBmp(bitmap,
                                                SharedConfig.PATH_IMAGE, "/coupon"
                                                        + coupon.getCode() + ".png");
                                    }
                                }, 0, 0, Bitmap.Config.RGB_565,
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {

                                    }
                                });
                        queue.add(imageRequest);
                    }
                }
                // The key uses the pick index i rather than the list index num, so keys run from
                // coupons0 without gaps even when random picks repeat.
                couponsByName.put("coupons" + i, coupon);
            }
            // Only kept coupons reach the popup. The adapter's list is appended to, not replaced.
            adapter.getDataList().addAll(couponList);
            adapter.notifyDataSetChanged();
        } else if ("Y".equals(bean.getSessionTimeout())) {
            Toast.makeText(this, "会话已过期，请重新登录!", Toast.LENGTH_LONG).show();
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            GameArActivity.this.startActivity(intent);
            sendBroadcast(new Intent(BaseTabFramework.FINISH_HOME_TAB));
            finish();
            return;
        }
    }

    @Override
    public void onDrawFrame() {
        super.onDrawFrame();
    }

    @Override
    protected int getGUILayout() {
        return R.layout.activity_game_ar;
    }

    @Override
    protected IVelroraSDKCallback getVelroraSDKCallbackHandler() {
        return null;
    }

    /**
     * load Geometry
     */
    @Override
    protected void loadContents() {

        velroraSDK.setLLAObjectRenderingLimits(5, 200);// 渲染对象限制
        velroraSDK.setRendererClippingPlaneLimits(10, 220000);// 渲染器裁剪

        // 10s timeout
        int netTimes = 0;

        // 获取服务器数据
        while ((coupons == null || fates == null) && netManager.isOpenNetwork()
                && netTimes < 10) {
            // Polls once a second, at most ten times, while either list is missing and the network
            // is open. The calling thread is blocked for up to about ten seconds.
            try {
                Thread.sleep(1000);
                netTimes++;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Nothing is placed only when both are missing. If just one arrived, the other's loop is
        // skipped and the rest proceeds.
        if (couponsByName == null && fates == null) {// 网络异常
            warn.setVisibility(View.VISIBLE);
            return;
        } else {
            geos=new ArrayList<IGeometry>();
            boolean flag = true;
            Random r = new Random();
            // flag flips per geometry so that consecutive offsets change sign. The fate loop
            // carries on the alternation that the coupon loop leaves behind.
            int m;// 左右交替的偏移方向
            if (couponsByName != null) {
                int couponCount = couponsByName.size();
                for (int i = 0; i < couponCount; i++) {
                    if (flag) {
                        flag = false;
                        m = 4;
                    } else {
                        flag = true;
                        m = -4;
                    }
                    Object obj = couponsByName.get("coupons" + i);
                    if (obj != null) {
                        Coupon coupon = (Coupon) obj;
                        // The position is the coupon's address plus a random spread that grows
                        // with i: addressY + nextInt(100)*i*m, and addressX - nextInt(20)*i.
                        // Example: for i=3, m is -4, and draws of 50 and 10 shift the values by
                        // -600 and -30. Pick 0 always sits exactly on its address.
                        LLACoordinate llaCoordinate = new LLACoordinate(
                                Double.valueOf(coupon.getAddressY())
                                        + r.nextInt(100) * i * m, Double.valueOf(coupon
                                .getAddressX()) - r.nextInt(20) * i, 0, 0);
                        // The name "coupons"+i equals the couponsByName key, which is what success
                        // looks up. Scale 150 is passed straight to the geometry.
                        IGeometry geo = createPOIGeometry(llaCoordinate,
                                "coupons" + i, "/coupon" + coupon.getCode()
                                        + ".png", 150);
                        if(geo!=null){
                            geos.add(geo);
                        }
                    }
                }
            }
            if (hasTime && fates != null) {
                // At most ten fates are placed. With more than ten, the indices are random and may
                // repeat, so one profile can appear twice.
                int fateNum = 10;
                if (fates.size() < 10) {
                    fateNum = fates.size();
                }
                for (int i = 0; i < fateNum; i++) {
                    if (flag) {
                        flag = false;
                        m = 1;
                    } else {
                        flag = true;
                        m = -1;
                    }
                    int num = i;
                    if (fates.size() > 10) {
                        num = r.nextInt(fates.size());
                    }
                    Friend fateinfo = fates.get(num);
                    if (fateinfo != null) {
                        // The spread uses num, the chosen list index, with nextInt(200) and m of
                        // plus or minus 1. The fate at list index 0 therefore sits on its own
                        // address.
                        LLACoordinate llaCoordinate = new LLACoordinate(
                                Double.valueOf(fateinfo.getFateAddressY()) + r.nextInt(200)
                                        * num * m, Double.valueOf(fateinfo
                                .getFateAddressX()) - r.nextInt(20) * num, 0, 0);
                        // The names run "fates-10" for i=0 up to "fates-1" for i=9. Catch code
                        // only tests that a name contains "fates", and createPOIGeometry turns the
                        // "-10" part into a depth.
                        IGeometry geo = createPOIGeometry(llaCoordinate,
                                "fates" + (i - 10),
                                "/fate.png", 180);
                        if (geo != null) {
                            geos.add(geo);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds an image billboard from PATH_IMAGE + imgName, names it gName, places it at lla and
     * scales it. When the file is missing, nothing is created.
     */
    private IGeometry createPOIGeometry(LLACoordinate lla, String gName,
                                        String imgName, float scale) {
        File file = new File(SharedConfig.PATH_IMAGE + imgName);
        if (file.exists()) {
            final IGeometry geometry = velroraSDK.createGeometryFromImage(file);
            if (geometry != null) {
                geometry.setName(gName);
                geometry.setTranslationLLA(lla);

                // We set an LLA limit, so that when you are close to the
                // geometry
                // it does not
                // disappear behind the camera
                geometry.setLLALimitsEnabled(true);
                geometry.setScale(scale);
                // The index is the text after the first "s" in the name. "coupons3" yields "3", a
                // depth of 3*8000 = 24000. "fates-10" yields "-10", a depth of -80000.
                String indexString = gName
                        .substring(gName.indexOf("s") + 1);// 取名称中的序号
                geometry.setTranslation(new Vector3d(0, 0,
                        Integer.parseInt(indexString) * 8000));
                geometry.setBillboardModeEnabled(true);
            } else {
                return null;// 图片无法生成模型，不放置
            }
        }
        return null;

    }

    /**
     * Each call creates a new focusable PopupWindow at screen size around the shared layout. The
     * adapter already holds the coupons that parserData added.
     */
    private void showPopupWindow(View v) {
        ListView tListView = (ListView) layout.findViewById(R.id.conpousList);
        tListView.setAdapter(adapter);
        ScreenUtils.ScreenResolution resolutionSet = ScreenUtils.getScreenResolution(this);
        mPopWin = new PopupWindow(layout, resolutionSet.getWidth(),
                resolutionSet.getHeight(), true);
        mPopWin.setBackgroundDrawable(new BitmapDrawable());
        mPopWin.showAsDropDown(v, 0, 0);
        mPopWin.update();
    }

    @Override
    protected void onGeometryTouched(final IGeometry geometry) {
        // Touches on geometries are only logged here; catching goes through onSensorChanged or the
        // double tap handled in onTouch.
        VelroraDebug.log("Geometry selected: " + geometry);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Shake-to-catch, driven by gyroscope events. Only values[0], the rotation rate about the
     * device x axis in rad/s, is compared with ROCKPOWER, so any turn faster than 1 rad/s counts
     * as one shake. A catch takes three shakes aimed at the same geometry: the first records it,
     * the second confirms it, and the third tries to catch it. Aiming at another geometry clears
     * the sequence. Nothing happens while canCatch is false, which is the case while a dialog is shown
     * or for 1 s after a won coupon.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] values = event.values;
        if (canCatch && geos != null && velroraSDK != null) {
            // The centre is recomputed until both coordinates are nonzero and then reused. The hit
            // test probes 50 px below that centre.
            if (hitX == 0 || hitY == 0) {
                hitX = captureView.getLeft()
                        + (captureView.getRight() - captureView.getLeft())
                        / 2;
                hitY = captureView.getTop() + (captureView.getBottom() - captureView.getTop())/ 2;

            }
            final IGeometry geometry=velroraSDK.getGeometryFromViewportCoordinates(hitX, hitY+50, true);
            if (geometry != null) {
                // The two hint texts are shown only while a geometry lies under the probe point,
                // and isShow mirrors that state for the shake check below.
                textView.setVisibility(View.VISIBLE);
                textView2.setVisibility(View.VISIBLE);
                isShow=true;
            }else{
                textView.setVisibility(View.GONE);
                textView2.setVisibility(View.GONE);
                isShow=false;
            }

            // Shakes under the threshold, or with nothing aimed at, leave the sequence untouched.
            if (Math.abs(values[0]) > ROCKPOWER && isShow&& geometry != null) {
                if (geometrys == null) {
                    geometrys = new IGeometry[2];
                    geometrys[0] = geometry;
                    firstShakeTime = System.currentTimeMillis();
                    playMusic(getFilesDir() + "/faild.mp3", true);// 未能抓住的声音
                } else if (geometrys[1] == null) {
                    if(geometry.equals(geometrys[0])){
                        secondShakeTime = System.currentTimeMillis();
                        // A confirming shake must come more than 500 ms after the first. A quicker
                        // one re-records the target without moving firstShakeTime, so the next
                        // shake past the 500 ms mark advances. Example: shakes at 0, 300 and 700
                        // ms confirm on the third.
                        if(secondShakeTime - firstShakeTime > 500){// 时间间隔0.5s
                            geometrys[1] = geometry;
                        }else{
                            geometrys[0] = geometry;
                        }
                    }else{
                        geometrys=null;
                    }
                    playMusic(getFilesDir() + "/faild.mp3", true);// 未能抓住的声音
                } else if (catchCount <= 0) {// 用户抓取次数达到极限
                    geometrys = null;
                    if (!chanceDialog.isShowing()) {
                        canCatch = false;
                        tsTextView.setText("您今天的游戏次数已经用完！");
                        chanceDialog.show();
                    }
                } else if (geometry.equals(geometrys[1])) {
                    // The catching shake must also come more than 500 ms after the confirming one.
                    // A quicker one only plays the failure sound (and, for a fate, shows the
                    // no-match message) and leaves the sequence at this stage.
                    if ((System.currentTimeMillis() - secondShakeTime) > 500) {
                        Log.i("chenqian", "geometry = " + geometry.getName());
                        // success makes its own random draw. A lost draw leaves geometrys set, so
                        // the next qualifying shake at the same geometry retries without repeating
                        // the first two stages.
                        if (geometry.getName().contains("coupons")) {// 优惠券
                            success(geometry);
                        }else if (geometry.getName().contains("fates")) {
                            Log.i("chenqian", "isOver === " + isOver);
                            if (isOver) {
                                isOver = false;
                                catchFates();
                            }
                        }
                    }else{
                        playMusic(getFilesDir() + "/faild.mp3", true);// 未能抓住的声音
                        if (geometry.getName().contains("fates")) {// 缘分
                            showNoMatchDialog();
                        }
                    }
                }else{
                    // The confirmed target is no longer under the reticle, so the sequence starts
                    // again from the first shake.
                    geometrys=null;
                    playMusic(getFilesDir() + "/faild.mp3", true);// 未能抓住的声音
                    if (geometry.getName().contains("fates")) {// 缘分
                        showNoMatchDialog();
                    }
                }
            }
        }

    }

    /**
     * Coupon catch, won when Math.random() < gameChance; with gameChance 0.3, about three draws in
     * ten win. A win hides and drops the geometry, fills the coupon part of the result dialog,
     * reports the catch, spends a play locally and on the server, and pauses shake catching for
     * one second.
     */
    void success(final IGeometry geometry) {
        if (Math.random() < gameChance) {
            geometrys=null;
            playMusic(getFilesDir() + "/success.mp3", false);// 抓取成功的声音
            mVibrator.vibrate(200);
            String geoName = geometry.getName();
            geometry.setVisible(false);
            geos.remove(geometry);
            // The geometry's name is the couponsByName key set in parserData and loadContents.
            final Coupon coupon = (Coupon) couponsByName.get(geoName);
            couponId = coupon.getId();
            // The coupon leaves the full list, but its couponsByName entry stays.
            coupons.remove(coupon);
            if ("YH".equals(coupon.getType())) {// 优惠券
                title.setText("恭喜获得惊喜");
                howmoney.setText(coupon.getTitle());
            }
            ImageLoader.ImageListener listener = ImageLoader.getImageListener(picture,
                    R.drawable.default_icon_large,
                    R.drawable.default_icon_large);
            mImageLoader.get(API.server + coupon.getPath(), listener);
            storeName.setText(coupon.getStoreName());
            time.setText(coupon.getEndTime());
            couponDialog.show();
            if (shared.getBoolean("isShare", false)) {
                shareWarn.setVisibility(View.GONE);
            } else {
                shareWarn.setVisibility(View.VISIBLE);
            }
            catchCoupons(coupon.getId());// 上传优惠券抓取信息
            couponLayout.setVisibility(View.VISIBLE);
            fateLayout.setVisibility(View.GONE);
            share.setVisibility(View.VISIBLE);
            detail.setVisibility(View.VISIBLE);
            shareLayout.setVisibility(View.VISIBLE);
            add.setVisibility(View.GONE);
            // The local decrement makes the next limit check apply at once; changeCount's response
            // then overwrites catchCount with the server's count.
            catchCount -= 1;
            changeCount("-1");
            canCatch = false;
            // Posted on myHandler, so canCatch comes back after 1000 ms even if the result dialog
            // is still open.
            myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    canCatch = true;
                }
            }, 1000);

        }else{
            playMusic(getFilesDir() + "/faild.mp3", true);// 未能抓住的声音
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is registered on each resume and removed in onPause, so shake events only
        // arrive while this screen is in front. The gyroscope is sampled at the normal delay rate.
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE); // 获取管理器
        gyroSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE); // 获取陀螺仪传感器
        if (gyroSensor == null) {
            Toast.makeText(this, "您的设备不支持该功能！", Toast.LENGTH_LONG).show();
        }
        if (sensorManager != null) {
            // 开启
            sensorManager.registerListener(this, gyroSensor,
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (sensorManager != null) {
            // 停掉
            sensorManager.unregisterListener(this);
        }
    }

    /*****************************************
     * 上传优惠券抓取信息
     *****************************************/
    private void catchCoupons(final String couponsId) {
        // Reports a won coupon with authId, memberId and couponsId. Level "A" changes nothing
        // here.
        StringRequest request = new StringRequest(Method.POST, catchCoupons,
                new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                BaseParser<Bean> parser = new BaseParser<Bean>();
                Bean bean = parser.doParser(response);
                if ("A".equals(bean.getLevel())) {// 成功

                } else if ("Y".equals(bean.getSessionTimeout())) {
                    Toast.makeText(GameArActivity.this, "会话已过期，请重新登录!",
                            Toast.LENGTH_LONG).show();
                    Intent intent = new Intent();
                    intent.setClass(GameArActivity.this, LoginActivity.class);
                    GameArActivity.this.startActivity(intent);
                    sendBroadcast(new Intent(BaseTabFramework.FINISH_HOME_TAB));
                    finish();
                    return;
                } else {// 未抓到（如已被别人抓走），收起获奖对话框
                    // The server refused the catch, so the result dialog that success has already
                    // shown is closed, which also restores isOver, and the server's message is
                    // shown.
                    couponDialog.dismiss();
                    Toast.makeText(GameArActivity.this, bean.getMsgContent(),
                            Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("chenqian", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams()
                    throws com.android.volley.AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("authId", getSharedPreferences("magicBox", MODE_PRIVATE)
                        .getString("authId", ""));
                map.put("memberId",
                        getSharedPreferences("magicBox", MODE_PRIVATE)
                                .getString("memberId", ""));
                map.put("couponsId", couponsId);
                return map;
            };
        };
        queue.add(request);
    }

    /** *****************************************
     * 搜索游戏设置等信息
     *******************************************/
    private void searchGameSet() {
        // Loads the player's remaining plays and the game settings. On level "A", catchCount comes
        // from the top level of the response, while gameChance and the fate time window come from
        // its "game" object.
        StringRequest request = new StringRequest(Method.POST, searchGameSet,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("chenqian", response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if ("A".equals(jsonObject.optString("level"))) {// 成功
                                catchCount = Integer.parseInt(jsonObject
                                        .optString("catchCount"));
                                Log.i("chenqian", "catchCount = " + catchCount);
                                JSONObject object = jsonObject
                                        .getJSONObject("game");
                                gameChance = Float.parseFloat(object
                                        .optString("gameChance"));
                                String gameFateTimeStr = object.optString("gameFateTime");
                                // gameFateTime is expected as "start-end" in HH:mm:ss. The current
                                // time is formatted and parsed through the same pattern so that
                                // all three dates fall on one day, which makes the test compare
                                // time of day only, with both ends included. Example:
                                // "09:00:00-21:00:00" at 12:30:00 sets hasTime.
                                String[] gameFateTimes = gameFateTimeStr.split("-");
                                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                                try {
                                    Date fateStart = sdf.parse(gameFateTimes[0]);
                                    Date fateEnd = sdf.parse(gameFateTimes[1]);
                                    String currentTime = sdf.format(new Date());
                                    Date date = sdf.parse(currentTime);
                                    if (date.compareTo(fateStart) >= 0 && date.compareTo(fateEnd) <= 0) {
                                        hasTime = true;
                                        Log.i("chenqian", "hasTime = " + hasTime);
                                    }
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("chenqian", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams()
                    throws com.android.volley.AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("authId", getSharedPreferences("magicBox", MODE_PRIVATE)
                        .getString("authId", ""));
                map.put("memberId",
                        getSharedPreferences("magicBox", MODE_PRIVATE)
                                .getString("memberId", ""));
                return map;
            };
        };

        queue.add(request);
    }

    /*****************************************
     * 更改用户优惠券抓取次数
     *
     *******************************************/
    private void changeCount(final String value) {
        // Sends a change in plays: "-1" after a win or "1" for the first share. On level "A", a
        // non-empty catchCount in the response replaces the local value. A session timeout leads
        // to login.
        StringRequest request = new StringRequest(Method.POST,
                changeCatchCount, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("chenqian", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if ("A".equals(jsonObject.optString("level"))) {// 成功
                        String countString = jsonObject.optString("catchCount");
                        if (!"".equals(countString) && countString != null) {
                            catchCount = Integer.parseInt(countString);
                            // Resetting isShare lets the next share earn a bonus play again once
                            // the plays are used up.
                            if (catchCount <= 0) {// 次数用完，分享状态重置
                                shared.edit().putBoolean("isShare", false).commit();
                            }
                        }
                    } else {
                        if ("Y".equals(jsonObject.optString("sessionTimeout"))) {
                            Toast.makeText(GameArActivity.this, "会话已过期，请重新登录!",
                                    Toast.LENGTH_LONG).show();
                            Intent intent = new Intent();
                            intent.setClass(GameArActivity.this, LoginActivity.class);
                            GameArActivity.this.startActivity(intent);
                            sendBroadcast(new Intent(BaseTabFramework.FINISH_HOME_TAB));
                            finish();
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("chenqian", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams()
                    throws com.android.volley.AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("authId", getSharedPreferences("magicBox", MODE_PRIVATE)
                        .getString("authId", ""));
                map.put("memberId",
                        getSharedPreferences("magicBox", MODE_PRIVATE)
                                .getString("memberId", ""));
                map.put("changeCount", value);
                return map;
            }
        };
        queue.add(request);
    }

    /*****************************************
     * 获取缘分信息
     *
     *******************************************/
    private void findHTMLFate() {
        // Requests nearby fates with the location, near=Y, and the stored sex and city. On level
        // "A", fates receives the list that loadContents waits for. Any other level without a
        // timeout leaves fates null.
        StringRequest request = new StringRequest(Method.POST, findHTMLFate,
                new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                BaseParser<Friend> parser = new FateParser();
                Bean<Friend> bean = parser.doParser(response);
                if ("A".equals(bean.getLevel())) {// 获取缘分成功
                    fates = bean.getList();
                } else if ("Y".equals(bean.getSessionTimeout())) {
                    Toast.makeText(GameArActivity.this, "会话已过期，请重新登录!",
                            Toast.LENGTH_LONG).show();
                    Intent intent = new Intent();
                    intent.setClass(GameArActivity.this, LoginActivity.class);
                    GameArActivity.this.startActivity(intent);
                    sendBroadcast(new Intent(BaseTabFramework.FINISH_HOME_TAB));
                    finish();
                    return;
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("chenqian", "fate : " + error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams()
                    throws com.android.volley.AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("authId", getSharedPreferences("magicBox", MODE_PRIVATE)
                        .getString("authId", ""));
                map.put("memberId",
                        getSharedPreferences("magicBox", MODE_PRIVATE)
                                .getString("memberId", ""));
                if (longitude != null) {
                    map.put("x", longitude);
                    map.put("y", latitude);
                }
                map.put("near", "Y");// 是否调用附近查询下
                map.put("sex", getSharedPreferences("magicBox", MODE_PRIVATE).getString("sex", ""));
                map.put("city", getSharedPreferences("magicBox", MODE_PRIVATE).getString("city", ""));
                Log.i("chenqian", "city : " + getSharedPreferences("magicBox", MODE_PRIVATE).getString("city", ""));
                return map;
            };
        };
        queue.add(request);
    }

    /*****************************************
     * 添加好友的post请求
     *
     *******************************************/
    private void addFriend() {
        // The text is read before queuing because MyClick clears the field right after calling
        // this method.
        final String authMessage = verifyMessage.getText().toString();
        StringRequest request = new StringRequest(Method.POST, addFriendsUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String arg0) {
                        Log.i("chenqian", "arg0 :" + arg0);
                        BaseParser<Bean> parser = new BaseParser<Bean>();
                        Bean bean = parser.doParser(arg0);
                        if ("A".equals(bean.getLevel())) {// 申请成功
                            Toast.makeText(GameArActivity.this,
                                    "您已成功申请添加对方为好友,正在等待对方通过...", Toast.LENGTH_LONG)
                                    .show();
                        } else {
                            if ("C".equals(bean.getLevel())) {// 自己加自己
                                Toast.makeText(GameArActivity.this, "不能添加自己为好友",
                                        Toast.LENGTH_LONG).show();
                            } else if ("D".equals(bean.getLevel())) {
                                Toast.makeText(GameArActivity.this, "你们已经是好友了",
                                        Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(GameArActivity.this, "添加好友失败!",
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("chenqian", error.toString());

            }
        }) {
            @Override
            protected Map<String, String> getParams()
                    throws com.android.volley.AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("authId", getSharedPreferences("magicBox", MODE_PRIVATE)
                        .getString("authId", ""));
                map.put("ownerId",
                        getSharedPreferences("magicBox", MODE_PRIVATE)
                                .getString("memberId", ""));
                // friendId is the id of the last fate won in catchFates.
                map.put("friendId", friendId);
                map.put("authMessage", authMessage);
                return map;
            }
        };
        queue.add(request);

    }

    /*****************************************
     * 抓获缘分并更改缘分状态
     *
     *******************************************/
    private void catchFates() {
        // A local draw comes first, and the catch loses when Math.random() is above gameChance.
        // With gameChance 0.3, a draw of 0.7 loses, never reaches the server, and frees isOver at
        // once.
        if (Math.random() > gameChance) {
            playMusic(getFilesDir() + "/faild.mp3", true);// 未能抓住的声音
            isOver = true;
            showNoMatchDialog();
            return;
        }
        StringRequest request = new StringRequest(Method.POST, catchFatesUrl,
                new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    if (response != null) {
                        JSONObject jsonObject = new JSONObject(response);
                        if ("A".equals(jsonObject.optString("level"))) {// 成功
                            if (jsonObject.has("dataList")) {
                                // Level "A" without dataList counts as no match. With dataList
                                // present, the shared result dialog switches to the fate layout
                                // and one play is spent.
                                JSONObject object = jsonObject.optJSONObject("dataList");
                                // {"id":"","displayBirthday":"","photo":"","name":"","sex":""
                                couponDialog.show();
                                if (shared.getBoolean("isShare", false)) {
                                    shareWarn.setVisibility(View.GONE);
                                } else {// 没有分享，分享文字显示
                                    shareWarn.setVisibility(View.VISIBLE);
                                }
                                // 设置抓取缘分固定属性
                                catchCount -= 1;
                                changeCount("-1");// 减掉这次抓取机会
                                playMusic(getFilesDir() + "/success.mp3",
                                        false);// 抓取成功的声音
                                mVibrator.vibrate(200);
                                title.setText("缘分");
                                fateName.setText(String.format(
                                        getString(R.string.fate_name),
                                        object.optString("name")));
                                couponLayout.setVisibility(View.GONE);
                                fateLayout.setVisibility(View.VISIBLE);
                                ImageLoader.ImageListener listener = ImageLoader
                                        .getImageListener(photo,
                                                R.drawable.register_header,
                                                R.drawable.register_header);
                                mImageLoader
                                        .get(API.server
                                                        + object.optString("photo"),
                                                listener);
                                String sex = object.optString("sex");
                                // The codes "m" and "f" map to display words; any other value is
                                // shown as received.
                                if ("m".equals(sex)) {
                                    sex = "男";
                                } else if ("f".equals(sex)) {
                                    sex = "女";
                                }
                                fateSex.setText(String.format(
                                        getString(R.string.fate_sex), sex));
                                fateBirth.setText(String.format(
                                        getString(R.string.fate_birth),
                                        object.optString("displayBirthday")));

                                share.setVisibility(View.GONE);
                                detail.setVisibility(View.GONE);
                                shareLayout.setVisibility(View.GONE);
                                add.setVisibility(View.VISIBLE);
                                fateLayout.setVisibility(View.VISIBLE);
                                couponLayout.setVisibility(View.GONE);
                                // Kept for addFriend, which the add button reaches through
                                // fateDialog.
                                friendId = object.optString("id");
                            } else {
                                isOver = true;
                                playMusic(getFilesDir() + "/faild.mp3",
                                        true);// 未能抓住的声音
                                showNoMatchDialog();
                            }
                        } else {
                            // Other levels only free isOver, with no sound or message.
                            isOver = true;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("chenqian", error.toString());
                // Freeing isOver on a network error lets the player try the fate again.
                isOver = true;
            }
        }) {
            @Override
            protected Map<String, String> getParams()
                    throws com.android.volley.AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("authId", getSharedPreferences("magicBox", MODE_PRIVATE)
                        .getString("authId", ""));
                map.put("memberId",
                        getSharedPreferences("magicBox", MODE_PRIVATE)
                                .getString("memberId", ""));
                return map;
            };
        };
        queue.add(request);
    }

    /***
     * 播放提示音，失败音不打断正在播放的声音
     **/
    private void playMusic(String fileUrl, boolean isFailed) {
        // One MediaPlayer is reused for every sound and prepared synchronously from the local
        // file.
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
            boolean isPlay = true;
            // A failure sound never interrupts playback: the call does nothing while anything is
            // playing. A success sound always restarts the player, so it cuts off a failure sound.
            if (mediaPlayer.isPlaying()) {
                isPlay = !isFailed;
            }
            if (isPlay) {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(fileUrl);
                mediaPlayer.prepare();
                mediaPlayer.start();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A double tap within 500 ms catches the geometry under the finger directly, without the shake
     * sequence or the canCatch gate. Taps 800 ms apart catch nothing; the counters reset and the
     * next tap starts a new pair.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            count++;
            if (count == 1) {
                firClick = (int) System.currentTimeMillis();
            } else if (count == 2) {
                secClick = (int) System.currentTimeMillis();
                if (secClick - firClick < 500) {
                    // The play limit is checked before the hit test, so a double tap with no plays
                    // left only shows the message.
                    if (catchCount <= 0) {// 用户抓取次数达到极限
                        if (!chanceDialog.isShowing()) {
                            canCatch = false;
                            tsTextView.setText("您今天的游戏次数已经用完！");
                            chanceDialog.show();
                        }
                        count = 0;
                        firClick = 0;
                        secClick = 0;
                        return true;
                    }
                    IGeometry geo = velroraSDK
                            .getGeometryFromViewportCoordinates((int) event
                                    .getX(), (int) event.getY(), true);
                    if (geo != null) {
                        if (geo.getName().contains("coupons")) {// 优惠券
                            success(geo);
                        } else if (geo.getName().contains("fates") && isOver) {// 缘分
                            isOver = false;
                            catchFates();
                        }
                    }
                }
                // The counters reset after every second tap, whether or not anything was caught.
                count = 0;
                firClick = 0;
                secClick = 0;
            }
        }
        return true;
    }

    /**
     * Times of the first and the confirming shake, used for the 500 ms gaps in onSensorChanged.
     */
    private long firstShakeTime;
    private long secondShakeTime;
    /**
     * Pauses shake catching until the message is closed. If chanceDialog is already showing,
     * neither its text nor canCatch changes.
     */
    private void showNoMatchDialog() {
        if (!chanceDialog.isShowing()) {
            tsTextView.setText("未能匹配到缘分，请稍后再试！");
            chanceDialog.show();
            canCatch = false;
        }
    }

    /**
     * Result-dialog and friend-form buttons. Closing the result dialog in any branch restores
     * isOver through its dismiss listener.
     */
    class MyClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v == cancel) {
                couponDialog.dismiss();
            } else if (v == share) {
                couponDialog.dismiss();
                // showShare runs on the UI thread, after the dialog has been dismissed.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            showShare();
                        } catch (Exception e) {
                            Toast.makeText(GameArActivity.this, "分享失败！", Toast.LENGTH_SHORT).show();
                        }
                    };

                });
            } else if (v == detail) {
                Intent intent = new Intent();
                intent.setClass(GameArActivity.this, CouponDetailActivity.class);
                // couponId is the coupon last won in success. A fate result hides the detail
                // button, so only a coupon result can reach this branch.
                intent.putExtra("couponId", couponId);
                intent.putExtra("isPresent", true);
                GameArActivity.this.startActivity(intent);
                couponDialog.dismiss();
            } else if (v == add) {
                couponDialog.dismiss();
                // The result dialog closes before the friend form opens, so only one dialog is on
                // screen at a time.
                fateDialog.show();
            } else if (v == fateCancel) {
                fateDialog.dismiss();
            } else if (v == fateSure) {
                addFriend();
                verifyMessage.setText("");
                fateDialog.dismiss();
            }
        }
    }

}
