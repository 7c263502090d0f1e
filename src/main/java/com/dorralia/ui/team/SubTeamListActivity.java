/*
 * Shows a paged list of sub-team member statistics, loading pages on demand from the API client.
 * Requests and responses are decoupled. setFooterLoading(true) shows the footer spinner and fires
 * getSubTeamList(offset, pageSize). The result arrives later through onNotify, which appends it to
 * teams and refreshes the adapter. offset and hasMore are the paging state shared by the scroll
 * listener, the footer and the notification handler.
 */
package com.dorralia.ui.team;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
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
import com.dorralia.ui.widget.CustomDialog;
import com.dorralia.util.ApiClient;

import java.util.ArrayList;
import java.util.List;

public class SubTeamListActivity extends BaseActivity implements NotifyReceiver {
	private LinearLayout maskView;
	private RelativeLayout loadingFooter;
	private ListView listView;
	private SubTeamAdapter adapter;
	/**
	 * offset counts the items already appended, so it is both the start index of the next request
	 * and the key used to match responses.
	 */
	private int offset=0,pageSize=10; 
	private boolean hasMore=true;
	
	/**
	 * Backing data for SubTeamAdapter; only onNotify adds to it, and nothing here clears it.
	 */
	List<MemberStats>teams=new ArrayList<MemberStats>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subteam_list);
		
		// Registered before initViews, which issues the first request, so the first page's
		// notification has a receiver; onDestroy removes it again.
		EventCenter.instance().addReceiver(this);
		
		initViews();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventCenter.instance().removeReceiver(this);
	}
	
	private void initViews(){
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(R.string.subteam_title);
		maskView=(LinearLayout)findViewById(R.id.subteam_mask);
		listView=(ListView)findViewById(R.id.subteam_listview);
		adapter=new SubTeamAdapter(this);
		loadingFooter=(RelativeLayout)getLayoutInflater().inflate(R.layout.common_listview_footer_auto_loading, null);
		listView.addFooterView(loadingFooter);
		listView.setAdapter(adapter);
		setFooterLoading(true);
		ImageButton btnBack = (ImageButton) 
				findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SubTeamListActivity.this.finish();
				overridePendingTransition(R.anim.common_activity_finish_slide_in,R.anim.common_activity_finish_slide_out);
			}
		});
		
		//加载更多
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// getCount includes the footer view, so this holds only when the footer itself is
				// on screen; with hasMore false the footer switches to its end text instead of
				// requesting again.
				if(scrollState==SCROLL_STATE_IDLE&&view.getLastVisiblePosition()==view.getCount()-1){
					if (hasMore) {
						setFooterLoading(true);
					}else{
						setFooterLoading(false);
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		
	}
	
	/**
	 * Only the true branch sends a request, so passing false stops paging without calling the API.
	 */
	private void setFooterLoading(boolean loading) {
		LinearLayout loadingView= (LinearLayout) loadingFooter
				.findViewById(R.id.common_listview_footer_loading);
		TextView textView = (TextView) loadingFooter
				.findViewById(R.id.common_listview_footer_textview);
		if (loading) {
			loadingView.setVisibility(View.VISIBLE);
			textView.setVisibility(View.GONE);
			ApiClient.getInstance().getSubTeamList(offset, pageSize);
		}else{
			loadingView.setVisibility(View.GONE);
			textView.setVisibility(View.VISIBLE);
		}
	}
	
	private void setMaskVisible(boolean visible) {
		maskView.setVisibility(visible?View.VISIBLE:View.GONE);
	}
	
	/**
	 * Divides by 10000 and prints two decimals, e.g. 12345 gives 1.2345, shown as "1.23"; zero
	 * returns "0" rather than "0.00".
	 */
	private String formatPremium(int premium){
		if(premium==0){
			return String.valueOf(premium);
		}
		return String.format("%.2f",premium/10000f);
	}
	
	private class SubTeamAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;

		public SubTeamAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			return teams.size();
		}

		@Override
		public Object getItem(int position) {
			return teams.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemViewHolder holder = null;
			// A recycled view without a holder tag is inflated fresh, so the cast in the else
			// branch always finds an ItemViewHolder.
			if (convertView == null || convertView.getTag() == null) {
				holder = new ItemViewHolder();
				convertView = inflater.inflate(R.layout.sub_team_list_item,null);
				holder.nameView=(TextView)convertView.findViewById(R.id.subteam_item_name);
				holder.memberNumberView=(TextView)convertView.findViewById(R.id.subteam_item_member_number);
				holder.timeView=(TextView)convertView.findViewById(R.id.subteam_item_time);
				holder.premiumTotalView=(TextView)convertView.findViewById(R.id.subteam_item_premium_total);
				holder.premiumMonthView=(TextView)convertView.findViewById(R.id.subteam_item_premium_month);
				holder.photoView=(ImageView)convertView.findViewById(R.id.subteam_item_photo);
				holder.mobileView=(ImageView)convertView.findViewById(R.id.subteam_item_mobile);
				convertView.setTag(holder);
			} else {
				holder = (ItemViewHolder) convertView.getTag();
			}
			final MemberStats member=teams.get(position);
			holder.nameView.setText(member.getName());
			holder.memberNumberView.setText(String.format(getResources().getString(R.string.subteam_member_number), member.getSubteamMemberNumber()));
			holder.timeView.setText(member.getCreateTime());
			holder.premiumTotalView.setText(String.format(getResources().getString(R.string.memberlist_premium_total), formatPremium(member.getPremiumTotal())));
			holder.premiumMonthView.setText(String.format(getResources().getString(R.string.memberlist_premium_month), formatPremium(member.getPremiumMonth())));
			
			ImageLoader imageLoader = ImageLoader.getInstance();
			// Empty or failed photo URLs fall back to the default member photo; RGB_565 uses half
			// the memory of ARGB_8888 per pixel.
			DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.member_default_photo).showImageOnFail(R.drawable.member_default_photo).bitmapConfig(Bitmap.Config.RGB_565)
						.cacheInMemory(true).cacheOnDisk(true).build();
				imageLoader.displayImage(member.getPhotoUrl(),holder.photoView, displayOptions);
				// The call icon is hidden when the trimmed number is empty; the listener is
				// reattached on every bind so a recycled row dials its current member.
				holder.mobileView.setVisibility(member.getMobile().trim().isEmpty()?View.GONE:View.VISIBLE);
				holder.mobileView.setOnClickListener( new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
							CustomDialog.AlertDialogBuilder builder=new CustomDialog.AlertDialogBuilder(SubTeamListActivity.this);
							builder.setMessage(getResources().getString(R.string.pricedetail_alert_phone)+
									member.getMobile());
							builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// ACTION_DIAL opens the dialer with the number filled in
									// rather than placing the call; encoding keeps characters such
									// as + or # intact in the tel: URI.
									Intent intent = new Intent(Intent.ACTION_DIAL); 
									intent.setData(Uri.parse("tel:" + Uri.encode(member.getMobile().trim()))); 
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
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
					}
				});

			return convertView;
		}
		
		public final class ItemViewHolder{
			
			public TextView nameView;
			public TextView memberNumberView;
			
			public TextView timeView;
			
			public TextView premiumTotalView;
			
			public TextView premiumMonthView;
			
			public ImageView photoView;
			
			public ImageView mobileView;
		}
	}	

	@Override
	public void onNotify(final EventType et, final List<Object> params) {
		switch (et) {
		case GET_SUB_TEAM_LIST:
			final List<MemberStats>list=(List<MemberStats>)params.get(0);
			int requestOffset=(int)params.get(1);
			if (list != null) {
				// Responses for another offset are dropped: if two requests go out at offset 0,
				// the first appends 10 items and moves offset to 10, so the second, still tagged
				// 0, is ignored instead of duplicating rows.
				if (requestOffset==offset) {
					for (MemberStats item : list) {
						teams.add(item);
					}
					offset+=list.size();
					// A short page marks the end, e.g. 7 items with pageSize 10 sets hasMore false
					// and shows the footer text; a full page leaves the spinner until the next
					// idle scroll to the footer requests more.
					if (list.size()<pageSize) {
						hasMore=false;
						setFooterLoading(false);
					}else{
						hasMore=true;
					}
					adapter.notifyDataSetChanged();
				}
			}
			break;
		// hasMore is left unchanged here, so a later scroll to the footer can retry the failed
		// page.
		case NO_RESPONSE:
			setFooterLoading(false);
			setMaskVisible(false);
			break;
		default:
			break;
		}
	}
	
}
