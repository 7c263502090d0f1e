/*
 * Settings screen that shows push, feedback, agreement, about and login/logout items and reacts to
 * a logout event from the app's event bus. onCreate registers the activity with EventCenter and
 * wires every view in initViews, and onDestroy unregisters it. onResume re-reads the login state
 * so the logout label and top area match it. Tapping logout while logged in starts an ApiClient
 * logout and shows a mask, and onNotify hides the mask and opens the login screen once the LOGOUT
 * event arrives.
 */
package com.dorralia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.igexin.sdk.PushManager;
import com.dorralia.R;
import com.dorralia.event.EventCenter;
import com.dorralia.event.EventType;
import com.dorralia.event.NotifyReceiver;
import com.dorralia.util.ApiClient;
import com.dorralia.util.AppInfo;
import com.dorralia.util.CookieUtil;
import com.dorralia.util.LoginManager;

import java.util.List;

public class SettingsActivity extends BaseActivity implements NotifyReceiver {
	/**
	 * Overlay shown while a logout request is in flight; it is hidden again only by onNotify on
	 * LOGOUT.
	 */
	private LinearLayout maskView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration is paired with removeReceiver in onDestroy, so the event center stops
		// calling this activity once it is destroyed.
		EventCenter.instance().addReceiver(this);

		setContentView(R.layout.activity_settings);

		initViews();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventCenter.instance().removeReceiver(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		TextView logoutView = ((TextView) findViewById(R.id.settings_logout_item));
		// Repeated here because initViews runs only once, while the login state can change on the
		// login screen before this activity resumes.
		logoutView.setText(LoginManager.getInstance().isLogin() ? R.string.settings_logout : R.string.login_login);

		LinearLayout topLayout = (LinearLayout) findViewById(R.id.top_area);
		// The top area is only meaningful for a logged-in user, so it is removed from layout
		// (GONE) rather than just hidden otherwise.
		if (LoginManager.getInstance().isLogin()) {
			topLayout.setVisibility(View.VISIBLE);
		} else {
			topLayout.setVisibility(View.GONE);
		}
	}

	private void setMaskVisible(boolean visible) {
		maskView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	private void initViews() {
		((TextView) findViewById(R.id.tv_title)).setText(R.string.settings_title);
		maskView = (LinearLayout) findViewById(R.id.settings_mask);
		ToggleButton messagePushBtn = (ToggleButton) findViewById(R.id.settings_btn_message_push);
		// The stored preference is applied before the listener is attached, so this initial
		// setChecked does not call the push SDK.
		messagePushBtn.setChecked(CookieUtil.getMessagePush());
		messagePushBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The push service and the stored flag are switched together, so the toggle shows
				// the same state the next time the screen is created.
				if (isChecked) {
					PushManager.getInstance().turnOnPush(SettingsActivity.this);
					CookieUtil.setMessagePush(true);
				} else {
					PushManager.getInstance().turnOffPush(SettingsActivity.this);
					CookieUtil.setMessagePush(false);
				}
			}
		});

		((ImageButton) findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// Called right after finish so the closing slide animation replaces the default
				// one.
				overridePendingTransition(R.anim.common_activity_finish_slide_in, R.anim.common_activity_finish_slide_out);
			}
		});

		((RelativeLayout) findViewById(R.id.settings_feedback_item)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingsActivity.this, WebViewActivity.class);
				// The feedback, agreement and about items differ only in the title resource and
				// page address passed to WebViewActivity.
				intent.putExtra("extra_key_webview_title", SettingsActivity.this.getResources().getString(R.string.settings_feedback));
				intent.putExtra("extra_key_webview_url", "https://www.app-host.example/feed.html");
				startActivity(intent);
				overridePendingTransition(R.anim.common_activity_start_slide_in, R.anim.common_activity_start_slide_out);
			}
		});

		((RelativeLayout) findViewById(R.id.settings_user_agreement_item)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingsActivity.this, WebViewActivity.class);
				intent.putExtra("extra_key_webview_title", SettingsActivity.this.getResources().getString(R.string.settings_user_agreement));
				intent.putExtra("extra_key_webview_url", "https://www.app-host.example/license.html");
				startActivity(intent);
				overridePendingTransition(R.anim.common_activity_start_slide_in, R.anim.common_activity_start_slide_out);
			}
		});


		((RelativeLayout) findViewById(R.id.settings_about_item)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingsActivity.this, WebViewActivity.class);
				intent.putExtra("extra_key_webview_title", SettingsActivity.this.getResources().getString(R.string.settings_about));
				// The about page receives the running app version as a query parameter.
				intent.putExtra("extra_key_webview_url", "https://www.app-host.example/about.html?version=" + AppInfo.getVersion());
				startActivity(intent);
				overridePendingTransition(R.anim.common_activity_start_slide_in, R.anim.common_activity_start_slide_out);
			}
		});

		TextView logoutView = ((TextView) findViewById(R.id.settings_logout_item));
		logoutView.setText(LoginManager.getInstance().isLogin() ? R.string.settings_logout : R.string.login_login);
		logoutView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logged in means start a logout and block the screen with the mask until the
				// LOGOUT event; logged out means go straight to the login screen.
				if (LoginManager.getInstance().isLogin()) {
					ApiClient.getInstance().logout();
					setMaskVisible(true);
				} else {
					Intent intent = new Intent(SettingsActivity.this, LoginActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.common_activity_start_slide_in, R.anim.common_activity_start_slide_out);
				}
			}
		});
	}

	@Override
	public void onNotify(EventType eventType, List<Object> params) {
		// Only LOGOUT is handled; any other event type is ignored.
		switch (eventType) {
		case LOGOUT:
			setMaskVisible(false);
			// After a logout the user lands on the login screen; returning here runs onResume,
			// which switches the label back to the login text.
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.common_activity_start_slide_in, R.anim.common_activity_start_slide_out);
			break;
		default:
			break;
		}
	}
}
