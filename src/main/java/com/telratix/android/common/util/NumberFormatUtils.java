/*
 * Formats numbers through one shared DecimalFormat as plain decimals with exactly two fraction
 * digits and no grouping. The integer part is optional, so 3.5 gives 3.50 while 0.5 gives .50.
 */
package com.telratix.android.common.util;

import java.text.DecimalFormat;

public class NumberFormatUtils {

	private static final String PATTERN = "#######.00";

	private static final DecimalFormat decimalFormat = new DecimalFormat(PATTERN);

	public static String format(float number) {
		return decimalFormat.format(number);
	}
	
	/**
	 * Text that StringUtils.isBlank accepts is returned unchanged. Any other text is trimmed and
	 * must parse as a double, or parseDouble throws NumberFormatException.
	 */
	public static String format(String number) {
		if(!StringUtils.isBlank(number)) {
			// DecimalFormat cannot format a String directly, so parse it first
			return decimalFormat.format(Double.parseDouble(number.trim()));
		} else {
			return number;
		}
	}

	public static String format(double number) {
		return decimalFormat.format(number);
	}

	public static String format(long number) {
		return decimalFormat.format(number);
	}

}
