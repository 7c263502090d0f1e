package com.dorralia.im;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.dorralia.R;
import com.dorralia.chat.HttpResultListener;
import com.dorralia.im.chat.CustomerServiceDialog;
import com.dorralia.im.chat.RongChatManager;
import com.dorralia.util.CookieUtil;
import com.dorralia.util.HttpUtil;
import com.dorralia.util.PrefUtil;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.UserInfo;

import java.util.Locale;

import org.json.JSONObject;
import org.xutils.http.RequestParams;

/**
 * 融云页面
 */
public class ConversationActivity extends FragmentActivity implements View.OnClickListener{

	private TextView titleView;
	private UserInfo currentUser;
	
	
	private void initViews() {
		RongChatManager.getInstance().initConversationBehavior();
		
		Intent intent = getIntent();
		Uri data = intent.getData();
		String username = data.getQueryParameter("title");
		titleView = (TextView)findViewById(R.id.tv_title);
		((TextView)findViewById(R.id.tv_title)).setText(TextUtils.isEmpty(username)?"新用户":username);
		ImageButton ibBack = (ImageButton)findViewById(R.id.btn_back);
		TextView checkHis = (TextView)findViewById(R.id.tv_check_his);
		ibBack.setOnClickListener(this);
		checkHis.setOnClickListener(this);
		handleIntent(intent,username);
	}
	
	private void handleIntent(Intent intent, final String name){
		Uri data = intent.getData();
		final String targetId = data.getQueryParameter("targetId");
		// The segment is uppercased with Locale.US before valueOf, so a segment such as private
		// maps to PRIVATE whatever the device locale.
		final ConversationType conversationType = ConversationType.valueOf((intent.getData().getLastPathSegment().toUpperCase(Locale.US)));
		// 推送＋客服
		if(intent != null && intent.getData() != null){
			// Any push launch returns here: push=true opens the dialog and closes this screen,
			// while any other push value leaves the screen with no conversation loaded.
			if(intent.getData().getScheme().equals("rong") && intent.getData().getQueryParameter("push") != null){
				if(intent.getData().getQueryParameter("push").equals("true")) {
					CustomerServiceDialog csDialog = new CustomerServiceDialog();
					csDialog.initCustomerData(this, "", conversationType, targetId,name, "");
					finish();
				}
				return;
			}
		}
		String customer = PrefUtil.getString(this, "customer_id");
		// The customer id skips the profile request and opens the conversation at once.
		if(targetId.equals(customer)){
			openConversation(conversationType, targetId);
		} else{
			RequestParams params = new RequestParams("https://www.service.example/yiiapp/user/get-chat-info");
			params.addQueryStringParameter("user_id", targetId);
			params.setHeader("cookie", CookieUtil.getCookie());
			HttpUtil.post(params, new HttpResultListener() {
				
				@Override
				public void onSendHttpSuccess(String result) {
					try {
						JSONObject object = new JSONObject(result);
						String code = object.getString("return_code");
						if("0".equalsIgnoreCase(code.trim())){
							String data = object.getString("data");
							JSONObject dataObj = new JSONObject(data);
							String uid = dataObj.getString("user_id");
							String url = dataObj.getString("head_img_url");
							String nickname = dataObj.getString("nickname");
							// Appending ? plus the current millisecond time gives each fetch a
							// distinct avatar URI. The conversation opens only when return_code is
							// 0; other codes, request failures and parse errors leave the screen
							// without one.
							currentUser = new UserInfo(uid, nickname, Uri.parse(url+"?"+System.currentTimeMillis()));
							titleView.setText(TextUtils.isEmpty(currentUser.getName())? "新用户" : currentUser.getName());
							RongIM.getInstance().refreshUserInfoCache(currentUser);
							openConversation(conversationType, targetId);
						}
					} catch (Exception e) {}
				}
				
				@Override
				public void onSendHttpFail() {
				}
			});
		}
	}
	
	private void openConversation(ConversationType type, String targetId){
		RongIM.getInstance().refreshUserInfoCache(currentUser);
		ConversationFragment ConverFragment = (ConversationFragment) getSupportFragmentManager().findFragmentById(R.id.conversation);
		Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
				.appendPath("conversation").appendPath(type.getName().toLowerCase())
				.appendQueryParameter("targetId", targetId).build();
		ImageView rightIcon = (ImageView)findViewById(android.R.id.icon1);
		if(type.equals(ConversationType.PRIVATE)){
			rightIcon.setVisibility(View.VISIBLE);
		} else{
			rightIcon.setVisibility(View.GONE);
		}
		ConverFragment.setUri(uri);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conversation);
		initViews();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.tv_check_his:
			startActivity(new Intent(ConversationActivity.this, MessageHistoryActivity.class));
			break;
		default:
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause so the analytics agent can record time spent on this screen.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
