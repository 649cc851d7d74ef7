/* Stand-in for the EaseMob IM SDK (not served): a message time as the conversation list shows it (the time alone for today). */
package com.easemob.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

	public static String getTimestampString(Date date) {
		SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
		boolean today = day.format(date).equals(day.format(new Date()));
		return new SimpleDateFormat(today ? "HH:mm" : "yyyy年M月d日 HH:mm").format(date);
	}
}
