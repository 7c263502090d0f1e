/*
 * Screen for editing a team's logo, slogan, details and whether its name and mobile are shown,
 * then sending those values to the server through ApiClient. It is started with a TeamInfo under
 * "extra_key_team", registers with EventCenter in onCreate and unregisters in onDestroy. Replies
 * and picked photos arrive in onNotify: photo events replace logoBitmap, which submit encodes as
 * Base64. A success event hides the mask, shows a toast and refetches the team, whose details then
 * replace teamInfo.
 */
package com.dorralia.ui.team;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dorralia.R;
import com.dorralia.model2.TeamInfo;
import com.dorralia.event.EventCenter;
import com.dorralia.event.EventType;
import com.dorralia.event.NotifyReceiver;
import com.dorralia.ui.CameraProxyActivity;
import com.dorralia.ui.ImageSelectProxyActivity;
import com.dorralia.ui.BaseActivity;
import com.dorralia.ui.widget.CustomDialog;
import com.dorralia.util.ToastUtil;
import com.dorralia.util.Base64Util;
import com.dorralia.util.ApiClient;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class TeamInfoEditActivity extends BaseActivity implements NotifyReceiver {

	private Button submitButton;

	private LinearLayout maskLayout;
	private ImageView logoView;
	private EditText sloganEdit;
	private EditText detailsEdit;
	private ToggleButton showNameToggle;
	private ToggleButton showMobileToggle;

	/**
	 * Set from the launch intent, then replaced whenever a GET_TEAM_DETAILS event arrives, so
	 * later submits use the refreshed team id.
	 */
	private TeamInfo teamInfo;
	/**
	 * Current logo: decoded from the team's stored Base64 logo, or replaced by a picked or taken
	 * photo; null makes submit send an empty image string.
	 */
	private android.graphics.Bitmap logoBitmap;

	/**
	 * Shown while an edit request is in flight; GONE rather than INVISIBLE, so the hidden mask
	 * takes no layout space.
	 */
	private void setMaskVisible(boolean isVisible) {
		if (isVisible) {
			maskLayout.setVisibility(View.VISIBLE);
		} else {
			maskLayout.setVisibility(View.GONE);
		}
	}
	
	private void initViews() {
		((TextView) findViewById(R.id.tv_title)).setText(R.string.teamedit_title);
		maskLayout = (LinearLayout) findViewById(R.id.teamedit_mask);

		logoView = (ImageView) findViewById(R.id.teamedit_iv_logo);
		sloganEdit = (EditText) findViewById(R.id.teamedit_et_slogan);
		detailsEdit = (EditText) findViewById(R.id.teamedit_et_details);
		submitButton = (Button) findViewById(R.id.teamedit_btn_submit);
		showNameToggle = (ToggleButton) findViewById(R.id.teamedit_toggle_show_name);
		showMobileToggle = (ToggleButton) findViewById(R.id.teamedit_toggle_show_mobile);
		
		TextView showNameTv = (TextView) findViewById(R.id.teamedit_tv_show_name);
		TextView showMobileTv = (TextView) findViewById(R.id.teamedit_tv_show_mobile);
		showNameTv.setText(Html.fromHtml(getResources().getString(R.string.teamedit_show_name)));
		showMobileTv.setText(Html.fromHtml(getResources().getString(R.string.teamedit_show_mobile)));
		
		
		// With no team or an empty logo, only the default background is set and logoBitmap stays
		// null; it also stays null if decoding returns null.
		if (teamInfo == null || teamInfo.getLogo().isEmpty()) {
			logoView.setBackgroundResource(R.drawable.team_default_photo);
		} else {
			Bitmap bitmap = Base64Util.decodeBase64String(teamInfo.getLogo());
			if (bitmap != null) {
				logoView.setImageBitmap(bitmap);
				logoBitmap = bitmap;
			}
		}


		RelativeLayout logoItemLayout = (RelativeLayout) findViewById(R.id.teamedit_logo_item);

		logoItemLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(TeamInfoEditActivity.this);
				builder.setMessage(R.string.mine_select_portrait);
				builder.setPositiveButton(R.string.common_take_photo, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(TeamInfoEditActivity.this, CameraProxyActivity.class);
						// Both proxies get the same image type extra. They are started with
						// startActivity, so no result comes back here; a chosen image is picked up
						// by the team-logo photo cases in onNotify.
						intent.putExtra("extra_key_image_type", "IMAGE_TYPE_TEAM_LOGO");
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
						
						startActivity(intent);
						dialog.dismiss();
					}
				});

				builder.setNegativeButton(R.string.common_select_photo, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(TeamInfoEditActivity.this, ImageSelectProxyActivity.class);
						intent.putExtra("extra_key_image_type", "IMAGE_TYPE_TEAM_LOGO");

						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
						startActivity(intent);
						dialog.dismiss();
					}
				});

				builder.create().show();
			}
		});

		if (teamInfo != null) {
			// Only non-empty values are written, so empty fields keep their layout defaults.
			if (!teamInfo.getSlogan().isEmpty()) {
				sloganEdit.setText(teamInfo.getSlogan());
			}

			if (!teamInfo.getDetail().isEmpty()) {
				detailsEdit.setText(teamInfo.getDetail());
			}
			
			// Toggles hold the inverse of the hide flags: checked means the name or mobile is
			// shown.
			showNameToggle.setChecked(!teamInfo.isHideName());
			showMobileToggle.setChecked(!teamInfo.isHideMobile());
		}
	

		ImageButton backBtn = (ImageButton) findViewById(R.id.btn_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();

				// Called after finish to replace the default exit animation with the slide pair.
				overridePendingTransition(R.anim.common_activity_finish_slide_in, R.anim.common_activity_finish_slide_out);
			}
		});

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// An empty string is sent when there is no logo bitmap.
				String entImg = "";
				if (logoBitmap != null) {
					entImg = Base64Util.encodeBase64String(logoBitmap);
				}
				ApiClient.getInstance().editTeamInfo(teamInfo.getTeamId(), entImg, sloganEdit.getText().toString(), detailsEdit.getText().toString(),
						showNameToggle.isChecked(), showMobileToggle.isChecked());
				
				// Stays visible until onNotify receives UPDATE_TEAM_INFO_SUCCESS or NO_RESPONSE.
				setMaskVisible(true);
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team_info_edit);
		// The receiver is added before initViews, so events can arrive before the views are
		// assigned; the null checks on logoView in onNotify cover that case.
		EventCenter.instance().addReceiver(this);

		// The activity must be started with extras that hold a TeamInfo under this key;
		// getExtras() is dereferenced directly.
		teamInfo = (TeamInfo) getIntent().getExtras().get("extra_key_team");

		initViews();
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventCenter.instance().removeReceiver(this);
	}

	@Override
	public void onNotify(EventType e, List<Object> args) {
		switch (e) {
		case UPDATE_TEAM_INFO_SUCCESS:
			setMaskVisible(false);
			ToastUtil.showMessage(R.string.hint_update_success);
			// Refetches the team so teamInfo matches the server; the reply is stored by the
			// GET_TEAM_DETAILS case.
			ApiClient.getInstance().getTeamDetails(teamInfo.getTeamId());
			break;
		case GET_TEAM_DETAILS:
			teamInfo = (TeamInfo) args.get(0);
			break;
		case SELECT_TEAM_LOGO_PHOTO_PATH:
		case TAKE_TEAM_LOGO_PHOTO_PATH:
			try {
				String path = (String) args.get(0);
				// Decodes the file sampled against a 200 by 200 bound. If decoding throws,
				// logoBitmap keeps its previous value; if it returns null, logoBitmap becomes null
				// and submit sends an empty image.
				logoBitmap = Base64Util.decodeSampledBitmapFromFile(getResources(), path, 200, 200);
				if (logoBitmap != null && logoView != null) {
					logoView.setImageBitmap(logoBitmap);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			break;
		case SELECT_TEAM_LOGO_PHOTO:
		case TAKE_TEAM_LOGO_PHOTO:
			try {
				Uri uri = (Uri) args.get(0);
				// Same 200 by 200 sampling as the path case, but read from a content Uri.
				logoBitmap = Base64Util.decodeSampledBitmapFromUri(getResources(), uri, 200, 200);
				if (logoBitmap != null) {
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					logoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
					if (logoView != null) {
						logoView.setImageBitmap(logoBitmap);
					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			break;

		case NO_RESPONSE:
			// Only clears the mask, with no message, leaving the form editable so the user can
			// submit again.
			setMaskVisible(false);
			break;			
		default:
			break;
		}
	}
}
