package com.velneria.box.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 输入格式校验，以及用户文字与\\uXXXX转义串之间的转换
 */
public class MatchFormat {

	private static final Pattern UNICODE = Pattern.compile("\\\\u([0-9a-fA-F]{4})");

	/**
	 * 11位手机号
	 */
	public static boolean isMobileNO(String mobiles) {
		// 13812345678 passes, 12812345678 fails on its second digit, and null throws.
		return mobiles.matches("1[3-9]\\d{9}");
	}

	/**
	 * 由数字、26个英文字母或者下划线组成
	 */
	public static boolean isNameNo(String name) {
		return name.matches("[A-Za-z0-9_]+");
	}

	/**
	 * 6到16位数字、字母或者下划线
	 */
	public static boolean isPassword(String password) {
		return password.matches("[A-Za-z0-9_]{6,16}");
	}

	/**
	 * 每个字符转为\\uXXXX
	 */
	public static String string2unicode(String str) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			sb.append(String.format("\\u%04x", (int) str.charAt(i)));
		}
		return sb.toString();
	}

	/**
	 * 把\\uXXXX还原为字符，其余文字原样保留
	 */
	public static String unicode2string(String str) {
		Matcher m = UNICODE.matcher(str);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			// quoteReplacement stops a decoded '$' or '\' from being read as a group reference.
			m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1), 16))));
		}
		m.appendTail(sb);
		return sb.toString();
	}

}
