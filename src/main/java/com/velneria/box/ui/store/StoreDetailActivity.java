/*
 * Shows one store's detail page: initView binds the views and click handlers, and initData reads
 * storeId from the launching Intent and queues two POST requests on one Volley queue, one for the
 * store detail and one for its evaluations. The detail response fills the name, activity dates,
 * follow state, rating, logo, contact fields and up to three goods tiles, and the evaluation
 * response fills the comment list. Fields set by the detail response (store, account,
 * storeNameStr, isFollow) are later read by the click handlers, so the dial, map and chat actions
 * depend on that response having arrived. The follow toggle posts to the follow or cancel URL
 * according to isFollow. Returning from the comment screen with request code 10 reloads the
 * evaluations.
 */
package com.velneria.box.ui.store;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.velneria.box.API;
import com.velneria.box.R;
import com.velneria.box.adapter.CommentAdapter;
import com.velneria.box.base.BaseActivity;
import com.velneria.box.base.BaseTabFramework;
import com.velneria.box.model.Bean;
import com.velneria.box.model.Evaluation;
import com.velneria.box.model.Goods;
import com.velneria.box.model.Store;
import com.velneria.box.parser.BaseParser;
import com.velneria.box.parser.StoreEvaluationParser;
import com.velneria.box.parser.StoreParser;
import com.velneria.box.ui.LoginActivity;
import com.velneria.box.ui.message.IMMessageDetailActivity;
import com.velneria.box.ui.onSale.OnSaleDetailActivity;
import com.velneria.box.ui.product.ProductActivity;
import com.velneria.box.ui.product.ProductDetailActivity;
import com.velneria.box.util.BitmapCache;
import com.velneria.box.util.ListViewUtil;
import com.velneria.box.util.ScreenUtils;
import com.velneria.box.util.SharedConfig;
import com.velneria.box.view.ProcessDialog;
import com.telratix.android.common.util.TimeFormatUtil;
import com.telratix.android.common.view.NavigationView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreDetailActivity extends BaseActivity implements
		OnClickListener {

	/**
	 * Turns the detail response into a Bean<Store> whose level decides between filling the page
	 * and the session-timeout path.
	 */
	private StoreParser storeParser;
	private RelativeLayout storeDetLayout;
	private LinearLayout addressLayout, menus;
	private ScrollView scrollView;
	private NavigationView navigationView;
	private RequestQueue queue;
	private ImageLoader mImageLoader;
	private ImageView storeLogo;
	private TextView storeName, telephone, address, more_activity, moreProducts,
			activity, activityTime, contactStore, comment, commentNum,
			follow;
	private RatingBar ratingBar1;
	private FrameLayout menu1, menu2, menu3;
	/**
	 * The fixed order menu1, menu2, menu3 maps goods index i to layouts[i], and the array length
	 * of 3 caps how many goods tiles are filled.
	 */
	private FrameLayout[] layouts;
	private ListView commentListView;
	private ProcessDialog pDialog;
	private int maxShownEvaluations = 4;
	private Button moreComment;
	private LinearLayout moreCommentLayout;
	/**
	 * Reused buffer that each successful evaluation response clears and refills before it is
	 * copied into the adapter.
	 */
	private List<Evaluation> evaluations = new ArrayList<Evaluation>();
	private CommentAdapter commentAdapter;
	/**
	 * Null until the first successful detail response; the telephone, address and chat click cases
	 * read it.
	 */
	private Store store;
	private String storeId;
	private Drawable addFollow, followed;
	/**
	 * Chooses the URL and drawable the follow click uses; it is set from the store's attention
	 * flag and changed only by a successful follow response.
	 */
	private boolean isFollow;
	private String storeEvaluation = API.server + API.STORE_EVALUATION, followStore = API.server
			+ API.FOLLOW_STORE, cancelFollow = API.server + API.CANCEL_FOLLOW;
	/**
	 * Chat partner account taken from the raw detail JSON; it stays null if the response lacks the
	 * nested objects.
	 */
	String account;
	private String storeNameStr;

	@Override
	public int getContentView() {

		return R.layout.store_detail;
	}

	@Override
	public void initView() {

		storeParser = new StoreParser();
		// One queue is shared by the detail, evaluation and follow requests and by the image
		// loader built on it.
		queue = Volley.newRequestQueue(context);
		mImageLoader = new ImageLoader(queue, new BitmapCache());
		storeDetLayout = (RelativeLayout) findViewById(R.id.storeDetLayout);
		addressLayout = (LinearLayout) findViewById(R.id.addressLayout);
		scrollView = (ScrollView) findViewById(R.id.scrollview);
		navigationView = (NavigationView) findViewById(R.id.navigationView);
		storeLogo = (ImageView) findViewById(R.id.storeLogo);
		storeName = (TextView) findViewById(R.id.storeName);
		ratingBar1 = (RatingBar) findViewById(R.id.ratingBar1);
		telephone = (TextView) findViewById(R.id.telephone);
		address = (TextView) findViewById(R.id.address);
		activity = (TextView) findViewById(R.id.activity);
		activityTime = (TextView) findViewById(R.id.activityTime);
		menus = (LinearLayout) findViewById(R.id.menus);
		// 设置menu的高度
		int screenX = ScreenUtils.getScreenResolution(context).getWidth();
		LinearLayout.LayoutParams lp = (LayoutParams) menus.getLayoutParams();
		lp.height = screenX / 4;
		menus.setLayoutParams(lp);
		menu1 = (FrameLayout) findViewById(R.id.menu1);
		menu2 = (FrameLayout) findViewById(R.id.menu2);
		menu3 = (FrameLayout) findViewById(R.id.menu3);

		layouts = new FrameLayout[] { menu1, menu2, menu3 };

		commentListView = (ListView) findViewById(R.id.commentListView);

		contactStore = (TextView) findViewById(R.id.contactStore);
		comment = (TextView) findViewById(R.id.comment);
		commentNum = (TextView) findViewById(R.id.commentNum);
		moreComment = (Button) findViewById(R.id.moreComment);

		moreCommentLayout = (LinearLayout) findViewById(R.id.moreCommentLayout);

		follow = (TextView) findViewById(R.id.follow);

		more_activity = (TextView) findViewById(R.id.more_activity);
		moreProducts = (TextView) findViewById(R.id.more_product);

		telephone.setOnClickListener(this);
		more_activity.setOnClickListener(this);
		moreProducts.setOnClickListener(this);
		comment.setOnClickListener(this);
		addressLayout.setOnClickListener(this);
		contactStore.setOnClickListener(this);
		moreComment.setOnClickListener(this);
		// Bounds are set once here because setCompoundDrawables draws nothing for a drawable
		// without bounds; both drawables are reused on every follow toggle.
		addFollow = getResources().getDrawable(R.drawable.follow);
		addFollow.setBounds(0, 0, addFollow.getMinimumWidth(),
				addFollow.getMinimumHeight());
		followed = getResources().getDrawable(R.drawable.followed);
		followed.setBounds(0, 0, followed.getMinimumWidth(),
				followed.getMinimumHeight());
		// When already following, the click posts the cancel URL and shows addFollow with
		// following false; otherwise it posts the follow URL with the followed drawable and
		// following true.
		follow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (isFollow) {
					follow(cancelFollow, addFollow, "取消关注!", false);
				} else {
					follow(followStore, followed, "已关注!", true);
				}
			}
		});
		navigationView.setNavigateItemText(1002, "商家详情");
		navigationView.setNavigateItemBackground(1000, R.drawable.back);
		navigationView.setNavigateItemOnClickListener(1000,
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		// The adapter starts empty; getStoreEvaluation replaces its data list on each successful
		// response.
		commentAdapter = new CommentAdapter(this, R.layout.comment_list_item);
		commentListView.setAdapter(commentAdapter);

	}

	/**
	 * Shows the progress dialog and dismisses it on a success, a non-success level or a network
	 * error.
	 */
	private void getStoreDetail() {
		pDialog.show();

		StringRequest getStoreDetailReq = new StringRequest(Method.POST, API.server
				+ API.GET_STORE_DETAIL, new Listener<String>() {

			@Override
			public void onResponse(String response) {

				Log.i("StoreDetail", "response = " + response);
				Bean<Store> bean = storeParser.doParser(response);

				// Level "A" is treated as success; any other level only dismisses the dialog and,
				// when the session has timed out, sends the user to login.
				if ("A".equals(bean.getLevel())) {
					try {
						// The chat account is read from the raw JSON
						// (businessers.accountor.account) rather than from the parsed Store. The
						// contact button later passes it as the chat partner name; without
						// either object it stays null.
						JSONObject js = new JSONObject(response);
						JSONObject businessers = js.getJSONObject("businessers");
						JSONObject accountor = businessers
								.getJSONObject("accountor");
						account = accountor.optString("account");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					store = bean.getEntry();
					storeNameStr = store.getStoreName();
					storeName.setText(storeNameStr);
					if (store.getStoreActivity() != null) {
					activity.setText(store.getStoreActivity());
					// Start and finish strings pass through TimeFormatUtil.getTime into a numeric
					// string, which is parsed as a long and formatted back as yyyy.MM.dd for the
					// date-range text.
					long startTime = Long.parseLong(TimeFormatUtil.getTime(store
							.getStartTime(), "yyyy-MM-dd HH:mm:s"));
					long endTime = Long.parseLong(TimeFormatUtil.getTime(store
							.getFinishTime(), "yyyy-MM-dd HH:mm:s"));
					activityTime.setText("活动时间："
							+ TimeFormatUtil.getStrTime(startTime,
									"yyyy.MM.dd")
							+ " 至  "
							+ TimeFormatUtil.getStrTime(endTime,
									"yyyy.MM.dd"));
					}else{
						activity.setText("暂无活动！敬请期待！");
					}
					// Only "Y" counts as followed; any other value, including null, shows the
					// add-follow state.
					if ("Y".equals(store.getIsAttention())) {
						follow.setCompoundDrawables(null, followed, null, null);
						follow.setText("已关注");
						isFollow = true;
					} else {
						follow.setCompoundDrawables(null, addFollow, null, null);
						follow.setText("关注");
						isFollow = false;
					}
					// Float.parseFloat is applied to getStarNum, so a non-numeric star value
					// throws here. Without businessers there is none and no rating is set.
					if (store.getStarNum() != null)
						ratingBar1.setRating(Float.parseFloat(store.getStarNum()));
					ImageLoader.ImageListener listener = ImageLoader
							.getImageListener(storeLogo,
									R.drawable.default_icon,
									android.R.drawable.ic_delete);
					// The logo path is relative to API.server; default_icon shows while loading
					// and ic_delete if the load fails.
					mImageLoader.get(API.server + store.getStoreLogo(),
							listener);
					telephone.setText(store.getTelephone());
					address.setText(store.getAddress());
					List<Goods> goods = store.getList();
					// With an empty goods list the whole menu row is hidden and the more-products
					// link stays in its layout state.
					if (goods.size() > 0) {
						moreProducts.setVisibility(View.VISIBLE);
						int width = ScreenUtils.getScreenResolution(context)
								.getWidth();

						// The first three goods fill the three menu frames in list order, goods
						// index i in layouts[i]; more_product lists the rest.
						for (int i = 0; i < goods.size() && i < layouts.length; i++) {
							layouts[i].setVisibility(View.VISIBLE);

							LayoutParams params = (LayoutParams) layouts[i]
									.getLayoutParams();
							// Three tiles share the width minus 40 px, with integer division; e.g.
							// width 1080 gives 346 px wide and 346*4/5 = 276 px tall.
							params.width = (width - 40) / 3;
							params.height = ((width - 40) / 3) * 4 / 5;
							layouts[i].setLayoutParams(params);
							// Each frame holds the product image as child 0 and, as child 1, a
							// marker made visible when the goods item is on sale.
							ImageView imageView = (ImageView) layouts[i]
									.getChildAt(0);
							if ("Y".equals(goods.get(i).getIsSale())) {
							layouts[i].getChildAt(1).setVisibility(View.VISIBLE);
							}
							ImageLoader.ImageListener listener2 = ImageLoader
									.getImageListener(imageView,
											R.drawable.default_icon,
											R.drawable.default_icon);
							mImageLoader.get(
									API.server
											+ goods.get(i).getGoodsLogoPath(),
									listener2);
							// Each tile gets its own listener holding that item's id and sale
							// flag, so the target screen is chosen per item.
							Myclick myclick = new Myclick(goods.get(i).getGoodsId(), goods.get(i).getIsSale());
							layouts[i].setOnClickListener(myclick);
						}
					} else {
						menus.setVisibility(View.GONE);
					}
					pDialog.dismiss();
					storeDetLayout.setVisibility(View.VISIBLE);
					
				} else {
					pDialog.dismiss();
					// On timeout the login screen opens and FINISH_HOME_TAB is broadcast, but this
					// activity itself is not finished here.
					if("Y".equals(bean.getSessionTimeout())){
						prompt("会话已过期，请重新登录!");
						Intent intent = new Intent();
						intent.setClass(context, LoginActivity.class);
						startActivity(intent);
						sendBroadcast(new Intent(BaseTabFramework.FINISH_HOME_TAB));
					}
				}
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError e) {
				e.printStackTrace();
				pDialog.dismiss();
			}
		}) {

			// Every request sends authId and memberId from preferences, defaulting to empty
			// strings, plus storeId as businesserId.
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("authId", preferences().getString("authId", ""));
				params.put("businesserId", storeId);
				params.put("memberId", preferences().getString("memberId", ""));

				Log.i("StoreDetail", "storeId :" + storeId);
				Log.i("StoreDetail", "memberId:" + preferences().getString("memberId", ""));
				return params;
			}
		};

		queue.add(getStoreDetailReq);
	}

	/**
	 * Runs without the progress dialog, and network errors are ignored, so a failed load leaves
	 * the previous list on screen.
	 */
	private void getStoreEvaluation() {
		StringRequest storeEvaluationRes = new StringRequest(Method.POST,
				storeEvaluation, new Listener<String>() {

					@Override
					public void onResponse(String response) {
						BaseParser<Evaluation> baseParser = new StoreEvaluationParser();
						Bean<Evaluation> bean = baseParser.doParser(response);

						if ("A".equals(bean.getLevel())) {
							// The header shows the server's total count, which can differ from the
							// number of rows kept below.
							commentNum.setText("(" + bean.getTotal() + ")");
							// At most maxShownEvaluations (4) evaluations are kept for this page. The header still
							// shows the server's total, and the more button appears only when the
							// returned list exceeds maxShownEvaluations.
							int total = bean.getList().size();
							// E.g. 6 returned rows show the more button and keep 4; 3 returned
							// rows keep all 3 and leave the button's visibility unchanged.
							if (total > maxShownEvaluations) {
								moreCommentLayout
										.setVisibility(View.VISIBLE);
								total = maxShownEvaluations;
							}
							evaluations.clear();
							for (int i = 0; i < total; i++) {
								evaluations.add(bean.getList().get(i));
							}
							// The adapter's list is replaced wholesale, then commentListView's
							// height is recalculated through ListViewUtil and the ScrollView is
							// moved back to the top.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									commentAdapter.getDataList().clear();
									commentAdapter.getDataList().addAll(
											evaluations);
									commentAdapter.notifyDataSetChanged();
									ListViewUtil
											.setListViewHeightBasedOnChildren(commentListView);
									scrollView.smoothScrollTo(0, 0);
								}
							});
							
						} else {
							// Unlike the detail request, a timeout here also finishes this
							// activity after starting login and broadcasting FINISH_HOME_TAB.
							prompt(bean.getMsgContent());
							if("Y".equals(bean.getSessionTimeout())){
								Intent intent = new Intent();
								intent.setClass(context, LoginActivity.class);
								startActivity(intent);
								sendBroadcast(new Intent(BaseTabFramework.FINISH_HOME_TAB));
								finish();
							}
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError e) {

					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("authId", preferences().getString("authId", ""));
				params.put("memberId", preferences().getString("memberId", ""));
				params.put("businesserId", storeId);
				return params;
			}

		};
		queue.add(storeEvaluationRes);
	}

	@Override
	public void initData() {

		pDialog = new ProcessDialog(context);
		// The id is sent as businesserId by all three requests and passed on to the comment,
		// product and comment-list screens.
		storeId = getIntent().getStringExtra("storeId");
		// Both requests are queued back to back and handled independently, so their responses can
		// arrive in either order.
		getStoreDetail();
		getStoreEvaluation();
	}

	@Override
	public void onClick(View v) {
		// Cases that break share the startActivity at the end; cases that return start their own
		// Intent or use startActivityForResult.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.moreComment:
			intent.putExtra("businesserId", storeId);
			intent.setClass(context, CommentActivity.class);
			break;
		case R.id.comment:
			intent.putExtra("businessId", storeId);
			intent.setClass(context, StoreCommentActivity.class);
			// Request code 10 matches onActivityResult, which reloads the evaluations when this
			// screen returns.
			startActivityForResult(intent, 10);
			return;
		case R.id.telephone:
			// ACTION_DIAL opens the dialer with the store's number filled in without placing the
			// call.
			String number = "tel://" + store.getTelephone();
			Intent call = new Intent(Intent.ACTION_DIAL, Uri.parse(number));
			startActivity(call);
			return;
		case R.id.addressLayout:
			intent.setClass(context, StoreMapActivity.class);
			// Coordinates are stored as strings on the store and parsed to doubles for the map
			// screen.
			intent.putExtra("longitude",
					Double.parseDouble(store.getLongitude()));
			intent.putExtra("latitude", Double.parseDouble(store.getLatitude()));
			break;
		case R.id.more_product:
			intent.putExtra("businessId", storeId);
			intent.putExtra("businessName", storeNameStr);
			intent.setClass(context, ProductActivity.class);
			break;

		case R.id.contactStore:
			 /**
			 * 进入个人消息界面
			 */
			 intent.setClass(context,
			 IMMessageDetailActivity.class);
			 // The chat screen gets the account from the raw JSON as the partner, the store name
			 // as nickname and the logo path as the head image.
			 intent.putExtra(SharedConfig.FRIEND_NAME, account);
			 intent.putExtra(SharedConfig.IM_MESSAGEFROM, 2);
			 intent.putExtra(SharedConfig.IM_NICK, storeNameStr);
			 intent.putExtra(SharedConfig.IM_HEADIMGPAHT,
			 store.getStoreLogo());
			 startActivity(intent);
			return;
		default:
			break;
		}
		startActivity(intent);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Any return with code 10 reloads the evaluations, whatever the result code.
		if (requestCode == 10) {
			getStoreEvaluation();
		}
	}

	/**
	 * Opens the on-sale detail screen for sale items and the product detail screen, with the store
	 * name, for all others.
	 */
	class Myclick implements OnClickListener{

		String goodsId;
		String isSale;
		
		public Myclick(String goodsId,String isSale){
			this.goodsId = goodsId;
			this.isSale=isSale;
		}
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.putExtra("goodsId", goodsId);
			if("Y".equals(isSale)){
				intent.setClass(context, OnSaleDetailActivity.class);
			}else{
				intent.putExtra("storeName", storeNameStr);
				intent.setClass(context, ProductDetailActivity.class);
			}
			startActivity(intent);
		}

	}
	/**
	 * Sends a follow or unfollow POST to url. On success it shows drawable, sets isFollow to following
	 * and prompts text.
	 */
	private void follow(String url, final Drawable drawable,final String text,final boolean following) {

		// The dialog is dismissed on a success, a non-success level and a network error alike.
		pDialog.show();
		StringRequest request = new StringRequest(Method.POST, url,
				new Listener<String>() {

					@Override
					public void onResponse(String arg0) {
						// Only the level and message content of the parsed bean are read.
						BaseParser<Bean> baseParser = new BaseParser<Bean>();
						Bean bean = baseParser.doParser(arg0);
						if ("A".equals(bean.getLevel())) {
							pDialog.dismiss();
							follow.setCompoundDrawables(null, drawable, null, null);
							if(following){
								follow.setText("已关注");
							}else{
								follow.setText("关注");
							}
							// Updated only on success, so after a failed request the next click
							// posts the same URL again.
							isFollow = following;
							prompt(text);
						} else {
							pDialog.dismiss();
							prompt(bean.getMsgContent());
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						Log.i("StoreDetail", arg0.toString());
						pDialog.dismiss();
						prompt("操作失败！");
					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("authId", preferences().getString("authId", ""));
				map.put("memberId", preferences().getString("memberId", ""));
				map.put("businesserId", storeId);
				return map;
			}

		};
		queue.add(request);
	}
}
