/*
 * Hosts the member's coupon tabs: a ViewPager linked to a tab indicator, whose pages are a
 * not-used and a used coupon fragment in that order. init must run before the adapter is set,
 * because the adapter reads the fragment list built there. The back button in the navigation bar
 * closes the activity. No page-change listener is installed, so nothing here calls setPageIndex on
 * the fragments.
 */
package com.velneria.box.ui.coupon;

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

/**
 * 优惠劵列表的容器Activity。
 * 
 */
public class MyCouponListTabActivity extends FragmentActivity {
	private NavigationView navigationView;
	private ViewPager viewPager;
	/**
	 * Fragments in tab order; the adapter takes its count, items and titles from this list.
	 */
	private ArrayList<BaseFragment> couponFragments = new ArrayList<BaseFragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.store_list_tab);
		// init fills couponFragments, which the adapter created next depends on.
		init();
		FragmentPagerAdapter pagerAdapter = new CouponFragmentAdapter(getSupportFragmentManager ());
		viewPager = (ViewPager)findViewById(R.id.store_view_pager);
		viewPager.setAdapter(pagerAdapter);
		TabPageIndicator tabPageIndicator = (TabPageIndicator)findViewById(R.id.store_page_indicator);
		tabPageIndicator.setViewPager(viewPager);
		
	}

	private void init() {
		// The navigation bar addresses its items by the numeric ids noted below.
		navigationView=(NavigationView) findViewById(R.id.navigationView1);
		// 1000: 左侧按钮, 1002: 标题
		navigationView.setNavigateItemBackground(1000, R.drawable.back);
		navigationView.setNavigateItemText(1002, "我的优惠劵");
		navigationView.setNavigateItemOnClickListener(1000, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		NotUsedCouponFragment couponFragment=new NotUsedCouponFragment();
		couponFragment.setTitle("未使用");
		UsedCouponFragment usedTicketFragment=new UsedCouponFragment();
		usedTicketFragment.setTitle("已使用");
		couponFragments.add(couponFragment);
		couponFragments.add(usedTicketFragment);
		
	}
	
	class CouponFragmentAdapter extends FragmentPagerAdapter {

		public CouponFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// getCount equals the list size, so the ViewPager only asks for positions below it and
			// the modulo leaves the index unchanged.
			return couponFragments.get(position % couponFragments.size());
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return couponFragments.get(position % couponFragments.size()).getTitle();
		}

		@Override
		public int getCount() {
			return couponFragments.size();
		}

	}

}
