package com.dorralia.ui.team;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorralia.R;
import com.dorralia.ui.BaseActivity;

/**
 * Tells the user that the team creation request is under review.
 */
public class CreateTeamCheckingActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team_checking);

		((TextView) findViewById(R.id.tv_title)).setText(R.string.create_team_title);
		((TextView) findViewById(R.id.team_checking_message)).setText("您的建团申请已提交，正在审核中");
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.common_activity_finish_slide_in, R.anim.common_activity_finish_slide_out);
			}
		});
	}
}
