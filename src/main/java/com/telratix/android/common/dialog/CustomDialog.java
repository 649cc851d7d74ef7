package com.telratix.android.common.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.telratix.android.common.R;

/**
 * Dialog窗口<br>
 * 
 */
public class CustomDialog {
	/**
	 * 确认使用或离开的警示Dialog<br>
	 * 
	 * @param context
	 *            上下文环境
	 * @param title
	 *            警示窗口Title
	 * @param body
	 *            警示窗口信息
	 * @param sureClickListener
	 *            确定按钮事件
	 * @param cancelClickListener
	 *            取消按钮事件
	 * 
	 */
	public static void sureOrCancelDialog(Context context, String title,
			String body, DialogInterface.OnClickListener sureClickListener,
			DialogInterface.OnClickListener cancelClickListener) {
		// Positive and neutral buttons each run the given listener; the dialog is not returned, so
		// only those listeners can act on it.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(body);
		builder.setPositiveButton("确定", sureClickListener);
		builder.setNeutralButton("取消", cancelClickListener);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * 单项选择Dialog<br>
	 * 
	 * @param context
	 *            上下文环境
	 * @param title
	 *            警示窗口Title
	 * @param arr
	 *            item数组
	 * @param clickListener
	 *            窗口选择事件
	 * 
	 */
	public static void chooseOneDialog(Context context, String title,
			String[] arr, DialogInterface.OnClickListener clickListener) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setItems(arr, clickListener);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * 多项选择Dialog<br>
	 * 
	 * @param context
	 *            上下文环境
	 * @param title
	 *            警示窗口Title
	 * @param arr
	 *            item数组
	 * @param onMultiChoiceClickListener
	 *            窗口选择事件
	 * @param clickListener
	 *            窗口选择事件
	 * 
	 */
	public static void chooseMoreDialog(final Context context, String title,
			String[] arr,
			DialogInterface.OnMultiChoiceClickListener onMultiChoiceClickListener,
			DialogInterface.OnClickListener clickListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);

		// Initial checked state of the items: all unchecked.
		boolean[] isCheckArr = new boolean[arr.length];
		builder.setMultiChoiceItems(arr, isCheckArr, onMultiChoiceClickListener);
		builder.setPositiveButton("确定", clickListener);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * 进度条Dialog 百分比进度条<br>
	 * 
	 * @param context
	 *            上下文环境
	 * @param title
	 *            警示窗口Title
	 * @param body
	 *            警示窗口信息
	 * @param max
	 *            进度条最大长度（百分比）
	 * @param value
	 *            当前进度条长度（百分比）
	 * 
	 */
	public static void progressDialog(Context context, String title,
			String body, int max, int value) {
		ProgressDialog pd = new ProgressDialog(context);
		pd.setTitle(title);
		pd.setMessage(body);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMax(max);
		// The dialog is not returned, so the caller cannot advance the progress or dismiss it
		// after this call.
		pd.show();
		pd.setProgress(value);
	}
	
	/**
	 * 底部弹出框<br>
	 * 
	 * @param context
	 *            上下文环境
	 * @param view
	 *            控件
	 */
	public static Dialog showDialog(Activity context, final View view) {
		// Built on the Activity, whose window token the dialog's window needs to be shown.
		final Dialog dialog = new Dialog(context,
				R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle); // 添加动画
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// The display height in pixels, e.g. 1920 on a 1080x1920 screen, used as the y offset to
		// push the dialog to the bottom edge.
		wl.y = context.getWindowManager().getDefaultDisplay().getHeight();
		// 设置显示位置
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		// Applies the edited position and size to the window.
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		// Returned unshown; the caller calls show(). Touching outside cancels it.
		return dialog;
	}
}
