/*
 * Lists the price items passed in through the intent, with one extra entry appended for a custom
 * price the user types, and sends the chosen one to the server through ApiClient. The activity
 * registers with EventCenter and gets the server's answer in onNotify. Submitting shows a mask
 * layout. A success event hides the mask, opens SolutionSelectActivity with the car and finishes.
 * A failure event only hides the mask, with a toast when the price submit fails. The selection is
 * kept both in the activity, for submitting, and in the adapter, for drawing check icons, and the
 * click handler updates both.
 */
package com.dorralia.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorralia.R;
import com.dorralia.event.EventCenter;
import com.dorralia.event.EventType;
import com.dorralia.event.NotifyReceiver;
import com.dorralia.im.chat.CustomerServiceDialog;
import com.dorralia.model2.PriceItem;
import com.dorralia.model2.VehicleInfo;
import com.dorralia.ui.widget.CustomerServiceView;
import com.dorralia.util.ApiClient;
import com.dorralia.util.ToastUtil;

import io.rong.imlib.model.Conversation;

import java.util.List;

public class CarTypeActivity extends BaseActivity implements NotifyReceiver {

	private VehicleInfo car;
	private List<PriceItem> cartypes;
	private LinearLayout maskLayout;
	private ListView cartypeList;
	private CarTypeAdapter adapter;
	private RelativeLayout priceInputLayout;
	private EditText priceEdit;
	/**
	 * Index into cartypes that the confirm button submits; the last index means the custom entry
	 * added in onCreate.
	 */
	private int selectedPosition = 0;

	private CustomerServiceView customerServiceView;

	private void setMaskVisible(boolean visible) {
		this.maskLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Accepts any number from 1 to 2000 inclusive: "2000" passes, while "0.5" and "2001" fail.
	 * Empty or non-numeric text makes parseDouble throw, so it also returns false.
	 */
	private boolean isPriceValid(String price) {
		try {
			double p = Double.parseDouble(price);
			if (p >= 1 && p <= 2000) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private void initViews() {
		TextView titleText = (TextView) findViewById(R.id.tv_title);
		titleText.setText(R.string.cartype_cartype);
		this.customerServiceView = (CustomerServiceView) findViewById(R.id.csv_connect_customer);
		customerServiceView.setUnreadMessageListener(this,Conversation.ConversationType.APP_PUBLIC_SERVICE, "");
		this.maskLayout = (LinearLayout) findViewById(R.id.cartype_mask);
		this.cartypeList = (ListView) findViewById(R.id.cartype_list);
		cartypeList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Relies on onCreate having filled cartypes from the intent extras before this runs.
		this.adapter = new CarTypeAdapter(CarTypeActivity.this, cartypes);
		if (adapter.getCount() > 0) {
			adapter.setSelectedPosition(0);
			// Invalidating makes the list redraw, so the check icon follows the adapter's new
			// selection.
			adapter.notifyDataSetInvalidated();
			selectedPosition = 0;
		}
		// The footer is added before setAdapter. Its row gets position cartypes.size(), which the
		// click handler below ignores.
		View footerView = getLayoutInflater().inflate(R.layout.cartype_list_footer, null);
		cartypeList.addFooterView(footerView);
		cartypeList.setAdapter(adapter);
		priceInputLayout = (RelativeLayout) findViewById(R.id.layout_price_input);
		priceEdit = (EditText) findViewById(R.id.et_price);
		cartypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position >= cartypes.size()) {
					return;
				}
				adapter.setSelectedPosition(position);
				adapter.notifyDataSetInvalidated();
				//价格输入框
				selectedPosition = position;
				// The last item is the custom entry. Choosing it shows the price box, and choosing
				// any other item hides the box and the soft keyboard.
				if (position == cartypes.size() - 1) {
					priceInputLayout.setVisibility(View.VISIBLE);
				} else {
					priceInputLayout.setVisibility(View.GONE);
					/*隐藏生成输入框*/
					InputMethodManager imm =(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
			}
		});

		ImageButton backBtn = (ImageButton) findViewById(R.id.btn_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.common_activity_finish_slide_in,
						R.anim.common_activity_finish_slide_out);
			}
		});
		//确定
		Button confirmBtn = (Button) findViewById(R.id.cartype_btn_ok);
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectedPosition != cartypes.size() - 1) {
					// 车型为系统返回
					PriceItem item = cartypes.get(selectedPosition);
					// Server prices are divided by 10000 before sending, so a price of "150000" is
					// sent as "15.0". The custom entry has an empty price but never reaches this
					// branch, because it is always the last index.
					Float assuranceFee = Float.valueOf(item.getPrice()) / 10000.0F;
					Float noAssuranceFee = Float.valueOf(item.getTaxPrice()) / 10000.0F;
					ApiClient.getInstance().updateCarType(String.valueOf(assuranceFee), String.valueOf(noAssuranceFee),item.getJsonStr());
					setMaskVisible(true);
				} else {
					// 车型为自定义，验证输入是否合法
					String carPrice = String.valueOf(priceEdit.getText().toString());
					if (!isPriceValid(carPrice)) {
						ToastUtil.showMessage(R.string.error_car_price_invalid);
						return;
					}
					// A custom price is sent as typed, without the division by 10000 used for
					// listed items.
					ApiClient.getInstance().updateCarPrice(carPrice);
					maskLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.customer_service_item);
		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				CustomerServiceDialog customerServiceDialog = new CustomerServiceDialog();
				customerServiceDialog.setConnectSuccessDialogDismiss(null, maskLayout);
				// Shows the mask and starts customer data only while the customer service view is
				// visible; otherwise it calls selectType instead.
				if(customerServiceView.getVisibility() == View.VISIBLE){
					setMaskVisible(true);
					customerServiceDialog.initCustomerData(view.getContext(), "4", Conversation.ConversationType.APP_PUBLIC_SERVICE, "",getString(R.string.customer), "");
				}else{
					customerServiceDialog.selectType(view.getContext(),"4");
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cartype);
		// Registered here and removed in onDestroy, so only a live activity gets the update
		// events.
		EventCenter.instance().addReceiver(this);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// The list from the extras is changed in place. Adding the custom item last is what
			// the "size() - 1" checks elsewhere depend on.
			cartypes = (List<PriceItem>) bundle.getSerializable("extra_key_cartype_list");
			car = (VehicleInfo) getIntent().getSerializableExtra("extra_key_car");
			//自定义类型
			PriceItem itemCustom = new PriceItem(getResources().getString(R.string.cartype_notfound), "", "", "");
			cartypes.add(itemCustom);
		}
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventCenter.instance().removeReceiver(this);
	}

	@Override
	public void onNotify(EventType eventType, List<Object> params) {
		switch (eventType) {
		case UPDATE_PRICE_SUCCESS:
			setMaskVisible(false);
			Intent intentPriceSubmit = new Intent(CarTypeActivity.this, SolutionSelectActivity.class);
			// When the intent carried no car, the car ApiClient holds as current is passed on
			// instead.
			if (car == null) {
				car = ApiClient.getInstance().getCurrentCar();
			}
			intentPriceSubmit.putExtra("extra_key_car", car);
			startActivity(intentPriceSubmit);
			overridePendingTransition(R.anim.common_activity_start_slide_in, R.anim.common_activity_start_slide_out);
			finish();
			break;
		case UPDATE_PRICE_FAILED:
			setMaskVisible(false);
			ToastUtil.showMessage(R.string.error_common_submit_failed);
			break;
		case UPDATE_CAR_TYPE_SUCCESS:
			setMaskVisible(false);
			Intent intent = new Intent(CarTypeActivity.this, SolutionSelectActivity.class);
			if (car == null) {
				car = ApiClient.getInstance().getCurrentCar();
			}
			intent.putExtra("extra_key_car", car);
			startActivity(intent);
			overridePendingTransition(R.anim.common_activity_start_slide_in, R.anim.common_activity_start_slide_out);
			finish();
			break;
		// A failed car type update only hides the mask, with no message, unlike a failed price
		// update.
		case UPDATE_CAR_TYPE_FAILED:
			setMaskVisible(false);
			break;
		default:
			break;
		}
	}

	/**
	 * Holds its own selection index, separate from the activity's field, so callers must set both
	 * and then invalidate.
	 */
	class CarTypeAdapter extends BaseAdapter {

		private LayoutInflater inflater = null;
		private List<PriceItem> cartypes = null;
		private int selectedPosition = 0;

		public CarTypeAdapter(Context context, List<PriceItem> list) {
			this.inflater = LayoutInflater.from(context);
			this.cartypes = list;
		}

		@Override
		public int getCount() {
			return cartypes.size();
		}

		@Override
		public Object getItem(int position) {
			return cartypes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;

			// A new row view is inflated only when none is recycled. The ViewHolder in the tag
			// saves repeating findViewById on reuse.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.cartype_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.checkIcon = (ImageView) convertView.findViewById(R.id.iv_check);
				viewHolder.descText = (TextView) convertView.findViewById(R.id.tv_des);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.checkIcon.setBackgroundResource(R.drawable.cartype_uncheck);
			// A row with a price shows name, three spaces, currency symbol and price. The custom
			// entry has an empty price, so it shows only its name.
			if (!cartypes.get(position).getPrice().isEmpty()) {
				viewHolder.descText.setText(new StringBuilder(String.valueOf(cartypes.get(position).getName())).append("   ")
						.append(getResources().getString(R.string.symbol_rmb)).append(cartypes.get(position).getPrice())
						.toString());
			} else {
				viewHolder.descText.setText(cartypes.get(position).getName());
			}

			((RelativeLayout) viewHolder.checkIcon.getParent()).setBackgroundColor(Color.TRANSPARENT);
			// Only the row that matches the adapter's selectedPosition gets the checked icon;
			// every other row is set back to unchecked.
			if (selectedPosition == position) {
				viewHolder.checkIcon.setBackgroundResource(R.drawable.cartype_check);
			} else {
				viewHolder.checkIcon.setBackgroundResource(R.drawable.cartype_uncheck);
			}
			return convertView;
		}

		public void setSelectedPosition(int position) {
			this.selectedPosition = position;
		}

		class ViewHolder {
			ImageView checkIcon;
			TextView descText;
		}
	}
}
