/*
 * Builds file paths for the app's photo folder under the public DCIM directory and for a web cache
 * folder in the app's private cache directory. Each call creates the folder if it is missing and
 * returns the absolute path as a string.
 */
package com.dorralia.util;

import android.os.Environment;

import com.dorralia.ZHBApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Where photos and the web cache are kept. Folders are made on demand.
 */
public class CacheUtil {

	/**
	 * A path in the app's folder under DCIM. With no name, a new one is made from the time.
	 */
	public static String generateDCIMPhotoPath(String fileName) {
		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "zhb");
		// mkdirs does nothing when the folder already exists, so it is safe to call it on every
		// request.
		folder.mkdirs();
		if (fileName == null) {
			// The name has one-second resolution, so two calls in the same second give the same
			// path. Locale.CHINA sets the date formatting locale.
			fileName = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date()) + ".jpg";
		}
		return new File(folder, fileName).getAbsolutePath();
	}

	public static String getWebCacheFolderPath() {
		File folder = new File(ZHBApplication.getInstance().getCacheDir(), "webcache");
		folder.mkdirs();
		return folder.getAbsolutePath();
	}
}
