/*
 * Shows one team notice, or a composer for a new one, and submits its content. initData picks the
 * starting state: with a STRING extra it fetches the notice by id from the server, and otherwise
 * it reads the team name, remaining count and optional SystemNotice passed by the list screen.
 * showState switches among read-only, editable and audit-failed layouts, and the right-hand Edit
 * button turns a read-only notice into an editable one. submitNotice posts the text, together with
 * the notice id when one is known, and on success returns RESULT_OK so the list reloads.
 */
package com.dorralia.ui.team.notice;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorralia.R;
import com.dorralia.chat.HttpResultListener;
import com.dorralia.model.SystemNotice;
import com.dorralia.ui.widget.ViewClickListener;
import com.dorralia.util.CookieUtil;
import com.dorralia.util.HttpUtil;
import com.dorralia.util.PopupUtil;
import com.dorralia.util.PrefUtil;
import com.dorralia.util.ResponseParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

/**
 * 给团队发公告内容详情
 */
public class TeamNoticeDetailActivity extends BaseNoticeActivity {

	/**
	 * 发公告提示
	 */
	private TextView tipText;
	/**
	 * 说明按钮
	 */
	private ImageButton tipButton;
	/**
	 * 编辑按钮点击
	 */
	private void newNoticeClick(View v){
		// Switches to the editable state: the tip shows the remaining count, and the current text
		// is kept with the cursor moved to its end. The Edit button is hidden here because
		// setRightButton only ever shows it.
		String content = contentEdit.getText().toString();
		showState(getString(R.string.notice_tip_surplus)+remainingCount, getString(R.string.notice_send), false, true,content);
		contentEdit.setSelection(content.length());
		tipText.setVisibility(View.INVISIBLE);
		findViewById(R.id.btn_right).setVisibility(View.GONE);
	}
	/**
	 * 输入内容EditText
	 */
	private EditText contentEdit;
	/**
	 * 发件段
	 */
	private TextView fromText;
	/**
	 * 提交按钮
	 */
	private Button submitButton;
	/**
	 * 剩余次数
	 */
	private int remainingCount;
	/**
	 * 加载中
	 */
	private LinearLayout loadingLayout;
	/**
	 * 根布局
	 */
	private LinearLayout rootLayout;
	/**
	 * 内容布局
	 */
	private LinearLayout contentLayout;
	/**
	 * 提示
	 */
	private TextView emptyText;
	/**
	 * 公告信息
	 */
	private SystemNotice notice;
	/**
	 * True only when the notice is loaded by id from the server; showLoadError acts only in that
	 * case.
	 */
	private boolean fromServer = false;
	
	/**
	 * 显示不同的状态
	 * @param tip 提示语
	 * @param title 标题
	 * @param isShowRight 是否显示「编辑」
	 * @param enableContentInput 是否可输入内容
	 * @param content 内容文字
	 */
	private void showState(String tip, String title, boolean isShowRight, boolean enableContentInput, String content){
		// isShowRight picks setupHeader with an Edit label, used for the audit-failed state, or
		// setupTitleBar, which leaves the right button as it was.
		tipText.setText(tip);
		if(isShowRight)
			setupHeader(true, title, getString(R.string.common_edit));
		else
			setupTitleBar(true, title);
		contentEdit.setEnabled(enableContentInput);
		contentEdit.setText(content);
		
		// The submit button is shown exactly when the content is editable.
		if(enableContentInput){
			submitButton.setVisibility(View.VISIBLE);
		}else{
			submitButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 仅显示一次提示功能
	 */
	private void showTipOnce(){
		// The NOTICE_TIP flag is set before the popup appears, so the tip pops up only on the
		// first resume that finds it unset, not on every resume.
		final boolean hasShown = PrefUtil.getBoolean(this, "NOTICE_TIP");
		if(!hasShown){//如果是第一次显示，展示PopupWindow
			PrefUtil.putBoolean(this, "NOTICE_TIP", true);
			// The tip button stays hidden while its popup is open, and the dismiss listener shows
			// it again.
			tipButton.setVisibility(View.INVISIBLE);
			new Handler().postDelayed(new Runnable() {//延迟显示提示框
				
				@Override
				public void run() {
					final PopupWindow tipPopup = PopupUtil.showNoticeTipPopWindow(TeamNoticeDetailActivity.this,
							tipButton, new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							tipButton.setVisibility(View.VISIBLE);
						}
					});
					//3秒后消失
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							// After 500 ms the popup opens, and 3000 ms later it is closed if it
							// is still showing.
							if(tipPopup!=null&&tipPopup.isShowing()){
								tipPopup.dismiss();
							}
						}
					},3000);
				}
			}, 500);
			
		}
	}
	
	/**
	 * 初始化数据
	 */
	private void initData(){
		String infoID = getIntent().getStringExtra("STRING");
		fromServer = false;
		// A non-empty STRING extra means the notice is fetched from the server. In that case the
		// remaining count and team name extras are not read.
		if(!TextUtils.isEmpty(infoID)){
			loadNoticeById(infoID);
			fromServer = true;
		}else{
			//初始化剩余可发送公告次数
			remainingCount = getIntent().getIntExtra("TODAY_NOTICE_NUM", 0);
			String teamName = getIntent().getStringExtra("Team_Name");
			//为发件人设置文字
			fromText.setText(getString(R.string.notice_send_from) + teamName + "]");
			
			notice = (SystemNotice) getIntent().getSerializableExtra("NoticeTeam");
			if(notice!=null){
				int status = notice.getStatus();
				String content = notice.getContent();
				// Status 0 means under audit and read-only, and 1 means approved and read-only.
				// Status 2 means audit failed and shows the server message with an Edit button.
				// Any other status, or no notice at all, opens an empty composer.
				if(status == 0)//正在审核
					showState(getString(R.string.notice_auditing_tip), getString(R.string.notice_send_audit), false, false, content);
				else
				if(status == 1)//审核成功
					showState("", getString(R.string.notice_send_success), false, false,content);
				else
				if(status == 2)//审核失败
					showState(getString(R.string.notice_audit_error_pre)+notice.getMessage()+getString(R.string.notice_audit_error),
							getString(R.string.notice_send_audit_error), true, false,content);
				else
					showState(getString(R.string.notice_tip_surplus) + remainingCount, getString(R.string.notice_send), false, true,"");
			}else
				showState(getString(R.string.notice_tip_surplus) + remainingCount, getString(R.string.notice_send), false, true,"");
		}
	}
	
	/**
	 * 根据ID加载公告详情
	 * @param id 公告ID
	 */
	private void loadNoticeById(final String id){
		final RequestParams params = new RequestParams("https://www.team-notice.example/php2/group/query_my_leader_msg.php");
		params.setHeader("Cookie", CookieUtil.getCookie());
		params.addQueryStringParameter("id", id);
		params.setConnectTimeout(5000);
		loadingLayout.setVisibility(View.VISIBLE);
		HttpUtil.postSetConnectTime(params, new HttpResultListener() {
			
			@Override
			public void onSendHttpSuccess(String result) {
				// Its return value is not used here; the response is parsed again below.
				ResponseParser.isRequestSuccess(result);
				Log.d("onsuccess", result);
				loadingLayout.setVisibility(View.GONE);
				try {
					JSONObject obj = new JSONObject(result);
					if(obj.has("return_code")){
						if(obj.optInt("return_code") == 0){
							JSONArray objData = obj.optJSONArray("data");
							// Only the first element of data is used. An empty array throws
							// JSONException, which is handled by showing the load error.
							JSONObject item = objData.getJSONObject(0);
							SystemNotice tmp=new SystemNotice();
							// The id comes from the request rather than the response, and
							// submitNotice later sends it with the edited content.
							tmp.setId(Integer.parseInt(id));
							tmp.setStatus(item.optInt("status"));
							tmp.setMessage(item.optString("message", ""));
							tmp.setContent(item.optString("msg_content", ""));
							tmp.setTitle(item.optString("msg_title"));
							notice = tmp;
							//为发件人设置文字
							fromText.setText(getString(R.string.notice_send_from) + item.optString("desig", "") + "]");
							
							// Status 1 shows the approved read-only view. Every other status,
							// including 0, falls to the audit-failed view with the Edit button.
							if(notice.getStatus() == 1)//审核成功
								showState("", getString(R.string.notice_send_success), false, false,notice.getContent());
							else//审核失败
								showState(getString(R.string.notice_audit_error_pre)+notice.getMessage()+getString(R.string.notice_audit_error),
										getString(R.string.notice_send_audit_error), true, false, notice.getContent());
						}else
						if(obj.optInt("return_code") == -1000){
							// Any nonzero return_code shows return_message but leaves the screen
							// in its initial state, without the load-error view.
							showToast(obj.optString("return_message"));
						}else{
							showToast(obj.optString("return_message"));
						}
					}else{
						// A response without return_code is treated as a network error. For a
						// server-loaded notice, the content is also replaced with the empty
						// message.
						showToast(getString(R.string.notice_net_error));
						loadingLayout.setVisibility(View.GONE);
						//网络连接异常请稍后重试
						showLoadError();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showLoadError();
					showToast(getString(R.string.notice_net_error));
				}
			}
			
			@Override
			public void onSendHttpFail() {
				Log.d("onError", "onError");
				loadingLayout.setVisibility(View.GONE);
				showLoadError();
				showToast(getString(R.string.notice_net_error));
			}
		});
	}

	/**
	 * 初始化界面
	 */
	private void initViews(){
		// Every screen starts with the new-notice title; showState or showLoadError may replace it
		// later.
		setupTitleBar(true, getString(R.string.notice_send));
		tipText = (TextView) findViewById(R.id.tv_tip);
		tipButton = (ImageButton) findViewById(R.id.ibtn_tip);
		contentEdit = (EditText) findViewById(R.id.et_content);
		fromText = (TextView) findViewById(R.id.tv_from);
		submitButton = (Button) findViewById(R.id.btn_submit);
		loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
		rootLayout = (LinearLayout) findViewById(R.id.layout);
		contentLayout = (LinearLayout) findViewById(R.id.layout_content);
		emptyText = (TextView) findViewById(R.id.tv_empty);
	}
	
	private void bindListeners(){
		//直接编辑
		findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				newNoticeClick(v);
			}
		});
		//显示提示信息
		tipButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// The keyboard is hidden before the popup so that it does not cover it, and the
				// button reappears when the popup is dismissed.
				tipButton.setVisibility(View.INVISIBLE);
				hideKeyboard();//显示提示信息前隐藏键盘
				PopupUtil.showNoticeTipPopWindow(TeamNoticeDetailActivity.this, v, new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							tipButton.setVisibility(View.VISIBLE);
					}});
			}
		});
		//提交
		submitButton.setOnClickListener(new ViewClickListener() {
			@Override
			public void onViewClick(View v) {
			   submitNotice();
			}
		});
        //对内容进行校验，超过150字时提示
		contentEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// A toast appears on each change while the text exceeds 150 characters, so typing
				// the 151st and then the 152nd character shows it twice.
				if(s.length()>150)
					showToast(getString(R.string.notice_content_max_size));
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		//隐藏输入法
		rootLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the root layout outside the editor closes the keyboard.
				hideKeyboard();
			}
		});
	}
	
	private void submitNotice(){
		String content = contentEdit.getText().toString();
		// Empty content is rejected locally with a toast, and nothing is sent.
		if(TextUtils.isEmpty(content)){
			showToast(getString(R.string.notice_content_empty_tip));
		}else{
			RequestParams params = new RequestParams("https://www.team-notice.example/php2/group/group_leader_msg.php");
			params.setHeader("Cookie", CookieUtil.getCookie());
			params.addQueryStringParameter("content", content);
			// Without a known notice, or when its id is -1, no id parameter is sent.
			if(notice!=null&&notice.getId()!=-1)
				params.addQueryStringParameter("id", notice.getId()+"");
			
			params.setConnectTimeout(5000);
			loadingLayout.setVisibility(View.VISIBLE);
			HttpUtil.postSetConnectTime(params, new HttpResultListener() {
				
				@Override
				public void onSendHttpSuccess(String result) {
					ResponseParser.isRequestSuccess(result);
					loadingLayout.setVisibility(View.GONE);
					try {
						JSONObject obj = new JSONObject(result);
						if(obj.has("return_code")){
							if(obj.optInt("return_code") == 0){
								showMessageDialog(getString(R.string.notice_submit_success), getString(R.string.notice_tip_content));
								// Disabling clicks stops a second submit during the 2-second delay
								// before the screen closes.
								submitButton.setClickable(false);
								new Handler().postDelayed(new Runnable() {
									
									@Override
									public void run() {
										//操作成功，通知列表刷新
										setResult(RESULT_OK);
										// RESULT_OK makes TeamNoticeActivity reload its list from
										// the first page in onActivityResult.
										finish();
									}
								}, 2*1000);
							}else
							if(obj.optInt("return_code") == -1000){
								showToast(obj.optString("return_message"));
							}else{
								showToast(obj.optString("return_message"));
							}
						}else{
							showToast(getString(R.string.notice_net_error));
							//网络连接异常请稍后重试
						}
					} catch (JSONException e) {
						e.printStackTrace();
						showToast(getString(R.string.notice_net_error));
					}
				}
				
				@Override
				public void onSendHttpFail() {
					Log.d("onError", "onError");
					showToast(getString(R.string.notice_net_error));
					loadingLayout.setVisibility(View.GONE);
				}
			});
		}
	}
	
	private void showLoadError(){
		// Only a notice fetched by id gets the error view: the content is hidden, the empty text
		// is shown, the title is cleared and root-layout taps are disabled.
		if(fromServer){
			contentLayout.setVisibility(View.GONE);
			emptyText.setVisibility(View.VISIBLE);
			showTitle("");
			rootLayout.setEnabled(false);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team_notice_detail);
		
		// Views must be found before listeners bind to them and before initData fills them.
		initViews();
		bindListeners();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, but the popup appears only while the NOTICE_TIP flag is
		// unset.
		showTipOnce();
	}
	
}
