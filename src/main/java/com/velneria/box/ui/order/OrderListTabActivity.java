/*
 * Hosts three order lists as swipeable tabs under a title bar whose back item closes the screen.
 * init fills orderFragments before the adapter is created, because the adapter reads that list for
 * its count, items and titles. A tab-strip listener tracks which pages have been shown and calls
 * setPageIndex on a fragment the first time its page is selected. Page 0 is marked as visited from
 * the start, so that listener never calls setPageIndex on it.
 */
package com.velneria.box.ui.order;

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
import com.telratix.android.common.view.NavigationView;

import java.util.ArrayList;

public class OrderListTabActivity extends FragmentActivity {

	private ViewPager viewPager;

	/**
	 * Positions already selected, kept as decimal strings such as "2", so a later return to a page
	 * does not call setPageIndex again.
	 */
	private ArrayList<String> visitedPages = new ArrayList<String>();
	private ArrayList<BaseFragment> orderFragments = new ArrayList<BaseFragment>();
	private NavigationView navigationView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_order_tab);
		init();
		FragmentPagerAdapter adapter = new OrderPagerAdapter(getSupportFragmentManager());
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		viewPager.setAdapter(adapter);
		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.page_indicator);
		indicator.setViewPager(viewPager);
		visitedPages.add("0");
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Each pass runs the same test. The first pass either records the position and
				// breaks, or finds it already recorded, so the later passes change nothing.
				for (int i = 0; i < 3; i++) {
					if (!visitedPages.contains(String.valueOf(position))) {
						visitedPages.add(String.valueOf(position));
						orderFragments.get(position).setPageIndex(position);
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

	private void init() {
		navigationView = (NavigationView) findViewById(R.id.navigationView);
		navigationView.setNavigateItemBackground(1000,
				R.drawable.back);
		navigationView.setNavigateItemText(1002,
				getResources().getString(R.string.O_my_order));
		navigationView.setNavigateItemOnClickListener(
				1000, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						OrderListTabActivity.this.finish();
					}
				});
		
		UnPayOrderFragment unUsedIndentFragment = new UnPayOrderFragment();
		unUsedIndentFragment.setTitle(getResources().getString(R.string.O_unused));
		
		PayedOrderFragment usedIndentFragment = new PayedOrderFragment();
		usedIndentFragment.setTitle(getResources().getString(R.string.O_used));
		
		PayBackOrderFragment backOrderFragment = new PayBackOrderFragment();
		backOrderFragment.setTitle(getResources().getString(R.string.O_payback));
		
		// List order sets tab order: the fragment titled O_used is page 0, O_unused is page 1 and
		// the refund list is page 2.
		orderFragments.add(usedIndentFragment);
		orderFragments.add(unUsedIndentFragment);
		orderFragments.add(backOrderFragment);
		BaseFragment.keepRestoredPages(getSupportFragmentManager(), orderFragments);
		
	}

	class OrderPagerAdapter extends FragmentPagerAdapter {

		public OrderPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// With three fragments and a getCount of 3, position runs from 0 to 2 and the modulo
			// leaves it as is, e.g. 2 % 3 = 2.
			return orderFragments.get(position % orderFragments.size());
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return orderFragments.get(position % orderFragments.size()).getTitle();
		}

		@Override
		public int getCount() {
			return orderFragments.size();
		}
	}
}
