/*
 * Uses the same tab layout as the coupon list but with three fragments: not-used, used and expired
 * coupons. A page listener records in pages which tab positions have been loaded and calls
 * setPageIndex on a fragment only the first time its tab is selected. Position 0 is recorded up
 * front, because the not-used fragment starts its own load in initData. The expired fragment sends
 * no request on creation, so it loads only through this listener.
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
 * 我的奖品Activity。
 * 
 */
public class MyPrizeListTabActivity extends FragmentActivity {
	private NavigationView navigationView;
	private ViewPager viewPager;
	/**
	 * Tab positions already loaded, stored as strings such as "2".
	 */
	private ArrayList<String> pages = new ArrayList<String>();
	private ArrayList<BaseFragment> couponFragments = new ArrayList<BaseFragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.store_list_tab);
		init();
		FragmentPagerAdapter pagerAdapter = new CouponFragmentAdapter(getSupportFragmentManager());
		viewPager = (ViewPager)findViewById(R.id.store_view_pager);
		viewPager.setAdapter(pagerAdapter);
		TabPageIndicator tabPageIndicator = (TabPageIndicator)findViewById(R.id.store_page_indicator);
		tabPageIndicator.setViewPager(viewPager);
		// Marked before any selection so choosing the first tab never triggers a second load.
		pages.add("0");
		// 每个页面仅在首次选中时加载
		tabPageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// The condition doesn't change between passes, so at most one setPageIndex call
				// happens per selection; revisiting a loaded tab does nothing.
				for (int i=0; i<3; i++) {
					if (!pages.contains(position+"")) {
						pages.add(position+"");
						// The tab position indexes couponFragments directly, because getCount
						// equals the list size and getItem returns entries in list order.
						couponFragments.get(position).setPageIndex(position);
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
		navigationView=(NavigationView) findViewById(R.id.navigationView1);
		// 1000: 左侧按钮, 1002: 标题
		navigationView.setNavigateItemBackground(1000, R.drawable.back);
		navigationView.setNavigateItemText(1002, "我的奖品");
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
		ExpiredCouponFragment expiredCouponFragment=new ExpiredCouponFragment();
		expiredCouponFragment.setTitle("已过期");
		couponFragments.add(expiredCouponFragment);
		// Runs only once the list holds all three fragments in tab order.
		BaseFragment.keepRestoredPages(getSupportFragmentManager(), couponFragments);
		
	}
	
	class CouponFragmentAdapter extends FragmentPagerAdapter {

		public CouponFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// The modulo keeps the index inside the list. With three fragments, position 3 maps to
			// 0.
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
