/*
 * Shows a trade's stores in three swipeable tabs (nearby, recommended, all) under a navigation bar
 * with back and search buttons. onCreate inflates the layout and calls init, which reads tradeName
 * and tradeId from the intent, saves them to preferences and builds the fragment list. It then
 * attaches the pager adapter and tab indicator, which both read that list. The page listener tells
 * a fragment its index the first time its tab is selected, and the search button opens
 * StoreSearchActivity with the same tradeId.
 */
package com.velneria.box.ui.store;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;

import com.velneria.box.R;
import com.velneria.box.base.BaseFragment;
import com.viewpagerindicator.TabPageIndicator;
import com.telratix.android.common.util.PreferencesUtils;
import com.telratix.android.common.view.NavigationView;

import java.util.ArrayList;

/**
 * 商家列表分页界面
 */
public class StoreListTabActivity extends FragmentActivity {

	/** 整个界面的导航 */
	private NavigationView navigationView;
	/** 分页控件 **/
	private ViewPager viewPager;
	/** 已经选中过的页面索引 */
	private ArrayList<String> pages = new ArrayList<String>();
	/** 存放三个fragment */
	private ArrayList<BaseFragment> storeFragments = new ArrayList<BaseFragment>();

	/**
	 * Both come from the intent extras in init; tradeName becomes the navigation title, and
	 * tradeId goes to the recommended tab and to the search screen.
	 */
	private String tradeName;
	private String tradeId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.store_list_tab);
		// init has to run after setContentView, because it looks up the navigation view, and
		// before setViewPager, because the indicator reads the titles and count from
		// storeFragments.
		init();
		FragmentPagerAdapter adapter = new StoreFragmentAdapter(getSupportFragmentManager());
		viewPager =  (ViewPager)findViewById(R.id.store_view_pager);
		viewPager.setAdapter(adapter);

		TabPageIndicator indicator = (TabPageIndicator)findViewById(R.id.store_page_indicator);
		indicator.setViewPager(viewPager);
		// Tab 0 is shown first, so it is marked as visited up front and never receives
		// setPageIndex from the listener.
		pages.add("0");
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				// The check does not depend on i: an unseen index is recorded, its fragment gets
				// setPageIndex once, and the loop breaks; an index already in pages is skipped, so
				// reselecting a tab does nothing.
				for (int i = 0; i < 3; i++) {
					if (!pages.contains("" + index)) {
						pages.add("" + index);
						BaseFragment fragment = storeFragments.get(index);
						fragment.setPageIndex(index);
						break;
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}
	/**
	 * 初始化数据
	 */
	private void init() {
		tradeName = getIntent().getStringExtra("tradeName");
		tradeId = getIntent().getStringExtra("tradeId");
		// Kept in preferences under the same keys as the extras, so the values outlive this
		// activity.
		PreferencesUtils.putString(getApplicationContext(),"tradeName",tradeName);
		PreferencesUtils.putString(getApplicationContext(),"tradeId",tradeId);
		
		navigationView = (NavigationView) findViewById(R.id.navigationView1);
		// Item 1000 is used as the back button, 1004 as the search button and 1002 as the title
		// text, as the calls and listeners below set them.
		navigationView.setNavigateItemBackground(1000,
				R.drawable.back); 
		navigationView.setNavigateItemBackground(1004,
				R.drawable.search_white); 
		navigationView.setNavigateItemText(1002,
				tradeName); 
		navigationView
				.setNavigateItemOnClickListener(1000,
						new View.OnClickListener() { 
							@Override
							public void onClick(View v) {
								finish();
							}
						});
		navigationView
				.setNavigateItemOnClickListener(1004,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.setClass(StoreListTabActivity.this, StoreSearchActivity.class);
								intent.putExtra("tradeId", tradeId);
								startActivity(intent);
							}
						});
		//初始化三个fragment
		NearByStoreFragment nearByFragment = new NearByStoreFragment();
		/** 设置三个指示器的标题 title */
		nearByFragment.setTitle("附近商家");
		RecomandStoreFragment recommandFragment = new RecomandStoreFragment();
		recommandFragment.setTitle("推荐商家");
			
		// Only the recommended tab receives tradeId as a fragment argument.
		Bundle bundle = new Bundle();
		bundle.putString("tradeId", tradeId);
		recommandFragment.setArguments(bundle);
		
		AllStoreFragment allFragment = new AllStoreFragment();
		allFragment.setTitle("全部商家");
		
		// The add order is the tab order (0 nearby, 1 recommended, 2 all), and both onPageSelected
		// and the adapter index into this list.
		storeFragments.add(nearByFragment);
		storeFragments.add(recommandFragment);
		storeFragments.add(allFragment);
		BaseFragment.keepRestoredPages(getSupportFragmentManager(), storeFragments);
	}

	/**
	 * Fragment的适配器
	 */
	class StoreFragmentAdapter extends FragmentPagerAdapter {

		public StoreFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int arg0) {
			// Because getCount equals the list size, the modulo never changes a valid position;
			// for example, 2 % 3 = 2.
			return storeFragments.get(arg0 % storeFragments.size());
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return storeFragments.get(position % storeFragments.size()).getTitle();
		}

		@Override
		public int getCount() {
			return storeFragments.size();
		}

	}

}
