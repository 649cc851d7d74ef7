/*
 * Binds Coupon entries to rows that show only the store name and the coupon image. The image is
 * loaded from server plus getPathF through the process-wide Universal Image Loader instance. The
 * constructor initializes that instance with the default configuration and builds display options
 * that cache in memory and on disk, decode as RGB_565 and scale exactly. The options also fall
 * back to default_icon while loading, on failure and for empty URIs.
 */
package com.velneria.box.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velneria.box.API;
import com.velneria.box.R;
import com.velneria.box.model.Coupon;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.telratix.android.common.adapter.AbsAdapter;

public class CouponNearAdapter extends AbsAdapter<Coupon>{
	public CouponNearAdapter(Activity context, int layoutId) {
		super(context, layoutId);

		ImageLoaderConfiguration configuration = ImageLoaderConfiguration
				.createDefault(context);
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(configuration);
		mImageLoader = ImageLoader.getInstance();
		// 配置图片显示信息
		menu_options = new DisplayImageOptions.Builder().cacheInMemory(true)
				// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)
				// 设置下载的图片是否缓存在SD卡中
				.resetViewBeforeLoading(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY)
				// 设置图片以如何的编码方式显示
				.showImageForEmptyUri(R.drawable.default_icon)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.default_icon)
				// 设置图片加载/解码过程中错误时候显示的图片
				.showImageOnLoading(R.drawable.default_icon)
				// 设置图片在下载期间显示的图片
				.build();
	}

	@Override
	public ViewHolder<Coupon> getHolder() {
		return new CouponViewHolder();
	}
	
	class CouponViewHolder implements ViewHolder<Coupon> {
		/**
		 * Each holder finds its two views once in initViews and keeps them for every later bind of
		 * its row.
		 */
		private ImageView couponsImg;
		private TextView storeName;
		@Override
		public void initViews(View view, int position) {
			couponsImg = (ImageView) view.findViewById(R.id.couponsImg);
			storeName = (TextView) view.findViewById(R.id.storeName); 
		}

		@Override
		public void updateDatas(Coupon entity, int position) {
			storeName.setText(entity.getStoreName());
			// The load is asynchronous, and resetViewBeforeLoading makes a recycled row show
			// default_icon rather than the previous coupon until the new image arrives.
			mImageLoader.displayImage(
					API.server + entity.getPathF(),
					couponsImg, menu_options);
		}

		@Override
		public void doOthers(Coupon entity, int position) {
			
		}
	}
	
	private ImageLoader mImageLoader;
	private DisplayImageOptions menu_options;
}
