/*
 * Shows each Explain's title, with its start and end times reformatted as "yyyy.MM.dd" dates.
 */
package com.velneria.box.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.velneria.box.R;
import com.velneria.box.model.Explain;
import com.telratix.android.common.adapter.AbsAdapter;
import com.telratix.android.common.util.TimeFormatUtil;

public class MoreExplainAdapter extends AbsAdapter<Explain> {
	
	public MoreExplainAdapter(Activity context, int layoutId) {
		super(context, layoutId);
	}


	@Override
	public ViewHolder<Explain> getHolder() {
		return new ExplainHolder();
	}

	class ExplainHolder implements ViewHolder<Explain> {

		TextView title;
		TextView startTime;
		TextView endTime;

		@Override
		public void initViews(View v, int position) {
			title = (TextView) v.findViewById(R.id.title);
			startTime = (TextView) v.findViewById(R.id.startTime);
			endTime = (TextView) v.findViewById(R.id.endTime);
		}

		@Override
		public void updateDatas(Explain t, int position) {
			 title.setText(t.getTitle());
			 // The string that getTime returns for the "yyyy-MM-dd HH:mm:s" pattern is parsed as a
			 // long, so a non-numeric result throws NumberFormatException.
			 long sTime = Long.parseLong(TimeFormatUtil.getTime(t.getStartTime(),"yyyy-MM-dd HH:mm:s"));
			 long eTime = Long.parseLong(TimeFormatUtil.getTime(t.getEndTime(),"yyyy-MM-dd HH:mm:s"));
			 startTime.setText(TimeFormatUtil.getStrTime(sTime, "yyyy.MM.dd"));
			 endTime.setText(TimeFormatUtil.getStrTime(eTime, "yyyy.MM.dd"));
		}

		@Override
		public void doOthers(Explain t, int position) {
		}
	}
}
