/*
 * Binds trades to a grid through AbsAdapter's holder cycle. Each bind shows the trade name and
 * loads its logo with Universal Image Loader from API.server plus the trade path.
 */
package com.velneria.box.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velneria.box.API;
import com.velneria.box.R;
import com.velneria.box.model.Trade;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.telratix.android.common.adapter.AbsAdapter;

/**
 * The home tab's trade grid: each trade's logo and name.
 */
public class TypeAdapter extends AbsAdapter<Trade> {

	private ImageLoader mImageLoader;
	private DisplayImageOptions menu_options;

	public TypeAdapter(Activity context, int resource) {
		super(context, resource);
		// Initialises the library's shared loader with its default configuration before this
		// adapter keeps a reference to it.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
		mImageLoader = ImageLoader.getInstance();
		// One set of options serves every cell: the default icon shows while loading, for an empty
		// address and on failure, and loaded images are cached in memory and on disk.
		menu_options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.showImageForEmptyUri(R.drawable.default_icon)
				.showImageOnFail(R.drawable.default_icon)
				.showImageOnLoading(R.drawable.default_icon).build();
	}

	@Override
	public ViewHolder<Trade> getHolder() {
		return new TypeViewHolder();
	}

	class TypeViewHolder implements ViewHolder<Trade> {
		ImageView typeImg;
		TextView typeName;

		@Override
		public void initViews(View v, int position) {
			typeImg = (ImageView) v.findViewById(R.id.typeImg);
			typeName = (TextView) v.findViewById(R.id.typeName);
		}

		@Override
		public void updateDatas(Trade t, int position) {
			mImageLoader.displayImage(API.server + t.getPath(), typeImg, menu_options);
			typeName.setText(t.getTradeName());
		}

		@Override
		public void doOthers(Trade t, int position) {

		}
	}
}
