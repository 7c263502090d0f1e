/*
 * Screen for withdrawing wallet money to a bank card or a WeChat account. onCreate takes the
 * applicant and wallet from the launching Intent, registers for EventCenter notifications and
 * builds the views. The submit button checks the amount in a fixed order, then picks a route. A
 * bank-card withdrawal goes straight to ApiClient with type 1. The WeChat route first asks the
 * WeChat app for an authorization code behind a touch-blocking mask, and onNotify completes it
 * with type 2 once the code arrives.
 */
package com.dorralia.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.dorralia.R;
import com.dorralia.model2.Applicant;
import com.dorralia.model2.Wallet;
import com.dorralia.event.EventCenter;
import com.dorralia.event.EventType;
import com.dorralia.event.NotifyReceiver;
import com.dorralia.ui.widget.CustomDialog;
import com.dorralia.util.ApiClient;
import com.dorralia.util.DensityUtil;
import com.dorralia.util.ToastUtil;

import java.util.List;

public class WithdrawActivity extends BaseActivity implements NotifyReceiver {
    /**
     * Size in dp of the left icon on both payout radio buttons, converted to pixels in initViews.
     */
    private final int iconSizeDp = 14;

    /**
     * Overlay shown while waiting for WeChat authorization; its touch listener consumes every
     * touch, so the form can't be used meanwhile.
     */
    private LinearLayout maskLayout;
    /**
     * Read from the Intent in onCreate; its name is displayed and sent with every withdraw call.
     */
    private Applicant authInfo;
    /**
     * Its balance feeds both the amount hint and the over-balance check.
     */
    private Wallet walletInfo;
    private EditText amountEdit;
    private EditText cardNumberEdit;
    private RadioButton bankCardRadio;
    private RadioButton wechatRadio;

    /**
     * Only the OK button closes the dialog, because setCancelable(false) disables dismissal by
     * back press or outside touch.
     */
    private void showErrorDialog(int resId) {
        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(WithdrawActivity.this);
        builder.setMessage(resId);
        builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        CustomDialog dlg = builder.create();
        dlg.setCancelable(false);
        dlg.show();
    }


    private void setMaskVisible(boolean visible) {
        maskLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Reads authInfo and walletInfo, so it must run after onCreate has assigned them from the
     * Intent.
     */
    private void initViews() {
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.withdraw_title);
        this.bankCardRadio = (RadioButton) findViewById(R.id.withdraw_btn_bankcard);
        this.wechatRadio = (RadioButton) findViewById(R.id.withdraw_btn_wechat);
        int px = DensityUtil.getPixelValue(iconSizeDp);
        // Index 0 is the left drawable; setCompoundDrawables uses each drawable's existing bounds,
        // so the bounds must be set first, while indexes 1 to 3 are passed back unchanged.
        Drawable bankCardDrawable = this.bankCardRadio.getCompoundDrawables()[0];
        bankCardDrawable.setBounds(0, 0, px, px);
        this.bankCardRadio.setCompoundDrawables(bankCardDrawable,
                this.bankCardRadio.getCompoundDrawables()[1],
                this.bankCardRadio.getCompoundDrawables()[2],
                this.bankCardRadio.getCompoundDrawables()[3]);
        Drawable wechatDrawable = this.wechatRadio.getCompoundDrawables()[0];
        wechatDrawable.setBounds(0, 0, px, px);
        this.wechatRadio.setCompoundDrawables(wechatDrawable,
                this.wechatRadio.getCompoundDrawables()[1],
                this.wechatRadio.getCompoundDrawables()[2],
                this.wechatRadio.getCompoundDrawables()[3]);
        TextView nameTextView = (TextView) findViewById(R.id.withdraw_tv_name);
        nameTextView.setText(authInfo.getName());
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.withdraw_type_radio_group);
        // cardNumberEdit is assigned further down; the listener only reads it when the checked
        // button changes.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == R.id.withdraw_btn_bankcard) {
                    if (cardNumberEdit.isFocusable()) {
                        cardNumberEdit.requestFocus();
                    }
                } else if (i == R.id.withdraw_btn_wechat) {
                    cardNumberEdit.clearFocus();
                }
            }
        });

        cardNumberEdit = (EditText) findViewById(R.id.withdraw_et_cardnumber);
        amountEdit = (EditText) findViewById(R.id.withdraw_et_amount);
        amountEdit.requestFocus();
        // The balance is formatted to two decimals before being inserted, e.g. 12.5 becomes
        // "12.50".
        amountEdit.setHint(String.format(getResources().getString(R.string.withdraw_balance_remind),
                String.format("%.2f", walletInfo.getBalance())));
        // Keeps the amount input to a number with at most two decimal places
        amountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Worked cases: ".5" is cleared; "05" becomes "0" with the cursor after it; "0."
                // is kept; "1.234" has '.' at index 1 and length 5 > 4, so it is cut to "1.23".
                // setText fires this method again, but the shortened text matches no branch, so it
                // stops there.
                String amountStr = charSequence.toString();
                if (amountStr.indexOf(".") == 0) {
                    amountEdit.setText("");
                } else if (amountStr.length() == 2 && amountStr.startsWith("0") && !amountStr.equalsIgnoreCase("0.")) {
                    amountEdit.setText("0");
                    amountEdit.setSelection(1);
                } else if (amountStr.contains(".")) {
                    if (amountStr.length() > amountStr.indexOf(".") + 3) {
                        amountEdit.setText(amountStr.substring(0, amountStr.indexOf(".") + 3));
                        amountEdit.setSelection(amountStr.indexOf(".") + 3);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Called right after finish() so the slide animation applies to this screen's
                // exit.
                WithdrawActivity.this.overridePendingTransition(R.anim.common_activity_finish_slide_in,
                        R.anim.common_activity_finish_slide_out);
            }
        });

        findViewById(R.id.withdraw_btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order sets which error is reported, e.g. "3000" with a balance of 100 shows
                // the limit error, not the balance error.
                if (amountEdit.getText().toString().isEmpty()) {
                    showErrorDialog(R.string.error_withdraw_amount_empty);
                } else if (isAmountBelowZero()) {
                    showErrorDialog(R.string.error_withdraw_amount_less_than_zero);
                } else if (isAmountOverLimit()) {
                    showErrorDialog(R.string.error_withdraw_amount_exceed_limit);
                } else if (isAmountOverBalance()) {
                    showErrorDialog(R.string.error_withdraw_amount_exceed_balance);
                } else if (bankCardRadio.isChecked()) {
                    if (!isBankCardNumberValid()) {
                        ToastUtil.showMessage(R.string.error_bank_card_invalid);
                    } else {
                        // Type 1 sends the typed card number as the account, with the amount
                        // parsed from the field.
                        ApiClient.getInstance().withdraw(authInfo.getName(), 1, cardNumberEdit.getText().toString(),
                                Double.parseDouble(amountEdit.getText().toString()));

                    }
                } else if (wechatRadio.isChecked()) {
                    final String appId = "<WECHAT_APP_ID>";
                    IWXAPI api = WXAPIFactory.createWXAPI(WithdrawActivity.this, appId, true);
                    if (api != null) {
                        // The app is registered with WeChat before asking whether WeChat is
                        // installed and supports the API.
                        api.registerApp(appId);
                        if (!api.isWXAppInstalled() || !api.isWXAppSupportAPI()) {
                            ToastUtil.showMessage(R.string.error_wechat_not_found);
                        } else {
                            // Requests a user-info authorization; the result arrives
                            // asynchronously and onNotify handles the resulting login events.
                            SendAuth.Req req = new SendAuth.Req();
                            req.scope = "snsapi_userinfo";
                            req.state = "wechat_sdk_demo_test";
                            api.sendReq(req);
                            // The mask stays up until onNotify or onResume hides it.
                            setMaskVisible(true);
                        }
                    }
                }
            }
        });

        maskLayout = (LinearLayout) findViewById(R.id.withdraw_mask);
        maskLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true consumes the touch so it doesn't reach the views underneath.
                return true;
            }
        });
    }

    /**
     * Only the length is checked: exactly 16 or 19 characters pass.
     */
    private boolean isBankCardNumberValid() {
        int len = cardNumberEdit.getText().toString().length();
        return len == 16 || len == 19;
    }

    /**
     * True for zero or negative values such as "0" or "0.00"; text that fails to parse is logged
     * and reported as not below zero.
     */
    private boolean isAmountBelowZero() {
        try {
            if (amountEdit.getText().toString().length() > 0) {
                if (Double.parseDouble(amountEdit.getText().toString()) <= 0) return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Strictly greater than the balance fails, so withdrawing exactly the whole balance passes.
     */
    private boolean isAmountOverBalance() {
        try {
            if (amountEdit.getText().toString().length() > 0) {
                if (Double.parseDouble(amountEdit.getText().toString()) > walletInfo.getBalance()) return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The cap is inclusive: "2000" passes, "2000.01" fails.
     */
    private boolean isAmountOverLimit() {
        try {
            if (amountEdit.getText().toString().length() > 0) {
                if (Double.parseDouble(amountEdit.getText().toString()) > 2000) return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is undone in onDestroy, so events reach this screen only while it exists.
        EventCenter.instance().addReceiver(this);
        setContentView(R.layout.activity_withdraw);
        // Both extras must be present, since initViews dereferences the two objects without
        // checks.
        this.authInfo = (Applicant) getIntent().getSerializableExtra("extra_key_name_auth");
        this.walletInfo = (Wallet) getIntent().getSerializableExtra("extra_key_wallet_info");
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventCenter.instance().removeReceiver(this);
    }

    @Override
    public void onNotify(EventType event, List<Object> args) {
        // Events not named below fall through the switch and only hide the mask.
        switch (event) {
            case GET_WECHAT_LOGIN_CODE:
                // The first argument is the WeChat authorization code; it is sent in place of a
                // card number with type 2, and the amount is read from the field again at this
                // moment.
                String code = (String) args.get(0);
                ApiClient.getInstance().withdraw(authInfo.getName(), 2, code, Double.parseDouble(amountEdit.getText().toString()));
                break;
            case WECHAT_LOGIN_AUTH_DENIED:
            case WECHAT_LOGIN_CANCELLED:
                ToastUtil.showMessage(R.string.error_get_openid_failed);
                break;
            case WITHDRAW_SUBMIT_FAILED:
                // The first argument is the failure message shown to the user.
                ToastUtil.showMessage((String) args.get(0));
                break;
            case WITHDRAW_SUBMIT_SUCCESS:
                Intent intent = new Intent(WithdrawActivity.this, WalletDetailActivity.class);
                // Flag passed to the wallet detail screen, which opens after a successful
                // withdrawal, before this screen finishes.
                intent.putExtra("extra_key_wallet_DETAIL_SHOW_OUT", true);
                startActivity(intent);
                overridePendingTransition(R.anim.common_activity_start_slide_in,
                        R.anim.common_activity_start_slide_out);
                finish();
                break;
        }
        // Runs after every event, so any outcome, handled or not, releases the overlay.
        setMaskVisible(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back to this screen, for example from the WeChat app, clears the overlay even if
        // no event has arrived.
        setMaskVisible(false);
    }
}
