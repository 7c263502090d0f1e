/*
 * Shows the question-and-answer help screen: a WebView that loads the Q&A page with the app's
 * session cookie, plus rows for live customer service, a phone line and the experience station
 * page. initViews wires the views, loads the page and registers an unread-message listener with
 * RongChatManager; that listener shows a dot only while the user is logged in. Contacting customer
 * service needs a login. A logged-out user is sent to LoginActivity with request code 0, and once
 * that returns RESULT_OK, onActivityResult repeats the logged-in branch of onClick. The phone row
 * dials only from 9:00 to 20:59 device time; at other times it shows a notice that closes itself
 * after about three seconds.
 */
package com.dorralia.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.dorralia.R;
import com.dorralia.chat.MessageVisibleListener;
import com.dorralia.im.chat.CustomerServiceDialog;
import com.dorralia.im.chat.RongChatManager;
import com.dorralia.util.ClickUtil;
import com.dorralia.util.CookieUtil;
import com.dorralia.util.LoginManager;
import com.dorralia.util.UmengEvents;

import io.rong.imlib.model.Conversation;

import java.text.SimpleDateFormat;
import java.util.Date;

public class QuestionConsultationActivity extends BaseActivity implements OnClickListener{
	/**
	 * Dot that flags unread customer-service messages, toggled by the listener registered in
	 * initViews.
	 */
	private ImageView unreadImage;
	/**
	 * Overlay made visible while a customer-service chat is being opened, and handed to
	 * CustomerServiceDialog along with it.
	 */
	private LinearLayout maskLayout;
	private RelativeLayout contactCustomerLayout;
	private RelativeLayout customerPhoneLayout;
	private RelativeLayout experienceStationLayout;
	/**
	 * Created along with the activity on the main thread, so runnables posted to it, such as the
	 * dialog dismissal, run on the UI thread.
	 */
	private Handler handler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_consultation);
		initViews();
		
	}

	private void initViews() {
		TextView title = (TextView)findViewById(R.id.tv_title);
        
        title.setText(getString(R.string.mine_question));
        ((ImageButton) findViewById(R.id.btn_back)).setOnClickListener(this);
        maskLayout = (LinearLayout)findViewById(R.id.ll_main_mask);
		unreadImage = (ImageView)findViewById(R.id.iv_have_unread_message);
        contactCustomerLayout = (RelativeLayout)findViewById(R.id.rl_contact_customer);
        customerPhoneLayout = (RelativeLayout)findViewById(R.id.rl_customer_phone);
        contactCustomerLayout.setOnClickListener(this);
        customerPhoneLayout.setOnClickListener(this);
        
        initWebView();
        // The listener receives the unread state as a string: "0" hides the dot, any other value
        // shows it, and a logged-out user never sees it.
        RongChatManager.setOnReceiveUnredaMessage(this, new MessageVisibleListener(){
	
			@Override
			public void OnReceiveMessageVisible(String event) {
				if (LoginManager.getInstance().isLogin()) {
					if(event.equals("0")){
						unreadImage.setVisibility(View.GONE);
					}else{
						unreadImage.setVisibility(View.VISIBLE);
					}
				}else{
					unreadImage.setVisibility(View.GONE);
				}
			}
        });
        experienceStationLayout = (RelativeLayout)findViewById(R.id.rl_experience_station);
        experienceStationLayout.setOnClickListener(this);
	}
	
	/**
	 * The dialog is made non-cancelable, so only the delayed runnable below closes it.
	 */
	private void showNoCustomerDialog(final Context context) {
		final long time = System.currentTimeMillis();
        final Dialog dialog = new AlertDialog.Builder(context).create();
		View  noCustomerView = View.inflate(context, R.layout.nocustomer_view, null);
		dialog.show();
		dialog.setContentView(noCustomerView);
		dialog.setCancelable(false);
		long stop = System.currentTimeMillis();
		long delta = stop - time;
		// The time spent creating and showing the dialog is subtracted, so it closes about 3000 ms
		// after this method began. For example, if showing took 40 ms, the runnable is posted with
		// a 2960 ms delay.
		long wait = 3000 - delta;
		Runnable ui = new Runnable() {
			@Override
			public void run() {
				dialog.dismiss();
			}
		};
		handler.postDelayed(ui, wait);
	}
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView(){
		WebView mWebView = (WebView) findViewById(R.id.wv_question);
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		 CookieSyncManager.createInstance(this);  
		 CookieManager cookieManager = CookieManager.getInstance();  
		 // The cookie from CookieUtil is set for the site and synced before loadUrl, so the first
		 // request for the Q&A page already carries it.
		 cookieManager.setAcceptCookie(true);
		 cookieManager.setCookie("https://www.app-host.example", CookieUtil.getCookie());
		 CookieSyncManager.getInstance().sync();
		 String url = "https://www.app-host.example/qa/commqa.html";
		 mWebView.loadUrl(url);
	}

	private void callCustomerPhone(View v) {
		Intent  it = new Intent();
		// ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to
		// the user.
		it.setAction(Intent.ACTION_DIAL);
		Uri uri = Uri.parse("tel:02100001234");
		it.setData(uri);
		v.getContext().startActivity(it);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is the one used when the contact-customer row sends a logged-out user to
		// LoginActivity.
		switch (requestCode) {
		case 0:
			if (resultCode == RESULT_OK) {
				// After a successful login this does the same as the logged-in branch of onClick:
				// it shows the mask, then starts the customer-service dialog.
				maskLayout.setVisibility(View.VISIBLE);

				CustomerServiceDialog customerServiceDialog = new CustomerServiceDialog();
				customerServiceDialog.setConnectSuccessDialogDismiss(null, maskLayout);
				customerServiceDialog.initCustomerData(this, "", Conversation.ConversationType.APP_PUBLIC_SERVICE, "",getString(R.string.customer),"");
			}
			break;
		default:
			break;
		}

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			// Called right after finish so that leaving this screen uses the finish slide
			// animations instead of the default transition.
			overridePendingTransition(R.anim.common_activity_finish_slide_in,R.anim.common_activity_finish_slide_out);
			break;
		case R.id.rl_experience_station:
			MobclickAgent.onEvent(QuestionConsultationActivity.this, UmengEvents.EXPERIENCE_STATION);
			Intent intent = new Intent(this,WebViewActivity.class);
			intent.putExtra("extra_key_webview_title", this.getResources().getString(R.string.customer_experience_station));
            intent.putExtra("extra_key_webview_url", "https://www.app-host.example/mobile_user/experience_station/station_home.html");
            startActivity(intent);
            overridePendingTransition(R.anim.common_activity_start_slide_in,R.anim.common_activity_start_slide_out);
			break;
		case R.id.rl_contact_customer:
			// ClickUtil.isFastDoubleClick filters out a rapid second tap, so only one login screen
			// or chat dialog is started per tap.
			if (!ClickUtil.isFastDoubleClick()) {
				if(!LoginManager.getInstance().isLogin()){
					Intent i = new Intent(this,LoginActivity.class);
					startActivityForResult(i, 0);
				}else{
					maskLayout.setVisibility(View.VISIBLE);

					CustomerServiceDialog customerServiceDialog = new CustomerServiceDialog();
					customerServiceDialog.setConnectSuccessDialogDismiss(null, maskLayout);
					customerServiceDialog.initCustomerData(v.getContext(), "", Conversation.ConversationType.APP_PUBLIC_SERVICE, "",getString(R.string.customer),"");
				}
			}	
			break;
		case R.id.rl_customer_phone:
			final long time = new Date().getTime();
			// Only the hour field is formatted, in the default time zone, and then parsed as an
			// int. For example, 20:45 yields 20 and dials, while 21:05 yields 21 and shows the
			// notice.
			String custustomerTime = new SimpleDateFormat("HH")
			.format(time);
			int hour = Integer.valueOf(custustomerTime);
			if (hour<21&&hour>=9) {//客服工作时间为9点到21点
				callCustomerPhone(v);
			}else{
				showNoCustomerDialog(v.getContext());
			}
			break;
		default:
			break;
		}	
	}
}
