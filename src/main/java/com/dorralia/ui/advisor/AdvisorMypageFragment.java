/*
 * Shows the current advisor's own page, loaded in two steps through events. onResume asks
 * ApiClient for the auth info and shows a loading mask. The GET_ADVISOR_AUTH_INFO reply reaches
 * onNotify, which stores it and calls initViews to choose the layout by auth status. Only a passed
 * status requests the advisor detail, whose GET_ADVISOR_DETAIL reply fills the page through
 * bindAdvisorInfo. The fragment is registered with EventCenter only between onCreateView and
 * onDestroyView.
 */
package com.dorralia.ui.advisor;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorralia.R;
import com.dorralia.event.EventCenter;
import com.dorralia.event.EventType;
import com.dorralia.event.NotifyReceiver;
import com.dorralia.model2.Advisor;
import com.dorralia.model2.Expert;
import com.dorralia.util.ApiClient;

import java.util.List;

public class AdvisorMypageFragment extends Fragment implements NotifyReceiver{
	private View rootView;
	private LinearLayout maskView;
	private Advisor authInfo;
	private Expert advisor;
	private String advisorId;

	/**
	 * The mask is looked up on first use and then cached, so rootView must already be inflated;
	 * calls before onCreateView would fail.
	 */
	private void setMaskVisible(boolean mask) {
		if(maskView == null) {
			maskView = (LinearLayout) rootView.findViewById(R.id.advisor_mypage_mask);
		}

		maskView.setVisibility(mask?View.VISIBLE:View.GONE);
	}
	
	/**
	 * Runs again on every auth-info reply, so each listener is replaced rather than added. A null
	 * authInfo or an unhandled status leaves the panels as the layout set them.
	 */
	private void initViews() {
		ScrollView infoScrollv = (ScrollView) rootView.findViewById(R.id.advisor_mypage_scroll);
		RelativeLayout noInfo = (RelativeLayout) rootView.findViewById(R.id.advisor_mypage_no_info);
		Button btnAuth = (Button) rootView.findViewById(R.id.advisor_mypage_btn_auth);
		
		if(authInfo != null) {
			switch (authInfo.getAuthStatus()) {
			// Both states show the empty panel and turn the button into a link to the auth screen.
			case UNAUTH: // no auth or auth not passed
			case FAILED:
				infoScrollv.setVisibility(View.GONE);
				noInfo.setVisibility(View.VISIBLE);
				btnAuth.setEnabled(true);
				btnAuth.setText(R.string.advisor_mypage_goto_auth);
				btnAuth.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(getActivity(), AdvisorAuthActivity.class);
						// The current auth info is passed along so the auth screen can start from
						// it, which needs Advisor to be storable in an Intent extra.
						intent.putExtra("extra_key_advisor_auth", authInfo);
						startActivity(intent);
					}
				});
				
				break;
			// The button is disabled and gets no new listener, so it cannot reopen the auth screen
			// while a check is pending.
			case CHECKING: // checking
				infoScrollv.setVisibility(View.GONE);
				noInfo.setVisibility(View.VISIBLE);
				btnAuth.setEnabled(false);
				btnAuth.setText(R.string.advisor_mypage_auth_checking);
				break;
			// A detail already held from an earlier load is shown at once, and a fresh one is
			// still requested; its reply arrives as GET_ADVISOR_DETAIL.
			case PASSED: // auth passed
				infoScrollv.setVisibility(View.VISIBLE);
				noInfo.setVisibility(View.GONE);
				if(advisor != null) {
					bindAdvisorInfo();
				}
				advisorId = authInfo.getAdvisorId();
				ApiClient.getInstance().getAdvisorDetail(advisorId);
				setMaskVisible(true);
				break;
			default:
				break;
			}
		}
		
		ImageButton btnBack = (ImageButton) rootView.findViewById(R.id.advisor_mypage_btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		
		LinearLayout commentArea = (LinearLayout) rootView.findViewById(R.id.advisor_mypage_comment_area);
		commentArea.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// detail not loaded yet
				if(advisor == null) {
					return;
				}
				// The id comes from the loaded detail, not from advisorId, so it matches what is
				// on screen.
				Intent intent=new Intent(getActivity(), AdvisorCommentActivity.class);
				intent.putExtra("extra_key_advisor_id", advisor.getId());
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Assumes advisor is non-null; both callers check this first.
	 */
	private void bindAdvisorInfo() {
		if(advisor.getImage() != null) {
			ImageView iv = (ImageView) rootView.findViewById(R.id.advisor_mypage_iv_portrait);
			iv.setImageBitmap(advisor.getImage());
		}
		
		TextView tv = (TextView) rootView.findViewById(R.id.advisor_mypage_tv_name);
		tv.setText(advisor.getName());
		
		tv = (TextView) rootView.findViewById(R.id.advisor_mypage_tv_sex_age);
		tv.setText(advisor.getSex() + " / " + advisor.getAge());
		
		StarScoreLayout score = (StarScoreLayout) rootView.findViewById(R.id.advisor_mypage_layout_average_score);
		score.setScore(advisor.getAverageScore());
		tv = (TextView) rootView.findViewById(R.id.advisor_mypage_tv_average_score);
		// Formatting uses the default locale, so 4.26 shows as "4.3" or, in some locales, "4,3".
		tv.setText(String.format("%.1f", advisor.getAverageScore()));
		tv = (TextView) rootView.findViewById(R.id.advisor_mypage_tv_complete);
		tv.setText(String.format(getResources().getString(R.string.advisor_mypage_complete), advisor.getTaskNumber()));
		tv = (TextView) rootView.findViewById(R.id.advisor_mypage_tv_complete_rate);
		// The rate is treated as a fraction: 0.857 becomes Math.round(85.7) = 86, shown as "86%".
		tv.setText(String.format(getResources().getString(R.string.advisor_mypage_complete_rate), Math.round(advisor.getCompleteRate() * 100.0) + "%"));
		tv = (TextView) rootView.findViewById(R.id.advisor_mypage_tv_fans);
		tv.setText(String.format(getResources().getString(R.string.advisor_mypage_fans), advisor.getFollower()));
		
		tv = (TextView) rootView.findViewById(R.id.advisor_mypage_tv_skill);
		tv.setText(advisor.getSkillset());
		tv = (TextView) rootView.findViewById(R.id.advisor_mypage_tv_introduction);
		tv.setText(advisor.getIntroduction());

		tv = (TextView) rootView.findViewById(R.id.advisor_mypage_tv_comment_number);
		tv.setText(String.format(getResources().getString(R.string.advisor_mypage_comments), advisor.getCommentNumber()));
		// Only the first comment is previewed here; the full list opens from the comment area.
		if(advisor.getFirstComment() != null) {
			tv = (TextView) rootView.findViewById(R.id.comment_item_username);
			String name = advisor.getFirstComment().getUsername();
			// An empty username is shown with the anonymous label instead of a blank.
			tv.setText((name.isEmpty()) ? getResources().getString(R.string.common_anonymous) : name);
			tv = (TextView) rootView.findViewById(R.id.comment_item_time);
			tv.setText(advisor.getFirstComment().getTime());
			tv = (TextView) rootView.findViewById(R.id.comment_item_content);
			tv.setText(advisor.getFirstComment().getContent());
			score = (StarScoreLayout) rootView.findViewById(R.id.comment_item_score);
			score.setScore(advisor.getFirstComment().getScore());
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.fragment_advisor_mypage, container, false);
		
		// Registration is paired with the removal in onDestroyView, so events stop once the view
		// is gone.
		EventCenter.instance().addReceiver(this);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventCenter.instance().removeReceiver(this);
	}

	@Override
	public void onNotify(EventType eventType, List<Object> objList) {
		switch (eventType)
		{
		case GET_ADVISOR_AUTH_INFO:
			authInfo = (Advisor) objList.get(0);
			initViews();
			setMaskVisible(false);
			break;

		case GET_ADVISOR_DETAIL:
			// A null detail keeps whatever was bound before, but the mask is still hidden.
			advisor = (Expert) objList.get(0);
			if(advisor != null) {
				bindAdvisorInfo();
			}
			setMaskVisible(false);
			break;

		case NO_RESPONSE:
			setMaskVisible(false);
			break;

		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so returning from the auth screen reloads the status.
		ApiClient.getInstance().getAdvisorAuthInfo();
		setMaskVisible(true);
	}
}
