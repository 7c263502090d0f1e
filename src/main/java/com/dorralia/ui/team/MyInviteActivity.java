/*
 * Shows a paged list of the members the user invited, with their join time, referrer and premium
 * totals. Requests go out through ApiClient and the replies come back as EventCenter notifications
 * to onNotify. The activity registers as a receiver in onCreate and unregisters in onDestroy.
 * loadInvites asks for one page at the current offset; the GET_MY_INVITE_LIST branch appends it,
 * advances offset and decides whether more pages remain. The invite button either requests an
 * invite URL and masks the screen until GENERATE_INVITE_URL arrives, or opens ShareActivity at
 * once.
 */
package com.dorralia.ui.team;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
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
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorralia.R;
import com.dorralia.event.EventCenter;
import com.dorralia.event.EventType;
import com.dorralia.event.NotifyReceiver;
import com.dorralia.model2.MemberStats;
import com.dorralia.model2.TeamInfo;
import com.dorralia.model2.TeamInfo2;
import com.dorralia.ui.BaseActivity;
import com.dorralia.ui.ShareActivity;
import com.dorralia.ui.widget.CustomDialog;
import com.dorralia.util.ApiClient;
import com.dorralia.util.Base64Util;

import java.util.ArrayList;
import java.util.List;

public class MyInviteActivity extends BaseActivity implements NotifyReceiver {

	private ListView listView;
	private MemberAdapter adapter;
	private RelativeLayout footerView;

	/**
	 * Written only by onNotify and read directly by MemberAdapter. It is never cleared, so each
	 * page is appended after the previous ones.
	 */
	List<MemberStats> members = new ArrayList<MemberStats>();
	/**
	 * Becomes false when the server reports a total of zero or returns a page shorter than
	 * pageSize.
	 */
	private boolean hasMore = true;
	/**
	 * Counts the members received so far and is sent as the start of the next page request.
	 */
	private int offset = 0;
	private final int pageSize = 10;
	/**
	 * Set while a page request is in flight so that repeated scroll events do not send duplicates.
	 * Cleared by either a list reply or NO_RESPONSE.
	 */
	private boolean loading = false;
	
	/**
	 * Shown while an invite URL is being generated. Its visibility also tells onNotify whether
	 * this screen asked for the URL.
	 */
	private LinearLayout maskLayout;

	// 活动与团队信息
	private TeamInfo2 personalTeamInfo;
	private TeamInfo team;

	private TextView totalText;
	private Button inviteButton;
	/**
	 * Kept as a field so onKeyDown can close the popup on back.
	 */
	private PopupWindow qrPopup;

	/**
	 * Divides by 10000 and keeps two decimals, so 123456 becomes "12.35". Zero is shown as "0"
	 * rather than "0.00".
	 */
	private String formatPremium(int premium) {
		return premium == 0 ? String.valueOf(premium) : String.format("%.2f",
				(float) premium / 10000);
	}
	
	private void setMaskVisible(boolean visible) {
		maskLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	private void initViews() {
		TextView detailtv = (TextView) findViewById(R.id.tv_title);
		detailtv.setText(R.string.team_myinvite_title);

		totalText = (TextView) findViewById(R.id.tv_total);
		maskLayout = (LinearLayout) findViewById(R.id.mask);
		
		listView = (ListView) findViewById(R.id.listview);
		adapter = new MemberAdapter(this);
		// The footer is added before setAdapter, which older Android versions require for footer
		// views.
		footerView = (RelativeLayout) getLayoutInflater().inflate(
				R.layout.common_listview_footer_auto_loading, null);
		listView.addFooterView(footerView);

		listView.setAdapter(adapter);
		// Requests the first page as soon as the list is set up.
		loadInvites(true);

		ImageButton backBtn = (ImageButton) findViewById(R.id.btn_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.common_activity_finish_slide_in,
						R.anim.common_activity_finish_slide_out);
			}
		});
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// getCount includes the footer, so this fires when scrolling stops with the footer
				// in view. It either fetches the next page or shows the end-of-list hint.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == (view.getCount() - 1)) {
					if (hasMore) {
						loadInvites(true);
					} else {
						loadInvites(false);
					}
				}
			}
		});
		
		inviteButton = (Button)findViewById(R.id.btn_invite);
		inviteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (team != null) {
					// An empty URL means none has been generated yet. The reply arrives later as
					// GENERATE_INVITE_URL, which hides the mask and opens sharing.
					if (ApiClient.getInstance().getInviteUrl().isEmpty()) {
						ApiClient.getInstance().generateInviteUrl(
								team.getTeamId());
						setMaskVisible(true);
					} else {
						openShareTeam();
					}
				}
			}
		});
		
	}

	/**
	 * With true, shows the spinner and sends a request unless one is pending. With false, shows
	 * the hint text instead and sends nothing.
	 */
	private void loadInvites(boolean visible) {
		LinearLayout loadingLayout = (LinearLayout) footerView
				.findViewById(R.id.common_listview_footer_loading);
		TextView hintView = (TextView) footerView
				.findViewById(R.id.common_listview_footer_textview);
		if (visible) {
			loadingLayout.setVisibility(View.VISIBLE);
			hintView.setVisibility(View.GONE);
			if (!loading) {
				loading = true;
				ApiClient.getInstance().getMyInviteList(offset, pageSize);
			}
		} else {
			loadingLayout.setVisibility(View.GONE);
			hintView.setVisibility(View.VISIBLE);
		}
	}
	
	private void openShareTeam() {
		if (team != null) {
			Intent intent = new Intent(MyInviteActivity.this, ShareActivity.class);
			intent.putExtra("extra_key_team", team);
			intent.putExtra("extra_key_share_type", 1);
			intent.putExtra("extra_key_personal_team_info", personalTeamInfo);
			startActivity(intent);
		}
	}
	
	/**
	 * Does nothing without a team or with an empty QR string. If decoding fails, the popup still
	 * opens with an empty image.
	 */
	private void showQrPopup() {
		if (team != null) {
			String qrCode = team.getQrCode();
			if (qrCode.isEmpty()) {
				return;
			}
			
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View popupView = inflater.inflate(R.layout.myinfo_popup_window, null);
			
			// The popup is full-screen and not focusable, so the back key reaches onKeyDown, which
			// dismisses it.
			qrPopup =  new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
			qrPopup.setOutsideTouchable(true);
			qrPopup.setTouchable(true);
			
			((TextView)popupView.findViewById(R.id.myinfo_popup_tv_name)).setText(team.getTeamName());
			ImageView qrImage = (ImageView)popupView.findViewById(R.id.myinfo_popup_iv_qrcode);
			Bitmap bitmap = Base64Util.decodeBase64String(qrCode);
			if (bitmap != null) {
				qrImage.setImageBitmap(bitmap);
			}
		
			qrPopup.showAtLocation(inviteButton, Gravity.CENTER, 0, 0);
			qrPopup.update();
			
			// A tap anywhere on the popup's content closes it.
			popupView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					qrPopup.dismiss();
				}
			});
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventCenter.instance().addReceiver(this);

		setContentView(R.layout.activity_team_my_invite);

		// The extras are read before initViews because the button handlers depend on team. If team
		// is null, the invite button does nothing.
		team = (TeamInfo)getIntent().getSerializableExtra("extra_key_team");
		personalTeamInfo = (TeamInfo2) getIntent().getSerializableExtra("extra_key_personal_team_info");

		initViews();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters so that later events do not reach a destroyed activity.
		EventCenter.instance().removeReceiver(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes an open QR popup first instead of leaving the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && qrPopup != null
				&& qrPopup.isShowing()) {
			qrPopup.dismiss();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onNotify(EventType type, List<Object> data) {
		switch (type) {
		case GENERATE_INVITE_URL:
			// Acts only if this screen started the generation, as shown by the mask. Events
			// triggered elsewhere are ignored.
			if (maskLayout.getVisibility() == View.VISIBLE) {
				setMaskVisible(false);
				openShareTeam();
			}
			break;
		case SHOW_TEAM_QRCODE_POPUP:
			showQrPopup();
			break;
		case NO_RESPONSE:
			// Clears the guard so that the next scroll can retry the request.
			loading = false;
			break;
		case GET_MY_INVITE_LIST:
			loading = false;
			@SuppressWarnings("unchecked")
			List<MemberStats> _members = (List<MemberStats>) data.get(0);
			int total = (Integer)data.get(1);
			totalText.setText(String.valueOf(total));
			// With no invites at all, shows the end hint and skips the append.
			if (total == 0) {
				hasMore = false;
				loadInvites(false);
				break;
			}
			for (MemberStats m : _members) {
				members.add(m);
			}
			// Example with pageSize 10: a page of 7 adds 7 to offset, ends paging and shows the
			// hint. A full page of 10 keeps hasMore true, so a later request may come back empty,
			// which then ends paging.
			offset += _members.size();
			if (_members.size() < pageSize) {
				hasMore = false;
				loadInvites(false);
			} else {
				hasMore = true;
			}
			// Redraws the list with the appended rows.
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	/**
	 * Reads the activity's members list directly instead of holding its own copy.
	 */
	private class MemberAdapter extends BaseAdapter {

		private Context context;
		private LayoutInflater inflater;

		public MemberAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(this.context);
		}

		public int getCount() {
			return members.size();
		}

		public Object getItem(int position) {
			return members.get(position);
		}

		/**
		 * Uses the row position as the id, since members carry no id used here.
		 */
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates a new row when there is nothing to recycle or the recycled view has no
			// holder tag.
			if (convertView == null || convertView.getTag() == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.team_member_list_item, null);
				holder.nameText = (TextView) convertView.findViewById(R.id.memberlist_item_name);
				holder.timeText = (TextView) convertView.findViewById(R.id.memberlist_item_time);
				holder.recommendText = (TextView) convertView.findViewById(R.id.memberlist_item_recommend);
				holder.premiumTotalText = (TextView) convertView.findViewById(R.id.memberlist_item_premium_total);
				holder.premiumMonthText = (TextView) convertView.findViewById(R.id.memberlist_item_premium_month);
				holder.photoView = (ImageView) convertView.findViewById(R.id.memberlist_item_photo);
				holder.mobileView = (ImageView) convertView.findViewById(R.id.memberlist_item_mobile);
				holder.splitView = convertView.findViewById(R.id.split_1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final MemberStats member = members.get(position);
			holder.nameText.setText(member.getName());
			holder.timeText.setText(member.getCreateTime()+" "+getResources().getString(R.string.memberlist_join_time));
			
			// Shows the referrer with its divider only when one is set. Otherwise both are
			// cleared, so a recycled row does not keep old text.
			if (!member.getRecommend().isEmpty()) {
				holder.recommendText.setText(member.getRecommend()+getResources().getString(R.string.memberlist_recommend));
				holder.splitView.setVisibility(View.VISIBLE);
			} else {
				holder.recommendText.setText("");
				holder.splitView.setVisibility(View.GONE);
			}

			holder.premiumTotalText.setText(String.format(getResources().getString(R.string.memberlist_premium_total),
					formatPremium(member.getPremiumTotal())));
			holder.premiumMonthText.setText(String.format(getResources().getString(R.string.memberlist_premium_month),
					formatPremium(member.getPremiumMonth())));

			ImageLoader imageLoader = ImageLoader.getInstance();
			// Uses the default photo for empty or failed URLs. RGB_565 halves bitmap memory, and
			// both memory and disk caching are on. The options are rebuilt for every row.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.member_default_photo)
					.showImageOnFail(R.drawable.member_default_photo)
					.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
					.cacheOnDisk(true).build();
			imageLoader.displayImage(member.getPhotoUrl(), holder.photoView, options);

			// The phone icon is hidden when the mobile number is blank after trimming, but its
			// click handler is still set.
			holder.mobileView
					.setVisibility(member.getMobile().trim().isEmpty() ? View.GONE
							: View.VISIBLE);
			// Asks for confirmation, showing the number, before opening the dialer.
			holder.mobileView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(
							MyInviteActivity.this);
					builder.setMessage(getResources().getString(
							R.string.pricedetail_alert_phone)
							+ member.getMobile());
					builder.setPositiveButton(R.string.pricedetail_alert_ok,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									// ACTION_DIAL only fills in the dialer and does not place the
									// call. The number is trimmed and URI-encoded so characters
									// such as '+' or '#' survive.
									Intent intent = new Intent(Intent.ACTION_DIAL);
									intent.setData(Uri.parse("tel:"
											+ Uri.encode(member.getMobile()
													.trim())));
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(intent);
									dialog.dismiss();
								}
							});
					builder.create().show();
				}
			});

			return convertView;
		}

		/**
		 * Caches the row's child views in the row's tag so recycled rows skip findViewById.
		 */
		public final class ViewHolder {
			public ImageView photoView;
			public TextView nameText;
			public TextView timeText;
			public TextView premiumTotalText;
			public TextView premiumMonthText;
			public TextView recommendText;
			public ImageView mobileView;
			public View splitView;
		}
	}
}
