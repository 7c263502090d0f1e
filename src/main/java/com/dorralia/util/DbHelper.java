/*
 * Opens an xUtils DbManager for a given database name. The config sets only the name, so every
 * other setting is the xUtils default. An open failure is printed and null is returned, so callers
 * get null instead of an exception.
 */
package com.dorralia.util;

import android.content.Context;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * One xUtils DbManager per database name. A manager that was closed is opened again on the next
 * call. Returns null if the database can't be opened.
 */
public class DbHelper {

	public static DbManager getMDBUtils(Context context, String dbName) {
		try {
			// A new DaoConfig is built on every call.
			return x.getDb(new DbManager.DaoConfig().setDbName(dbName));
		} catch (DbException e) {
			e.printStackTrace();
			return null;
		}
	}
}
