/*
 * Builds a city picker list with two fixed rows ahead of the cities. Row 0 holds a button for the
 * located city and row 1 holds buttons for the hot cities, and both report taps through the
 * HotCityClick listener. City rows map list position p to list index p-2 and show a letter heading
 * only on the first city of each letter.
 */
package com.velneria.box.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velneria.box.MyApplication;
import com.velneria.box.R;
import com.velneria.box.model.CityModel;

import java.util.List;

/**
 * 城市列表：第0行定位城市，第1行热门城市，其后是按拼音排序的城市，每个字母的第一个城市上方显示该字母。
 * getItem和getPositionForSection的下标不含这两行。
 */
public class SortAdapter extends BaseAdapter {
	private static final String[] HOT_CITIES = { "北京", "上海", "广州", "深圳" };
	private Context context;
	private List<CityModel> list;
	private HotCityClick listener;

	public interface HotCityClick {
		void click(String city);
	}

	public SortAdapter(Context context, List<CityModel> list) {
		this.context = context;
		this.list = list;
	}

	public void setButtonListener(HotCityClick listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return list.size() + 2;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// The two button rows can't be selected as items; taps there reach only their buttons.
		return position >= 2;
	}

	/**
	 * 首字母为section的第一个城市的下标，没有则返回-1
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < list.size(); i++) {
			// A linear scan that returns the first match, so each letter gets one heading only
			// when cities sharing a letter sit together.
			if (list.get(i).getSortLetters().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.city_item, parent, false);
		}
		TextView catalog = (TextView) view.findViewById(R.id.catalog);
		LinearLayout cityButtons = (LinearLayout) view.findViewById(R.id.cityButtons);
		TextView title = (TextView) view.findViewById(R.id.title);
		// Buttons are rebuilt on every bind, so a recycled row never keeps another row's buttons.
		cityButtons.removeAllViews();
		if (position < 2) {
			catalog.setVisibility(View.VISIBLE);
			catalog.setText(position == 0 ? "定位" : "热门");
			String[] cities = position == 0 ? new String[] { MyApplication.locationCity } : HOT_CITIES;
			for (final String city : cities) {
				// Skips an unknown location: until the first location arrives the city is null,
				// which leaves the row with its heading and no button.
				if (TextUtils.isEmpty(city)) {
					continue;
				}
				Button button = new Button(context);
				button.setText(city);
				button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.click(city);
						}
					}
				});
				cityButtons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			}
			cityButtons.setVisibility(View.VISIBLE);
			title.setVisibility(View.GONE);
		} else {
			CityModel city = list.get(position - 2);
			String letter = city.getSortLetters();
			// For position 5 the city is list index 3, and it gets a heading only if index 3 is
			// the first city with its letter.
			if (getPositionForSection(letter.charAt(0)) == position - 2) {
				catalog.setVisibility(View.VISIBLE);
				catalog.setText(letter);
			} else {
				catalog.setVisibility(View.GONE);
			}
			cityButtons.setVisibility(View.GONE);
			title.setVisibility(View.VISIBLE);
			title.setText(city.getName());
		}
		return view;
	}
}
