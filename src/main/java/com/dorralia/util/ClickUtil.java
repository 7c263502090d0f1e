/*
 * Marks a tap as a fast repeat when it comes less than 500 ms after the last accepted tap. One
 * static timestamp covers the whole app.
 */
package com.dorralia.util;

/**
 * Tells a second tap that follows the last one within half a second, so it can be ignored.
 */
public class ClickUtil {
	private static long lastClickTime = 0;

	public static synchronized boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		// Rejected taps leave lastClickTime unchanged. Taps at 0, 300 and 600 ms are accepted,
		// rejected and accepted.
		if (time - lastClickTime < 500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
