/*
 * Shows a breakdown of the wallet's frozen amount as an expandable list: two fixed header groups
 * (a rules link and the frozen amount), then one group per recommended customer, with that
 * customer's orders as children. showFooterLoading(true) asks ApiClient for a page. The result
 * comes back later through EventCenter into onNotify, which appends customers to frozenDetails,
 * moves pageOffset forward and refreshes the adapter. When the list stops scrolling at its bottom,
 * the next page is requested. Once the first row scrolls off, a pinned amount bar appears.
 */
package com.dorralia.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorralia.R;
import com.dorralia.event.EventCenter;
import com.dorralia.event.EventType;
import com.dorralia.event.NotifyReceiver;
import com.dorralia.model.OrderInfo;
import com.dorralia.model.RecommendedCustomer;
import com.dorralia.model2.Wallet;
import com.dorralia.ui.widget.CustomDialog;
import com.dorralia.util.ApiClient;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class WalletFrozenDetailActivity extends BaseActivity implements
		AbsListView.OnScrollListener, NotifyReceiver {

	/**
	 * The footer's views are looked up again on each showFooterLoading call. onScrollStateChanged
	 * reads the spinner's visibility to tell whether a request is still pending.
	 */
	private TextView footerTextView;
	private LinearLayout footerLoadingLayout;

	private List<RecommendedCustomer> frozenDetails;
	private ExpandableListView detailListView;
	private ExpandableAdapter adapter;

	private View footerView;
	/**
	 * Starts true so the first bottom-of-list scroll can load. onNotify then sets it from the size
	 * of the last page.
	 */
	private boolean hasMore = true;
	/**
	 * The offset sent with the next request. onNotify adds pageSize after each page arrives, so
	 * requests go out at 0, 10, 20 and so on.
	 */
	private int pageOffset = 0;
	private final int pageSize = 10;

	/**
	 * Passing true shows the spinner and sends a request for the current offset. Passing false
	 * shows the footer text instead. The spinner's visibility also stops a second request while
	 * one is pending.
	 */
	private void showFooterLoading(boolean show) {
		footerLoadingLayout = (LinearLayout) footerView
				.findViewById(R.id.common_listview_footer_loading);
		footerTextView = (TextView) footerView
				.findViewById(R.id.common_listview_footer_textview);
		if (show) {
			footerLoadingLayout.setVisibility(View.VISIBLE);
			footerTextView.setVisibility(View.GONE);

			// The call returns before data arrives. The page is delivered through onNotify.
			ApiClient.getInstance().getWalletFrozenDetails(pageOffset, pageSize);
		} else {
			footerLoadingLayout.setVisibility(View.GONE);
			footerTextView.setVisibility(View.VISIBLE);
		}
	}

	private void initViews() {
		frozenDetails = new ArrayList<RecommendedCustomer>();

		TextView titleText = (TextView) findViewById(R.id.tv_title);
		titleText.setText(R.string.frozendetail_title);

		detailListView = (ExpandableListView) findViewById(R.id.frozendetail_elv);

		footerView = (RelativeLayout) getLayoutInflater().inflate(
				R.layout.common_listview_footer_auto_loading, null);

		// The footer is added before setAdapter, which older Android versions require for list
		// footers.
		detailListView.addFooterView(footerView);
		detailListView.setOnScrollListener(this);

		adapter = new ExpandableAdapter();
		detailListView.setAdapter(adapter);
		detailListView.setGroupIndicator(null);

		// Sends the request for the first page. It must come after footerView is inflated, because
		// showFooterLoading looks up views inside it.
		showFooterLoading(true);

		// The launching intent must carry the Wallet under this key. getFrozen is formatted to two
		// decimals, so 12.5 becomes "12.50" inside the balance string.
		Wallet walletInfo = (Wallet) getIntent().getSerializableExtra(
				"extra_key_wallet_info");

		TextView txt_frozenAmount = (TextView) findViewById(R.id.frozendetail_tv_frozen_amount_suspension);
		txt_frozenAmount.setText(String.format(getResources().getString(
				R.string.mywallet_balance_value),
				String.format("%.2f", walletInfo.getFrozen())));

		ImageButton ibBack = (ImageButton) findViewById(R.id.btn_back);
		ibBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.common_activity_finish_slide_in,
						R.anim.common_activity_finish_slide_out);
			}
		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallet_frozen_details);

		// Registered before initViews because initViews sends the first request, whose response
		// arrives as an event.
		EventCenter.instance().addReceiver(this);
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops events from reaching this destroyed activity.
		EventCenter.instance().removeReceiver(this);
	}

	/**
	 * Group positions 0 and 1 are headers. Position n from 2 upward maps to frozenDetails.get(n -
	 * 2), so group 3 is the second customer.
	 */
	private class ExpandableAdapter extends BaseExpandableListAdapter implements
			View.OnClickListener {
		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		public Object getChild(int groupPosition, int childPosition) {

			// Subtracting 2 skips the two header groups, as in every customer lookup in this
			// adapter.
			RecommendedCustomer pd = frozenDetails.get(groupPosition - 2);

			List<OrderInfo> orderList = pd.getOrderInfo();

			return orderList.get(childPosition);
		}

		/**
		 * The child id is only its index, so it is unique only within one group.
		 */
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		public View getChildView(int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			RecommendedCustomer pd = frozenDetails.get(groupPosition - 2);
			List<OrderInfo> orderList = pd.getOrderInfo();
			OrderInfo order = orderList.get(childPosition);

			OrderHolder holder = null;
			// A recycled view is reused only if it is a LinearLayout tagged with an OrderHolder;
			// otherwise a fresh child layout is inflated.
			if (convertView != null && convertView instanceof LinearLayout
					&& convertView.getTag(R.id.tv_order_info_reward) != null) {
				holder = (OrderHolder) convertView.getTag(R.id.tv_order_info_reward);
			} else {
				convertView = LayoutInflater.from(WalletFrozenDetailActivity.this).inflate(
						R.layout.wallet_detail_expandeble_child_layout, null);
				holder = new OrderHolder(convertView);
			}

			holder.reward.setText(order.getTitle());
			holder.money.setText(order.getRefund() + "元");
			holder.status.setText(order.getStatus());
			// A status that exactly matches the literal gets red text (0xffdf4242); any other
			// status gets blue (0xff42cbdf).
			if (!TextUtils.isEmpty(order.getStatus().trim())
					&& order.getStatus().equals("已激活")) {
				holder.status.setTextColor(0xffdf4242);
			} else {
				holder.status.setTextColor(0xff42cbdf);
			}
			holder.validityDate.setText(order.getDeadline());

			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// The two header groups have no children, so positions 0 and 1 return 0.
			int parentIndex = groupPosition - 2;
			if (parentIndex < 0) {
				return 0;
			}

			RecommendedCustomer pd = frozenDetails.get(groupPosition - 2);
			return pd.getOrderInfo().size();
		}

		public Object getGroup(int groupPosition) {
			return frozenDetails.get(groupPosition - 2);
		}

		public int getGroupCount() {
			// two header groups (rule area and frozen amount) precede the customers
			int groupCount = frozenDetails == null ? 2
					: frozenDetails.size() + 2;

			return groupCount;
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		/**
		 * Each of the three branches checks its own tag key and layout type. A recycled view from
		 * another kind of row therefore fails the check and is inflated fresh instead of being
		 * cast to the wrong holder.
		 */
		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (groupPosition == 0) {
				RuleHolder holder = null;
				if (convertView != null && convertView instanceof LinearLayout
						&& convertView.getTag(R.id.frozendetail_rule_area) != null) {
					holder = (RuleHolder) convertView.getTag(R.id.frozendetail_rule_area);
				} else {
					convertView = View.inflate(parent.getContext(),
							R.layout.wallet_frozen_head, null);
					holder = new RuleHolder(convertView);
				}

				// The click is routed to this adapter's onClick, which opens the rules page.
				holder.ruleArea.setOnClickListener(this);
			} else if (groupPosition == 1) {
				AmountHolder holder = null;
				if (convertView != null && convertView instanceof LinearLayout
						&& convertView.getTag(R.id.frozendetail_tv_frozen_amount) != null) {
					holder = (AmountHolder) convertView.getTag(R.id.frozendetail_tv_frozen_amount);
				} else {
					convertView = View.inflate(parent.getContext(),
							R.layout.wallet_frozen_display, null);
					holder = new AmountHolder(convertView);
				}

				// The wallet extra is read again on every bind of the amount header.
				Wallet walletInfo = (Wallet) getIntent().getSerializableExtra(
						"extra_key_wallet_info");

				holder.amount.setText(String.format(getResources().getString(
						R.string.mywallet_balance_value),
						String.format("%.2f", walletInfo.getFrozen())));
			} else {
				final RecommendedCustomer customer = frozenDetails
						.get(groupPosition - 2);

				GroupHolder holder = null;
				if (convertView != null && convertView instanceof RelativeLayout
						&& convertView.getTag(R.id.tv_wallet_date) != null) {
					holder = (GroupHolder) convertView.getTag(R.id.tv_wallet_date);

				} else {
					convertView = LayoutInflater.from(
							WalletFrozenDetailActivity.this).inflate(
							R.layout.wallet_detail_expandeble_parent_layout, null);
					holder = new GroupHolder(convertView);
				}

				holder.date.setText(customer.getRecommend_time());
				holder.name.setText(customer.getRealname());

				// A new listener is set on every bind and captures this row's customer. This way,
				// a recycled view dials the number of the customer it currently shows.
				holder.phone.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(
								WalletFrozenDetailActivity.this);
						builder.setMessage(getResources().getString(
								R.string.pricedetail_alert_phone)
								+ customer.getMobile());

						builder.setPositiveButton(R.string.common_ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										Intent intent = new Intent(
												Intent.ACTION_DIAL);
										// The trimmed number is URI-encoded into a tel: URI.
										// ACTION_DIAL opens the dialer with the number filled in
										// and does not place the call.
										intent.setData(Uri.parse("tel:"
												+ Uri.encode(customer
														.getMobile().trim())));
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										startActivity(intent);

										dialog.dismiss();
									}
								});
						builder.setNegativeButton(R.string.common_cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						builder.create().show();
					}
				});

				holder.total.setText("￥" + customer.getTotal());

				// The arrow icon follows the group's expanded state, so it must be reset on every
				// bind of a recycled view.
				if (isExpanded) {
					holder.expand
							.setBackgroundResource(R.drawable.wallet_expand_rotate_icon);
				} else {
					holder.expand
							.setBackgroundResource(R.drawable.wallet_expand_icon);
				}
			}

			return convertView;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.frozendetail_rule_area:
				Intent intent = new Intent(WalletFrozenDetailActivity.this,
						WebViewActivity.class);
				intent.putExtra("extra_key_webview_title",
						getResources().getString(
								R.string.frozendetail_active_rule));
				intent.putExtra("extra_key_webview_url",
						"https://www.app.example/qa/actintegralrule.html");
				startActivity(intent);
				overridePendingTransition(
						R.anim.common_activity_start_slide_in,
						R.anim.common_activity_start_slide_out);
				break;
			}
		}
	}

	/**
	 * The xUtils inject call fills the annotated fields from the row's views. The holder is stored
	 * under the tv_wallet_date tag key, which getGroupView checks when recycling.
	 */
	private class GroupHolder {
		@ViewInject(R.id.tv_wallet_date)
		TextView date;
		@ViewInject(R.id.tv_wallet_name)
		TextView name;
		@ViewInject(R.id.tv_wallet_total)
		TextView total;
		@ViewInject(R.id.iv_wallet_expand)
		ImageView expand;
		@ViewInject(R.id.iv_wallet_phone_number)
		ImageView phone;

		public GroupHolder(View view) {
			x.view().inject(this, view);
			view.setTag(R.id.tv_wallet_date, this);
		}
	}

	/**
	 * Stored under the tv_order_info_reward tag key, which getChildView checks when recycling.
	 */
	private class OrderHolder {
		@ViewInject(R.id.tv_order_info_reward)
		TextView reward;
		@ViewInject(R.id.tv_order_info_money)
		TextView money;
		@ViewInject(R.id.tv_order_info_status)
		TextView status;
		@ViewInject(R.id.tv_order_info_validity_date)
		TextView validityDate;

		public OrderHolder(View view) {
			x.view().inject(this, view);
			view.setTag(R.id.tv_order_info_reward, this);
		}
	}

	/**
	 * Holds the clickable rule area of header group 0, tagged under its own id.
	 */
	private class RuleHolder {
		@ViewInject(R.id.frozendetail_rule_area)
		private LinearLayout ruleArea;

		public RuleHolder(View view) {
			x.view().inject(this, view);
			view.setTag(R.id.frozendetail_rule_area, this);
		}
	}

	/**
	 * Holds the amount text of header group 1, tagged under its own id.
	 */
	private class AmountHolder {
		@ViewInject(R.id.frozendetail_tv_frozen_amount)
		private TextView amount;

		public AmountHolder(View view) {
			x.view().inject(this, view);
			view.setTag(R.id.frozendetail_tv_frozen_amount, this);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The pinned bar shows once the first visible item is at position 1 or later, meaning the
		// rules header has scrolled off. Otherwise it is hidden.
		LinearLayout showTitleLL = (LinearLayout) this
				.findViewById(R.id.ll_frozendetail_tv_frozen_amount_suspension);

		if (firstVisibleItem >= 1) {
			showTitleLL.setVisibility(View.VISIBLE);
		} else {
			showTitleLL.setVisibility(View.GONE);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Acts only when scrolling stops. The footer is the last item, so a last visible position
		// of count - 1 means the footer is on screen. A hidden spinner means no request is
		// pending.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (view.getLastVisiblePosition() == view.getCount() - 1
					&& footerLoadingLayout.getVisibility() != View.VISIBLE) {
				if (hasMore) {
					// When hasMore is true, the text is set to the load-more message but stays
					// hidden behind the spinner until the page arrives.
					this.footerTextView.setText(getString(R.string.common_load_more));
					showFooterLoading(true);
				} else {
					this.footerTextView.setText(getString(R.string.common_no_more));
					showFooterLoading(false);
				}
			}
		}
	}

	@Override
	public void onNotify(EventType eventType, List<Object> params) {
		switch (eventType) {
		
		case GET_WALLET_INCOME_DETAILS:
			// The first parameter is cast to a list of customers without a type check.
			List<RecommendedCustomer> recommendCustomerList = (List<RecommendedCustomer>) params
					.get(0);
			// A full page means there may be more. For example, 10 customers sets hasMore to true,
			// while 7 or a null list sets it to false.
			if (recommendCustomerList != null
					&& recommendCustomerList.size() >= pageSize) {
				hasMore = true;
			} else {
				hasMore = false;
			}

			if (recommendCustomerList != null) {
				for (RecommendedCustomer item : recommendCustomerList) {
					frozenDetails.add(item);
				}
			}
			// The offset moves forward by pageSize even when the page is short or null.
			pageOffset += pageSize;
			adapter.notifyDataSetChanged();
			showFooterLoading(false);
			break;

		// Only the footer is reset. pageOffset and hasMore stay the same, so the next idle scroll
		// at the bottom requests the same page again.
		case NO_RESPONSE:
			showFooterLoading(false);
			break;

		default:
			break;
		}
	}
}
