/*
 * Shows short or long toasts with the application context, so they keep showing after the calling
 * activity closes.
 */
package com.dorralia.util;

import android.widget.Toast;

import com.dorralia.ZHBApplication;

/**
 * Toasts through the application context, so callers need no Context of their own.
 */
public class ToastUtil {

	public static void showMessage(int resId) {
		Toast.makeText(ZHBApplication.getInstance(), resId, Toast.LENGTH_SHORT).show();
	}

	public static void showMessage(String message) {
		Toast.makeText(ZHBApplication.getInstance(), message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Toast knows only two lengths, so anything longer than the short one shows long.
	 */
	public static void showMessage(String message, int duration) {
		// 2500 maps to LENGTH_LONG; 2000 or less, including 0 or a negative value, maps to
		// LENGTH_SHORT.
		Toast.makeText(ZHBApplication.getInstance(), message,
				duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}
}
