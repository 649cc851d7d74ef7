/*
 * Tab activity built on FragmentTabHost. onCreate hides the title, sets the subclass layout and
 * builds one tab for each fragment class. It also registers a receiver that finishes the activity
 * when a FINISH_HOME_TAB broadcast arrives, and onDestroy unregisters it. Subclasses supply
 * fragment classes, titles and icons as arrays read by the same index, plus the layout, the tab
 * background selector and the starting tab.
 */
package com.velneria.box.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.telratix.android.common.R;

/**
 * 	选项卡
 * */
public abstract class BaseTabFramework extends FragmentActivity{
	/** Sent after a logout or a session time-out: the tab host closes. */
	public static final String FINISH_HOME_TAB = "com.velneria.box.FINISH_HOME_TAB";
	private FragmentTabHost mTabHost;
	private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};
	private LayoutInflater layoutInflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(getContentView());
		initView();
		// Registered once the tabs exist; the single unregister in onDestroy matches this
		// registration.
		registerReceiver(finishReceiver, new IntentFilter(FINISH_HOME_TAB));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(finishReceiver);
		super.onDestroy();
	}

	private void initView(){
		
		layoutInflater = LayoutInflater.from(this);
		
		mTabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
	
		// The layout must contain android.R.id.tabhost and a container R.id.realtabcontent, where
		// the fragments are placed.
		mTabHost.setup(this, getSupportFragmentManager(),R.id.realtabcontent);
		
		// The tab count comes from the fragment array. The title and image arrays need at least as
		// many entries, or the loop throws ArrayIndexOutOfBoundsException.
		int count = getFragmentArray().length;	
		
		for(int i = 0; i < count; i++){	
			// The title also serves as the tab's tag.
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec( getMenuTextArray()[i]).setIndicator(getTabItemView(i));
			mTabHost.addTab(tabSpec, getFragmentArray()[i], null);
			
			// Child i of the tab widget is the indicator just added, so each tab gets the selector
			// background.
			mTabHost.getTabWidget().getChildAt(i).setBackgroundResource(getTabItemSelector());
		}
		
		// getCurrentPage returns 0 unless a subclass overrides it.
		mTabHost.setCurrentTab(getCurrentPage());
	}

	/**
	 * 获取Tab的主要内容
	 * */
	private View getTabItemView(int index){
		View view = layoutInflater.inflate(R.layout.tab_item_view, null);
	
		ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
		imageView.setImageResource(getMenuImageArray()[index]);
	
		TextView textView = (TextView) view.findViewById(R.id.textview); 
		textView.setText( getMenuTextArray()[index]);
		// The title text is hidden, so the indicator shows only the icon.
		textView.setVisibility(View.GONE);
		
		return view;
	}

	/**
	 * 菜单图片
	 * */
	public abstract int[] getMenuImageArray();

	/**
	 * Fragment内容
	 * */
	public abstract Class<?>[] getFragmentArray();

	/**
	 * 菜单标题
	 * */
    public abstract String[] getMenuTextArray();

    /**
     * 打开时的选项卡
     * */
    public int getCurrentPage() {
    	return 0;
    }

    /**
     * 布局管理
     * */
    public abstract int getContentView();
    
    /**
	 * 选项卡Item背影、颜色控制
	 * */
    public abstract int getTabItemSelector();
	
}
