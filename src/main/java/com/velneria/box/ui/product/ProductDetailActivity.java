/*
 * Shows the details of one goods item whose id arrives in the "goodsId" extra. The image header,
 * name, price and description are filled from a single POST reply. The image paths from that reply
 * are kept in detailImages and shared with a full-screen dialog. The first tap on the header image
 * builds that dialog as a swipeable pager, with one ImageView per path, and later taps reuse it. A
 * session-timeout reply sends the user to login and closes this screen and the home tabs. The
 * Volley queue created in initData supplies the image loader and is stopped when the activity is
 * destroyed.
 */
package com.velneria.box.ui.product;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.velneria.box.API;
import com.velneria.box.R;
import com.velneria.box.base.BaseActivity;
import com.velneria.box.base.BaseTabFramework;
import com.velneria.box.model.Bean;
import com.velneria.box.model.Goods;
import com.velneria.box.parser.BaseParser;
import com.velneria.box.parser.OnSaleDetailParser;
import com.velneria.box.ui.LoginActivity;
import com.velneria.box.util.BitmapCache;
import com.velneria.box.util.ScreenUtils;
import com.velneria.box.view.ProcessDialog;
import com.telratix.android.common.view.NavigationView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 全部商品详情页
 *
 */
public class ProductDetailActivity extends BaseActivity {

	/**
	 * imageViewList:放大后图片集合
	 */
	private List<ImageView> imageViewList;
	
	/**
	 * productImage:商品图片
	 */
	private ImageView productImage;
	
	/**
	 * detailImages:商品图片集合数组
	 */
	private String[] detailImages = new String[]{};

	/**
	 * imgCount:图片描述
	 */
	private TextView imgCount;

	/**
	 * productName:商品名称
	 */
	private TextView productName;
	
	/**
	 * price:商品价格
	 */
	private TextView price;
	
	/**
	 * details:商品描述
	 */
	private TextView details;
	
	/**
	 * photoIndex:显示图片序号
	 */
	private TextView photoIndex;
	
	/**
	 * queue:请求队列
	 */
	private RequestQueue queue;
	
	/**
	 * mImageLoader:图片加载
	 */
	private ImageLoader mImageLoader;

	/**
	 * view:图片放大对话框布局
	 */
	private View view;
	
	/**
	 * dialog:提示对话框
	 */
	private ProcessDialog dialog;
	
	/**
	 * navigationView:顶部导航栏
	 */
	private NavigationView navigationView;
	
	/**
	 * productLayout:商品信息
	 */
	private LinearLayout productLayout;
	
	/**
	 * pictureLayout:图片布局
	 */
	private RelativeLayout pictureLayout;
	
	/**
	 * pictureDialog:图片对话框
	 */
	private Dialog pictureDialog;
	
	/**
	 * viewPager:图片展示
	 */
	private ViewPager viewPager;
	
	/**
	 * goodsId:商品ID
	 */
	private String goodsId;
	
	/**
	 * goodsDetailUrl:请求URL
	 */
	private String goodsDetailUrl = API.server + API.FINDGOODSDETAILFORPHONE;

	/**
	 * photoDialogNotBuilt:图片对话框是否尚未创建
	 */
	private boolean photoDialogNotBuilt = true;
	
	@Override
	public int getContentView() {
		return R.layout.product_detail;
	}

	@Override
	public void initView() {
		this.navigationView = (NavigationView) this.findViewById(R.id.navigationView);
		this.navigationView.setNavigateItemText(1002, this.getIntent().getStringExtra("storeName"));
		this.navigationView.setNavigateItemBackground(1000, R.drawable.back);
		this.navigationView.setNavigateItemOnClickListener(1000, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 返回菜单
				ProductDetailActivity.this.finish();
			}
		});
		
		/* 商品信息布局 */
		this.productLayout = (LinearLayout) this.findViewById(R.id.productLayout);
		/* 图片布局 */
		this.pictureLayout = (RelativeLayout) this.findViewById(R.id.pictureLayout);

		/* 设置图片高度 */
		int width = ScreenUtils.getScreenResolution(context).getWidth();
		LinearLayout.LayoutParams pictureLayoutLP = (LinearLayout.LayoutParams) this.pictureLayout.getLayoutParams();
		// The picture area keeps a 5:3 ratio to the screen width. For example, a width of 1080
		// gives a height of 648.
		pictureLayoutLP.height = width * 3 / 5;
		this.pictureLayout.setLayoutParams(pictureLayoutLP);
		
		/* 显示商品图片 */
		this.productImage = (ImageView) this.findViewById(R.id.proDetImg);
		/* 图片总数 */
		this.imgCount = (TextView) this.findViewById(R.id.imgCount);
		/* 商品描述 */
		this.productName = (TextView) this.findViewById(R.id.productName);
		/* 价格 */
		this.price = (TextView) this.findViewById(R.id.price);
		/* 商品详情 */
		this.details = (TextView) this.findViewById(R.id.details);
		
		/* 加载图片放大对话框布局 */
		view = getLayoutInflater().inflate(R.layout.dialog_photos_show, null);
		/* 点击可以放大查看显示 */
		this.productImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is built only on the first tap, so its pages come from the
				// detailImages present at that moment, and later taps show the same dialog again.
				if (photoDialogNotBuilt) {
					buildPhotoDialog(view);
					photoDialogNotBuilt = false;
				}
				// 显示放大
				pictureDialog.show();
			}
		});
	}

	@Override
	public void initData() {
		this.queue = Volley.newRequestQueue(context);
		this.mImageLoader = new ImageLoader(queue, new BitmapCache());
		this.dialog = new ProcessDialog(context);
		
		loadGoodsInfo();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// the queue made in initData ends with the screen (its dispatcher threads stop)
		this.queue.stop();
	}
	
	/**
	 * 加载商品信息
	 */
	private void loadGoodsInfo() {
		this.dialog.show();
		// goodsId is stored in a field because getParams reads it later, when Volley builds the
		// request body.
		this.goodsId = getIntent().getStringExtra("goodsId");
		StringRequest goodsDetailRequest = new StringRequest(Request.Method.POST, goodsDetailUrl, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				BaseParser<Goods> parser = new OnSaleDetailParser();
				Bean<Goods> entity = parser.doParser(response);
				String level = entity.getLevel();
				if ("A".equals(level)) {
					Goods goods = entity.getEntry();
					
					// The store name in the reply replaces the title taken from the "storeName"
					// extra.
					navigationView.setNavigateItemText(1002, goods.getBuessiness().getName());
					
					String images = goods.getGoodsLogoPath();
					// The path list is expected to end in one extra character after the last path.
					// For example, "a.jpg:b.jpg:" becomes "a.jpg:b.jpg", splits into 2 paths, and
					// the label reads 共2幅图.
					images = images.substring(0, images.length() - 1);
					detailImages = images.split(":");
					imgCount.setText("共" + detailImages.length + "幅图");
					
					ImageLoader.ImageListener listener = ImageLoader.getImageListener(productImage, R.drawable.default_icon, R.drawable.default_icon);
					// Only the first path is loaded into the header, prefixed with API.server, and
					// the default icon stands in while it loads or if it fails.
					mImageLoader.get(API.server + detailImages[0], listener);
					productName.setText(goods.getGoodsIntroduce());
					price.setText(goods.getGoodsPrice());
					details.setText(goods.getGoodsDetail());
					
					productLayout.setVisibility(View.VISIBLE);
					dialog.dismiss();
				} else {
					dialog.dismiss();
					// On session timeout the login screen opens, a FINISH_HOME_TAB broadcast is
					// sent, and this activity finishes. Any other non-"A" reply only hides the
					// progress dialog.
					if ("Y".equals(entity.getSessionTimeout())) {
						prompt("会话已过期，请重新登录!");
						Intent intent = new Intent();
						intent.setClass(context, LoginActivity.class);
						startActivity(intent);
		    			sendBroadcast(new Intent(BaseTabFramework.FINISH_HOME_TAB));
						finish();
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A network failure is only logged, and the product layout is not made visible
				// here.
				Log.i("boxdev", error.toString());
				dialog.dismiss();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("authId", preferences().getString("authId", ""));
				// Besides the goods id, the request sends the stored authId and memberId, and each
				// defaults to an empty string when absent.
				params.put("memberId", preferences().getString("memberId", ""));
				params.put("goodsId", goodsId);
				return params;
			}
		};
		queue.add(goodsDetailRequest);
	}
	
    /**
     * 显示图片放大事件处理
     */
    private Dialog buildPhotoDialog(View view) {
		// 创建对话框
		this.pictureDialog = new Dialog(context, R.style.bleckFrameWindowStyle);
		// requestWindowFeature has to come before setContentView on the dialog, which happens
		// further down in this method.
		this.pictureDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.viewPager = (ViewPager) view.findViewById(R.id.dialog_view_pager);
		this.photoIndex = (TextView) view.findViewById(R.id.numPhoto);
		// The capacity of 3 is only an initial size, because one ImageView is added for each path
		// in detailImages.
		this.imageViewList = new ArrayList<ImageView>(3);
		for (int i = 0; i < detailImages.length; i++) {
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// Unlike the header, a failed load here shows the platform delete icon instead of the
			// default icon.
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(imageView, R.drawable.default_icon, android.R.drawable.ic_delete);
			mImageLoader.get(API.server + detailImages[i], listener);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping an enlarged picture closes the dialog and returns the pager to page
					// 0, so the next opening starts at the first picture.
					if (pictureDialog.isShowing()) {
						pictureDialog.dismiss();
						viewPager.setCurrentItem(0);
					}
				}
			});
			imageViewList.add(imageView);
		}
		// The pages are the prebuilt ImageViews themselves. instantiateItem returns the view it
		// added, which is why isViewFromObject can compare by identity, and destroyItem removes
		// that same view.
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
			@Override
			public int getCount() {
				return imageViewList.size();
			}
			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView((View) object);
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
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// position is the leftmost visible page while scrolling, and both branches give
				// position + 1 over the total. For example, position 2 of 5 shows "3/5".
				if (position == 0) {
					photoIndex.setText("1/" + imageViewList.size());
				} else {
					photoIndex.setText((position + 1) + "/" + imageViewList.size());
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// Sets the counter before any scroll happens, because onPageScrolled has not yet run when
		// the dialog first opens.
		photoIndex.setText("1/" + imageViewList.size());
		pictureDialog.setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// 设置window属性
		Window window = pictureDialog.getWindow();
		// Places the dialog window at the origin and sizes it to match the parent, so the pictures
		// fill the screen.
		WindowManager.LayoutParams windowParams = window.getAttributes();
		windowParams.x = 0;
		windowParams.y = 0;
		windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(windowParams);
		// A touch outside the content also closes the dialog, but unlike a tap on a picture it
		// does not reset the pager to page 0.
		pictureDialog.setCanceledOnTouchOutside(true);
		return pictureDialog;
	}
}
