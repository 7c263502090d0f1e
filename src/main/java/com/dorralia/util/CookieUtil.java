/*
 * Keeps the session cookie and related per-user and per-device values in the preference file
 * "zhb_cookie", separate from PrefUtil's file. Every write uses commit, which returns only after
 * the value is stored, so a read straight after sees it. clearCookie and clearCache are separate:
 * signing out needs both, while device keys such as version_code, message_push, default_province
 * and the one-time flags survive both. The isFirstTime helper backs the one-time questions, and
 * asking such a question also records the answer.
 */
package com.dorralia.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorralia.ZHBApplication;

import java.io.File;

/**
 * The session cookie and the per-user and per-device state that goes with it, kept in a preference
 * file so it survives a restart. Every String getter returns "" rather than null.
 */
public class CookieUtil {
	/**
	 * Changing this name leaves every stored cookie and flag behind in the old file.
	 */
	private static final String PREF_NAME = "zhb_cookie";
	/**
	 * Stands for "no message seen yet"; NoticeCenterActivity treats messages older than it as read.
	 */
	private static final String FAKE_LAST_MESSAGE_TIME = "2015-01-01 00:00:00";

	private static SharedPreferences getPreferences() {
		return ZHBApplication.getInstance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	private static String getString(String key, String defValue) {
		return getPreferences().getString(key, defValue);
	}

	private static void putString(String key, String value) {
		getPreferences().edit().putString(key, value).commit();
	}

	public static String getCookie() {
		return getString("cookie", "");
	}

	public static void setCookie(String cookie) {
		putString("cookie", cookie);
	}

	public static void clearCookie() {
		// Removes only the cookie; the user id and read times stay until clearCache.
		getPreferences().edit().remove("cookie").commit();
	}

	/**
	 * Drops what belongs to the user who signed out; device settings (version, push, province) stay.
	 */
	public static void clearCache() {
		// All removals go through one editor and one commit, so they are stored together.
		getPreferences().edit().remove("user_id").remove("notice_last_time")
				.remove("message_last_time").remove("wallet_income_last_time")
				.remove("id_card_photo_file_path").commit();
	}

	public static String getUserID() {
		return getString("user_id", "");
	}

	public static void setUserID(String userID) {
		putString("user_id", userID);
	}

	public static String getNoticeLastTime() {
		return getString("notice_last_time", "");
	}

	public static void setNoticeLastTime(String time) {
		putString("notice_last_time", time);
	}

	public static String getMessageLastTime() {
		// Unlike the other String getters, this defaults to FAKE_LAST_MESSAGE_TIME instead of "".
		return getString("message_last_time", FAKE_LAST_MESSAGE_TIME);
	}

	public static void setMessageLastTime(String time) {
		putString("message_last_time", time);
	}

	public static String getFakeLastMessageTime() {
		return FAKE_LAST_MESSAGE_TIME;
	}

	public static String getWalletIncomeLastTime() {
		return getString("wallet_income_last_time", "");
	}

	public static void setWalletIncomeLastTime(String time) {
		putString("wallet_income_last_time", time);
	}

	public static int getVersionCode() {
		// Returns 0 until a version code has been stored.
		return getPreferences().getInt("version_code", 0);
	}

	public static void setVersionCode(int versionCode) {
		getPreferences().edit().putInt("version_code", versionCode).commit();
	}

	/**
	 * True only on the first call ever; the call itself marks the app as used.
	 */
	public static boolean isFirstUse() {
		return isFirstTime("first_use");
	}

	public static boolean isTeamLeaderFirstClickMyTeam() {
		// Also a one-time question: true on the first call only, and the call itself marks it as
		// done.
		return isFirstTime("team_leader_first_click_my_team");
	}

	/**
	 * True if the advertisement with this id has not popped up yet; the call marks it as popped.
	 */
	public static boolean isAdvertisementPoped(String id) {
		// Keyed per id, e.g. "advertisement_poped_7". The code negates isFirstTime, so it returns
		// false on the first call for an id and true on every later call.
		return !isFirstTime("advertisement_poped_" + id);
	}

	private static boolean isFirstTime(String key) {
		// Reads the stored flag and writes true if it was missing, so two calls return true and
		// then false. The read and the write are not atomic.
		boolean done = getPreferences().getBoolean(key, false);
		if (!done) {
			getPreferences().edit().putBoolean(key, true).commit();
		}
		return !done;
	}

	public static boolean getMessagePush() {
		// Push defaults to on until the user turns it off.
		return getPreferences().getBoolean("message_push", true);
	}

	public static void setMessagePush(boolean push) {
		getPreferences().edit().putBoolean("message_push", push).commit();
	}

	public static String getDefaultProvince() {
		return getString("default_province", "");
	}

	public static void setDefaultProvince(String province) {
		putString("default_province", province);
	}

	public static String getIDCardPhotoFilePath() {
		return getString("id_card_photo_file_path", "");
	}

	public static void setIDCardPhotoFilePath(String path) {
		putString("id_card_photo_file_path", path);
	}

	public static String getIDCardPhotoFileName() {
		String path = getIDCardPhotoFilePath();
		// A path such as "/a/b/id.jpg" gives "id.jpg". An empty path gives "".
		return path.isEmpty() ? "" : new File(path).getName();
	}

	public static String getIDCardPhotoFileFolder() {
		// With no path stored, new File("").getParent() is null and this returns "".
		String folder = new File(getIDCardPhotoFilePath()).getParent();
		return folder == null ? "" : folder;
	}
}
