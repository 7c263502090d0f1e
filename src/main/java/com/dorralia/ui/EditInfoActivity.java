/*
 * Edits a single personal-info field (a nickname, a recommend mobile number or a bank card) chosen
 * by an intent extra, which also supplies the value to prefill. initViews sets the title, hint,
 * input type and length cap for that field, then wires the clear, save and cancel buttons. Save
 * validates the text, sends it through ApiClient and shows a mask. The activity registers with
 * EventCenter for the whole of its life, and onNotify handles the update result: on success it
 * returns the text with RESULT_OK and closes.
 */
package com.dorralia.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorralia.R;
import com.dorralia.event.EventCenter;
import com.dorralia.event.EventType;
import com.dorralia.event.NotifyReceiver;
import com.dorralia.util.ApiClient;
import com.dorralia.util.ToastUtil;

import java.util.List;

public class EditInfoActivity extends BaseActivity implements NotifyReceiver{
    /**
     * Chooses both the view setup in initViews and the validation branch in the save handler,
     * always compared ignoring case.
     */
    private String editType = "";
    private String currentValue = "";
    private EditText inputField;
    /**
     * Shown from the moment an update request is sent until onNotify receives any event.
     */
    private LinearLayout maskLayout;
    private Button clearButton;


    private void setMaskVisible(boolean visible) {
        // maskLayout stays null until initViews has run.
        if (maskLayout != null) {
            maskLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }


    }


    // Accepts an empty value or a 16- or 19-digit card number
    private boolean isValidBankCard(String bankCardNumber) {
        // Only the length is checked. Digits come from the number input type, so an 18-digit entry
        // falls through to false.
        if (bankCardNumber.length() == 0)
            return true;
        if (bankCardNumber.length() == 16)
            return true;
        if (bankCardNumber.length() == 19)
            return true;


        return false;
    }


    private void initViews() {


        TextView title = (TextView) this.findViewById(R.id.editinfo_tv_title);


        inputField = (EditText) this.findViewById(R.id.editinfo_et);


        maskLayout = (LinearLayout) this.findViewById(R.id.editinfo_mask);


        clearButton = (Button)this.findViewById(R.id.editinfo_btn_clear);


        inputField.setText(this.currentValue);


        // If editType matches none of the three branches, the title and hint are never set and the
        // save button does nothing.
        if (editType.equalsIgnoreCase("personal_info_type_nickname")) {


            title.setText(R.string.myinfo_name);


            title.setInputType(InputType.TYPE_CLASS_TEXT);


            inputField.setHint(R.string.myinfo_name);
            InputFilter[] FilterArray = new InputFilter[1];
            // Caps the nickname at 20 characters as it is typed.
            FilterArray[0] = new InputFilter.LengthFilter(20);
            inputField.setFilters(FilterArray);


        } else if (editType.equalsIgnoreCase("personal_info_recommend_mobile")) {


            title.setText(R.string.myinfo_recommend_mobile);


            inputField.setInputType(InputType.TYPE_CLASS_NUMBER);


            inputField.setHint(R.string.myinfo_recommend_mobile_hint);
            InputFilter[] FilterArray = new InputFilter[1];
            // The 11-character cap matches the length that isValidMobile requires.
            FilterArray[0] = new InputFilter.LengthFilter(11);
            inputField.setFilters(FilterArray);


        } else if (editType.equalsIgnoreCase("personal_info_bankcard")) {


            title.setText(R.string.myinfo_bank_card);


            // There is no length filter here, so card numbers of any length can be typed and only
            // save rejects them.
            inputField.setInputType(InputType.TYPE_CLASS_NUMBER);


            inputField.setHint(R.string.myinfo_bank_card_hint);


        }
        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is visible only while the field holds text.
                if (s.toString().length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }


            @Override
            public void afterTextChanged(Editable s) {


            }
        });
        // The watcher fires only on later edits, so this sets the button's state for the prefilled
        // value.
        clearButton.setVisibility(inputField.getText().length() > 0 ? View.VISIBLE : View.GONE);


        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Setting empty text triggers onTextChanged, which hides the clear button.
                inputField.setText("");
            }
        });
        Button saveButton = (Button) this.findViewById(R.id.editinfo_btn_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                String inputResult = inputField.getText().toString();


                if (editType.equalsIgnoreCase("personal_info_type_nickname")) {


                    // Unlike the other two fields, an empty nickname is rejected.
                    if (inputResult.isEmpty()) {


                        ToastUtil.showMessage(R.string.error_nickname_empty);


                    } else {


                        ApiClient.getInstance().updatePersonalInfoField("personal_info_type_nickname", inputResult);
                        // The mask stays up until onNotify hides it.
                        setMaskVisible(true);
                    }


                } else if (editType.equalsIgnoreCase("personal_info_recommend_mobile")) {


                    // Validation uses a trimmed copy, but the untrimmed inputResult is what gets
                    // sent.
                    if (!isValidMobile(inputResult)) {


                        ToastUtil.showMessage(R.string.error_mobile_number_invalid);


                    } else {


                        ApiClient.getInstance().updatePersonalInfoField("personal_info_recommend_mobile", inputResult);
                        setMaskVisible(true);
                    }


                } else if (editType.equalsIgnoreCase("personal_info_bankcard")) {


                    if (!isValidBankCard(inputResult)) {


                        ToastUtil.showMessage(R.string.error_bank_card_invalid);


                    } else {


                        ApiClient.getInstance().updatePersonalInfoField("personal_info_bankcard", inputResult);
                        setMaskVisible(true);
                    }


                }


            }
        });


        Button cancelButton = (Button) this.findViewById(R.id.editinfo_btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // Returns no data, so the caller keeps its old value.
                setResult(Activity.RESULT_CANCELED, null);
                finish();
                overridePendingTransition(R.anim.common_activity_finish_slide_in, R.anim.common_activity_finish_slide_out);
            }
        });


    }


    // Accepts an empty value or an 11-digit mobile number starting with 1
    private boolean isValidMobile(String inputResult) {


        // For example, " 13800138000 " trims to 11 digits starting with 1, so it matches;
        // "23800138000" fails.
        String mobile = inputResult.trim();


        if (mobile.isEmpty())
            return true;


        return mobile.matches("1[0-9]{10}");
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the views are built, and paired with removeReceiver in onDestroy.
        EventCenter.instance().addReceiver(this);
        setContentView(R.layout.activity_edit_info);
        // Both extras must be read before initViews, which prefills and branches on them.
        this.editType = getIntent().getStringExtra("extra_key_personal_info_edit_type");
        this.currentValue = getIntent().getStringExtra("extra_key_personal_info_current_value");
        initViews();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventCenter.instance().removeReceiver(this);
    }


    @Override
    public void onNotify(EventType eventType, List<Object> params) {
        switch (eventType) {
            case UPDATE_PERSONAL_INFO_FIELD_SUCCESS: {
                Intent it = new Intent();
                // Returns the field's text as it is when the event arrives, under the same key the
                // value was passed in with.
                it.putExtra("extra_key_personal_info_current_value", inputField.getText().toString());
                setResult(Activity.RESULT_OK, it);
                finish();
                overridePendingTransition(R.anim.common_activity_finish_slide_in, R.anim.common_activity_finish_slide_out);
                //刷新个人信息
                ApiClient.getInstance().getPersonalInfo();




            }
            break;
            case UPDATE_PERSONAL_INFO_FIELD_FAILED:
                ToastUtil.showMessage(R.string.error_update_personal_info_failed);
                break;
            default:
                break;
        }
        // Runs for every event type, including unrelated ones, and also after finish on success.
        setMaskVisible(false);
    }
}
