/*
 * Small string helpers: isEmpty treats only null and zero length as empty, while isBlank also
 * counts text made only of whitespace, such as "  ".
 */
package com.telratix.android.common.util;

import android.content.Context;

public class StringUtils {

	public static String getString(Context context, int resId) {
		return context.getString(resId);
	}

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

}
