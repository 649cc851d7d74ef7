/*
 * Backs a list or grid with the list returned by getDataList. getView inflates a row from the
 * constructor's layout only when no recycled row is given, asks the subclass's getHolder for a
 * ViewHolder, lets it find its child views once, and keeps it as the row's tag. Every call then
 * fills the row through updateDatas and doOthers.
 */
package com.telratix.android.common.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over getDataList(): each row is inflated from the layout given to the
 * constructor and filled by the ViewHolder that the subclass supplies.
 */
public abstract class AbsAdapter<T> extends BaseAdapter {

	protected Activity context;
	private int layoutId;
	/**
	 * Created once and never replaced, so a caller edits this list through getDataList and then
	 * calls notifyDataSetChanged to show the change.
	 */
	private List<T> dataList = new ArrayList<T>();

	public AbsAdapter(Activity context, int layoutId) {
		this.context = context;
		this.layoutId = layoutId;
	}

	public List<T> getDataList() {
		return dataList;
	}

	public abstract ViewHolder<T> getHolder();

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder<T> holder;
		if (convertView == null) {
			convertView = context.getLayoutInflater().inflate(layoutId, parent, false);
			holder = getHolder();
			holder.initViews(convertView, position);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder<T>) convertView.getTag();
		}
		T data = dataList.get(position);
		holder.updateDatas(data, position);
		holder.doOthers(data, position);
		return convertView;
	}

	public interface ViewHolder<T> {
		void initViews(View v, int position);

		void updateDatas(T data, int position);

		void doOthers(T data, int position);
	}
}
