/*
 * Binds RecommandStore rows whose only view is one image, loaded from API.server joined with the
 * store's path. The constructor readies the shared ImageLoader and one set of display options
 * reused by every row. The holder looks up store_image once, and updateDatas only starts the load.
 */
package com.velneria.box.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.velneria.box.API;
import com.velneria.box.R;
import com.velneria.box.model.RecommandStore;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.telratix.android.common.adapter.AbsAdapter;

public class RecommandStoreAdapter extends AbsAdapter<RecommandStore> {

	private ImageLoader mImageLoader;
	private DisplayImageOptions menu_options;

	public RecommandStoreAdapter(Activity context, int resource) {
		super(context, resource);
		ImageLoaderConfiguration imageLoaderConfiguration = ImageLoaderConfiguration
				.createDefault(context);
		ImageLoader.getInstance().init(
				imageLoaderConfiguration);
		mImageLoader = ImageLoader
				.getInstance();
		// With resetViewBeforeLoading, a recycled view is cleared first. default_icon stands in
		// while loading, on failure or when the path is empty. RGB_565 keeps each cached bitmap at
		// two bytes per pixel, and caching in memory and on disk avoids repeat downloads.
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
	public ViewHolder<RecommandStore> getHolder() {
		return new StoreViewHolder();
	}

	class StoreViewHolder implements ViewHolder<RecommandStore> {
		ImageView storeImage;

		@Override
		public void initViews(View v, int position) {
			storeImage = (ImageView) v.findViewById(R.id.store_image);
		}

		@Override
		public void updateDatas(RecommandStore t, int position) {
			mImageLoader.displayImage(API.server + t.getPath(), storeImage,
					menu_options);
		}

		@Override
		public void doOthers(RecommandStore t, int position) {

		}

	}

}
