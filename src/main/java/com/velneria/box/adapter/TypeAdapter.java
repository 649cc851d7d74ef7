package com.velneria.box.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.velneria.box.R;
import com.velneria.box.model.Trade;
import com.telratix.android.common.adapter.AbsAdapter;

/**
 * 首页行业分类表格
 */
public class TypeAdapter extends AbsAdapter<Trade> {

	public TypeAdapter(Activity context, int layoutId) {
		super(context, layoutId);
	}

	@Override
	public ViewHolder<Trade> getHolder() {
		return new TypeHolder();
	}

	class TypeHolder implements ViewHolder<Trade> {
		TextView tradeName;

		@Override
		public void initViews(View v, int position) {
			tradeName = (TextView) v.findViewById(R.id.tradeName);
		}

		@Override
		public void updateDatas(Trade t, int position) {
			tradeName.setText(t.getTradeName());
		}

		@Override
		public void doOthers(Trade t, int position) {
		}
	}
}
