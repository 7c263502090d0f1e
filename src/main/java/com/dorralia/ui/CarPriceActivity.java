/*
 * A screen that collects a car price, checks that it lies between 1 and 2000, sends it through
 * ApiClient and then waits for an outcome event from EventCenter. The activity registers as a
 * receiver in onCreate and unregisters in onDestroy. A touch-blocking mask is shared by the submit
 * button, the customer-service dialog and the failure handler, so input is held while a request or
 * connection is pending.
 */
package com.dorralia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorralia.R;
import com.dorralia.event.EventCenter;
import com.dorralia.event.EventType;
import com.dorralia.event.NotifyReceiver;
import com.dorralia.im.chat.CustomerServiceDialog;
import com.dorralia.model2.VehicleInfo;
import com.dorralia.ui.widget.CustomerServiceView;
import com.dorralia.util.ApiClient;
import com.dorralia.util.ToastUtil;

import io.rong.imlib.model.Conversation;

import java.util.List;

public class CarPriceActivity extends BaseActivity implements NotifyReceiver {

	private CustomerServiceView customerService;
	private LinearLayout maskLayout;

	/**
	 * Any text that Double.parseDouble rejects, such as empty input or letters, is caught and
	 * yields false. Both bounds are inclusive: "1" and "2000" pass, while "0.5" and "2000.01"
	 * fail. "NaN" parses but fails both comparisons.
	 */
	private boolean isValidPrice(String price) {
		try {
			double priceDb = Double.parseDouble(price);
			if (priceDb >= 1 && priceDb <= 2000) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private void initViews() {
		((TextView) findViewById(R.id.tv_title)).setText(R.string.carprice_carprice);
		customerService = (CustomerServiceView) findViewById(R.id.csv_connect_customer);
		customerService.setUnreadMessageListener(this, Conversation.ConversationType.APP_PUBLIC_SERVICE, "");
		maskLayout = (LinearLayout) findViewById(R.id.carprice_mask);

		// The mask swallows all touches while it is shown
		maskLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes every event, so views under the mask receive nothing.
				return true;
			}
		});

		((RelativeLayout) findViewById(R.id.customer_service_item)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomerServiceDialog dialog = new CustomerServiceDialog();
				dialog.setConnectSuccessDialogDismiss(null, maskLayout);
				// When the customer-service view is visible, the mask goes up before
				// initCustomerData connects. Otherwise only selectType runs, and the mask stays as
				// it was.
				if (customerService.getVisibility() == View.VISIBLE) {
					maskLayout.setVisibility(View.VISIBLE);
					dialog.initCustomerData(v.getContext(), "5", Conversation.ConversationType.APP_PUBLIC_SERVICE, "", getString(R.string.customer), "");
				} else {
					dialog.selectType(v.getContext(), "5");
				}
			}
		});

		((ImageButton) findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.common_activity_finish_slide_in, R.anim.common_activity_finish_slide_out);
			}
		});

		((Button) findViewById(R.id.carprice_btn_submit)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String carPrice = String.valueOf(((EditText) findViewById(R.id.carprice_et_price)).getText().toString());
				if (!isValidPrice(carPrice)) {
					ToastUtil.showMessage(R.string.error_car_price_invalid);
					return;
				}
				ApiClient.getInstance().updateCarPrice(carPrice);
				// The mask is raised after the request is issued. onNotify hides it on
				// UPDATE_PRICE_FAILED. On success the activity finishes instead.
				maskLayout.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_carprice);
		// Registration happens before the views exist and is undone in onDestroy, so the center
		// stops notifying this activity once it is destroyed.
		EventCenter.instance().addReceiver(this);
		initViews();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventCenter.instance().removeReceiver(this);
	}



	@Override
	public void onNotify(EventType type, List<Object> args) {
		switch (type) {
			case UPDATE_PRICE_SUCCESS:
				Intent intent = new Intent(this, SolutionSelectActivity.class);
				// The vehicle extra this activity received is forwarded unchanged under the same
				// key, or null if it was absent.
				intent.putExtra("extra_key_car", (VehicleInfo) getIntent().getSerializableExtra("extra_key_car"));
				startActivity(intent);
				overridePendingTransition(R.anim.common_activity_start_slide_in, R.anim.common_activity_start_slide_out);
				// Finishing after startActivity keeps this screen off the back stack, so back from
				// the next screen skips it.
				finish();
				break;
			case UPDATE_PRICE_FAILED:
				ToastUtil.showMessage(R.string.error_common_submit_failed);
				maskLayout.setVisibility(View.GONE);
				break;
			default:
				break;
		}

	}
}
