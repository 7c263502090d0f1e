/*
 * Keeps one process-wide slot for the latest RongIM location callback, reached through a lazily
 * created instance, so the code that stores the callback and the code that later reads it share
 * one object.
 */
package com.dorralia.im.chat;

import io.rong.imkit.RongIM;

public class LocationCallbackHolder {

	private RongIM.LocationProvider.LocationCallback lastLocationCallback;

	private static LocationCallbackHolder instance;

	private LocationCallbackHolder() {

	}

	public static LocationCallbackHolder getInstance() {
		if (instance == null ) {
			instance = new LocationCallbackHolder();
		}
		return instance;
	}

	public RongIM.LocationProvider.LocationCallback getLastLocationCallback() {
		return lastLocationCallback;
	}

	public void setLastLocationCallback(RongIM.LocationProvider.LocationCallback lastLocationCallback) {
		this.lastLocationCallback = lastLocationCallback;
	}
}
