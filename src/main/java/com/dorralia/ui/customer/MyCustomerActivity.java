/*
 * Shows a customer archive screen with three paged lists: car-insurance customers split into
 * not-ordered and already-ordered, plus life-insurance customers. Pages are requested through
 * ApiClient, and the replies arrive later as EventCenter events in onNotify, which appends them to
 * the backing list, advances that list's offset and sets its has-more flag. Loading starts from
 * onResume, the title and filter popups, pull-to-refresh and scrolling to a list's footer. Each
 * list has its own list, offset, has-more flag and footer, and the footer switches between a
 * spinner and end text. The activity registers as a receiver in onCreate and unregisters in
 * onDestroy.
 */
package com.dorralia.ui.customer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.dorralia.R;
import com.dorralia.event.EventCenter;
import com.dorralia.event.EventType;
import com.dorralia.event.NotifyReceiver;
import com.dorralia.model2.CarOrder;
import com.dorralia.model2.InsuredPerson;
import com.dorralia.ui.BaseActivity;
import com.dorralia.ui.widget.ActionItem;
import com.dorralia.ui.widget.CustomDialog;
import com.dorralia.ui.widget.ListPopup;
import com.dorralia.ui.widget.TitleMenu;
import com.dorralia.util.ApiClient;
import com.dorralia.util.ToastUtil;
import com.dorralia.util.UmengEvents;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户档案
 */
public class MyCustomerActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, NotifyReceiver {

	/**
	 * Switches between the car and life views; it is built in initPopups and shown when the title
	 * is tapped.
	 */
	private TitleMenu titleMenu;
	/**
	 * rankPopup sets rankType for the not-ordered list, and filterPopup switches between the
	 * not-ordered and already-ordered car lists.
	 */
	private ListPopup rankPopup, filterPopup;
	
	private TextView titleView;//标题
	private LinearLayout carLayout;//车险布局
	private TextView rankText;
	private TextView filterText;
	
	private ListView notOrderListView;//未下单listview
	private ListView alreadyOrderListView;//已下单listview
	private ListView lifeListView;//寿险listview
	
	private NotOrderAdapter notOrderAdapter;//未下单adapter
	private AlreadyOrderAdapter alreadyOrderAdapter;//已下单adapter
	private CustomerListAdapter lifeAdapter;//寿险adapter
	
	private RelativeLayout notOrderFooter;//未下单加载底部
	private RelativeLayout alreadyOrderFooter;//已下单加载底部
	private RelativeLayout lifeFooter;//寿险加载底部
	
	private SwipeRefreshLayout notOrderRefresh;//未下单swiperefresh
	private SwipeRefreshLayout alreadyOrderRefresh;//已下单swiperefresh
	private SwipeRefreshLayout lifeRefresh;//寿险swiperefresh
	
	/**
	 * NotOrderAdapter and AlreadyOrderAdapter read these fields on every call, so the lists are
	 * cleared and appended in place and each change is followed by notifyDataSetChanged.
	 */
	List<CarOrder> notOrderCustomers = new ArrayList<CarOrder>();//未下单客户列表
	List<CarOrder> alreadyOrderCustomers = new ArrayList<CarOrder>();//已下单列表
	List<InsuredPerson> lifeCustomers = new ArrayList<InsuredPerson>();//寿险列表
	
	/**
	 * Each offset counts the items received so far and is sent as the start of the next page
	 * request; onNotify also compares it with the offset echoed in a reply.
	 */
	private int notOrderOffset = 0;//未下单offset
	private int alreadyOrderOffset = 0;//已下单offset
	private int lifeOffset = 0;//寿险offset
	/**
	 * Also the end test: a reply with fewer than 10 items marks that list as exhausted.
	 */
	private final int pageSize = 10;//一页加载10个
	/**
	 * The flags start true and the reset methods set them back to true; they decide whether
	 * loadCurrentTabIfEmpty and the scroll listeners send a request or only show the end text.
	 */
	private boolean notOrderHasMore = true;//未下单加载更多
	private boolean alreadyOrderHasMore = true;//已下单加载更多
	private boolean lifeHasMore = true;//寿险加载更多
	
	/**
	 * Set in onResume and cleared in onPause, so SHOW_SERVER_MESSAGE toasts appear only while this
	 * screen is resumed.
	 */
	private boolean isVisible = false;//当前activity是否可见
	
	/**
	 * The two flags together pick one of the three lists; isNotOrderTab is read only when isCarTab
	 * is true.
	 */
	private boolean isCarTab = true;//是否车险Tab
	private boolean isNotOrderTab = true;//是否未下单Tab
	
	/**
	 * The position picked in the rank popup, sent with every car list request and checked against
	 * the rank echoed in not-ordered replies.
	 */
	private int rankType = 0;//排序条件
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_mycustomer);
		// Replies for all three lists reach this activity through onNotify for as long as it stays
		// registered.
		EventCenter.instance().addReceiver(this);
		// Must run before onResume, because loadCurrentTabIfEmpty uses the footers and adapters
		// created here.
		this.initViews();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// After this no further replies are delivered to the views of the destroyed activity.
		EventCenter.instance().removeReceiver(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		isVisible = true;
		// Loads the first page of the visible list only if that list is empty and still has more;
		// lists that already hold items are kept as they are.
		loadCurrentTabIfEmpty();
	}

	@Override
	public void onPause() {
		super.onPause();
		isVisible = false;
	}

	@Override
	public void onNotify(EventType type, List<Object> params) {
		switch (type) {
		case LOGOUT:
			//退出登陆后，重置车险列表
			resetNotOrderList();
			resetAlreadyOrderList();
			break;
			
		case GET_CUSTOMER_LIST_NOT_ORDER://未下单客户列表请求返回
			@SuppressWarnings("unchecked")
			List<CarOrder> notOrderList = (List<CarOrder>) params.get(0);
			// In this reply params index 0 holds the page, index 3 the offset it was requested
			// with and index 4 its rank.
			int notOrderTmpOffset = (Integer) params.get(3);
			// A response is applied only if the offset it was requested with (carried in params
			// index 3) still equals the current offset, and its rank (index 4) the current rank.
			// This drops pages that arrive after a refresh or rank change has reset the list. It
			// also drops a second reply to a duplicate request for the same page, because the
			// first reply has already moved the offset on.
			if (notOrderList != null && notOrderTmpOffset == notOrderOffset && (Integer) params.get(4) == rankType) {
				for (CarOrder order : notOrderList) {
					notOrderCustomers.add(order);
				}
				// Example: at offset 10 a full reply of 10 moves the offset to 20 and keeps
				// has-more true; a reply of 3 moves it to 13 and sets has-more false.
				notOrderOffset += notOrderList.size();
				if (notOrderList.size() < pageSize) {
					notOrderHasMore = false;
					// Called with false, this only swaps the footer spinner for the end text and
					// sends no request.
					loadNotOrderCustomers(false);
				} else {
					notOrderHasMore = true;
				}
				notOrderAdapter.notifyDataSetChanged();
			}
			// These run even when the reply was dropped, so the pull-to-refresh spinner stops and
			// a footer hidden by onRefresh becomes visible again.
			notOrderRefresh.setRefreshing(false);
			notOrderFooter.setVisibility(View.VISIBLE);
			break;
			
		case GET_CUSTOMER_LIST_ALREADY_ORDER://已下单客户列表请求返回
			@SuppressWarnings("unchecked")
			List<CarOrder> alreadyOrderList = (List<CarOrder>) params.get(0);
			int alreadyOrderTmpOffset = (Integer) params.get(3);
			// Replies are matched against the current offset using the value at params index 3.
			if (alreadyOrderList != null && alreadyOrderTmpOffset == alreadyOrderOffset) {
				for (CarOrder order : alreadyOrderList) {
					alreadyOrderCustomers.add(order);
				}
				alreadyOrderOffset += alreadyOrderList.size();
				if (alreadyOrderList.size() < pageSize) {
					alreadyOrderHasMore = false;
					loadAlreadyOrderCustomers(false);
				} else {
					alreadyOrderHasMore = true;
				}
				alreadyOrderAdapter.notifyDataSetChanged();
			}
			alreadyOrderRefresh.setRefreshing(false);
			alreadyOrderFooter.setVisibility(View.VISIBLE);
			break;

		case GET_CUSTOMER_LIST_FAILED://客户列表请求失败
			// The failure event does not name a list, so all three spinners stop and every footer
			// shows the end text. Offsets and has-more flags stay unchanged, so scrolling to the
			// footer again sends the same request once more.
			ToastUtil.showMessage(R.string.error_no_response);
			notOrderRefresh.setRefreshing(false);
			alreadyOrderRefresh.setRefreshing(false);
			lifeRefresh.setRefreshing(false);
			loadNotOrderCustomers(false);
			loadAlreadyOrderCustomers(false);
			loadLifeCustomers(false);
			break;
			
		case SHOW_SERVER_MESSAGE:
			if (isVisible) {
				// params index 0 carries the message text.
				ToastUtil.showMessage((String) params.get(0));
			}
			break;
			
		case GET_LIFE_CUSTOMER_LIST://寿险客户列表请求返回
			@SuppressWarnings("unchecked")
			List<InsuredPerson> lifeList = (List<InsuredPerson>) params.get(0);
			// Life replies carry the request offset at index 1 rather than 3.
			int lifeTmpOffset = (Integer) params.get(1);
			if (lifeList != null && lifeTmpOffset == lifeOffset) {
				for (InsuredPerson p: lifeList) {
					lifeCustomers.add(p);
				}
				lifeOffset += lifeList.size();
				if (lifeList.size() < pageSize) {
					lifeHasMore = false;
					loadLifeCustomers(false);
				} else {
					lifeHasMore = true;
				}
				lifeAdapter.notifyDataSetChanged();
			}
			lifeRefresh.setRefreshing(false);
			lifeFooter.setVisibility(View.VISIBLE);
			break;
			
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// One listener serves all three refresh layouts, and the tab flags choose the list that is
		// reset and requested again from offset 0. The footer stays hidden until onNotify handles
		// the reply.
		if (isCarTab && isNotOrderTab) {
			resetNotOrderList();
			// The first argument is 1 for the not-ordered list and 2 for the already-ordered one,
			// matching the calls in the load methods.
			ApiClient.getInstance().getCarCustomerList(1, notOrderOffset, pageSize, rankType);
			notOrderFooter.setVisibility(View.GONE);
		} else if (isCarTab && !isNotOrderTab) {
			resetAlreadyOrderList();
			ApiClient.getInstance().getCarCustomerList(2, alreadyOrderOffset, pageSize, rankType);
			alreadyOrderFooter.setVisibility(View.GONE);
		} else if (!isCarTab) {
			resetLifeList();
			ApiClient.getInstance().getLifeCustomerList(lifeOffset, pageSize);
			lifeFooter.setVisibility(View.GONE);
		}
	}

	/**
	 * 重置未下单list
	 */
	private void resetNotOrderList() {
		// Setting the offset to 0 first means any reply still in flight for an older offset fails
		// the check in onNotify and is dropped.
		notOrderOffset = 0;
		notOrderCustomers.clear();
		// The adapter is told right after the clear, so the ListView does not keep rows for
		// positions that no longer exist.
		notOrderAdapter.notifyDataSetChanged();
		notOrderHasMore = true;
	}

	/**
	 * 转菊花(加载更多)或显示加载到底
	 * @param loadMore 为true转菊花，为false显示到底
	 */
	private void loadNotOrderCustomers(boolean loadMore) {
		// The footer child views are looked up on each call from the footer inflated once in
		// initViews.
		LinearLayout footerLoading = (LinearLayout) notOrderFooter.findViewById(R.id.common_listview_footer_loading);
		TextView footerText = (TextView) notOrderFooter.findViewById(R.id.common_listview_footer_textview);
		if (loadMore) {
			footerLoading.setVisibility(View.VISIBLE);
			footerText.setVisibility(View.GONE);
			// Requests the next page starting at the current offset; the footer shows the spinner
			// until onNotify handles the reply.
			ApiClient.getInstance().getCarCustomerList(1, notOrderOffset, pageSize, rankType);
		} else {
			footerLoading.setVisibility(View.GONE);
			// The end text stays until the next call with true switches back to the spinner.
			footerText.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 重置已下单list
	 */
	private void resetAlreadyOrderList() {
		alreadyOrderOffset = 0;
		alreadyOrderCustomers.clear();
		alreadyOrderAdapter.notifyDataSetChanged();
		alreadyOrderHasMore = true;
	}

	/**
	 * 转菊花(加载更多)或显示加载到底
	 * @param loadMore 为true转菊花，为false显示到底
	 */
	private void loadAlreadyOrderCustomers(boolean loadMore) {
		// Same footer handling as loadNotOrderCustomers, for the already-ordered list.
		LinearLayout footerLoading = (LinearLayout) alreadyOrderFooter.findViewById(R.id.common_listview_footer_loading);
		TextView footerText = (TextView) alreadyOrderFooter.findViewById(R.id.common_listview_footer_textview);
		if (loadMore) {
			footerLoading.setVisibility(View.VISIBLE);
			footerText.setVisibility(View.GONE);
			// Uses 2 as the first argument, the value onRefresh also sends for this list.
			ApiClient.getInstance().getCarCustomerList(2, alreadyOrderOffset, pageSize, rankType);
		} else {
			footerLoading.setVisibility(View.GONE);
			footerText.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 重置寿险list
	 */
	private void resetLifeList() {
		lifeOffset = 0;
		lifeCustomers.clear();
		lifeAdapter.notifyDataSetChanged();
		lifeHasMore = true;
	}

	/**
	 * 转菊花(加载更多)或显示加载到底
	 * @param loadMore 为true转菊花，为false显示到底
	 */
	private void loadLifeCustomers(boolean loadMore) {
		// Same footer handling as the car lists, for the life list.
		LinearLayout footerLoading = (LinearLayout) lifeFooter.findViewById(R.id.common_listview_footer_loading);
		TextView footerText = (TextView) lifeFooter.findViewById(R.id.common_listview_footer_textview);
		if (loadMore) {
			footerLoading.setVisibility(View.VISIBLE);
			footerText.setVisibility(View.GONE);
			// The life request takes only offset and page size and carries no rank.
			ApiClient.getInstance().getLifeCustomerList(lifeOffset, pageSize);
		} else {
			footerLoading.setVisibility(View.GONE);
			footerText.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 初始化view布局
	 */
	private void initViews() {
		// The title, layouts and refresh views assigned here are used by the popup listeners and
		// onNotify, so this method must finish before any of them can run.
		titleView = (TextView) findViewById(R.id.tv_title);
		//车险布局
		carLayout = (LinearLayout) findViewById(R.id.layout_car_customer);
		//未下单、已下单、寿险listview
		notOrderRefresh = (SwipeRefreshLayout) findViewById(R.id.customer_not_order_swipe);
		// The activity is the listener for all three layouts, and onRefresh tells them apart by
		// the tab flags.
		notOrderRefresh.setOnRefreshListener(this);
		notOrderRefresh.setColorSchemeColors(getResources().getColor(R.color.common_gray_text));
		alreadyOrderRefresh = (SwipeRefreshLayout) findViewById(R.id.customer_already_order_swipe);
		alreadyOrderRefresh.setOnRefreshListener(this);
		alreadyOrderRefresh.setColorSchemeColors(getResources().getColor(R.color.common_gray_text));
		lifeRefresh = (SwipeRefreshLayout) findViewById(R.id.life_customer_swipe);
		lifeRefresh.setOnRefreshListener(this);
		lifeRefresh.setColorSchemeColors(getResources().getColor(R.color.common_gray_text));
		notOrderListView = (ListView) findViewById(R.id.customer_not_order_listview);
		notOrderAdapter = new NotOrderAdapter(this);
		// Each list inflates its own footer, because one view can belong to only one parent.
		notOrderFooter = (RelativeLayout) getLayoutInflater().inflate(
				R.layout.common_listview_footer_auto_loading, null);
		// The footer is added before setAdapter, which older Android versions require for header
		// and footer views.
		notOrderListView.addFooterView(notOrderFooter);
		notOrderListView.setAdapter(notOrderAdapter);
		alreadyOrderListView = (ListView) findViewById(R.id.customer_already_order_listview);
		alreadyOrderAdapter = new AlreadyOrderAdapter(this);
		alreadyOrderFooter = (RelativeLayout) getLayoutInflater().inflate(
				R.layout.common_listview_footer_auto_loading, null);
		alreadyOrderListView.addFooterView(alreadyOrderFooter);
		alreadyOrderListView.setAdapter(alreadyOrderAdapter);
		lifeListView = (ListView) findViewById(R.id.life_customer_listview);
		// Unlike the two car adapters, this one is given the list reference when it is built.
		lifeAdapter = new CustomerListAdapter(this, lifeCustomers);
		lifeFooter = (RelativeLayout) getLayoutInflater().inflate(
				R.layout.common_listview_footer_auto_loading, null);
		lifeListView.addFooterView(lifeFooter);
		lifeListView.setAdapter(lifeAdapter);
		//排序和筛选
		rankText = (TextView) findViewById(R.id.tv_rank);
		filterText = (TextView) findViewById(R.id.tv_filter);
		// Creates titleMenu, which the title click listener below shows.
		initPopups();
		titleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				titleMenu.show(v);
			}
		});
		//返回按钮
		ImageButton backBtn = (ImageButton) findViewById(R.id.btn_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MyCustomerActivity.this.finish();
				// Called after finish so the closing slide animation replaces the default
				// transition.
				MyCustomerActivity.this.overridePendingTransition(R.anim.common_activity_finish_slide_in, R.anim.common_activity_finish_slide_out);
			}
		});
		//listview上滑加载更多
		notOrderListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The ListView count includes the footer, so the
				// condition means the footer row is on screen once scrolling stops. With an empty
				// list the count is 1 and the footer is at position 0.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == (view.getCount() - 1)) {
					if (notOrderHasMore) {
						loadNotOrderCustomers(true);
					} else {
						loadNotOrderCustomers(false);
					}
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		// Same footer test as the not-ordered list, driving the already-ordered pages.
		alreadyOrderListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == (view.getCount() - 1)) {
					if (alreadyOrderHasMore) {
						loadAlreadyOrderCustomers(true);
					} else {
						loadAlreadyOrderCustomers(false);
					}
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		// Same footer test again, driving the life pages.
		lifeListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == (view.getCount() - 1)) {
					if (lifeHasMore) {
						loadLifeCustomers(true);
					} else {
						loadLifeCustomers(false);
					}
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		//客户搜索
		TextView searchTextView = (TextView) findViewById(R.id.customer_tv_search);
		searchTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(MyCustomerActivity.this, UmengEvents.CUSTOMER_SEARCH);
				Intent intent = new Intent();
				// Only isCarTab picks the target, so both car lists open the same search screen.
				if (isCarTab) {
					intent.setClass(MyCustomerActivity.this, SearchCustomerActivity.class);
				} else {
					intent.setClass(MyCustomerActivity.this, SearchLifeCustomerActivity.class);
				}
				MyCustomerActivity.this.startActivity(intent);
				MyCustomerActivity.this.overridePendingTransition(R.anim.common_activity_start_slide_in, R.anim.common_activity_start_slide_out);
			}
		});
	}//initViews

	/**
	 * 初始化popup弹出框
	 */
	private void initPopups() {
		//车险、寿险选择
		titleMenu = new TitleMenu(this, -2, -2);
        // The order of these two items sets the positions 0 and 1 that onItemClick below maps to
        // car and life.
        titleMenu.addAction(new ActionItem(this, R.string.customer_car_customer));
        titleMenu.addAction(new ActionItem(this, R.string.customer_life_customer));
        titleMenu.setItemOnClickListener(new TitleMenu.OnItemClickListener() {
			@Override
			public void onItemClick(ActionItem item, int position) {
				// Switching back to car shows carLayout with whichever car list the filter
				// selected last.
				switch (position) {
				case 0:
					titleView.setText(R.string.customer_car_customer);
					carLayout.setVisibility(View.VISIBLE);
					lifeRefresh.setVisibility(View.GONE);
					isCarTab = true;
					break;
				case 1:
					titleView.setText(R.string.customer_life_customer);
					carLayout.setVisibility(View.GONE);
					lifeRefresh.setVisibility(View.VISIBLE);
					isCarTab = false;
					break;
				default:
					break;
				}
				// Loads the first page of the newly shown list if it is still empty.
				loadCurrentTabIfEmpty();
			}
		});
		//排序
		rankPopup = new ListPopup(this, -1, -2);
		// An item's position in this array becomes rankType and is sent to the server.
		String[] rankTypes = this.getResources().getStringArray(R.array.car_customer_rank_type);
		for (int i=0; i<rankTypes.length; i++) {
			rankPopup.addAction(new ActionItem(this, rankTypes[i]));
		}
		rankPopup.setItemOnClickListener(new ListPopup.OnItemClickListener() {
			@Override
			public void onItemClick(ActionItem item, int position) {
				// The rank row is enabled only while the not-ordered list is shown (see the filter
				// listener), so a rank change resets and reloads that list.
				rankType = position;
				resetNotOrderList();
				// The reset above set the offset to 0, so this request starts at the first page,
				// and replies carrying the old rank are dropped in onNotify.
				loadNotOrderCustomers(true);
			}
		});
		final LinearLayout layout = (LinearLayout) findViewById(R.id.layout_rank_item);
		final ImageView rankArrow = (ImageView) findViewById(R.id.iv_rank_arrow);
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While the popup is open the label turns red and the arrow points up; the dismiss
				// listener below restores both.
				rankText.setTextColor(getResources().getColor(R.color.common_red));
				rankArrow.setImageResource(R.drawable.myrecommend_arrow_up);
				rankPopup.show(v);
			}
		});
		rankPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				rankText.setTextColor(getResources().getColor(R.color.common_content_text));
				rankArrow.setImageResource(R.drawable.myrecommend_arrow_down);
			}
		});
		//筛选
		filterPopup = new ListPopup(this, -1, -2);
		String[] filterTypes = this.getResources().getStringArray(R.array.car_customer_filter_type);
		for (int i=0; i<filterTypes.length; i++) {
			filterPopup.addAction(new ActionItem(this, filterTypes[i]));
		}
		filterPopup.setItemOnClickListener(new ListPopup.OnItemClickListener() {
			@Override
			public void onItemClick(ActionItem item, int position) {
				// Positions follow the filter array: 0 shows the not-ordered list and 1 the
				// already-ordered list, each loading its first page if it is empty.
				switch (position) {
				case 0:
					isNotOrderTab = true;
					notOrderRefresh.setVisibility(View.VISIBLE);
					alreadyOrderRefresh.setVisibility(View.GONE);
					if (notOrderCustomers.size() == 0 && notOrderHasMore) {
						loadNotOrderCustomers(true);
					}
					// The rank row is enabled and shown in normal colour only for the not-ordered
					// list.
					layout.setEnabled(true);
					rankText.setTextColor(MyCustomerActivity.this.getResources().getColor(R.color.common_content_text));
					break;
				case 1:
					isNotOrderTab = false;
					notOrderRefresh.setVisibility(View.GONE);
					alreadyOrderRefresh.setVisibility(View.VISIBLE);
					if (alreadyOrderCustomers.size() == 0 && alreadyOrderHasMore) {
						loadAlreadyOrderCustomers(true);
					}
					// Disabled for the already-ordered list and greyed out, so no rank change can
					// be made while it is shown.
					layout.setEnabled(false);
					rankText.setTextColor(MyCustomerActivity.this.getResources().getColor(R.color.common_gray_text));
					break;
				default:
					break;
				}
			}
		});
		final ImageView filterArrow = (ImageView) findViewById(R.id.iv_filter_arrow);
		// The arrow is captured as a final local so the click and dismiss listeners can both
		// change it.
		final ImageView view = filterArrow;
		LinearLayout filterLayout = (LinearLayout) findViewById(R.id.layout_filter_item);
		filterLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				filterText.setTextColor(getResources().getColor(R.color.common_red));
				view.setImageResource(R.drawable.myrecommend_arrow_up);
				filterPopup.show(v);
			}
		});
		filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				filterText.setTextColor(MyCustomerActivity.this.getResources().getColor(R.color.common_content_text));
				view.setImageResource(R.drawable.myrecommend_arrow_down);
			}
		});
	}
	
	/**
	 * 处理listview空数据自动加载数据
	 */
	private void loadCurrentTabIfEmpty() {
		// The filter listener repeats this same check inline. An empty list whose has-more flag is
		// false means the server already returned a short page, so nothing is requested until
		// pull-to-refresh resets the flag.
		if (isCarTab && isNotOrderTab) {
			if (notOrderCustomers.size() == 0 && notOrderHasMore) {
				loadNotOrderCustomers(true);
			}
		} else if (isCarTab && !isNotOrderTab) {
			if (alreadyOrderCustomers.size() == 0 && alreadyOrderHasMore) {
				loadAlreadyOrderCustomers(true);
			}
		} else if (!isCarTab) {
			if (lifeCustomers.size() == 0 && lifeHasMore) {
				loadLifeCustomers(true);
			}
		}
	}


	/**
	 * 未下单部分
	 */
	private final class NotOrderViewHolder {
		/**
		 * Caches the row's child views, and is stored as the row view's tag so recycled rows skip
		 * findViewById.
		 */
		public TextView nameView;
		public ImageView phoneIcon;
		public TextView daysLeftView;
		public TextView carNumView;
		public TextView dateView;
		public TextView priceView;
	}
	/**
	 * Reads the activity's notOrderCustomers directly, so it always shows the current contents of
	 * that list.
	 */
	private class NotOrderAdapter extends BaseAdapter {
		
		private Context context;
		private LayoutInflater inflater;
		
		public NotOrderAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return notOrderCustomers.size();
		}

		@Override
		public Object getItem(int position) {
			return notOrderCustomers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			NotOrderViewHolder holder = null;
			
			// Rows without a tag are inflated fresh; the tag is always set here, so recycled rows
			// reuse their holder.
			if (convertView==null || convertView.getTag()==null) {
				holder = new NotOrderViewHolder();
				convertView = inflater.inflate(R.layout.customer_list_item, null);
				holder.nameView = (TextView) convertView.findViewById(R.id.customer_item_name);
				holder.phoneIcon = (ImageView) convertView.findViewById(R.id.customer_item_telephone);
				holder.daysLeftView = (TextView) convertView.findViewById(R.id.customer_item_days_left);
				holder.carNumView = (TextView) convertView.findViewById(R.id.customer_item_carnumber);
				holder.dateView = (TextView) convertView.findViewById(R.id.customer_item_date);
				holder.priceView = (TextView) convertView.findViewById(R.id.customer_item_price_or_company);
				convertView.setTag(holder);
			} else {
				holder = (NotOrderViewHolder) convertView.getTag();
			}
			
			final CarOrder customer = notOrderCustomers.get(position);
			// An empty name is shown as the common_anonymous string.
			if (!customer.getCustomerName().isEmpty()) {
				holder.nameView.setText(customer.getCustomerName());
			} else {
				holder.nameView.setText(getResources().getString(R.string.common_anonymous));				
			}
			// Only not-ordered rows fill the days-left view.
			holder.daysLeftView.setText(customer.getDaysLeft());
			holder.carNumView.setText(customer.getCarNumOrModelNum());
			holder.dateView.setText(customer.getDateDisplay());
			if (!customer.getMinPrice().isEmpty()) {
				// The text is the currency symbol, then the minimum price, then the common_start
				// string; an empty price sets empty text so a recycled row does not keep an older
				// price.
				holder.priceView.setText(getResources().getString(R.string.symbol_rmb) + customer.getMinPrice() + getResources().getString(R.string.common_start));
			} else {
				holder.priceView.setText("");
			}
			// The phone icon is hidden when the mobile number is empty.
			holder.phoneIcon.setVisibility((customer.getMobileNumber().isEmpty())?View.GONE:View.VISIBLE);
			// Listeners are set on every bind so that they capture this row's customer rather than
			// the one a recycled row showed before.
			holder.phoneIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(MyCustomerActivity.this, UmengEvents.CUSTOMER_CALL_PHONE);
					CustomDialog.Builder builder = new CustomDialog.Builder(MyCustomerActivity.this);
					// The trimmed number is shown in the confirm dialog. After confirmation
					// ACTION_DIAL opens the dialer with it filled in, without placing the call,
					// and Uri.encode escapes characters that would otherwise break the tel: URI.
					final String phone = customer.getMobileNumber().trim();
					builder.setMessage(getResources().getString(R.string.pricedetail_alert_phone) + phone);
					builder.setPositiveButton(R.string.pricedetail_alert_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(Intent.ACTION_DIAL);
							intent.setData(Uri.parse("tel:" + Uri.encode(phone)));
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							MyCustomerActivity.this.startActivity(intent);
							dialog.dismiss();
						}
					});
					builder.setNegativeButton(R.string.pricedetail_alert_cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				}
			});
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MyCustomerActivity.this, CustomerDetailActivity.class);
					// CarOrder goes into the extra under EXTRA_KEY_CUSTOMER, which needs it to be
					// Serializable or Parcelable.
					intent.putExtra("EXTRA_KEY_CUSTOMER", customer);
					MyCustomerActivity.this.startActivity(intent);
					MyCustomerActivity.this.overridePendingTransition(R.anim.common_activity_start_slide_in, R.anim.common_activity_start_slide_out);
				}
			});
			return convertView;
		}
	}
	
	
	/**
	 * 已下单部分
	 */
	private final class AlreadyOrderViewHolder {
		public TextView nameView;
		public ImageView phoneIcon;
		public TextView carNumView;
		public TextView dateView;
		public TextView priceView;
	}
	/**
	 * Reads the activity's alreadyOrderCustomers directly, in the same way NotOrderAdapter reads
	 * its list.
	 */
	private class AlreadyOrderAdapter extends BaseAdapter {
		
		private Context context;
		private LayoutInflater inflater;
		
		public AlreadyOrderAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return alreadyOrderCustomers.size();
		}

		@Override
		public Object getItem(int position) {
			return alreadyOrderCustomers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AlreadyOrderViewHolder holder = null;
			
			if (convertView==null || convertView.getTag()==null) {
				holder = new AlreadyOrderViewHolder();
				convertView = inflater.inflate(R.layout.customer_list_item, null);
				holder.nameView = (TextView) convertView.findViewById(R.id.customer_item_name);
				holder.phoneIcon = (ImageView) convertView.findViewById(R.id.customer_item_telephone);
				holder.carNumView = (TextView) convertView.findViewById(R.id.customer_item_carnumber);
				holder.dateView = (TextView) convertView.findViewById(R.id.customer_item_date);
				holder.priceView = (TextView) convertView.findViewById(R.id.customer_item_price_or_company);
				convertView.setTag(holder);
			} else {
				holder = (AlreadyOrderViewHolder) convertView.getTag();
			}
			
			final CarOrder customer = alreadyOrderCustomers.get(position);
			if (!customer.getCustomerName().isEmpty()) {
				holder.nameView.setText(customer.getCustomerName());
			} else {
				holder.nameView.setText(getResources().getString(R.string.common_anonymous));				
			}
			holder.carNumView.setText(customer.getCarNumOrModelNum());
			holder.dateView.setText(customer.getDateDisplay());
			// In this list the price view shows the insurance company name.
			holder.priceView.setText(customer.getCompanyName());
			// The phone icon and confirm-then-dial flow match the not-ordered rows, without the
			// analytics event.
			holder.phoneIcon.setVisibility((customer.getMobileNumber().isEmpty())?View.GONE:View.VISIBLE);
			holder.phoneIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CustomDialog.Builder builder = new CustomDialog.Builder(MyCustomerActivity.this);
					final String phone = customer.getMobileNumber().trim();
					builder.setMessage(getResources().getString(R.string.pricedetail_alert_phone) + phone);
					builder.setPositiveButton(R.string.pricedetail_alert_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(Intent.ACTION_DIAL);
							intent.setData(Uri.parse("tel:" + Uri.encode(phone)));
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							MyCustomerActivity.this.startActivity(intent);
							dialog.dismiss();
						}
					});
					builder.setNegativeButton(R.string.pricedetail_alert_cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				}
			});
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens CustomerDetailAlreadyOrderActivity with the same extra key as the
					// not-ordered detail screen.
					Intent intent = new Intent(MyCustomerActivity.this, CustomerDetailAlreadyOrderActivity.class);
					intent.putExtra("EXTRA_KEY_CUSTOMER", customer);
					MyCustomerActivity.this.startActivity(intent);
					MyCustomerActivity.this.overridePendingTransition(R.anim.common_activity_start_slide_in, R.anim.common_activity_start_slide_out);
				}
			});
			return convertView;
		}
	}
}
