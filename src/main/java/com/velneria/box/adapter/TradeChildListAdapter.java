/*
 * Lists Trade categories by name. The name at the selected position is drawn in one color and all
 * others in another. setSelectItem records which position that is, and every row shows its
 * haschild image.
 */
package com.velneria.box.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velneria.box.R;
import com.velneria.box.model.Trade;
import com.telratix.android.common.adapter.AbsAdapter;

public class TradeChildListAdapter extends AbsAdapter<Trade> {
	/**
	 * -1 matches no position, since positions start at 0, so no row is highlighted until
	 * setSelectItem is called.
	 */
	private int selectItem = -1;

	public TradeChildListAdapter(Activity context, int resource) {
		super(context, resource);
	}

	@Override
	public ViewHolder<Trade> getHolder() {
		return new CategoryListViewHolder();
	}

	class CategoryListViewHolder implements ViewHolder<Trade> {

		TextView mNameTextView;
		TextView countTextView;
		ImageView mImage;

		@Override
		public void initViews(View v, int position) {

			mNameTextView = (TextView) v.findViewById(R.id.name);
			mImage = (ImageView) v.findViewById(R.id.haschild);
		}

		@Override
		public void updateDatas(Trade t, int position) {
			mNameTextView.setText(t.getTradeName());
			mImage.setVisibility(View.VISIBLE);
			if (position == selectItem)
				mNameTextView.setTextColor(Color.parseColor("#2ab08d"));
			else
				mNameTextView.setTextColor(Color.parseColor("#666666"));
		}

		@Override
		public void doOthers(Trade t, int position) {

		}
	}

	/**
	 * Only stores the index. Rows already on screen keep their color until the adapter binds them
	 * again.
	 */
	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}
}
