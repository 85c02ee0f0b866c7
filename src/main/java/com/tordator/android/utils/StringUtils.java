/*
 * Null-tolerant string helpers: trim passes null through instead of throwing, and otherwise
 * delegates to String.trim.
 */
package com.tordator.android.utils;

/**
 * String helpers shared by the apps.
 */
public class StringUtils {

	/**
	 * Removes leading and trailing whitespace. A null string stays null.
	 */
	public static String trim(String text) {
		if (text == null) {
			return null;
		}
		return text.trim();
	}
}
