/*
 * Binds Gift items to list rows that show the gift's picture and name in a square sized from the
 * screen width. The constructor wraps the caller's Volley request queue in an ImageLoader with a
 * BitmapCache and computes the usable width once. Each holder reads both on every bind and
 * requests the image from server plus the gift's path.
 */
package com.velneria.box.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.velneria.box.API;
import com.velneria.box.R;
import com.velneria.box.model.Gift;
import com.velneria.box.util.BitmapCache;
import com.velneria.box.util.ScreenUtils;
import com.telratix.android.common.adapter.AbsAdapter;

public class ChooseGiftAdapter extends AbsAdapter<Gift>{
	private ImageLoader mImageLoader;
	private int width;

	/**
	 * The gift images load through the request queue the screen passes, which the screen stops
	 * when it is destroyed.
	 */
	public ChooseGiftAdapter(Activity context, int layoutId, RequestQueue mQueue) {
		super(context, layoutId);
		mImageLoader = new ImageLoader(mQueue, new BitmapCache());
		// Screen width minus 10 pixels, read once at construction.
		width = ScreenUtils.getScreenResolution(context).getWidth()-10;
	}

	@Override
	public ViewHolder<Gift> getHolder() {
		return new GiftViewHolder();
	}
	
	class GiftViewHolder implements ViewHolder<Gift> {
		// holder
		ImageView gift;
		TextView giftName;
		LinearLayout giftChooseLayout;
		
		@Override
		public void initViews(View view, int position) {
			giftChooseLayout = (LinearLayout) view.findViewById(R.id.giftChooseLayout);
			gift = (ImageView) view.findViewById(R.id.giftPicture);
			giftName = (TextView) view.findViewById(R.id.giftName);
		}

		@Override
		public void updateDatas(Gift entity, int position) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) giftChooseLayout.getLayoutParams();
			// Integer division: a 1080-pixel screen gives width 1070, so weight and height both
			// become 267.
			lp.weight = width/4;
			lp.height = width/4;
			giftChooseLayout.setLayoutParams(lp);
			
			// default_icon shows while the image loads and again if the request fails.
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(gift,
					R.drawable.default_icon, R.drawable.default_icon);
			mImageLoader.get(API.server + entity.getGiftPath(),
					listener);
			// A null name leaves the TextView's current text untouched.
			if (entity.getGiftName() != null) {
				giftName.setText(entity.getGiftName());
			}
		}

		@Override
		public void doOthers(Gift entity, int position) {

		}
	}
}
