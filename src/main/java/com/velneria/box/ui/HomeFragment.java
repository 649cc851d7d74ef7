/*
 * Home tab: fetches a list of ads from the server and shows each one as a page in an
 * auto-advancing carousel, and fills a grid of trade categories from a locally saved list. Tapping
 * an ad opens a product, a store or a web page. initView creates the Volley queue, sizes the pager
 * and requests the ads; the response handler stores them in advertisements and calls showAds,
 * which builds the pages. Pull-to-refresh repeats the request. Between onStart and onStop a
 * background task moves the carousel every five seconds through handler, and the city button opens
 * a picker whose choice is saved in preferences under "city".
 */
package com.velneria.box.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.velneria.box.API;
import com.velneria.box.MyApplication;
import com.velneria.box.R;
import com.velneria.box.adapter.TypeAdapter;
import com.velneria.box.base.BaseFragment;
import com.velneria.box.base.BaseTabFramework;
import com.velneria.box.model.Advertisement;
import com.velneria.box.model.Bean;
import com.velneria.box.model.Trade;
import com.velneria.box.model.TradeObj;
import com.velneria.box.parser.AdParser;
import com.velneria.box.parser.BaseParser;
import com.velneria.box.ui.product.ProductDetailActivity;
import com.velneria.box.ui.store.StoreActivity;
import com.velneria.box.ui.store.StoreDetailActivity;
import com.velneria.box.util.BitmapCache;
import com.velneria.box.util.SharedConfig;
import com.velneria.box.view.ChildViewPager;
import com.velneria.box.view.MyGridView;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;
import com.telratix.android.common.util.StringUtils;
import com.telratix.android.common.util.TimeUtil;
import com.telratix.android.common.view.NavigationView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class HomeFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Holds the located city as of the last initView; currentCity falls back to it when no city
     * has been saved.
     */
    public static String city;
    /**
     * Image loader backed by BitmapCache, created in initView on queue; showAds loads every ad
     * picture through it.
     */
    private ImageLoader mImageLoader;
    private ChildViewPager viewPager;
    private List<ImageView> imageViewList;
    ImageLoader imageLoader = new ImageLoader(this.queue, new ImageLoader.ImageCache() {

        @Override
        public void putBitmap(String url, Bitmap bitmap) {

        }

        @Override
        public Bitmap getBitmap(String url) {
            return null;
        }
    });
    /**
     * Index of the next carousel page; ViewPagerTask advances it on the executor thread and
     * handler applies it to the pager.
     */
    private int currentItem;
    /**
     * Created anew in each onStart and shut down in onStop, because a shut-down executor cannot be
     * scheduled again.
     */
    private ScheduledExecutorService scheduledExecutorService;
    /**
     * Receives the empty messages that ViewPagerTask sends, so the pager is moved on the handler's
     * thread rather than on the executor thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            viewPager.setCurrentItem(currentItem);

        }
    };
    private PageIndicator mIndicator;
    private NavigationView navigationView;
    private MyGridView typeGridView;
    private Button chooseCity;
    /**
     * Down-arrow drawable shown while the city picker is closed; imgOff is the up arrow shown
     * while it is open.
     */
    private Drawable imgOn;
    private Drawable imgOff;
    /**
     * Editor kept so onActivityResult can save the chosen city without opening a new one.
     */
    private SharedPreferences.Editor edit;
    /**
     * City shown on the button: the saved "city" preference, or the located city when none is
     * saved.
     */
    private String currentCity;
    private RequestQueue queue;
    /**
     * Last ad list received with level "A"; showAds and the tap handler both index into it.
     */
    private List<Advertisement> advertisements;
    private PullToRefreshScrollView refreshScrollView;
    private ScrollView scrollView;

    @Override
    public int getContentView() {
        return R.layout.home;
    }

    /**
     * Posts an authenticated request for the ad list. v is the fragment's root view, passed
     * through so showAds can find the page indicator. Volley calls the listeners on the main
     * thread, which lets the response handler touch views directly.
     */
    public void getAdImagePathsFromNet(final View v) {
        StringRequest getImagePathsRequest = new StringRequest(Request.Method.POST,
                API.server + API.GET_ADLIST, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                BaseParser<Advertisement> baseParser = new AdParser();
                Bean<Advertisement> bean = baseParser.doParser(response);
                // Level "A" is the only case that replaces advertisements and rebuilds the
                // carousel; any other level shows the server's message instead. Example: a reply
                // with level "B" and sessionTimeout "Y" shows the message, opens LoginActivity,
                // broadcasts FINISH_HOME_TAB and finishes the hosting activity.
                if ("A".equals(bean.getLevel())) {
                    advertisements = bean.getList();
                    showAds(v);
                } else {
                    prompt(bean.getMsgContent());
                    if ("Y".equals(bean.getSessionTimeout())) {
                        Intent intent = new Intent();
                        intent.setClass(context, LoginActivity.class);
                        startActivity(intent);
                        context.sendBroadcast(new Intent(BaseTabFramework.FINISH_HOME_TAB));
                        context.finish();
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures are only logged; the carousel keeps the pages it
                // already has, or stays empty on first load.
                Log.e("TAG", error.getMessage(), error);
            }
        }) {
            // Sends the stored authId as a form parameter, or an empty string when none has been
            // saved.
            protected Map<String, String> getParams()
                    throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("authId",preferences().getString("authId", ""));
                return params;
            }
        };
        // Tagging with the fragment lets onDestroy cancel every request this fragment queued with
        // a single cancelAll(this).
        getImagePathsRequest.setTag(this);
        queue.add(getImagePathsRequest);
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void initView(View v) {
        // The queue must exist before getAdImagePathsFromNet runs below, since that method adds
        // its request to it.
        queue = Volley.newRequestQueue(context);
        mImageLoader = new ImageLoader(queue, new BitmapCache());
        city = MyApplication.locationCity;
        // A saved city takes precedence over the freshly located one. It is written back under
        // "city" further down, so the key is present after this method.
        currentCity = preferences().getString("city", city);
        viewPager = (ChildViewPager) v.findViewById(R.id.view_pager);
        // Pager height comes from the saved "viewPagerHeight" preference, and is 0 if that was
        // never saved.
        android.widget.FrameLayout.LayoutParams lp = (android.widget.FrameLayout.LayoutParams) viewPager.getLayoutParams();
        lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
        lp.height = preferences().getInt("viewPagerHeight", 0);
        viewPager.setLayoutParams(lp);
        getAdImagePathsFromNet(v);


        refreshScrollView = (PullToRefreshScrollView) v.findViewById(R.id.scroll_view_root);
        scrollView = refreshScrollView.getRefreshableView();
        // Only a pull down from the top triggers a refresh.
        refreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel(
                StringUtils.getString(context, R.string.last_refresh_time) + TimeUtil.getCurrentTime());
        // A pull re-requests the ads and resets the last-refresh label. The spinner is closed at
        // once, before the reply arrives, and the reply rebuilds the carousel when it lands.
        refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshBase refreshView) {
                getAdImagePathsFromNet(v);
                refreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新：" + TimeUtil.getCurrentTime());
                refreshScrollView.onRefreshComplete();
            }
        });

        // setCompoundDrawables draws each drawable at its own bounds, so both arrows get bounds
        // from their minimum size here; without bounds they would have no size and not show.
        imgOn = getResources().getDrawable(R.drawable.down_button);
        imgOn.setBounds(0, 0, imgOn.getMinimumWidth(), imgOn.getMinimumHeight());
        imgOff = getResources().getDrawable(R.drawable.up_button);
        imgOff.setBounds(0, 0, imgOff.getMinimumWidth(), imgOff.getMinimumHeight());
        chooseCity = (Button) v.findViewById(R.id.chooseCity);
        chooseCity.setCompoundDrawables(null, null, imgOn, null);
        chooseCity.setText(currentCity);
        chooseCity.setOnClickListener(this);
        edit = preferences().edit();
        edit.putString("city", currentCity);
        // commit writes synchronously; currentCity is stored even when it came from the located
        // city.
        edit.commit();

        typeGridView = (MyGridView) v.findViewById(R.id.showType);

        typeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each grid cell holds a Trade supplied by setTradeList. Its name and id go to
                // StoreActivity, and the same id is sent as both tradeId and tradeParentId.
                Trade trade = (Trade) parent.getItemAtPosition(position);
                Intent intent = new Intent(getActivity(), StoreActivity.class);
                intent.putExtra("tradeName", trade.getTradeName());
                intent.putExtra("tradeId", trade.getId());
                intent.putExtra("tradeParentId", trade.getId());
                startActivity(intent);
            }
        });
        navigationView = (NavigationView) v.findViewById(R.id.navigationView);
        navigationView.setNavigateItemText(1002, getString(R.string.home));

    }

    /**
     * Fills the category grid from the trade list saved through SharedConfig. If nothing is saved,
     * or the saved object has no list, the grid keeps its current adapter. A fresh adapter is set
     * on each call, so repeated calls do not duplicate items.
     */
    private void setTradeList() {
        SharedConfig config = new SharedConfig(context);
        TradeObj tradeObj = config.readTradeList();
        if (tradeObj != null) {
            List<Trade> trades = tradeObj.getTrades();
            if (trades != null) {
                TypeAdapter typeAdapter = new TypeAdapter(context, R.layout.type_show_item);
                typeGridView.setAdapter(typeAdapter);
                typeAdapter.getDataList().clear();
                typeAdapter.getDataList().addAll(trades);
                typeAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Builds one page per ad and replaces the pager adapter, so every refresh rebuilds all pages.
     * imageViewList and advertisements share indexes, and onSingleTouch depends on that.
     */
    private void showAds(final View v) {
        // The 5 is only the initial capacity; one view is made for each ad, however many there
        // are.
        imageViewList = new ArrayList<ImageView>(5);
        for (int i = 0; i < advertisements.size(); i++) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // The same default_icon is shown while a picture loads and when loading fails.
            ImageLoader.ImageListener listener = ImageLoader.getImageListener(imageView, R.drawable.default_icon,
                    R.drawable.default_icon);
            Advertisement advertisement = advertisements.get(i);
            // Ad paths are relative and are resolved against API.server.
            mImageLoader.get(API.server + advertisement.getPath(), listener);
            imageViewList.add(imageView);
        }

        viewPager.setAdapter(new PagerAdapter() {

            @Override
            public int getCount() {
                return imageViewList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Pages reuse the stored ImageViews. instantiateItem adds one to the container and
                // destroyItem removes it again, so a view is never in the container twice.
                container.addView(imageViewList.get(position));
                return imageViewList.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // The indicator is bound after the new adapter is set, so it counts the new pages.
        mIndicator = (CirclePageIndicator) v.findViewById(R.id.home_indicator);
        mIndicator.setViewPager(viewPager);
        viewPager.setCurrentItem(0);
        viewPager.setOnSingleTouchListener(new ChildViewPager.OnSingleTouchListener() {

            @Override
            public void onSingleTouch() {
                // Dispatches on advertisementType. "goods" opens product details with goodsId,
                // "businesser" opens store details with businesserId, and "page" opens
                // WebPageActivity with pageId. Any other type ignores the tap.
                final Advertisement advertisement = advertisements.get(viewPager.getCurrentItem());

                if ("goods".equals(advertisement.getAdvertisementType())) {
                    Intent intent = new Intent(context, ProductDetailActivity.class);
                    intent.putExtra("goodsId", advertisement.getGoodsId());
                    context.startActivity(intent);
                } else if ("businesser".equals(advertisement.getAdvertisementType())) {
                    Intent intent = new Intent(context, StoreDetailActivity.class);
                    intent.putExtra("storeId", advertisement.getBusinesserId());
                    context.startActivity(intent);
                } else if ("page".equals(advertisement.getAdvertisementType())) {
                    Intent intent = new Intent(context, WebPageActivity.class);
                    intent.putExtra("pageId", advertisement.getPageId());
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public void initData() {
        // The grid is filled first, then the scroll view is moved back to the top on the UI
        // thread.
        setTradeList();
        context.runOnUiThread(new Runnable() {
            public void run() {
                scrollView.smoothScrollTo(0, 0);
            }
        });
    }

    @Override
    public void onStart() {

        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        // The first advance comes after 1 second, then one every 5 seconds at a fixed rate.
        scheduledExecutorService.scheduleAtFixedRate(new ViewPagerTask(), 1, 5, TimeUnit.SECONDS);
        super.onStart();
    }

    @Override
    public void onStop() {
        // shutdown stops any further runs from starting, so the carousel stops advancing while the
        // fragment is stopped.
        scheduledExecutorService.shutdown();
        super.onStop();
    }

    // Advances the ad carousel to the next page
    private class ViewPagerTask implements Runnable {

        @Override
        public void run() {
            // Reads the field once, so the null/empty check and the modulo below use the same list
            // even if showAds replaces it meanwhile.
            List<ImageView> images = imageViewList;
            if (images == null || images.isEmpty()) {
                return;
            }
            // Wraps around to the first page. Example: with 3 pages and currentItem 2, (2 + 1) % 3
            // gives 0. The empty check above keeps the divisor from being zero.
            currentItem = (currentItem + 1) % images.size();
            // The message is only a signal; handleMessage reads currentItem itself.
            handler.obtainMessage().sendToTarget();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == this.chooseCity) {
            Intent intent = new Intent();
            intent.setClass(context, CityActivity.class);
            intent.putExtra("currentCity", currentCity);
            // Request code 0; the reply is handled in onActivityResult, which also restores the
            // down arrow.
            startActivityForResult(intent, 0);
            chooseCity.setCompoundDrawables(null, null, imgOff, null);
            // Called right after starting the picker, so its custom enter and exit animations
            // replace the default transition.
            context.overridePendingTransition(R.anim.city_dialog_in_anim, R.anim.city_dialog_out_anim);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 0 is handled. With data, the city from the "currentCity" extra goes on
        // the button and into preferences under "city"; without data, only the arrow is reset to
        // down.
        if (resultCode == 0) {
            if (data != null) {
                String city = data.getStringExtra("currentCity");
                chooseCity.setText(city);
                edit.putString("city", city);
                edit.commit();
            }
            chooseCity.setCompoundDrawables(null, null, imgOn, null);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // A reply still on its way would build the carousel without an activity. A tab restored
        // but never shown has no queue.
        if (queue != null) {
            queue.cancelAll(this);
        }
        super.onDestroy();
    }
}
