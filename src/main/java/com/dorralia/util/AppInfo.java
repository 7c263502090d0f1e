/*
 * Reads this app's own PackageInfo through the application singleton and gives out its version
 * name and code. A failed lookup becomes "" or 0 instead of an exception. checkUpdate only sends
 * the request and does not wait for the answer.
 */
package com.dorralia.util;

import android.content.pm.PackageInfo;

import com.dorralia.ZHBApplication;

/**
 * Version of the installed package, and the check for a newer one.
 */
public class AppInfo {

	private static PackageInfo getPackageInfo() {
		try {
			ZHBApplication app = ZHBApplication.getInstance();
			// Flags 0 asks for the basic package record only, which already holds versionName and
			// versionCode.
			return app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String getVersion() {
		PackageInfo info = getPackageInfo();
		// versionName can be missing from the manifest, so null is also turned into "".
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	public static int getVersionCode() {
		PackageInfo info = getPackageInfo();
		return info == null ? 0 : info.versionCode;
	}

	/**
	 * The answer arrives as APP_HAS_UPDATE or APP_FORCE_UPDATE.
	 */
	public static void checkUpdate() {
		// The platform is passed as the fixed string "android". Nothing is returned here.
		ApiClient.getInstance().checkAppUpdate("android");
	}
}
