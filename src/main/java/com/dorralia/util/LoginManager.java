/*
 * Holds the user status as an int in the preference file "zhb_login", converting it with
 * UserType.fromValue and getValue. The only instance is created when the class loads.
 */
package com.dorralia.util;

import android.content.Context;

import com.dorralia.ZHBApplication;
import com.dorralia.model2.UserType;

/**
 * Who is using the app: nobody, a visitor or a signed-in user. The status is kept in a preference
 * file, so it survives a restart; only a signed-in user counts as logged in.
 */
public class LoginManager {
	private static final String PREF_NAME = "zhb_login";

	private static LoginManager instance = new LoginManager();

	public static LoginManager getInstance() {
		return instance;
	}

	private LoginManager() {
	}

	public UserType getCurrentUser() {
		// A missing key reads as 0, and any value fromValue can't map becomes NOT_LOGIN.
		UserType type = UserType.fromValue(ZHBApplication.getInstance()
				.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getInt("status", 0));
		return type == null ? UserType.NOT_LOGIN : type;
	}

	public void setStatus(UserType type) {
		ZHBApplication.getInstance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
				.putInt("status", type.getValue()).commit();
	}

	public boolean isLogin() {
		// A visitor or any type other than USER counts as not logged in.
		return getCurrentUser() == UserType.USER;
	}
}
