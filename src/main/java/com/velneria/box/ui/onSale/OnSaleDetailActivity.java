/*
 * Shows one goods item: on start it POSTs for the item's detail, fills the text fields and cover
 * image, and only then asks for the store's comments, because that request needs the store id from
 * the detail response. The detail response sets goodsId, buessinessId, the price and name strings,
 * ifCollect and detailImages. The click handlers read these fields later to start the purchase,
 * store and comment screens, toggle the collect state, open the image pager dialog, and save the
 * image on the current page to the gallery. initView must create the views and pDialog before
 * initData runs, because loadGoodsInfo shows pDialog and writes into those views.
 */
package com.velneria.box.ui.onSale;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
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
import com.velneria.box.parser.BaseParser;
import com.velneria.box.parser.OnSaleDetailParser;
import com.velneria.box.parser.StoreEvaluationParser;
import com.velneria.box.ui.LoginActivity;
import com.velneria.box.ui.store.CommentActivity;
import com.velneria.box.ui.store.StoreDetailActivity;
import com.velneria.box.util.BitmapCache;
import com.velneria.box.util.ListViewUtil;
import com.velneria.box.util.ScreenUtils;
import com.velneria.box.view.ProcessDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.telratix.android.common.view.NavigationView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * Shows one goods item by the "goodsId" intent extra: detail, image pager dialog, collect toggle,
 * the first maxShownComments store comments and image saving. Every request goes through the Volley queue built
 * in initData, so initData must run before any of them.
 */
public class OnSaleDetailActivity extends BaseActivity implements View.OnClickListener{
	private TextView lone1,price,lable,descripation,buy,storeName,storeAddress,commentNum;
	private NetworkImageView image;
	private ListView commentListView;
	private NavigationView navigationView;
	private RequestQueue queue;
	private Dialog dialog;
	private ViewPager viewPager;
	private List<NetworkImageView> imageViewList;
	/**
	 * goodsId comes from the intent in loadGoodsInfo. The other four stay null until a successful
	 * detail response, and the buy, address and more-comment taps pass them on as extras.
	 */
	private String goodsId,lableStr,priceStr,goodsNum,buessinessId;
	
	private LinearLayout collectLayout,address,buyLayout,moreCommentLayout;
	private CommentAdapter commentAdapter;
	private Button moreComment;
	
	/**
	 * Upper bound on how many comments the preview list holds. The full list is on the screen that
	 * moreComment opens.
	 */
	private int maxShownComments=4;
	private List<Evaluation> evaluations=new ArrayList<Evaluation>();
	
	private View photoDialogView;
	private TextView photoIndex;
	private RelativeLayout productLayout;
	
	private Drawable collected;
	private ProcessDialog pDialog;
	private ScrollView scrollView;
	
	private LinearLayout linearlayout;
	
	private String url=API.server+API.FINDGOODSDETAILFORPHONE;
	private String addCollectUrl=API.server+API.GOODSMEMBERATTENTION;
	private String cancelCollectUrl=API.server+API.CANCELGOODSMEMBERATTENTION;
	private String storeEvaluationUrl=API.server + API.STORE_EVALUATION;
	
	/**
	 * Empty until the detail response arrives; until then a tap on the image area opens nothing.
	 */
	private String[] detailImages={};
	/**
	 * Set to false after the first tap on the image area, so the pager, its image views and the
	 * dialog window are built only once.
	 */
	private boolean photoDialogNotBuilt=true;
	/**
	 * Pager page whose image the save button downloads. onPageScrolled updates it, and it starts
	 * at 0 for the first image.
	 */
	private int currentPhotoIndex=0;
	private TextView productCollect;
	private Drawable collect;
	/**
	 * Mirrors the server's collect state: set from isCollect in the detail response, then changed
	 * by collect() and onClick.
	 */
	private boolean ifCollect=false;
	private TextView imgCount;
	/**
	 * Shared loader for the pager images, built in initData on the same queue. The cover image
	 * uses its own loader.
	 */
	private ImageLoader mImageLoader ;
	private TextView saveImg;
	private AsyncHttpClient asyncHttpClient;

	private TextView goodsPrice;
	@Override
	public int getContentView() {
		return R.layout.activity_product_details;
	}

	@Override
	public void initView() {
		navigationView = (NavigationView) findViewById(R.id.navigationView);
		navigationView.setNavigateItemBackground(1000, R.drawable.back);
		navigationView.setNavigateItemText(1002,getResources().getString(R.string.P_onsale_detail));
		navigationView.setNavigateItemOnClickListener(1000, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OnSaleDetailActivity.this.finish();
			}
		});
		asyncHttpClient=new AsyncHttpClient();
		collect=getResources().getDrawable(R.drawable.collect);
		// setCompoundDrawables draws a drawable only within bounds that were already set, so both
		// icons get their intrinsic minimum size here once and are reused on every toggle.
		collect.setBounds(0, 0, collect.getMinimumWidth(), collect.getMinimumHeight());
		collected=getResources().getDrawable(R.drawable.collect_pressed);
		collected.setBounds(0, 0, collected.getMinimumWidth(), collected.getMinimumHeight());
		linearlayout=(LinearLayout) findViewById(R.id.linearlayout);
		productLayout=(RelativeLayout) findViewById(R.id.productLayout);
		// The product image area is three fifths of the screen width tall; a 1080-pixel-wide
		// screen gives 1080*3/5 = 648 pixels.
		int width =ScreenUtils.getScreenResolution(context).getWidth();
		RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) productLayout.getLayoutParams();
		params.height=width*3/5;
		productLayout.setLayoutParams(params);
		image=(NetworkImageView) findViewById(R.id.productImg);
		imgCount=(TextView) findViewById(R.id.imgCount);
		storeName=(TextView) findViewById(R.id.storeName);
		lable=(TextView) findViewById(R.id.productLable);
		price=(TextView) findViewById(R.id.productPrice);
		goodsPrice=(TextView) findViewById(R.id.goodsPrice);
		descripation=(TextView) findViewById(R.id.productDes);
		storeAddress=(TextView) findViewById(R.id.storeAddress);
		storeMobile=(TextView) findViewById(R.id.storeMobile);
		buy=(TextView) findViewById(R.id.productBuy);
		buyLayout=(LinearLayout) findViewById(R.id.buyLayout);
		collectLayout=(LinearLayout) findViewById(R.id.collectLayout);
		address=(LinearLayout) findViewById(R.id.address);
		productCollect=(TextView) findViewById(R.id.productCollect);
		lone1=(TextView) findViewById(R.id.lone1);
		commentListView=(ListView) findViewById(R.id.commentListView);
		commentNum=(TextView) findViewById(R.id.commentNum);
		moreComment=(Button) findViewById(R.id.moreComment);
		moreCommentLayout=(LinearLayout) findViewById(R.id.moreCommentLayout);
		scrollView=(ScrollView) findViewById(R.id.scrollview);
		buyLayout.setOnClickListener(this);
		productLayout.setOnClickListener(this);
		collectLayout.setOnClickListener(this);
		address.setOnClickListener(this);
		moreComment.setOnClickListener(this);
		commentAdapter=new CommentAdapter(OnSaleDetailActivity.this, R.layout.comment_list_item);
		commentListView.setAdapter(commentAdapter);
		// Inflated once and kept. buildPhotoDialog binds the pager and save button from this view.
		photoDialogView=getLayoutInflater().inflate(R.layout.dialog_photos_show, null);
		// Created here so loadGoodsInfo can show it as soon as initData runs.
		pDialog=new ProcessDialog(context);

	}

	@Override
	public void initData() {
		// Every request in this activity is added to this queue, so it must exist before
		// loadGoodsInfo, collect or getStoreEvaluation runs.
		queue = Volley.newRequestQueue(context);
		mImageLoader = new ImageLoader(queue, new BitmapCache());
		loadGoodsInfo();
	}
	
	
	
	/**
	 * 收藏和取消收藏
	 * @param url
	 * @param icon 
	 */
	private void collect(final String url, final Drawable icon,final  String msg,final boolean collectedAfter){
		// On level "A", shows the given drawable and message and sets ifCollect to collectedAfter; on any
		// failure ifCollect goes back to !collectedAfter. A session timeout sends the user to login.
		StringRequest request=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// The response is parsed only for its level and session-timeout flag. "A" means
				// success; any other level is treated as failure.
				BaseParser baseParser=new BaseParser();
				Bean bean=baseParser.doParser(response);
				String level=bean.getLevel();
				if ("A".equals(level)) {
					pDialog.dismiss();
					productCollect.setCompoundDrawables(icon, null, null, null);
					prompt(msg);
					ifCollect=collectedAfter;
					if (collectedAfter) {
						productCollect.setText("已收藏");
					}else {
						productCollect.setText("收藏");
					}
				}else {
					pDialog.dismiss();
					ifCollect=!collectedAfter;
					if ("Y".equals(bean.getSessionTimeout())) {
						prompt("会话已过期，请重新登录!");
						Intent intent = new Intent();
						intent.setClass(context, LoginActivity.class);
						startActivity(intent);
						sendBroadcast(new Intent(BaseTabFramework.FINISH_HOME_TAB));
					}
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				Log.i("devlog", arg0.toString());
				pDialog.dismiss();
				ifCollect=!collectedAfter;
				prompt("请求服务器失败！");
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map=new HashMap<String, String>();
				// When preferences hold no login, authId and memberId go out as empty strings and
				// the server decides the result.
				map.put("authId", preferences().getString("authId", ""));
				map.put("memberId", preferences().getString("memberId", ""));
				map.put("goodsId", goodsId);
				return map;
			}
		};
		queue.add(request);
	}
	
	/**
	 * 获取商品详情
	 */
	private void loadGoodsInfo(){
		pDialog.show();
		 // Read here and kept in the field, because collect() and the buy tap send the same
		 // goodsId later.
		 goodsId=getIntent().getStringExtra("goodsId");
		StringRequest request=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.i("devlog", response);
				OnSaleDetailParser onDetailParser = new OnSaleDetailParser();
				Bean<Goods> goodsDetailInfo  = onDetailParser.doParser(response);
				String level = goodsDetailInfo.getLevel();
				if ("A".equals(level)) {
					pDialog.dismiss();
					// The content, the buy label and lone1 become visible only after a successful
					// detail response, so a failed load shows only the prompt.
					linearlayout.setVisibility(View.VISIBLE);
					buy.setVisibility(View.VISIBLE);
					lone1.setVisibility(View.VISIBLE);
					Goods goods = goodsDetailInfo.getEntry();
					// The comment request runs from here because its getParams needs buessinessId,
					// which is known only at this point.
					buessinessId = goods.getBuessiness().getId();
					getStoreEvaluation();
					storeName .setText(goods.getBuessiness().getName());
					lableStr = goods.getGoodsName();
					priceStr = goods.getGoodsSellPrice();
					goodsNum = goods.getGoodsNum();
					lable.setText(lableStr);
					price.setText(priceStr);
					goodsPrice.setText(goods.getGoodsPrice()+"元");
					// setFlags replaces the paint's flag set with strike-through, so the original
					// price is drawn crossed out next to the sell price.
					goodsPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); 
					storeAddress.setText(String.format(getString(R.string.onsale_address),goods.getBuessiness().getAddress()));
					storeMobile.setText(String.format(getString(R.string.onsale_tell),goods.getBuessiness().getTell()));
					descripation.setText(goods.getGoodsDetail());
					// Only "Y" counts as collected; any other value, null included, shows the
					// empty icon and sets ifCollect to false.
					if ("Y".equals(goods.getIsCollect())) {
						productCollect.setText("已收藏");
						productCollect.setCompoundDrawables(collected, null, null, null);
						ifCollect=true;
					}else {
						productCollect.setText("收藏");
						productCollect.setCompoundDrawables(collect, null, null, null);
						ifCollect=false;
					}
					String path=goods.getGoodsLogoPath();
					// The path holds image paths joined by ':' with one trailing character, which
					// is cut off before splitting; "a.jpg:b.jpg:" gives ["a.jpg", "b.jpg"] and the
					// label "共2幅图". An empty path makes substring throw.
					detailImages=path.substring(0, path.length()-1).split(":");
					imgCount.setText("共"+detailImages.length+"幅图");
					ImageLoader coverImageLoader = new ImageLoader(queue, new BitmapCache());
					image.setDefaultImageResId(R.drawable.default_icon);
					image.setErrorImageResId(R.drawable.default_icon_large);
					// The first split entry is the cover image; each entry is relative and is
					// prefixed with API.server.
					image.setImageUrl(API.server+detailImages[0], coverImageLoader);
				}else {
					pDialog.dismiss();
					prompt(goodsDetailInfo.getMsgContent());
					// On a session timeout the login screen opens and FINISH_HOME_TAB is
					// broadcast, but this activity stays open, unlike in getStoreEvaluation.
					if("Y".equals(goodsDetailInfo.getSessionTimeout())){
						Intent intent = new Intent();
						intent.setClass(context, LoginActivity.class);
						startActivity(intent);
						context.sendBroadcast(new Intent(BaseTabFramework.FINISH_HOME_TAB));
					}
				}
                
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				Log.i("devlog", arg0.toString());
				pDialog.dismiss();
				prompt("请求服务器失败！");
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map=new HashMap<String, String>();
				map.put("authId", preferences().getString("authId", ""));
				map.put("memberId", preferences().getString("memberId", ""));
				map.put("goodsId", goodsId);
				return map;
			}
		};
		queue.add(request);
	}

	@Override
	public void onClick(View view) {
		// Each branch compares the clicked view by identity. saveImg stays null until
		// buildPhotoDialog runs, so that branch can match only after the dialog exists.
		if (view==buyLayout) {
			Intent intent=new Intent();
			intent.putExtra("lable", lableStr);
			intent.putExtra("price", priceStr);
			intent.putExtra("goodsNum", goodsNum);
			intent.putExtra("goodsId", goodsId);
			intent.putExtra("businesserId", buessinessId);
			intent.setClass(context, PurchaseActivity.class);
			startActivity(intent);
		}else if (view==productLayout && detailImages.length>0) {
			// Builds the dialog only on the first tap once the detail gave the images. Later taps
			// only show it again.
			if (photoDialogNotBuilt) {
				buildPhotoDialog(photoDialogView);
				photoDialogNotBuilt=false;
			}
			dialog.show();
		}else if (view==address) {
			Intent intent=new Intent(context, StoreDetailActivity.class);
			intent.putExtra("storeId", buessinessId);
			startActivity(intent);
		}else if (view==collectLayout) {
			// ifCollect picks the request. Cancel passes the empty icon and false. Add passes the
			// filled icon and true; a failed add sets ifCollect back to false.
			if (ifCollect) {
				pDialog.show();
				collect(cancelCollectUrl, collect,getStringResource(R.string.P_collect_cancel) , false);
			}else {
				pDialog.show();
				collect(addCollectUrl, collected, getStringResource(R.string.P_collect_success), true);
				ifCollect=true;
			}
		}else if (view==saveImg) {
			pDialog.show();
			// Downloads the image on the page the pager last reported, e.g. index 1 is the second
			// split entry.
			String urlString=API.server+detailImages[currentPhotoIndex];
			
			asyncHttpClient.get(urlString, new AsyncHttpResponseHandler() {
				
				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					// The raw bytes are decoded to a bitmap and written into the media store with
					// a fixed title and description; the success prompt goes through mHandler.
					Bitmap bitmap=BitmapFactory.decodeByteArray(arg2, 0, arg2.length);
					MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "title", "description");
					pDialog.dismiss();
					mHandler.sendEmptyMessage(1);
				}
				
				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2,
						Throwable arg3) {
					Toast.makeText(getApplicationContext(), "加载网络图片出错",  Toast.LENGTH_SHORT).show();
					pDialog.dismiss();
				}
			});
			
		}
		else if (view==moreComment) {
			Intent intent=new Intent();
			intent.putExtra("businesserId", buessinessId);
			intent.setClass(context, CommentActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * Shows the save-success prompt when it gets message 1, the only code the save branch sends.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what==1) {
				prompt("图片已成功保存至手机！");
			}
		}
	};
	
	private TextView storeMobile;
	
	/**
	 * Binds the pager, index label and save button from the view inflated in initView, makes one
	 * NetworkImageView per entry in detailImages, and puts the view into a full-screen dialog. The
	 * caller shows the dialog.
	 */
	private Dialog buildPhotoDialog(View view){
		dialog=new Dialog(context, R.style.bleckFrameWindowStyle);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		viewPager=(ViewPager) view.findViewById(R.id.dialog_view_pager);
		photoIndex=(TextView) view.findViewById(R.id.numPhoto);
		saveImg=(TextView) view.findViewById(R.id.saveImg);
		saveImg.setOnClickListener(this);
		// The capacity of 3 is only an initial size; the list grows to detailImages.length
		// entries.
		imageViewList=new ArrayList<NetworkImageView>(3);
		for (int i = 0; i < detailImages.length; i++) {
			NetworkImageView imageView=new NetworkImageView(this);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			imageView.setDefaultImageResId(R.drawable.default_icon);
			imageView.setErrorImageResId(android.R.drawable.ic_delete);
			imageView.setImageUrl(API.server+detailImages[i], mImageLoader);
			// Tapping an image closes the dialog and returns the pager to page 0, so the next
			// opening starts at the first image. Closing by an outside touch does not reset the
			// page.
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (dialog.isShowing()) {
						dialog.dismiss();
						viewPager.setCurrentItem(0);
					}
				}
			});
			imageViewList.add(imageView);
		}
		// Pages are the prebuilt image views: instantiateItem attaches the view at that position,
		// and destroyItem detaches it so the same view can be attached again later.
		viewPager.setAdapter(new PagerAdapter() {
			
			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
			
			@Override
			public int getCount() {
				return imageViewList.size();
			}
			
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view==object;
			}
			
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(imageViewList.get(position));
				return imageViewList.get(position);
			}
		});
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				
			}
			
			@Override
			public void onPageScrolled(int position, float arg1, int arg2) {
				// onPageScrolled reports the leftmost visible page, so currentPhotoIndex and the "n/total"
				// label follow it during a swipe. Page 0 shows "1/3" with three images.
				currentPhotoIndex=position;
				if (position==0) {
					photoIndex.setText("1"+"/"+imageViewList.size());
				}else {
					photoIndex.setText((position+1)+"/"+imageViewList.size());
				}
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		// Set once here because onPageScrolled reports nothing until the user swipes; with 3
		// images this shows "1/3".
		photoIndex.setText("1"+"/"+imageViewList.size());
		dialog.setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// The window attributes are overridden after setContentView so the dialog fills the whole
		// screen from the top-left corner, not just the wrap-content height of the layout.
		Window window = dialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = 0;
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		wl.height = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(wl);
		// An outside touch cancels the dialog, but the dialog object is kept and shown again on
		// the next tap.
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}
	@Override
	public void onStop() {
		super.onStop();
		// Volley's cancelAll(Object) cancels queued or running requests whose tag equals this
		// activity; cancelled requests deliver no callback.
		queue.cancelAll(this);
	}
	
	/**
	 * Loads the store's comments for buessinessId, shows the total count, and fills the adapter
	 * with at most maxShownComments entries. A session timeout also finishes this activity.
	 */
	private void getStoreEvaluation() {
		StringRequest storeEvaluationRes = new StringRequest(Request.Method.POST, storeEvaluationUrl, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.i("devlog", "response : " + response);
				BaseParser<Evaluation> evaluationParser = new StoreEvaluationParser();
				Bean<Evaluation> evaluationBean = evaluationParser.doParser(response);
				String level = evaluationBean.getLevel();
				if ("A".equals(level)) {
					// The count shows the server's total, which can be larger than the number of
					// rows listed; a total of 12 with 4 rows shows "(12)".
					commentNum.setText("("+evaluationBean.getTotal()+")");
					int size = evaluationBean.getList().size();
					// The "more" entry appears only when the list holds more than maxShownComments items. Exactly
					// maxShownComments keeps it hidden.
					if (size > maxShownComments) {
						moreCommentLayout.setVisibility(View.VISIBLE);
						size = maxShownComments;
					}
					// Cleared first so a repeated response replaces the preview rows instead of
					// appending to them.
					evaluations.clear();
					for (int i = 0; i < size; i++) {
						evaluations.add(evaluationBean.getList().get(i));
					}
					
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// The adapter's own list is emptied and refilled from evaluations,
							// then the list height is recomputed from its rows and the page
							// scrolls back to the top, because the taller list may have moved the
							// scroll position.
							commentAdapter.getDataList().clear();
							commentAdapter.getDataList().addAll(evaluations);
							commentAdapter.notifyDataSetChanged();
							ListViewUtil.setListViewHeightBasedOnChildren(commentListView);
							scrollView.smoothScrollTo(0,0);
						}
					});
					
					
				} else {
					prompt(evaluationBean.getMsgContent());
					if ("Y".equals(evaluationBean.getSessionTimeout())) {
						Intent intent = new Intent();
						intent.setClass(context, LoginActivity.class);
						startActivity(intent);
						sendBroadcast(new Intent(BaseTabFramework.FINISH_HOME_TAB));
						// Unlike the detail and collect timeouts, this one also finishes the
						// activity after starting login.
						finish();
					}
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				// A network failure here is only logged: no prompt, and the comment list and count
				// stay as they were.
				Log.i("devlog", "VolleyError : " + arg0.toString());
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("authId", preferences().getString("authId", ""));
				params.put("memberId", preferences().getString("memberId", ""));
				// buessinessId is set by the detail response before this request is queued, so the
				// store id is known when the request is sent.
				params.put("businesserId",buessinessId);
				return params;
			}
		};
		queue.add(storeEvaluationRes);
	}
	
	
}
