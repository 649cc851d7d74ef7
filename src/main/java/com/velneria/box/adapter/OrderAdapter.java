/*
 * Binds Order rows to a list item. The holder looks up the image and five text views once, then
 * fills them from each order and the Goods it carries. The constructor prepares the shared
 * ImageLoader and one set of display options that every row's image load reuses. The goods logo is
 * fetched from API.server joined with the goods logo path and cached in memory and on disk. The
 * order's state code picks the text, color and visibility of the state label.
 */
package com.velneria.box.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velneria.box.API;
import com.velneria.box.R;
import com.velneria.box.model.Goods;
import com.velneria.box.model.Order;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.telratix.android.common.adapter.AbsAdapter;

public class OrderAdapter extends AbsAdapter<Order> {

	private ImageLoader mImageLoader;
	private DisplayImageOptions menu_options;

	public OrderAdapter(Activity context, int resource) {
		super(context, resource);
		ImageLoaderConfiguration imageLoaderConfiguration = ImageLoaderConfiguration
				.createDefault(context);
		// ImageLoader is a process-wide singleton. init keeps the first configuration it receives,
		// so later calls from other adapters do not replace it.
		ImageLoader.getInstance().init(
				imageLoaderConfiguration);
		mImageLoader = ImageLoader
				.getInstance();
		// RGB_565 uses two bytes per pixel instead of four, and EXACTLY scales to the ImageView's
		// size. resetViewBeforeLoading clears a recycled view so a previous row's image does not
		// show while loading. default_icon covers an empty URI, a failure and the loading period.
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
	public ViewHolder<Order> getHolder() {
		return new OrderViewHolder();
	}

	class OrderViewHolder implements ViewHolder<Order> {

		ImageView image;
		TextView orderTitle;
		TextView sumPrice;
		TextView buyNum;
		TextView code;
		TextView indentState;

		@Override
		public void initViews(View v, int position) {
			image = (ImageView) v.findViewById(R.id.orderImg);
			orderTitle = (TextView) v.findViewById(R.id.orderTitle);
			sumPrice = (TextView) v.findViewById(R.id.sumPrice);
			buyNum = (TextView) v.findViewById(R.id.buyNum);
			code = (TextView) v.findViewById(R.id.code);
			indentState = (TextView) v.findViewById(R.id.indentState);
		}

		@Override
		public void updateDatas(Order t, int position) {
			// Every order is expected to carry a Goods, since its fields are read straight away.
			Goods goods = t.getGoods();
			orderTitle.setText(goods.getGoodsName());
			mImageLoader.displayImage(API.server + goods.getGoodsLogoPath(),
					image, menu_options);
			sumPrice.setText(t.getSumPrice() + "元");
			buyNum.setText(t.getBuyNum() + "");
			code.setText(t.getOrderNum());
			// NS and RING show the label in sellPrice_color, and S and ROVER show it in
			// introduce_color. NM hides it with GONE, so the row gives up that space.
			if ("NS".equals(t.getIndentState())) {
				//未消费
				indentState.setText("未消费");
				indentState.setTextColor(context.getResources().getColor(
						R.color.sellPrice_color));
				indentState.setVisibility(View.VISIBLE);
			} else if ("S".equals(t.getIndentState())) {
				indentState.setText("已消费");
				indentState.setTextColor(context.getResources().getColor(
						R.color.introduce_color));
				indentState.setVisibility(View.VISIBLE);
			} else if ("NM".equals(t.getIndentState())) {
				indentState.setVisibility(View.GONE);
			} else if ("RING".equals(t.getIndentState())) {
				indentState.setText("退款中...");
				indentState.setTextColor(context.getResources().getColor(
						R.color.sellPrice_color));
				indentState.setVisibility(View.VISIBLE);
			} else if ("ROVER".equals(t.getIndentState())) {
				indentState.setText("已退款");
				indentState.setTextColor(context.getResources().getColor(
						R.color.introduce_color));
				indentState.setVisibility(View.VISIBLE);
			}

		}

		@Override
		public void doOthers(Order t, int position) {

		}
	}
}
