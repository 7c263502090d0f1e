/*
 * Drives a phone-number and SMS-code sign-in screen. Taps on the send-code and login controls only
 * issue requests through ApiClient. The outcomes come back as events through onNotify, which
 * receives them because onCreate registers the activity with EventCenter and onDestroy removes it.
 * A successful login stores the user id and chat token, fetches the avatar address, then opens a
 * page named by the launching intent or simply closes with RESULT_OK. A countdown timer started on
 * SMS_SENT keeps the send-code control disabled, and the login or bind outcomes cancel it.
 */
package com.dorralia.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.dorralia.R;
import com.dorralia.model.LoginCustomerInfo;
import com.dorralia.chat.HttpResultListener;
import com.dorralia.event.EventType;
import com.dorralia.event.NotifyReceiver;
import com.dorralia.event.EventCenter;
import com.dorralia.im.chat.CustomerServiceDialog;
import com.dorralia.im.chat.RongChatManager;
import com.dorralia.util.ToastUtil;
import com.dorralia.util.HttpUtil;
import com.dorralia.util.CookieUtil;
import com.dorralia.util.ClickUtil;
import com.dorralia.util.PrefUtil;
import com.dorralia.util.AppInfo;
import com.dorralia.util.ApiClient;
import com.dorralia.util.DensityUtil;

import io.rong.imlib.model.Conversation;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, NotifyReceiver {
	/**
	 * Built in setupUi with no memory or disk caching, RGB_565 bitmaps and a fallback image for
	 * failed loads.
	 */
	DisplayImageOptions imageOptions;
	private EditText phoneEditText, codeEditText;
	private TextView sendCodeText;
	private Button loginButton;
	private LinearLayout maskLayout;
	private CheckBox agreementCheckBox;
	private TextView agreementText;
    /**
     * Holds only the most recent timer started on SMS_SENT; it is null until a code has been sent,
     * hence the null checks before cancel.
     */
    private CountDownTimerHelper countDownTimer;
    private TextView phoneNumberPrompt;//电话号码格式错误提示,
    private TextView identifyingCodePrompt;//验证码错误提示
    private ImageButton backButton;
    private TextView titleText;
    private RelativeLayout loginPageLayout;
    /**
     * Seconds shown right after SMS_SENT and the starting value of each timer's remaining count.
     */
    private final int countDownSeconds = 60;

	/**
	 * 点击“发送验证码”后，按钮的显示状态
	 */
	private void setCountdownText(int second) {
		// The string resource carries a format placeholder that receives the seconds, so a value
		// of 59 puts 59 into the sent message.
		sendCodeText.setText(String.format(getResources().getString(
				R.string.login_already_sent), second));
	}
	
	/**
	 * 设置遮罩层的可见性
	 */
	private void setMaskVisible(boolean isVisible){
		// GONE rather than INVISIBLE, so the mask takes no layout space while hidden.
		maskLayout.setVisibility(isVisible?View.VISIBLE:View.GONE);
	}

	/***
	 * 判断是否为有效的电话号码
	 * @param phoneNumber 电话号码
	 * @return 结果
	 */
	private  boolean isValidPhone(String phoneNumber)
	{
		boolean isValid=false;
		if(phoneNumber!=null)
		{
			// String.matches needs the whole input to match: exactly 11 digits beginning with 1.
			// For example 13800000000 passes, while 1380000000 (ten digits) or a number with a
			// leading space fails; null returns false.
			isValid=phoneNumber.matches("1[0-9]{10}");
		}
		return isValid;
	}

	/**
	 * 初始化控件风格及其他
	 */
	private void setupUi(){
		// Views must be looked up first, since every step below uses the fields findViews fills.
		findViews();
		imageOptions = new DisplayImageOptions.Builder()
		  	.showImageOnFail(R.drawable.login_load_failed)
		  	.cacheInMemory(false)
		  	.cacheOnDisk(false)
			.bitmapConfig(Bitmap.Config.RGB_565)
		  	.build();
		
		sendCodeText.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		// Opens the user agreement in WebViewActivity, passing its title and address through two
		// extras.
		agreementText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(LoginActivity.this, WebViewActivity.class);
				intent.putExtra("extra_key_webview_title",
						getResources().getString(R.string.settings_user_agreement));
				intent.putExtra("extra_key_webview_url",
						"https://www.insurance-app.example/license.html");
				startActivity(intent);
				overridePendingTransition(R.anim.common_activity_start_slide_in,
						R.anim.common_activity_start_slide_out);
			}
		});
		// The checkbox's left compound drawable is resized to a square of the pixel value
		// DensityUtil derives from 16. The layout must give the checkbox a left drawable, or
		// drawables[0] is null and setBounds throws.
		int pxValue = DensityUtil.getPixelValue(16);
		Drawable[] drawables = agreementCheckBox.getCompoundDrawables();
		drawables[0].setBounds(0,0,pxValue,pxValue);
		// Reapplying all four drawables makes the new bounds take effect, since
		// setCompoundDrawables uses the bounds already set on each drawable.
		agreementCheckBox.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
	}
	
	private void findViews() {
		phoneEditText = (EditText) findViewById(R.id.login_et_phoneNumber);
		codeEditText = (EditText) findViewById(R.id.login_et_code);
		sendCodeText = (TextView) findViewById(R.id.login_btn_sendCode);
		loginButton = (Button) findViewById(R.id.login_btn_ok);
		maskLayout = (LinearLayout) findViewById(R.id.login_mask);
		agreementCheckBox = (CheckBox) findViewById(R.id.login_checkbox);
		agreementText = (TextView) findViewById(R.id.login_tv_agreement);
        phoneNumberPrompt = (TextView) findViewById(R.id.tv_phone_number_prompt);
        identifyingCodePrompt = (TextView) findViewById(R.id.tv_identifying_code_prompt);
        backButton = (ImageButton) findViewById(R.id.btn_back);
        // The agreement checkbox drives loginButton's enabled state through onCheckedChanged, and
        // the root layout is made clickable so a tap outside the fields hides the keyboard.
        agreementCheckBox.setOnCheckedChangeListener(this);
        backButton.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText(getString(R.string.login_title));
        loginPageLayout = (RelativeLayout) findViewById(R.id.rl_login_page);
        loginPageLayout.setOnClickListener(this);

    }
	
	private void resetSendCodeButton() {
		// Restores the send label and re-enables the control. It is called when the timer finishes
		// and when a login or bind attempt fails, so a fresh code can be requested at once.
		sendCodeText.setText(R.string.login_btn_send);
		sendCodeText.setEnabled(true);		
	}

    // 勾选登录协议
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // Login is enabled exactly while the agreement is ticked.
        if (checked) {
            loginButton.setEnabled(true);
        } else {
            loginButton.setEnabled(false);
        }
    }

    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn_sendCode:
			// Ignores the tap when ClickUtil reports it as a rapid repeat, so one press sends one
			// SMS request.
			if(ClickUtil.isFastDoubleClick()){
				return;
			}
			// This branch does not trim, so a number with surrounding spaces fails the check here
			// even though the login branch would accept it after trimming.
			String phoneNumber=phoneEditText.getText().toString();

			if(!isValidPhone(phoneNumber))
			{
				phoneNumberPrompt.setVisibility(View.VISIBLE);
				return;
			}
            else
            {
                phoneNumberPrompt.setVisibility(View.INVISIBLE);
                // Only the request is sent here; the countdown starts when the SMS_SENT event
                // arrives in onNotify.
                ApiClient.getInstance().sendSms(phoneNumber);
            }

			break;
		
		case R.id.login_btn_ok:
			if(ClickUtil.isFastDoubleClick()){
				return;
			}
			String phoneNumber1= phoneEditText.getText().toString().trim();
			String sms= codeEditText.getText().toString().trim();

            // Both prompts are refreshed on every tap. The code prompt shows unless the code is
            // exactly four characters, so "123" or "12345" shows it.
            phoneNumberPrompt.setVisibility(isValidPhone(phoneNumber1)?View.INVISIBLE:View.VISIBLE);
            identifyingCodePrompt.setVisibility(sms.length() == 4 ? View.INVISIBLE : View.VISIBLE);

            // The request goes out whenever both fields are non-empty, regardless of the prompts
            // just shown. The mask covers the screen until onNotify hides it.
            if(!TextUtils.isEmpty(phoneNumber1)&&!TextUtils.isEmpty(sms)) {
                ApiClient.getInstance().mobileLogin(phoneNumber1, sms);
                setMaskVisible(true);
            }
			break;
		case R.id.btn_back:
			// Leaves with RESULT_CANCELED so the caller can tell a dismissed login from a
			// completed one.
			setResult(RESULT_CANCELED);
			finish();
			overridePendingTransition(R.anim.common_activity_finish_slide_in,
					R.anim.common_activity_finish_slide_out);
			break;
		case R.id.rl_login_page:
			// Hides the soft keyboard when the background layout is tapped.
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration happens before the layout is set, so onNotify can be called from this point
		// until onDestroy removes the receiver.
		EventCenter.instance().addReceiver(this);
		setContentView(R.layout.activity_login);
		setupUi();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventCenter.instance().removeReceiver(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// The hardware back key ends the screen the same way as the on-screen back button,
				// and the key event is still passed on to the superclass.
				setResult(RESULT_CANCELED);
				finish();
				overridePendingTransition(R.anim.common_activity_finish_slide_in,
						R.anim.common_activity_finish_slide_out);
				break;
			
			default:
				break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onNotify(EventType eventType, List<Object> data) {
		switch (eventType) {
			case MOBILE_LOGIN_SUCCESS:
            case BIND_MOBILE_SUCCESS:
				// Login success and phone-binding success share this path. The timer is stopped so
				// it no longer updates a closing screen.
				if(countDownTimer!=null)
                {
                    countDownTimer.cancel();
                }
				// The first element of data is expected to be the LoginCustomerInfo for the
				// signed-in user.
				LoginCustomerInfo info = (LoginCustomerInfo) data.get(0);
				// Reports the push client id to the server and stores user_id and the chat token
				// in preferences before the avatar request.
				String clientId = PushManager.getInstance().getClientid(LoginActivity.this);
				ApiClient.getInstance().sendGetuiCid(clientId);
                PrefUtil.putString(LoginActivity.this,"user_id",info.getUser_id());
                PrefUtil.putString(LoginActivity.this,"token",info.getRongyun_token());
				// The avatar lookup sends the stored cookie and passes the user id as a query
				// parameter.
				RequestParams params = new RequestParams("https://www.insurance-app.example/yiiapp/user/user-head-img");
				params.setHeader("cookie", CookieUtil.getCookie());
				params.addQueryStringParameter("user_id", info.getUser_id());
				HttpUtil.post(params, new HttpResultListener() {
                    @Override
                    public void onSendHttpFail() {
                        Toast.makeText(LoginActivity.this, getString(R.string.error_no_response), Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onSendHttpSuccess(String res) {
                        try {
                            JSONObject resObj = new JSONObject(res);
                            // The reply's data field is itself a JSON string, so it is parsed a
                            // second time to read url. A missing field throws JSONException, and
                            // then no avatar address is stored.
                            String data = resObj.getString("data");
                            JSONObject imgObj = new JSONObject(data);
                            String url = imgObj.getString("url");
                            PrefUtil.putString(LoginActivity.this,"avatar_url",url);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                            // RESULT_OK is set and the page closed once the avatar reply arrives,
                            // even if it does not parse. On HTTP failure the activity stays open
                            // with no result set.
                            setResult(RESULT_OK);
                            String returnPage = getIntent().getStringExtra(
                                    "EXTRA_KEY_LOGIN_SUCCESS_JUMP_PAGE" );
                            // The launching intent can name a follow-up target, compared ignoring
                            // case: the customer service dialog, the notice center, or a single
                            // notice detail whose id is forwarded. Any other value, or none, just
                            // closes the page.
                            if (!TextUtils.isEmpty(returnPage) &&
                                    returnPage.equalsIgnoreCase( "SelectTypeConnectCustomer" )) {
                                CustomerServiceDialog dialog = new CustomerServiceDialog();
                                dialog.initCustomerData(LoginActivity.this, returnPage,
                                        Conversation.ConversationType.APP_PUBLIC_SERVICE, "", getString(R.string.customer), "");

                            } else if (!TextUtils.isEmpty(returnPage) &&
                                    returnPage.equalsIgnoreCase( "NoticeCenterActivity" )) {
                                Intent intent = new Intent(LoginActivity.this, NoticeCenterActivity.class);
                                startActivity( intent );
                                overridePendingTransition(R.anim.common_activity_finish_slide_in,
                                        R.anim.common_activity_finish_slide_out);
                            } else if(!TextUtils.isEmpty(returnPage) &&
                                    returnPage.equalsIgnoreCase( "messageenterapp" )) {
                                String id = getIntent().getStringExtra( "EXTRA_KEY_TEAM_NOTICE_ID" );
                                Intent intent = new Intent(LoginActivity.this, NoticeDetailActivity.class);
                                intent.putExtra( "EXTRA_KEY_TEAM_NOTICE_ID", id );
                                startActivity( intent );
                                overridePendingTransition(R.anim.common_activity_finish_slide_in,
                                        R.anim.common_activity_finish_slide_out);
                            }

                            // The chat connection is opened with the application context because
                            // the activity finishes right after.
                            RongChatManager.getInstance().connectRong(getApplicationContext());
                            finish();
                            setMaskVisible(false);
                    }
                });

				break;
			case MOBILE_LOGIN_FAILED:
				// The first element of data carries the server's error text for display.
				String msg = (String) data.get(0);
				ToastUtil.showMessage(msg);
				if(countDownTimer!=null)
                {
                    countDownTimer.cancel();
                }
				resetSendCodeButton();
				break;

            case BIND_MOBILE_FAILED:
                ToastUtil.showMessage(R.string.error_bind_mobile_failed);
                if(countDownTimer!=null)
                {
                    countDownTimer.cancel();
                }
                resetSendCodeButton();
                break;
			case SMS_SENT:
				// Same text as setCountdownText with the full sixty seconds, shown before the
				// first tick arrives.
				sendCodeText.setText(String.format(getResources().getString(R.string.login_already_sent), countDownSeconds));
				sendCodeText.setEnabled(false);
				// This enables login only while the agreement box is ticked. onCheckedChanged
				// updates it when the box changes.
				loginButton.setEnabled(agreementCheckBox.isChecked());
				// Uses 60*1000 milliseconds with a one-second interval, matching countDownSeconds.
				countDownTimer=new CountDownTimerHelper(60*1000, 1000);
				countDownTimer.start();
				break;
			case NO_RESPONSE:
				ToastUtil.showMessage(R.string.error_no_response);
				break;
			case SMS_SENT_FAILED:
				String errors = (String) data.get(0);
				ToastUtil.showMessage(errors);
				break;

			default:
				break;
		}
		// Runs after every event, including the success path, so on success the mask is hidden
		// here as well as in the avatar callback.
		setMaskVisible(false);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		AppInfo.checkUpdate();
	}

    class CountDownTimerHelper extends CountDownTimer{
        /**
         * Counts down independently of millisUntilFinished: each tick subtracts one, so the first
         * tick shows 59.
         */
        private int remainingSeconds=countDownSeconds;
        public CountDownTimerHelper(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Posting through a Handler defers the reset to the message queue of the thread that
            // runs this callback.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    resetSendCodeButton();
                }
            });

        }

        @Override
        public void onTick(long millisUntilFinished) {
            remainingSeconds--;
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    setCountdownText(remainingSeconds);
                }
            });

        }
    }
}
