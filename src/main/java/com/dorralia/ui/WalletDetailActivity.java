/*
 * Shows a wallet's income and outgoing cash-flow records as two paged lists, switched by two radio
 * buttons. onCreate registers for events, asks ApiClient for the first page of both lists, then
 * calls initViews to wire adapters, footers and listeners. Responses come back through onNotify,
 * which appends records, moves that list's offset forward and clears its hasMore flag on a short
 * page. Tab switches and scrolling to the footer call loadIncome or loadOutcome, which show the
 * footer spinner and request the next page, or show the footer text when nothing is requested.
 */
package com.dorralia.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorralia.R;
import com.dorralia.event.EventCenter;
import com.dorralia.event.EventType;
import com.dorralia.event.NotifyReceiver;
import com.dorralia.model2.CashFlow;
import com.dorralia.util.ApiClient;

import java.util.ArrayList;
import java.util.List;

public class WalletDetailActivity extends BaseActivity implements NotifyReceiver {

	private ListView incomeListView;
	private ListView outcomeListView;

	private List<CashFlow> incomeList = new ArrayList<CashFlow>();
	private List<CashFlow> outcomeList = new ArrayList<CashFlow>();

	private IncomeAdapter incomeAdapter;
	private OutcomeAdapter outcomeAdapter;

	private RelativeLayout incomeFooter;
	private RelativeLayout outcomeFooter;

	/**
	 * Starts true so the first tab switch or scroll asks for data; only onNotify changes it, after
	 * a response arrives.
	 */
	private boolean incomeHasMore = true;
	private boolean outcomeHasMore = true;

	// offsets into the income / outcome records already loaded
	private int incomePage = 0;
	private int outcomePage = 0;
	/**
	 * Each request asks for this many records; a response with fewer ends paging for that list.
	 */
	private final int pageSize = 10;

	/**
	 * showOutcome comes from an intent extra and picks which list is shown first.
	 */
	private void initViews(boolean showOutcome) {
		((TextView) findViewById(R.id.tv_title)).setText(R.string.walletdetail_title);
		((ImageButton) findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.common_activity_finish_slide_in, R.anim.common_activity_finish_slide_out);
			}
		});

		final RadioButton incomeButton = (RadioButton) findViewById(R.id.walletdetail_btn_income);
		final RadioButton expenseButton = (RadioButton) findViewById(R.id.walletdetail_btn_expense);

		incomeListView = (ListView) findViewById(R.id.income_listview);
		outcomeListView = (ListView) findViewById(R.id.outcome_listview);

		incomeAdapter = new IncomeAdapter(this);
		// Inflated without a parent and added before setAdapter, since older ListView versions
		// reject addFooterView once an adapter is set.
		incomeFooter = (RelativeLayout) getLayoutInflater().inflate(R.layout.common_listview_footer_auto_loading, null);
		incomeListView.addFooterView(incomeFooter);
		incomeListView.setAdapter(incomeAdapter);

		outcomeAdapter = new OutcomeAdapter(this);
		outcomeFooter = (RelativeLayout) getLayoutInflater().inflate(R.layout.common_listview_footer_auto_loading, null);
		outcomeListView.addFooterView(outcomeFooter);
		outcomeListView.setAdapter(outcomeAdapter);

		incomeButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (buttonView == incomeButton && isChecked) {
					incomeListView.setVisibility(View.VISIBLE);
					outcomeListView.setVisibility(View.GONE);
					// Requests only when the list is still empty and more may exist. Otherwise it
					// just shows the footer text, and later pages come from the scroll listener.
					if (incomeHasMore && incomeList.size() == 0) {
						loadIncome(true);
					} else {
						loadIncome(false);
					}
				}
			}

		});

		expenseButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (buttonView == expenseButton && isChecked) {
					incomeListView.setVisibility(View.GONE);
					outcomeListView.setVisibility(View.VISIBLE);
					if (outcomeHasMore && outcomeList.size() == 0) {
						loadOutcome(true);
					} else {
						loadOutcome(false);
					}
				}
			}

		});

		// 默认切换到income
		if (!showOutcome) {
			// Requests offset 0 again after onCreate's request. Once the first response with
			// records advances incomePage, the duplicate's page no longer matches and onNotify
			// drops it.
			loadIncome(true);
		} else {
			// Checking the button fires the expense listener, which shows the outgoing list and
			// calls loadOutcome.
			expenseButton.setChecked(true);
		}

		incomeListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// getCount includes the footer. With 10 records the count is 11, so this fires
				// when position 10, the footer, is the last visible item and scrolling has
				// stopped.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == (view.getCount() - 1)) {
					if (incomeHasMore) {
						loadIncome(true);
					} else {
						loadIncome(false);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

		outcomeListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == (view.getCount() - 1)) {
					if (outcomeHasMore) {
						loadOutcome(true);
					} else {
						loadOutcome(false);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

	}

	/**
	 * With isLoading true it shows the spinner and requests pageSize records starting at
	 * incomePage. The result arrives later in onNotify. With false it only shows the footer text.
	 */
	private void loadIncome(boolean isLoading) {
		LinearLayout layout = (LinearLayout) incomeFooter.findViewById(R.id.common_listview_footer_loading);
		TextView textView = (TextView) incomeFooter.findViewById(R.id.common_listview_footer_textview);

		if (isLoading) {
			layout.setVisibility(View.VISIBLE);
			textView.setVisibility(View.GONE);
			ApiClient.getInstance().getWalletInDetails(incomePage, pageSize);
		} else {
			layout.setVisibility(View.GONE);
			textView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Same as loadIncome, but for the outgoing footer and offset.
	 */
	private void loadOutcome(boolean isLoading) {
		LinearLayout layout = (LinearLayout) outcomeFooter.findViewById(R.id.common_listview_footer_loading);
		TextView textView = (TextView) outcomeFooter.findViewById(R.id.common_listview_footer_textview);

		if (isLoading) {
			layout.setVisibility(View.VISIBLE);
			textView.setVisibility(View.GONE);
			ApiClient.getInstance().getWalletOutDetails(outcomePage, pageSize);
		} else {
			layout.setVisibility(View.GONE);
			textView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registers before the requests below so their responses reach onNotify. onDestroy removes
		// the registration.
		EventCenter.instance().addReceiver(this);
		setContentView(R.layout.activity_wallet_details);

		ApiClient.getInstance().getWalletInDetails(incomePage, pageSize);
		ApiClient.getInstance().getWalletOutDetails(outcomePage, pageSize);

		initViews(getIntent().getBooleanExtra("extra_key_wallet_DETAIL_SHOW_OUT", false));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventCenter.instance().removeReceiver(this);
	}

	@Override
	public void onNotify(EventType eventType, List<Object> params) {
		switch (eventType) {
		case GET_WALLET_INCOME_DETAILS:
			List<CashFlow> list = (List<CashFlow>) params.get(0);
			int page = (Integer) params.get(1);

			// ignore responses that do not match the current offset
			if (list == null || page != incomePage) {
				return;
			}

			for (CashFlow cf : list) {
				incomeList.add(cf);
			}

			// The offset grows by the number of records received, not by one page. For example, 10
			// records at offset 0 give 10. A later reply of 4 records at offset 10 gives 14 and
			// ends paging.
			incomePage += list.size();

			// A short page means the server has no more records. loadIncome(false) swaps the
			// spinner for the footer text.
			if (list.size() < pageSize) {
				incomeHasMore = false;
				loadIncome(false);
			} else {
				// A full page keeps paging on. The spinner stays until the next scroll to the
				// footer issues the request.
				incomeHasMore = true;
			}
			incomeAdapter.notifyDataSetChanged();
			break;
		case GET_WALLET_OUTCOME_DETAILS:
			list = (List<CashFlow>) params.get(0);
			page = (Integer) params.get(1);

			// Same guard as for income: a null list or a reply for an older offset is discarded
			// without touching state.
			if (list == null || page != outcomePage) {
				return;
			}

			for (CashFlow cf : list) {
				outcomeList.add(cf);
			}

			outcomePage += list.size();

			if (list.size() < pageSize) {
				outcomeHasMore = false;
				loadOutcome(false);
			} else {
				outcomeHasMore = true;
			}
			outcomeAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	/**
	 * Reads the activity's incomeList directly, so each change to that list must be followed by
	 * notifyDataSetChanged, as onNotify does.
	 */
	private class IncomeAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public IncomeAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return incomeList.size();
		}

		@Override
		public Object getItem(int position) {
			return incomeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final IncomeViewHolder holder;
			// A recycled row without a holder tag is inflated fresh, so each row always carries a
			// holder when it is reused.
			if (convertView == null || convertView.getTag() == null) {
				holder = new IncomeViewHolder();
				convertView = inflater.inflate(R.layout.wallet_detail_in_item, null);

				holder.typeView = (TextView) convertView.findViewById(R.id.tv_type);
				holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
				holder.amountView = (TextView) convertView.findViewById(R.id.tv_amount);
				holder.onWayView = (TextView) convertView.findViewById(R.id.tv_onway);
				holder.descView = (TextView) convertView.findViewById(R.id.tv_desc);

				convertView.setTag(holder);
			} else {
				holder = (IncomeViewHolder) convertView.getTag();
			}

			final CashFlow cf = incomeList.get(position);
			holder.typeView.setText(cf.getType());
			String time = cf.getTime();
			holder.timeView.setText(time);

			if (cf.getDesc() != null) {
				holder.descView.setText(cf.getDesc());
			}
			if (cf.getAmount() > 0) {
				holder.amountView.setText(String.format("%.2f", cf.getAmount()));
			} else {
				holder.amountView.setText(String.format("%.2f", cf.getAmount()));
			}
			// Rows whose money is still on its way show the marker and a greyed amount. The else
			// branch restores normal colours, because recycled rows may still carry the grey
			// styling.
			if (cf.isOnWay()) {
				holder.onWayView.setVisibility(View.VISIBLE);
				holder.amountView.setBackgroundColor(Color.parseColor("#ededed"));
				holder.amountView.setTextColor(Color.parseColor("#c0c0c0"));
			} else {
				holder.onWayView.setVisibility(View.GONE);
				holder.amountView.setBackgroundColor(Color.parseColor("#ffffff"));
				holder.amountView.setTextColor(getResources().getColor(R.color.common_gray_text));
			}
			return convertView;
		}

		public final class IncomeViewHolder {
			public TextView typeView;
			public TextView timeView;
			public TextView amountView;
			public TextView onWayView;
			public TextView descView;
		}
	}

	/**
	 * Reads the activity's outcomeList directly. Unlike income rows, its rows also show a status
	 * and have no on-way styling.
	 */
	private class OutcomeAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public OutcomeAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return outcomeList.size();
		}

		@Override
		public Object getItem(int position) {
			return outcomeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final OutcomeViewHolder holder;
			if (convertView == null || convertView.getTag() == null) {
				holder = new OutcomeViewHolder();
				convertView = inflater.inflate(R.layout.wallet_detail_out_item, null);

				holder.typeView = (TextView) convertView.findViewById(R.id.tv_type);
				holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
				holder.amountView = (TextView) convertView.findViewById(R.id.tv_amount);
				holder.statusView = (TextView) convertView.findViewById(R.id.tv_status);
				holder.descView = (TextView) convertView.findViewById(R.id.tv_desc);

				convertView.setTag(holder);
			} else {
				holder = (OutcomeViewHolder) convertView.getTag();
			}

			final CashFlow cf = outcomeList.get(position);
			holder.typeView.setText(cf.getType());
			holder.statusView.setText(cf.getStatus());
			String time = cf.getTime();
			holder.timeView.setText(time);

			// Formats the amount to two decimals using the device's default locale.
			holder.amountView.setText(String.format("%.2f", cf.getAmount()));
			holder.descView.setText((cf.getDesc()));

			return convertView;
		}

		public final class OutcomeViewHolder {
			public TextView typeView;
			public TextView timeView;
			public TextView amountView;
			public TextView statusView;
			public TextView descView;
		}
	}

}
