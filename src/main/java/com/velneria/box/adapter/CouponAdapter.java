/*
 * Binds Coupon entries to list rows. Each row shows the coupon image and store logo through the
 * shared Universal Image Loader, along with the store name, explanation, code, validity range and
 * how the coupon was obtained. The constructor keeps the Activity for resource lookups and builds
 * one set of display options that both images use. Each bind converts the start and end time
 * strings to numbers and formats them as a date range.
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
import com.velneria.box.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.telratix.android.common.adapter.AbsAdapter;
import com.telratix.android.common.util.TimeFormatUtil;

/**
 * 代金券Adapter
 */
public class CouponAdapter extends AbsAdapter<Coupon> {

	/**
	 * The getCatchOrSend value that marks a caught coupon; any other value is shown as sent by
	 * getSendName.
	 */
	private static final String GET_WAY = "CATCH"; 
	private Activity context;
	public CouponAdapter(Activity context, int layoutId) {
		super(context, layoutId);
		this.context = context;
		ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(context);
		//Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(configuration
				);
		mImageLoader = ImageLoader.getInstance();
		// 配置图片显示信息
		menu_options = new DisplayImageOptions.Builder().cacheInMemory(true)
				// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)
				// 设置下载的图片是否缓存在SD卡中
				.resetViewBeforeLoading(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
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
		// holder
		View view;
		ImageView couponImg;
		ImageView couponBusnessLogo;
		TextView storeName;
		TextView couponActivity;
		TextView couponTime;
		TextView price;
		TextView couponNum;
		TextView catchOrSend;

		@Override
		public void initViews(View view, int position) {
			// The field and the parameter share the name view; this.view is the child whose id is
			// view.
			this.view = view.findViewById(R.id.view);
			couponImg = (ImageView) view.findViewById(R.id.couponImg);
			couponBusnessLogo = (ImageView) view.findViewById(R.id.couponBusnessLogo);
			storeName = (TextView) view.findViewById(R.id.couponBusnessName);
			couponActivity = (TextView) view.findViewById(R.id.couponActivity);
			couponTime = (TextView) view.findViewById(R.id.couponTime);
			couponNum = (TextView) view.findViewById(R.id.couDetCode);
			catchOrSend = (TextView) view.findViewById(R.id.catchOrSend);
		}

		@Override
		public void updateDatas(Coupon entity, int position) {
			mImageLoader.displayImage(
					API.server + entity.getPathF(), couponImg,
					menu_options);
			mImageLoader.displayImage(
					API.server
					+ entity.getStoreLogo(),
							couponBusnessLogo,
					menu_options);
			storeName.setText(entity.getStoreName());
			couponActivity.setText(Utils.toDBC(entity.getCouponsExplain()));
			couponNum.setText(entity.getCode());
			// Both times are converted with the same pattern, and a value that does not become a
			// plain number makes Long.parseLong throw.
			long startTime = Long.parseLong(TimeFormatUtil.getTime(entity.getStartTime(), "yyyy-MM-dd HH:mm:s"));
			long endTime = Long.parseLong(TimeFormatUtil.getTime(entity.getEndTime(), "yyyy-MM-dd HH:mm:s"));
			// Start and end are joined by a hyphen, each formatted as yyyy.MM.dd.
			couponTime.setText(TimeFormatUtil.getStrTime(startTime, "yyyy.MM.dd")+"-"+TimeFormatUtil.getStrTime(endTime, "yyyy.MM.dd"));
			// Calling equals on the constant avoids a NullPointerException, so a null
			// getCatchOrSend falls into the sent branch.
			if (GET_WAY.equals(entity.getCatchOrSend())) {
				catchOrSend.setText(context.getResources().getString(R.string.catchs));
			} else {
				// A null sender name is concatenated as the text "null".
				catchOrSend.setText(entity.getSendName()+context.getResources().getString(R.string.send));
			}
			// Row 0 hides the view whose id is view; for other rows, its visibility is left as it
			// is.
			if (position == 0) {
				view.setVisibility(View.GONE);
			}
		}

		@Override
		public void doOthers(Coupon entity, int position) {

		}
	}

	private ImageLoader mImageLoader;
	private DisplayImageOptions menu_options;
}
