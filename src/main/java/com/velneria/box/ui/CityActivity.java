/*
 * Shows a city picker: every city from a local database, ordered by the first letter of its
 * pinyin, with a letter sidebar for jumping and a search box that swaps in a LIKE-query result
 * list. initView builds everything in order. It opens the database, loads and sorts the cities,
 * then hands them to SortAdapter. showingAllCities records which of the two adapters the list
 * holds, so the item click handler knows how to read the tapped row. Picking a city from either
 * list or from a hot-city button returns it as the "currentCity" extra with result code 0 and
 * closes the screen.
 */
package com.velneria.box.ui;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.velneria.box.R;
import com.velneria.box.adapter.SortAdapter;
import com.velneria.box.base.BaseActivity;
import com.velneria.box.db.DBManager;
import com.velneria.box.model.CityModel;
import com.velneria.box.util.PinyinComparator;
import com.velneria.box.view.SideBar;
import com.telratix.android.common.view.NavigationView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CityActivity extends BaseActivity implements View.OnClickListener {
	private NavigationView navigationView;
	private TextView chooseCity;
	private EditText search_edit;
	private ImageView clear;
	private SortAdapter adapter;
	private ListView cityListView;
	private SideBar sideBar;
	private TextView sideBarDialog;
	private PinyinComparator pinyinComparator;
	private String currentCity;
	private List<CityModel> SourceDateList;
	private SimpleAdapter simpleAdapter;
	/**
	 * True while cityListView holds the sorted SortAdapter, and false once a search has installed
	 * simpleAdapter. The item click handler relies on it to turn a row position into a city name.
	 */
	private boolean showingAllCities;
	private DBManager dbManager;
	private SQLiteDatabase database;
	private Drawable imgOn;
	private Drawable imgOff;

	@Override
	public int getContentView() {
		return R.layout.activity_city;
	}

	@Override
	public void initView() {
		navigationView = (NavigationView) findViewById(R.id.navigationView);
		navigationView.setNavigateItemText(1002, "首页");
		
		currentCity = getIntent().getStringExtra("currentCity");
		chooseCity = (TextView) findViewById(R.id.chooseCity2);

		// Both arrows get explicit bounds because setCompoundDrawables, unlike the
		// WithIntrinsicBounds variant, draws nothing for a drawable that has no bounds.
		imgOn = getResources().getDrawable(R.drawable.down_button);
		imgOn.setBounds(0, 0, imgOn.getMinimumWidth(), imgOn.getMinimumHeight());
		imgOff = getResources().getDrawable(R.drawable.up_button);
		imgOff.setBounds(0, 0, imgOff.getMinimumWidth(), imgOff.getMinimumHeight());
		
		// The header shows the stored "city" preference, falling back to HomeFragment.city when
		// none is saved; the up arrow marks the closed state.
		chooseCity.setText(preferences().getString("city", HomeFragment.city));
		chooseCity.setCompoundDrawables(null, null, imgOff, null);
		chooseCity.setOnClickListener(this);
		// 获得数据库实例
		dbManager = new DBManager(context);
		// The database has to be open before loadCityData runs, because that method returns an
		// empty list when database is null.
		database = dbManager.openDatabase();

		SourceDateList = loadCityData();

		search_edit = (EditText) findViewById(R.id.search_edit);
		clear = (ImageView) findViewById(R.id.clear);
		clear.setOnClickListener(this);
		cityListView = (ListView) findViewById(R.id.country_lvcountry);
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		sideBarDialog = (TextView) findViewById(R.id.dialog);
		// 将sidebar中的字母表和textview结合到一起
		sideBar.setTextView(sideBarDialog);
		
		/*
		 * hint自动隐藏
		 */
		search_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					search_edit.setHint("");
				} else {
					search_edit.setHint("通过汉字或拼音搜索");
				}

			}

		});

		/*
		 * 输入框改变事件监听
		 */
		search_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Clearing the box reinstalls the existing sorted adapter and sidebar. Any other
				// text is upper-cased before the LIKE query. The sidebar is hidden even when the
				// query matches nothing and the previous list stays on screen.
				if (s.length() == 0) {
					sideBar.setVisibility(View.VISIBLE);
					cityListView.setAdapter(adapter);
					showingAllCities = true;
				} else {
					querylike(s.toString().toUpperCase());
					sideBar.setVisibility(View.GONE);
				}
			}
		});

		/*
		 * 侧边字母栏的触摸事件
		 */
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {

				// The two non-letter sidebar entries jump to rows 0 and 1. For a letter, the
				// section position is shifted by 2, the same offset the item click handler
				// subtracts. For example, section position 5 is selected as row 7.
				if ("定位".equals(s)) {
					cityListView.setSelection(0);
				} else if ("热门".equals(s)) {
					cityListView.setSelection(1);
				}

				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					cityListView.setSelection(position + 2);
				}

			}

		});

		pinyinComparator = new PinyinComparator();

		// Cities are ordered by PinyinComparator before SortAdapter receives the list, so the rows
		// and their section lookups follow that order.
		Collections.sort(SourceDateList, pinyinComparator);
		adapter = new SortAdapter(context, SourceDateList);
		cityListView.setAdapter(adapter);
		showingAllCities = true;

		/*
		 * 热门城市的监听事件
		 */
		adapter.setButtonListener(new SortAdapter.HotCityClick() {

			@Override
			public void click(String string) {
				currentCity = string;
				Intent i = new Intent();
				i.putExtra("currentCity", currentCity);
				setResult(0, i);
				finish();
				overridePendingTransition(R.anim.city_dialog_in_anim, R.anim.city_dialog_out_anim);
			}

		});
		/*
		 * ListView每一项的点击事件
		 */
		cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// In the full list a row position is two past its data index, so tapping position
				// 2 returns the first sorted city. Search rows map one-to-one onto the maps built
				// by querylike.
				if (showingAllCities) {
					currentCity = ((CityModel) adapter.getItem(position - 2)).getName();
				} else {
					@SuppressWarnings("unchecked")
					Map<String, String> map = (Map<String, String>) simpleAdapter.getItem(position);
					currentCity = map.get("city");
				}
				Intent i = new Intent();
				i.putExtra("currentCity", currentCity);
				setResult(0, i);
				finish();
				overridePendingTransition(R.anim.city_dialog_in_anim, R.anim.city_dialog_out_anim);
			}
		});

	}

	@Override
	public void initData() {

	}

	/**
	 * 从数据库中查询所有城市
	 */
	private List<CityModel> loadCityData() {
		// The "city" column of each row becomes the name. The first character of "allpy",
		// upper-cased, is stored as the pinyin. It also becomes the sort letter when it is A–Z,
		// otherwise the sort letter is "#". For example, "beijing" gives "B".
		Cursor cursor = null;

		if (database != null) {
			cursor = dbManager.queryAllCity();
		}
		List<CityModel> cityList = new ArrayList<CityModel>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				CityModel cm = new CityModel();
				cm.setName(cursor.getString(cursor.getColumnIndex("city")));
				String sortString = cursor.getString(cursor.getColumnIndex("allpy")).substring(0, 1).toUpperCase();
				cm.setPinYin(sortString);
				if (sortString.matches("[A-Z]")) {
					cm.setSortLetters(sortString.toUpperCase());
				} else {
					cm.setSortLetters("#");
				}
				cityList.add(cm);
			}
		}

		return cityList;
	}

	/*
	 * 模糊查询
	 */
	private void querylike(String str) {
		// Each matching row becomes a one-key map under "city", the key SimpleAdapter binds to
		// R.id.title. When the cursor is empty nothing changes, so the previous adapter and
		// showingAllCities stay as they were.
		Cursor cursor = dbManager.queryByLike(str);
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		if (cursor.getCount() != 0) {
			while (cursor.moveToNext()) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("city", cursor.getString(cursor.getColumnIndex("city")));
				data.add(map);
			}

			simpleAdapter = new SimpleAdapter(context, data, R.layout.city_item, new String[] { "city" },
					new int[] { R.id.title });
			cityListView.setAdapter(simpleAdapter);
			showingAllCities = false;
		}

	}

	@Override
	public void onClick(View v) {
		// Emptying the search box fires afterTextChanged, which restores the full list. Tapping
		// the header closes the screen without setResult, so the caller gets no "currentCity"
		// extra.
		if (v == clear) {
			search_edit.setText("");
		} else if (v == chooseCity) {
			chooseCity.setCompoundDrawables(null, null, imgOn, null);
			finish();
			overridePendingTransition(R.anim.city_dialog_in_anim, R.anim.city_dialog_out_anim);
		}
	}

}
