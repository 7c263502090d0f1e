/*
 * Main screen that hosts five fragments (price, QA, mine, square, production) and switches among
 * them with show/hide transactions plus the fragments' own resume and pause calls. onCreate
 * registers the activity with EventCenter and fires ApiClient requests, and the results come back
 * through onNotify, which updates static shared state (server time, profile, notice listeners),
 * shows update dialogs, handles login expiry and logout, and shows the advert popup and the
 * create-team reminder. GET_USER_ID chains into the profile and notice-count requests. The resumed
 * flag, set in onResume and cleared in onPause, decides whether the reminder is shown now or
 * deferred until the next resume.
 */
package com.dorralia.ui;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.dorralia.R;
import com.dorralia.chat.NoticeChangeListener;
import com.dorralia.event.EventCenter;
import com.dorralia.event.EventType;
import com.dorralia.event.NotifyReceiver;
import com.dorralia.model2.CompanyRegistry;
import com.dorralia.model2.UserProfile;
import com.dorralia.model2.UserType;
import com.dorralia.model2.WebLink;
import com.dorralia.ui.team.CreateTeamActivity;
import com.dorralia.ui.team.TeamGuideActivity;
import com.dorralia.ui.widget.AlertDialog2;
import com.dorralia.ui.widget.AlertDialog2.AlertDialogBuilder;
import com.dorralia.util.AppInfo;
import com.dorralia.util.Base64Util;
import com.dorralia.util.ClickUtil;
import com.dorralia.util.CookieUtil;
import com.dorralia.util.DensityUtil;
import com.dorralia.util.HttpUtil;
import com.dorralia.util.LoginManager;
import com.dorralia.util.NoticeDataManager;
import com.dorralia.util.PrefUtil;
import com.dorralia.util.ToastUtil;
import com.dorralia.util.UmengEvents;
import com.dorralia.util.ApiClient;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MainActivity extends Activity implements NotifyReceiver, RongIM.OnReceiveUnreadCountChangedListener{

	/**
	 * Values accepted by the EXTRA_KEY_SHOW_MAIN_PAGE intent extra; onStart acts only on
	 * TAG_PRICE.
	 */
	public static String TAG_PRICE = "tag_price";
	public static String TAG_SQUARE = "tag_square";
	public static String TAG_QA = "tag_qa";
	public static String TAG_MINE = "tag_mine";

	/**
	 * Static, so any class can read it through getDate(); it starts as the device clock when the
	 * class loads and is replaced on each parseable GET_TIMESTAMP event.
	 */
	static private Date serverTime = new Date();

	private RadioButton priceTab;
	private RadioButton qaTab;
	private RadioButton mineTab;
	private RadioButton squareTab;

	private RelativeLayout navigateBar;
	
	/**
	 * An empty string means there is no reminder; onResume and GET_MAIN_PAGE_ADVERTISEMENT show
	 * the reminder only once this holds server text.
	 */
	private String createTeamRemindText = "";
	private boolean createTeamRemindShown;
	private RelativeLayout createTeamRemindLayout;
	
	private final int iconSize = 18;

    /**
     * True between onResume and onPause; the reminder is displayed only while this is true.
     */
    private boolean resumed = false;

	private FragmentManager fragmentManager;
	private MainPriceFragment priceFragment;
	private MainQAFragment qaFragment;
	private MainMineFragment mineFragment;
	private MainSquareFragment squareFragment;
	private MainProductionFragment productionFragment;
	
	private ImageView mineRemindView;
	private Runnable hideRemindTask;
	/**
	 * Set by the first back press and cleared 2000 ms later; a second press within that window
	 * lets the activity close.
	 */
	private boolean exitPressed = false;

	private final int REQUEST_CODE_MAIN = 0x101;
	private final int REQUEST_CODE_LOGIN = 0x102;
	
	private static UserProfile personalInfo;
	/**
	 * Static map keyed by each listener's hashCode, so registering the same object twice keeps one
	 * entry; onDestroy empties it.
	 */
	private static Map<Integer, NoticeChangeListener> noticeListeners = new HashMap<Integer, NoticeChangeListener>();
	
	static public void addNoticeChangeListener(NoticeChangeListener listener) {
		noticeListeners.put(listener.hashCode(), listener);
	}

	private LinearLayout maskView;
	private WebLink pendingAdvert;
	private PopupWindow advertPopup;
	/**
	 * Builds a full-screen popup whose image is scaled to the screen width less
	 * DensityUtil.getPixelValue(80), keeping the advert's aspect ratio. For example, a 1080 px
	 * screen with an inset of 240 px gives w = 840, and a 600x800 image gives h = 840 * 800 / 600
	 * = 1120. If the screen width or advert width is 0, or either computed side is not positive,
	 * the method returns and no popup appears.
	 */
	private void showAdvertPopup(final WebLink advert) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View advView = inflater.inflate(R.layout.main_adv_popup_window, null);
		advertPopup = new PopupWindow(advView, 
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);
		advertPopup.setAnimationStyle(R.style.popup_anim_style);
		advertPopup.setOutsideTouchable(true);
		advertPopup.setTouchable(true);
		ImageView imgView = (ImageView) advView.findViewById(R.id.iv_adv);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		if (screenWidth > 0 && advert.getImgWidth() > 0) {
			screenWidth = screenWidth - DensityUtil.getPixelValue(80);
			int w = screenWidth;
			// Integer math in this order multiplies before dividing, so the ratio is not truncated
			// to 0 or 1 first.
			int h = screenWidth * advert.getImgHeight() / advert.getImgWidth();
			if (w <= 0 || h <= 0) {
				return;
			}
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
			RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(w, h);
			buttonParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			imgView.setLayoutParams(buttonParams);
			imgView.setScaleType(ScaleType.FIT_XY);
			imgView.setBackgroundColor(0x00000000);
			ImageLoader.getInstance().displayImage(advert.getImageUrl(), imgView, options);
			ImageView closeView = (ImageView) advView.findViewById(R.id.iv_close);
			closeView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					advertPopup.dismiss();
				}
			});
			imgView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A second tap that comes too fast is ignored, so the click is counted and the
					// target opened only once.
					if (!ClickUtil.isFastDoubleClick()) {
						MobclickAgent.onEvent(MainActivity.this, UmengEvents.ADVERT_CLICK);
						HttpUtil.statistics("daver", advert.getId());
						// If the advert needs a login the user does not have, it is parked in
						// pendingAdvert and onActivityResult opens it after the login returns
						// RESULT_OK.
						if (!LoginManager.getInstance().isLogin() && advert.isLoginNeeded()) {
							pendingAdvert = advert;
							Intent intent = new Intent(MainActivity.this, LoginActivity.class);
							startActivityForResult(intent, REQUEST_CODE_LOGIN);
							overridePendingTransition(R.anim.common_activity_start_slide_in,
									R.anim.common_activity_start_slide_out);
						}else{
							openAdvertTarget(advert);
						}
					}
				}
			});
			// priceTab is used only as an anchor view so the popup can be attached to this
			// window's token.
			advertPopup.showAtLocation(priceTab, Gravity.CENTER, 0, 0);
			advertPopup.update();
		}
	}

	/**
	 * Must run after setContentView, because every view and fragment here is looked up from that
	 * layout. The fragments are declared in the layout, so they are found by id rather than
	 * created.
	 */
	private void initViews() {
		priceTab = (RadioButton) findViewById(R.id.navigate_btn_price);
		qaTab = (RadioButton) findViewById(R.id.navigate_btn_qa);
		mineTab = (RadioButton) findViewById(R.id.navigate_btn_mine);
		squareTab = (RadioButton) findViewById(R.id.navigate_btn_square);
		mineRemindView = (ImageView) findViewById(R.id.mine_remind);
		createTeamRemindLayout = (RelativeLayout) findViewById(R.id.layout_create_team_remind);
		navigateBar = (RelativeLayout) findViewById(R.id.main_navigate_bar);
		// Kept as one instance so every delayed hide posted by showCreateTeamRemind runs the same
		// action.
		hideRemindTask = new Runnable() {
			@Override
			public void run() {
				createTeamRemindLayout.setVisibility(View.GONE);
			}
		};

		int size = DensityUtil.getPixelValue(iconSize);
		setCompoundIconSize(priceTab, size);
		setCompoundIconSize(qaTab, size);
		setCompoundIconSize(mineTab, size);
		setCompoundIconSize(squareTab, size);
		
		fragmentManager = getFragmentManager();
		priceFragment = (MainPriceFragment) fragmentManager.findFragmentById(R.id.fragement_price);
		qaFragment = (MainQAFragment) fragmentManager.findFragmentById(R.id.fragement_qa);
		mineFragment = (MainMineFragment) fragmentManager.findFragmentById(R.id.fragement_mine);
		squareFragment = (MainSquareFragment) fragmentManager.findFragmentById(R.id.fragement_square);
		productionFragment = (MainProductionFragment) fragmentManager.findFragmentById(R.id.fragement_production);
		
		// Start state: the price page is visible and resumed, and all other pages are hidden.
		fragmentManager.beginTransaction()
				.show(priceFragment).hide(qaFragment).hide(mineFragment).hide(squareFragment).hide(productionFragment).commit();
		priceFragment.resume();

		// Each tab handler shows its own fragment, hides the other four, resumes the shown one and
		// pauses the rest, so only one fragment is active at a time.
		priceTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fragmentManager.beginTransaction()
						.show(priceFragment).hide(qaFragment).hide(mineFragment).hide(squareFragment).hide(productionFragment).commit();
				priceFragment.resume();
				qaFragment.pause();
				mineFragment.pause();
				squareFragment.pause();
				productionFragment.pause();				
			}
		});

		qaTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fragmentManager.beginTransaction()
					.show(qaFragment).hide(priceFragment).hide(mineFragment).hide(squareFragment).hide(productionFragment).commit();
				qaFragment.resume();
				priceFragment.pause();
				mineFragment.pause();
				squareFragment.pause();
				productionFragment.pause();
			}
		});
		
		mineTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fragmentManager.beginTransaction()
					.show(mineFragment).hide(priceFragment).hide(qaFragment).hide(squareFragment).hide(productionFragment).commit();
				mineFragment.resume();
				qaFragment.pause();
				priceFragment.pause();
				squareFragment.pause();
				productionFragment.pause();
			}
		});
		
		squareTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fragmentManager.beginTransaction()
					.show(squareFragment).hide(priceFragment).hide(qaFragment).hide(mineFragment).hide(productionFragment).commit();
				squareFragment.resume();
				qaFragment.pause();
				priceFragment.pause();
				mineFragment.pause();
				productionFragment.pause();
			}
		});
		
		maskView = (LinearLayout) findViewById(R.id.main_mask);
		// Returning true consumes every touch on the mask, so while showMask(true) is in effect
		// the views under it get no input.
		maskView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	/**
	 * A local advert only opens an activity when its webview URL is "user_create_group" or
	 * "member_create_group" (case-insensitive). Any other local value leaves the intent without a
	 * component, so nothing starts, but the popup is still dismissed. A remote advert opens
	 * WebViewActivity, adding share extras when sharing is allowed.
	 */
	private void openAdvertTarget(WebLink advert) {
		Intent intent = new Intent();
		if (advert.isLocal()) {
			if (advert.getWebviewUrl().equalsIgnoreCase("user_create_group") 
					|| advert.getWebviewUrl().equalsIgnoreCase("member_create_group")) {
				intent.setClass(this, CreateTeamActivity.class);
			}
		}else {
			intent.setClass(this, WebViewActivity.class);
			intent.putExtra("extra_key_webview_title", advert.getTitle());
			intent.putExtra("extra_key_webview_url", advert.getWebviewUrl());
			if (advert.isCanShare()) {
				intent.putExtra("EXTRA_KEY_WEBVIEW_ENABLE_SHARE", true);
				intent.putExtra("EXTRA_KEY_SHARE_TITLE", advert.getShareTitle());
				// An empty share description falls back to the default advert description string.
				String shareDesc = advert.getShareDesc().isEmpty() ?
						getResources().getString(R.string.share_banner_advertise_default_desc) : advert.getShareDesc();
				intent.putExtra("EXTRA_KEY_SHARE_DESCRIPTION", shareDesc);
				intent.putExtra("EXTRA_KEY_SHARE_IMAGE_URL", advert.getShareImgUrl());
			}
		}
		if (intent.getComponent() != null) {
			startActivity(intent);
			this.overridePendingTransition(R.anim.common_activity_start_slide_in,
					R.anim.common_activity_start_slide_out);
		}
		// Relies on advertPopup having been created by showAdvertPopup before any path reaches
		// here.
		advertPopup.dismiss();
	}

	/**
	 * Applies the user's stored push preference to the push SDK; it is called after the profile
	 * arrives.
	 */
	private void updatePushSwitch() {
		if (CookieUtil.getMessagePush()) {
			PushManager.getInstance().turnOnPush(this);
		}else {
			PushManager.getInstance().turnOffPush(this);
		}
	}

	 /**
	  * Fills the reminder text into the main_create_team_remind format and renders it as HTML.
	  * Tapping the reminder opens TeamGuideActivity and hides it, and otherwise it hides itself
	  * after 5000 ms. Each call posts another hide.
	  */
	 private void showCreateTeamRemind() {
		createTeamRemindLayout.setVisibility(View.VISIBLE);
		TextView message = (TextView) findViewById(R.id.tv_create_team_remind);
		message.setText(Html.fromHtml(String.format(
				getResources().getString(R.string.main_create_team_remind), this.createTeamRemindText)));
		createTeamRemindLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, TeamGuideActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.common_activity_start_slide_in,
						R.anim.common_activity_start_slide_out);
				createTeamRemindLayout.setVisibility(View.GONE);
			}
		});
		
		new Handler().postDelayed(hideRemindTask, 5000);
	}

	public static Date getDate() {
		return serverTime;
	}

	public static UserProfile getPersonalInfo() {
		return personalInfo;
	}

	/**
	 * Hiding the navigation bar also hides the create-team reminder, so the reminder never appears
	 * on its own.
	 */
	void setNavigateBarVisible(boolean visible) {
		navigateBar.setVisibility(visible ? View.VISIBLE : View.GONE);
		if (!visible) {
			createTeamRemindLayout.setVisibility(View.GONE);
		}
	}

	public static interface TouchListener {
		void onTouch(MotionEvent event);
	}

	/**
	 * Keyed by hashCode like noticeListeners; add and remove must pass the same object so the keys
	 * match.
	 */
	private Map<Integer, TouchListener> touchListeners = new HashMap<Integer, TouchListener>();

	public void addTouchListener(TouchListener listener) {
		touchListeners.put(listener.hashCode(), listener);
	}

	/**
	 * Every registered listener sees each touch event before normal dispatch, and none of them can
	 * consume it, because the result always comes from the superclass.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		Collection<TouchListener> listeners = touchListeners.values();
		Iterator<TouchListener> it = listeners.iterator();
		while (it.hasNext()) {
			it.next().onTouch(event);
		}
		return super.dispatchTouchEvent(event);
	}

	/**
	 * Each call applies a freshly defaulted Configuration to the returned Resources, so every
	 * lookup in this activity goes through that reset, including the fontScale.
	 */
	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		/*
		* 设置为不跟随系统字体的变化
		*/
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}

	/**
	 * Assumes the button has a top compound drawable (index 1). It resizes that drawable to size x
	 * size and drops the left, right and bottom drawables.
	 */
	private void setCompoundIconSize(RadioButton radioButton, int size)
	{
		Drawable[] drawables = radioButton.getCompoundDrawables();
		drawables[1].setBounds(0, 0, size, size);
		radioButton.setCompoundDrawables(null, drawables[1], null, null);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK switches to the QA page. Any other result re-checks the tab of whichever
		// fragment is visible, so the radio group matches the page shown.
		if (requestCode == REQUEST_CODE_MAIN) {
			if (resultCode == RESULT_OK) {
				fragmentManager.beginTransaction()
					.show(qaFragment).hide(priceFragment).hide(mineFragment).hide(squareFragment).hide(productionFragment).commit();
				qaFragment.resume();
				priceFragment.pause();
				mineFragment.pause();
				squareFragment.pause();
				productionFragment.pause();
			}else {
				if (priceFragment.isVisible()) {
					priceTab.setChecked(true);
				} else if (mineFragment.isVisible()) {
					mineTab.setChecked(true);
				} else if (squareFragment.isVisible()) {
					squareTab.setChecked(true);
				} else if (productionFragment.isVisible()) {
				}
			}
		}else if (requestCode == REQUEST_CODE_LOGIN &&
				pendingAdvert != null && resultCode == RESULT_OK) {
			openAdvertTarget(pendingAdvert);
		}
	}

	/**
	 * EventCenter registration comes first so the responses to the ApiClient calls below reach
	 * onNotify, and those calls come after initViews so the handlers find initialized views and
	 * fragments.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		EventCenter.instance().addReceiver(this);
		AppInfo.checkUpdate();
		PushManager.getInstance().initialize(this.getApplicationContext());
		initViews();
		ApiClient.getInstance().getServerTime();
		ApiClient.getInstance().getOfficialCompanyList();
		ApiClient.getInstance().checkMainPageAdvertisement();
		RongIM.getInstance().setOnReceiveUnreadCountChangedListener(this, Conversation.ConversationType.PRIVATE);
		// Only a logged-in user has an ID to fetch; its GET_USER_ID response triggers the profile
		// and notice requests.
		if (LoginManager.getInstance().isLogin()) {
			ApiClient.getInstance().getUserID();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventCenter.instance().removeReceiver(this);
		// The static notice map would otherwise keep listeners after this activity is gone.
		noticeListeners.clear();
		touchListeners.clear();
	}

	/**
	 * Back goes first to the square fragment when it is visible, and it may consume the press.
	 * Otherwise the first press shows a toast and is consumed, and a second press within 2000 ms
	 * reaches super.onKeyDown. A second press after 2500 ms starts the cycle again.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			boolean consume = false;
			if (squareFragment.isVisible()) {
				consume = squareFragment.onKeyDown(keyCode, event);
			}
			if (consume) {
				return true;
			}
			if (!exitPressed) {
				Toast.makeText(this, R.string.main_exit, Toast.LENGTH_SHORT).show();
				exitPressed = true;
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						exitPressed = false;
					}
				}, 2000);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onNotify(EventType eventType, final List<Object> args) {
		switch (eventType) {
		case MOBILE_LOGIN_SUCCESS:
			ApiClient.getInstance().getUserID();
			ApiClient.getInstance().checkMainPageAdvertisement();
			break;
		// args hold the download URL, the version and the what's-new text; "a;b" is shown as "a;"
		// and "b" on separate lines.
		case APP_HAS_UPDATE: {
			final String url = (String) args.get(0);
			String version = (String) args.get(1);
			String whatsNewText = (String) args.get(2);
			AlertDialogBuilder builder = new AlertDialogBuilder(this);
			builder.setTitle(getResources().getString(R.string.alert_update_version) + version);
			String whatsNew = whatsNewText.replace(";", ";\n");
			builder.setMessage(whatsNew);
			builder.setPositiveButton(R.string.alert_has_update_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					MainActivity.this.startActivity(intent);
					dialog.dismiss();
				}
			});
			builder.setNegativeButton(R.string.alert_has_update_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			AlertDialog2 dlg = builder.create();
			// Not cancelable, so only the buttons close the dialog.
			dlg.setCancelable(false);
			dlg.show();
			break;
		}
		// Unlike APP_HAS_UPDATE, this dialog has only the confirm button, which opens the URL.
		case APP_FORCE_UPDATE: {
			final String url = (String) args.get(0);
			String version = (String) args.get(1);
			String whatsNewText = (String) args.get(2);
			AlertDialogBuilder builder = new AlertDialogBuilder(this);
			builder.setTitle(getResources().getString(R.string.alert_update_version) + version);
			String whatsNew = whatsNewText.replace(";", ";\n");
			builder.setMessage(whatsNew);
			builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					MainActivity.this.startActivity(intent);
					dialog.dismiss();
				}
			});
			AlertDialog2 dlg = builder.create();
			dlg.setCancelable(false);
			dlg.show();
			break;
		}
		// Stored statically for getPersonalInfo(); a null profile is stored too, but then the push
		// switch and avatar preference are not touched.
		case GET_PERSONAL_INFO: {
			personalInfo = (UserProfile) args.get(0);
			if (personalInfo != null) {
				updatePushSwitch();
				PrefUtil.putString(this, "avatar_url", personalInfo.getPortraitUrl());
			}
			break;
		}
		case UPDATE_PERSONAL_INFO_SUCCESS: {
			personalInfo = (UserProfile) args.get(0);
			break;
		}
		// Acts only if the user was logged in. It clears cookies and cache, falls back to visitor
		// login, and restarts the task with a fresh MainActivity under LoginActivity, because
		// FLAG_ACTIVITY_CLEAR_TASK removes the existing activities.
		case COOKIE_EXPIRED: {
			if (LoginManager.getInstance().isLogin()) {
				ToastUtil.showMessage(R.string.error_cookie_overdue);
				CookieUtil.clearCookie();
				CookieUtil.clearCache();
				LoginManager.getInstance().setStatus(UserType.NOT_LOGIN);
				ApiClient.getInstance().loginAsVisitor();
				Intent mainActivity = new Intent(this, MainActivity.class);
				mainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				Intent loginActivity = new Intent(this, LoginActivity.class);
				loginActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivities(new Intent[]{mainActivity, loginActivity});
				overridePendingTransition(R.anim.common_activity_start_slide_in,
						R.anim.common_activity_start_slide_out);
			}
			break;
		}
		case NO_RESPONSE: {
			ToastUtil.showMessage(R.string.error_no_response);
			break;
		}
		// Storing the ID first lets the notice DB load and the follow-up profile and notice-count
		// requests run for this user.
		case GET_USER_ID: {
			String userID = (String) args.get(0);
			CookieUtil.setUserID(userID);
			NoticeDataManager.getInstance().loadDataFromDB();
			ApiClient.getInstance().getPersonalInfo();
			ApiClient.getInstance().getNewNoticeMessageNumber();
			break;
		}
		// Uses args 0, 1 and 3. Stale notices are pruned before the unread checks so those checks
		// see the pruned data. Server counts of 0 and 0 still report true if a local unread notice
		// or message remains.
		case GET_NEW_NOTICE_MESSAGE_NUMBER: {
			int noticeNumber = (Integer) args.get(0);
			int meassageNumber = (Integer) args.get(1);
			List<String> resultIds = (List<String>) args.get(3);
			
			NoticeDataManager.getInstance().deleteUnusedNotice(resultIds);
			
			boolean hasMessage = noticeNumber + meassageNumber > 0
					|| NoticeDataManager.getInstance().hasUnreadNotice()
					|| NoticeDataManager.getInstance().hasUnreadMessage()
					|| NoticeDataManager.getInstance().hasUnreadRongMessage();
			Collection<NoticeChangeListener> listeners = noticeListeners.values();
			Iterator<NoticeChangeListener> it = listeners.iterator();
			while (it.hasNext()) {
				NoticeChangeListener notice = it.next();
				notice.onNoticeChange(hasMessage);
			}
			break;
		}
		// args may be null for this event, hence the guard.
		case GET_PORTRAIT_SUCCESS: {
			if (args != null) {
				String imgUrl = (String) args.get(0);
				Base64Util.setPortraitUrl(imgUrl);
			}
			break;
		}
		case GET_TIMESTAMP: {
			String timestamp = (String) args.get(0);
			// The pattern expects a timestamp such as "yyyy-MM-dd HH:mm:ss" with a space and
			// 24-hour time.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
			try {
				serverTime = format.parse(timestamp);
			} catch (ParseException e) {
				// keep the previous time when the timestamp cannot be parsed
			}
			break;
		}
		// Listeners are told there is nothing new before the local session data is cleared. After
		// that, the push is turned off, the app logs in as a visitor, and the IM client logs out.
		case LOGOUT:
			mineRemindView.setVisibility(View.GONE);
			Collection<NoticeChangeListener> listeners = noticeListeners.values();
			Iterator<NoticeChangeListener> it = listeners.iterator();
			while (it.hasNext()) {
				NoticeChangeListener notice = it.next();
				notice.onNoticeChange(false);
			}
			PrefUtil.removeToken(this, "token");
			CookieUtil.clearCookie();
			CookieUtil.clearCache();
			NoticeDataManager.getInstance().clear();
			Base64Util.setPortraitUrl("");
			LoginManager.getInstance().setStatus(UserType.NOT_LOGIN);
			PushManager.getInstance().turnOffPush(this);
			ApiClient.getInstance().loginAsVisitor();
			RongIM.getInstance().getRongIMClient().logout();
			break;
			
		case GET_OFFICIAL_COMPANY_LIST:
			List officialCompanies = (List) args.get(0);
			CompanyRegistry.setOfficialCompanyList(officialCompanies);
			break;
			
		// At most one advert is shown: the first one not yet marked as popped in CookieUtil. The
		// optional second arg carries the reminder text, which is shown now if the activity is
		// resumed and otherwise deferred to onResume.
		case GET_MAIN_PAGE_ADVERTISEMENT:
			List<WebLink> adverts = (List<WebLink>) args.get(0);
			if (adverts != null && adverts.size() > 0) {
				for (final WebLink advert : adverts) {
					if (!CookieUtil.isAdvertisementPoped(advert.getId())) {
						showAdvertPopup(advert);
						break;
					}
				}
			}
			if (args.size() > 1) {
				this.createTeamRemindText = (String) args.get(1);
				if (resumed) {
					showCreateTeamRemind();
					createTeamRemindShown = true;
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Cleared here so delayed reminder tasks and the advert handler see the activity is not in
		// the foreground.
		resumed = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		resumed = true;
		// Resumes only the visible fragment, checked in this order; the tab handlers keep just one
		// visible.
		if (priceFragment.isVisible()) {
			priceFragment.resume();
		}else if (mineFragment.isVisible()) {
			mineFragment.resume();
		}else if (squareFragment.isVisible()) {
			squareFragment.resume();
		}else if (productionFragment.isVisible()) {
			productionFragment.resume();
		}else if (qaFragment.isVisible()) {
			qaFragment.resume();
		}
		
		// The reminder is deferred 1000 ms and checks resumed again when it runs, so a quick pause
		// in between cancels it; createTeamRemindShown stops repeats in later resumes.
		if (!this.createTeamRemindText.isEmpty() && !createTeamRemindShown) {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (resumed) {
						showCreateTeamRemind();
						createTeamRemindShown = true;
					}
				}
			}, 1000);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		
		// The extra is removed after it is read, so a later onStart with the same intent does not
		// switch back to the price page again.
		String tag = getIntent().getStringExtra("EXTRA_KEY_SHOW_MAIN_PAGE");
		getIntent().removeExtra("EXTRA_KEY_SHOW_MAIN_PAGE");
		if (tag != null && tag.equalsIgnoreCase(TAG_PRICE)) {
			fragmentManager.beginTransaction()
					.show(priceFragment).hide(qaFragment).hide(mineFragment).hide(squareFragment).hide(productionFragment).commit();
			priceFragment.resume();
			priceTab.setChecked(true);
		}

		// Refreshes notice counts each time the screen becomes visible, but only once a user ID
		// has been stored.
		if (!CookieUtil.getUserID().isEmpty()) {
			ApiClient.getInstance().getNewNoticeMessageNumber();
		}
	}
	
	/**
	 * Boxes the hashCode so remove() looks up the same Integer key that addTouchListener stored.
	 */
	public void removeTouchListener(TouchListener listener) {
		touchListeners.remove(Integer.valueOf(listener.hashCode()));
	}
	
	/**
	 * Shows or hides the touch-blocking mask set up in initViews.
	 */
	public void showMask(boolean show) {
		this.maskView.setVisibility(show ? LinearLayout.VISIBLE : LinearLayout.GONE);
	}

	/**
	 * Called with the IM client's private-conversation unread count; a count of 0 reports false to
	 * every listener, regardless of the server counts handled in GET_NEW_NOTICE_MESSAGE_NUMBER.
	 */
	@Override
	public void onMessageIncreased(int number) {
		boolean hasMessage = number != 0;
		Collection<NoticeChangeListener> listeners = noticeListeners.values();
		Iterator<NoticeChangeListener> it = listeners.iterator();
		while (it.hasNext()) {
			NoticeChangeListener notice = it.next();
			notice.onNoticeChange(hasMessage);
		}
		
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent lets the next onStart read the new EXTRA_KEY_SHOW_MAIN_PAGE
		// value.
		setIntent(intent);
	}
}
