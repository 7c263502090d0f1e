/*
 * Shows one customer's already placed insurance order. onCreate reads the CarOrder from the
 * intent, registers for events, sends the detail request through ApiClient and covers the screen
 * with a mask. The reply comes back through onNotify as a positional argument list that fills the
 * fields, then bindCustomerAndOrder fills the views and calls bindInsurance when a quote is
 * present. Throughout binding, an empty string means "absent" and hides the matching row.
 */
package com.dorralia.ui.customer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorralia.R;
import com.dorralia.event.EventCenter;
import com.dorralia.event.EventType;
import com.dorralia.event.NotifyReceiver;
import com.dorralia.model2.CarOrder;
import com.dorralia.model2.CompanyRegistry;
import com.dorralia.model2.CustomerDetailItem;
import com.dorralia.model2.InsuranceQuote;
import com.dorralia.ui.BaseActivity;
import com.dorralia.util.ApiClient;

import java.util.List;

public class CustomerDetailAlreadyOrderActivity extends BaseActivity implements NotifyReceiver {
	private CarOrder customer;
	/**
	 * Price rows for the three insurance groups; a null or empty list hides that group's area
	 * instead of adding rows.
	 */
	private List<CustomerDetailItem> basicItems, plusItems, sdewItems;
	private LinearLayout maskView;
	/**
	 * Filled from resources in initViews and put in front of every price shown, so initViews must
	 * run before any binding.
	 */
	private String currencySymbol = "";
	private InsuranceQuote quote = null;
	/**
	 * Stay empty until the reply arrives; an empty number hides its row in bindCustomerAndOrder.
	 */
	private String commercialOrderNumber = "", forceOrderNumber = "";
	private String updateTime = "";
	private String commercialStartDate = "";
	private String forceStartDate = "";

	/**
	 * Inflates one row per item, showing title and des joined with no separator and the price
	 * after the currency symbol. A divider goes between rows but not after the last, so 3 items
	 * add 5 views: row, divider, row, divider, row.
	 */
	private void addPriceItems(LinearLayout container, List<CustomerDetailItem> items) {
		for (int i = 0; i < items.size(); i++) {
			CustomerDetailItem item = items.get(i);
			LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.customer_detail_order_price_item, null);
			((TextView)view.findViewById(R.id.tv_title)).setText(item.getTitle() + item.getDes());
			((TextView)view.findViewById(R.id.tv_price)).setText(currencySymbol + item.getPrice());
			container.addView(view);
			if (i < items.size() - 1)
				container.addView(inflater.inflate(R.layout.customer_detial_order_price_item_devider, null));
		}
	}

	/**
	 * The mask stays visible while the detail request is pending, and either reply event hides it.
	 */
	private void setMaskVisible(boolean isVisible) {
		maskView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Looks views up by id, so it depends on setContentView having run first in onCreate.
	 */
	private void initViews() {
		((TextView)findViewById(R.id.tv_title)).setText(R.string.customer_detail_title);
		currencySymbol = getResources().getString(R.string.symbol_rmb);
		maskView = (LinearLayout) findViewById(R.id.mask);
		((ImageButton) findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.common_activity_finish_slide_in, R.anim.common_activity_finish_slide_out);
			}
		});
	}

	/**
	 * Makes the scroll view visible, then fills the customer fields. Phone and ID rows are hidden
	 * rather than left blank when their text is empty.
	 */
	private void bindCustomerAndOrder() {
		((ScrollView)findViewById(R.id.scrollview)).setVisibility(View.VISIBLE);
		if (customer != null) {
			((TextView)findViewById(R.id.customer_detail_tv_name)).setText(customer.getCustomerName());
			((TextView)findViewById(R.id.customer_detail_tv_carnumber)).setText(customer.getCarNumOrModelNum());
			if (!customer.getMobileNumber().isEmpty())
				((TextView)findViewById(R.id.customer_detail_tv_telephone)).setText(customer.getMobileNumber());
			else
				((LinearLayout)findViewById(R.id.customer_detail_item_telephone)).setVisibility(View.GONE);
			if (!customer.getIdCardNumber().isEmpty())
				((TextView) findViewById(R.id.customer_detail_tv_idcard)).setText(customer.getIdCardNumber());
			else
				((LinearLayout)findViewById(R.id.customer_detail_item_idcard)).setVisibility(View.GONE);
		}

		// show order numbers
		RelativeLayout commercialContainer = (RelativeLayout) findViewById(R.id.item_commercial_order_number);
		RelativeLayout forceContainer = (RelativeLayout) findViewById(R.id.item_force_order_number);
		View dividerView = findViewById(R.id.order_number_devider);
		// The two order-number rows share one divider, so a missing value on either side hides it.
		// For example, a commercial number with an empty force number hides the force row and the
		// divider but keeps the area.
		if (commercialOrderNumber.isEmpty()) {
			commercialContainer.setVisibility(View.GONE);
			dividerView.setVisibility(View.GONE);
		}
		else {
			((TextView)findViewById(R.id.tv_commercial_order_number)).setText(commercialOrderNumber);
		}
		if (forceOrderNumber.isEmpty()) {
			forceContainer.setVisibility(View.GONE);
			dividerView.setVisibility(View.GONE);
		} else {
			((TextView) findViewById(R.id.tv_force_order_number)).setText(forceOrderNumber);
		}
		if (commercialOrderNumber.isEmpty() && forceOrderNumber.isEmpty()) {
			((LinearLayout)findViewById(R.id.order_number_area)).setVisibility(View.GONE);
		}

		// show start date
		commercialContainer = (RelativeLayout) findViewById(R.id.item_commercial_start_date);
		forceContainer = (RelativeLayout)findViewById(R.id.item_force_start_date);
		dividerView = findViewById(R.id.start_date_devider);
		// A force-only quote also hides the commercial start date, which matches bindInsurance
		// hiding the commercial section for such quotes.
		if (commercialStartDate.isEmpty() || (quote != null && quote.isForceOnly())) {
			commercialContainer.setVisibility(View.GONE);
			dividerView.setVisibility(View.GONE);
		} else {
			((TextView)findViewById(R.id.tv_commercial_start_date)).setText(commercialStartDate);
		}
		if (forceStartDate.isEmpty()) {
			forceContainer.setVisibility(View.GONE);
			dividerView.setVisibility(View.GONE);
		} else {
			((TextView)findViewById(R.id.tv_force_start_date)).setText(forceStartDate);
		}
		// The whole start-date area is hidden only when both dates are empty.
		if (commercialStartDate.isEmpty() && forceStartDate.isEmpty()) {
			((LinearLayout)findViewById(R.id.start_date_area)).setVisibility(View.GONE);
		}

		if (quote != null) {
			bindInsurance();
		}
	}

	/**
	 * Called only when quote is non-null. The force label shows the force amount and the tax as
	 * two currency-prefixed values separated by a slash.
	 */
	private void bindInsurance() {
		RelativeLayout itemAll = (RelativeLayout)findViewById(R.id.item_commercial_insurance);
		((TextView)findViewById(R.id.tv_company)).setText(CompanyRegistry.getCompanyNameById(quote.getCompany()));
		((TextView)findViewById(R.id.tv_update_time)).setText(updateTime + getResources().getString(R.string.customer_detail_buy));
		((TextView)findViewById(R.id.tv_total_price)).setText(currencySymbol + quote.getTotal());
		((TextView)findViewById(R.id.tv_force_price)).setText(currencySymbol + quote.getForce() + "/" + currencySymbol + quote.getTax());
		final LinearLayout commercialDetailArea = (LinearLayout) findViewById(R.id.commercial_detail_area);
		if (quote.isForceOnly()) {
			itemAll.setVisibility(View.GONE);
			commercialDetailArea.setVisibility(View.GONE);
		} else {
			// Clicking the commercial header toggles the detail area between GONE and VISIBLE and
			// swaps the expander icon to match. The area is captured as a final local so the
			// listener can use it.
			itemAll.setOnClickListener(new RelativeLayout.OnClickListener() {
				@Override
				public void onClick(View v) {
					ImageView expander = (ImageView)findViewById(R.id.iv_commercial_area_expander);
					if (commercialDetailArea.getVisibility() == View.GONE) {
						commercialDetailArea.setVisibility(View.VISIBLE);
						expander.setImageResource(R.drawable.expander_expand);
					} else if (commercialDetailArea.getVisibility() == View.VISIBLE) {
						commercialDetailArea.setVisibility(View.GONE);
						expander.setImageResource(R.drawable.expander_normal);
					}
				}
			});
			((TextView) findViewById(R.id.tv_commercial_price)).setText(currencySymbol + quote.getCommercialTotal());
			// The same rule applies to all three groups: add rows when the list has items,
			// otherwise hide that group's area.
			if (basicItems != null && basicItems.size() > 0)
				addPriceItems((LinearLayout) findViewById(R.id.basic_insurance_items_container), basicItems);
			else
				((LinearLayout)findViewById(R.id.basic_area)).setVisibility(View.GONE);
			if (plusItems != null && plusItems.size() > 0)
				addPriceItems((LinearLayout) findViewById(R.id.plus_insurance_items_container), plusItems);
			else
				((RelativeLayout)findViewById(R.id.plus_area)).setVisibility(View.GONE);
			if (sdewItems != null && sdewItems.size() > 0)
				addPriceItems((LinearLayout)findViewById(R.id.sdew_insurance_items_container), sdewItems);
			else
				((RelativeLayout)findViewById(R.id.sdew_area)).setVisibility(View.GONE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_detail_already_order);
		// Registering before the request is sent means a fast reply is not missed. onDestroy
		// removes the receiver.
		EventCenter.instance().addReceiver(this);
		// customer is dereferenced two lines below with no null check, so the starting intent must
		// carry this extra.
		customer = (CarOrder)getIntent().getSerializableExtra("EXTRA_KEY_CUSTOMER");
		initViews();
		ApiClient.getInstance().getCustomerDetailAlreadyOrder(customer.getOrderID());
		setMaskVisible(true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventCenter.instance().removeReceiver(this);
	}


	@Override
	public void onNotify(EventType what, List<Object> args) {
		switch (what) {
			case NO_RESPONSE:
				// Only clears the mask. Nothing is bound, so the screen keeps whatever the layout
				// shows by default.
				setMaskVisible(false);
				break;
			// The reply list is read by position: 0 is the quote, 1 and 2 are the order numbers, 3
			// is the update time, 4 and 5 are the start dates, and 6 to 8 are the item lists.
			// Index 9, the ID card number, is written into customer before binding so the ID row
			// can show it.
			case GET_CUSTOMER_DETAIL_ALREADY_ORDER:
				quote = (InsuranceQuote)args.get(0);
				commercialOrderNumber = (String) args.get(1);
				forceOrderNumber = (String) args.get(2);
				updateTime = (String) args.get(3);
				commercialStartDate = (String)args.get(4);
				forceStartDate = (String)args.get(5);
				basicItems = (List<CustomerDetailItem>) args.get(6);
				plusItems = (List<CustomerDetailItem>) args.get(7);
				sdewItems = (List<CustomerDetailItem>) args.get(8);
				customer.setIdCardNumber((String) args.get(9));
				bindCustomerAndOrder();
				setMaskVisible(false);
				break;
			default:
				break;
		}
	}
}
