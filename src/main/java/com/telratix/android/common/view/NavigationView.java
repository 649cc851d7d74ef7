/*
 * A title bar that inflates its layout into itself and lets callers address its views by item
 * number. Setting a text or a background also makes that item visible, and click listeners attach
 * through the same numbering.
 */
package com.telratix.android.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telratix.android.common.R;

/**
 * The title bar. Items: 1000 left button, 1002 title, 1003 second right button, 1004 right
 * button. A button shows once it is given a text or a background.
 */
public class NavigationView extends LinearLayout {

	public NavigationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.navigation_bar, this, true);
	}

	private View item(int item) {
		switch (item) {
		case 1000:
			return findViewById(R.id.leftImageView);
		case 1002:
			return findViewById(R.id.navigate_view);
		case 1003:
			return findViewById(R.id.secondRightTextView);
		// Any number other than 1000, 1002 and 1003 falls through to the first right button, so
		// 1004 and unknown numbers alike reach it.
		default:
			return findViewById(R.id.firstRightTextView);
		}
	}

	public void setNavigateItemText(int item, String text) {
		TextView view = (TextView) item(item);
		view.setText(text);
		view.setVisibility(VISIBLE);
	}

	public void setNavigateItemBackground(int item, int resId) {
		View view = item(item);
		view.setBackgroundResource(resId);
		view.setVisibility(VISIBLE);
	}

	public void setNavigateItemOnClickListener(int item, OnClickListener listener) {
		item(item).setOnClickListener(listener);
	}
}
