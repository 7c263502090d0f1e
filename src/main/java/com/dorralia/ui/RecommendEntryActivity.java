/*
 * Shows the user's referral screen (earnings, QR code, referral count) and lets them share an app
 * link to WeChat. onResume asks ApiClient for the referral info and shows a loading mask; results
 * arrive later through EventCenter into onNotify, which fills the views via refreshInfo and hides
 * the mask. The share buttons need a share URL: when ApiClient has none, they request one, store
 * the chosen share type in pendingShareType, and the share resumes when the GENERATE_APP_SHARE_URL
 * notification arrives. The activity registers as a receiver in onCreate and unregisters in
 * onDestroy, so notifications reach it only during that span.
 */
package com.dorralia.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.dorralia.R;
import com.dorralia.model2.RecommendInfo;
import com.dorralia.event.EventCenter;
import com.dorralia.event.EventType;
import com.dorralia.event.NotifyReceiver;
import com.dorralia.util.ApiClient;
import com.dorralia.util.Base64Util;
import com.dorralia.util.ToastUtil;
import com.dorralia.util.UmengEvents;
import com.dorralia.wxapi.WXShareEntryActivity;

import java.util.List;

public class RecommendEntryActivity extends BaseActivity implements NotifyReceiver {
	/**
	 * Recreated on every QR code tap; onKeyDown checks it so Back closes the popup before it
	 * closes the screen.
	 */
	private PopupWindow popupWindow;
	/**
	 * Stays null until the first successful info notification; refreshInfo reads it, as do the
	 * click listeners it installs.
	 */
	private RecommendInfo recommendInfo = null;
	private LinearLayout maskLayout;
	
	/**
	 * -1 until a share button finds no share URL; it then holds 0 (WeChat button) or 1 (friend
	 * button) for onNotify to pass on.
	 */
	private int pendingShareType = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before any request is sent, so the results of the onResume request can reach
		// onNotify.
		EventCenter.instance().addReceiver(this);
		setContentView(R.layout.activity_recommend_entry);
		setupListeners();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventCenter.instance().removeReceiver(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Defaults to consumed; only non-popup cases defer to the superclass.
		boolean result = true;
		
		// Back with the popup open only dismisses it, and returning true keeps the activity from
		// finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK && popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so returning from another screen fetches fresh info; the mask
		// stays up until a success or failure notification hides it.
		ApiClient.getInstance().getRecommendInfo();
		setMaskVisible(true);
	}
	
	private void setupListeners() {
		((TextView) findViewById(R.id.tv_title)).setText(R.string.recommend_entry_title);
		((ImageButton) findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				// The finish animation pair is applied right after finish so it replaces the
				// default exit transition.
				overridePendingTransition(R.anim.common_activity_finish_slide_in, R.anim.common_activity_finish_slide_out);
			}
		});
		((TextView) findViewById(R.id.recommend_entry_rule)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RecommendEntryActivity.this, WebViewActivity.class);
				intent.putExtra("extra_key_webview_title", RecommendEntryActivity.this.getResources().getString(R.string.myrecommend_recommend_rule));
				intent.putExtra("extra_key_webview_url", "https://www.insure-app.example/userrecomrule.html");
				startActivity(intent);
				overridePendingTransition(R.anim.common_activity_start_slide_in, R.anim.common_activity_start_slide_out);
			}
		});
		((LinearLayout) findViewById(R.id.recommend_entry_layout_wechat)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(RecommendEntryActivity.this, UmengEvents.SHARE_RECOMMEND_WECHAT);
				// No share url yet: request one and share when GENERATE_APP_SHARE_URL is notified
				if (ApiClient.getInstance().getShareUrl().isEmpty()) {
					ApiClient.getInstance().generateShareUrl();
					pendingShareType = 0;
					setMaskVisible(true);
				} else {
					shareToWeChat(0);
				}
			}
		});
		((LinearLayout) findViewById(R.id.recommend_entry_layout_wechat_friend)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(RecommendEntryActivity.this, UmengEvents.SHARE_RECOMMEND_WECHAT_FRIEND);
				// Same pattern as the WeChat button but records share type 1.
				if (ApiClient.getInstance().getShareUrl().isEmpty()) {
					ApiClient.getInstance().generateShareUrl();
					pendingShareType = 1;
					setMaskVisible(true);
				} else {
					shareToWeChat(1);
				}
			}
		});
	}

	/**
	 * Requires recommendInfo to be non-null; onNotify only calls it after that check. Each call
	 * rebinds the click listeners, replacing earlier ones.
	 */
	private void refreshInfo() {
		((TextView) findViewById(R.id.recommend_entry_header_gain)).setText(recommendInfo.getGainStr());
		final ImageView qrCodeImageView = (ImageView) findViewById(R.id.recommend_entry_iv_qrcode);
		Bitmap qrcodeBmp = Base64Util.decodeBase64String(recommendInfo.getQrcode());
		// A failed decode leaves whatever image the view already showed.
		if (qrcodeBmp != null) {
			qrCodeImageView.setImageBitmap(qrcodeBmp);
		}
		qrCodeImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LayoutInflater inflater = (LayoutInflater)  RecommendEntryActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(R.layout.myinfo_popup_window, null);
				// Full-screen and non-focusable, so key events keep going to the activity, where
				// onKeyDown dismisses it.
				popupWindow = new PopupWindow(layout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);
				popupWindow.setOutsideTouchable(true);
				popupWindow.setTouchable(true);
				((TextView) layout.findViewById(R.id.myinfo_popup_tv_name)).setText(recommendInfo.getName());
				ImageView popupQrcode = (ImageView) layout.findViewById(R.id.myinfo_popup_iv_qrcode);
				Bitmap popupBmp = Base64Util.decodeBase64String(recommendInfo.getQrcode());
				if (popupBmp != null) {
					popupQrcode.setImageBitmap(popupBmp);
				}
				popupWindow.showAtLocation(qrCodeImageView, Gravity.CENTER, 0, 0);
				popupWindow.update();
				// The layout fills the screen, so a tap anywhere on it closes the popup.
				layout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
					}
				});
			}
		});
		((TextView) findViewById(R.id.recommend_entry_tv_myname)).setText(recommendInfo.getName());
		TextView myGainTv = (TextView) findViewById(R.id.recommend_entry_tv_gain);
		String gainStr = recommendInfo.getGainAmount();
		// The currency symbol string is prefixed, e.g. a gain amount of "12.50" is shown as the
		// symbol followed by "12.50".
		myGainTv.setText(new StringBuilder(getResources().getString(R.string.symbol_rmb)).append(gainStr).toString());
		TextView alreadyRecommend = (TextView) findViewById(R.id.recommend_entry_tv_myrecommend);
		ImageView arrowImageView = (ImageView) findViewById(R.id.recommend_entry_iv_myrecommend_arrow);
		// With zero referrals the arrow is hidden, and the gain-area click handler below does
		// nothing, because it also requires a count above zero.
		if (recommendInfo.getRecommendNum() == 0) {
			alreadyRecommend.setText(R.string.recommend_entry_no_recommend);
			arrowImageView.setVisibility(View.GONE);
		} else {
			// The count is inserted into the format string, e.g. 3 referrals fills its placeholder
			// with 3.
			alreadyRecommend.setText(String.format(getResources().getString(R.string.recommend_entry_already_recommend), recommendInfo.getRecommendNum()));
			arrowImageView.setVisibility(View.VISIBLE);
		}
		((RelativeLayout) findViewById(R.id.recommend_entry_gain_area)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (recommendInfo.getRecommendNum() > 0) {
					Intent intent = new Intent(RecommendEntryActivity.this, MyRecommendActivity.class);
					intent.putExtra("extra_key_recommend_number", recommendInfo.getRecommendNum());
					startActivity(intent);
					overridePendingTransition(R.anim.common_activity_start_slide_in, R.anim.common_activity_start_slide_out);
				}
			}
		});
	}
	
	/**
	 * Looks up the mask view once and caches it for later calls.
	 */
	private void setMaskVisible(boolean visible) {
		if (maskLayout == null) {
			maskLayout = (LinearLayout) findViewById(R.id.recommend_entry_mask);
		}
		maskLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onNotify(EventType event, List<Object> params) {
		switch (event) {
		case GET_RECOMMEND_INFO_SUCCESS:
			// Assumes the first parameter is the info object; a null one skips the refresh but
			// still hides the mask.
			recommendInfo = (RecommendInfo) params.get(0);
			if (recommendInfo != null) {
				refreshInfo();
			}
			setMaskVisible(false);
			break;
		case GET_RECOMMEND_INFO_FAILED:
			setMaskVisible(false);
			ToastUtil.showMessage(R.string.error_no_response);
			break;
		case GENERATE_APP_SHARE_URL:
			setMaskVisible(false);
			// Completes the share the user tapped before the URL existed, using the type stored by
			// that button.
			shareToWeChat(pendingShareType);
			break;
		default:
			break;
		}
	}

	/**
	 * The URL is read from ApiClient at call time, so it must already be set, either found by the
	 * button handler or just generated.
	 */
	private void shareToWeChat(int shareType) {
		if (isWeChatAvailable()) {
			Intent intent = new Intent(RecommendEntryActivity.this, WXShareEntryActivity.class);
			intent.putExtra("extra_key_wx_share_type", shareType);
			intent.putExtra("EXTRA_KEY_SHARE_WECHAT_URL", ApiClient.getInstance().getShareUrl());
			intent.putExtra("EXTRA_KEY_SHARE_WECHAT_TITLE", getResources().getString(R.string.share_title));
			intent.putExtra("EXTRA_KEY_SHARE_WECHAT_DESCRIPTION", getResources().getString(R.string.share_content));
			startActivity(intent);
		} else {
			ToastUtil.showMessage(R.string.error_wechat_not_found);
		}
	}
	
	/**
	 * WeChat counts as available only when it is installed and also reports support for the API;
	 * if either check fails, shareToWeChat shows an error toast instead of sharing.
	 */
	private boolean isWeChatAvailable() {
		IWXAPI wxApi = WXAPIFactory.createWXAPI(RecommendEntryActivity.this, "YOUR_WECHAT_APP_ID");
		boolean result = wxApi.isWXAppInstalled() && wxApi.isWXAppSupportAPI();
		return result;
	}
}
