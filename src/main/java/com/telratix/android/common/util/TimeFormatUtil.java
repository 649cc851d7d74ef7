/*
 * Converts between times in milliseconds and strings formatted in the default locale, and picks a
 * relative label for display.
 */
package com.telratix.android.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeFormatUtil {

	/**
	 * 按pattern解析日期，返回毫秒数字符串；无法解析时为"0"
	 */
	public static String getTime(String date, String pattern) {
		try {
			return String.valueOf(new SimpleDateFormat(pattern, Locale.getDefault()).parse(date).getTime());
		} catch (ParseException e) {
			e.printStackTrace();
			return "0";
		}
	}

	public static String getStrTime(long time, String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
	}

	/**
	 * 显示用时间：刚刚、N分钟前、今天的时刻、今年的月日时刻、更早的日期
	 */
	public static String getQuLiangTime(long time) {
		long diff = System.currentTimeMillis() - time;
		// A time in the future gives a negative difference, so it also lands here.
		if (diff < 60 * 1000) {
			return "刚刚";
		}
		if (diff < 60 * 60 * 1000) {
			// Integer division floors the minutes: a time 150000 ms ago shows as 2 minutes.
			return diff / (60 * 1000) + "分钟前";
		}
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(time);
		// Past the first hour the label depends on calendar fields: another year shows the full
		// date, and another day of this year shows month, day and time.
		if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
			return getStrTime(time, "yyyy-MM-dd");
		}
		if (now.get(Calendar.DAY_OF_YEAR) != then.get(Calendar.DAY_OF_YEAR)) {
			return getStrTime(time, "MM-dd HH:mm");
		}
		return getStrTime(time, "HH:mm");
	}

}
