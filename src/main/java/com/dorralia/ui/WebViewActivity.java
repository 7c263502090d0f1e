/*
 * Hosts the app's insurance web pages in a WebView and links them to native features: payment,
 * sharing, login, customer service, file picking and analytics. initViews reads the launch Intent
 * extras, binds the views and click handlers, and then calls setupWebView, which sets cookies,
 * installs the page clients and loads the start URL. Page navigations are intercepted so that
 * payment, upload, dial and leader-share links run native flows instead of loading. Replies from
 * ApiClient and other components come back as EventCenter events in onNotify. Four mutually
 * exclusive toolbar controls (order-type switch, back-to-order-list, share, customer service) are
 * switched by the show* helpers as pages change.
 */
package com.dorralia.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.dorralia.R;
import com.dorralia.pay.AlipayParam;
import com.dorralia.pay.AlipayResult;
import com.dorralia.pay.PayInfoBuilder;
import com.dorralia.event.EventCenter;
import com.dorralia.event.EventType;
import com.dorralia.event.NotifyReceiver;
import com.dorralia.im.chat.CustomerServiceDialog;
import com.dorralia.model2.ShareInfo;
import com.dorralia.model2.WechatPayInfo;
import com.dorralia.ui.team.RecommendTeamLeaderActivity;
import com.dorralia.ui.widget.CustomDialog;
import com.dorralia.ui.widget.CustomerServiceView;
import com.dorralia.ui.widget.ActionPopup;
import com.dorralia.ui.widget.PopupAction;
import com.dorralia.util.ApiClient;
import com.dorralia.util.ClickUtil;
import com.dorralia.util.CookieUtil;
import com.dorralia.util.ToastUtil;
import com.dorralia.util.UmengEvents;

import io.rong.imlib.model.Conversation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends BaseActivity implements NotifyReceiver {
	/**
	 * Created when the field is initialised, with no app ID; startWechatPay registers the ID
	 * carried by each pay request before sending it.
	 */
	final IWXAPI wxApi = WXAPIFactory.createWXAPI(WebViewActivity.this, null);
	private WebView webView;
	private RelativeLayout titleBar;
	private TextView titleView;
	private TextView shareView;
	private TextView backToOrderListView;
	private LinearLayout orderTypeSwitch;
	private RelativeLayout customerServiceItem;
	private CustomerServiceView customerServiceView;
	/**
	 * Set only from the title extra; the long-click handler compares it with the "my orders" title
	 * string.
	 */
	private String pageTitle = "";
	private final String initOrderPagePath = "uniinitorder.html";
	private final String createOrderPagePath = "unicreateorder.html";
	private final String driveOrderDetailPath = "/drive_ins/order_detail.html";
	private final String driveCreateOrderPath = "/drive_ins/creat_order.html";
	/**
	 * Set when a driving order detail opens from outside the order-type switch, so the
	 * back-to-list dialog returns to the driving list even when the current URL lacks the driving
	 * path.
	 */
	private boolean driveOrderPending = false;
	/**
	 * From the launch Intent; when false, Back and the title-bar button always close the activity
	 * instead of walking the WebView history.
	 */
	private boolean enableGoBack = true;
	private boolean hideTitle = false;
	/**
	 * Set by onReceivedError and cleared on each new navigation or back step; while true,
	 * onPageFinished leaves the failure layout showing.
	 */
	private boolean loadFailed = false;
	private LinearLayout loadFailLayout;
	private LinearLayout maskLayout;
	private boolean enableShare = false;
	/**
	 * Built from Intent extras or from the page's App_share / AppPageJump bridge calls; the share
	 * button uses it for pages that are not handled by a path rule.
	 */
	private ShareInfo shareInfo = null;
	/**
	 * Keyed by String.hashCode of each shareable URL, so onPageFinished can test the finished URL
	 * with a single lookup; entries are only added, never removed.
	 */
	private Map<Integer, String> shareUrlMap = new HashMap<Integer, String>();
	private ActionPopup insurancePopup;
	/**
	 * Stored before the app-presence check because the CHECK_ALIPAY_EXIST event carries only a
	 * Boolean, and the order ID must be read back from here when it arrives.
	 */
	private String pendingOrderId;
	
	
	/**
	 * Sends a WeChat pay request built from the given pay parameters.
	 * 
	 * @param payInfo WeChat pay parameters
	 */
	private void startWechatPay(WechatPayInfo payInfo) {
		wxApi.registerApp(payInfo.getAppId());
		PayReq request = new PayReq();
		request.appId = payInfo.getAppId();
		request.partnerId = payInfo.getPartnerId();
		request.prepayId = payInfo.getPrepayId();
		request.packageValue = payInfo.getPackageValue();
		request.nonceStr = payInfo.getNonceStr();
		request.timeStamp = payInfo.getTimestamp();
		request.sign = payInfo.getSign();
		wxApi.sendReq(request);
		// The mask swallows all touches until onResume or a NO_RESPONSE event hides it again.
		setMaskVisible(true);
	}
	
	private void setMaskVisible(boolean visible) {
		maskLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Order-list pages are the root of their flow: while one is showing, Back and the title-bar
	 * button close the activity instead of going back in history. Most entries need an exact,
	 * case-insensitive match; two accept the URL anywhere inside a longer one.
	 */
	private boolean isOrderListUrl(String url) {
		return (url.contains("https://www.insureapp.example/uniorderlist.html") ||
				url.equalsIgnoreCase("https://www.insureapp.example/life_ins/order.html") ||
				url.equalsIgnoreCase("https://www.insureapp.example/drive_ins/orderlist.html") ||
				url.contains("https://www.insureapp.example/mobile_user/experience_station/station_home.html") ||
				url.equalsIgnoreCase("https://www.insureapp.example/my_collect/information_collection.html") ||
				url.equalsIgnoreCase("https://www.insureapp.example/my_collect/training_collection.html") ||
				url.equalsIgnoreCase("https://www.insureapp.example/my_collect/qa_collection.html"));
	}
	
	/**
	 * Shared by the title-bar back button and the hardware Back key. After going back it reads the
	 * WebView URL to undo the state that forward navigation set: it hides the back-to-list button
	 * on create-order pages, clears the pending driving-order flag, and shows the title bar again
	 * on QA detail pages, which shouldOverrideUrlLoading hides.
	 */
	private void navigateBack() {
		loadFailed = false;
		webView.goBack();
		
		if (webView.getUrl().contains(createOrderPagePath) ||
			webView.getUrl().contains(driveCreateOrderPath)) {
			backToOrderListView.setVisibility(View.GONE);
		}
		
		if (webView.getUrl().contains(driveCreateOrderPath)) {
			driveOrderPending = false;
		}
		
		if (!hideTitle) {
			if (webView.getUrl().contains("https://www.insureapp.example/ques_answer/qa_detail.html?id=")) {
				titleBar.setVisibility(View.VISIBLE);
			}
		}
	}
		
	/**
	 * Must run after initViews has bound every view, because the clients installed here touch
	 * those fields on each page event. It registers the JavaScript bridge, enables scripts and DOM
	 * storage, and copies the app session cookie into the WebView before the first load.
	 */
	private void setupWebView(String url) {
        webView.addJavascriptInterface(new JavascriptBridge(this), "AndroidJavascriptInterface");
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
    	settings.setJavaScriptCanOpenWindowsAutomatically(true);
    	settings.setUseWideViewPort(true);
        
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie("https://www.insureapp.example", CookieUtil.getCookie());
        // Pages of the app's other hosts (the order page) load with the same session.
        cookieManager.setCookie(url, CookieUtil.getCookie());
        // CookieSyncManager.sync flushes the cookies to storage before loadUrl, so the first
        // request already carries the session.
        CookieSyncManager.getInstance().sync();
        
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				try {
					if (url.contains("https://www.insureapp.example/uniorderlist.html") ||
						url.equalsIgnoreCase("https://www.insureapp.example/life_ins/order.html") ||
						url.equalsIgnoreCase("https://www.insureapp.example/drive_ins/orderlist.html")) {
						showInsuranceTypeSwitch();
					}
					
					if (url.contains("/life_ins/ins_share_entrance/") ||
						url.contains("/mobile_user/experience_station/") ||
						(shareInfo != null && shareUrlMap.containsKey(url.hashCode()))) {
						showShareButton();
					} else {
						shareView.setVisibility(View.GONE);
					}
					
					if (url.contains(initOrderPagePath)) {
						showCustomerService();
					} else {
						customerServiceItem.setVisibility(View.GONE);
					}
					
					if (!hideTitle && webView.getUrl().equalsIgnoreCase("https://www.insureapp.example/my_collect/qa_collection.html")) {
						titleBar.setVisibility(View.VISIBLE);
					}
						
					// A page that failed still fires onPageFinished; this check keeps the error
					// layout in place.
					if (!loadFailed) {
						webView.setVisibility(View.VISIBLE);
						loadFailLayout.setVisibility(View.GONE);
						loadFailed = false;
					}
					// A title supplied in the Intent takes priority over the page's own document
					// title.
					if (getIntent() != null && !getIntent().hasExtra("extra_key_webview_title")) {
						titleView.setText(view.getTitle());							
					}
				} catch (Exception e) {
					
				}		
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				loadFailed = true;
				webView.setVisibility(View.GONE);
				loadFailLayout.setVisibility(View.VISIBLE);
			}
			
		    // Always returns true, so the WebView never navigates by itself: each URL is either
		    // handed to a native flow or loaded explicitly with view.loadUrl in the final
		    // branches.
		    @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		    	loadFailed = false;
		    	
		    	// Entering order creation, or opening a driving order detail from anywhere but the
		    	// order lists (where the switch is visible), swaps the toolbar to the
		    	// back-to-order-list button.
		    	if (url.contains(createOrderPagePath) || 
		    		(url.contains(driveOrderDetailPath) && orderTypeSwitch.getVisibility() != View.VISIBLE)) {
		    		showBackToOrderList();
		    	}
		    	if (url.contains(driveOrderDetailPath) && orderTypeSwitch.getVisibility() != View.VISIBLE) {
		    		driveOrderPending = true;
		    	}
		    	
		    	// With hideTitle set, the title bar is hidden on every navigation; otherwise it is
		    	// hidden only for QA detail pages and restored by navigateBack.
		    	if (!hideTitle) {
			    	if (url.contains("https://www.insureapp.example/ques_answer/qa_detail.html?id=")) {
			    		titleBar.setVisibility(View.GONE);
			    	}
		    	} else {
		    		titleBar.setVisibility(View.GONE);
		    	}
		    	
		    	// Payment links are not loaded. The order ID is everything after the marker, so a
		    	// URL ending in "order_id=123" yields "123"; any later query parameters are kept
		    	// in the ID as well.
		    	if (url.contains("/yonganwechatpay/wechatpay_jsapi_call.php?order_id=")) {
		    		String orderId = url.substring(url.indexOf("/yonganwechatpay/wechatpay_jsapi_call.php?order_id=") + "/yonganwechatpay/wechatpay_jsapi_call.php?order_id=".length());
		    		ApiClient.getInstance().getYonganWechatPayParams(orderId);
		    	} else if (url.contains("/php2/pay/yongan/alipay.php?order_id=")) {
		    		String orderId = url.substring(url.indexOf("/php2/pay/yongan/alipay.php?order_id=") + "/php2/pay/yongan/alipay.php?order_id=".length());
		    		pendingOrderId = orderId;
		    		// Only checks that the pay app is present; the flow continues in onNotify
		    		// under CHECK_ALIPAY_EXIST.
		    		ApiClient.getInstance().checkIsAlipayExist(WebViewActivity.this);
		    	} else if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")) {
		            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		            // If no installed app can handle the dial, mail or map link, it is dropped
		            // silently, because the method still returns true.
		            if (intent.resolveActivity(getPackageManager()) != null) {
		            	startActivity(intent);
		            }
		        } else {
		        	// Price-history links leave the WebView: an event asks another screen to show
		        	// the price list, and this activity closes.
		        	if (url.contains("/inshistory.html")) {		        		
		        		EventCenter.instance().sendMessage(EventType.GO_TO_PRICELIST, null);
		        		finish();
		        		overridePendingTransition(R.anim.common_activity_finish_slide_in, R.anim.common_activity_finish_slide_out);
		        	} else if (url.contains("https://www.insureapp.example/uniorderlist.html")) {
		        		titleView.setText(R.string.myorder_title);
		        		view.loadUrl(url);
		        	} else if (url.contains("uniorderuploadpic.html?order_id=")) {
		        		// Uses the last occurrence of the marker, so the ID is whatever follows
		        		// the final "order_id=".
		        		String orderId = url.substring(url.lastIndexOf("uniorderuploadpic.html?order_id=") + "uniorderuploadpic.html?order_id=".length());
		        		Intent intent = new Intent(WebViewActivity.this, UploadCertificateActivity.class);
		        		intent.putExtra("EXTRA_KEY_ORDER_ID", orderId);
		        		startActivity(intent);
		        	} else if (url.contains("http://local_popleadershare20151106.html/?")) {
		        		Intent intent = new Intent(WebViewActivity.this, RecommendTeamLeaderActivity.class);
		        		intent.putExtra("EXTRA_KEY_URL", url);
		                startActivity(intent);
		        	} else {
		        		view.loadUrl(url);
		        	}
		        }
		        return true;
		    }
		});
		
		// The four JavaScript dialog overrides defer to the default WebChromeClient behaviour.
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
		    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		        return super.onJsAlert(view, url, message, result);
		    }

		    @Override
		    public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
		        return super.onJsBeforeUnload(view, url, message, result);
		    }

		    @Override
		    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
		        return super.onJsConfirm(view, url, message, result);
		    }

		    @Override
		    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
		        return super.onJsPrompt(view, url, message, defaultValue, result);
		    }

		    @Override
			public void onReceivedTitle(WebView view, String title) {
				if (!getIntent().hasExtra("extra_key_webview_title")) {
					titleView.setText(title);
				}
		    }
		    
		    @Override
		    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
		    	openFilePicker(null, filePathCallback);
		        return true;
		    }

		    // These openFileChooser overloads carry no @Override: older WebViews find them by
		    // name. All three reach openFilePicker with the single-Uri callback, and accept type
		    // and capture are ignored.
		    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
		        openFileChooser(uploadMsg, null);
		    }

		    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
		        openFileChooser(uploadMsg, acceptType, null);
		    }

		    public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType, String capture) {
		        openFilePicker(filePathCallback, null);
		    }
		});
		
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long press and blocks the WebView's default
				// long-press handling; it is allowed only when the launch title is the "my orders"
				// title.
				return !pageTitle.equalsIgnoreCase(getResources().getString(R.string.myorder_title));
			}
		});
		
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimeType, long contentLength) {
				// Downloads are not saved in-app; the URL is passed to whatever app handles
				// ACTION_VIEW.
				Intent i = new Intent(Intent.ACTION_VIEW);
	            i.setData(Uri.parse(url));
	            startActivity(i);
			}
		});
        
		// The toolbar is set for a starting order-list URL before the load, so the switch shows
		// while the page loads.
		if (url.contains("https://www.insureapp.example/uniorderlist.html") ||
			url.equalsIgnoreCase("https://www.insureapp.example/life_ins/order.html") ||
			url.equalsIgnoreCase("https://www.insureapp.example/drive_ins/orderlist.html")) {
			showInsuranceTypeSwitch();
		}
        webView.loadUrl(url);
	}
	
	/**
	 * Maps a product detail page under the share entrance to its entrance page, e.g.
	 * ".../ins_share_entrance/abc_detail.html" becomes ".../ins_share_entrance/abc.html"; any
	 * other URL is returned unchanged.
	 */
	private String normalizeShareUrl(String url) {
		if (url.contains("/ins_share_entrance/") && url.endsWith("_detail.html")) {
			url = url.substring(0, url.lastIndexOf("_detail.html")) + ".html";
		}
		return url;
	}
	
	/**
	 * Reads the launch configuration from Intent extras (title, URL, back behaviour, title hiding,
	 * share data), binds views and click handlers, and calls setupWebView last, so every field the
	 * web clients use is already set.
	 */
	private void initViews() {
		titleBar = (RelativeLayout)findViewById(R.id.title_bar);
		titleView = (TextView)findViewById(R.id.tv_title);
		shareView = (TextView)findViewById(R.id.tv_share);
		ImageButton backButton = (ImageButton)findViewById(R.id.btn_back);
		orderTypeSwitch = (LinearLayout)findViewById(R.id.webview_order_type_switch);
		backToOrderListView = (TextView)findViewById(R.id.webview_back_to_orderlist);
		maskLayout = (LinearLayout)findViewById(R.id.webview_mask);
		loadFailLayout = (LinearLayout)findViewById(R.id.ll_web_load_fail);
		webView = (WebView)findViewById(R.id.webview_webview);
		customerServiceItem = (RelativeLayout)findViewById(R.id.customer_service_item);
		customerServiceView = (CustomerServiceView)findViewById(R.id.csv_connect_customer);
		customerServiceView.setUnreadMessageListener(this, Conversation.ConversationType.APP_PUBLIC_SERVICE, "");
		
		// The popup lists the three insurance order types; the click listener below matches a
		// chosen item by its title text.
		insurancePopup = new ActionPopup(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		insurancePopup.addAction(new PopupAction(this, R.string.common_car_insurance, R.drawable.order_webview_icon_car));
		insurancePopup.addAction(new PopupAction(this, R.string.common_life_insurance, R.drawable.order_webview_icon_life));
		insurancePopup.addAction(new PopupAction(this, R.string.common_driving_accident_insurance, R.drawable.order_webview_icon_driving_accident));
  		
        if (getIntent().hasExtra("extra_key_webview_title")) {
        	pageTitle = getIntent().getStringExtra("extra_key_webview_title");
        	titleView.setText(pageTitle);    	
        }
        
        String url = getIntent().getStringExtra("extra_key_webview_url");
        
        enableGoBack = getIntent().getBooleanExtra("extra_key_webview_enable_goback", true);
        
        if (getIntent().hasExtra("EXTRA_KEY_WEBVIEW_HIDE_TITLE")) {
        	hideTitle = getIntent().getBooleanExtra("EXTRA_KEY_WEBVIEW_HIDE_TITLE", false);
    		if (hideTitle) {
    			titleBar.setVisibility(View.GONE);
    		}
        }
        
        enableShare = getIntent().getBooleanExtra("EXTRA_KEY_WEBVIEW_ENABLE_SHARE", false);
        if (enableShare) {
        	shareInfo = new ShareInfo(
        		getIntent().getStringExtra("EXTRA_KEY_SHARE_TITLE"),
        		url,
        		getIntent().getStringExtra("EXTRA_KEY_SHARE_DESCRIPTION"),
        		getIntent().getStringExtra("EXTRA_KEY_SHARE_IMAGE_URL"));
        	// Registers the start URL as shareable, so onPageFinished shows the share button for
        	// it.
        	shareUrlMap.put(url.hashCode(), url);
        }
                
        shareView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Debounced so a double tap cannot start two share flows. The life-insurance share
				// entrance needs a server-issued identifier first, which arrives as
				// GET_LIFE_INS_SHARE_IDENTIFY and then opens ShareActivity.
				if (!ClickUtil.isFastDoubleClick()) {
					if (webView.getUrl().contains("/life_ins/ins_share_entrance/")) {
						ApiClient.getInstance().getLifeInsShareIdentify();
					    setMaskVisible(true);
					} else if (webView.getUrl().contains("/mobile_user/experience_station/")) {
						Intent intent = new Intent(WebViewActivity.this, ShareActivity.class);
						intent.putExtra("EXTRA_KEY_STATISTICS_URL", "https://www.insureapp.example/mobile_user/experience_station/station_home.html");
						intent.putExtra("extra_key_share_type", 5);
						startActivity(intent);
					} else if (shareInfo != null) {
						openShareActivity();
					}
				}
			}
		});
        
        backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same rule as onKeyDown: step back only if there is history, the page is not an
				// order list, and going back is enabled.
				if (webView.canGoBack() && !isOrderListUrl(webView.getUrl()) && enableGoBack) {
			        navigateBack();
				} else {
					finish();
					overridePendingTransition(R.anim.common_activity_finish_slide_in, R.anim.common_activity_finish_slide_out);
				}
			}
		});
                        
        insurancePopup.setItemOnClickListener(new ActionPopup.ItemOnClickListener() {
			@Override
			public void onItemClick(PopupAction item, int index) {
				TextView tvInsuranceType = (TextView)findViewById(R.id.webview_tv_insurance_type);
				
				// Items are told apart by comparing their title with the resource strings, so the
				// three labels must stay distinct.
				if (item.getTitle().toString().equalsIgnoreCase(getResources().getString(R.string.common_car_insurance))) {
					tvInsuranceType.setText(R.string.common_car_insurance);
					webView.loadUrl("https://www.insureapp.example/uniorderlist.html");
				} else if (item.getTitle().toString().equalsIgnoreCase(getResources().getString(R.string.common_life_insurance))) {
					tvInsuranceType.setText(R.string.common_life_insurance);
					webView.loadUrl("https://www.insureapp.example/life_ins/order.html");
				} else if (item.getTitle().toString().equalsIgnoreCase(getResources().getString(R.string.common_driving_accident_insurance))) {
					tvInsuranceType.setText(R.string.common_driving_accident_insurance);
					webView.loadUrl("https://www.insureapp.example/drive_ins/orderlist.html");
				}
			}
		});
        
        orderTypeSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				insurancePopup.show(v);
			}
		});
        
        customerServiceItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts only on the init-order page, where onPageFinished shows this item. When the
				// unread indicator is visible, the mask is shown and a conversation is opened
				// directly; otherwise a service-type choice is offered.
				if (webView.getUrl().contains(initOrderPagePath)) {
					CustomerServiceDialog dialog = new CustomerServiceDialog();
					dialog.setConnectSuccessDialogDismiss(null, maskLayout);
					
					if (customerServiceView.getVisibility() == View.VISIBLE) {
						setMaskVisible(true);
						dialog.initCustomerData(v.getContext(), "9", Conversation.ConversationType.APP_PUBLIC_SERVICE, "", getString(R.string.customer), "");
					} else {
						dialog.selectType(v.getContext(), "9");	
					}
				}
			}
		});
        
        backToOrderListView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomDialog.Builder alertBuilder = new CustomDialog.Builder(WebViewActivity.this);
				alertBuilder.setMessage(R.string.back_to_order_remind);
				alertBuilder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						
						TextView tvInsuranceType = (TextView)findViewById(R.id.webview_tv_insurance_type);
						
						// The driving-insurance check comes first so that driveOrderPending wins
						// over the URL path; life insurance is next, and any other page returns to
						// the car order list.
						if (webView.getUrl().contains("/drive_ins/") || driveOrderPending) {
							webView.loadUrl("https://www.insureapp.example/drive_ins/orderlist.html");
							tvInsuranceType.setText(R.string.common_driving_accident_insurance);
							driveOrderPending = false;
						} else if (webView.getUrl().contains("/life_ins/")) {
							webView.loadUrl("https://www.insureapp.example/life_ins/order.html");
							tvInsuranceType.setText(R.string.common_life_insurance);
						} else {
							webView.loadUrl("https://www.insureapp.example/uniorderlist.html");
							tvInsuranceType.setText(R.string.common_car_insurance);
						}
						
						titleView.setText(R.string.myorder_title);
					}
				});
				alertBuilder.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				alertBuilder.create().show();
			}
		});
        
        // Consuming every touch makes the mask block the page and toolbar while a payment, share
        // or service request is in progress.
        maskLayout.setOnTouchListener(new View.OnTouchListener() {
        	@Override
        	public boolean onTouch(View v, MotionEvent event) {
        		return true;
        	}
		});
        
        setupWebView(url);
	}
	
	/**
	 * Each of these four helpers shows one toolbar control and hides the other three, so only one
	 * is ever visible.
	 */
	private void showInsuranceTypeSwitch() {
		orderTypeSwitch.setVisibility(View.VISIBLE);
		backToOrderListView.setVisibility(View.GONE);
		shareView.setVisibility(View.GONE);
		customerServiceItem.setVisibility(View.GONE);
	}
	
	private void showBackToOrderList() {
		orderTypeSwitch.setVisibility(View.GONE);
		backToOrderListView.setVisibility(View.VISIBLE);
		shareView.setVisibility(View.GONE);
		customerServiceItem.setVisibility(View.GONE);
	}
	
	private void showShareButton() {
		orderTypeSwitch.setVisibility(View.GONE);
		backToOrderListView.setVisibility(View.GONE);
		shareView.setVisibility(View.VISIBLE);
		customerServiceItem.setVisibility(View.GONE);
	}
	
	private void showCustomerService() {
		orderTypeSwitch.setVisibility(View.GONE);
		backToOrderListView.setVisibility(View.GONE);
		shareView.setVisibility(View.GONE);
		customerServiceItem.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Forwards the current shareInfo as a generic share with fixed extras; it does nothing while
	 * shareInfo is null.
	 */
	private void openShareActivity() {
		if (shareInfo != null) {
			Intent intent = new Intent(WebViewActivity.this, ShareActivity.class);
			intent.putExtra("extra_key_share_type", 7);
			intent.putExtra("EXTRA_KEY_SHARE_URL", shareInfo.getUrl());
			intent.putExtra("EXTRA_KEY_SHARE_TITLE", shareInfo.getTitle());
			intent.putExtra("EXTRA_KEY_SHARE_DESCRIPTION", shareInfo.getDesc());
			intent.putExtra("EXTRA_KEY_SHARE_IMAGE_URL", shareInfo.getImgUrl());
			startActivity(intent);
		}
	}
	
	/**
	 * Called after login succeeds: copies the now logged-in session cookie into the main site's
	 * cookies and reloads the page so it sees the new session.
	 */
	private void refreshAfterLogin() {
		CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie("https://www.insureapp.example", CookieUtil.getCookie());
        CookieSyncManager.getInstance().sync();
        webView.reload();
	}
	
	/**
	 * Request code for the image picker, matched in onActivityResult.
	 */
	protected int fileChooserRequestCode = 51426;
    /**
     * At most one of these two callbacks is set at a time, depending on which chooser hook the
     * WebView used.
     */
    ValueCallback<Uri> fileCallback;
    ValueCallback<Uri[]> fileCallbackLollipop;

	@SuppressLint("NewApi")
	protected void openFilePicker(ValueCallback<Uri> filePathCallback, ValueCallback<Uri[]> filePathCallbackLollipop) {
        // A picker that is still open is resolved with null first; a WebView left waiting on its
        // callback will not open another chooser.
        if (this.fileCallback != null) {
            this.fileCallback.onReceiveValue(null);
        }
        fileCallback = filePathCallback;
        if (this.fileCallbackLollipop != null) {
            this.fileCallbackLollipop.onReceiveValue(null);
        }
        fileCallbackLollipop = filePathCallbackLollipop;

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        // Only images are offered, whatever accept type the page's file input asks for.
        startActivityForResult(Intent.createChooser(intent, "file chooser"), fileChooserRequestCode);
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == fileChooserRequestCode) {
            if (resultCode == RESULT_OK) {
                if (intent != null) {
                    if (fileCallback != null) {
                        fileCallback.onReceiveValue(intent.getData());
                        fileCallback = null;
                    } else if (fileCallbackLollipop != null) {
                    	Uri[] results = null;
                    	try {
                        	results = new Uri[]{Uri.parse(intent.getDataString())};
                    	} catch (Exception e) {
                    		
                    	}
                        fileCallbackLollipop.onReceiveValue(results);
                        fileCallbackLollipop = null;
                    }
                }
            } else {
                // On cancel or any other result code, the waiting callback receives null so the
                // page's file input resets.
                if (fileCallback != null) {
                    fileCallback.onReceiveValue(null);
                    fileCallback = null;
                } else if (fileCallbackLollipop != null) {
                    fileCallbackLollipop.onReceiveValue(null);
                    fileCallbackLollipop = null;
                }
            }
        } else if (requestCode == 274) {
        	// returned from the login page
        	if (resultCode == RESULT_OK) {
        		// Pairs with the App_Login bridge call, which opens the login screen with this
        		// same request code.
        		refreshAfterLogin();
        	}
        }
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		// Registered before initViews so no event sent during setup or the first load is missed;
		// onDestroy removes it.
		EventCenter.instance().addReceiver(this);
		initViews();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventCenter.instance().removeReceiver(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only when navigateBack can run; otherwise the default handling closes
        // the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack() && enableGoBack && !isOrderListUrl(webView.getUrl())) {
        	navigateBack(); 
            return true;
        } else {
        	return super.onKeyDown(keyCode, event);
        }
    }
	
	@Override
	public void onNotify(EventType type, List<Object> data) {
		switch (type) {
		case NO_RESPONSE:
			// A request with no reply clears the blocking mask so the page is usable again.
			setMaskVisible(false);
			break;
		case GET_YONGAN_WECHAT_PAY_PARAM_SUCCESS:
			// The pay request goes out and the activity closes at once; the pay result is not
			// handled on this screen.
			startWechatPay((WechatPayInfo)data.get(0));
			finish();
			overridePendingTransition(R.anim.common_activity_finish_slide_in, R.anim.common_activity_finish_slide_out);
			break;
		case GET_YONGAN_WECHAT_PAY_PARAM_FAILED:
			ToastUtil.showMessage(R.string.error_submit_failed);
			break;
		case GET_YONGAN_ALIPAY_PARAM_SUCCESS: {
			AlipayParam alipayParam = (AlipayParam)data.get(0);
			if (alipayParam != null) {
				String payInfo = PayInfoBuilder.getPayInfo(alipayParam);
				ApiClient.getInstance().payAlipay(WebViewActivity.this, payInfo);
			}
			break;
		}
		case GET_YONGAN_ALIPAY_PARAM_FAILED:
			ToastUtil.showMessage(R.string.error_submit_failed);
			break;
		case CHECK_ALIPAY_EXIST:
			Boolean exists = (Boolean)data.get(0);
			// Unboxes the Boolean from the event; when it is true, the order ID saved from the
			// intercepted payment link is used to fetch the pay parameters.
			if (exists) {
	    		ApiClient.getInstance().getYonganAlipayParams(pendingOrderId);
		    } else {
		    	ToastUtil.showMessage(R.string.error_alipay_account_not_found);
		    }
			break;
		case ALIPAY_PAY_RESULT: {
			String resultJSON = (String)data.get(0);
			AlipayResult alipayResult = new AlipayResult(resultJSON);
			String resultStatus = alipayResult.getResultStatus();

			// resultStatus 为“9000”代表支付成功
			if (TextUtils.equals(resultStatus, "9000")) {
				ToastUtil.showMessage(R.string.pay_result_success);
			} else {
				// “8000”代表支付结果还在等待确认
				if (TextUtils.equals(resultStatus, "8000")) {
					ToastUtil.showMessage(R.string.pay_result_checking);
				} else {
					// 其他值判断为支付失败
					ToastUtil.showMessage(R.string.pay_result_failed);
				}
			}
			
			// Whatever the outcome, the car order list is loaded afterwards so the user can see
			// the order's status.
			webView.loadUrl("https://www.insureapp.example/uniorderlist.html");
			break;
		}
		case GET_LIFE_INS_SHARE_IDENTIFY: {
			String identify = (String)data.get(0);
			// An empty identifier skips the share screen, but the mask is hidden either way.
			if (!identify.isEmpty()) {
				Intent intent = new Intent(WebViewActivity.this, ShareActivity.class);
				intent.putExtra("extra_key_share_type", 4);
				// The share target is the entrance page worked out from the current URL, not the
				// detail page being viewed.
				intent.putExtra("extra_key_webview_url", normalizeShareUrl(webView.getUrl()));
				intent.putExtra("EXTRA_KEY_SHARE_IDENTIFY", identify);
				startActivity(intent);
			}
			setMaskVisible(false);
			break;
		}
		default:
			break;
		}
	}
	
	@Override
	protected void onPause() {			
		super.onPause();		
		// Pauses the WebView's own processing along with the activity; onResume restarts it.
		webView.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Returning from payment, sharing or a service dialog clears any mask left by those flows.
		setMaskVisible(false);
	    webView.onResume();
	}
	
	/**
	 * Bridge exposed to the page's JavaScript as "AndroidJavascriptInterface".
	 */
	public class JavascriptBridge {
	    
	    /**
	     * Held for the analytics calls; it is the activity passed in setupWebView.
	     */
	    Context context;
	    
	    JavascriptBridge(Context c) {
	        this.context = c;
	    }
	    
	    @JavascriptInterface
	    public boolean isAndroid(){
	        return true;
	    }
	    
	    @JavascriptInterface
	    public void nativeCall(String callType, final String msg) {
	    	if (callType.equalsIgnoreCase("carOrderPay")) {
	    		if (msg.equalsIgnoreCase("carOrderList")) {
	    			MobclickAgent.onEvent(context, UmengEvents.CAR_ORDER_LIST_PAY);
	    		} else if (msg.equalsIgnoreCase("carOrderDetail")) {
	    			MobclickAgent.onEvent(context, UmengEvents.CAR_ORDER_DETAIL_PAY);
	    		} else if (msg.equalsIgnoreCase("carOrderProgress")) {
	    			MobclickAgent.onEvent(context, UmengEvents.CAR_ORDER_PROGRESS_PAY);
	    		}
	    	} else if (callType.equalsIgnoreCase("closeWebview")) {
	    		if (msg.equalsIgnoreCase("Refresh_QA_List")) {
	    			// Result code set for the caller when the page asks to refresh the QA list; it
	    			// is set before finish so the caller receives it.
	    			WebViewActivity.this.setResult(273);
	    		}
	    		WebViewActivity.this.finish();
	    	} else if (callType.equalsIgnoreCase("Umeng_Statistics")) {
	    		// Expects JSON with "UmengId" and an optional "UmengValue" object; a non-empty
	    		// "type" in that object is sent as an event attribute. Malformed JSON is ignored.
	    		try {           
	    			JSONObject jsonData = new JSONObject(msg);
	    			String umengId = jsonData.getString("UmengId");
	    			
	    			if (jsonData.optJSONObject("UmengValue") != null) {
	    				String type = jsonData.optJSONObject("UmengValue").optString("type");
		    	        if (type.isEmpty()) {
		    	        	MobclickAgent.onEvent(context, umengId);
		    	        } else {
		    	        	Map<String, String> eventValue = new HashMap<String, String>();
		        			eventValue.put("type", type);
		        			MobclickAgent.onEvent(context, umengId, eventValue);
		    	        }
	    			} else {
	    				MobclickAgent.onEvent(context, umengId);
	    			}
	            } catch (Exception e1) {
	                
	            }
	    	} else if (callType.equalsIgnoreCase("App_share")) {
	    		try {           
	    			JSONObject jsonData = new JSONObject(msg);
	    			JSONObject data = jsonData.getJSONObject("data");
	    			String url = data.optString("url", "");
	    			// A relative URL gets the site origin, so "/a/b.html" becomes the site origin
	    			// followed by "/a/b.html"; absolute URLs are kept as given.
	    			if (!url.startsWith("http://") && !url.startsWith("https://")) {
	    				url = "https://www.insureapp.example" + url;
	    			}
	    			shareInfo = new ShareInfo(data.optString("title", ""), url, data.optString("desc", ""), data.optString("logo", ""));
    				// Registering the URL makes onPageFinished show the share button again when
    				// this page is revisited.
    				shareUrlMap.put(url.hashCode(), url);
    				runOnUiThread(new Runnable() {
    					@Override
						public void run() {
    						showShareButton();
    					}
    				});
	            } catch (JSONException e) {
	                e.printStackTrace();
	            }
	    	} else if (callType.equalsIgnoreCase("AppPageJump")) {
	    		try {           
	    			JSONObject jsonData = new JSONObject(msg);
	    			String pageName = jsonData.getString("PageName");
	    			JSONObject data = jsonData.getJSONObject("data");
	    			
	    			// Only the "ZHBShare" page name is handled; it opens the share screen at once
	    			// and does not register the URL for the share button.
	    			if (pageName.equalsIgnoreCase("ZHBShare")) {
	    				String url = data.optString("url", "");
		    			if (!url.startsWith("http://") && !url.startsWith("https://")) {
		    				url = "https://www.insureapp.example" + url;
		    			}
		    			shareInfo = new ShareInfo(data.optString("title", ""), url, data.optString("desc", ""), data.optString("logo", ""));
		    			openShareActivity();
	    			}
	            } catch (JSONException e) {
	                e.printStackTrace();
	            }
	    	} else if (callType.equalsIgnoreCase("App_Login")) {
	    		Intent intent = new Intent(WebViewActivity.this, LoginActivity.class);
	    		// The login result returns to onActivityResult, which refreshes the cookies and
	    		// reloads the page on success.
	    		startActivityForResult(intent, 274);
				overridePendingTransition(R.anim.common_activity_start_slide_in, R.anim.common_activity_start_slide_out);
	    	}
	    }   
	}
}
