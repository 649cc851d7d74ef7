/*
 * Binds Product rows. Each row shows the product's introduction and price text, plus an image
 * loaded from API.server joined with the product_image path. The constructor readies the shared
 * ImageLoader and a single DisplayImageOptions used for every row. The holder finds its three
 * views once, before updateDatas fills them.
 */
package com.velneria.box.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.velneria.box.API;
import com.velneria.box.R;
import com.velneria.box.model.Product;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.telratix.android.common.adapter.AbsAdapter;

public class ProductAdapter extends AbsAdapter<Product> {
	private RequestQueue queue;
	private ImageLoader mImageLoader;
	private DisplayImageOptions menu_options;

	public ProductAdapter(Activity context, int resource) {
		super(context, resource);
		ImageLoaderConfiguration imageLoaderConfiguration = ImageLoaderConfiguration
				.createDefault(context);
		ImageLoader.getInstance().init(
				imageLoaderConfiguration);
		mImageLoader = ImageLoader
				.getInstance();
		// Options match the other list adapters: two-byte RGB_565 bitmaps, memory and disk
		// caching, and exact scaling. default_icon is shown while loading, on failure or for an
		// empty path.
		menu_options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.resetViewBeforeLoading(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY)
				.showImageForEmptyUri(R.drawable.default_icon)
				.showImageOnFail(R.drawable.default_icon)
				.showImageOnLoading(R.drawable.default_icon).build();

	}

	@Override
	public ViewHolder<Product> getHolder() {

		return new ProductViewHolder();
	}

	class ProductViewHolder implements ViewHolder<Product> {

		ImageView imageView;
		TextView introduce;
		TextView price;

		@Override
		public void initViews(View v, int position) {
			imageView = (ImageView) v.findViewById(R.id.product_img);
			introduce = (TextView) v.findViewById(R.id.product_introduce);
			price = (TextView) v.findViewById(R.id.product_price);
		}

		@Override
		public void updateDatas(Product t, int position) {
			introduce.setText(t.product_introduce);
			price.setText(t.product_price);
			Log.d("magicBox", "product_image:"+API.imagePath+t.product_image);
			// resetViewBeforeLoading in menu_options clears the recycled ImageView first, so a row
			// never shows another product's image while this one loads.
			mImageLoader.displayImage(
					API.server + t.product_image, imageView, menu_options);
		
		}

		@Override
		public void doOthers(Product t, int position) {

		}
	}
}
