/*
 * Shows a team's management screen: member count, premium totals, name, slogan, logo, pending join
 * or quit applications and a market manager contact, with entries that open the related screens.
 * The only call that fetches data is the team-details request in onResume. The screen redraws when
 * EventCenter calls onNotify with GET_TEAM_DETAILS, which stores the TeamInfo in the team field
 * and calls refreshTeamInfo. Most click handlers return at once while team is still null. Inviting
 * may first have to wait for a GENERATE_INVITE_URL event, and a visible mask layout marks that
 * wait.
 */
package com.dorralia.ui.team;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.dorralia.R;
import com.dorralia.event.EventCenter;
import com.dorralia.event.EventType;
import com.dorralia.event.NotifyReceiver;
import com.dorralia.model2.TeamInfo;
import com.dorralia.model2.TeamInfo2;
import com.dorralia.ui.BaseActivity;
import com.dorralia.ui.ShareActivity;
import com.dorralia.ui.WebViewActivity;
import com.dorralia.ui.team.notice.TeamNoticeActivity;
import com.dorralia.ui.widget.CustomDialog;
import com.dorralia.ui.widget.ProcessMenuPopup;
import com.dorralia.util.ApiClient;
import com.dorralia.util.Base64Util;
import com.dorralia.util.UmengEvents;

import java.util.List;

public class TeamManageActivity extends BaseActivity implements NotifyReceiver {

	/**
	 * Read from the launching intent in onCreate; its team id drives the details request in
	 * onResume, and the whole object is passed on to ShareActivity.
	 */
	private TeamInfo2 personalTeamInfo;
	/**
	 * Stays null until a GET_TEAM_DETAILS event delivers it; the handlers in this class read the
	 * current value at click time.
	 */
	private TeamInfo team;

	private TextView tvMemberNumber, tvPremiumTotal, tvPremiumMonth,
			tvPremiumDay, tvTeamName, tvSlogan;
	private ImageView ivLogo;

	/**
	 * Its visibility is also the flag that an invite URL was requested from this screen, so only
	 * then does GENERATE_INVITE_URL lead to sharing.
	 */
	private LinearLayout maskLayout;

	private RelativeLayout newApplicantHint;
	private TextView tvApplicantNumber;
	/**
	 * Kept as a field so onKeyDown can dismiss the popup on back.
	 */
	private PopupWindow qrPopupWindow;
	private ProcessMenuPopup processMenu;

	/**
	 * 非零时以万为单位显示
	 */
	private String formatPremium(int premium) {
		// Zero is returned as plain "0" rather than "0.00".
		if (premium == 0) {
			return String.valueOf(premium);
		}
		// Divides by ten thousand and keeps two decimals, e.g. 12345 gives 1.2345 and then "1.23",
		// and 15000 gives "1.50".
		float tmp = premium / 10000f;// 基数
		return String.format("%.2f", tmp);
	}

	private void setMaskVisible(boolean visible) {
		maskLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Looks up the views and attaches the click handlers; onResume calls it after issuing the
	 * details request, and refreshTeamInfo needs the text views it assigns.
	 */
	private void initViews() {

		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(R.string.teammanage_title);

		tvMemberNumber = (TextView) findViewById(R.id.teammanage_tv_member_number);
		tvPremiumTotal = (TextView) findViewById(R.id.teammanage_tv_premium_total);
		tvPremiumMonth = (TextView) findViewById(R.id.teammanage_tv_premium_month);
		tvPremiumDay = (TextView) findViewById(R.id.teammanage_tv_premium_day);
		tvTeamName = (TextView) findViewById(R.id.teammanage_tv_teamname);
		tvSlogan = (TextView) findViewById(R.id.teammanage_tv_slogan);
		ivLogo = (ImageView) findViewById(R.id.teammanage_iv_logo);

		newApplicantHint = (RelativeLayout) findViewById(R.id.new_applicant_hint_item);
		tvApplicantNumber = (TextView) findViewById(R.id.tv_applicant_number);

		maskLayout = (LinearLayout) findViewById(R.id.teammanage_mask);

		RelativeLayout team_info_edit_layout = (RelativeLayout) findViewById(R.id.teammanage_item_edit);
		team_info_edit_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (team == null)
					return;
				Intent intent = new Intent(TeamManageActivity.this,
						TeamInfoEditActivity.class);
				intent.putExtra("extra_key_team", team);
				startActivity(intent);
				overridePendingTransition(R.anim.common_activity_start_slide_in,
						R.anim.common_activity_start_slide_out);
			}
		});

		RelativeLayout team_member_list_layout = (RelativeLayout) findViewById(R.id.teammanage_item_member_list);
		team_member_list_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (team == null)
					return;

				Intent intent = new Intent(TeamManageActivity.this,
						MemberListActivity.class);
				intent.putExtra("extra_key_team", team);
				startActivity(intent);
				overridePendingTransition(R.anim.common_activity_start_slide_in,
						R.anim.common_activity_start_slide_out);

			}
		});

		RelativeLayout subteam_list_layout = (RelativeLayout) findViewById(R.id.teammanage_item_subteam_list);
		subteam_list_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (team == null)
					return;
				Intent intent = new Intent(TeamManageActivity.this,
						SubTeamListActivity.class);
				// Unlike the edit and member screens, the subteam list receives only the team id,
				// not the whole TeamInfo.
				intent.putExtra("extra_key_team_id", team.getTeamId());
				startActivity(intent);
				overridePendingTransition(R.anim.common_activity_start_slide_in,
						R.anim.common_activity_start_slide_out);
			}
		});

		RelativeLayout teammanage_recent_results = (RelativeLayout) findViewById(R.id.rl_recent_results);
		teammanage_recent_results.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (team == null)
					return;
				Intent intent = new Intent(TeamManageActivity.this,
						TeamRecentResultsActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.common_activity_start_slide_in,
						R.anim.common_activity_start_slide_out);
			}
		});

		RelativeLayout team_notice_layout = (RelativeLayout) findViewById(R.id.rl_team_notice);
		team_notice_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (team == null)
					return;
				Intent intent = new Intent(TeamManageActivity.this,
						TeamNoticeActivity.class);
				// Passes the displayed name text, which refreshTeamInfo fills from the team.
				intent.putExtra("Team_Name", tvTeamName.getText().toString());
				startActivity(intent);
				overridePendingTransition(R.anim.common_activity_start_slide_in,
						R.anim.common_activity_start_slide_out);
			}
		});

		LinearLayout reward_rule_item = (LinearLayout) findViewById(R.id.reward_rule_item);
		reward_rule_item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TeamManageActivity.this,
						WebViewActivity.class);
				intent.putExtra(
						"extra_key_webview_title",
						getResources().getString(
								R.string.teammanage_reward_computer));

				intent.putExtra("extra_key_webview_url",
						"https://www.team-portal.example/yiiapp/route/group_rule");
				startActivity(intent);
				overridePendingTransition(R.anim.common_activity_start_slide_in,
						R.anim.common_activity_start_slide_out);
			}
		});

		ImageButton btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(
						R.anim.common_activity_finish_slide_in,
						R.anim.common_activity_finish_slide_out);
			}
		});

		Button invite_btn = (Button) findViewById(R.id.teammanage_btn_invite);
		invite_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (team == null)
					return;

				// 邀请链接为空
				if (ApiClient.getInstance().getInviteUrl().isEmpty()) {

					// No invite URL is cached yet, so one is requested for this team and the mask
					// is shown; when GENERATE_INVITE_URL arrives, onNotify hides the mask and
					// calls shareTeam.
					ApiClient.getInstance().generateInviteUrl(
							team.getTeamId());
					setMaskVisible(true);

				} else {
					shareTeam();
				}

			}
		});

		// Used only when both join and quit applications are pending; its two items route to the
		// same lists as the hint's direct branches.
		processMenu = new ProcessMenuPopup(this, -1, -1);
		processMenu
				.setProcessItemOnClickListener(new ProcessMenuPopup.ProcessItemClickListener() {

					@Override
					public void onQuitItemClick() {
						openQuitApplicantList();
					}

					@Override
					public void onJoinItemClick() {
						openApplicantList();
					}
				});

	}

	/**
	 * Opens the share screen with the team, a share type and the personal team info; it does
	 * nothing before team details have arrived.
	 */
	private void shareTeam() {

		if (team == null)
			return;
		Intent intent = new Intent(TeamManageActivity.this,
				ShareActivity.class);
		intent.putExtra("extra_key_team", this.team);
		intent.putExtra("extra_key_share_type", 1);
		intent.putExtra("extra_key_personal_team_info", this.personalTeamInfo);
		startActivity(intent);
	}

	/**
	 * Fills every field from team, which onNotify has just checked is non-null. It also rebinds
	 * the applicant hint and contact handlers each time new details arrive.
	 */
	private void refreshTeamInfo() {

		tvMemberNumber.setText(String.valueOf(team.getMemberNumber()));
		tvPremiumTotal
				.setText(String.valueOf(formatPremium(team.getPremiumTotal())));
		tvPremiumMonth
				.setText(String.valueOf(formatPremium(team.getPremiumMonth())));
		tvPremiumDay
				.setText(String.valueOf(formatPremium(team.getPremiumDay())));

		// The hint shows the sum of pending joins and quits, e.g. 2 joins and 3 quits display 5.
		if (team.getTBDJoinNumber() > 0 || team.getTBDQuitNumber() > 0) {

			newApplicantHint.setVisibility(View.VISIBLE);

			tvApplicantNumber
					.setText(String.format(
							getResources().getString(
									R.string.teammanage_tbd_applicant),
							team.getTBDJoinNumber() + team.getTBDQuitNumber()));

			newApplicantHint.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (team == null)
						return;
					// Only joins pending, e.g. 2 and 0, opens the join list. Only quits pending,
					// e.g. 0 and 3, opens the quit list. Both pending, e.g. 2 and 3, shows the
					// menu so the user can pick.
					if (team.getTBDJoinNumber() > 0
							&& team.getTBDQuitNumber() == 0) {

						openApplicantList();

					} else if (team.getTBDJoinNumber() == 0
							&& team.getTBDQuitNumber() > 0) {

						openQuitApplicantList();

					} else {
						popupSelectMenu(v);
					}

				}
			});

		} else {
			newApplicantHint.setVisibility(View.GONE);
		}

		tvTeamName.setText(team.getTeamName());
		tvSlogan.setText(team.getSlogan());

		// The logo is replaced only when the Base64 string is non-empty and decodes to a bitmap;
		// otherwise the image view keeps what it had.
		if (!team.getLogo().isEmpty()) {

			Bitmap logo = Base64Util.decodeBase64String(team.getLogo());
			if (logo != null) {
				ivLogo.setImageBitmap(logo);
			}
		}

		TextView tv_market_mar_name = (TextView) findViewById(R.id.tv_market_manager_name);
		tv_market_mar_name.setText(team.getMarketManagerName());

		LinearLayout contact_manager_layout = (LinearLayout) findViewById(R.id.teammanage_item_market_manager);
		contact_manager_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The analytics event is recorded before the null check, so it counts clicks even
				// while no team is loaded.
				MobclickAgent.onEvent(TeamManageActivity.this, UmengEvents.CLICK_MARKET_MANAGER);
				if (team == null)
					return;

				CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(
						TeamManageActivity.this);
				builder.setMessage(getResources().getString(
						R.string.pricedetail_alert_phone)
						+ team.getMarketManagerTel());

				builder.setPositiveButton(R.string.common_ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// ACTION_DIAL only opens the dialer with the trimmed, URI-encoded
								// number filled in; the user still places the call.
								Intent intent = new Intent(
										Intent.ACTION_DIAL, Uri.parse("tel:"
												+ Uri.encode(team
														.getMarketManagerTel()
														.trim())));
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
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

	}

	/**
	 * 打开入会申请列表
	 */
	private void openApplicantList() {

		Intent intent = new Intent(this, ApplicantListActivity.class);

		intent.putExtra("extra_key_team", this.team);
		startActivity(intent);
		overridePendingTransition(R.anim.common_activity_start_slide_in,
				R.anim.common_activity_start_slide_out);
	}

	/**
	 * 打开退会申请列表
	 */
	private void openQuitApplicantList() {
		Intent intent = new Intent(TeamManageActivity.this,
				QuitTeamApplicantListActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.common_activity_start_slide_in,
				R.anim.common_activity_start_slide_out);
	}

	/**
	 * Returns without showing anything unless a team with a non-empty QR code string is loaded; a
	 * string that fails to decode still shows the popup, with the name but no code image.
	 */
	private void showQrCodePopup() {
		if (team == null || team.getQrCode().isEmpty()) {
			return;
		}

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.myinfo_popup_window, null);
		// Not focusable, so key events stay with the activity, and onKeyDown handles back.
		qrPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, false);
		qrPopupWindow.setOutsideTouchable(true);
		qrPopupWindow.setTouchable(true);

		TextView name = (TextView) view.findViewById(R.id.myinfo_popup_tv_name);
		name.setText(team.getTeamName());
		ImageView qrcode = (ImageView) view
				.findViewById(R.id.myinfo_popup_iv_qrcode);

		Bitmap qrcodeBitmap = Base64Util.decodeBase64String(team.getQrCode());
		if (qrcodeBitmap != null) {
			qrcode.setImageBitmap(qrcodeBitmap);
		}

		// tvTeamName serves only as the anchor that gives the window token; the popup fills the
		// screen and is centered.
		qrPopupWindow.showAtLocation(tvTeamName, Gravity.CENTER, 0, 0);
		qrPopupWindow.update();

		// The root view covers the whole screen, so a tap anywhere closes the popup.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				qrPopupWindow.dismiss();
			}
		});
	}

	/**
	 * 工会审核
	 */
	private void popupSelectMenu(View view) {

		if (processMenu != null) {

			// Reads team without a null check; both callers reach this only after details have
			// loaded.
			processMenu.show(view, team.getTBDJoinNumber(),
					team.getTBDQuitNumber());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team_manage);
		// Registration here is paired with removal in onDestroy, so events reach this activity for
		// its whole lifetime.
		EventCenter.instance().addReceiver(this);

		// Read with get() and cast, so a missing extra leaves the field null, and onResume then
		// skips the details request.
		personalTeamInfo = (TeamInfo2) getIntent().getExtras().get(
				"extra_key_personal_team_info");

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventCenter.instance().removeReceiver(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back first closes a showing QR popup and consumes the key; only otherwise does it go to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && qrPopupWindow != null
				&& qrPopupWindow.isShowing()) {
			qrPopupWindow.dismiss();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onNotify(EventType eventType, List<Object> data) {

		switch (eventType) {
		case GET_TEAM_DETAILS:
			// The first data element is taken as the TeamInfo; a null payload clears team, and the
			// refresh is skipped.
			team = (TeamInfo) data.get(0);
			if (team != null) {
				refreshTeamInfo();
			}
			break;

		case GENERATE_INVITE_URL:
			// Sharing follows only if this screen showed the mask while requesting the URL; events
			// from other requests are ignored here.
			if (maskLayout.getVisibility() == View.VISIBLE) {
				setMaskVisible(false);
				shareTeam();
			}
			break;

		case SHOW_TEAM_QRCODE_POPUP:
			showQrCodePopup();
			break;

		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Requests fresh details each time the screen resumes, so counts update after returning
		// from sub-screens; an empty team id skips the request.
		if (personalTeamInfo != null && !personalTeamInfo.getTeamId().isEmpty())
			ApiClient.getInstance()
					.getTeamDetails(personalTeamInfo.getTeamId());

		// Runs on every resume, after the request call, so views and listeners are looked up and
		// attached again each time.
		initViews();
	}
}
