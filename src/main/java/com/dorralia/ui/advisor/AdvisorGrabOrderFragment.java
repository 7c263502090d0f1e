/*
 * Shows a paged list of orders that an advisor can grab. Pages of ten are requested through
 * ApiClient, and the results come back later as EventCenter notifications handled in onNotify. The
 * sort buttons and the footer's load-more text send requests, while onNotify appends the pages and
 * advances pageOffset, so `orders` and `pageOffset` are shared between the click handlers and the
 * notification path. Grabbing an order checks the host activity's auth info, asks for
 * confirmation, sends the request and shows a mask until a GRAB_ORDER_RESULT or NO_RESPONSE event
 * hides it.
 */
package com.dorralia.ui.advisor;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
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
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorralia.R;
import com.dorralia.event.EventCenter;
import com.dorralia.event.EventType;
import com.dorralia.event.NotifyReceiver;
import com.dorralia.model2.Advisor;
import com.dorralia.model2.AuthStatus;
import com.dorralia.model2.Order;
import com.dorralia.ui.widget.CustomDialog;
import com.dorralia.util.ApiClient;
import com.dorralia.util.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdvisorGrabOrderFragment extends Fragment implements NotifyReceiver {
	private View rootView;
	private ListView orderListView;
	private List<Order> orders;
	private OrderListAdapter orderAdapter;
	private View footerView;
	/**
	 * Count of orders already appended. The next page is requested from here, and incoming pages
	 * are matched against it; after two full pages it is 20.
	 */
	private int pageOffset = 0;
	/**
	 * Also the end-of-data test: a page shorter than this means the server has nothing more.
	 */
	private final int pageSize = 10;
	private RadioButton moneySortButton;
	private RadioButton timeSortButton;
	private LinearLayout maskView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.fragment_advisor_grab_order, container, false);
		// Registration lets onNotify receive the ApiClient responses. It is undone in
		// onDestroyView, so events after the view is gone no longer reach this fragment.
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

	private void initViews() {
		maskView = (LinearLayout) rootView.findViewById(R.id.advisor_graborder_mask);
		orders = new ArrayList<Order>();
		orderListView = (ListView) rootView.findViewById(R.id.advisor_graborder_listview);
		orderAdapter = new OrderListAdapter(getActivity());
		footerView = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.common_listview_footer_white_bg,
				null);
		// The footer is added before setAdapter, which older ListView versions require.
		orderListView.addFooterView(footerView);
		orderListView.setAdapter(orderAdapter);

		// 初始化时，默认按照金额排序，获取10条订单数据，并显示
		moneySortButton = (RadioButton) rootView.findViewById(R.id.advisor_graborder_radiobtn_order_by_money);
		timeSortButton = (RadioButton) rootView.findViewById(R.id.advisor_graborder_radiobtn_order_by_time);
		// The third argument picks the ordering and comes back in the response. onNotify compares
		// it with moneySortButton.isChecked() to accept the page.
		ApiClient.getInstance().getAdvisorOrderList(pageOffset, pageSize, true);
		setFooterState(true, false);
		orderAdapter.notifyDataSetChanged();

		// 注册事件监听
		moneySortButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Resetting the offset and clearing the list before the response arrives means a
				// late page for the old ordering no longer matches and is dropped in onNotify.
				pageOffset = 0;
				ApiClient.getInstance().getAdvisorOrderList(pageOffset, pageSize, true);
				orders.clear();
				setFooterState(true, false);
				orderAdapter.notifyDataSetChanged();
			}
		});
		timeSortButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pageOffset = 0;
				ApiClient.getInstance().getAdvisorOrderList(pageOffset, pageSize, false);
				orders.clear();
				setFooterState(true, false);
				orderAdapter.notifyDataSetChanged();
			}
		});

		orderListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// do nothing
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The navigation bar is shown only while the list rests and hidden during any
				// scroll or fling.
				if (scrollState == SCROLL_STATE_IDLE) {
					AdvisorEntryActivity.showNavigateBar(true);
				} else {
					AdvisorEntryActivity.showNavigateBar(false);
				}
			}
		});

		ImageButton backBtn = (ImageButton) rootView.findViewById(R.id.advisor_graborder_btn_back);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
	}

	private class OrderListAdapter extends BaseAdapter {

		private Context context;
		private LayoutInflater inflater;

		public OrderListAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			return orders.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the Order; callers must read from `orders`
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled view without a holder tag is treated like a fresh one and re-inflated.
			if (convertView == null || convertView.getTag() == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.advisor_order_item, null);
				holder.moneyText = (TextView) convertView.findViewById(R.id.advisor_order_item_tv_money);
				holder.timeText = (TextView) convertView.findViewById(R.id.advisor_order_item_tv_time);
				holder.grabButton = (Button) convertView.findViewById(R.id.advisor_order_item_btn_grab_order);
				holder.contentText = (TextView) convertView.findViewById(R.id.advisor_order_item_tv_content);
				holder.imageGrid = (CustomGridView) convertView.findViewById(R.id.advisor_order_item_gridview);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final Order order = orders.get(position);
			holder.moneyText.setText(order.getMoney());
			holder.timeText.setText(order.getTime());
			holder.contentText.setText(order.getContent());
			// The listener is rebound on every bind because rows are recycled. Each one captures
			// the `order` of the row being bound.
			holder.grabButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					//判断认证是否通过
					AdvisorEntryActivity activity = (AdvisorEntryActivity) getActivity();
					final Advisor advisorAuthInfo = activity.getAdvisorAuthInfo();
					// Missing auth info counts as not passed. In that case OK opens the auth
					// screen with whatever info the activity had, possibly null.
					if (advisorAuthInfo == null || advisorAuthInfo.getAuthStatus() != AuthStatus.PASSED) {
						CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(getActivity());
						builder.setMessage(R.string.advisor_auth_not_passed);
						builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(getActivity(), AdvisorAuthActivity.class);
								intent.putExtra("extra_key_advisor_auth", advisorAuthInfo);
								startActivity(intent);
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
						return;
					}
					
					//显示确认框
					CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(getActivity());
					builder.setMessage(R.string.advisor_graborder_confirm_dialog_msg);
					builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// After sending, the mask blocks the list until onNotify gets
							// GRAB_ORDER_RESULT or NO_RESPONSE.
							ApiClient.getInstance().grabOrder(order.getID());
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

			// A fresh image adapter is built on every bind, so recycled rows never show another
			// order's images.
			ImageGridAdapter imageGridAdapter = new ImageGridAdapter(context);
			imageGridAdapter.setData(orders.get(position).getImgUrlList());
			holder.imageGrid.setAdapter(imageGridAdapter);

			return convertView;
		}

		public final class ViewHolder {
			public TextView moneyText;
			public TextView timeText;
			public Button grabButton;
			public TextView contentText;
			public CustomGridView imageGrid;
		}

	}

	private void setMaskVisible(boolean visible) {
		// Fallback lookup in case the mask is needed before initViews has set the field.
		if (maskView == null) {
			maskView = (LinearLayout) rootView.findViewById(R.id.advisor_graborder_mask);
		}
		maskView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Loading shows only the spinner. Otherwise the text shows either a clickable load-more or an
	 * inert no-more, and the listener is cleared so it stops fetching.
	 */
	private void setFooterState(boolean isLoading, boolean canLoadMore) {
		final ProgressBar progressBar = (ProgressBar) footerView.findViewById(R.id.common_listview_footer_progressbar);
		final TextView footerText = (TextView) footerView.findViewById(R.id.common_listview_footer_textview);

		if (isLoading) {
			progressBar.setVisibility(View.VISIBLE);
			footerText.setVisibility(View.GONE);
		} else {
			progressBar.setVisibility(View.GONE);
			footerText.setVisibility(View.VISIBLE);
			if (canLoadMore) {
				footerText.setText(R.string.common_load_more);
				footerText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only the request is sent here; pageOffset advances when onNotify appends
						// the returned page.
						progressBar.setVisibility(View.VISIBLE);
						footerText.setVisibility(View.GONE);
						ApiClient.getInstance().getAdvisorOrderList(pageOffset, pageSize, moneySortButton.isChecked());
					}

				});
			} else {
				footerText.setText(R.string.common_no_more);
				footerText.setOnClickListener(null);
			}
		}
	}

	@Override
	public void onNotify(EventType type, List<Object> notifyObjs) {
		switch (type) {
		case NO_RESPONSE:
			setMaskVisible(false);
			break;
		case GET_ADVISOR_ORDER_LIST:
			// Slot 0 holds the fetched page. A null page leaves the list and footer untouched, and
			// a page asked for at another offset or in the other ordering is late and is dropped.
			List<Order> tempOrders = (List<Order>) notifyObjs.get(0);
			// List.equals compares element by element, so slots 1 and 2 must be the boxed offset
			// and ordering flag. With pageOffset 10 and money checked, only a notification
			// carrying [page, 10, true] is accepted.
			if (tempOrders != null && notifyObjs.subList(1, notifyObjs.size()).equals(Arrays.asList(pageOffset, moneySortButton.isChecked()))) {
				for (Order order : tempOrders) {
					orders.add(order);
				}
				// Example: a page of 7 arriving at offset 10 moves the offset to 17, and since 7
				// is below 10 the footer shows no-more. A full page of 10 offers load-more, even
				// if the next page turns out empty.
				pageOffset += tempOrders.size();
				if (tempOrders.size() < pageSize) {
					setFooterState(false, false);
				} else {
					setFooterState(false, true);
				}
				orderAdapter.notifyDataSetChanged();
			}
			break;
		case GRAB_ORDER_RESULT:
			setMaskVisible(false);
			String orderId = (String) notifyObjs.get(0);
			// Slot 1 holds the success flag as a Boolean, unboxed here; slot 0 is the order id.
			if ((Boolean) notifyObjs.get(1) == true) {
				// 跳转到订单详情界面
				Intent intent = new Intent(getActivity(), AdvisorOrderDetailActivity.class);
				intent.putExtra("extra_key_advisor_order_id", orderId);
				startActivity(intent);
			} else {
				// 移除该订单项
				ToastUtil.showMessage(R.string.advisor_graborder_grab_failed);
				// Ids match ignoring case. The loop breaks right after the removal, since
				// continuing to iterate a list changed this way would throw
				// ConcurrentModificationException.
				for (Order order : orders) {
					if (order.getID().equalsIgnoreCase(orderId)) {
						orders.remove(order);
						orderAdapter.notifyDataSetChanged();
						break;
					}
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private class ImageGridAdapter extends BaseAdapter {
		private Context context;
		private List<String> imageUrls;

		public ImageGridAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			// Requires setData to have been called with a non-null list before the grid asks for
			// its count.
			return imageUrls.size();
		}

		@Override
		public Object getItem(int painos) {
			return painos;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// RGB_565 halves bitmap memory against ARGB_8888 at the cost of alpha. Caching in
			// memory and on disk avoids re-downloading when rows rebind.
			DisplayImageOptions normalOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
			// A new ImageView is built on every call and convertView is ignored, so each cell is
			// recreated on rebind.
			ImageView iv = new ImageView(context);
			// Each cell is 200 pixels tall, and FIT_XY stretches the image to fill it regardless
			// of aspect ratio.
			iv.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					200));
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setBackgroundColor(Color.GRAY);
			ImageLoader.getInstance().displayImage(imageUrls.get(position), iv, normalOptions);
			return iv;
		}

		public void setData(List<String> urls) {
			this.imageUrls = urls;
		}
	}
}
