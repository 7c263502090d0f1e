/*
 * Shows the user's progress toward the requirements for creating a team, and offers three routes:
 * create a team, search for one, or join the recommender's team. onCreate always asks ApiClient
 * for the create-team rule. It also asks for the personal team role when the intent carried no
 * personal team info. The results arrive asynchronously through onNotify, which stores them in
 * fields. The task views are filled only once both the rule and personalTeamInfo are present, so
 * whichever arrives second calls refreshTaskViews. A mask layout covers the screen while requests
 * are pending, and several server events close the screen.
 */
package com.dorralia.ui.team;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorralia.R;
import com.dorralia.chat.HttpResultListener;
import com.dorralia.event.EventCenter;
import com.dorralia.event.EventType;
import com.dorralia.event.NotifyReceiver;
import com.dorralia.model2.Applicant;
import com.dorralia.model2.TeamInfo;
import com.dorralia.model2.TeamInfo2;
import com.dorralia.model2.TeamRole;
import com.dorralia.ui.BaseActivity;
import com.dorralia.ui.MainActivity;
import com.dorralia.ui.RecommendEntryActivity;
import com.dorralia.ui.WebViewActivity;
import com.dorralia.util.ApiClient;
import com.dorralia.util.CookieUtil;
import com.dorralia.util.HttpUtil;

import java.util.List;

import org.json.JSONObject;
import org.xutils.http.RequestParams;

/**
 * Receives ApiClient results as a NotifyReceiver from onCreate until onDestroy unregisters it.
 */
public class TeamGuideActivity extends BaseActivity implements NotifyReceiver{
	private Button joinRefereeButton;

	/**
	 * Comes from the intent extra or from GET_PERSONAL_TEAM_INFO, and stays null until one of them
	 * supplies it. The join-referee click checks it before building a request.
	 */
	private TeamInfo2 personalTeamInfo;
	/**
	 * Filled in together with the three counts below from the GET_CREATE_TEAM_RULE payload.
	 * refreshTaskViews compares each required count with its current count.
	 */
	private int requiredRecommendCount;
	private int requiredOrderCount;
	private int recommendCount;
	private int orderCount;
	private String memberBenefit;
	/**
	 * Set once the rule payload is stored, so that a later GET_PERSONAL_TEAM_INFO knows it can
	 * render the task views.
	 */
	private boolean ruleLoaded = false;
	private Button createTeamButton;

	/**
	 * Looked up lazily by setMaskVisible. onCreate calls setMaskVisible, so the field is already
	 * set when the HTTP callbacks hide the mask directly.
	 */
	private LinearLayout maskLayout;
	/**
	 * True between onResume and onPause. A name-auth result opens CreateTeamActivity only while
	 * the screen is in the foreground.
	 */
	private boolean resumed = false;
	private Handler handler = new Handler();
	/**
	 * The recommender's team details from GET_TEAM_DETAILS. The join request is posted only when
	 * this is non-null.
	 */
	private TeamInfo team;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team_guide);
		EventCenter.instance().addReceiver(this);
		personalTeamInfo = (TeamInfo2) this.getIntent().getSerializableExtra("extra_key_personal_team_info");
		if(personalTeamInfo==null){
			// The role response arrives as GET_PERSONAL_TEAM_INFO, which also triggers the
			// recommender team lookup.
			ApiClient.getInstance().getPersonalTeamRole();
			setMaskVisible(true);
		}else{
			// With info already supplied, only the recommender's team details are still needed,
			// and only if there is a recommender team id.
			if(!TextUtils.isEmpty(personalTeamInfo.getRecommenderTeamId()))
				ApiClient.getInstance().getTeamDetails(personalTeamInfo.getRecommenderTeamId());
		}
		ApiClient.getInstance().getCreateTeamRule();
		setMaskVisible(true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops onNotify from touching views after the activity is gone.
		EventCenter.instance().removeReceiver(this);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean result = true;
		// Back does not simply finish. It returns to the existing MainActivity, where CLEAR_TOP
		// removes this screen and anything above it. Returning true consumes the key.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Intent intent = new Intent(TeamGuideActivity.this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			TeamGuideActivity.this.startActivity(intent);
			TeamGuideActivity.this.overridePendingTransition(R.anim.common_activity_finish_slide_in,
					R.anim.common_activity_finish_slide_out);
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	@Override
	public void onNotify(EventType type, List<Object> paramObjects) {
		switch (type) {
		case NO_RESPONSE:
			setMaskVisible(false);
			break;
		// Response to the create button's name-auth request. Element 0 is the Applicant, and when
		// it is null nothing opens and only the mask is hidden.
		case GET_NAME_AUTH_INFO:
			setMaskVisible(false);
			if(!resumed)
				break;
			setMaskVisible(false);
			Applicant applicant = (Applicant) paramObjects.get(0);
			if(applicant != null){
				Intent intentToCreate = new Intent(TeamGuideActivity.this, CreateTeamActivity.class);
				intentToCreate.putExtra("extra_key_name_auth", applicant);
				TeamGuideActivity.this.startActivity(intentToCreate);
				TeamGuideActivity.this.overridePendingTransition(R.anim.common_activity_start_slide_in,
						R.anim.common_activity_start_slide_out);
			}
			break;
		case GET_PERSONAL_TEAM_INFO:
			personalTeamInfo = (TeamInfo2) paramObjects.get(0);
			// Skips the details request when the team is already known, for example when onCreate
			// requested it from the intent's info.
			if(team==null && personalTeamInfo!=null && !TextUtils.isEmpty(personalTeamInfo.getRecommenderTeamId()))
				ApiClient.getInstance().getTeamDetails(personalTeamInfo.getRecommenderTeamId());
			if(ruleLoaded){
				refreshTaskViews();
				setMaskVisible(false);
			}
			break;
		// Only stores the team. The join button needs no redraw because it checks this field on
		// each click.
		case GET_TEAM_DETAILS:
			team = (TeamInfo) paramObjects.get(0);
			break;
		case JOIN_TEAM_REQUEST_SENT:
			finish();
			break;
		case GET_CREATE_TEAM_RULE:
			// The rule payload is positional: indices 1, 3, 5, 6 and 7 are read here, and the
			// other elements are not used by this screen.
			requiredRecommendCount = (Integer)paramObjects.get(1);
			requiredOrderCount = (Integer)paramObjects.get(3);
			recommendCount = (Integer) paramObjects.get(5);
			orderCount = (Integer) paramObjects.get(6);
			memberBenefit = (String) paramObjects.get(7);
			ruleLoaded = true;
			if(personalTeamInfo!=null){
				refreshTaskViews();
				setMaskVisible(false);
			}
			break;
		case CREATE_TEAM_SUCCESS:
			finish();
			break;
		// Each of these three outcomes ends this screen.
		case JOIN_TEAM_AUTO_PASSED:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		resumed = true;
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText(R.string.team_guide_tv_title);
		createTeamButton = (Button) findViewById(R.id.team_guide_btn_create);
		Button joinTeamButton = (Button) findViewById(R.id.team_guide_btn_join);
		ImageButton backButton = (ImageButton) findViewById(R.id.btn_back);
		joinRefereeButton = (Button) findViewById(R.id.btn_join_referee_team);
		createTeamButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The result comes back as GET_NAME_AUTH_INFO, which opens CreateTeamActivity with
				// the Applicant.
				ApiClient.getInstance().getNameAuthInfo();
				setMaskVisible(true);

			}
		});
		joinTeamButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TeamGuideActivity.this, SearchTeamActivity.class);
				TeamGuideActivity.this.startActivity(intent);
				TeamGuideActivity.this.overridePendingTransition(R.anim.common_activity_start_slide_in,
						R.anim.common_activity_start_slide_out);

			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TeamGuideActivity.this, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				TeamGuideActivity.this.startActivity(intent);
				TeamGuideActivity.this.overridePendingTransition(R.anim.common_activity_finish_slide_in,
						R.anim.common_activity_finish_slide_out);
			}
		});
		
		TextView rewardRule = (TextView) findViewById(R.id.tv_reward_rule);
				rewardRule.setOnClickListener(new View.OnClickListener() {	
					@Override
					public void onClick(View v) {
						Intent intentWeb = new Intent(TeamGuideActivity.this, WebViewActivity.class);
						intentWeb.putExtra("extra_key_webview_title", TeamGuideActivity.this.getResources().getString(R.string.team_guide_reward_rule));
						intentWeb.putExtra("extra_key_webview_url", "https://www.insurance-app.example/yiiapp/route/group_rule");
						TeamGuideActivity.this.startActivity(intentWeb);
						TeamGuideActivity.this.overridePendingTransition(R.anim.common_activity_start_slide_in,
								R.anim.common_activity_start_slide_out);
					}
				});
				
		// Split out because its click handler builds the join request and handles its reply.
		setJoinRefereeListener();
		
	}
	private void setJoinRefereeListener() {
		joinRefereeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When the personal info is still unknown, the click only re-requests it, and a
				// later click can then send the join request.
				if(personalTeamInfo==null){
					ApiClient.getInstance().getPersonalTeamRole();
				}else{
					// The mask is shown only when the request below will actually be posted, that
					// is, when team is known.
					setMaskVisible(team!=null);
					final RequestParams params = new RequestParams("https://www.insurance-app.example/php2/group/join.php");
					params.setHeader("cookie", CookieUtil.getCookie());
					// The team being joined is the recommender's team, identified by its id.
					params.addQueryStringParameter("group_id", personalTeamInfo.getRecommenderTeamId());
					if(team!=null)
						HttpUtil.post(params, new HttpResultListener() {
							@Override
							public void onSendHttpFail() {
								Toast.makeText(TeamGuideActivity.this, getString(R.string.error_no_response), Toast.LENGTH_SHORT).show();
								maskLayout.setVisibility(View.GONE);
							}

							@Override
							public void onSendHttpSuccess(String result) {
								try {
									maskLayout.setVisibility(View.GONE);
									JSONObject jsonObject = new JSONObject(result);
									String return_code = jsonObject.getString("return_code");
									// Return code "0" shows a non-cancelable success dialog that
									// closes the screen. Any other code opens TeamDetailActivity
									// for the recommender's team instead.
									if(return_code.equalsIgnoreCase("0")){
										showRequestSuccessDialog(TeamGuideActivity.this);
									}else{
										Intent intent = new Intent(TeamGuideActivity.this, TeamDetailActivity.class);
										intent.putExtra("EXTRA_KEY_USER_ID", CookieUtil.getUserID());
										Bundle bundle = new Bundle();
										// Mutates the shared personalTeamInfo so it reads as a
										// passed member of the recommender's team before it is
										// handed on. This screen then finishes.
										personalTeamInfo.setTeamId(personalTeamInfo.getRecommenderTeamId());
										personalTeamInfo.setTeamStatus(TeamRole.TEAM_MEMBER_PASSED);
										bundle.putSerializable("extra_key_personal_team_info",personalTeamInfo);
										bundle.putSerializable("extra_key_team",team);
										intent.putExtras(bundle);
										TeamGuideActivity.this.startActivity(intent);
										TeamGuideActivity.this.overridePendingTransition(R.anim.common_activity_start_slide_in,R.anim.common_activity_start_slide_out);
										TeamGuideActivity.this.finish();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
				}
			}
		});
	}
	/**
	 * Renders the rule and progress. It needs ruleLoaded, personalTeamInfo and the buttons from
	 * onResume to be set.
	 */
	private void refreshTaskViews() {
		TextView requiredRecommendTextView = (TextView) findViewById(R.id.tv_required_recommend);
		requiredRecommendTextView.setText(String.format(getResources().getString(R.string.team_guide_required_recommend), requiredRecommendCount));
		TextView requiredOrderTextView = (TextView) findViewById(R.id.tv_required_order);
		requiredOrderTextView.setText(String.format(getResources().getString(R.string.team_guide_required_order), requiredOrderCount));

		final TextView recommendNeededTextView = (TextView) findViewById(R.id.tv_recommend_needed);
		// Example: with 3 required and 1 done, the text shows the needed count of 2, underlined,
		// and tapping it opens RecommendEntryActivity. With 3 or more done, the finished text
		// shows instead.
		if(recommendCount>=requiredRecommendCount){
			recommendNeededTextView.setText(R.string.team_guide_task_finish);
		}else{
			String str = String.format(getResources().getString(R.string.team_guide_recommend_needed), requiredRecommendCount - recommendCount);
			recommendNeededTextView.setText(Html.fromHtml("<u>"+str+"</u>"));
			recommendNeededTextView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(TeamGuideActivity.this,RecommendEntryActivity.class);
					TeamGuideActivity.this.startActivity(intent);
					TeamGuideActivity.this.overridePendingTransition(R.anim.common_activity_start_slide_in, R.anim.common_activity_start_slide_out);	
				}
			});
		}
		final TextView orderNeededTextView = (TextView) findViewById(R.id.tv_order_needed);
		if(orderCount>=requiredOrderCount){
			orderNeededTextView.setText(R.string.team_guide_task_finish);
		}else{
			// The order shortfall is shown the same way, and tapping it returns to MainActivity on
			// its price tab.
			orderNeededTextView.setText(Html.fromHtml("<u>"+String.format(getResources().getString(R.string.team_guide_order_needed), requiredOrderCount - orderCount)+"</u>"));
			orderNeededTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(TeamGuideActivity.this, MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("EXTRA_KEY_SHOW_MAIN_PAGE", MainActivity.TAG_PRICE);
					TeamGuideActivity.this.startActivity(intent);
					TeamGuideActivity.this.overridePendingTransition(R.anim.common_activity_finish_slide_in, R.anim.common_activity_finish_slide_out);
				}
			});
		}
		TextView memberBenefitTextView = (TextView) findViewById(R.id.tv_member_benefit);
		memberBenefitTextView.setText(String.format(getResources().getString(R.string.team_guide_member_benefit), memberBenefit));
		// Creating a team is allowed only when both requirements are met.
		if(recommendCount >= requiredRecommendCount && orderCount >= requiredOrderCount){
			createTeamButton.setEnabled(true);
		}else{
			createTeamButton.setEnabled(false);
		}
		// The recommender's name is coloured inside the button label by setRed.
		if(personalTeamInfo!=null && personalTeamInfo.canJoinRecommenderTeam()){
			SpannableStringBuilder highlight = setRed(this, R.string.teammanage_join_referee_team, personalTeamInfo.getRecommenderName());
			joinRefereeButton.setText(highlight);
			joinRefereeButton.setVisibility(View.VISIBLE);
		}else{
			joinRefereeButton.setVisibility(View.GONE);
		}	
	}
	/**
	 * Caches the mask view on first use so later calls skip the lookup.
	 */
	private void setMaskVisible(boolean visible){
		if(maskLayout == null){
			maskLayout  = (LinearLayout) findViewById(R.id.team_guide_mask);
		}
		maskLayout.setVisibility(visible?View.VISIBLE:View.GONE);
	}	
	private void showRequestSuccessDialog(final Context mContext) {
		// The elapsed time is subtracted from 2000 ms, so the screen closes about 2 s after this
		// call, however long the dialog setup took.
		final long startTime = System.currentTimeMillis();
		final Dialog dialog = new AlertDialog.Builder(mContext).create();
		View view = View.inflate(mContext, R.layout.nocustomer_view, null);
		TextView tvReason = (TextView) view.findViewById(R.id.tv_reason);
		tvReason.setText(getString(R.string.team_guide_request_succ));
		dialog.show();
		// The custom view is set after show() so that it replaces the content the AlertDialog
		// installs when first shown.
		dialog.setContentView(view);
		// Not cancelable, so the user cannot dismiss it before the delayed finish runs.
		dialog.setCancelable(false);
		handler.postDelayed(new Runnable(){
			public void run() {
				dialog.dismiss();
				TeamGuideActivity.this.finish();
			}
		}, 2000-(System.currentTimeMillis()-startTime));
	}
	/**
	 * Formats the string resource with subStr and colours the first occurrence of subStr.
	 */
	public  SpannableStringBuilder setRed(Context context,int resId,String subStr){
		CharSequence keyForm = context.getResources().getString(resId);
		String sKeyForm = String.format(keyForm.toString(), subStr);
		// Example: for a resource "Join %s" and subStr "XY", the text is "Join XY", and the span
		// covers 5 to 7. indexOf finds the first match, so any earlier occurrence of subStr in the
		// template takes the colour instead.
		int sIndexForm = sKeyForm.indexOf(subStr);
		SpannableStringBuilder style = new SpannableStringBuilder(sKeyForm);
		// The colour is opaque ARGB. EXCLUSIVE_INCLUSIVE extends the colour to text later inserted
		// at the span's end, but not to text at its start.
		style.setSpan(new ForegroundColorSpan(0xffe53300), sIndexForm, sIndexForm+subStr.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		return style;
	}
}
