/*
 * Shows a paged list of members asking to leave the team and lets the user approve or reject each
 * one. Pages are requested through ApiClient at the current offset, and the replies arrive later
 * through onNotify from EventCenter, which appends them, advances the offset and refreshes the
 * adapter. Scrolling to the bottom either requests the next page or switches the footer to its end
 * text. An approve or reject tap shows a touch-swallowing mask, which stays up until a success or
 * no-response event hides it.
 */
package com.dorralia.ui.team;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorralia.R;
import com.dorralia.event.EventCenter;
import com.dorralia.event.EventType;
import com.dorralia.event.NotifyReceiver;
import com.dorralia.model2.MemberStats;
import com.dorralia.ui.BaseActivity;
import com.dorralia.util.ApiClient;

import java.util.ArrayList;
import java.util.List;

public class QuitTeamApplicantListActivity extends BaseActivity implements NotifyReceiver {
	private LinearLayout maskLayout;
	private ListView listView;
	private RelativeLayout footerLayout;
	private QuitTeamApplicantAdapter adapter;
	
	/**
	 * Number of applicants held so far, sent as the offset of the next request. It drops by one
	 * for each processed applicant, so with 10 loaded and one removed, the next request starts at
	 * 9.
	 */
	private int pageOffset = 0;
	private final int pageSize = 10;

	private List<MemberStats> applicants = new ArrayList<MemberStats>();
	/**
	 * Stays true until a page shorter than pageSize arrives.
	 */
	private boolean hasMore = true;

	
	private void setMaskVisible(boolean visible) {
		if (visible) {
			maskLayout.setVisibility(View.VISIBLE);
		} else {
			maskLayout.setVisibility(View.GONE);
		}
	}

	private void initViews() {
		TextView titleBarTextView = (TextView) findViewById(R.id.tv_title);
		titleBarTextView.setText(R.string.quit_team_applicant_title);
		listView = (ListView) findViewById(R.id.listview);
		adapter = new QuitTeamApplicantAdapter(this);
		// The footer must exist before loadApplicants runs, because it reads the footer's loading
		// and text views. It is added before setAdapter.
		footerLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.common_listview_footer_auto_loading, null);
		listView.addFooterView(footerLayout);
		listView.setAdapter(adapter);
		// The receiver was registered in onCreate before initViews, so the reply to this first
		// request can reach onNotify.
		loadApplicants(true);
		
		maskLayout = (LinearLayout) findViewById(R.id.mask);
		// the mask swallows touches while a request is in progress
		maskLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		ImageButton backButton = (ImageButton) findViewById(R.id.btn_back);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				QuitTeamApplicantListActivity.this.finish();
				overridePendingTransition(R.anim.common_activity_finish_slide_in, R.anim.common_activity_finish_slide_out);
			}
		});
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires only when scrolling stops with the last row visible. getCount includes the
				// footer row, so with 10 items the count is 11 and the check passes when position
				// 10 shows.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
					if (hasMore) {
						loadApplicants(true);
					} else {
						loadApplicants(false);
					}
				}
			}
		});
	}

	/**
	 * With true, shows the spinner and requests the page at the current offset. With false, it
	 * only switches the footer to its text and sends no request.
	 */
	private void loadApplicants(boolean loading) {
		LinearLayout loadingLayout = (LinearLayout) footerLayout.findViewById(R.id.common_listview_footer_loading);
		TextView textViewLayout = (TextView) footerLayout.findViewById(R.id.common_listview_footer_textview);
		if (loading) {
			loadingLayout.setVisibility(View.VISIBLE);
			textViewLayout.setVisibility(View.GONE);

			ApiClient.getInstance().getQuitTeamApplicantList(pageOffset, pageSize);
		} else {
			loadingLayout.setVisibility(View.GONE);
			textViewLayout.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quit_team_applicant_list);
		EventCenter.instance().addReceiver(this);
		initViews();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventCenter.instance().removeReceiver(this);
	}
	
	@Override
	public void onNotify(EventType event, List<Object> object) {
		switch (event) {
		case NO_RESPONSE:
			setMaskVisible(false);
			
			break;

		case GET_QUIT_TEAM_APPLICANT_LIST:
			@SuppressWarnings("unchecked")
			List<MemberStats> response = (List<MemberStats>) object.get(0);
			// The reply carries the offset it was requested with. If the user scrolls to the
			// bottom twice before a reply, both requests use the same offset. The first reply
			// advances pageOffset, so the second no longer matches and is dropped instead of
			// appended twice.
			int pageOffset = (Integer) object.get(1);
			if (response != null && pageOffset == this.pageOffset) {
				for (MemberStats item : response) {
					applicants.add(item);
				}
				
				this.pageOffset += response.size();
				
				// A page of 7 when pageSize is 10 means the list is exhausted. A full page of 10
				// keeps hasMore true, so one more request follows, which may come back empty and
				// then end paging.
				if (response.size() < pageSize) {
					hasMore = false;
					loadApplicants(false);
				} else {
					hasMore = true;
				}
				
				adapter.notifyDataSetChanged();
			}
			
			break;
		// Removes the first applicant whose id matches, ignoring case. Breaking right after remove
		// stops the for-each loop before it touches the modified list again.
		case PROCESS_QUIT_TEAM_SUCCESS:
			String quitTeamApplicantId = (String) object.get(0);
			for (MemberStats item : applicants) {
				if (item.getId().equalsIgnoreCase(quitTeamApplicantId)) {
					applicants.remove(item);
					adapter.notifyDataSetChanged();
					break;
				}
			}
			
			// The offset drops whether or not a matching id was found in the loaded list.
			this.pageOffset--;
			
			setMaskVisible(false);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Caches a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
	 */
	final class ViewHolder {
		public ImageView photo;
		public TextView name;
		public TextView reason;
		public Button rejectButton;
		public Button approveButton;
	}

	private class QuitTeamApplicantAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public QuitTeamApplicantAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return applicants.size();
		}

		@Override
		public Object getItem(int position) {
			return applicants.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled view without a holder tag is treated like a missing one and inflated
			// fresh.
			if (convertView == null || convertView.getTag() == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.quit_team_applicant_list_item, null);
				holder.photo = (ImageView) convertView.findViewById(R.id.iv_photo);
				holder.name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.reason = (TextView) convertView.findViewById(R.id.tv_reason);
				holder.rejectButton = (Button) convertView.findViewById(R.id.btn_reject);
				holder.approveButton = (Button) convertView.findViewById(R.id.btn_approve);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final MemberStats member = applicants.get(position);

			ImageLoader imageLoader = ImageLoader.getInstance();
			DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.member_default_photo)
				.showImageOnFail(R.drawable.member_default_photo)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(true).cacheOnDisk(true).build();
			imageLoader.displayImage(member.getPhotoUrl(), holder.photo, options);

			// getName and getQuitReason must not return null, since isEmpty is called on them. An
			// empty value leaves the text view as it was.
			if (!member.getName().isEmpty()) {
				holder.name.setText(member.getName());
			}

			if (!member.getQuitReason().isEmpty()) {
				// The reason is shown after the label string from resources.
				holder.reason.setText(QuitTeamApplicantListActivity.this.getResources().getString(R.string.quit_team_applicant_reason) + member.getQuitReason());
			}

			// Listeners are rebound on every getView, so a recycled row acts on the member now at
			// this position and not on the one it showed before.
			holder.rejectButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ApiClient.getInstance().processQuitTeam(member.getId(), false);
					
					// Blocks further taps until onNotify hides the mask on
					// PROCESS_QUIT_TEAM_SUCCESS or NO_RESPONSE.
					setMaskVisible(true);
				}
			});
			
			holder.approveButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ApiClient.getInstance().processQuitTeam(member.getId(), true);
					
					setMaskVisible(true);
				}
			});
			
			return convertView;
		}
	}
}
