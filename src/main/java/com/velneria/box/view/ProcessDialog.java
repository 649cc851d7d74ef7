/*
 * Builds its content in code: a spinner and a loading label in a padded horizontal row, with no
 * title bar.
 */
package com.velneria.box.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The loading dialog shown while a request runs.
 */
public class ProcessDialog extends Dialog {

	public ProcessDialog(Context context) {
		super(context);
		// requestWindowFeature has to come before setContentView, or the window throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(30, 30, 30, 30);
		layout.addView(new ProgressBar(context));
		TextView text = new TextView(context);
		text.setText("加载中...");
		text.setPadding(20, 0, 0, 0);
		layout.addView(text);
		setContentView(layout);
	}
}
