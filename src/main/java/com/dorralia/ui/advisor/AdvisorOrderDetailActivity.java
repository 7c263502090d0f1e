/*
 * Drives the order screen by request and event: every ApiClient call returns at once, and its
 * answer arrives later in onNotify. The activity receives those events because it registers with
 * EventCenter in onCreate and unregisters in onDestroy. The mask covers the screen from each
 * request until the detail or a NO_RESPONSE event arrives. Accepting or refusing reloads the
 * detail, so bindOrder may run several times and must reset what it builds; deleting closes the
 * screen.
 */
package com.dorralia.ui.advisor;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorralia.R;
import com.dorralia.event.EventCenter;
import com.dorralia.event.EventType;
import com.dorralia.event.NotifyReceiver;
import com.dorralia.model2.Order;
import com.dorralia.model2.OrderStatus;
import com.dorralia.ui.BaseActivity;
import com.dorralia.util.ApiClient;
import com.dorralia.util.DensityUtil;
import com.dorralia.util.ToastUtil;

import java.util.List;

/**
 * One advisor order, loaded by the id in "extra_key_advisor_order_id": number, status, reward,
 * request text, customer and pictures. An order waiting for the advisor can be accepted, or
 * refused with a reason; an expired order can be deleted from here.
 */
public class AdvisorOrderDetailActivity extends BaseActivity implements NotifyReceiver {
	/**
	 * Read once in onCreate and used by every request, so all actions on this screen target the
	 * same order.
	 */
	private String orderId;
	private LinearLayout maskView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advisor_order_detail);
		EventCenter.instance().addReceiver(this);
		orderId = getIntent().getStringExtra("extra_key_advisor_order_id");

		((TextView) findViewById(R.id.tv_title)).setText("订单详情");
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.order_detail_btn_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ApiClient.getInstance().deleteAdvisorOrder(orderId);
				// The mask stays up until DELETE_ORDER_SUCCESS closes the screen or NO_RESPONSE
				// hides it.
				setMaskVisible(true);
			}
		});
		findViewById(R.id.order_detail_btn_accept).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No reason is sent for acceptance; only refusal carries one.
				ApiClient.getInstance().processAdvisorOrder(orderId, OrderStatus.ONGOING.getValue(), null);
				setMaskVisible(true);
			}
		});
		findViewById(R.id.order_detail_btn_refuse).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final InputDialog.Builder builder = new InputDialog.Builder(AdvisorOrderDetailActivity.this);
				builder.setTitle("拒绝理由");
				builder.setHint("请输入拒绝理由");
				builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String reason = builder.getMessage().trim();
						// A blank or space-only reason returns before any request and before
						// dismiss.
						if (reason.isEmpty()) {
							ToastUtil.showMessage("请输入拒绝理由");
							return;
						}
						ApiClient.getInstance().processAdvisorOrder(orderId, OrderStatus.DENIED.getValue(), reason);
						setMaskVisible(true);
						dialog.dismiss();
					}
				});
				builder.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		});
		maskView = (LinearLayout) findViewById(R.id.mask);
		// The first load; the screen shows nothing of the order until this reply is bound.
		ApiClient.getInstance().getAdvisorOrderDetail(orderId);
		setMaskVisible(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering here stops events from reaching the views of a destroyed screen.
		EventCenter.instance().removeReceiver(this);
	}

	private void setMaskVisible(boolean visible) {
		maskView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onNotify(EventType eventType, List<Object> args) {
		switch (eventType) {
		case GET_ADVISOR_ORDER_DETAIL:
			// The mask is lowered even when the reply holds no order, which leaves the previous
			// content in place.
			setMaskVisible(false);
			Order order = (Order) args.get(0);
			if (order != null) {
				bindOrder(order);
			}
			break;
		case PROCESS_ORDER_SUCCESS:
			// The mask stays up through this second request and falls when the fresh detail
			// arrives, so the buttons update to the new status.
			ApiClient.getInstance().getAdvisorOrderDetail(orderId);
			break;
		case DELETE_ORDER_SUCCESS:
			finish();
			break;
		case NO_RESPONSE:
			setMaskVisible(false);
			break;
		default:
			break;
		}
	}

	private void bindOrder(Order order) {
		((TextView) findViewById(R.id.order_detail_number)).setText(order.getOrderNumber());
		((TextView) findViewById(R.id.order_detail_status)).setText(order.getOrderStatusDes());
		((TextView) findViewById(R.id.order_detail_money)).setText(String.format(getResources().getString(R.string.advisor_mytask_money), order.getMoney()));
		((TextView) findViewById(R.id.order_detail_content)).setText(order.getContent());
		((TextView) findViewById(R.id.order_detail_customer)).setText(order.getCustomerName() + " " + order.getCustomerMobile());
		((Button) findViewById(R.id.order_detail_btn_delete)).setVisibility(order.getExpired() ? View.VISIBLE : View.GONE);
		// Accept and refuse show only while the order is TB_PROCESS and not expired; delete shows
		// exactly when the order is expired, so an expired order offers only delete.
		int waiting = order.getOrderStatus() == OrderStatus.TB_PROCESS && !order.getExpired() ? View.VISIBLE : View.GONE;
		findViewById(R.id.order_detail_btn_accept).setVisibility(waiting);
		findViewById(R.id.order_detail_btn_refuse).setVisibility(waiting);

		LinearLayout pictures = (LinearLayout) findViewById(R.id.order_detail_pictures);
		// Cleared first because a reload after accept or refuse binds again and would otherwise
		// append a second set of pictures.
		pictures.removeAllViews();
		// Square side for each thumbnail, used as both width and height.
		int size = DensityUtil.getPixelValue(80);
		for (String url : order.getImgUrlList()) {
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(size, size));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ImageLoader.getInstance().displayImage(url, imageView);
			pictures.addView(imageView);
		}
	}
}
