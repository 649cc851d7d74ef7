/*
 * Returns the given text wrapped in a SpannableString with no spans added, so it shows exactly as
 * passed.
 */
package com.velneria.box.huanxin.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;

/**
 * 消息文字转为可显示的文本（项目中没有表情图片，原样返回）
 */
public class SmileUtils {

	public static Spannable getSmiledText(Context context, String text) {
		return new SpannableString(text);
	}

}
