/*
 * Lets the user enter a new mobile number, request an SMS code for it, and submit the number and
 * code to bind them. Requests go out through ApiClient, and their results come back later as
 * events to onNotify. The activity registers for those events in onCreate and unregisters in
 * onDestroy. A sent SMS starts a 60-second countdown on the send button. A successful bind locks
 * the inputs and starts a 3-second countdown, then finishes with RESULT_OK and the entered number.
 * A mask layer covers the screen while a bind request is pending.
 */
package com.dorralia.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorralia.R;
import com.dorralia.event.EventCenter;
import com.dorralia.event.EventType;
import com.dorralia.event.NotifyReceiver;
import com.dorralia.util.ApiClient;
import com.dorralia.util.ToastUtil;

import java.util.List;

public class ChangeMobileActivity extends BaseActivity implements
		NotifyReceiver {
	/**
	 * Used for the button label set on SMS_SENT, the timer length (60 * 1000 ms) and the
	 * countdown's starting count.
	 */
	private final int resendSeconds = 60;
	/**
	 * Sets the first success label, but BindSuccessTimer is built with a literal 3000 ms, so the
	 * two must change together.
	 */
	private final int bindSeconds = 3;

	private EditText mobileInput;//手机号输入框
	private Button sendCodeButton;//获取验证码按钮
	private Button submitButton;
	/**
	 * Looked up on first use in setMaskVisible rather than in initViews.
	 */
	private LinearLayout maskLayout;


	private ResendCodeTimer resendTimer;
	private BindSuccessTimer bindTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_mobile);
		EventCenter.instance().addReceiver(this);
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventCenter.instance().removeReceiver(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void showResendCount(int count) {
		String format = getResources().getString(R.string.login_already_sent);
		sendCodeButton.setText(String.format(format, count));
	}

	private void resetSendCodeButton() {
		sendCodeButton.setText(R.string.change_mobile_get_code);
		sendCodeButton.setEnabled(true);
	}

	private void setMaskVisible(boolean visible) {
		if (maskLayout == null)
			maskLayout = (LinearLayout)findViewById(R.id.changemobile_mask);
		maskLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	private boolean isValidMobile(String mobile) {
		// matches needs the whole string to fit: exactly 11 digits with a leading 1, so
		// "13800000000" passes while "+8613800000000" or a 10-digit number fails.
		return mobile != null && mobile.matches("1[0-9]{10}");
	}

	@Override
	public void onNotify(EventType event, List<Object> args) {
		switch (event) {
		case SMS_SENT_FAILED:
			// The first event argument is expected to be the failure text.
			String message = (String)args.get(0);
			ToastUtil.showMessage(message);
			break;
		case SMS_SENT:
			String format = getResources().getString(R.string.login_already_sent);
			sendCodeButton.setText(String.format(format, resendSeconds));
			sendCodeButton.setEnabled(false);

			resendTimer = new ResendCodeTimer(resendSeconds * 1000, 1000);
			resendTimer.start();
			break;
		case BIND_MOBILE_SUCCESS:
			setMaskVisible(false);
			// Cancelling stops further ticks and skips onFinish, so the send button is not reset
			// and stays disabled.
			if (resendTimer != null) {
				resendTimer.cancel();
			}
			submitButton.setEnabled(false);
			mobileInput.setEnabled(false);

			String tempString = getResources().getString(R.string.change_mobile_bind_successful);
			submitButton.setText(String.format(tempString, bindSeconds));
			// 3000 ms with 1000 ms ticks gives about three label updates before onFinish closes
			// the screen.
			bindTimer = new BindSuccessTimer(3000,
					1000);
			bindTimer.start();
			break;
		case BIND_MOBILE_FAILED:
			setMaskVisible(false);
			String errorMessage = (String) args.get(0);
			// A null or empty message hides the mask without showing a toast.
			if (errorMessage != null && !errorMessage.isEmpty())
				ToastUtil.showMessage(errorMessage);
			break;
		case NO_RESPONSE:
			setMaskVisible(false);
			break;
		default:
			break;
		}
	}

	private void initViews() {
		((TextView)findViewById(R.id.tv_title)).setText(R.string.change_mobile_title);
		mobileInput = (EditText) findViewById(R.id.changemobile_et_mobile);
		final EditText codeInput = (EditText) findViewById(R.id.changemobile_et_code);
		sendCodeButton = (Button) findViewById(R.id.changemobile_btn_sendcode);
		submitButton = (Button) findViewById(R.id.changemobile_btn_submit);
		mobileInput.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(2, 0);
				}
			}
		});

		((ImageButton)findViewById(R.id.btn_back)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back returns RESULT_CANCELED with no data, so the caller keeps its old value.
				setResult(RESULT_CANCELED, null);
				finish();
				overridePendingTransition(
						R.anim.common_activity_finish_slide_in,
						R.anim.common_activity_finish_slide_out);
			}
		});

		sendCodeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String mobile = mobileInput.getText().toString();
				if (!isValidMobile(mobile)) {
					ToastUtil.showMessage(R.string.error_mobile_number_invalid);
				} else {
					ApiClient.getInstance().sendSms(mobile);
				}
			}
		});

		submitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String mobile = mobileInput.getText().toString();
				String code = codeInput.getText().toString();
				if (!isValidMobile(mobile)) {
					ToastUtil.showMessage(R.string.error_mobile_number_invalid);
				} else if (code.length() != 4) {
					ToastUtil.showMessage(R.string.error_verification_code_invalid);
				} else {
					ApiClient.getInstance().bindMobileNumber(mobile, code);
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(),0);
					// The mask is shown after the request is sent and is hidden only by a
					// BIND_MOBILE_SUCCESS, BIND_MOBILE_FAILED or NO_RESPONSE event.
					setMaskVisible(true);
				}
			}
		});
	}

	class ResendCodeTimer extends CountDownTimer {
		/**
		 * Counts down in step with onTick, so after the 60 label set on SMS_SENT the ticks show
		 * 59, 58 and so on.
		 */
		private int remainingSeconds = resendSeconds;

		public ResendCodeTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Posts the reset as a Runnable on the looper of the thread running this callback,
			// rather than touching the button directly.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					resetSendCodeButton();
				}
			});
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Decremented before the post, so the Runnable reads the current count when it runs.
			remainingSeconds--;
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					showResendCount(remainingSeconds);
				}
			});
		}
	}

	class BindSuccessTimer extends CountDownTimer {
		private int remainingSeconds = bindSeconds;

		public BindSuccessTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					Intent data = new Intent();
					// Returns the new number to the caller under this key; the caller must read
					// the same key.
					data.putExtra("extra_key_personal_info_current_value", mobileInput.getText().toString());
					setResult(RESULT_OK, data);
					finish();
					overridePendingTransition(
							R.anim.common_activity_finish_slide_in,
							R.anim.common_activity_finish_slide_out);
				}
			});
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Starting from 3, the ticks relabel the submit button with 2, then 1, before onFinish
			// runs.
			remainingSeconds--;
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					submitButton.setText(String.format(getResources().getString(
							R.string.change_mobile_bind_successful),
							remainingSeconds));
				}
			});
		}
	}
}
