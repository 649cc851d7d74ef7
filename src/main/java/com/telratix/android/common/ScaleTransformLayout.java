/*
 * Plays a zoom animation on a copy of an ImageButton laid over it in a RelativeLayout, and reads
 * the status bar height through reflection. Each instance keeps its last copy in copyV, so every
 * call to transformAnimation first removes the previous copy from the layout before adding a new
 * one.
 */
package com.telratix.android.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import java.lang.reflect.Field;

public class ScaleTransformLayout
{
	private Context context;
	private ImageButton copyV = null;
	
	public ScaleTransformLayout(Context context)
	{
		this.context = context;
	}
	
	//对ImageButton进行缩放动画特效
	@SuppressLint("NewApi")
	public void transformAnimation(View v, RelativeLayout layout, float fromX, float toX, float fromY, float toY, long durationMills)
	{
		// The copy takes v's measured size and its x/y position, so v must already be measured and
		// laid out, or these are zero.
		int h = v.getMeasuredHeight();
		int w = v.getMeasuredWidth();
		int x = (int) v.getX();
		int y = (int) v.getY();
		//移除上一次添加的copyV
		if (copyV != null)
		{
			layout.removeView(copyV);
			layout.postInvalidate();
		}
		copyV = new ImageButton(context);
		// v must be an ImageButton; any other view throws ClassCastException here.
		copyV.setImageDrawable(((ImageButton) v).getDrawable());
		//设置copyV的位置以保证copyV的左上角和v的左上角能重合在一起
		RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(w, h);
		lps.setMargins(x, y, 0, 0);
		copyV.setLayoutParams(lps);
		layout.addView(copyV);
		layout.postInvalidate();
		// Pivots of 0.5 relative to self scale around the copy's center, e.g. fromX 1 to toX 2
		// grows a 100px-wide copy to 200px, 50px on each side; fill-after keeps the final scale
		// once it ends.
		ScaleAnimation zoomAnimation = new ScaleAnimation(fromX, toX, fromY, toY, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		zoomAnimation.setDuration(durationMills);
		zoomAnimation.setInterpolator(new AccelerateInterpolator());
		zoomAnimation.setFillAfter(true);
		copyV.startAnimation(zoomAnimation);
	}
	
	public static int getStatusBarHeight(Context context)
	{
		Class<?> c = null;
		Object obj = null;
		Field field = null;
		int resId = 0, statusBarHeight = 0;
		try
		{
			// Any failure in this reflective lookup is printed and the method returns 0.
			c = Class.forName("com.android.internal.R$dimen");
			obj = c.newInstance();
			field = c.getField("status_bar_height");
			resId = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = context.getResources().getDimensionPixelSize(resId);
		} catch (Exception e1)
		{
			e1.printStackTrace();
		}
		return statusBarHeight;
	}
}
