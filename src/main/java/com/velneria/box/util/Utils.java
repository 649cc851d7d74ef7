/*
 * Converts full-width characters to half-width ones in one pass.
 */
package com.velneria.box.util;

public class Utils {

	/**
	 * 全角字符转半角（DBC）
	 */
	public static String toDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == '\u3000') {
				c[i] = ' ';
			} else if (c[i] >= '\uff01' && c[i] <= '\uff5e') {
				c[i] = (char) (c[i] - 0xfee0);
			}
		}
		return new String(c);
	}

}
