/*
 * Searches the user's team members by keyword and shows the matches as a paged list that loads
 * more as the user scrolls. Typing shows a popup offering a member-name or inviter-name filter,
 * while the search button searches without a filter. Each search resets the shared state in
 * resetBeforeSearch, then setFooterLoading(true) sends the request through ApiClient. Results come
 * back later through EventCenter into onNotify, which appends the page to members, advances offset
 * and sets hasMore. The search button's enabled state marks a request in flight, and the activity
 * is registered with EventCenter only between onCreate and onDestroy.
 */
package com.dorralia.ui.team;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import com.dorralia.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchMemberActivity extends BaseActivity implements NotifyReceiver {
	/**
	 * Backing list shared with MemberAdapter; resetBeforeSearch clears it and onNotify appends
	 * each accepted page to it.
	 */
	List<MemberStats> members = new ArrayList<MemberStats>();
	private RelativeLayout footerView;
	private EditText searchInput;
	private Button searchButton;
	private ListView listView;
	private MemberAdapter adapter;
	private TextView totalResultView;
	private LinearLayout notFoundLayout;
	/**
	 * Decides whether reaching the list bottom asks for another page; onNotify sets it true after
	 * a full page and false after a short one.
	 */
	private boolean hasMore = true;
	/**
	 * Number of members loaded so far for the current keyword; it is sent as the next request's
	 * offset and compared with the returned offset to drop responses that do not match.
	 */
	private int offset = 0;
	private final int pageSize = 10;
	/**
	 * Copied from the input only when a search starts, so later typing does not change the pages
	 * fetched for that search.
	 */
	private String keyword;
	private int searchType = -1; // -1 --> do not filter; 0 --> filter by member name; 1 --> filter by inviter name.
	
	/**
	 * 格式化保费金额
	 * @param premium 金额
	 * @return 格式化后的金额
	 */
	private String formatPremium(int premium) {
		// Amounts are divided by 10000 and shown with two decimals, e.g. 12345 gives 1.2345 and
		// prints "1.23"; zero prints as "0" rather than "0.00".
		return premium == 0 ? String.valueOf(premium) : String.format("%.2f", premium / 10000f);
	}
	
	/**
	 * 显示或隐藏ListView页脚，显示时请求下一页数据
	 * @param showing 是否显示列表底部加载中
	 */
	private void setFooterLoading(boolean showing) {
		LinearLayout loadingLayout = (LinearLayout) footerView.findViewById(R.id.common_listview_footer_loading);
		TextView footerTextView = (TextView) footerView.findViewById(R.id.common_listview_footer_textview);
		
		// Passing true both shows the spinner and sends a request, so each true call is one
		// network request whose result arrives later in onNotify.
		if (showing) {
			loadingLayout.setVisibility(View.VISIBLE);
			footerTextView.setVisibility(View.GONE);
			
			// Uses the current offset, which only advances when a matching response arrives, so a
			// second call before then asks for the same page again.
			ApiClient.getInstance().searchTeamMember(keyword, offset, pageSize, searchType);
		} else {
			loadingLayout.setVisibility(View.GONE);
			footerTextView.setVisibility(View.VISIBLE);
		}
	}

	private void initViews() {
		TextView tvTitle = (TextView) this.findViewById(R.id.tv_title);
		tvTitle.setText(R.string.search_team_member_tv_title);

		searchInput = (EditText) this.findViewById(R.id.search_teammember_et_search);
		searchButton = (Button) this.findViewById(R.id.search_teammember_btn_search);
		notFoundLayout = (LinearLayout) this.findViewById(R.id.search_teammember_not_found);
		totalResultView = (TextView) this.findViewById(R.id.tv_total_result);
		listView = (ListView) this.findViewById(R.id.search_teammember_listview);
		adapter = new MemberAdapter(this); 
		
		// 设置ListView
		footerView = (RelativeLayout) getLayoutInflater().inflate(R.layout.common_listview_footer_auto_loading, null);
		listView.addFooterView(footerView);
		// INVISIBLE keeps the footer's space in the list; a search makes it VISIBLE.
		footerView.setVisibility(View.INVISIBLE);
		
		listView.setAdapter(adapter);
		
		final LinearLayout popupLayout = (LinearLayout) this.findViewById(R.id.search_type_popup);
		final TextView memberNameView = (TextView) this.findViewById(R.id.search_type_member_name);
		final TextView inviterNameView = (TextView) this.findViewById(R.id.search_type_inviter_name);
		
		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any non-empty text shows both filter options with the typed text filled in;
				// clearing the input hides the popup.
				if (s.toString().length() > 0) {
					memberNameView.setText(String.format(getResources().getString(R.string.search_team_member_search_hint_1), s.toString()));
					inviterNameView.setText(String.format(getResources().getString(R.string.search_team_member_search_hint_2), s.toString()));
					popupLayout.setVisibility(View.VISIBLE);
				} else {
					popupLayout.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		memberNameView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The search button stays disabled while a request is in flight, so filter clicks
				// are ignored until onNotify enables it again.
				if (!searchButton.isEnabled()) {
					return;
				}
				// Must run before the keyword check, because it is what copies the keyword from
				// the input.
				resetBeforeSearch(v);
				popupLayout.setVisibility(View.GONE);
				
				// A keyword of only whitespace sends no request and shows an error message
				// instead.
				if (keyword.trim().isEmpty()) {
					ToastUtil.showMessage(R.string.error_search_team_keyword_empty);
					footerView.setVisibility(View.INVISIBLE);
				} else {
					searchType = 0;
					footerView.setVisibility(View.VISIBLE);
					setFooterLoading(true);
					searchButton.setEnabled(false);
				}
			}
		});
		
		inviterNameView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!searchButton.isEnabled()) {
					return;
				}
				resetBeforeSearch(v);
				popupLayout.setVisibility(View.GONE);
				
				if (keyword.trim().isEmpty()) {
					ToastUtil.showMessage(R.string.error_search_team_keyword_empty);
					footerView.setVisibility(View.INVISIBLE);
				} else {
					searchType = 1;
					footerView.setVisibility(View.VISIBLE);
					setFooterLoading(true);
					searchButton.setEnabled(false);
				}
			}
		});
		
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Set before the reset so that a search from the button is never filtered by name.
				searchType = -1;
				resetBeforeSearch(v);
				popupLayout.setVisibility(View.GONE);
				
				if (keyword.trim().isEmpty()) {
					ToastUtil.showMessage(R.string.error_search_team_keyword_empty);
					footerView.setVisibility(View.INVISIBLE);
					totalResultView.setVisibility(View.GONE);
				} else {
					footerView.setVisibility(View.VISIBLE);
					setFooterLoading(true);
					searchButton.setEnabled(false);
				}
			}
		});
		
		ImageButton btnBack = (ImageButton) this
				.findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 finish();
				 overridePendingTransition(
						 R.anim.common_activity_finish_slide_in,
						 R.anim.common_activity_finish_slide_out);
			}
		});
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The footer counts as the last item, so this is true when the footer is on screen
				// and scrolling has stopped.
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() -1)
			    {
					if(hasMore) {
						setFooterLoading(true);
					} else {
						// With no more pages, the footer shows its text instead of the spinner and
						// no request is sent.
						setFooterLoading(false);
					}
			    }
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) { }
		});
	}
	
	/**
	 * Clears results, copies the keyword from the input, and restarts paging at offset 0. It also
	 * hides both the list and the not-found view until the first response decides which one to
	 * show, and closes the soft keyboard using the clicked view's window token.
	 */
	private void resetBeforeSearch(View v) {
		members.clear();
		adapter.notifyDataSetChanged();
		
		keyword = searchInput.getText().toString();
		totalResultView.setText("");
		offset = 0;
		notFoundLayout.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		
		// hide soft keyboard
		InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputmanger.hideSoftInputFromWindow(v.getWindowToken(),0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_team_member);
		
		// Registered before the views exist and removed in onDestroy, so a finished activity
		// receives no search events.
		EventCenter.instance().addReceiver(this);
		
		initViews();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		EventCenter.instance().removeReceiver(this);
	}

	@Override
	public void onNotify(EventType type, List<Object> params) {
		switch (type) {
		case NO_RESPONSE:
			// No answer came back, so stop the spinner and allow a new search.
			setFooterLoading(false);
			searchButton.setEnabled(true);
			break;
			
		case SEARCH_TEAM_MEMBER_RESULT:
			// Params are positional: 0 is the page of members, 1 the total match count, 2 the
			// offset the request was sent with.
			List<MemberStats> alist = (List<MemberStats>) params.get(0);
			int totalResult = (Integer) params.get(1);
			int returnedOffset = (Integer) params.get(2);
			
			// An empty first page means nothing matched, so only the not-found view is shown.
			if (offset == 0 && (alist == null || alist.size() == 0)) {
				notFoundLayout.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				totalResultView.setVisibility(View.GONE);
			} else if (returnedOffset == offset) {
				totalResultView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.VISIBLE);
				totalResultView.setText(String.format(getResources().getString(R.string.search_team_member_total_result), totalResult));
				
				for (MemberStats loc : alist) {
					members.add(loc);
				}
				offset += alist.size();
				
				// A short page ends paging, e.g. 7 of 10. If the total is an exact multiple of 10,
				// the next scroll asks once more, gets an empty page here, and that clears
				// hasMore.
				if (alist.size() < pageSize) {
					hasMore = false;
					setFooterLoading(false);
				} else {
					hasMore = true;
				}
				adapter.notifyDataSetChanged();
			}
			// Enabled again whichever branch ran, including an ignored page.
			searchButton.setEnabled(true);
			break;
			
		case SEARCH_TEAM_MEMBER_RESULT_FAILED:
			// On failure, param 0 holds the message text shown to the user.
			ToastUtil.showMessage((String)params.get(0));
			setFooterLoading(false);
			searchButton.setEnabled(true);
			break;
			
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * 自定义Adapter变量查找的显示布局数据
	 */
	private class MemberAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		
		/**
		 * Binds members rows using this context's inflater; it holds no data of its own.
		 */
		public MemberAdapter(Context context) {
			this.context = context;
			
			inflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			// Counts members only; the ListView adds the footer as a separate row on top of this
			// count.
			return members.size();
		}

		@Override
		public Object getItem(int position) {
			return members.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row without a holder tag is inflated again rather than cast.
			if (convertView == null || convertView.getTag() == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.team_member_list_item,	null);
				
				holder.nameView = (TextView) convertView.findViewById(R.id.memberlist_item_name);
				holder.nameAuthView = (ImageView) convertView.findViewById(R.id.memberlist_item_name_auth);
				holder.timeView = (TextView) convertView.findViewById(R.id.memberlist_item_time);
				holder.recommendView = (TextView) convertView.findViewById(R.id.memberlist_item_recommend);
				holder.premiumTotalView = (TextView) convertView.findViewById(R.id.memberlist_item_premium_total);
				holder.premiumMonthView = (TextView) convertView.findViewById(R.id.memberlist_item_premium_month);
				holder.photoView = (ImageView) convertView.findViewById(R.id.memberlist_item_photo);
				holder.mobileView = (ImageView) convertView.findViewById(R.id.memberlist_item_mobile);
				holder.splitView = convertView.findViewById(R.id.split_1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			final MemberStats member = members.get(position);
			holder.nameView.setText(member.getName());
			if (member.isNameAuth()) {
				holder.nameAuthView.setVisibility(View.VISIBLE);
			} else {
				holder.nameAuthView.setVisibility(View.GONE);
			}
			holder.timeView.setText(
					member.getCreateTime() 
					+ " " + getResources().getString(R.string.memberlist_join_time));
			
			// getRecommend must not be null here; the divider is shown only when there is inviter
			// text.
			if (!member.getRecommend().isEmpty()) {
				holder.recommendView.setText(member.getRecommend() + getResources().getString(R.string.memberlist_recommend));
				holder.splitView.setVisibility(View.VISIBLE);
			} else {
				holder.recommendView.setText("");
				holder.splitView.setVisibility(View.GONE);
			}
			
			holder.premiumTotalView.setText(
					String.format(getResources().getString(R.string.memberlist_premium_total), 
							formatPremium(member.getPremiumTotal()))
					);
			holder.premiumMonthView.setText(
					String.format(getResources().getString(R.string.memberlist_premium_month), 
							formatPremium(member.getPremiumMonth())));
			ImageLoader imageLoader = ImageLoader.getInstance();
			// Options are built per row; the default photo is used for an empty URL or a failed
			// load, and RGB_565 uses half the memory of ARGB_8888.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.member_default_photo)
					.showImageOnFail(R.drawable.member_default_photo)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.build();
			imageLoader.displayImage(member.getPhotoUrl(), holder.photoView, options);
			// getMobile must not be null; the phone icon is hidden when the number is blank after
			// trimming.
			holder.mobileView.setVisibility(member.getMobile().trim().isEmpty() ? View.GONE
					: View.VISIBLE);
			// Set on every bind, so a recycled row's listener is replaced and always holds this
			// position's member.
			holder.mobileView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(SearchMemberActivity.this);
					builder.setMessage(
							getResources().getString(R.string.pricedetail_alert_phone)
							+ member.getMobile()
							);
					builder.setPositiveButton(R.string.common_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// ACTION_DIAL opens the dialer with the number filled in
									// without placing the call; Uri.encode escapes characters that
									// would break the tel: URI.
									Intent myIntentDial = new Intent(
											Intent.ACTION_DIAL);
									myIntentDial.setData(Uri.parse("tel:"
											+ Uri.encode(member.getMobile()
													.trim())));
									myIntentDial
											.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(myIntentDial);
									dialog.dismiss();
								}
							});
					builder.setNegativeButton(R.string.common_cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.create().show();
				}
			});
			return convertView;
		}
		
		/**
		 * Caches a row's child views so getView does not look them up again when the row is
		 * reused.
		 */
		public final class ViewHolder {
			public TextView nameView;
			public ImageView nameAuthView;
			public TextView timeView;
			public TextView premiumTotalView;
			public TextView premiumMonthView;
			public TextView recommendView;
			public ImageView photoView;
			public ImageView mobileView;
			public View splitView;
		}
	}
}
