/*
 * Activity with a ViewPager and a cursor image that slides under a menu bar. initView lets the
 * subclass fill the menu and inflates one page for each layout ID from getViewResourceID. It
 * passes the pages to the subclass's adapter and page listener, then places the cursor.
 * playMenuAnimation slides the cursor from the current index to a new one.
 */
package com.telratix.android.common;

import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSlidingFramework extends BaseActivity{

	private LinearLayout menu;
	private ViewPager mPager;					
	private List<View> listViews; 
	private ImageView cursor;						
	/**
	 * offset is the cursor's left margin inside one page's slot, currIndex is the page the cursor
	 * sits under, and bmpW is the bitmap width.
	 */
	private int offset = 0;						
	private int currIndex = 0;
	private int bmpW;							
	
	@Override
	public int getContentView() {
		return R.layout.base_sliding_framework;
	}

	@Override
	public void initView() {
	
		menu = (LinearLayout)findViewById(R.id.menu);
		mPager = (ViewPager) findViewById(R.id.vPager);

		initMenuView(menu);
		
		listViews = new ArrayList<View>();
		
		LayoutInflater mInflater = getLayoutInflater();
		
		int []res=getViewResourceID();
	
		for(int i=0;i<res.length;i++){
			listViews.add(mInflater.inflate(res[i], null));
		}

		mPager.setAdapter(getAdapter(listViews));
		// currIndex is still 0 here, so the pager starts on the first page.
		mPager.setCurrentItem(currIndex);
		mPager.setOnPageChangeListener(getPageChangeListener());
		
		InitImageView();
		
	}
	
	
	
	private void InitImageView(){

		cursor = (ImageView) findViewById(R.id.cursor);

		// The width comes from the decoded background bitmap that the subclass supplies, not from
		// the cursor view.
		bmpW = BitmapFactory.decodeResource(getResources(), getBackground()).getWidth();
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// Centres the cursor in the first slot. With a 1080-pixel screen, 3 pages and a 120-pixel
		// bitmap, offset = (360 - 120) / 2 = 120. At least one layout ID is needed, since the
		// width is divided by the page count.
		offset = (screenW / listViews.size() - bmpW) / 2;
		
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		cursor.setImageMatrix(matrix);
		
	}

	//菜单切换动画
	public final void playMenuAnimation(int currentIndex) {

		// One slot's width is offset + bmpW + offset. With the numbers above that is 360, so
		// moving from page 0 to page 2 animates x from 0 to 720.
		int scrollWidth = offset * 2 + bmpW;
		Animation animation =new TranslateAnimation(currIndex * scrollWidth, currentIndex * scrollWidth, 0, 0);
		
		// Updated only after the animation is built, because it reads the old value.
		currIndex = currentIndex;
		
		// fillAfter keeps the cursor at its end position. The translation adds to the matrix
		// offset set in InitImageView.
		animation.setFillAfter(true);
		animation.setDuration(300);
		cursor.startAnimation(animation);
		
	}

	/**
	 * 控制页面视图适配器
	 * */
	public abstract PagerAdapter getAdapter(List<View> view);

	/**
	 * 将用到的页面ID注册
	 * */
	public abstract int[] getViewResourceID();
	/**
	 * 监听页面切换事件
	 * */
	public abstract ViewPager.OnPageChangeListener getPageChangeListener();

	/**
	 * 加载菜单布局
	 * */
	public abstract void initMenuView(LinearLayout menu);
	
	/**
	 * 获取菜单背景图片
	 * */
	public abstract int getBackground();

	
}
