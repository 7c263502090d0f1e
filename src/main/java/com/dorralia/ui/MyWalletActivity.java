/*
 * Shows the user's wallet: balance, frozen amount and whether withdrawal is unlocked, with links
 * to details, help, name authentication, WeChat binding and a recommendation page. Each onResume
 * asks ApiClient for the name-auth record and the wallet, and raises a mask that blocks touches.
 * The replies arrive later through onNotify, which stores them in two fields and drops the mask
 * only once both have arrived. The receiver is added to EventCenter in onCreate and removed in
 * onDestroy. WeChat binding takes a second round trip: the SDK request raises the mask, the
 * returned code goes to the server, and the success or failure event redraws the views or lowers
 * the mask.
 */
package com.dorralia.ui;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.dorralia.R;
import com.dorralia.model2.Wallet;
import com.dorralia.model2.Applicant;
import com.dorralia.event.EventCenter;
import com.dorralia.event.EventType;
import com.dorralia.event.NotifyReceiver;
import com.dorralia.util.ApiClient;
import com.dorralia.util.CookieUtil;
import com.dorralia.util.ToastUtil;
import com.dorralia.util.UmengEvents;

import java.util.List;

public class MyWalletActivity extends BaseActivity implements NotifyReceiver {

	/**
	 * Last wallet sent by the server, null until the first GET_WALLET_INFO event;
	 * updateWalletViews draws every balance, button and reminder from it.
	 */
	private Wallet walletInfo;
	/**
	 * Name-auth record from GET_NAME_AUTH_INFO, passed as an extra to the withdraw and name-auth
	 * screens.
	 */
	private Applicant nameAuthInfo;
	private LinearLayout maskLayout;
	private RelativeLayout recommendArea;
	/**
	 * Arrow animation on the recommendation banner; it is started when the banner is shown and
	 * stopped in onPause.
	 */
	private AnimationDrawable arrowAnimation;

	/**
	 * Finds the mask on first use, so this works even if initViews has not cached it yet.
	 */
	private void setMaskVisible(boolean showFlag) {
		if (maskLayout == null) {
			maskLayout = (LinearLayout) findViewById(R.id.mywallet_mask);
		}
		maskLayout.setVisibility(showFlag ? View.VISIBLE : View.GONE);
	}

	private void initViews() {
		((TextView) findViewById(R.id.tv_title)).setText(R.string.mywallet_title);

		maskLayout = (LinearLayout) findViewById(R.id.mywallet_mask);
		// The mask swallows all touches while it is shown
		maskLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				return true;
			}
		});

		((LinearLayout) findViewById(R.id.mywallet_questions)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(MyWalletActivity.this, WebViewActivity.class);
				intent.putExtra("extra_key_webview_title", getResources().getString(R.string.mywallet_questions));
				intent.putExtra("extra_key_webview_url", "https://www.wallet-app.example/qa/userrefundrule.html");
				startActivity(intent);
				overridePendingTransition(R.anim.common_activity_start_slide_in, R.anim.common_activity_start_slide_out);
			}
		});

		((ImageButton) findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
				overridePendingTransition(R.anim.common_activity_finish_slide_in, R.anim.common_activity_finish_slide_out);
			}
		});

		((Button) findViewById(R.id.mywallet_btn_withdraw)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Withdrawal needs both server records, so a tap before both replies arrive does
				// nothing.
				if (nameAuthInfo == null || walletInfo == null) {
					return;
				}

				Intent intent = new Intent(MyWalletActivity.this, WithdrawActivity.class);
				intent.putExtra("extra_key_name_auth", nameAuthInfo);
				intent.putExtra("extra_key_wallet_info", walletInfo);
				startActivity(intent);
				overridePendingTransition(R.anim.common_activity_start_slide_in, R.anim.common_activity_start_slide_out);
			}
		});

		((TextView) findViewById(R.id.mywallet_tv_details)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(MyWalletActivity.this, WalletDetailActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.common_activity_start_slide_in, R.anim.common_activity_start_slide_out);
			}
		});

		((TextView) findViewById(R.id.tv_name_auth)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(MyWalletActivity.this, NameAuthActivity.class);
				intent.putExtra("extra_key_name_auth", nameAuthInfo);
				startActivity(intent);
				overridePendingTransition(R.anim.common_activity_start_slide_in, R.anim.common_activity_start_slide_out);
			}
		});

		((TextView) findViewById(R.id.tv_bind_wechat)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A new API handle is made on each tap. The request is sent only if WeChat is
				// installed and registration succeeds; if registration fails, nothing visible
				// happens. The mask stays up until a cancelled, failed or no-response event, or
				// the binding flow, lowers it.
				IWXAPI api = WXAPIFactory.createWXAPI(MyWalletActivity.this, "YOUR_WECHAT_APP_ID", true);
				if (api.isWXAppInstalled()) {
					if (api.registerApp("YOUR_WECHAT_APP_ID")) {
						final SendAuth.Req req = new SendAuth.Req();
						req.scope = "snsapi_userinfo";
						req.state = "wechat_sdk_demo_test";
						api.sendReq(req);
						setMaskVisible(true);
					}
				} else {
					ToastUtil.showMessage(R.string.error_wechat_not_found);
				}
			}
		});

		((LinearLayout) findViewById(R.id.mywallet_frozen_area)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(MyWalletActivity.this, WalletFrozenDetailActivity.class);
				intent.putExtra("extra_key_wallet_info", walletInfo);
				startActivity(intent);
				overridePendingTransition(R.anim.common_activity_start_slide_in, R.anim.common_activity_start_slide_out);
			}
		});

		recommendArea = (RelativeLayout) findViewById(R.id.recommend_area);
		recommendArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MobclickAgent.onEvent(MyWalletActivity.this, UmengEvents.MYWALLET_RECOMMEND_TEAM_LEADER);

				Intent intent = new Intent(MyWalletActivity.this, WebViewActivity.class);
				intent.putExtra("extra_key_webview_title", getResources().getString(R.string.mywallet_recommend_team_leader));
				intent.putExtra("extra_key_webview_url", "https://www.wallet-app.example/mobile_user/tj_leader01.html");
				startActivity(intent);
				overridePendingTransition(R.anim.common_activity_start_slide_in, R.anim.common_activity_start_slide_out);
			}
		});
		// The arrow image's background must be an animation-list drawable, or this cast throws.
		arrowAnimation = (AnimationDrawable) ((ImageView) findViewById(R.id.recommend_iv_arrow)).getBackground();
	}

	/**
	 * Does nothing while walletInfo is null. It runs after every wallet reply and again after a
	 * successful WeChat bind.
	 */
	private void updateWalletViews() {
		if (walletInfo != null) {
			((TextView) findViewById(R.id.mywallet_tv_balance)).setText(String.format(getResources().getString(R.string.mywallet_balance_value),
					String.format("%.2f", walletInfo.getBalance())));
			((TextView) findViewById(R.id.mywallet_tv_frozen)).setText(Html.fromHtml("<u>"
							+ String.format(getResources().getString(R.string.mywallet_frozen_amount), String.format("%.2f", walletInfo.getFrozen()))
							+ "</u>")
			);
			((ImageView) findViewById(R.id.mywallet_iv_frozen)).setVisibility(View.VISIBLE);

			Button btnWithdraw = (Button) findViewById(R.id.mywallet_btn_withdraw);
			LinearLayout remindArea = (LinearLayout) findViewById(R.id.remind_area);
			TextView tvRemind = (TextView) findViewById(R.id.tv_remind);
			TextView tvNameAuth = (TextView) findViewById(R.id.tv_name_auth);
			TextView tvBindWechat = (TextView) findViewById(R.id.tv_bind_wechat);

			// Withdrawal is enabled only when name authentication and WeChat binding are both
			// done. Otherwise the reminder text names what is missing and only the matching action
			// links show. For example, authenticated but not bound gives the not-bound text and
			// shows only the bind link; the final else covers both missing.
			if (walletInfo.isNameAuth() && walletInfo.isBindWechat()) {
				btnWithdraw.setEnabled(true);
				remindArea.setVisibility(View.GONE);
			} else {
				btnWithdraw.setEnabled(false);
				remindArea.setVisibility(View.VISIBLE);
				if (!walletInfo.isNameAuth() && walletInfo.isBindWechat()) {
					tvRemind.setText(R.string.mywallet_name_auth_not_passed);
					tvNameAuth.setVisibility(View.VISIBLE);
					tvBindWechat.setVisibility(View.GONE);
				} else if (walletInfo.isNameAuth() && !walletInfo.isBindWechat()) {
					tvRemind.setText(R.string.mywallet_wechat_not_bind);
					tvNameAuth.setVisibility(View.GONE);
					tvBindWechat.setVisibility(View.VISIBLE);
				} else {
					tvRemind.setText(R.string.mywallet_name_auth_and_wechat_not_passed);
					tvNameAuth.setVisibility(View.VISIBLE);
					tvBindWechat.setVisibility(View.VISIBLE);
				}
			}

			// The last income time is saved to the cookie store only when MainActivity has
			// personal info loaded.
			if (MainActivity.getPersonalInfo() != null) {
				CookieUtil.setWalletIncomeLastTime(walletInfo.getWalletIncomeLastTime());
			}

			// Whether the banner shows is decided by the server per wallet; the arrow animation
			// runs only while the banner is visible.
			if (walletInfo.isShowRecommendTeamLeader()) {
				recommendArea.setVisibility(View.VISIBLE);
				if(arrowAnimation != null) {
					arrowAnimation.start();
				}
			} else {
				recommendArea.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Because the receiver stays registered until onDestroy, replies that arrive while the
		// screen is paused still update the fields.
		EventCenter.instance().addReceiver(this);
		setContentView(R.layout.activity_mywallet);
		initViews();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventCenter.instance().removeReceiver(this);
	}

	@Override
	public void onNotify(EventType eventType, List<Object> list) {
		// Each event carries its value as the first element of the list.
		switch (eventType) {
			case GET_NAME_AUTH_INFO: {
				// Whichever of the two replies arrives second lowers the mask, because each case
				// checks whether the other field is already set.
				nameAuthInfo = (Applicant)list.get(0);
				if (walletInfo != null) {
					setMaskVisible(false);
				}
				break;
			}
			case GET_WALLET_INFO: {
				walletInfo = (Wallet)list.get(0);
				updateWalletViews();
				if (nameAuthInfo != null) {
					setMaskVisible(false);
				}
				break;
			}
			case WITHDRAW_SUBMIT_SUCCESS: {
				// After a withdrawal the wallet is fetched again, so the new balance arrives
				// through GET_WALLET_INFO.
				ApiClient.getInstance().getWalletInfo();
				break;
			}
			// The authorization code from the WeChat callback is handed straight to the server to
			// bind the account; a bound wallet's code is the withdraw screen's.
			case GET_WECHAT_LOGIN_CODE: {
				String code = (String)list.get(0);
				if (walletInfo != null && !walletInfo.isBindWechat()) {
					ApiClient.getInstance().bindWechat(code);
				}
				break;
			}
			case WECHAT_LOGIN_SUCCESS: {
				// The bind is recorded on the local wallet instead of being fetched again, then
				// the views are redrawn so the withdraw button can become enabled.
				walletInfo.setWechatBound();
				updateWalletViews();
				ToastUtil.showMessage(R.string.myinfo_wechat_bind_successful);
				break;
			}
			case WECHAT_LOGIN_CANCELLED: {
				// Cancellation, failure and no response all lower the mask so the screen accepts
				// touches again; a failure also carries a message string to show.
				setMaskVisible(false);
				break;
			}
			case WECHAT_LOGIN_FAILED: {
				setMaskVisible(false);
				ToastUtil.showMessage((String)list.get(0));
				break;
			}
			case NO_RESPONSE: {
				setMaskVisible(false);
				break;
			}
			default:
				break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The arrow animation stops while the screen is not in front.
		if (arrowAnimation  != null) {
			arrowAnimation.stop();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Both requests go out on every resume, so coming back from the withdraw or name-auth
		// screen shows fresh data. The mask stays up until both replies arrive or NO_RESPONSE
		// lowers it.
		ApiClient.getInstance().getNameAuthInfo();
		ApiClient.getInstance().getWalletInfo();
		setMaskVisible(true);
	}
}
