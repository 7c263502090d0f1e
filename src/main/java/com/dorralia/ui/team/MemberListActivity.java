/*
 * Shows a team's members in a paged list that loads more rows when the user scrolls to the bottom,
 * and lets the user re-sort the list by rank or narrow it with a filter popup. Requests go out
 * through ApiClient, and their results come back later through EventCenter to onNotify. onNotify
 * appends the rows to the members list that the inner adapter reads, then advances offset.
 * Changing the rank or filter clears that list, sets offset to zero and requests the first page
 * again. The adapter draws each row, offers dialing and private chat with other members, and
 * stores each shown member in a local database.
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
import com.umeng.analytics.MobclickAgent;
import com.dorralia.R;
import com.dorralia.event.EventCenter;
import com.dorralia.event.EventType;
import com.dorralia.event.NotifyReceiver;
import com.dorralia.model.MemberInfo;
import com.dorralia.model2.MemberStats;
import com.dorralia.model2.TeamInfo;
import com.dorralia.im.chat.CustomerServiceDialog;
import com.dorralia.ui.BaseActivity;
import com.dorralia.ui.widget.ActionItem;
import com.dorralia.ui.widget.CustomDialog;
import com.dorralia.ui.widget.CustomerServiceView;
import com.dorralia.ui.widget.FilterPopup;
import com.dorralia.ui.widget.ListPopup;
import com.dorralia.util.ApiClient;
import com.dorralia.util.CookieUtil;
import com.dorralia.util.DbHelper;
import com.dorralia.util.ToastUtil;
import com.dorralia.util.UmengEvents;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.DbManager;

/**
 * Receives API results as a NotifyReceiver, so it must be registered with EventCenter for as long
 * as requests may be answered.
 */
public class MemberListActivity extends BaseActivity implements NotifyReceiver {

    /**
     * Opened at the end of initViews and used by the adapter to store each bound member; it is set
     * before any reply can add rows to bind.
     */
    private DbManager dbManager;

	
    /**
     * Taken from the launching intent; loadMembers calls getTeamId on it, so the intent must carry
     * "extra_key_team".
     */
    private TeamInfo team;
	
   /**
    * Shown when a private chat is being opened, and hidden again on NO_RESPONSE.
    */
   private LinearLayout maskView;
	
	
	private ListView memberListView;
	private MemberAdapter adapter;
	
	private RelativeLayout footerView;
	
	private ListPopup rankPopup;
	
	private FilterPopup filterPopup;
	
	/**
	 * Count of rows appended since the last reset; it is both the start index of the next request
	 * and the value a reply must echo to be accepted.
	 */
	private int offset = 0;
	
	
	private final int pageSize = 10; 

	
	List<MemberStats> members = new ArrayList<MemberStats>();
	
	/**
	 * Set only by onNotify from the size of the last accepted page; the scroll listener uses it to
	 * choose between requesting more and showing the end text.
	 */
	private boolean hasMore = true;
	
	/**
	 * Stays 0 until the rank popup is used, which then sets it to position + 1.
	 */
	private int rankType = 0;
	
	/**
	 * Sent to the server as 1 or 0 and compared in that form when a reply arrives.
	 */
	private boolean notAuthOnly = false;
	
	
	/**
	 * Zero returns "0"; any other value is divided by 10000 and shown with two decimals, so 123456
	 * gives "12.35" and 5000 gives "0.50".
	 */
	private String formatPremium(int src) {
		if(src == 0) {
			return String.valueOf(src);
		}else {
			float f = src / 10000.0f;
			return String.format("%.2f", f);
		}
	}
	
	private void setMaskVisible(boolean isVisible) {
		maskView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Builds the list, popups and listeners, then starts the first page request; onCreate has
	 * already registered the receiver, so that first reply is not missed.
	 */
	private void initViews() {
		
		((TextView) findViewById(R.id.tv_title)).setText(R.string.teammanage_member_list);
		
		maskView = (LinearLayout) findViewById(R.id.memberlist_mask);

		memberListView = (ListView) findViewById(R.id.memberlist_listview);
		
		adapter = new MemberAdapter(MemberListActivity.this);
		// The footer shows either a loading spinner or end-of-list text; loadMembers switches
		// between the two.
		footerView = (RelativeLayout) this.getLayoutInflater().inflate(R.layout.common_listview_footer_auto_loading, null);
		memberListView.addFooterView(footerView);
		memberListView.setAdapter(adapter);

		loadMembers(true);
		
		((ImageButton) findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.common_activity_finish_slide_in, R.anim.common_activity_finish_slide_out);
			}
		});

		rankPopup = new ListPopup(MemberListActivity.this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		String[] rankTypeArray = getResources().getStringArray(R.array.member_rank_type);
		for (int i = 0; i < rankTypeArray.length; i++) {
			rankPopup.addAction(new ActionItem(MemberListActivity.this, rankTypeArray[i]));
		}
		rankPopup.setItemOnClickListener(new ListPopup.OnItemClickListener() {

			@Override
			public void onItemClick(ActionItem item, int position) {
				// Only the first three positions send an analytics event; any later position still
				// changes the rank.
				switch(position){
					case 0:
						MobclickAgent.onEvent(MemberListActivity.this, UmengEvents.MEMBER_RANK_FIRST );
						break;
					case 1:
						MobclickAgent.onEvent(MemberListActivity.this, UmengEvents.MEMBER_RANK_SECOND );
						break;
					case 2:
						MobclickAgent.onEvent(MemberListActivity.this, UmengEvents.MEMBER_RANK_THIRD);
						break;
				}
				// rank types sent to the server start at 1
				rankType = position + 1;
				resetList();
				loadMembers(true);
			}

		});
		
		((LinearLayout) findViewById(R.id.item_rank)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rankPopup.show(v);
			}

		});

		filterPopup = new FilterPopup(MemberListActivity.this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		filterPopup.setButtonOnClickListener(new FilterPopup.OnButtonClickListener() {

			@Override
			public void onClick() {
				
				 // Reads the choice before clearing, so the reload requests the first page with
				 // the new filter.
				 notAuthOnly = filterPopup.isNotAuth();
				resetList();
				loadMembers(true);
				filterPopup.dismiss();
			}

		});

		((LinearLayout) findViewById(R.id.item_filter)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				filterPopup.show(v);
			}
		});
		
		((TextView) this.findViewById(R.id.memberlist_tv_search)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(MemberListActivity.this, UmengEvents.MEMBER_SEARCH );
				Intent nextIntent = new Intent(MemberListActivity.this, SearchMemberActivity.class);
				MemberListActivity.this.startActivity(nextIntent);
				overridePendingTransition(R.anim.common_activity_start_slide_in, R.anim.common_activity_start_slide_out);
			}
		});	
		
		memberListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The count includes the footer, so this fires once the user stops scrolling with
				// the footer in view.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1 ) {
					if(hasMore){
						loadMembers(true);
					}else{
						loadMembers(false);
					}	
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
			}
		});
		
		dbManager = DbHelper.getMDBUtils(this, "memberlistinfo.db");
		
	}
	
	
	/**
	 * The parameter hides the field of the same name. True shows the spinner and requests pageSize
	 * rows from the current offset; false makes no request and shows the end text.
	 */
	private void loadMembers(boolean hasMore) {
		
		LinearLayout loading = (LinearLayout) footerView.findViewById(R.id.common_listview_footer_loading);
		TextView moreText = (TextView) footerView.findViewById(R.id.common_listview_footer_textview);
		if (hasMore) {
			loading.setVisibility(View.VISIBLE);
			moreText.setVisibility(View.GONE);
			ApiClient.getInstance().getTeamMemberList(team.getTeamId(),offset, this.pageSize, rankType,notAuthOnly ? 1 : 0);
		} else {
			loading.setVisibility(View.GONE);
			moreText.setVisibility(View.VISIBLE);
		}
	}

	
	/**
	 * hasMore is left as it is here; the next accepted reply sets it again.
	 */
	private void resetList() {
		members.clear();
		adapter.notifyDataSetChanged();
		offset = 0;
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team_member_list);
		// Registered before initViews so the reply to its first loadMembers call reaches onNotify;
		// onDestroy removes it.
		EventCenter.instance().addReceiver(this);
	
		team = (TeamInfo) getIntent().getSerializableExtra("extra_key_team");
		
		initViews();
     
	}

	@Override
	public void onDestroy() {
		
		super.onDestroy();
		EventCenter.instance().removeReceiver(this);
	}

	@Override
	public void onNotify(EventType eventType,List<Object> params) {
		switch(eventType) {
			case GET_TEAM_MEMBER_LIST:
				
				// The params hold the page of rows at index 0, the offset it was requested for at
				// index 1, then the rank and filter it was requested with.
				List<MemberStats> memlist = (List<MemberStats>)params.get(0);
				int mofs = (Integer)params.get(1);
				
				// Only a reply whose offset equals the current offset is appended. A second reply
				// for a page already added then arrives with a stale offset and is dropped, so
				// rows are not duplicated; so is a late first page of another rank or filter.
				if(memlist != null && mofs == offset && params.subList(2, params.size()).equals(Arrays.asList(rankType, notAuthOnly ? 1 : 0))) {
					
					for(MemberStats member: memlist){
						members.add(member);
					}
					// With pageSize 10, a reply of 7 rows at offset 20 moves offset to 27 and sets
					// hasMore to false. A full last page keeps hasMore true; the next request then
					// gets 0 rows, and that short reply ends paging.
					offset += memlist.size();
					
					if(memlist.size() < this.pageSize){
						hasMore = false;
						loadMembers(false);
					}else{
						hasMore = true;
					}
					adapter.notifyDataSetChanged();
				}
				
				break;
			case SHOW_SERVER_MESSAGE:
					ToastUtil.showMessage((String)params.get(0));
				break;
			// Shows the end text in the footer and lifts the chat mask, so the screen is not left
			// blocked after a failed call.
			case NO_RESPONSE:
					loadMembers(false);
					setMaskVisible(false);
				break;
		}
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	
	/**
	 * Reads the activity's members list directly, so every change to that list must be followed by
	 * notifyDataSetChanged, as resetList and onNotify do.
	 */
	private class MemberAdapter extends BaseAdapter {
		
		private Context context;
		private LayoutInflater inflater = null;
		
		public MemberAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			return members.size();
		}

		@Override
		public Object getItem(int position) {
			return members.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are positions, so they change after a reset or re-sort.
			return position; 
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled view without a holder tag is treated like a new one and inflated again.
			if (convertView == null || convertView.getTag() == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.team_member_list_contact_item, null);
				holder.nameText = (TextView) convertView.findViewById(R.id.memberlist_item_name);
				holder.authIcon = (ImageView) convertView.findViewById(R.id.memberlist_item_name_auth);
				holder.timeText = (TextView) convertView.findViewById(R.id.memberlist_item_time);
				holder.recommendText = (TextView) convertView.findViewById(R.id.memberlist_item_recommend);
				
				holder.premiumTotalText = (TextView) convertView.findViewById(R.id.memberlist_item_premium_total);
				holder.premiumMonthText = (TextView) convertView.findViewById(R.id.memberlist_item_premium_month);
				
				holder.photoImage = (ImageView) convertView.findViewById(R.id.memberlist_item_photo);
				holder.mobileButton = (ImageView) convertView.findViewById(R.id.memberlist_item_mobile);
				
				holder.divider = convertView.findViewById(R.id.split_1);
				
				holder.conversationButton=(ImageView) convertView.findViewById(R.id.iv_memberlist_item_conversation);

				holder.customerServiceView = (CustomerServiceView) convertView.findViewById(R.id.csv_connect_customer);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			// Any exception while binding, such as a null field on a member, is printed and the
			// view is still returned, so the row can keep values from an earlier bind.
			try {
					
				final MemberStats member = members.get(position);
					
				holder.nameText.setText(member.getName());
				
				if(member.isNameAuth()){
					holder.authIcon.setVisibility(View.VISIBLE);
				}else{
					holder.authIcon.setVisibility(View.GONE);
				}
				holder.timeText.setText(member.getCreateTime() + " " +  getResources().getString(R.string.memberlist_join_time));
				if(!member.getRecommend().isEmpty()){
					
					String tempStr = member.getRecommend();
					
					// A 10-character recommender "ABCDEFGHIJ" is shown as "ABCDEFGH..." followed
					// by the label string.
					if(tempStr.length() > 8){
						tempStr = tempStr.substring(0, 8) + "...";
					}
					holder.recommendText.setText(tempStr + getResources().getString(R.string.memberlist_recommend));
			
					holder.divider.setVisibility(View.VISIBLE);
				}else{
					holder.recommendText.setText("");
					holder.divider.setVisibility(View.GONE);
				}
				holder.premiumTotalText.setText(String.format(getResources().getString(R.string.memberlist_premium_total),formatPremium(member.getPremiumTotal())));
				holder.premiumMonthText.setText(String.format(getResources().getString(R.string.memberlist_premium_month),formatPremium(member.getPremiumMonth())));

				ImageLoader imageLoader = ImageLoader.getInstance();
				// RGB_565 uses two bytes per pixel instead of four, and the default photo covers
				// both an empty URL and a failed load.
				DisplayImageOptions options = new DisplayImageOptions.Builder()
															.showImageForEmptyUri(R.drawable.member_default_photo)
															.showImageOnFail(R.drawable.member_default_photo)
															.bitmapConfig(Bitmap.Config.RGB_565)
															.cacheInMemory(true)
															.cacheOnDisk(true)
															.build();
				imageLoader.displayImage(member.getPhotoUrl(), holder.photoImage, options);
				
				// Compared without regard to case, the current user's own row hides the call and
				// chat buttons.
				holder.mobileButton.setVisibility(member.getId().equalsIgnoreCase(CookieUtil.getUserID()) ? View.GONE : View.VISIBLE);
				holder.mobileButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(MemberListActivity.this);
						builder.setMessage(getResources().getString(R.string.pricedetail_alert_phone) + member.getMobile());
						builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener(){							
							@Override
							public void onClick(DialogInterface dialog, int which) {								
								// ACTION_DIAL opens the dialer with the number filled in; it does
								// not place the call.
								Intent intent = new Intent(Intent.ACTION_DIAL);
								String basePhone = member.getMobile().trim();
								// The trimmed number is encoded before it goes into the tel: URI,
								// so characters such as '#' survive parsing.
								Uri data = Uri.parse("tel:" + Uri.encode(basePhone));
								intent.setData(data);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
								dialog.dismiss();
							}
						});				
						builder.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.create().show();

					}
				});
				
				holder.conversationButton.setVisibility(member.getId().equalsIgnoreCase(CookieUtil.getUserID()) ? View.GONE : View.VISIBLE);
				holder.conversationButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {	

						// The mask is shown before the chat connection starts, and maskView is
						// handed to the dialog along with the member's id, name and photo.
						MemberListActivity.this.setMaskVisible(true);
						CustomerServiceDialog customerService = new CustomerServiceDialog();
				       customerService.setConnectSuccessDialogDismiss(null,maskView);
						customerService.initCustomerData(v.getContext(), "", Conversation.ConversationType.PRIVATE,member.getId(),member.getName(), member.getPhotoUrl());

					}
				});
				
				// Binds the unread-message view to a private conversation with this member, and
				// does so again on each bind of a recycled row.
				holder.customerServiceView.setUnreadMessageListener(MemberListActivity.this,Conversation.ConversationType.PRIVATE,member.getId());
				
				// store the member's id, name and photo URL without its query string
				String  photoUrl=   member.getPhotoUrl();
				int start=photoUrl.indexOf("?");
				
				// A URL "a.jpg?size=small" is stored as "a.jpg"; a URL with no "?" is stored
				// unchanged.
				String  photoUrlSubStr= start >= 0 ? photoUrl.substring(0, start) : photoUrl;
				MemberInfo  memberInfo=new MemberInfo(member.getId(),member.getName(),photoUrlSubStr);
				// Runs on every bind on the UI thread, so scrolling back over a row writes that
				// member again.
				dbManager.saveOrUpdate(memberInfo);
				
			}catch(Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}

		/**
		 * Caches the row's child views in the row's tag, so a recycled row skips the findViewById
		 * lookups.
		 */
		public final class ViewHolder {
			public TextView nameText;
			public ImageView authIcon;
			public TextView timeText;
			
			public TextView premiumTotalText;
			public TextView premiumMonthText;
			
			public TextView recommendText;
			public ImageView photoImage;
			
			public ImageView mobileButton;
			
			public View divider;
			
			public ImageView conversationButton;
			
			public CustomerServiceView customerServiceView;
		}

	}
	
	
}
