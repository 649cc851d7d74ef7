/*
 * Base activity: onCreate hides the title bar, sets the layout from getContentView, stores the
 * activity in ctx, then calls initView and initData in that order. The other helpers show toasts,
 * a progress dialog, an exit confirmation and a message dialog. Key_Down exits only on a second
 * back press within two seconds. startActivity is final and sets the same task flags on every
 * launch.
 */
package com.telratix.android.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseActivity extends Activity {
	
	/**
	 * Set to this in onCreate; until then it is null, and doPrompt shows nothing.
	 */
	public Context ctx;
	
	public abstract void initView();

	public abstract void initData();
	
	public abstract int getContentView();
	
	/**
	 * The first back press sets this, and a timer task clears it 2000 ms later; the one Timer runs
	 * those tasks on its own thread.
	 */
	private boolean isQuit = false;
	private Timer timer = new Timer();
	
	/**
	 * The title feature must be requested before setContentView, and views exist before initView
	 * and initData run; a subclass that overrides this calls it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(getContentView());
		ctx=this;
		initView();
		initData();
	}

	public void prompt(final String content) {
		// Posted to the UI thread, so the string toast can be requested from a background thread.
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(BaseActivity.this, content, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void prompt(int content) {
		Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
	}

	/** 自定 义调试方法 */
	public void printLog(String log) {
	}
	
	
	private ProgressDialog progressDialog;

	public void showProgressDialog(String text){
		// Each call makes a new dialog, and only the latest is kept for closeProgressDialog, which
		// needs a prior call here.
		progressDialog = new ProgressDialog(this);  
		progressDialog.setMessage(text);  
		progressDialog.show();
	}
	
	// 捕获返回键的方法
		public boolean Key_Down(int keyCode, KeyEvent event) {
			// Not an onKeyDown override, so a subclass calls it itself. The first back press shows
			// a toast and returns true until the timer resets the flag. A second press within 2000
			// ms finishes and exits the process. Other keys return the flag unchanged.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (!isQuit) {
					isQuit = true;
					Toast.makeText(getBaseContext(),
							"再按一次返回键退出程序", Toast.LENGTH_SHORT).show();
					TimerTask task = new TimerTask() {

						public void run() {
							isQuit = false;
						}
					};
					timer.schedule(task, 2000);
				} else {
					finish();
					System.exit(0);
				}
			}
			return isQuit;
		}

	public void closeProgressDialog(){
		progressDialog.dismiss();
	}

	public void doPrompt(String string) {
		if(ctx!=null){
			Toast.makeText(ctx, string, Toast.LENGTH_SHORT).show();
		}
	}
	
	public void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定要退出吗?");
		builder.setTitle("提示");
		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {
					// Confirm ends the whole process; cancel only closes the dialog.
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						System.exit(0);
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	@Override
	public final void startActivity(Intent intent){
		// setFlags replaces any flags the caller set with NEW_TASK, CLEAR_TOP and SINGLE_TOP, so
		// an existing instance of the target is brought forward instead of being stacked again.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
		super.startActivity(intent);
	}
	
	private AlertDialog dialog;

	public AlertDialog showDialog(Context context,String msg,DialogInterface.OnClickListener listener){
		// Builds the dialog but does not show it; the caller shows the returned one. The last one
		// built is also kept in the dialog field.
		dialog = new AlertDialog.Builder(context).create();
		dialog.setButton("确定", listener);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setMessage(msg);
		return dialog;
	}
	
	
}
