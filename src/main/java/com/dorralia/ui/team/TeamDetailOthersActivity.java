/*
 * Shows a team detail screen whose quit item asks the server for the team's quit-request progress
 * and masks the screen while it waits. The reply comes back as an event through onNotify, which
 * hides the mask and opens either the quit-request screen or the checking screen. The activity
 * listens for events from onCreate until onDestroy.
 */
package com.dorralia.ui.team;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorralia.R;
import com.dorralia.event.EventCenter;
import com.dorralia.event.EventType;
import com.dorralia.event.NotifyReceiver;
import com.dorralia.model2.TeamInfo;
import com.dorralia.ui.BaseActivity;
import com.dorralia.util.ApiClient;

import java.util.List;

public class TeamDetailOthersActivity extends BaseActivity implements NotifyReceiver {
	private TeamInfo team;
	private LinearLayout maskView;
	
	/**
	 * The mask view is looked up on first use and kept for later calls.
	 */
	private void setMaskVisible(boolean visible) {
		if (maskView == null) {
			maskView = (LinearLayout) findViewById(R.id.mask);
		}
		maskView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	private void initViews() {

		((TextView) findViewById(R.id.tv_title)).setText(R.string.teamdetail_others);
		
		((ImageButton) findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.common_activity_finish_slide_in, R.anim.common_activity_finish_slide_out);
			}
		});
		
		// 申请退团
		((RelativeLayout) findViewById(R.id.item_quit)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The result is not returned here; it arrives later as a QUIT_TEAM_PROGRESS or
				// NO_RESPONSE event.
				ApiClient.getInstance().queryQuitTeamProgress(team.getTeamId());
				setMaskVisible(true);
			}
		});
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		EventCenter.instance().addReceiver(this);
		setContentView(R.layout.activity_team_detail_others);
		// The team passed by the opening screen under this key supplies the id used by the quit
		// item.
		team = (TeamInfo) this.getIntent().getSerializableExtra("extra_key_team");
		
		initViews();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Unregistering stops a destroyed activity from still receiving events.
		EventCenter.instance().removeReceiver(this);
	}
	@Override
	public void onNotify(EventType eventType, List<Object> arguments) {
		switch (eventType) {
		case QUIT_TEAM_PROGRESS: { // 退团进度
			this.setMaskVisible(false);
			// A progress of 0 opens the quit-request screen, and any other value opens the
			// checking screen.
			int progress = (Integer) arguments.get(0);
			Intent intent = new Intent();
			if (progress == 0) { // 申请退团
				intent.setClass(this, QuitTeamActivity.class);
			} else {
				intent.setClass(this, QuitTeamCheckingActivity.class);
			}
			
			startActivity(intent);
			overridePendingTransition(R.anim.common_activity_start_slide_in, R.anim.common_activity_start_slide_out);	
		}
			break;
			
		case NO_RESPONSE:
			// With no reply, only the mask is removed so the user can try again.
			this.setMaskVisible(false);
			break;
		case QUIT_TEAM_SENT_SUCCESS: { // 退团申请发送成功
			this.finish();
		}
		default:
			break;
		}
	}
}
