/*
 * Shows the user's point balance above a paged list of point history rows, and loads the next page
 * when the list comes to rest at its footer. Requests go out through ApiClient, and their results
 * arrive later in onNotify, because the activity registers with EventCenter in onCreate and
 * unregisters in onDestroy. The scroll listener, setFooterLoading and onNotify share loadedCount,
 * hasMore and isLoading to decide when the next page is requested and what the footer shows. The
 * balance passed in the Intent is shown first and replaced when GET_USER_POINT arrives.
 */
package com.dorralia.ui;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorralia.R;
import com.dorralia.event.EventCenter;
import com.dorralia.event.EventType;
import com.dorralia.event.NotifyReceiver;
import com.dorralia.model2.PointDetail;
import com.dorralia.util.ApiClient;

import java.util.ArrayList;
import java.util.List;

public class MyPointActivity extends BaseActivity implements NotifyReceiver {

	private ListView listView;
	private PointAdapter adapter;
	private RelativeLayout footerView;
	private TextView pointTextView;
	
	/**
	 * Starts from the Intent extra and is overwritten by each GET_USER_POINT event.
	 */
	private int point = 0;
	
	/**
	 * Rows backing PointAdapter; pages are appended in arrival order and this class never clears
	 * them.
	 */
	List<PointDetail> pointDetails = new ArrayList<PointDetail>();
	

	/**
	 * Offset passed to getPointDetails; it grows by each page's size, so after pages of 20 and 7
	 * rows it is 27.
	 */
	private int loadedCount = 0;
	private final int pageSize = 20;
	/**
	 * Cleared once a page returns fewer than pageSize rows, after which the scroll listener stops
	 * requesting pages.
	 */
	private boolean hasMore = true;
	/**
	 * Set when a request goes out and cleared on either result event, so scrolling cannot send a
	 * second request for the same offset.
	 */
	private boolean isLoading = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering before the requests below lets their result events reach onNotify.
		EventCenter.instance().addReceiver(this);
		setContentView(R.layout.activity_mypoint);
		point = getIntent().getIntExtra("extra_key_point", 0);
		ApiClient.getInstance().getUserPoint();
		initViews();
		
		// Requests the first page at offset 0; this must follow initViews, which creates
		// footerView.
		setFooterLoading(true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventCenter.instance().removeReceiver(this);
	}
	
	/**
	 * Passing true also marks a load in progress and requests pageSize rows from loadedCount; this
	 * is the only call in this class that requests a page.
	 */
	private void setFooterLoading(boolean loading) {
		LinearLayout loadingLayout = (LinearLayout) footerView.findViewById(R.id.common_listview_footer_loading);
		TextView moreView = (TextView)footerView.findViewById(R.id.common_listview_footer_textview);
		if (loading) {
			loadingLayout.setVisibility(View.VISIBLE);
			moreView.setVisibility(View.GONE);
			isLoading = true;
			ApiClient.getInstance().getPointDetails(loadedCount, pageSize);
		} else {
			loadingLayout.setVisibility(View.GONE);
			moreView.setVisibility(View.VISIBLE);
		}
	}
	
	private void initViews() {
		((TextView)findViewById(R.id.tv_title)).setText(R.string.mypoint_title);
		pointTextView = (TextView) findViewById(R.id.mypoint_tv_point);
		pointTextView.setText(String.valueOf(point));
		listView = (ListView) findViewById(R.id.mypoint_listview);
		adapter = new PointAdapter(this);
		footerView = (RelativeLayout) this.getLayoutInflater().inflate(R.layout.common_listview_footer_auto_loading, null);
		listView.addFooterView(footerView);
		listView.setAdapter(adapter);
		// load the next page once the list comes to rest at its last row
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// getCount includes the footer, so with 20 rows the count is 21 and position
					// 20, the footer, must be the last visible one.
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						if (hasMore) {
							if (!isLoading) {
								setFooterLoading(true);
							}
						} else {
							// With no more pages the footer shows its text view instead of the
							// spinner.
							setFooterLoading(false);
						}
						
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
			}
		});
		((LinearLayout)findViewById(R.id.mypoint_rule_layout)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyPointActivity.this, WebViewActivity.class);
				intent.putExtra("extra_key_webview_title", MyPointActivity.this.getResources().getString(R.string.mypoint_point_rule));
				intent.putExtra("extra_key_webview_url", "https://www.pointsapp.example/qa/baby_rule_new.html");
				startActivity(intent);
				MyPointActivity.this.overridePendingTransition(R.anim.common_activity_start_slide_in, R.anim.common_activity_start_slide_out);
				
			}
			
		});
		((ImageButton)findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyPointActivity.this.finish();
				MyPointActivity.this.overridePendingTransition(R.anim.common_activity_finish_slide_in, R.anim.common_activity_finish_slide_out);
			}
			
		});
	}
	
	private class PointAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context context;

		public PointAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			return pointDetails.size();
		}

		@Override
		public Object getItem(int position) {
			return pointDetails.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int postion, View view, ViewGroup parent) {
			ViewHolder holder;
			// A recycled view without a holder tag is inflated anew rather than reused.
			if (view == null || view.getTag() == null) {
				holder = new ViewHolder();
				view = this.inflater.inflate(R.layout.point_detail_item, null);
				holder.descView = (TextView) view.findViewById(R.id.pointitem_tv_des);
				holder.timeView = (TextView) view.findViewById(R.id.pointitem_tv_time);
				holder.pointView = (TextView) view.findViewById(R.id.pointitem_tv_point);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			PointDetail pointDetail = pointDetails.get(postion);
			holder.descView.setText(pointDetail.getDes());
			holder.timeView.setText(pointDetail.getTime());
			// Type 0 gets the walletdetail_plus string before the amount; any other type gets
			// walletdetail_minus, so type 1 with 15 points shows walletdetail_minus followed by
			// 15.
			if (pointDetail.getType() == 0) {
				holder.pointView.setText(getResources().getString(R.string.walletdetail_plus)
						+ String.valueOf(pointDetail.getPoint()));
			} else {
				holder.pointView.setText(getResources().getString(R.string.walletdetail_minus)
						+ String.valueOf(pointDetail.getPoint()));
			}
			return view;
		}
		/**
		 * Caches a row's three text views so getView looks them up only once per inflated row.
		 */
		public final class ViewHolder {
			public TextView descView;
			public TextView timeView;
			public TextView pointView;
		}

	}
	
	
	@Override
	public void onNotify(EventType type, List<Object> params) {
		switch (type) {
		case GET_USER_POINT:
			// The first parameter is the balance as an Integer.
			point = (Integer) params.get(0);
			pointTextView.setText(String.valueOf(point));
			break;
		case GET_POINT_DETAILS_SUCCESS:
			// Cleared before the null check so that a null page cannot leave loading stuck; a null
			// list leaves hasMore, loadedCount and the footer unchanged.
			this.isLoading = false;
			List<PointDetail> newPoint = (List<PointDetail>) params.get(0);
			if (newPoint == null) return;
			for (PointDetail p : newPoint) {
				pointDetails.add(p);
			}
			this.loadedCount += newPoint.size();
			// A short page ends paging: a page of 20 rows keeps hasMore true, while a page of 7
			// rows sets it false and switches the footer to its text.
			if (newPoint.size() < this.pageSize) {
				this.hasMore = false;
				setFooterLoading(false);
			} else {
				this.hasMore = true;
			}
			adapter.notifyDataSetChanged();
			break;
		case GET_POINT_DETAILS_FAILED:
			this.isLoading = false;
			// hasMore keeps its value here, so a later scroll to the end retries from the same
			// loadedCount.
			setFooterLoading(false);
		default:
			break;
		}
	}
	
	
}
