/*
 * Shows one place on a map-less screen, or lets the user send the device's current place into a
 * chat. onCreate picks the mode from the "location" extra. When it is absent, the screen reads the
 * waiting callback from LocationCallbackHolder and builds a LocationMessage from the last GPS or
 * network fix. The send button reports that message once and clears the callback field. onDestroy
 * reads the same field, so a screen that is finishing without having sent reports a failure
 * instead.
 */
package com.dorralia.im;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorralia.R;
import com.dorralia.im.chat.LocationCallbackHolder;
import com.dorralia.ui.BaseActivity;

import io.rong.imkit.RongIM;
import io.rong.message.LocationMessage;

/**
 * Location screen of the chat. Given a "location" (LocationMessage) it shows that place. Without
 * one it shows the device's last known location and, on send, hands it to the callback kept in
 * LocationCallbackHolder; leaving without sending reports a failure to that callback.
 */
public class SOSOLocationActivity extends BaseActivity {
	/**
	 * Set only in picking mode. It is nulled after onSuccess so that onDestroy does not also
	 * report a failure.
	 */
	private RongIM.LocationProvider.LocationCallback callback;
	private LocationMessage pickedLocation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_soso_location);
		((TextView) findViewById(R.id.tv_title)).setText("位置");
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView placeView = (TextView) findViewById(R.id.location_tv_place);
		Button sendButton = (Button) findViewById(R.id.location_btn_send);

		// A null extra means picking mode: there is no place to show, so the device's own place is
		// looked up.
		LocationMessage shown = getIntent().getParcelableExtra("location");
		if (shown == null) {
			callback = LocationCallbackHolder.getInstance().getLastLocationCallback();
			Location location = getLastKnownLocation();
			if (location != null) {
				// The poi is plain "lat,lng" from Double.toString. For example, 31.23 and 121.47
				// give "31.23,121.47" and the URI "geo:31.23,121.47".
				String poi = location.getLatitude() + "," + location.getLongitude();
				pickedLocation = LocationMessage.obtain(location.getLatitude(), location.getLongitude(), poi,
						Uri.parse("geo:" + poi));
				shown = pickedLocation;
				sendButton.setVisibility(View.VISIBLE);
				sendButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The holder may have handed over no callback, and a second tap finds the
						// field already cleared, so success is reported at most once.
						if (callback != null) {
							callback.onSuccess(pickedLocation);
							callback = null;
						}
						finish();
					}
				});
			} else {
				placeView.setText("无法获取当前位置");
			}
		}
		if (shown != null) {
			placeView.setText(shown.getPoi() + "\n" + shown.getLat() + ", " + shown.getLng());
		}
	}

	/**
	 * Tries GPS first and the network provider only when GPS has no fix. It returns null when
	 * neither has a fix or when the lookup throws.
	 */
	private Location getLastKnownLocation() {
		LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Location location = null;
		try {
			location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location == null) {
				location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		} catch (Exception e) {
			// No permission or no such provider: no location.
			e.printStackTrace();
		}
		return location;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// isFinishing is false when the screen is only being rebuilt, for example when the device
		// turns, so no failure is reported then. The new instance reads the callback from the
		// holder again.
		if (callback != null && isFinishing()) {
			callback.onFailure("no location sent");
		}
	}
}
