/*
 * Binds Goods items to product rows showing a logo, name, introduction, original price, selling
 * price, collect count and shop distance. Two adapter-wide flags, set through
 * ifShowShoppingTrolley and isShowDistance, decide which of the collect and distance views appear.
 * initViews applies these flags when it looks up the views, and updateDatas reads them again to
 * decide whether a non-sale item's original price is hidden. The distance text comes from the
 * business's distance string in metres and is shown in metres below 1000 and in kilometres from
 * 1000 up.
 */
package com.velneria.box.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velneria.box.API;
import com.velneria.box.R;
import com.velneria.box.model.Buessiness;
import com.velneria.box.model.Goods;
import com.velneria.box.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.telratix.android.common.adapter.AbsAdapter;

public class GoodsAdapter extends AbsAdapter<Goods> {
	private boolean hideCollectCount = true;
	/**
	 * 是否显示商家距离
	 */
	private boolean showDistance = true;
	private Activity context;
	private ImageLoader mImageLoader;
	private DisplayImageOptions menu_options;

	public GoodsAdapter(Activity context, int layout) {
		super(context, layout);
		this.context = context;
		ImageLoaderConfiguration imageconfig = ImageLoaderConfiguration
				.createDefault(context);
		ImageLoader.getInstance().init(imageconfig);
		mImageLoader = ImageLoader.getInstance();
		// Images are cached in memory and on disk, decoded as RGB_565 and scaled exactly, with
		// default_icon shown for an empty URI, on failure and while loading.
		menu_options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).resetViewBeforeLoading(true)
				.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY)// 设置图片的显示比例
				.showImageForEmptyUri(R.drawable.default_icon).showImageOnFail(R.drawable.default_icon)
				.showImageOnLoading(R.drawable.default_icon).build();
	}

	@Override
	public ViewHolder<Goods> getHolder() {
		return new GoodsViewHolder();
	}

	/**
	 * Passing true hides the collect count and shows the distance view. Because initViews reads
	 * the flag, the change reaches only holders whose initViews runs afterwards.
	 */
	public void ifShowShoppingTrolley(boolean hideCollectCount) {
		this.hideCollectCount = hideCollectCount;
	}
	
	public void isShowDistance(boolean showDistance){
		this.showDistance = showDistance;
	}

	class GoodsViewHolder implements ViewHolder<Goods> {
		ImageView goodsImg;
		ImageView isSale;
		TextView goodsLable;
		TextView goodsDesripation;
		TextView goodsPrice;
		TextView goodSellPrice;
		TextView collect;
		TextView distance;
		@Override
		public void initViews(View v, int position) {
			goodsImg = (ImageView) v.findViewById(R.id.goodImg);
			isSale = (ImageView) v.findViewById(R.id.isSale);
			goodsLable = (TextView) v.findViewById(R.id.goodTitle);
			goodsDesripation = (TextView) v.findViewById(R.id.goodDescribe);
			goodsPrice = (TextView) v.findViewById(R.id.goodPrice);
			goodSellPrice = (TextView) v.findViewById(R.id.goodSellPrice);
			collect = (TextView) v.findViewById(R.id. collect);
			distance = (TextView) v.findViewById(R.id.distance);
			// The two views are toggled in opposite directions, so one of the collect count or the
			// distance is shown before showDistance is applied.
			if (hideCollectCount) {
				collect.setVisibility(View.GONE);
				distance.setVisibility(View.VISIBLE);
			} else {
				collect.setVisibility(View.VISIBLE);
				distance.setVisibility(View.GONE);
			}
			// This runs after the hideCollectCount check, so showDistance has the last word on whether the
			// distance is visible.
			if(showDistance){
				distance.setVisibility(View.VISIBLE);
			} else {
				distance.setVisibility(View.GONE);
			}
		}

		@Override
		public void updateDatas(Goods t, int position) {
			mImageLoader.displayImage(API.server + t.getGoodsLogoPath(), goodsImg,menu_options);
			goodsLable.setText(t.getGoodsName());
			goodsDesripation.setText(t.getGoodsIntroduce());
			// A null or empty original price leaves the field blank. Otherwise "元" is appended and
			// setFlags replaces the paint's flags with strike-through, so the original price
			// appears crossed out.
			if(t.getGoodsPrice()!=null&&!"".equals(t.getGoodsPrice())){
				goodsPrice.setText(t.getGoodsPrice()+"元");
				goodsPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			}else{
				goodsPrice.setText("");
			}
			goodSellPrice.setText(t.getGoodsSellPrice());
			// The p_collect string resource is the format string, and the item's collect count is
			// filled into it.
			collect.setText(String.format(context.getString(R.string.p_collect),t.getCollectCount()));
			// Only the exact value "Y" counts as on sale, which shows the sale badge and the
			// original price.
			if("Y".equals(t.getIsSale())){
				isSale.setVisibility(View.VISIBLE);
				goodsPrice.setVisibility(View.VISIBLE);
			}else{
				isSale.setVisibility(View.GONE);
				// For a non-sale item with the distance hidden and hideCollectCount true, the original price
				// is hidden.
				if(!showDistance){
				    if(hideCollectCount){
				        goodsPrice.setVisibility(View.GONE);
				    }
				}
			}
			//商铺距离
			Buessiness buss = t.getBuessiness();
			// With no business attached, the distance view keeps whatever text it already had.
			if(buss != null){
				String dis = buss.getDistance();
				// For example, "300" shows as "<500m" and "700" shows as "700m", both passed
				// through Utils.toDBC.
				if(Integer.parseInt(dis) < 500){
					distance.setText(Utils.toDBC("<500m"));
				} else if(Integer.parseInt(dis) >= 500 && Integer.parseInt(dis) < 1000){
					distance.setText(Utils.toDBC(dis+"m"));
				} else if(Integer.parseInt(dis) >= 1000){
					Double d = Double.parseDouble(dis);
					// Remainders of 100 m or more get one decimal place, so 1340 gives "1.3km".
					// Smaller remainders are dropped by the int cast, so 2050 gives "2km".
					if(d % 1000 >= 100){
						distance.setText(String.format("%.1f",d/1000)+"km");
					} else {
						distance.setText((int)(d/1000)+"km");
					}
				}

			}
		}


		@Override
		public void doOthers(Goods t, int position) {
		}

	}
}
