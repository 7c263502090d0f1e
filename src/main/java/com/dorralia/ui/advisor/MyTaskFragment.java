/*
 * Shows an advisor's orders in a paged list with three tabs chosen by radio buttons, asking
 * ApiClient for pages and getting the results back through EventCenter in onNotify. A tab click,
 * or onResume through reloadOrders, sets pageOffset to 0, clears orderList and asks for the first
 * page with tab code 0, 1 or 2. onNotify appends a page only if its offset and tab code match the
 * current state, then moves pageOffset forward and sets the footer. The fragment listens for
 * events from onCreateView until onDestroyView.
 */
package com.dorralia.ui.advisor;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorralia.R;
import com.dorralia.event.EventCenter;
import com.dorralia.event.EventType;
import com.dorralia.event.NotifyReceiver;
import com.dorralia.model2.Order;
import com.dorralia.model2.OrderStatus;
import com.dorralia.util.ApiClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MyTaskFragment extends Fragment implements NotifyReceiver{

	private View rootView;
	
	private List<Order> orderList;
	
	private TaskAdapter adapter;
	private ListView listView;

	private LinearLayout maskLayout;
	
	/**
	 * Number of orders loaded so far for the current tab. It is the offset of the next request and
	 * the value that replies must match; for example, after two full pages it is 20.
	 */
	private int pageOffset = 0;
	private final int pageSize = 10;
	
	private View footerView;
	
	private RadioButton tbdRadio;
	private RadioButton processingRadio;
	private RadioButton finishedRadio;
	
	/**
	 * Looks up the mask view if it is still null, so it works even if initViews has not stored it.
	 */
	private void setMaskVisible(boolean yes) {
		if(maskLayout == null)
			maskLayout = (LinearLayout) rootView.findViewById(R.id.advisor_mytask_mask);
		
		if(yes)
			maskLayout.setVisibility(View.VISIBLE);
		else 
			maskLayout.setVisibility(View.GONE);
	}
	
	//真、显示Footer的进度条和设置点击的事件。
	private void updateFooter(boolean canLoad, boolean hasMore) {
		// canLoad means a request is in flight, so only the spinner shows. Otherwise the text
		// shows "load more" or "no more".
		final ProgressBar mBar = (ProgressBar) footerView.findViewById(R.id.common_listview_footer_progressbar);
		final TextView tv = (TextView) footerView.findViewById(R.id.common_listview_footer_textview);
		
		if(canLoad) {
			mBar.setVisibility(View.VISIBLE);
			tv.setVisibility(View.GONE);
		}else {
			mBar.setVisibility(View.GONE);
			tv.setVisibility(View.VISIBLE);
			
			if(hasMore) {
				tv.setText(R.string.common_load_more);
				tv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// pageOffset is read when the footer is clicked, not when the listener is
						// set, so the request starts after the rows already loaded. If no radio is
						// checked, nothing is sent and the footer text stays as it is.
						if(tbdRadio.isChecked()){
							mBar.setVisibility(View.VISIBLE);
							tv.setVisibility(View.GONE);
							ApiClient.getInstance().getAdvisorMyOrderList(pageOffset, pageSize,0);
						}else if(processingRadio.isChecked()){
							mBar.setVisibility(View.VISIBLE);
							tv.setVisibility(View.GONE);
							ApiClient.getInstance().getAdvisorMyOrderList(pageOffset, pageSize,1);
						}else if(finishedRadio.isChecked()){
							mBar.setVisibility(View.VISIBLE);
							tv.setVisibility(View.GONE);
							ApiClient.getInstance().getAdvisorMyOrderList(pageOffset, pageSize,2);
						}
					}
				});
			} else {
				tv.setText(R.string.common_no_more);
				tv.setOnClickListener(null);
			}
		}
	}
	
	private void initViews() {
		maskLayout = (LinearLayout) rootView.findViewById(R.id.advisor_mytask_mask);
		
		// The list must exist before the adapter is attached, because TaskAdapter reads orderList
		// from the fragment on every call.
		orderList = new ArrayList<Order>();
		listView = (ListView) rootView.findViewById(R.id.advisor_mytask_listview);
		adapter = new TaskAdapter(getActivity());
		
		footerView = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.common_listview_footer_white_bg, null);
		// The footer is added before setAdapter because older Android versions reject
		// addFooterView after an adapter is set.
		listView.addFooterView(footerView);
		
		listView.setAdapter(adapter);
		
		tbdRadio = (RadioButton) rootView.findViewById(R.id.advisor_mytask_radiobtn_tbd);
		processingRadio = (RadioButton) rootView.findViewById(R.id.advisor_mytask_radiobtn_processing);
		finishedRadio = (RadioButton) rootView.findViewById(R.id.advisor_mytask_radiobtn_finished);
		
		tbdRadio.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The offset is reset and the old rows are cleared at once. Any page still
				// arriving for the old tab or offset then fails the check in onNotify and is
				// dropped.
				pageOffset = 0;
				ApiClient.getInstance().getAdvisorMyOrderList(pageOffset, pageSize,0);
				orderList.clear();
				updateFooter(true, false);
				adapter.notifyDataSetChanged();
			}
		});
		
		processingRadio.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				pageOffset = 0;
				ApiClient.getInstance().getAdvisorMyOrderList(pageOffset, pageSize,1);
				orderList.clear();
				updateFooter(true, false);
				adapter.notifyDataSetChanged();
			}
		});
		
		finishedRadio.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				pageOffset = 0;
				ApiClient.getInstance().getAdvisorMyOrderList(pageOffset, pageSize,2);
				orderList.clear();
				updateFooter(true, false);
				adapter.notifyDataSetChanged();
			}
		});
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The activity's navigation bar shows only while the list is still and hides
				// during any scroll or fling.
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					AdvisorEntryActivity.showNavigateBar(true);
				}else {
					AdvisorEntryActivity.showNavigateBar(false);
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				
			}
		});
		
		ImageButton btnBack = (ImageButton) rootView.findViewById(R.id.advisor_mytask_btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				getActivity().finish();
			}
		});
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.fragment_advisor_mytask, container, false);
		
		// Registers in onCreateView and unregisters in onDestroyView, so replies reach only a
		// fragment whose views exist.
		EventCenter.instance().addReceiver(this);
		
		pageOffset = 0;
		
		initViews();
		
		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		EventCenter.instance().removeReceiver(this);
	}

	@Override
	public void onNotify(EventType type, List<Object> params) {
		switch (type) {
		case NO_RESPONSE:
			setMaskVisible(false);
			break;
		case GET_ADVISOR_MY_ORDER_LIST:{
			// params holds the page at index 0, followed by the offset and tab code the request
			// was sent with.
			List<Order> list = (List<Order>) params.get(0);
			// A null list leaves the rows, the offset and the footer as they were, and a page asked
			// for at another offset or in another tab is late and is dropped.
			if(list != null && params.subList(1, params.size()).equals(Arrays.asList(pageOffset,
					tbdRadio.isChecked() ? 0 : processingRadio.isChecked() ? 1 : 2))) {
				for(Order o : list) {
					orderList.add(o);
				}
				
				// For example, a full first page of 10 moves the offset to 10 and shows "load
				// more". A next page of 4 moves it to 14 and shows "no more". A tab with exactly
				// 10 orders still shows "load more" until an empty page comes back.
				pageOffset += list.size();
				
				// a short page means there is nothing more to load
				if(list.size() < pageSize)
					updateFooter(false, false);
				else 
					updateFooter(false, true);
				
				adapter.notifyDataSetChanged();
			}
			break;
		}
		default:
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// onCreateView sends no request, so this reload fetches the first page. It runs on every
		// resume, which also refreshes the list after returning from the detail screen.
		reloadOrders();
	}
	
	private void reloadOrders() {
		pageOffset = 0;
		orderList.clear();
		
		// If no radio is checked, no request is sent, yet the footer still shows the spinner.
		if(tbdRadio.isChecked())
			ApiClient.getInstance().getAdvisorMyOrderList(pageOffset, pageSize,0);
		else if(processingRadio.isChecked())
			ApiClient.getInstance().getAdvisorMyOrderList(pageOffset, pageSize,1);
		else if(finishedRadio.isChecked())
			ApiClient.getInstance().getAdvisorMyOrderList(pageOffset, pageSize,2);
		updateFooter(true, false);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Rows come straight from the fragment's orderList, and each item id is simply its position.
	 */
	private class TaskAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		
		public TaskAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			return orderList.size();
		}

		@Override
		public Object getItem(int position) {
			return orderList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			// A recycled view is reused only if it carries a ViewHolder tag. Any other view is
			// inflated again and tagged.
			if(convertView == null || convertView.getTag() == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.advisor_mytask_item, null);
				holder.tvType = (TextView) convertView.findViewById(R.id.advisor_mytask_item_tv_type);
				holder.tvMoney = (TextView) convertView.findViewById(R.id.advisor_mytask_item_tv_money);
				holder.tvTime = (TextView) convertView.findViewById(R.id.advisor_mytask_item_tv_time);
				holder.tvOverdue = (TextView) convertView.findViewById(R.id.advisor_mytask_item_tv_overdue);
				holder.tvContent = (TextView) convertView.findViewById(R.id.advisor_mytask_item_tv_content);
				holder.tvStatus = (TextView) convertView.findViewById(R.id.advisor_mytask_item_tv_orderstatus);
				
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			final Order o = orderList.get(position);
			
			holder.tvType.setText(o.getOrderType());
			
			// The amount is put into the localized format string from resources.
			String temp = String.format(getResources().getString(R.string.advisor_mytask_money), o.getMoney());
			holder.tvMoney.setText(temp);
			
			// The time and overdue labels show only for TB_PROCESS orders. They are hidden in
			// every other case so a recycled row does not keep them from an earlier order.
			if(o.getOrderStatus() == OrderStatus.TB_PROCESS){
				holder.tvTime.setVisibility(View.VISIBLE);
				holder.tvOverdue.setVisibility(View.VISIBLE);
				holder.tvTime.setText(o.getTime());
			}else {
				holder.tvTime.setVisibility(View.GONE);
				holder.tvOverdue.setVisibility(View.GONE);
			}
			
			holder.tvContent.setText(o.getContent());
			holder.tvStatus.setText(o.getOrderStatusDes());
			
			// The listener is set again on every bind, so the captured order is always the row's
			// current one. It opens the detail screen with that order's ID.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					Intent i = new Intent(getActivity(), AdvisorOrderDetailActivity.class);
					i.putExtra("extra_key_advisor_order_id", o.getID());
					
					startActivity(i);
				}
			});
			return convertView;
		}
		
		public final class ViewHolder {
			public TextView tvType;
			public TextView tvMoney;
			public TextView tvTime;
			public TextView tvOverdue;
			public TextView tvContent;
			public TextView tvStatus;
		}
	}
}
