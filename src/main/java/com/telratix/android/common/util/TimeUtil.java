/*
 * Formats the current moment as year, month, day, hour and minute.
 */
package com.telratix.android.common.util;

public class TimeUtil {

	/**
	 * 当前时间，用于"上次刷新："标签
	 */
	public static String getCurrentTime() {
		return TimeFormatUtil.getStrTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm");
	}

}
