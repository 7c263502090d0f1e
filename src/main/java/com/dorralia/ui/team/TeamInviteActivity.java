/*
 * Shows a paged list of team invite candidates, lets the user tap rows to toggle each one, and
 * sends the invite. onCreate registers the activity with EventCenter and asks ApiClient for the
 * first page. Replies come back as events in onNotify, which appends pages to members, advances
 * offset and refreshes the adapter. Scrolling idle onto the footer requests the next page through
 * setFooterLoading. Sending shows the mask until a success, no-response or server-message event
 * hides it. The receiver is removed in onDestroy.
 */
package com.dorralia.ui.team;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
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
import com.dorralia.model2.Contact;
import com.dorralia.model2.TeamInfo2;
import com.dorralia.ui.BaseActivity;
import com.dorralia.util.ApiClient;
import com.dorralia.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TeamInviteActivity extends BaseActivity implements
		NotifyReceiver {
	/**
	 * Overlay made visible when an invite is sent and hidden again by the success, no-response and
	 * server-message events.
	 */
	private LinearLayout maskLayout;
	private TeamInfo2 teamInfo;

	private ListView listView;
	private TeamMemberAdapter adapter;
	private RelativeLayout footerView;

	private Button inviteButton;
	private TextView skipText;

	/**
	 * The adapter reads this list directly, so each change to it must be followed by
	 * notifyDataSetChanged.
	 */
	List<Contact> members = new ArrayList<Contact>();
	/**
	 * Number of contacts received so far: both the start index of the next page request and the
	 * value a reply's index must match to be accepted.
	 */
	private int offset = 0;
	private final int pageSize = 10;
	/**
	 * Cleared once a page shorter than pageSize arrives, for example 7 results against 10.
	 */
	private boolean hasMore = true;
	/**
	 * Drives the invite button's label and enabled state; reset from the server total on each
	 * non-empty page and moved by one on each tap.
	 */
	private int selectedCount = 0;
	/**
	 * Gets a contact's id when a tap marks it unselected and loses it when the contact is marked
	 * selected again; this set is what sendTeamInvite receives.
	 */
	private Set<String> selectedIds = new HashSet<String>();
	/**
	 * Read from the intent; it decides whether the skip link shows and whether success opens
	 * TeamManageActivity.
	 */
	private boolean firstShow = false;

	/**
	 * Passing true also fires the request for the page at the current offset. Two such calls
	 * before a reply ask for the same page twice; onNotify drops the second reply through its
	 * offset check.
	 */
	private void setFooterLoading(boolean isLoading) {
		LinearLayout loadingLayout = (LinearLayout) footerView
				.findViewById(R.id.common_listview_footer_loading);
		TextView textView = (TextView) footerView
				.findViewById(R.id.common_listview_footer_textview);

		if (isLoading) {
			loadingLayout.setVisibility(View.VISIBLE);
			textView.setVisibility(View.GONE);
			ApiClient.getInstance().getTeamInviteList(offset, pageSize);
		} else {
			loadingLayout.setVisibility(View.GONE);
			textView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Needs setContentView and firstShow set first, since it hides the skip link from that flag.
	 */
	private void initViews() {
		TextView titleText = (TextView) this.findViewById(R.id.tv_title);
		titleText.setText(R.string.team_invite_title);

		maskLayout = (LinearLayout) findViewById(R.id.mask);
		inviteButton = (Button) findViewById(R.id.btn_invite);
		// Before any page arrives selectedCount is 0, so the button starts disabled.
		updateInviteButton();
		skipText = (TextView) findViewById(R.id.tv_skip);
		if (!firstShow) {
			skipText.setVisibility(View.GONE);
		}

		listView = (ListView) findViewById(R.id.listview);
		adapter = new TeamMemberAdapter(this);

		// Added before setAdapter, the order older ListView versions require for footers.
		footerView = (RelativeLayout) getLayoutInflater().inflate(
				R.layout.common_listview_footer_auto_loading, null);
		listView.addFooterView(footerView);

		listView.setAdapter(adapter);

		listView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// getCount includes the footer, so this holds when the footer is on screen: 10
				// members give a count of 11 and a last position of 10.
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					if (hasMore) {
						setFooterLoading(true);
					} else {
						setFooterLoading(false);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		inviteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ApiClient.getInstance().sendTeamInvite(selectedIds);
				setMaskVisible(true);
			}
		});
		// Closes with the finish animation pair, as opposed to the start pair the skip link uses.
		ImageButton backButton = (ImageButton) findViewById(R.id.btn_back);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				TeamInviteActivity.this.finish();
				overridePendingTransition(R.anim.common_activity_finish_slide_in, R.anim.common_activity_finish_slide_out);
			}
		});
		skipText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TeamInviteActivity.this, TeamManageActivity.class);
				// teamInfo is passed on unchanged under the same extra key it arrived with.
				intent.putExtra("extra_key_personal_team_info", teamInfo);
				startActivity(intent);
				TeamInviteActivity.this.finish();
				overridePendingTransition(R.anim.common_activity_start_slide_in, R.anim.common_activity_start_slide_out);
			}
		});
	}

	private class TeamMemberAdapter extends BaseAdapter {

		private Context context;
		private LayoutInflater inflater;

		public TeamMemberAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(this.context);
		}

		public int getCount() {
			return members.size();
		}

		public Object getItem(int position) {
			return members.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled view without a holder tag is inflated anew, as if none were given.
			if (convertView == null || convertView.getTag() == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.team_invite_list_item,
						null);
				holder.photo = (ImageView) convertView.findViewById(R.id.photo);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.mobile = (TextView) convertView.findViewById(R.id.mobile);
				holder.selected = (ImageView) convertView.findViewById(R.id.selected);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final Contact contact = members.get(position);
			holder.name.setText(contact.getName().isEmpty()?getResources().getString(R.string.common_anonymous):contact.getName());
			holder.mobile.setText(contact.getMobile());

			ImageLoader imageLoader = ImageLoader.getInstance();
			// Built on every row bind; an empty or failing photo URL falls back to the default
			// drawable, and RGB_565 uses half the memory per pixel of ARGB_8888.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.member_default_photo)
					.showImageOnFail(R.drawable.member_default_photo)
					.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
					.cacheOnDisk(true).build();
			imageLoader.displayImage(contact.getPhotoUrl(), holder.photo,
					options);

			holder.selected.setImageResource(contact.isSelected()?R.drawable.team_invite_item_selected:R.drawable.team_invite_item_unselect);
			final ViewHolder clickHolder = holder;
			// Rebound on every bind so a recycled row acts on the contact now at its position;
			// clickHolder gives the listener a final reference to the holder.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Flag, icon, id set and count change together; the icon is set directly, so
					// the list is not refreshed.
					if (contact.isSelected()) {
						contact.setSelected(false);
						clickHolder.selected.setImageResource(R.drawable.team_invite_item_unselect);
						selectedIds.add(contact.getId());
						selectedCount--;
					} else {
						contact.setSelected(true);
						clickHolder.selected.setImageResource(R.drawable.team_invite_item_selected);
						selectedIds.remove(contact.getId());
						selectedCount++;
					}
					updateInviteButton();
				}
			});

			return convertView;
		}

		public final class ViewHolder {
			public ImageView photo;
			public TextView name;
			public TextView mobile;
			public ImageView selected;
		}
	}

	private void setMaskVisible(boolean isVisible) {
		if (isVisible) {
			maskLayout.setVisibility(View.VISIBLE);
		} else {
			maskLayout.setVisibility(View.GONE);
		}
	}

	private void updateInviteButton() {
		// Lets this run even before initViews has assigned the field.
		if (null == inviteButton) {
			inviteButton = (Button) findViewById(R.id.btn_invite);
		}
		// Any negative count is shown as 0 in the label.
		inviteButton.setText(String.format(getResources().getString(R.string.team_invite_send_invite), selectedCount > 0 ? selectedCount:0));
		if (selectedCount == 0) {
			inviteButton.setEnabled(false);
		} else {
			inviteButton.setEnabled(true);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team_invite);
		// Registered before the first request so its reply reaches onNotify.
		EventCenter.instance().addReceiver(this);

		// The starting intent must carry extras, or getExtras returns null here.
		teamInfo = (TeamInfo2) this.getIntent().getExtras()
				.get("extra_key_personal_team_info");
		firstShow = this.getIntent().getBooleanExtra("EXTRA_KEY_FIRST_SHOW_TEAM_INVITE", false);
		ApiClient.getInstance().getTeamInviteList(offset, pageSize);

		initViews();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventCenter.instance().removeReceiver(this);
	}

	@Override
	public void onNotify(EventType type, List<Object> data) {
		switch (type) {
		case NO_RESPONSE:
			setMaskVisible(false);
			// With false, setFooterLoading only resets the footer and sends no request.
			setFooterLoading(false);
			break;
		case GET_TEAM_INVITE_CANDIDATE: {
			@SuppressWarnings("unchecked")
			List<Contact> result = (List<Contact>) data.get(0);

			// A page counts only if the index the server returns equals the current offset, so a
			// second reply for a page already added is dropped.
			if (result != null && (Integer) data.get(2) == offset) {
				for (Contact c : result) {
					members.add(c);
				}
				// For example offset 10, a reply indexed 10 with 10 contacts moves it to 20 and
				// keeps hasMore; a following reply of 4 moves it to 24 and clears hasMore.
				offset += result.size();

				if (result.size() < pageSize) {
					hasMore = false;
					setFooterLoading(false);
				} else {
					hasMore = true;
				}
				adapter.notifyDataSetChanged();
				// All contacts start selected, so the count is the total in data.get(1) less the
				// ones the user has deselected; it is set only for a non-empty page.
				if (result.size() > 0) {
					// For example a total of 25 with 2 ids in selectedIds gives 23.
					selectedCount = (Integer)data.get(1) - selectedIds.size();
					updateInviteButton();
				}
			}
			break;
		}
		case SEND_TEAM_INVITE_SUCCESS:
			setMaskVisible(false);
			ToastUtil.showMessage(R.string.team_invite_send_success);
			// Team management opens only in the first-show flow; the activity finishes either way.
			if (firstShow) {
				Intent intent = new Intent(this, TeamManageActivity.class);
				intent.putExtra("extra_key_personal_team_info", teamInfo);
				startActivity(intent);
				this.overridePendingTransition(R.anim.common_activity_start_slide_in, R.anim.common_activity_start_slide_out);
			}
            this.finish();
			break;
		case SHOW_SERVER_MESSAGE:
			setMaskVisible(false);
			// The server's text is shown with 5000 passed as the display duration, after the mask
			// is hidden.
			ToastUtil.showMessage((String)data.get(0), 5000);
			break;
		default:
			break;
		}
	}

}
