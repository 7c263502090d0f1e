/*
 * Searches teams by keyword and shows the matches as tappable rows. The search button sends a
 * request through ApiClient, shows a progress bar and disables itself. The reply arrives later
 * through onNotify as a GET_TEAM_LIST or NO_RESPONSE event, and either one ends the loading state.
 * The activity registers with EventCenter in onCreate and unregisters in onDestroy, and it closes
 * itself when a join-team event arrives.
 */
package com.dorralia.ui.team;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorralia.R;
import com.dorralia.event.EventCenter;
import com.dorralia.event.EventType;
import com.dorralia.event.NotifyReceiver;
import com.dorralia.model2.TeamInfo;
import com.dorralia.ui.BaseActivity;
import com.dorralia.util.ApiClient;
import com.dorralia.util.Base64Util;
import com.dorralia.util.ToastUtil;

import java.util.List;

public class SearchTeamActivity extends BaseActivity implements NotifyReceiver {
	private ProgressBar progressBar;
	private EditText searchEditText;
	private Button searchButton;
	private LinearLayout resultContainer;
	private LinearLayout notFoundView;
	

	/**
	 * Appends one inflated row per team to resultContainer, and an empty list only reveals the
	 * not-found view. Because rows are appended, it relies on the search click having cleared the
	 * container first.
	 */
	private void showTeamList(List<TeamInfo> list) {
		if (list.size() == 0) {
			notFoundView.setVisibility(View.VISIBLE);
		} else {
			for (final TeamInfo team : list) {
				LayoutInflater inflater = (LayoutInflater) this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				LinearLayout teamLayout = (LinearLayout) inflater.inflate(
						R.layout.team_list_item, null);
				TextView teamNameView = (TextView) teamLayout
						.findViewById(R.id.teamlist_item_team_name);
				teamNameView.setText(team.getTeamName());
				TextView teamLeaderView = (TextView) teamLayout
						.findViewById(R.id.teamlist_item_team_leader);
				String leaderTitle = getResources().getString(
						R.string.teamlist_team_leader);
				teamLeaderView.setText(leaderTitle + team.getLeaderName());
				TextView locationView = (TextView) teamLayout
						.findViewById(R.id.teamlist_item_location);
				locationView.setText(team.getProvince() + "-"
						+ team.getCity());
				ImageView logo = (ImageView) teamLayout
						.findViewById(R.id.teamlist_item_icon);
				// team logo arrives as a Base64-encoded image
				Bitmap logoImage = Base64Util.decodeBase64String(team.getLogo());
				// When decoding yields null, the row keeps whatever icon the item layout declares.
				if (logoImage != null) {
					logo.setImageBitmap(logoImage);
				}
				// Each listener captures its own final team, so a tap opens the detail screen for
				// that row's team.
				teamLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(SearchTeamActivity.this,
								TeamDetailActivity.class);
						// putExtra accepts the object only in its Serializable or Parcelable form.
						intent.putExtra("extra_key_team", team);
						startActivity(intent);
						overridePendingTransition(
								R.anim.common_activity_start_slide_in,
								R.anim.common_activity_start_slide_out);
					}
				});
				resultContainer.addView(teamLayout);
			}
		}
	}

	private void setLoadingVisible(boolean visible) {
		progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	private void initViews() {
		TextView tv = (TextView) findViewById(R.id.tv_title);
		tv.setText(R.string.search_team_tv_title);
		progressBar = (ProgressBar) findViewById(R.id.search_team_loading);
		searchEditText = (EditText) findViewById(R.id.search_team_et_search);
		searchButton = (Button) findViewById(R.id.search_team_btn_search);
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Old results are cleared even when the keyword turns out to be empty.
				resultContainer.removeAllViews();
				String keyword = searchEditText.getText().toString();
				// A whitespace-only keyword counts as empty, but a valid keyword is sent
				// untrimmed.
				if (keyword.trim().isEmpty()) {
					ToastUtil.showMessage(R.string.error_search_team_keyword_empty);
				} else {
					ApiClient.getInstance().searchTeam(keyword, 0, 10);
					notFoundView.setVisibility(View.GONE);
					setLoadingVisible(true);
					// The button stays disabled, which blocks overlapping searches, until a
					// GET_TEAM_LIST or NO_RESPONSE event re-enables it.
					searchButton.setEnabled(false);
				}
			}
		});
		// These views are assigned after the click listener is set up, which works because the
		// listener reads them only when clicked.
		resultContainer = (LinearLayout) findViewById(R.id.search_team_result_container);
		notFoundView = (LinearLayout)findViewById(R.id.search_team_not_found);
		ImageButton backBtn = (ImageButton) findViewById(R.id.btn_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(
						R.anim.common_activity_finish_slide_in,
						R.anim.common_activity_finish_slide_out);
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_team);
		// Registration is paired with removal in onDestroy, so a destroyed screen stops receiving
		// events.
		EventCenter.instance().addReceiver(this);
		initViews();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventCenter.instance().removeReceiver(this);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onNotify(EventType type, List<Object> args) {
		switch (type) {
		case GET_TEAM_LIST:
			// The first argument is taken to be the team list, and the unchecked cast is why the
			// warning is suppressed. A null list skips rendering but still resets the loading
			// state below.
			List<TeamInfo> list = (List<TeamInfo>) args.get(0);
			if (list != null) {
				showTeamList(list);
			}
			setLoadingVisible(false);
			searchButton.setEnabled(true);
			break;
		// Both join outcomes close the search screen.
		case JOIN_TEAM_REQUEST_SENT:
			finish();
			break;
		case JOIN_TEAM_AUTO_PASSED:
			finish();
			break;
		// Only restores the controls, leaving the result and not-found views as they are.
		case NO_RESPONSE:
			setLoadingVisible(false);
			searchButton.setEnabled(true);
			break;
		default:
			break;
		}
	}

}
