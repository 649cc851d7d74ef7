package com.telratix.android.common;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

/**
 * 	选项卡
 * */
public abstract class BaseTabFramework extends FragmentActivity{
	private FragmentTabHost mTabHost;
	private LayoutInflater layoutInflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(getContentView());
		initView();
	}

	private void initView(){
		
		layoutInflater = LayoutInflater.from(this);
		
		mTabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
	
		// Setup must precede addTab; fragments are placed in R.id.realtabcontent.
		mTabHost.setup(this, getSupportFragmentManager(),R.id.realtabcontent);
		
		// Fragment, text and image arrays are indexed in parallel, so the text and image arrays
		// need at least this many entries.
		int count = getFragmentArray().length;	
		
		for(int i = 0; i < count; i++){	
			// The menu text doubles as the tab tag.
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec( getMenuTextArray()[i]).setIndicator(getTabItemView(i));
			mTabHost.addTab(tabSpec, getFragmentArray()[i], null);
			
			// Child i exists here because addTab has just added it.
			mTabHost.getTabWidget().getChildAt(i).setBackgroundResource(getTabItemSelector());
		}
		
		mTabHost.setCurrentTab(0);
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
		// The text is hidden, so the indicator shows only the image.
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
     * 布局管理
     * */
    public abstract int getContentView();
    
    /**
	 * 选项卡Item背影、颜色控制
	 * */
    public abstract int getTabItemSelector();
	
}
