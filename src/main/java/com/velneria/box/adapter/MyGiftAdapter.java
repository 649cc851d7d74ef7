/*
 * Fills each gift row through AbsAdapter's holder cycle. The holder looks up its five views once
 * per inflated row. Each bind then loads the gift picture from API.server through this adapter's
 * Volley ImageLoader and sets the name, the giver line, the decoded message and the time.
 */
package com.velneria.box.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.velneria.box.API;
import com.velneria.box.R;
import com.velneria.box.model.Gift;
import com.velneria.box.util.BitmapCache;
import com.velneria.box.util.MatchFormat;
import com.telratix.android.common.adapter.AbsAdapter;

/**
 * 我的礼物：礼物图片、名字、赠送者、赠送语和时间
 */
public class MyGiftAdapter extends AbsAdapter<Gift> {
	private ImageLoader mImageLoader;

	public MyGiftAdapter(Activity context, int layoutId) {
		super(context, layoutId);
		// One request queue per adapter, made here so that every row's picture request goes
		// through it.
		mImageLoader = new ImageLoader(Volley.newRequestQueue(context), new BitmapCache());
	}

	@Override
	public ViewHolder<Gift> getHolder() {
		return new GiftViewHolder();
	}

	class GiftViewHolder implements ViewHolder<Gift> {
		ImageView giftPicture;
		TextView giftName;
		TextView giverName;
		TextView sendMessage;
		TextView giveTime;

		@Override
		public void initViews(View view, int position) {
			giftPicture = (ImageView) view.findViewById(R.id.giftPicture);
			giftName = (TextView) view.findViewById(R.id.giftName);
			giverName = (TextView) view.findViewById(R.id.giverName);
			sendMessage = (TextView) view.findViewById(R.id.sendMessage);
			giveTime = (TextView) view.findViewById(R.id.giveTime);
		}

		@Override
		public void updateDatas(Gift entity, int position) {
			mImageLoader.get(API.server + entity.getGiftPath(), ImageLoader.getImageListener(
					giftPicture, R.drawable.default_icon, R.drawable.default_icon));
			giftName.setText(entity.getGiftName());
			giverName.setText(entity.getFriend().getName() + "送给你");
			// 赠送语以unicode编码发送（GiftPresentActivity）
			sendMessage.setText(MatchFormat.unicode2string(entity.getSendMessage()));
			giveTime.setText(entity.getGiveTime());
		}

		/**
		 * A gift row needs nothing beyond updateDatas.
		 */
		@Override
		public void doOthers(Gift entity, int position) {

		}
	}
}
