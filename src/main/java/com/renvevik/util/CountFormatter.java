/*
 * Picks a unit by range and truncates to one decimal, so a value never rounds up into the next
 * unit.
 */
package com.renvevik.util;

import java.util.Locale;

/**
 * Shortens counts for the rows: 999, 1.2K, 3.4M.
 */
public class CountFormatter {

	public static String format(int count) {
		if (count < 1000) {
			return String.valueOf(count);
		}
		if (count < 1000000) {
			return shorten(count / 1000.0) + "K";
		}
		return shorten(count / 1000000.0) + "M";
	}

	/** One decimal, dropped when it is 0: 1.0 gives "1", 1.25 gives "1.2". */
	private static String shorten(double value) {
		// Flooring truncates: 1299 gives 1.299, then 12.99 floored to 12, so "1.2"; 999999 gives
		// "999.9K", not "1000K".
		String text = String.format(Locale.US, "%.1f", Math.floor(value * 10) / 10);
		return text.endsWith(".0") ? text.substring(0, text.length() - 2) : text;
	}
}
