/*
 * Shows the introduction screen for creating a team and drives the permission check that comes
 * before the creation form. The rule text is filled from two integers in the launching intent.
 * Tapping next asks ApiClient to check permission and shows a blocking mask. Results arrive as
 * events in onNotify, which is registered with EventCenter from onCreate until onDestroy. An
 * authorized result triggers a fetch of name-auth info, and that reply opens CreateTeamActivity
 * only while this screen is resumed.
 */
package com.dorralia.ui.team;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorralia.R;
import com.dorralia.event.EventCenter;
import com.dorralia.event.EventType;
import com.dorralia.event.NotifyReceiver;
import com.dorralia.model2.Applicant;
import com.dorralia.ui.BaseActivity;
import com.dorralia.ui.WebViewActivity;
import com.dorralia.ui.widget.CustomDialog;
import com.dorralia.util.ApiClient;

import java.util.List;

public class CreateTeamIntroActivity extends BaseActivity implements NotifyReceiver {
	/**
	 * Overlay shown while a request is pending. CREATE_TEAM_AUTHORIZED leaves it up, so it stays
	 * visible across both chained requests until a later event hides it.
	 */
	private LinearLayout mask;
	/**
	 * Starts true, so events delivered before the first onResume still allow navigation.
	 */
	private boolean resumed = true;

	// 给了提示
	private void showDialog(final String message, final String type) {
		CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(this);
		builder.setMessage(message);
		// Type strings are compared ignoring case. The two "not enough" cases get a rule button
		// and a Later button, while the order case gets only an OK button.
		if (type.equalsIgnoreCase("create_team_point_not_enough")
				|| type.equalsIgnoreCase("create_team_recommend_not_enough")) {
			builder.setPositiveButton(R.string.create_team_intro_see_rule,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The shared positive listener checks the type again to pick which
							// rule page and title to pass to WebViewActivity through extras.
							if (type.equalsIgnoreCase("create_team_point_not_enough")) {
								Intent intent = new Intent(CreateTeamIntroActivity.this, WebViewActivity.class);
								intent.putExtra("extra_key_webview_url",
										"https://www.insurance-app.example/qa/baby_rule_new.html");
								intent.putExtra("extra_key_webview_title",
										getResources().getString(R.string.mypoint_point_rule));
								startActivity(intent);
								overridePendingTransition(R.anim.common_activity_start_slide_in,
										R.anim.common_activity_start_slide_out);
							} else if (type.equalsIgnoreCase("create_team_recommend_not_enough")) {
								Intent intent = new Intent(CreateTeamIntroActivity.this, WebViewActivity.class);
								intent.putExtra("extra_key_webview_url",
										"https://www.insurance-app.example/userrecomrule.html");
								intent.putExtra("extra_key_webview_title", getResources().getString(
										R.string.myrecommend_recommend_rule));
								startActivity(intent);
								overridePendingTransition(R.anim.common_activity_start_slide_in,
										R.anim.common_activity_start_slide_out);
							}
							dialog.dismiss();
						}
					});
			builder.setNegativeButton(R.string.common_later,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
		} else if (type.equalsIgnoreCase("create_team_order_not_enough")) {
			builder.setPositiveButton(R.string.common_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
		}

		CustomDialog dialog = builder.create();
		// Not cancelable, so the dialog closes only through one of the buttons set above.
		dialog.setCancelable(false);
		dialog.show();
	}

	private void setMaskVisible(boolean visible) {
		mask.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	private void initViews() {
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(R.string.create_team_intro_title);

		// These defaults apply when there are no extras or a key is absent. For example, an intent
		// without extras formats the detail text with 10 and 1.
		int point = 10;
		int orderNumber = 1;
		if (getIntent().getExtras() != null) {
			point = getIntent().getExtras().getInt("extra_key_create_team_rule_recommend", 10);
			orderNumber = getIntent().getExtras().getInt("extra_key_create_team_rule_order_number", 1);
		}
		// The format arguments are passed in the order point, then orderNumber, so the string
		// resource's placeholders must follow that order.
		String detail = String.format(getResources().getString(R.string.create_team_intro_detail), point,
				orderNumber);
		TextView tvDetail = (TextView) findViewById(R.id.createteam_intro_detail);
		tvDetail.setText(detail);

		mask = (LinearLayout) findViewById(R.id.createteam_intro_mask);

		ImageButton btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.common_activity_finish_slide_in,
						R.anim.common_activity_finish_slide_out);
			}
		});

		Button btnCreateNext = (Button) findViewById(R.id.createteam_intro_btn_next);
		btnCreateNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 检查是否有创建车队的权限
				ApiClient.getInstance().checkCreateTeamAuthority();
				// The mask blocks repeat taps until a response event hides it.
				setMaskVisible(true);
			}
		});

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventCenter.instance().addReceiver(this);
		setContentView(R.layout.activity_create_team_intro);

		initViews();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removing the receiver here pairs with the registration in onCreate, so notifications
		// stop reaching this screen once it is destroyed.
		EventCenter.instance().removeReceiver(this);
	}

	@Override
	public void onNotify(EventType eventType, List<Object> objects) {
		// The layout of objects depends on the event type, and each case casts its own entries.
		switch (eventType) {
		case NO_RESPONSE:
			setMaskVisible(false);
			break;
		case GET_NAME_AUTH_INFO:
			// 如果界面停留在此界面才能进行后续的界面跳转，否则不执行
			if (resumed) {
				setMaskVisible(false);
				// The mask is already hidden, so a null Applicant simply leaves the user on this
				// screen.
				Applicant app = (Applicant) objects.get(0);
				if (app != null) {
					Intent intent = new Intent(CreateTeamIntroActivity.this, CreateTeamActivity.class);
					intent.putExtra("extra_key_name_auth", app);
					startActivity(intent);
					overridePendingTransition(R.anim.common_activity_start_slide_in,
							R.anim.common_activity_start_slide_out);
				}
			}
			break;
		case CREATE_TEAM_AUTHORIZED:
			// 获取实名制相关信息
			ApiClient.getInstance().getNameAuthInfo();
			break;
		case CREATE_TEAM_UNAUTHORIZED:
			setMaskVisible(false);
			// The reply carries the message at index 0 and the dialog type at index 1, and
			// showDialog uses the type to choose its buttons.
			String strInfo = (String) objects.get(0);
			String strType = (String) objects.get(1);
			showDialog(strInfo, strType);
			break;
		case CREATE_TEAM_SUCCESS:
			setMaskVisible(false);
			// Creation succeeded, so the intro screen is closed as well.
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cleared while another screen is in front, so a late name-auth reply does not open the
		// form over it.
		resumed = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
	}

}
