/*
 * Binds Store rows for a store list: logo, name, star rating, coupon and sale markers, the current
 * activity with its end date, distance and address. The constructor readies the shared ImageLoader
 * and display options, and keeps the Activity for string lookups. updateDatas fills the row from
 * one Store. The activity, finish time and distance each choose between showing a value and hiding
 * or blanking their view.
 */
package com.velneria.box.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.velneria.box.API;
import com.velneria.box.R;
import com.velneria.box.model.Store;
import com.velneria.box.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.telratix.android.common.adapter.AbsAdapter;
import com.telratix.android.common.util.TimeFormatUtil;

public class StoreListAdapter extends AbsAdapter<Store> {
	private Activity context;

	private ImageLoader mImageLoader;
	private DisplayImageOptions menu_options;

	public StoreListAdapter(Activity context, int resource) {
		super(context, resource);
		this.context = context;
		ImageLoaderConfiguration imageLoaderConfiguration = ImageLoaderConfiguration
				.createDefault(context);
		ImageLoader.getInstance().init(
				imageLoaderConfiguration);
		mImageLoader = ImageLoader
				.getInstance();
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
	public ViewHolder<Store> getHolder() {

		return new StoreViewHolder();
	}

	class StoreViewHolder implements ViewHolder<Store> {

		ImageView storeLogo;
		TextView storeName;
		TextView activity;
		LinearLayout finishLayout;
		TextView finishTime;
		TextView distance;
		TextView address;
		ImageView isSale;
		TextView isActivity;
		TextView hasCoupon;
		RatingBar star;

		@Override
		public void initViews(View v, int position) {
			storeLogo = (ImageView) v.findViewById(R.id.storeLogo);
			storeName = (TextView) v.findViewById(R.id.storeName);
			activity = (TextView) v.findViewById(R.id.activity);
			finishLayout = (LinearLayout) v.findViewById(R.id.finishLayout);
			finishTime = (TextView) v.findViewById(R.id.finishTime);
			distance = (TextView) v.findViewById(R.id.distance);
			address = (TextView) v.findViewById(R.id.address);
			isSale = (ImageView) v.findViewById(R.id.isSale);
			isActivity = (TextView) v.findViewById(R.id.isActivity);
			hasCoupon = (TextView) v.findViewById(R.id.hasCoupon);
			star = (RatingBar) v.findViewById(R.id.ratingBar1);
		}

		@Override
		public void updateDatas(Store t, int position) {
			mImageLoader.displayImage(API.server + t.getStoreLogo(), storeLogo,
					menu_options);
			storeName.setText(t.getStoreName());
			// starNum is text and must parse as a float such as "4.5", since other non-null text
			// makes parseFloat throw. A null leaves the bar as it was.
			if (t.getStarNum() != null) {
				star.setRating(Float.parseFloat(t.getStarNum()));
			}
			// Only the exact string "Y" shows the coupon marker; null, "N" or anything else hides
			// it.
			if ("Y".equals(t.getHasCoupon())) {
				hasCoupon.setVisibility(View.VISIBLE);
			} else {
				hasCoupon.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(t.getStoreActivity())) {
				activity.setText(Utils.toDBC(t.getStoreActivity()));
				isActivity.setVisibility(View.VISIBLE);
			} else {
				activity.setText(context.getString(R.string.no_activity));
				// This GONE holds only when there is no finish time, because the check below sets
				// finishLayout again either way.
				finishLayout.setVisibility(View.GONE);
				// INVISIBLE keeps the marker's space, so the row layout does not shift between
				// stores with and without an activity.
				isActivity.setVisibility(View.INVISIBLE);
			}

			if (!TextUtils.isEmpty(t.getFinishTime())) {
				// The finish time is read with the pattern yyyy-MM-dd HH:mm:s. The value getTime
				// returns must be all digits for parseLong, or it throws. The end date is then
				// shown as yyyy.MM.dd.
				long endTime = Long.parseLong(TimeFormatUtil.getTime(
						t.getFinishTime(), "yyyy-MM-dd HH:mm:s"));
				finishTime.setText(TimeFormatUtil.getStrTime(endTime,
						"yyyy.MM.dd"));
				finishLayout.setVisibility(View.VISIBLE);
			} else {
				finishLayout.setVisibility(View.GONE);
			}
			String distanceStr = t.getDistance();
			// Distance is in metres and must be an integer string; other text makes parseInt
			// throw. Examples: 300 gives "<500m", 750 gives "750m", 1234 gives "1.2km". 2050 gives
			// "2km" because a remainder under 100 m drops the decimal. A row without one (no
			// location fix) shows none.
			if (TextUtils.isEmpty(distanceStr)) {
				distance.setText("");
			} else if (Integer.parseInt(distanceStr) < 500) {
				distance.setText(Utils.toDBC("<500m"));
			} else if (Integer.parseInt(distanceStr) >= 500
					&& Integer.parseInt(distanceStr) < 1000) {
				distance.setText(Utils.toDBC(distanceStr + "m"));
			} else if (Integer.parseInt(distanceStr) >= 1000) {
				Double data = Double.parseDouble(distanceStr);
				// For example, 1999 leaves 999 over, so it is formatted with one decimal as
				// "2.0km". 1050 leaves 50, so it is cut to "1km".
				if (data % 1000 >= 100) {
					distance.setText((String.format("%.1f", data/1000)) + "km");
				} else {
					distance.setText((int) (data / 1000) + "km");
				}
			}

			address.setText(Utils.toDBC(t.getAddress()));
			// Only "N" hides the sale icon, keeping its space with INVISIBLE; a null or any other
			// value shows it.
			if ("N".equals(t.getIsSale())) {
				isSale.setVisibility(View.INVISIBLE);
			} else {
				isSale.setVisibility(View.VISIBLE);
			}

		}

		@Override
		public void doOthers(Store t, int position) {

		}

	}

}
