/*
 * Shows insurance price quotes for one car and plan. The quotes come either from a list handed in
 * through the intent or saved state, or from a live query round against every open company. A
 * round starts in initViews or after a car-info update and sends queryAllPrice; results then
 * arrive through onNotify from EventCenter. Each success or failure reply goes through
 * onCompanyFinished, which ends the round once queriedCount replies have arrived; otherwise
 * timeoutTask ends it after sixty seconds. priceMap, failedCompanies and the two counters are the
 * shared round state and are reset together before a restarted round. Result rows open price
 * details and embedded entries open a web page; tapping either while logged out first goes through
 * login and resumes in onActivityResult.
 */
package com.dorralia.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.umeng.analytics.MobclickAgent;
import com.dorralia.R;
import com.dorralia.chat.MessageVisibleListener;
import com.dorralia.event.EventCenter;
import com.dorralia.event.EventType;
import com.dorralia.event.NotifyReceiver;
import com.dorralia.im.chat.CustomerServiceDialog;
import com.dorralia.im.chat.RongChatManager;
import com.dorralia.model2.CompanyConfig;
import com.dorralia.model2.CompanyRegistry;
import com.dorralia.model2.EmbeddedEntry;
import com.dorralia.model2.InsuranceCompany;
import com.dorralia.model2.InsuranceQuote;
import com.dorralia.model2.InsuranceSolution;
import com.dorralia.model2.VehicleInfo;
import com.dorralia.ui.widget.CustomerServiceView;
import com.dorralia.util.ApiClient;
import com.dorralia.util.ClickUtil;
import com.dorralia.util.LoginManager;
import com.dorralia.util.UmengEvents;

import io.rong.imlib.model.Conversation;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class PriceListActivity extends BaseActivity implements NotifyReceiver {
	
	/**
	 * The coverage plan being quoted; in the supplied-list case it is replaced by the plan of the
	 * first quote.
	 */
	private InsuranceSolution solution;
	
	/**
	 * Holds result rows for queried quotes, while embeddedContainer holds the rows of embedded
	 * entries; both are emptied before a round starts.
	 */
	private LinearLayout listContainer;
	
	private LinearLayout embeddedContainer;
	
	private LinearLayout commercialTitleLayout;
	
	/**
	 * Quotes received in the current round, keyed by the company code from the reply; a second
	 * reply for a code already present is ignored.
	 */
	Map<String, InsuranceQuote> priceMap = new HashMap<>();
	
	/**
	 * Quotes passed in by the caller or restored from saved state; when non-null the page shows
	 * them and runs no query.
	 */
	List<InsuranceQuote> priceList = null;
	
	/**
	 * Company code to failure reason for the current round, handed whole to the failed-company
	 * screen.
	 */
	private HashMap<String, String> failedCompanies = new HashMap<>();
	
	/**
	 * Replies counted in this round; compared against queriedCount in onCompanyFinished and reset
	 * to zero when a car update restarts the round.
	 */
	private int finishedCount = 0;
	
	/**
	 * Number of companies sent in the last queryPrices call.
	 */
	private int queriedCount = 0;
	
	VehicleInfo carInfo;
	
	private TextView notSupportHint;
	
	private TextView forceNotSupportHint;

	private ImageButton backButton;
	
	private LinearLayout loadingLayout;
	
	private TextView queryResultText;
	
	private LinearLayout forceTaxContainer;
	
	LinearLayout maskLayout;
	
	/**
	 * Server time from GET_TIMESTAMP; replies stamped earlier are dropped as belonging to an older
	 * round. While it is empty, parsing fails and every reply is accepted.
	 */
	private String serverTime = "";
	
	/**
	 * False between onPause and onResume; car-update and share events are handled only while true,
	 * or, for car updates, while awaitingCarUpdate is set.
	 */
	private boolean active = true;
	
	/**
	 * True from a modify-date tap until this page's car-update reply arrives.
	 */
	private boolean awaitingCarUpdate = false;
	
	private RelativeLayout moreItem;
	
	/**
	 * When true only compulsory insurance is quoted: prices show force totals, commercial hints
	 * stay hidden and sharing is not offered.
	 */
	boolean forceOnly;
	
	private ToggleButton bonusToggle;
	
	private TextView bonusHintText;
	
	/**
	 * Request codes telling onActivityResult which action to resume after login: opening a quote's
	 * details, or an embedded entry's web page.
	 */
	private final int loginRequestCode = 257;
	private final int webLoginRequestCode = 258;
	
	/**
	 * Remembered by a logged-out tap so onActivityResult can continue to the same target after
	 * login.
	 */
	private InsuranceCompany selectedCompany;
	
	private InsuranceQuote selectedDetail;
	
	private String selectedUrl;
	
	private Handler handler = new Handler();
	
	/**
	 * The round ends after this many milliseconds even if not every company replied;
	 * ProgressTimerTask paces the bar to reach progressMax in about the same time.
	 */
	private final int timeoutMillis = 60000;
	
	private final int progressMax = 6000;
	
	private Runnable timeoutTask;
	
	private TextView loadingText;
	
	private ProgressBar loadingProgressBar;
	
	Random random = new Random();
	
	/**
	 * Runs both progress tasks off the UI thread. A cancelled Timer can't take new tasks, so a
	 * restarted round builds a new one.
	 */
	Timer timer = new Timer();
	
	private List<InsuranceCompany> companyList = new ArrayList<>();
	
	private boolean showBonus = false;
	
	/**
	 * Entries shown as web links instead of queried prices; they count toward the number of
	 * results shown at the end of a round.
	 */
	private Map<String, EmbeddedEntry> embeddedEntries = new HashMap<>();
	
	/**
	 * Per-company settings that decide which companies are queried and which count as failed for
	 * the city.
	 */
	private List<CompanyConfig> companyConfigs = new ArrayList<>();
	
	/**
	 * Statistics link built by performShareClick for a single quote and passed to ShareActivity
	 * when the share-URL reply arrives. The two formats take the license or frame number, the
	 * quote timestamp and a dot-joined list of company codes.
	 */
	private String shareUrl = "";
	private final String licenseShareUrlFormat = "inshistory.html?license_no=%1$s&post_time_stamp=%2$s&just_share=1&insurance_company_list=%3$s";
	private final String frameShareUrlFormat = "inshistory.html?frame_no=%1$s&post_time_stamp=%2$s&just_share=1&insurance_company_list=%3$s";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_price_list);
		// Registers before any query starts, so replies to the round started in initViews reach
		// onNotify.
		EventCenter.instance().addReceiver(this);
		
		// Saved state wins over the intent so a recreated page keeps the quotes it had instead of
		// querying again.
		if (null != savedInstanceState) {
            solution = (InsuranceSolution) savedInstanceState.getSerializable("extra_key_solution_selected");
            priceList = (ArrayList<InsuranceQuote>) savedInstanceState.getSerializable("extra_key_price_list");
            carInfo = (VehicleInfo) savedInstanceState.getSerializable("extra_key_car");
            forceOnly = savedInstanceState.getBoolean("EXTRA_KEY_FORCE_ONLY", false);
            showBonus = savedInstanceState.getBoolean("EXTRA_KEY_SHOW_BONUS", false);
        } else {
            solution = (InsuranceSolution) getIntent().getSerializableExtra("extra_key_solution_selected");
            priceList = (ArrayList<InsuranceQuote>) getIntent().getSerializableExtra("extra_key_price_list");
            carInfo = (VehicleInfo) getIntent().getSerializableExtra("extra_key_car");
            forceOnly = getIntent().getBooleanExtra("EXTRA_KEY_FORCE_ONLY", false);
            showBonus = getIntent().getBooleanExtra("EXTRA_KEY_SHOW_BONUS", false);
        }
		// Stored as the current car so performShareClick can read the license or frame number back
		// from ApiClient.
		ApiClient.getInstance().setCurrentCar(carInfo);
		embeddedEntries = CompanyRegistry.getEmbeddedEntryMap();
		companyConfigs = CompanyRegistry.getCompanyConfigList();
		// initViews depends on the fields read above and on both registry lookups, so it must come
		// last.
		initViews();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistered here so a finished page no longer receives price or car events.
		EventCenter.instance().removeReceiver(PriceListActivity.this);
		priceMap.clear();
		failedCompanies.clear();
		listContainer.removeAllViews();
		embeddedContainer.removeAllViews();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	    // Marks the page as in the background so share and car-update events are ignored while it
	    // is away.
	    active = false;
	    Bundle outState = new Bundle();
	    onSaveInstanceState(outState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		active = true;
		// The official company list decides which failures are recorded and which silent companies
		// count as timed out, so it is fetched again whenever it is missing or empty.
		if (CompanyRegistry.getOfficialCompanyList() == null || CompanyRegistry.getOfficialCompanyList().size() == 0) {
			ApiClient.getInstance().getOfficialCompanyList();
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    outState.putSerializable("extra_key_solution_selected", solution);
	    outState.putSerializable("extra_key_car", carInfo);
	    outState.putBoolean("EXTRA_KEY_FORCE_ONLY", forceOnly);
	    outState.putBoolean("EXTRA_KEY_SHOW_BONUS", showBonus);
	    // Saves the supplied list or, failing that, a snapshot of the quotes received so far; on
	    // recreation either one takes the supplied-list path in initViews and shows the quotes
	    // without a new query. With neither, no list is saved and a recreated page queries again.
	    if (priceList != null) {
	    	outState.putSerializable("extra_key_price_list", (Serializable) priceList);
	    } else if (priceMap.size() > 0) {
	    	List<InsuranceQuote> tmpList = new ArrayList<>();
	    	tmpList.addAll(priceMap.values());
	    	outState.putSerializable("extra_key_price_list", (Serializable) tmpList);
	    }
	    super.onSaveInstanceState(outState);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {    
	    // While a round runs the back button is hidden, and returning true swallows the back key
	    // so the page can't be left before the round ends.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	return backButton.getVisibility() == View.VISIBLE ? super.onKeyDown(keyCode, event) : true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Shows or hides the overlay that covers the page while a share link or customer-service
	 * connection is pending; the view is looked up here if it is not yet set.
	 */
	private void setMaskVisible(boolean visible) {
		if (null == maskLayout) {
			maskLayout = (LinearLayout) findViewById(R.id.pricelist_mask);
		}
		maskLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Returns true only when both strings parse in the given pattern and timestamp is earlier than
	 * serverTime. An empty timestamp or any parse failure, including an empty serverTime, yields
	 * false, so the reply is kept. For example, a reply stamped one second before serverTime is
	 * rejected as stale.
	 */
	private boolean isBeforeServerTime(String timestamp) {
		boolean reslt = false;
		if (!timestamp.isEmpty()) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
			try {
				Date timeDate = sdf.parse(timestamp);
				Date serverTimeDate = sdf.parse(serverTime);
				reslt = timeDate.before(serverTimeDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return reslt;
	}
	
	private void initViews() {
		commercialTitleLayout = (LinearLayout) findViewById(R.id.item_commercial_title);
		
		listContainer = (LinearLayout) findViewById(R.id.pricelist_list_container);
		
		embeddedContainer = (LinearLayout) findViewById(R.id.embedded_container);
		
		listContainer.removeAllViews();
		
		embeddedContainer.removeAllViews();
		
		((TextView) findViewById(R.id.tv_title)).setText(R.string.pricelist_pricelist);
		
		notSupportHint = (TextView) findViewById(R.id.pricelist_hint_not_support);
		
		forceNotSupportHint = (TextView) findViewById(R.id.pricelist_hint_force_not_support);
		
		forceNotSupportHint.setText(Html.fromHtml(getResources().getString(R.string.pricelist_hint_force_not_support)));
		
		backButton = (ImageButton) findViewById(R.id.btn_back);
		
		backButton.setVisibility(View.INVISIBLE);
		
		moreItem = (RelativeLayout) findViewById(R.id.item_more);
		
		forceTaxContainer = (LinearLayout) findViewById(R.id.pricelist_force_tax_container);
		
		loadingLayout = (LinearLayout) findViewById(R.id.pricelist_loading_layout);
		
		loadingText = (TextView) findViewById(R.id.pricelist_loading_text);
		
		loadingProgressBar = (ProgressBar) findViewById(R.id.pricelist_loading_progressbar);
		
		queryResultText = (TextView) findViewById(R.id.tv_query_result);
		
		bonusToggle = (ToggleButton) findViewById(R.id.tb_show_bonus);
		bonusHintText = (TextView) findViewById(R.id.tv_bonus_hint);
		
		maskLayout = (LinearLayout) findViewById(R.id.pricelist_mask);
		
		// Pool from which the loading hint picks a random company name to display.
		companyList.addAll(CompanyRegistry.getAllCompanies().values());
		
		// Ends a round that has not heard from every company: it stops the progress timer, fills
		// the bar and, 100 ms later, swaps the loading view for the count of quotes plus embedded
		// entries. Companies that never answered are then added to the failure list by
		// showFailedCompanies.
		timeoutTask = new Runnable() {
			@Override
			public void run() {
				timer.cancel();
				loadingProgressBar.setProgress(progressMax);
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						int count = priceMap.size();
						if (embeddedEntries.size() > 0) {
							count += embeddedEntries.size();
						}
						loadingLayout.setVisibility(View.GONE);
						queryResultText.setVisibility(View.VISIBLE);
						queryResultText.setText(String.format(getResources().getString(R.string.pricelist_progress_finish), count));
					}
				}, 100);
				backButton.setVisibility(View.VISIBLE);
				moreItem.setVisibility(View.VISIBLE);
				showFailedCompanies(true);
			}
		};
		
		
		// Supplied-list path: quotes are rendered at once with the back and more controls visible,
		// and no timers or timeout are started.
		if (priceList != null && carInfo != null) {
			loadingLayout.setVisibility(View.GONE);
			backButton.setVisibility(View.VISIBLE);
			moreItem.setVisibility(View.VISIBLE);
			if (!forceOnly) {
				commercialTitleLayout.setVisibility(View.VISIBLE);
			}
			
			// Expects a non-empty list, since the plan is read from its first quote.
			solution = priceList.get(0).getSolution();
			for (InsuranceQuote tmpItem : priceList) {
				// Quotes with an empty company code, or one absent from the registry after
				// lowercasing, are skipped.
				if (!TextUtils.isEmpty(tmpItem.getCompany()) 
						&& CompanyRegistry.getAllCompanies().containsKey(tmpItem.getCompany().toLowerCase())) {
					postAddResultView(tmpItem);
				}
			}
		} else if (((!forceOnly && (solution != null)) || forceOnly) && carInfo != null) {
			// Query path, taken when a car is known and either the round is force-only or a plan
			// was chosen. Old results are cleared, the timeout is armed and both timer tasks start
			// before queryPrices sends the request.
			priceMap.clear();
			failedCompanies.clear();
			listContainer.removeAllViews();
			embeddedContainer.removeAllViews();
			handler.postDelayed(timeoutTask, timeoutMillis);
			loadingProgressBar.setMax(progressMax);
			// Progress ticks every 100 ms after a 100 ms delay; the hint text refreshes every 500
			// ms starting at once.
			timer.schedule(new ProgressTimerTask(), 100, 100);
			timer.schedule(new HintTimerTask(), 0, 500);
			bonusToggle.setVisibility(showBonus ? View.VISIBLE : View.GONE);
			queryPrices();
		}
		
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.common_activity_finish_slide_in, R.anim.common_activity_finish_slide_out);
			}
		});
		
		// Logged-out users are sent to login; otherwise a drop-down menu offers customer service
		// and, when allowed, price sharing.
		final ImageView moreView = (ImageView) findViewById(R.id.iv_more);
		moreView.setOnClickListener(new View.OnClickListener() {
			private CustomerServiceView serviceView;

			@Override
			public void onClick(View v) {
				if (!LoginManager.getInstance().isLogin()) {
					Intent intent = new Intent(PriceListActivity.this, LoginActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.common_activity_start_slide_in, R.anim.common_activity_start_slide_out);
				} else {
					View item = LayoutInflater.from(PriceListActivity.this).inflate(R.layout.more_popupwindow, null);
					final PopupWindow window = new PopupWindow(item, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					window.setBackgroundDrawable(new BitmapDrawable()); // dismiss when touch outside
					window.setFocusable(true);
					window.setTouchable(true);
					window.setOutsideTouchable(true);
					window.showAsDropDown(moreView, 0, 0);

					LinearLayout mContact = (LinearLayout) item
							.findViewById(R.id.ll_contact_customer);
					serviceView = (CustomerServiceView) item.findViewById(R.id.csv_have_unread);
					serviceView.setUnreadMessageListener(PriceListActivity.this, Conversation.ConversationType.APP_PUBLIC_SERVICE, "");
					mContact.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							CustomerServiceDialog customerDialog = new CustomerServiceDialog();
							customerDialog.setConnectSuccessDialogDismiss(
									window, maskLayout);
							// If the unread indicator is showing, the mask goes up and a
							// conversation is opened directly; otherwise selectType is called. The
							// popup is dismissed in both cases.
							if (serviceView.getVisibility() == View.VISIBLE) {
								setMaskVisible(true);
								customerDialog
										.initCustomerData(
												v.getContext(),
												"7",
												Conversation.ConversationType.APP_PUBLIC_SERVICE,
												"", getString(R.string.customer),
												"");
							} else {
								customerDialog.selectType(v.getContext(),
										"7");
							}
							window.dismiss();
						}
					});

					LinearLayout mSend = (LinearLayout) item.findViewById(R.id.ll_send_price);
					mSend.setOnClickListener(new Button.OnClickListener() {
						@Override
						public void onClick(View v) {
							// ClickUtil keeps a quick double tap from starting two share requests.
							if (!ClickUtil.isFastDoubleClick()) {
								MobclickAgent.onEvent(PriceListActivity.this, UmengEvents.PRICELIST_SEND_PRICE);
								performShareClick();
								window.dismiss();
							}
						}
					});
					
					TextView line = (TextView) item.findViewById(R.id.tv_line);
					
					// Send is shown only outside force-only mode, and only when there is a
					// supplied list with a known car or at least one received quote; in every
					// other case both the option and its divider are hidden.
					if ((priceList == null || carInfo == null || forceOnly) && !(priceMap.size() > 0 && !forceOnly)) {
						mSend.setVisibility(View.GONE);
						line.setVisibility(View.GONE);
					} else {
						mSend.setVisibility(View.VISIBLE);
						line.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		final ImageView redPointView = (ImageView) findViewById(R.id.iv_more_red_point);
		// Shows the red dot on the more icon when a value other than "0" arrives and the user is
		// logged in; logged out, the dot always stays hidden.
		RongChatManager.setOnReceiveUnredaMessage(PriceListActivity.this,
				new MessageVisibleListener() {
					@Override
					public void OnReceiveMessageVisible(String visible) {
						if (LoginManager.getInstance().isLogin()) {
							if (visible.equals("0")) {
								redPointView.setVisibility(View.GONE);
							} else {
								redPointView.setVisibility(View.VISIBLE);
							}
						} else {
							redPointView.setVisibility(View.GONE);
						}
					}
				});
		
		// Applies the toggle to rows already on screen; rows added later check bonusToggle
		// themselves in addResultView and addEmbeddedItems. A bonus row is shown only when it has
		// text and the toggle is on.
		bonusToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				bonusHintText.setVisibility(isChecked ? View.VISIBLE : View.GONE);
				
				for (int i = 0; i < listContainer.getChildCount(); i ++) {
					LinearLayout item = (LinearLayout) listContainer.getChildAt(i);
					LinearLayout bonusItem = (LinearLayout) item.findViewById(R.id.item_bonus);
					TextView bonusDetail = (TextView) item.findViewById(R.id.tv_bonus);
					if (bonusDetail.getText().length() > 0 && isChecked) {
						bonusItem.setVisibility(View.VISIBLE);
					} else {
						bonusItem.setVisibility(View.GONE);
					}
				}
				
				for (int i = 0; i < embeddedContainer.getChildCount(); i ++) {
					LinearLayout item = (LinearLayout) embeddedContainer.getChildAt(i);
					LinearLayout bonusItem = (LinearLayout) item.findViewById(R.id.item_bonus);
					TextView bonusDetail = (TextView) item.findViewById(R.id.tv_bonus);
					if (bonusDetail.getText().length() > 0 && isChecked) {
						bonusItem.setVisibility(View.VISIBLE);
					} else {
						bonusItem.setVisibility(View.GONE);
					}
				}
			}
		});
	}
	
	/**
	 * Defers building the row to a later pass of the calling thread's looper through a fresh
	 * Handler, instead of building it inside the caller.
	 */
	private void postAddResultView(final InsuranceQuote quote) {
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				addResultView(quote);
			}
		});
		
	}
	
	/**
	 * Builds one result row for a quote and wires all its tap targets to the details screen; it
	 * also raises the page-level not-supported hints and, once per round, fills the force and tax
	 * summary.
	 */
	private void addResultView(final InsuranceQuote item) {
		if (!forceOnly) {
			commercialTitleLayout.setVisibility(View.VISIBLE);
		}
		
		LinearLayout result = (LinearLayout) ((LayoutInflater) getSystemService(
		        Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pricelist_result_item,
		                null);
		// Looked up by the lowercased code, as the registry's keys are and as the check for a
		// supplied list does.
		final InsuranceCompany company = CompanyRegistry.getAllCompanies().get(item.getCompany().toLowerCase());
		((TextView) result.findViewById(R.id.tv_company)).setText(company.getName());
		
		Button btnView = (Button) result.findViewById(R.id.btn_view);
		Button btnBuy = (Button) result.findViewById(R.id.btn_buy);
		// Payable quotes show Buy and others show View; both buttons and the row share one
		// listener.
		btnBuy.setVisibility(item.getCanPay() ? View.VISIBLE : View.GONE);
		btnView.setVisibility(item.getCanPay() ? View.GONE : View.VISIBLE);
		
		// Force-only rounds list the compulsory total; otherwise the commercial total.
		String price = forceOnly ? item.getForceTotal() : item.getCommercialTotal();
		((TextView) result.findViewById(R.id.tv_price)).setText(getResources()
		        .getString(R.string.symbol_rmb) + price);
		
		// A bonus row is filled only when the quote has bonus text, and shown only if the toggle
		// is already on.
		if (!item.getBonus().isEmpty()) {
			((TextView) result.findViewById(R.id.tv_bonus)).setText(item.getBonus());
			if (bonusToggle.isChecked()) {
				((LinearLayout) result.findViewById(R.id.item_bonus))
				        .setVisibility(View.VISIBLE);
			}
			
		}
		
		// In commercial rounds a row gets a hint mark when the plan picks a coverage this company
		// does not support, and the page-wide hint is raised as well.
		if (!forceOnly) {
			boolean isSupportedByPlan = isSupportedByPlan(item);
			((TextView) result.findViewById(R.id.pricelist_item_hintmark))
			        .setVisibility(isSupportedByPlan ? View.INVISIBLE : View.VISIBLE);
			TextView forceHint = (TextView) result
			        .findViewById(R.id.pricelist_item_force_hintmark);
			if (!isSupportedByPlan) {
				notSupportHint.setVisibility(View.VISIBLE);
			}
			// A payable quote whose compulsory premium reads "0.00" gets a force-not-supported
			// mark on its row and raises the page-wide force hint.
			if (item.getCanPay() && item.getForce().equalsIgnoreCase("0.00")) {
				forceNotSupportHint.setVisibility(View.VISIBLE);
				forceHint.setVisibility(View.VISIBLE);
			}
		}
		
		
		// Payable quotes are inserted at the top, so they sit above unpayable ones, the most
		// recent payable quote first.
		if (item.getCanPay()) {
			listContainer.addView(result, 0);
		} else {
			listContainer.addView(result);
		}
		
		// view price detail
		View.OnClickListener goPriceDetailListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logged out, the company and quote are kept and login starts with
				// loginRequestCode so onActivityResult can open the same details afterwards.
				if (!LoginManager.getInstance().isLogin()) {
					selectedCompany = company;
					selectedDetail = item;
					Intent intent = new Intent(PriceListActivity.this, LoginActivity.class);
					startActivityForResult(intent, loginRequestCode);
					overridePendingTransition(R.anim.common_activity_start_slide_in, R.anim.common_activity_start_slide_out);
				} else {
					Intent intent = new Intent(PriceListActivity.this,
							PriceDetailsActivity.class);
					intent.putExtra("extra_key_price_company", company);
					intent.putExtra("extra_key_price_detail", item);
					intent.putExtra("extra_key_solution_selected", solution);
					intent.putExtra("extra_key_car", carInfo);
					intent.putExtra("EXTRA_KEY_FORCE_ONLY", forceOnly);
					startActivity(intent);
					overridePendingTransition(R.anim.common_activity_start_slide_in, R.anim.common_activity_start_slide_out);
				}
			}
		};
		
		result.setOnClickListener(goPriceDetailListener);
		btnBuy.setOnClickListener(goPriceDetailListener);
		btnView.setOnClickListener(goPriceDetailListener);
		
		// The force and tax summary is filled from the first commercial-round quote with a nonzero
		// compulsory premium and then left alone, because the container is visible from then on.
		if (!forceOnly && forceTaxContainer.getVisibility() != View.VISIBLE
		        && !item.getForce().equalsIgnoreCase("0.00")) {
			((TextView) findViewById(R.id.tv_force_price))
			        .setText(getResources().getString(R.string.symbol_rmb)
			                + item.getForce());
			((TextView) findViewById(R.id.tv_tax_price))
			        .setText(getResources().getString(R.string.symbol_rmb)
			                + item.getTax());
			forceTaxContainer.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Advances the bar from the timer thread: 16 units per 100 ms tick until 80% of 6000, which is
	 * 4800 and takes 300 ticks or 30 s, then 4 units per tick, taking another 300 ticks for the
	 * last 1200. Together the two stages match the 60 s timeout.
	 */
	class ProgressTimerTask extends TimerTask {

		@Override
		public void run() {
			int progress = loadingProgressBar.getProgress();
			if (progress < progressMax * 0.8) {
				loadingProgressBar.setProgress(progress += 16);
			} else {
				loadingProgressBar.setProgress(progress += 4);
			}
		}
	}
	
	/**
	 * Each tick shows a percentage and a randomly chosen company name; progress 3000 of 6000, for
	 * example, gives 3000*100/6000 = 50%. The text is built on the timer thread and applied on the
	 * UI thread.
	 */
	class HintTimerTask extends TimerTask {

		@Override
		public void run() {
			int randomPosition = random.nextInt(companyList.size());
			final String hint = String.format(getResources().getString(R.string.pricelist_progress_working), 
					loadingProgressBar.getMax() > 0 ? String.valueOf(loadingProgressBar.getProgress() * 100 / loadingProgressBar.getMax()) + "%" : "0%",  
							companyList.get(randomPosition).getName());
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					loadingText.setText(Html.fromHtml(hint));
				}
			});
		}
	}
	
	/**
	 * Hidden when show is false or nothing has failed. Otherwise each official company with no
	 * quote, no embedded entry and no recorded failure is marked as timed out before the count is
	 * shown. That check runs before the timeouts are added, so silent companies are counted only
	 * when at least one failure was already recorded.
	 */
	private void showFailedCompanies(boolean show) {
		final RelativeLayout failedItem = (RelativeLayout) findViewById(R.id.pricelist_failed_company_item);
		if (!show || failedCompanies.size() == 0) {
			failedItem.setVisibility(View.GONE);
		} else {
			if (CompanyRegistry.getOfficialCompanyList() != null 
					&& CompanyRegistry.getOfficialCompanyList().size() > 0) {
				for (String companyCode : CompanyRegistry.getOfficialCompanyList()) {
					if (!failedCompanies.containsKey(companyCode) && !priceMap.containsKey(companyCode) && !embeddedEntries.containsKey(companyCode)) {
						failedCompanies.put(companyCode, getResources().getString(R.string.error_query_price_timeout));
					}
				}
			}
			
			((TextView) findViewById(R.id.pricelist_tv_failed_number))
		        .setText(String.format(getResources().getString(R.string.pricelist_failed_company_number), failedCompanies.size()));
			failedItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(PriceListActivity.this, UmengEvents.PRICELIST_FAILED_COMPANY);
					Intent intent = new Intent(PriceListActivity.this, FailedCompanyListActivity.class);
					intent.putExtra("EXTRA_KEY_FAILED_COMPANY", failedCompanies);
					startActivity(intent);
					overridePendingTransition(R.anim.common_activity_start_slide_in, R.anim.common_activity_start_slide_out);
				}
			});
			failedItem.setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * Adds one row per embedded entry, named from the registry by company id. A tap opens the
	 * entry's URL in WebViewActivity, or first starts login with webLoginRequestCode when logged
	 * out.
	 */
	private void addEmbeddedItems() {
		if (embeddedEntries.size() > 0) {
			for (final EmbeddedEntry entry : embeddedEntries.values()) {
				LinearLayout item = (LinearLayout) ((LayoutInflater) getSystemService(
				        Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pricelist_embedded_item,
				                null);
				final InsuranceCompany company = CompanyRegistry.getAllCompanies().get(entry.getCompanyId());
				((TextView) item.findViewById(R.id.tv_company)).setText((
	        		        CompanyRegistry
	        		                .getAllCompanies().get(entry.getCompanyId()))
	        		        .getName());
				
				
				if (!entry.getBonusDetail().isEmpty()) {
					((TextView) item.findViewById(R.id.tv_bonus)).setText(entry.getBonusDetail());
					if (bonusToggle.isChecked()) {
						((LinearLayout) item.findViewById(R.id.item_bonus))
						        .setVisibility(View.VISIBLE);
					}
					
				}
				
				item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!LoginManager.getInstance().isLogin()) {
							selectedCompany = company;
							selectedUrl = entry.getUrl();
							Intent intent = new Intent(PriceListActivity.this, LoginActivity.class);
							startActivityForResult(intent, webLoginRequestCode);
							overridePendingTransition(R.anim.common_activity_start_slide_in, R.anim.common_activity_start_slide_out);
						} else {
							Intent intent = new Intent(PriceListActivity.this,
									WebViewActivity.class);
							intent.putExtra("extra_key_webview_title", company.getName());
							intent.putExtra("extra_key_webview_url", entry.getUrl());
							startActivity(intent);
							overridePendingTransition(R.anim.common_activity_start_slide_in, R.anim.common_activity_start_slide_out);
						}
					}
				});
				
				embeddedContainer.addView(item);
				
			}
		}
	}
	
	/*
	 * 判断该公司的相应险别是否在方案中
	 */
	private boolean isSupportedByPlan(InsuranceQuote result) {
		// Starts as supported and turns false when any coverage the plan selects, meaning a value
		// above zero, is quoted with the not-supported text.
		boolean reslt = true;
		if (solution != null) {
			String companyStr = result.getCompany();
			String notSupportStr = getResources().getString(R.string.pricedetail_not_support);
			
			// The five core coverages are checked for every company.
			if (solution.getCar() > 0 && result.getCar().equalsIgnoreCase(notSupportStr) ||
		    		solution.getThird() > 0 && result.getThird().equalsIgnoreCase(notSupportStr) ||
		    		solution.getDriver() > 0 && result.getDriver().equalsIgnoreCase(notSupportStr) ||
		    		solution.getPassenger() > 0 && result.getPassenger().equalsIgnoreCase(notSupportStr) ||
			    	solution.getSteal() > 0 && result.getSteal().equalsIgnoreCase(notSupportStr)) {
				reslt = false;
			} else {
				// For "tianping" only glass and scratch among the additional coverages are
				// checked; every other company has all five checked.
				if (!companyStr.equalsIgnoreCase("tianping")) {
					if (solution.getGlass() > 0 && result.getGlass().equalsIgnoreCase(notSupportStr) ||
				    		solution.getWater() > 0 && result.getWater().equalsIgnoreCase(notSupportStr) ||
				    		solution.getScratch() > 0 && result.getScratch().equalsIgnoreCase(notSupportStr) ||
				    		solution.getFire() > 0 && result.getFire().equalsIgnoreCase(notSupportStr) ||
				    		solution.getSpecifyFactory() > 0 && result.getSpecifyFactory().equalsIgnoreCase(notSupportStr)) {
						reslt = false;
					}
				} else {
					if (solution.getGlass() > 0 && result.getGlass().equalsIgnoreCase(notSupportStr) ||
				    		solution.getScratch() > 0 && result.getScratch().equalsIgnoreCase(notSupportStr)) {
						reslt = false;
					}
				}
				
				// The sdew coverages count only when the quote's sdew total is "0.00" and the
				// company isn't "tianping". For example, a plan with sdewCar 1 and a quote with
				// sdewTotal "0.00" and sdewCar equal to the not-supported text gives false. Driver
				// and passenger share one quoted field, which is checked if either is picked in
				// the plan.
				if (!companyStr.equalsIgnoreCase("tianping")) {
					if (result.getSdewTotal().equalsIgnoreCase("0.00") && (solution.getSdewCar() > 0 && result.getSdewCar().equalsIgnoreCase(notSupportStr) ||
			    			solution.getSdewThird() > 0 && result.getSdewThird().equalsIgnoreCase(notSupportStr) ||
			    			solution.getSdewSteal() > 0 && result.getSdewSteal().equalsIgnoreCase(notSupportStr) ||
			    			(solution.getSdewDriver() > 0 || solution.getSdewPassenger() > 0) && result.getSdewDriverPassenger().equalsIgnoreCase(notSupportStr))) {
						reslt = false;
					}
				}
			}
		}
		return reslt;
	}

	/**
	 * Shows embedded entries right away, then sends one request for all open companies. In
	 * force-only rounds, open companies without the force-only flag are left out; closed companies
	 * on the official list are recorded as failed because the city is not supported.
	 */
	private void queryPrices() {
		// add embedded items
		if (embeddedEntries != null && embeddedEntries.size() > 0) {
			addEmbeddedItems();
			if (!forceOnly) {
				commercialTitleLayout.setVisibility(View.VISIBLE);
			}
		}
		
		if (companyConfigs != null && companyConfigs.size() > 0) {
			List<String> companyCodes = new ArrayList<>();
			for (CompanyConfig config : companyConfigs) {
				if (config.isOpen()) {
					if (forceOnly && !config.isForceOnly()) {
						continue;
					}
					companyCodes.add(config.getCompanyID());
				} else {
					if (CompanyRegistry.getOfficialCompanyList().contains(config.getCompanyID())) {
						failedCompanies.put(config.getCompanyID(), getResources().getString(R.string.error_city_not_support));
					}
				}
			}
			// If no company is open this is 0, and finishedCount, which is at least 1 when
			// compared, never equals it, so only timeoutTask ends the round.
			queriedCount = companyCodes.size();
			ApiClient.getInstance().queryAllPrice(solution, forceOnly, companyCodes);
		}
		
	}
	
	/**
	 * Counts one reply, success or failure. With queriedCount 5, the fifth reply cancels the timer
	 * and the pending timeout, fills the bar and, 100 ms later, shows the result count, the back
	 * and more controls and the failure row.
	 */
	private void onCompanyFinished() {
		finishedCount++;
		// The round ends when every queried company has answered; otherwise timeoutTask ends it
		// after timeoutMillis.
		if (finishedCount == queriedCount) {
			timer.cancel();
			handler.removeCallbacks(timeoutTask);
			loadingProgressBar.setProgress(progressMax);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					loadingLayout.setVisibility(View.GONE);
					int count = priceMap.size();
					if (embeddedEntries.size() > 0) {
						count += embeddedEntries.size();
					}
					queryResultText.setVisibility(View.VISIBLE);
					queryResultText.setText(String.format(getResources().getString(R.string.pricelist_progress_finish), count));
					backButton.setVisibility(View.VISIBLE);
					moreItem.setVisibility(View.VISIBLE);
					showFailedCompanies(true);
				}
			}, 100);
		}
	}

	@Override
	public void onNotify(EventType eventType, List<Object> params) {
		switch (eventType) {
		case UPDATE_CAR_INFO_SUCCESS:
			// Only a foreground page, or the page awaiting its own update, restarts the query. The
			// reset clears quotes, failures, hints and finishedCount before a new round starts.
			if (active || awaitingCarUpdate) {
				awaitingCarUpdate = false;
				listContainer.removeAllViews();
				embeddedContainer.removeAllViews();
				notSupportHint.setVisibility(View.GONE);
				forceNotSupportHint.setVisibility(View.GONE);
		        forceTaxContainer.setVisibility(View.GONE);
		        priceMap.clear();
		        failedCompanies.clear();
		        showFailedCompanies(false);
		        finishedCount = 0;
		        loadingLayout.setVisibility(View.VISIBLE);
		        queryResultText.setVisibility(View.GONE);
		        loadingProgressBar.setProgress(0);
		        // The timeout is re-armed, and a new Timer is made because the old one was
		        // cancelled when the previous round ended or the date was modified.
		        handler.postDelayed(timeoutTask, timeoutMillis);
		        
		        timer = new Timer();
		        timer.schedule(new ProgressTimerTask(), 100, 100);
		        timer.schedule(new HintTimerTask(), 0, 500);
		        
		        queryPrices();
			}
			break;
			
		// A failed or unanswered car update only brings back the back button so the user can
		// leave; no new round starts.
		case UPDATE_CAR_INFO_FAILED:
		case NO_RESPONSE:
			if (active || awaitingCarUpdate){
				awaitingCarUpdate = false;
				backButton.setVisibility(View.VISIBLE);
			}
			break;
		case GET_PRICE_SUCCESS:
			// Only replies from this round and from a company not yet answered are shown and
			// counted; duplicates and stale replies change nothing, including finishedCount.
			InsuranceQuote result = (InsuranceQuote) params.get(0);
			if (!isBeforeServerTime(result.getTimestamp()) && !priceMap.containsKey(result.getCompany())){
				priceMap.put(result.getCompany(), result);
				postAddResultView(result);
				onCompanyFinished();
			}
			break;
			
		case GET_PRICE_FAILED:
			// Parameters are company code, failure time and reason. A failure from this round
			// always counts as finished, but is listed only for official companies, with the
			// timeout text when no reason is given.
			String company = (String) params.get(0);
			String faileTime = (String) params.get(1);
			if (!isBeforeServerTime(faileTime)) {
				if (CompanyRegistry.getOfficialCompanyList() != null && CompanyRegistry.getOfficialCompanyList().contains(company)) {
					String reason = (String) params.get(2);
					reason = (reason == null || reason.isEmpty()) ? 
							getResources().getString(R.string.error_query_price_timeout) : reason;
					failedCompanies.put(company, reason);
				}
				onCompanyFinished();
			}
			break;
			
		case GET_INSURANCE_START_DATE:
			// The server's start dates are compared with the car's; an empty string means no
			// suggestion and counts as matching.
			final String commercial = (String) params.get(0);
			final String force = (String) params.get(1);
			boolean isNormalSillCommercial = true;
			
			if (!commercial.isEmpty()) {
				isNormalSillCommercial = commercial.equalsIgnoreCase(carInfo.getStartDate());
			}
			boolean isNormalSillForce = true;
			if (!force.isEmpty()) {
				isNormalSillForce = force.equalsIgnoreCase(carInfo.getForceStartDate());
			}
			
			// Reads as (not force-only and commercial date differs) or force date differs, so a
			// force-only round reminds only about the compulsory date.
			if (!forceOnly && !isNormalSillCommercial || !isNormalSillForce) {
				final LinearLayout layout = (LinearLayout) findViewById(R.id.pricelist_start_date_remind);
				TextView commercialTV = (TextView) findViewById(R.id.pricelist_start_date_remind_tv_commercial);
				TextView forceTV = (TextView) findViewById(R.id.pricelist_start_date_remind_tv_force);
				
				if (!isNormalSillCommercial && !forceOnly) {
					commercialTV.setVisibility(View.VISIBLE);
					commercialTV.setText(Html.fromHtml(String.format(getResources().getString(R.string.pricelist_start_date_remind_commercial), commercial)));
				} else {
					commercialTV.setVisibility(View.GONE);
				}
				
				if (!isNormalSillForce) {
					forceTV.setVisibility(View.VISIBLE);
					forceTV.setText(Html.fromHtml(String.format(getResources().getString(R.string.pricelist_start_date_remind_force), force)));
				} else {
					forceTV.setVisibility(View.GONE);
				}
				
				((Button) findViewById(R.id.pricelist_start_date_modify_btn))
			        .setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Adopting the suggested dates marks this page as waiting, sends the
						// update, hides navigation and stops the current round.
						// UPDATE_CAR_INFO_SUCCESS then starts a fresh round, while a failure
						// restores only the back button.
						carInfo.setStartDate(commercial);
						carInfo.setForceStartDate(force);
						awaitingCarUpdate = true;
						ApiClient.getInstance().updateCarInfo(carInfo);
						
						layout.setVisibility(View.GONE);
						backButton.setVisibility(View.GONE);
						moreItem.setVisibility(View.GONE);
						
						timer.cancel();
						handler.removeCallbacks(timeoutTask);
					}
				});
				layout.setVisibility(View.VISIBLE);
			}
			
			break;
			
		case GET_TIMESTAMP:
			// Sets the cutoff that isBeforeServerTime uses to drop replies from earlier rounds.
			serverTime = (String) params.get(0);
			break;
			
		case GENERATE_PRICE_SHARE_URL:
			// Only the foreground page opens the share screen, passing the single quote from the
			// supplied list or the received ones, together with shareUrl and the WeChat link from
			// the reply. The local list shadows the field, hence the qualified
			// PriceListActivity.this.priceList.
			if (active){
				setMaskVisible(false);
				
				String weChatUrl = (String) params.get(0);
				
				List<InsuranceQuote> priceList = new ArrayList<>();
				if (PriceListActivity.this.priceList != null && PriceListActivity.this.priceList.size() == 1) {
					priceList.add(PriceListActivity.this.priceList.get(0));
				} else if (priceMap.size() == 1) {
					priceList.addAll(priceMap.values());
				}
				Intent i = new Intent(PriceListActivity.this, ShareActivity.class);
				i.putExtra("EXTRA_KEY_STATISTICS_URL", shareUrl);
				i.putExtra("extra_key_share_type", 3);
				i.putExtra("extra_key_price_list", (Serializable) priceList);
				i.putExtra("extra_key_solution_selected", solution);
				i.putExtra("EXTRA_KEY_SHARE_WECHAT_URL", weChatUrl);
				startActivity(i);
			}
			break;
			
		default:
			break;
		}

	}
	
	/**
	 * Reads as (supplied list longer than one) or (more than one received quote); then the user
	 * first picks quotes on SharePriceSelectActivity. With exactly one quote, a share URL is
	 * requested, the mask covers the page until GENERATE_PRICE_SHARE_URL arrives, and shareUrl is
	 * built locally.
	 */
	final void performShareClick() {
		if (priceList != null && priceList.size() > 1 || priceMap.size() > 1){
			Intent i = new Intent(PriceListActivity.this, SharePriceSelectActivity.class);
			i.putExtra("extra_key_share_type", 3);
			i.putExtra("extra_key_solution_selected", solution);
			if (priceList != null) {
				i.putExtra("extra_key_price_list", (Serializable) priceList);
			} else if (priceMap.size() > 0) {
				List<InsuranceQuote> tmpList = new ArrayList<>();
				tmpList.addAll(priceMap.values());
				i.putExtra("extra_key_price_list", (Serializable) tmpList);
			}
			
			
			startActivity(i);
			overridePendingTransition(R.anim.common_activity_start_slide_in, R.anim.common_activity_start_slide_out);
		} else if (priceList != null && priceList.size() == 1) {
			List<String> companyCodes = new ArrayList<>();
			companyCodes.add(priceList.get(0).getCompany());
			ApiClient.getInstance().generateSharePriceUrl(priceList.get(0).getTimestamp(), companyCodes);
			setMaskVisible(true);
			
			VehicleInfo car = ApiClient.getInstance().getCurrentCar();
			String companyCodeStr = "";
			for (String companyCode : companyCodes) {
				// Joins codes with leading dots and then drops the first character; codes "a" and
				// "b" would give ".a.b" and then "a.b". Here the list holds exactly one code.
				companyCodeStr += "." + companyCode;
			}
			companyCodeStr = companyCodeStr.substring(1);
			// The license number is preferred; the frame number is used only when the license is
			// empty, and with both empty shareUrl keeps its earlier value.
			if (!car.getCarNum().isEmpty()) {
				shareUrl = String.format(licenseShareUrlFormat, car.getCarNum(), priceList.get(0).getTimestamp(), companyCodeStr);
			} else if (!car.getFrameNum().isEmpty()) {
				shareUrl = String.format(frameShareUrlFormat, car.getFrameNum(), priceList.get(0).getTimestamp(), companyCodeStr);
			}
		} else if (priceMap.size() == 1) {
			List<String> companyCodes = new ArrayList<>();
			// The only received quote's key and value are read from priceMap through keySet and a
			// one-element array.
			companyCodes.addAll(priceMap.keySet());
			InsuranceQuote[] values = new InsuranceQuote[1];
			values = priceMap.values().toArray(values);
			ApiClient.getInstance().generateSharePriceUrl(values[0].getTimestamp(), companyCodes);
			setMaskVisible(true);
			
			VehicleInfo car = ApiClient.getInstance().getCurrentCar();
			String companyCodeStr = "";
			for (String companyCode : companyCodes) {
				companyCodeStr += "." + companyCode;
			}
			companyCodeStr = companyCodeStr.substring(1);
			if (!car.getCarNum().isEmpty()) {
				shareUrl = String.format(licenseShareUrlFormat, car.getCarNum(), values[0].getTimestamp(), companyCodeStr);
			} else if (!car.getFrameNum().isEmpty()) {
				shareUrl = String.format(frameShareUrlFormat, car.getFrameNum(), values[0].getTimestamp(), companyCodeStr);
			}
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Resumes the action interrupted by login, using the fields saved at tap time; a cancelled
		// login does nothing.
		if (requestCode == loginRequestCode && resultCode == RESULT_OK) {
			Intent intent = new Intent(PriceListActivity.this,
					PriceDetailsActivity.class);
			intent.putExtra("extra_key_price_company", selectedCompany);
			intent.putExtra("extra_key_price_detail", selectedDetail);
			intent.putExtra("extra_key_solution_selected", solution);
			intent.putExtra("extra_key_car", carInfo);
			intent.putExtra("EXTRA_KEY_FORCE_ONLY", forceOnly);
			startActivity(intent);
			overridePendingTransition(R.anim.common_activity_start_slide_in, R.anim.common_activity_start_slide_out);
		} else if (requestCode == webLoginRequestCode && resultCode == RESULT_OK) {
			Intent intent = new Intent(PriceListActivity.this,
					WebViewActivity.class);
			intent.putExtra("extra_key_webview_title", selectedCompany.getName());
			intent.putExtra("extra_key_webview_url", selectedUrl);
			startActivity(intent);
			overridePendingTransition(R.anim.common_activity_start_slide_in, R.anim.common_activity_start_slide_out);
			
		}
    }

}
