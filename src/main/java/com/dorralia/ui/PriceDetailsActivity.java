/*
 * Shows one insurer's quote for a vehicle and lets the user order it, share it, read the insurer's
 * services and browse its service sites by province and city. onCreate loads the company, quote,
 * chosen solution, vehicle and force-only flag from saved state or from the launching intent,
 * stores the vehicle in ApiClient, then builds the price, service and site tabs. Network work is
 * asynchronous: methods here call ApiClient and usually show a mask, and results come back as
 * events to onNotify, which fills the lists, opens dialogs or screens and hides the mask. Site
 * paging state is shared by the tab listener, the scroll listener, the city picker and onNotify,
 * and is kept consistent through siteOffset, siteLoading and siteReloadPending.
 */
package com.dorralia.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.dorralia.R;
import com.dorralia.chat.MessageVisibleListener;
import com.dorralia.event.EventCenter;
import com.dorralia.event.EventType;
import com.dorralia.event.NotifyReceiver;
import com.dorralia.im.chat.RongChatManager;
import com.dorralia.model2.ContactInfo;
import com.dorralia.model2.InsuranceCompany;
import com.dorralia.model2.InsuranceQuote;
import com.dorralia.model2.InsuranceSolution;
import com.dorralia.model2.ServiceItem;
import com.dorralia.model2.VehicleInfo;
import com.dorralia.ui.widget.CustomDialog;
import com.dorralia.util.ApiClient;
import com.dorralia.util.Base64Util;
import com.dorralia.util.DensityUtil;
import com.dorralia.util.LoginManager;
import com.dorralia.util.UmengEvents;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself with EventCenter in onCreate and removes itself in onDestroy, so onNotify only
 * receives replies while the activity exists.
 */
public class PriceDetailsActivity extends BaseActivity implements
		NotifyReceiver {

	/**
	 * Insurer whose quote is shown; its name, icon, id and telephone feed the title, the service
	 * and site requests and the call dialogs.
	 */
	private InsuranceCompany company = null;
	/** 归属界面传递的参数**/
	InsuranceQuote priceDetail = null;
	/**
	 * Coverage levels the user chose; bindPriceDetails reads the third-party, driver, passenger,
	 * glass and scratch levels from it.
	 */
	private InsuranceSolution solution = null;
	/**
	 * Vehicle passed in; it is also stored in ApiClient as the current car, and its start date is
	 * changed before returning to re-quote.
	 */
	private VehicleInfo car = null;
	/**
	 * When true, the screen shows only the compulsory (force) premium and tax; otherwise it shows
	 * the commercial items and their totals.
	 */
	private boolean forceOnly;
	
	/** 服务 **/
	private List<ServiceItem> services = new ArrayList<ServiceItem>();
	/**
	 * Service list; the adapter is attached only after a non-empty service reply arrives, so the
	 * list stays empty until then.
	 */
	private ListView serviceList;
	private ServiceAdapter serviceAdapter;

	/** 网点 **/
	private RadioGroup tabGroup;
	/**
	 * Scrollable container for the price breakdown; the radio group toggles it against the service
	 * list and the site tab.
	 */
	private ScrollView priceTab;
	private RelativeLayout siteTab;
	private List<ContactInfo> sites = new ArrayList<ContactInfo>();
	private LinearLayout notFoundView;
	private RelativeLayout footerView;
	private ListView siteList;
	private SiteAdapter siteAdapter;
	/**
	 * Province and city used for site requests; they start from the quote and are replaced by the
	 * two-step picker.
	 */
	private String province;
	private String city;
	/**
	 * String-array resource id holding the chosen province's cities; the city dialog and its click
	 * handler both read it.
	 */
	private int provinceResId = 0;
	/**
	 * Number of sites already received for the current city; it is the offset of the next page and
	 * is reset to zero when the city changes.
	 */
	private int siteOffset = 0;
	/**
	 * Set from the last page size: a full page of pageSize means more may exist, a shorter page
	 * means the list is complete.
	 */
	private boolean hasMore;
	/** True while a site page request is waiting for its reply. */
	private boolean siteLoading;
	/** True when the city changed while a page was pending; that reply is dropped and a new one asked. */
	private boolean siteReloadPending;
	/**
	 * Page size for site requests; a reply shorter than this ends paging.
	 */
	private final int pageSize = 10;
	private String currencySymbol = "";

	/**
	 * Service type codes compared case-insensitively in getServiceIcon to pick a bundled drawable.
	 */
	private final String nuanxinKey = "nuanxin";
	private final String shengxinKey = "shengxin";
	private final String kuaisuKey = "kuaisu";
	private final String jiandanKey = "jiandan";

	/**
	 * Relative share link built in sharePrice and handed to the share screen once the share URL
	 * reply arrives.
	 */
	String statisticsUrl = "";
	/**
	 * Format arguments are, in order, the licence number, the quote timestamp and the company
	 * code; the frame variant below uses the frame number first instead.
	 */
	private final String shareUrlByLicense = "inshistory.html?license_no=%1$s&post_time_stamp=%2$s&just_share=1&insurance_company_list=%3$s";
	private final String shareUrlByFrame = "inshistory.html?frame_no=%1$s&post_time_stamp=%2$s&just_share=1&insurance_company_list=%3$s";

	/**遮罩**/
	LinearLayout maskView ;
	// 一万及以上以"万"为单位显示
	private String formatCount(int count) {
		String formatValue = "";
		String wan = getResources().getString(R.string.common_wan);
		if (count >= 10000) {
			int newValue = count / 10000;
			formatValue = newValue + wan;
		} else {
			formatValue = count + "";
		}
		return formatValue;
	}

	/**
	 * Prefixes the currency symbol to a price unless the price text equals, ignoring case, one of
	 * three localized labels for unsupported or included items. For example "120.00" becomes
	 * symbol plus "120.00", while the not-supported label is returned as it is. currencySymbol is
	 * set in initViews, so this must run after it.
	 */
	private String formatPrice(String price) {
		String formatStr = price;
		if (!price
				.equalsIgnoreCase(getResources().getString(
						R.string.pricedetail_not_support))
				&& !price
						.equalsIgnoreCase(getResources()
								.getString(
										R.string.pricedetail_basic_included))
				&& !price
						.equalsIgnoreCase(getResources().getString(
								R.string.pricedetail_car_included))) {
			formatStr = currencySymbol + formatStr;
		}
		return formatStr;
	}

	/**
	 * true shows the spinner and asks for pageSize sites from siteOffset, unless a page is already
	 * pending. The answer comes back as GET_INSURANCE_SITE. false only switches the footer back to its text.
	 */
	private void requestSitePage(boolean isLoading) {
		LinearLayout loading = (LinearLayout) footerView
				.findViewById(R.id.common_listview_footer_loading);
		TextView footerText = (TextView) footerView
				.findViewById(R.id.common_listview_footer_textview);
		if (isLoading) {
			loading.setVisibility(View.VISIBLE);
			footerText.setVisibility(View.GONE);
				// continue loading
			if (!siteLoading) {
				siteLoading = true;
				ApiClient.getInstance().getInsuranceSite(company.getId(), province, city, siteOffset, pageSize);
			}
		} else {
			loading.setVisibility(View.GONE);
			footerText.setVisibility(View.VISIBLE);
		}
	}

	// 将消息中的日期标红
	private String highlightDates(String message) {
		// Every yyyy-mm-dd match is wrapped whole ($0) in a font tag with a fixed color; the
		// result is meant for Html.fromHtml, which renders the tag as colored text.
		String result = message;
		result = result.replaceAll("\\d{4}-\\d{2}-\\d{2}",
				"<font color=#e94b1b>$0</font>");
		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_price_details);
		EventCenter.instance().addReceiver(this);
		// 获取上一界面传递的信息 用于展示
		if (savedInstanceState != null) {
			company = (InsuranceCompany) savedInstanceState
					.getSerializable("extra_key_price_company");
			priceDetail = (InsuranceQuote) savedInstanceState
					.getSerializable("extra_key_price_detail");
			solution = (InsuranceSolution) savedInstanceState
					.getSerializable("extra_key_solution_selected");
			car = (VehicleInfo) savedInstanceState
					.getSerializable("extra_key_car");
			forceOnly = savedInstanceState.getBoolean("EXTRA_KEY_FORCE_ONLY");
		} else {
			company = (InsuranceCompany) getIntent().getSerializableExtra(
					"extra_key_price_company");
			priceDetail = (InsuranceQuote) getIntent().getSerializableExtra(
					"extra_key_price_detail");
			solution = (InsuranceSolution) getIntent().getSerializableExtra(
					"extra_key_solution_selected");
			car = (VehicleInfo) getIntent().getSerializableExtra("extra_key_car");
			forceOnly = getIntent().getBooleanExtra("EXTRA_KEY_FORCE_ONLY", false);
		}
		
		// proceedWithOrder, openOrderPage and sharePrice read the vehicle back from ApiClient
		// rather than from the car field, so it is stored there before any of them can run.
		ApiClient.getInstance().setCurrentCar(car);
		
		// initViews reads company and priceDetail, so the data must be loaded first.
		initViews();
	
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventCenter.instance().removeReceiver(this);
	}

	@Override
	public void onNotify(EventType eventType, List<Object> data) {
		switch (eventType) {
		// A failed request clears both paging flags so the next scroll or tab selection can ask
		// again, and puts the footer back to its text.
		case NO_RESPONSE:
			showMask(false);
			siteLoading = false;
			siteReloadPending = false;
			requestSitePage(false);
			break;
		// The start date check passed, so the order page opens directly.
		case INSURANCE_START_DATE_MATCH:
			openOrderPage();
			showMask(false);

			break;
		case INSURANCE_START_DATE_NOT_MATCH:
			// The reply carries the message first and the suggested start date second; the dates
			// in the message are highlighted in the dialog.
			String message = (String) data.get(0);
			final String startDate = (String) data.get(1);
			CustomDialog.AlertDialogBuilder builderNotMatch = new CustomDialog.AlertDialogBuilder(
					this);
			builderNotMatch.setMessage(Html.fromHtml(highlightDates(message)));
			builderNotMatch.setPositiveButton(
					R.string.pricedetail_alert_re_price,
					new android.content.DialogInterface.OnClickListener() {

						public void onClick(
								android.content.DialogInterface dialog, int which) {
							// 重新报价
							car.setStartDate(startDate);
							final Intent intent = new Intent(
									PriceDetailsActivity.this,
									SolutionSelectActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

							intent.putExtra("extra_key_car", car);
							startActivity(intent);
							overridePendingTransition(R.anim.common_activity_start_slide_in,
									R.anim.common_activity_start_slide_out);
							dialog.dismiss();
						}
					});
			builderNotMatch.setNegativeButton(
					R.string.pricedetail_alert_continue_order,
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(
								android.content.DialogInterface dialog, int which) {
							openOrderPage();
							dialog.dismiss();
						}
					});
			CustomDialog alertDialogNotMatch = builderNotMatch.create();
			// Not cancelable, so the user has to choose between re-quoting and ordering anyway.
			alertDialogNotMatch.setCancelable(false);
			alertDialogNotMatch.show();
			showMask(false);
			break;
		case PRICE_HISTORY_EXPIRED:
			// Only the message is read from this reply; the dialog can be cancelled, and "later"
			// just closes it.
			String expiredMessage = (String) data.get(0);
			CustomDialog.AlertDialogBuilder builderExpired = new CustomDialog.AlertDialogBuilder(
					this);
			builderExpired.setMessage(expiredMessage);
			builderExpired.setPositiveButton(
					R.string.pricedetail_alert_re_price,
					new android.content.DialogInterface.OnClickListener() {

						public void onClick(
								android.content.DialogInterface dialog, int which) {
							// 重新报价
							final Intent intent = new Intent(
									PriceDetailsActivity.this,
									SolutionSelectActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

							intent.putExtra("extra_key_car", car);
							startActivity(intent);
							overridePendingTransition(
									R.anim.common_activity_start_slide_in,
									R.anim.common_activity_start_slide_out);
							dialog.dismiss();
						}
					});
			builderExpired.setNegativeButton(
					R.string.common_later,
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(
								android.content.DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			CustomDialog alertDialogExpired = builderExpired.create();
			alertDialogExpired.setCancelable(true);
			alertDialogExpired.show();
			showMask(false);
			break;
		case GET_INSURANCE_SERVICE:
			// The field is replaced by the reply, which ServiceAdapter reads directly. The adapter
			// and a footer are attached only for a non-empty list; the tab listener asks again
			// only while the list is null or empty, so a footer is added once per non-empty reply.
			services = (List<ServiceItem>) data.get(0);
			if(services!=null&&services.size() > 0 ) {
				RelativeLayout serviceFooter = (RelativeLayout)getLayoutInflater().inflate(R.layout.insurance_service_footer, null);
				serviceList.addFooterView(serviceFooter);
				serviceList.setAdapter(serviceAdapter);
			}
			showMask(false);
			break;
		case GET_INSURANCE_SITE:
			// Clearing the flag first lets requestSitePage send the replacement request below.
			siteLoading = false;
			// This reply belongs to the city that was active before the user picked a new one, so
			// it is dropped and the first page of the new city is requested at the reset offset.
			if (siteReloadPending) {
				siteReloadPending = false;
				requestSitePage(true);
				break;
			}
			List<ContactInfo> page = (List<ContactInfo>) data.get(0);
			// An empty first page shows the not-found view. An empty later page appends nothing,
			// leaves the offset unchanged and, being shorter than pageSize, ends paging.
			if (siteOffset == 0 && (page == null || page.size() == 0)) {
				siteList.setVisibility(View.GONE);
				notFoundView.setVisibility(View.VISIBLE);
			} else {
				if (page != null) {
					siteList.setVisibility(View.VISIBLE);
					notFoundView.setVisibility(View.GONE);
					for (ContactInfo site : page) {
						sites.add(site);
					}
					// Example: with pageSize 10, a first page of 10 moves the offset to 10 and
					// keeps hasMore true; a second page of 4 moves it to 14, sets hasMore false
					// and switches the footer to its text.
					siteOffset = siteOffset + page.size();
					if (page.size() < pageSize) {
						hasMore = false;
						requestSitePage(false);
					} else {
						hasMore = true;
					}

					siteAdapter.notifyDataSetChanged();
				}
			}
			showMask(false);
			break;
		case GO_TO_PRICELIST:
			// Closes this screen with the finish slide animation, the same as the back button.
			this.finish();
			this.overridePendingTransition(
					R.anim.common_activity_finish_slide_in,
					R.anim.common_activity_finish_slide_out);
			break;
		case GENERATE_PRICE_SHARE_URL:
			String generateUrl = (String) data.get(0);

			// Share type 2 and the single quote and solution are passed along with the generated
			// link and the statistics link set in sharePrice.
			Intent sharePageIntent = new Intent(this, ShareActivity.class);
			sharePageIntent.putExtra("EXTRA_KEY_STATISTICS_URL", statisticsUrl);
			sharePageIntent.putExtra("extra_key_share_type", 2);
			sharePageIntent.putExtra("extra_key_price_detail", priceDetail);
			sharePageIntent.putExtra("extra_key_solution_selected", solution);
			sharePageIntent.putExtra("EXTRA_KEY_SHARE_WECHAT_URL",
					generateUrl);
			startActivity(sharePageIntent);
			showMask(false);
			break;
		default:
			break;
		}
	}

	/** Asks a share link for this one quote; GENERATE_PRICE_SHARE_URL then opens the share screen. */
	void sharePrice() {
		VehicleInfo car = ApiClient.getInstance().getCurrentCar();
		statisticsUrl = car.getCarNum().isEmpty()
				? String.format(shareUrlByFrame, car.getFrameNum(), priceDetail.getTimestamp(), priceDetail.getCompany())
				: String.format(shareUrlByLicense, car.getCarNum(), priceDetail.getTimestamp(), priceDetail.getCompany());
		List<String> companyCodes = new ArrayList<>();
		companyCodes.add(priceDetail.getCompany());
		ApiClient.getInstance().generateSharePriceUrl(priceDetail.getTimestamp(), companyCodes);
		showMask(true);
	}

	/**
	 * Binds the toolbar, the three tabs and the more-menu. bindPriceDetails and initSiteTab run
	 * before the tab listener is set, because the site branch needs the footer, list and not-found
	 * view created in initSiteTab.
	 */
	private void initViews() {
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText(company.getName());
		maskView =  (LinearLayout)findViewById(R.id.pricedetail_mask);
		tabGroup = (RadioGroup) findViewById(R.id.pricedetail_radiogroup);
		priceTab = (ScrollView) findViewById(R.id.pricedetail_price_tab);
		siteTab = (RelativeLayout) findViewById(R.id.pricedetail_site_tab);
		serviceList = (ListView)findViewById(R.id.pricedetail_service_listview);
		siteList = (ListView)findViewById(R.id.pricedetail_site_listview);
		serviceAdapter = new ServiceAdapter(this);
		// Set before bindPriceDetails, which prefixes every price with it.
		currencySymbol = getResources().getString(R.string.symbol_rmb);
		ImageButton backButton = (ImageButton) findViewById(R.id.btn_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
				PriceDetailsActivity.this.overridePendingTransition(
						R.anim.common_activity_finish_slide_in,
						R.anim.common_activity_finish_slide_out);
			}
		});

		bindPriceDetails();
		initSiteTab();
		tabGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					// Each branch shows one of the three content areas and hides the other two,
					// then records an analytics event for the service and site tabs.
					public void onCheckedChanged(
							RadioGroup bookedRadioGroup, int checkedId) {
						switch (checkedId) {
						case R.id.pricedetail_radiobtn_price:
							priceTab.setVisibility(View.VISIBLE);
							serviceList.setVisibility(View.GONE);
							siteTab.setVisibility(View.GONE);
							break;

						case R.id.pricedetail_radiobtn_service:
							priceTab.setVisibility(View.GONE);
							serviceList.setVisibility(View.VISIBLE);
							siteTab.setVisibility(View.GONE);
							// The service request is sent only while nothing has been loaded, so
							// switching back to this tab after a non-empty reply does not ask
							// again.
							if(services==null||services.size() == 0 ){
							ApiClient.getInstance().getInsuranceService(company.getId());
							showMask(true);
							}
							MobclickAgent.onEvent(PriceDetailsActivity.this, UmengEvents.EVENT_PRICEDETAIL_SERVICE);
							break;

						case R.id.pricedetail_radiobtn_site:
							priceTab.setVisibility(View.GONE);
							serviceList.setVisibility(View.GONE);
							siteTab.setVisibility(View.VISIBLE);
							// Each time this tab is selected, it requests the page at the current
							// siteOffset unless one is pending. The reply is appended to the sites already shown.
							requestSitePage(true);
							// These run after requestSitePage and reset the list to visible even
							// if an earlier empty reply showed the not-found view; the pending
							// reply can set it again.
							siteList.setVisibility(View.VISIBLE);
							notFoundView.setVisibility(View.GONE);
							MobclickAgent.onEvent(PriceDetailsActivity.this, UmengEvents.EVENT_PRICEDETAIL_SITE);
							break;
						}
					}
				});
		
		// 未读消息红点
				final ImageView redPointView = (ImageView) findViewById(R.id.iv_more_red_point);
				// The red point is shown only for a logged-in user whose unread count is anything
				// other than the text "0".
				RongChatManager.setOnReceiveUnredaMessage(PriceDetailsActivity.this,
						new MessageVisibleListener() {
							@Override
							public void OnReceiveMessageVisible(String count) {
								if (LoginManager.getInstance().isLogin()) {
									if (count.equals("0")) {
										redPointView.setVisibility(View.GONE);
									} else {
										redPointView.setVisibility(View.VISIBLE);
									}
								} else {
									redPointView.setVisibility(View.GONE);
								}
							}
						});
				final ImageButton buttonMore = (ImageButton) findViewById(R.id.btn_more);
				buttonMore.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						PopupWindow popWindow = MoreBtuttonPop.getPopupWindow(
								PriceDetailsActivity.this, LoginManager.getInstance().getCurrentUser(), redPointView);
						// The popup is anchored below the more button, shifted 6 dp to the left
						// and 5 pixels down.
						popWindow.showAsDropDown(buttonMore, -DensityUtil.dip2px(PriceDetailsActivity.this,6), 5);
					}
				});
	}

	/**
	 * Returns the drawable for a known service type or -1 for any other value; ServiceAdapter
	 * treats a value of zero or less as "no bundled icon".
	 */
	private int getServiceIcon(String serviceType) {
		int icon = -1;
		if (serviceType.equalsIgnoreCase(jiandanKey)) {
			icon = R.drawable.service_type_jiandan;
		} else if (serviceType.equalsIgnoreCase(nuanxinKey)) {
			icon = R.drawable.service_type_nuanxin;
		} else if (serviceType.equalsIgnoreCase(shengxinKey)) {
			icon = R.drawable.service_type_shengxin;
		} else if (serviceType.equalsIgnoreCase(kuaisuKey)) {
			icon = R.drawable.service_type_kuaisu;
		}
		return icon;
	}

	/**
	 * Fills the price tab from the quote. Each optional row is hidden when its price is exactly
	 * "0.00", ignoring case; any other text, including other spellings of zero, is shown. Group
	 * headers are then shown only if at least one row in their group is visible.
	 */
	private void bindPriceDetails() {
		ImageView icon = (ImageView) findViewById(R.id.pricedetail_title_icon);
		icon.setImageResource(company.getIconRes());
		TextView name = (TextView) findViewById(R.id.pricedetail_title_name);
		name.setText(company.getName());
		TextView totalPrice = (TextView) findViewById(R.id.pricedetail_title_price);
		// Force-only mode shows the force total in the header; otherwise the commercial total is
		// shown.
		if (forceOnly) {
			totalPrice.setText(currencySymbol + priceDetail.getForceTotal());
		} else {
			totalPrice.setText(currencySymbol
					+ priceDetail.getCommercialTotal());
		}

		LinearLayout forceArea = (LinearLayout) findViewById(R.id.pricedetail_force_area);
		LinearLayout commercialArea = (LinearLayout) findViewById(R.id.pricedetail_commercial_area);
		if (forceOnly) {
			forceArea.setVisibility(View.VISIBLE);
			commercialArea.setVisibility(View.GONE);

			TextView force = (TextView) findViewById(R.id.pricedetail_tv_force);
			TextView tax = (TextView) findViewById(R.id.pricedetail_tv_tax);
			force.setText(currencySymbol + priceDetail.getForce());
			tax.setText(currencySymbol + priceDetail.getTax());
		} else {
			forceArea.setVisibility(View.GONE);
			commercialArea.setVisibility(View.VISIBLE);
			// price
			TextView carPriceView = (TextView) findViewById(R.id.pricedetail_car_price);
			TextView thirdPriceView = (TextView) findViewById(R.id.pricedetail_third_price);
			TextView driverPriceView = (TextView) findViewById(R.id.pricedetail_driver_price);
			TextView passengerPriceView = (TextView) findViewById(R.id.pricedetail_passenger_price);
			TextView stealPriceView = (TextView) findViewById(R.id.pricedetail_steal_price);
			LinearLayout carItemView = (LinearLayout) findViewById(R.id.pricedetail_item_car);
			LinearLayout thirdItemView = (LinearLayout) findViewById(R.id.pricedetail_item_third);
			LinearLayout passengerItemView = (LinearLayout) findViewById(R.id.pricedetail_item_passenger);
			LinearLayout driverItemView = (LinearLayout) findViewById(R.id.pricedetail_item_driver);
			LinearLayout stealItemView = (LinearLayout) findViewById(R.id.pricedetail_item_steal);
			if (priceDetail.getCar().equalsIgnoreCase("0.00")) {
				carItemView.setVisibility(View.GONE);
			} else {
				carItemView.setVisibility(View.VISIBLE);
				carPriceView.setText(currencySymbol + priceDetail.getCar());
			}

			if (priceDetail.getThird().equalsIgnoreCase("0.00")) {
				thirdItemView.setVisibility(View.GONE);
			} else {
				thirdItemView.setVisibility(View.VISIBLE);
				thirdPriceView.setText(currencySymbol + priceDetail.getThird());
			}

			if (priceDetail.getDriver().equalsIgnoreCase("0.00")) {
				driverItemView.setVisibility(View.GONE);
			} else {
				driverItemView.setVisibility(View.VISIBLE);
				driverPriceView
						.setText(currencySymbol + priceDetail.getDriver());
			}

			if (priceDetail.getPassenger().equalsIgnoreCase("0.00")) {
				passengerItemView.setVisibility(View.GONE);
			} else {
				passengerItemView.setVisibility(View.VISIBLE);
				passengerPriceView.setText(currencySymbol
						+ priceDetail.getPassenger());
			}

			
			if (priceDetail.getSteal().equalsIgnoreCase("0.00")) {
				stealItemView.setVisibility(View.GONE);
			} else {
				stealItemView.setVisibility(View.VISIBLE);
				stealPriceView.setText(currencySymbol + priceDetail.getSteal());
			}
			
			// level
			TextView thirdLevelView = (TextView) findViewById(R.id.pricedetail_third_level);
			TextView driverLevelView = (TextView) findViewById(R.id.pricedetail_driver_level);
			TextView passengerLevelView = (TextView) findViewById(R.id.pricedetail_passenger_level);
			// Coverage levels use formatCount, so a third-party level of 500000 displays as "50"
			// plus the ten-thousand unit.
			thirdLevelView.setText(formatCount(solution.getThird()) + "");
			driverLevelView.setText(formatCount(solution.getDriver()) + "");
			passengerLevelView.setText(formatCount(solution.getPassenger()) + "");
			

			LinearLayout glassItemView = (LinearLayout) findViewById(R.id.pricedetail_item_glass);
			LinearLayout scratchItemView = (LinearLayout) findViewById(R.id.pricedetail_item_scratch);
			LinearLayout waterItemView = (LinearLayout) findViewById(R.id.pricedetail_item_water);
			LinearLayout fireItemView = (LinearLayout) findViewById(R.id.pricedetail_item_fire);
			LinearLayout specifyfactoryItemView = (LinearLayout) findViewById(R.id.pricedetail_item_specify_factory);
			
			// price
			TextView glassPriceView = (TextView) findViewById(R.id.pricedetail_glass_price);
			TextView waterPriceView = (TextView) findViewById(R.id.pricedetail_water_price);
			TextView scratchPriceView = (TextView) findViewById(R.id.pricedetail_scratch_price);
			TextView firePriceView = (TextView) findViewById(R.id.pricedetail_fire_price);
			TextView specifyfactoryPriceView = (TextView) findViewById(R.id.pricedetail_specify_factory_price);
			TextView glassLevelView = (TextView) findViewById(R.id.pricedetail_glass_level);
			TextView scratchLevelView = (TextView) findViewById(R.id.pricedetail_scratch_level);
			
			if (priceDetail.getGlass().equalsIgnoreCase("0.00")) {
				glassItemView.setVisibility(View.GONE);
			} else {
				glassItemView.setVisibility(View.VISIBLE);
				glassPriceView.setText(formatPrice(priceDetail.getGlass()));
				// glass
				String[] glasses = getResources().getStringArray(
						R.array.insurance_glass);
				int glass = solution.getGlass();
				
				String glassString = null;
				// A glass value of 1 picks the first label of the glass array and any other value
				// picks the second.
				if(glass == 1){
					glassString = glasses[0];
				} else {
					glassString = glasses[1];
				}
				glassLevelView.setText(glassString);
				// end glass
			}

			if (priceDetail.getScratch().equalsIgnoreCase("0.00")) {
				scratchItemView.setVisibility(View.GONE);
			} else {
				scratchItemView.setVisibility(View.VISIBLE);
				scratchPriceView
						.setText(formatPrice(priceDetail.getScratch()));
				// The scratch level is an amount in yuan, shown like the other levels.
				scratchLevelView
						.setText(formatCount(solution.getScratch()));
			}

			if (priceDetail.getWater().equalsIgnoreCase("0.00")) {
				waterItemView.setVisibility(View.GONE);
			} else {
				waterItemView.setVisibility(View.VISIBLE);
				waterPriceView.setText(formatPrice(priceDetail.getWater()));
			}

			if (priceDetail.getFire().equalsIgnoreCase("0.00")) {
				fireItemView.setVisibility(View.GONE);
			} else {
				fireItemView.setVisibility(View.VISIBLE);
				firePriceView.setText(formatPrice(priceDetail.getFire()));
			}

			if (priceDetail.getSpecifyFactory().equalsIgnoreCase("0.00")) {
				specifyfactoryItemView.setVisibility(View.GONE);
			} else {
				specifyfactoryItemView.setVisibility(View.VISIBLE);
				specifyfactoryPriceView
						.setText(formatPrice(priceDetail.getSpecifyFactory()));
			}

			// 显示不计免赔+号

			TextView plusView = (TextView) findViewById(R.id.pricedetail_plus);
			// The plus sign is shown when at least one of the five optional items is visible and
			// hidden when none is.
			if (glassItemView.getVisibility() == View.VISIBLE
					|| fireItemView.getVisibility() == View.VISIBLE
					|| waterItemView.getVisibility() == View.VISIBLE
					|| scratchItemView.getVisibility() == View.VISIBLE
					|| specifyfactoryItemView.getVisibility() == View.VISIBLE) {
				plusView.setVisibility(View.VISIBLE);
			} else {
				plusView.setVisibility(View.GONE);

			}

			TextView sdewCarPriceView = (TextView) findViewById(R.id.pricedetail_sdew_car_price);
			TextView sdewThirdPriceView = (TextView) findViewById(R.id.pricedetail_sdew_third_price);
			TextView sdewStealPriceView = (TextView) findViewById(R.id.pricedetail_sdew_steal_price);
			TextView sdewDriverPassengerPriceView = (TextView) findViewById(R.id.pricedetail_sdew_driver_passenger_price);
			TextView sdewTotalPriceView = (TextView) findViewById(R.id.pricedetail_sdew_total_price);
			LinearLayout sdewCarItemView = (LinearLayout) findViewById(R.id.pricedetail_item_sdew_car);
			LinearLayout sdewThirdItemView = (LinearLayout) findViewById(R.id.pricedetail_item_sdew_third);
			LinearLayout sdewStealItemView = (LinearLayout) findViewById(R.id.pricedetail_item_sdew_steal);
			LinearLayout sdewDriverPassengerItemView = (LinearLayout) findViewById(R.id.pricedetail_item_sdew_driver_passenger);
			LinearLayout sdewTotalItemView = (LinearLayout) findViewById(R.id.pricedetail_item_sdew_total);

			if (priceDetail.getSdewTotal().equalsIgnoreCase("0.00")) {
				sdewTotalItemView.setVisibility(View.GONE);
			} else {
				sdewTotalItemView.setVisibility(View.VISIBLE);
				sdewTotalPriceView
						.setText(formatPrice(priceDetail.getSdewTotal()));
			}

			if (priceDetail.getSdewCar().equalsIgnoreCase("0.00")) {
				sdewCarItemView.setVisibility(View.GONE);
			} else {
				sdewCarItemView.setVisibility(View.VISIBLE);
				sdewCarPriceView.setText(formatPrice(priceDetail.getSdewCar()));
			}

			if (priceDetail.getSdewThird().equalsIgnoreCase("0.00")) {
				sdewThirdItemView.setVisibility(View.GONE);
			} else {
				sdewThirdItemView.setVisibility(View.VISIBLE);
				sdewThirdPriceView.setText(formatPrice(priceDetail
						.getSdewThird()));
			}

			if (priceDetail.getSdewSteal().equalsIgnoreCase("0.00")) {
				sdewStealItemView.setVisibility(View.GONE);
			} else {
				sdewStealItemView.setVisibility(View.VISIBLE);
				sdewStealPriceView.setText(formatPrice(priceDetail
						.getSdewSteal()));
			}

			if (priceDetail.getSdewDriverPassenger()
					.equalsIgnoreCase("0.00")) {
				sdewDriverPassengerItemView.setVisibility(View.GONE);
			} else {
				sdewDriverPassengerItemView.setVisibility(View.VISIBLE);
				sdewDriverPassengerPriceView.setText(formatPrice(priceDetail
						.getSdewDriverPassenger()));
			}

			LinearLayout sdewAreaView = (LinearLayout) findViewById(R.id.pricedetail_sdew_area);
			// The deductible section stays visible if any of its five rows, including the total,
			// is visible.
			if (sdewTotalItemView.getVisibility() == View.VISIBLE
					|| sdewThirdItemView.getVisibility() == View.VISIBLE
					|| sdewCarItemView.getVisibility() == View.VISIBLE
					|| sdewStealItemView.getVisibility() == View.VISIBLE
					|| sdewDriverPassengerItemView.getVisibility() == View.VISIBLE) {
				sdewAreaView.setVisibility(View.VISIBLE);
			} else {
				sdewAreaView.setVisibility(View.GONE);
			}
		}

		Button btnOrder = (Button) findViewById(R.id.pricedetail_btn_order);
		// The button is hidden when the quote cannot be paid, but its click listener is still
		// attached below.
		if (priceDetail.getCanPay()) {
			btnOrder.setVisibility(View.VISIBLE);
		} else {
			btnOrder.setVisibility(View.GONE);
		}
		btnOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			 MobclickAgent.onEvent(PriceDetailsActivity.this, UmengEvents.EVENT_PRICEDETAIL_ORDER);
			 // A non-empty glass reminder must be accepted before the order continues; cancelling
			 // stops there, and a null or empty reminder goes straight on.
			 String glassBrokenReminder = priceDetail.getGlassBrokenReminder();
			 if(glassBrokenReminder != null && !glassBrokenReminder.isEmpty()) {
				   CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(PriceDetailsActivity.this);	
				   builder.setMessage(glassBrokenReminder);
				   builder.setPositiveButton(R.string.common_agree, new android.content.DialogInterface.OnClickListener() {
		            	
		               public void onClick( android.content.DialogInterface dialog,  int which) {  
		            	   dialog.dismiss();
		            	   proceedWithOrder();
		               }  
		           });  
				   builder.setNegativeButton(R.string.common_cancel, new android.content.DialogInterface.OnClickListener() {
		               public void onClick( android.content.DialogInterface dialog,  int which) {  
		                   dialog.dismiss();  
		               }  
		           });  
				    	CustomDialog alertDialog = builder.create();
					     alertDialog.show();
			   } else {
				   proceedWithOrder();
			   }
					
			}
		});
	}
	
	/**
	 * Checks the policy start date for the quote before ordering, using the current car's licence
	 * and frame numbers or empty strings when no car is set. The outcome returns through onNotify,
	 * which opens the order page, offers a re-quote or reports an expired quote.
	 */
	private void proceedWithOrder() {
		String licenseNo = "";
		String frameNo = "";
		if(ApiClient.getInstance().getCurrentCar()!=null) {
			 licenseNo = ApiClient.getInstance().getCurrentCar().getCarNum();
			 frameNo = ApiClient.getInstance().getCurrentCar().getFrameNum();
		}
		 // A force premium of "0.00" means the insurer does not sell compulsory cover here, so the
		 // user is warned with the company name and must confirm before the check is sent.
		 if(priceDetail.getForce().equalsIgnoreCase("0.00")) {
			   CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(PriceDetailsActivity.this);	
			   builder.setMessage(String.format(getResources().getString(R.string.pricedetail_force_not_support),company.getName()));
			   // Copied into final locals because the dialog's listener needs them.
			   final String finalCarNum = licenseNo;
			   final String finalFrameNum = frameNo;
			   builder.setPositiveButton(R.string.pricedetail_continue_buy, new android.content.DialogInterface.OnClickListener() {
		            	
		               public void onClick( android.content.DialogInterface dialog,  int which) {  
		            	   ApiClient.getInstance().checkStartDate(priceDetail.getCompany(),finalCarNum,finalFrameNum,priceDetail.getTimestamp());
								// 点击确定跳转, 进度框
						   showMask(true);
		            	   dialog.dismiss();
		               }  
		           });  
				   builder.setNegativeButton(R.string.common_cancel, new android.content.DialogInterface.OnClickListener() {
		               public void onClick( android.content.DialogInterface dialog,  int which) {  
		                   dialog.dismiss();  
		               }  
		           });  
				    
				    CustomDialog alertDialog = builder.create();
					alertDialog.show();
		   } else {	
					   ApiClient.getInstance().checkStartDate(priceDetail.getCompany(),licenseNo,frameNo,priceDetail.getTimestamp());
					   // 点击确定跳转, 进度框
					   showMask(true);
		   }
	}

	/**
	 * Builds the site tab: the list with its auto-loading footer, the province and city picker,
	 * the company call button and the scroll-driven paging. No request is sent here; the first
	 * page is asked for when the site tab is selected.
	 */
	private void initSiteTab() {

		siteList = (ListView) findViewById(R.id.pricedetail_site_listview);
		siteAdapter = new SiteAdapter(this);
		footerView = (RelativeLayout) getLayoutInflater().inflate(
				R.layout.common_listview_footer_auto_loading, null);
		// The footer is added before setAdapter so the list wraps the adapter with room for it.
		siteList.addFooterView(footerView);
		siteList.setAdapter(siteAdapter);
		notFoundView = (LinearLayout) findViewById(R.id.pricedetail_site_notfound);
		RelativeLayout locationBar = (RelativeLayout) findViewById(R.id.pricedetail_site_location_bar);
		final TextView locationView = (TextView) findViewById(R.id.tv_location);
		province = priceDetail.getProvince();
		city = priceDetail.getCity();
		locationView.setText(province + "-" + city);
		// Maps the quote's province name to the string array of its cities, used if the user later
		// opens only the city step through the picker.
		provinceResId = DensityUtil.getResIdByProvinceName(priceDetail
				.getProvince());
		locationBar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder provinceDialog = new AlertDialog.Builder(
						PriceDetailsActivity.this);
				provinceDialog.setItems(R.array.province,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								final String[] provinceString = getResources()
										.getStringArray(R.array.province);
								// The chosen index is mapped back to the province name from the
								// same array the dialog showed, and its cities array is looked up
								// for the second dialog.
								province = provinceString[which];
								provinceResId = DensityUtil
										.getResIdByProvinceName(province);
								AlertDialog.Builder cityDialog = new AlertDialog.Builder(
										PriceDetailsActivity.this);
								cityDialog
										.setItems(
												provinceResId,
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														siteList.setVisibility(View.VISIBLE);
														notFoundView
																.setVisibility(View.GONE);
														final String[] cityString = getResources()
																.getStringArray(
																		provinceResId);
														city = cityString[which];
														locationView
																.setText(province
																		+ "-"
																		+ city);
														// A new city starts over at offset 0 with an empty
														// list. If a page is still pending,
														// siteReloadPending marks that reply to be dropped
														// and requestSitePage only shows the spinner;
														// otherwise the first page is requested at once.
														siteOffset = 0;
														sites.clear();
														siteAdapter
																.notifyDataSetChanged();
														siteReloadPending = siteLoading;
														requestSitePage(true);
													}
												});
								cityDialog.show();
							}
						});
				provinceDialog.show();
			}
		});

		ImageButton btnPhone = (ImageButton) findViewById(R.id.pricedetail_site_btn_contact_company);
		btnPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(
						PriceDetailsActivity.this);
				builder.setMessage(getResources().getString(
						R.string.pricedetail_alert_phone)
						+ company.getTel());
				builder.setPositiveButton(
						R.string.pricedetail_alert_ok,
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									android.content.DialogInterface dialog,
									int which) {
								final Intent intent = new Intent(
										Intent.ACTION_DIAL);
								// The trimmed number is URI-encoded so characters such as '#' stay
								// part of the number. ACTION_DIAL opens the dialer with the number
								// filled in and does not place the call.
								intent.setData(Uri.parse("tel:"
										+ Uri.encode(company.getTel().trim())));
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
								dialog.dismiss();
							}
						});
				builder.setNegativeButton(
						R.string.pricedetail_alert_cancel,
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(
									android.content.DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			}
		});

		siteList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// getCount includes the footer, so this fires when the list stops scrolling with
				// the footer as the last visible row. With more sites it asks for the next page;
				// otherwise it only shows the footer text.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1) {// 数据已经滑动到最底端
					if (hasMore) {
						requestSitePage(true);
					} else {
						requestSitePage(false);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
	}

	/**
	 * Gets the order URL for the quote's company and timestamp from ApiClient, with empty licence
	 * and frame numbers when no current car is set, and opens it in the web view screen with the
	 * confirm-order title.
	 */
	private void openOrderPage() {
		String carNo = "";
		String frameNo = "";
		if(ApiClient.getInstance().getCurrentCar()!=null) {
			carNo = ApiClient.getInstance().getCurrentCar().getCarNum();
			 frameNo = ApiClient.getInstance().getCurrentCar().getFrameNum();
		}
		// 获取订单地址
		String orderUrl = ApiClient.getInstance().getOrderUrl(
				priceDetail.getCompany(), frameNo, carNo,
				priceDetail.getTimestamp());
		// 完成页面跳转
		final Intent intent = new Intent(PriceDetailsActivity.this,
				WebViewActivity.class);
		intent.putExtra("extra_key_webview_title",
				getResources().getString(R.string.confirmorder_title));
		intent.putExtra("extra_key_webview_url", orderUrl);
		startActivity(intent);
		overridePendingTransition(R.anim.common_activity_start_slide_in,
				R.anim.common_activity_start_slide_out);
	}

	@Override
	public void onPause() {
		super.onPause();
		Bundle sate = new Bundle();
		this.onSaveInstanceState(sate);

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("extra_key_price_company", company);
		outState.putSerializable("extra_key_price_detail", priceDetail);
		outState.putSerializable("extra_key_solution_selected", solution);
		outState.putSerializable("extra_key_car", car);
		outState.putSerializable("EXTRA_KEY_FORCE_ONLY", forceOnly);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Renders the service list from the activity's services field, reusing row views through a
	 * holder stored in the view's tag.
	 */
	public class ServiceAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context context;

		public ServiceAdapter(Context c) {
			context = c;
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return services.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ServiceViewHolder holder;
			if (convertView == null) {
				holder = new ServiceViewHolder();
				convertView = inflater.inflate(R.layout.insurance_service_item,
						null);
				holder.titleView = (TextView) convertView
						.findViewById(R.id.insurance_service_item_title);
				holder.detailView = (TextView) convertView
						.findViewById(R.id.insurance_service_item_detail);
				holder.iconView = (ImageView) convertView
						.findViewById(R.id.insurance_service_item_icon);
				holder.expandView = (ImageView) convertView
						.findViewById(R.id.insurance_service_item_expand);
				holder.titleBarView = (RelativeLayout) convertView
						.findViewById(R.id.insurance_service_item_title_bar);
				holder.splitterView = convertView
						.findViewById(R.id.insurance_service_item_splitter);
				convertView.setTag(holder);
			} else {
				holder = (ServiceViewHolder) convertView.getTag();
			}

			final ServiceItem service = services.get(position);

			holder.titleView.setText(service.getTitle());
			holder.detailView.setText(service.getDetail());
			// A bundled drawable is used when the type is known; otherwise the icon is decoded
			// from the item's base64 data, and a failed decode leaves the image as it was.
			if (getServiceIcon(service.getServiceType()) > 0) {
				holder.iconView.setImageResource(getServiceIcon(service
						.getServiceType()));
			}else {
             Bitmap bitmap = Base64Util.decodeBase64String(service.getIconData());
             if(bitmap != null) {
 				holder.iconView.setImageBitmap(bitmap);
             }
			}
			// The expanded state lives on the ServiceItem, not the row, so a recycled row is
			// redrawn with its own item's state.
			if (service.isExpand()) {
				holder.detailView.setVisibility(View.VISIBLE);
				holder.expandView
						.setImageResource(R.drawable.service_expander_expand);
				holder.splitterView.setVisibility(View.VISIBLE);
			} else {
				holder.detailView.setVisibility(View.GONE);
				holder.expandView
						.setImageResource(R.drawable.service_expander_normal);
				holder.splitterView.setVisibility(View.GONE);
			}

			// A click toggles the detail, the expander icon and the splitter, and stores the new
			// state on the item so it survives recycling.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (holder.detailView.getVisibility() == View.VISIBLE) {
						holder.detailView.setVisibility(View.GONE);
						holder.expandView
								.setImageResource(R.drawable.service_expander_normal);
						holder.splitterView.setVisibility(View.GONE);
						service.setExpand(false);
					} else {
						holder.detailView.setVisibility(View.VISIBLE);
						holder.expandView
								.setImageResource(R.drawable.service_expander_expand);
						holder.splitterView.setVisibility(View.VISIBLE);
						service.setExpand(true);
						// When an item near the bottom expands, the list scrolls 200 pixels over
						// 100 ms to bring the detail into view. Example: expanding position 5
						// while the last visible position is 6 scrolls, since 6 is below 7.
						if (serviceList.getLastVisiblePosition() < position + 2) {
							serviceList.smoothScrollBy(200, 100);
						}
					}
				}
			});

			return convertView;
		}

		public final class ServiceViewHolder {
			public TextView titleView;
			public TextView detailView;
			public ImageView iconView;
			public ImageView expandView;
			public RelativeLayout titleBarView;
			public View splitterView;
		}
	}

	/**
	 * Renders the loaded sites with name, address and a tappable telephone, reusing rows through a
	 * holder in the view's tag.
	 */
	public class SiteAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context context;

		public SiteAdapter(Context c) {
			context = c;
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return sites.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final SiteViewHolder holder;
			if (convertView == null) {
				holder = new SiteViewHolder();
				convertView = inflater.inflate(R.layout.insurance_site_item,
						null);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.insurance_site_item_name);
				holder.addressView = (TextView) convertView
						.findViewById(R.id.insurance_site_item_address);
				holder.telView = (TextView) convertView
						.findViewById(R.id.insurance_site_item_tv_telephone);
				convertView.setTag(holder);
			} else {
				holder = (SiteViewHolder) convertView.getTag();
			}

			final ContactInfo site = sites.get(position);
			holder.nameView.setText(site.getName());
			holder.addressView.setText(site.getAddress());
			String tel = "";
			// A site without its own telephone shows and dials the company's number instead.
			if(site.getTelephone().isEmpty()) {
				tel = company.getTel();
			} else {
				tel = site.getTelephone();
			}
			holder.telView.setText(tel);
			// Captured as final so the dial listener uses the number chosen for this row.
			final String finalTel = tel;
			View.OnClickListener onPhoneClick = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(
							PriceDetailsActivity.this);
					builder.setMessage(getResources().getString(
							R.string.pricedetail_alert_phone)
							+ site.getTelephone().trim());
					builder.setPositiveButton(
							R.string.pricedetail_alert_ok,
							new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										android.content.DialogInterface dialog,
										int which) {
									final Intent intent = new Intent(
											Intent.ACTION_DIAL);
									intent.setData(Uri.parse("tel:"
											+ Uri.encode(finalTel)));
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(intent);
									dialog.dismiss();
								}
							});
					builder.setNegativeButton(
							R.string.pricedetail_alert_cancel,
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(
										android.content.DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.create().show();
				}
			};

			holder.telView.setOnClickListener(onPhoneClick);

			return convertView;
		}

		public final class SiteViewHolder {
			public TextView nameView;
			public TextView addressView;
			public TextView telView;
		}
	}

	/**
	 * Shows or hides the overlay that covers the screen while a request is pending; onNotify hides
	 * it when replies arrive.
	 */
	public void showMask(boolean toShow) {
		maskView.setVisibility(toShow?View.VISIBLE:View.GONE);
	}
}
