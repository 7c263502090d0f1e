/*
 * Collects a vehicle's details in a form, checks them and writes them into the VehicleInfo passed
 * in the launching intent, then sends that object to ApiClient as an add or an update. Results
 * arrive asynchronously through EventCenter in onNotify. Add and update failures show a message.
 * An update success starts a car-type lookup, and the lookup's result opens either CarTypeActivity
 * or CarPriceActivity and finishes this screen. While a request is pending, a full-screen mask
 * blocks touches, and the result events hide it again. The newCar flag hides the plate and
 * transfer sections and turns the registration date into a purchase date.
 */
package com.dorralia.ui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorralia.R;
import com.dorralia.model2.VehicleInfo;
import com.dorralia.event.EventCenter;
import com.dorralia.event.EventType;
import com.dorralia.event.NotifyReceiver;
import com.dorralia.im.chat.CustomerServiceDialog;
import com.dorralia.ui.widget.CustomerServiceView;
import com.dorralia.util.ToastUtil;
import com.dorralia.util.ApiClient;

import io.rong.imlib.model.Conversation;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Registers itself as an EventCenter receiver for the activity's lifetime, so onNotify runs for
 * every posted event and dispatches on its type.
 */
public class CarInfoInputActivity extends BaseActivity implements NotifyReceiver {

    private EditText carNumberInput;
    private EditText ownerNameInput;
    private EditText frameNumberInput;
    private EditText modelInput;
    private EditText engineNumberInput;
    private EditText idCardInput;
    private RadioButton transferRadio;
    private TextView transferDateText;
    private TextView registerDateText;
    private RelativeLayout transferDateItem;
    private RelativeLayout registerDateItem;
    /**
     * Dates stored for the two date rows. Each starts at the moment the pickers were built and is
     * replaced by the car's stored date only when that date parses and lies before that moment.
     * Picking a date does not change them.
     */
    private Date registerDateValue;
    private Date transferDateValue;

    /**
     * Vehicle from the "extra_key_car" extra. The OK handler writes the form into it, and the
     * car-type lookup later reads its plate and frame number back.
     */
    private VehicleInfo car;

    /**
     * Overlay shown from sending a request until a result event hides it. Its touch listener
     * swallows every touch.
     */
    private LinearLayout maskLayout;

    private boolean newCar = false;
    /**
     * Cleared in onPause and set in onResume, so an event that arrives while the screen is hidden
     * can be deferred.
     */
    private boolean active = true;
    /**
     * Set when an update success arrives while inactive; onResume runs the deferred lookup once
     * and clears it.
     */
    private boolean carTypePending = false;

    /**
     * Rebuilt on each tap of the sample row; onKeyDown dismisses it on back.
     */
    private PopupWindow samplePopup;
    private CustomerServiceView customerServiceView;
    /**
     * Chooses addCar (true, the default when the extra is missing) or updateCarInfo in the OK
     * handler.
     */
    private boolean fromMain;

    /**
     * Copies only non-empty strings, so fields with no stored value keep whatever is already
     * shown. The transfer radio is checked when the car is transferred but never unchecked here.
     * Does nothing for a null car. It is used for the intent's car at start-up and for the result
     * of a car-info query.
     */
    private void fillCarInfo(VehicleInfo car) {
        if (car != null) {
            if (!car.getCarNum().isEmpty()) {
                this.carNumberInput.setText(car.getCarNum());
            }
            if (!car.getOwnerName().isEmpty()) {
                this.ownerNameInput.setText(car.getOwnerName());
            }
            if (!car.getFrameNum().isEmpty()) {
                this.frameNumberInput.setText(car.getFrameNum());
            }
            if (!car.getModel().isEmpty()) {
                this.modelInput.setText(car.getModel());
            }
            if (!car.getEngineNumber().isEmpty()) {
                this.engineNumberInput.setText(car.getEngineNumber());
            }

            if (car.isTransfered()) {
                // The radio group listener is registered before initViews calls this method, so
                // checking here also reveals the transfer date row.
                this.transferRadio.setChecked(true);
            }
            if (!car.getTransferDate().isEmpty()) {
                this.transferDateText.setText(car.getTransferDate());
            }
            if (!car.getRegisterDate().isEmpty()) {
                this.registerDateText.setText(car.getRegisterDate());
            }
            if (!car.getIdCardNumber().isEmpty()) {
                this.idCardInput.setText(car.getIdCardNumber());
            }
        }
    }

    /**
     * GONE rather than INVISIBLE, so a hidden mask takes no layout space and receives no touches.
     */
    private void setMaskVisible(boolean isVisible) {
        this.maskLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * 车牌号验证
     */
    private boolean isValidCarNumber(String carNumber) {
        return carNumber != null && !carNumber.isEmpty() && carNumber.matches("[\u4e00-\u9fa5][a-zA-Z][a-zA-Z0-9]{5}");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_info_input);
        // Both booleans default to false and true respectively when the extra is absent. The car
        // must be read before initViews, which fills the form and pickers from it.
        newCar = getIntent().getBooleanExtra("extra_key_newcar_no_license", false);
        car = (VehicleInfo) getIntent().getSerializableExtra("extra_key_car");
        fromMain = getIntent().getBooleanExtra("extra_key_from_main", true);
        // Registered before any request can be sent, and removed in onDestroy so a finished screen
        // no longer receives events.
        EventCenter.instance().addReceiver(this);

        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventCenter.instance().removeReceiver(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The popup is created non-focusable, so the back key reaches the activity. It closes an
        // open sample popup first and only leaves the screen when none is showing.
        if (keyCode == KeyEvent.KEYCODE_BACK && samplePopup != null && samplePopup.isShowing()) {
            samplePopup.dismiss();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onNotify(EventType eventType,List<Object> list) {
        switch (eventType) {
            case UPDATE_CAR_INFO_SUCCESS:
                // active is false between onPause and onResume. A success event that arrives while
                // another screen is on top therefore defers the car-type lookup until onResume. The
                // lookup uses the plate and frame number written into car by the OK handler.
                if (active) {
                    // Runs only after an update, because this success event comes from
                    // updateCarInfo. The car fields read here were set by the OK handler just
                    // before sending.
                    ApiClient.getInstance().getCarType(car.getCarNum(), car.getFrameNum());
                } else {
                    carTypePending = true;
                }
                break;
            case ADD_CAR_FAILED:
            case UPDATE_CAR_INFO_FAILED:
                // Failure events carry their message string as the first list element.
                ToastUtil.showMessage((String)list.get(0));
                setMaskVisible(false);
                break;
            // Only releases the mask; no message is shown for a missing response.
            case NO_RESPONSE:
                setMaskVisible(false);
                break;
            case QUERY_CAR_INFO_SUCCESS:
                // A query result refills the form through the same non-empty-only rules as
                // start-up.
                VehicleInfo qryVehicleInfo = (VehicleInfo) list.get(0);
                fillCarInfo(qryVehicleInfo);
                setMaskVisible(false);
                break;
            case QUERY_CAR_INFO_FAILED:
                ToastUtil.showMessage(R.string.error_query_car_info_failed);
                setMaskVisible(false);
                break;
            case GET_CAR_TYPE_LIST_SUCCESS:
                // The list goes into the intent as a Serializable extra, so its concrete type must
                // be serializable for the cast to succeed.
                List carTypeList = (List) list.get(0);
                Intent typeIntent = new Intent(CarInfoInputActivity.this, CarTypeActivity.class);
                typeIntent.putExtra("extra_key_cartype_list", (Serializable) carTypeList);
                startActivity(typeIntent);
                overridePendingTransition(R.anim.common_activity_start_slide_in,
                        R.anim.common_activity_start_slide_out);
                setMaskVisible(false);
                // Finishing after starting the next screen removes this form from the back stack,
                // so back on the type or price screen skips it.
                finish();
                break;
            case GET_CAR_TYPE_LIST_FAILED:
                // Without a type list, the flow goes straight to the price screen with the updated
                // car.
                Intent intent = new Intent(CarInfoInputActivity.this, CarPriceActivity.class);
                intent.putExtra("extra_key_car", car);
                startActivity(intent);
                overridePendingTransition(R.anim.common_activity_start_slide_in,
                        R.anim.common_activity_start_slide_out);
                setMaskVisible(false);
                finish();
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        active = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        active = true;
        // The flag is cleared before the call, so each deferred success triggers exactly one
        // lookup.
        if (carTypePending) {
            carTypePending = false;
            ApiClient.getInstance().getCarType(car.getCarNum(), car.getFrameNum());
        }
    }

    private void initViews() {
        LinearLayout carnumberItem = (LinearLayout) findViewById(R.id.carinfo_carnumber_item);
        View carnumberSplit = findViewById(R.id.carinfo_split_carnumber);
        LinearLayout transferArea = (LinearLayout) findViewById(R.id.transfer_area);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        // For a new car without a licence, the plate row, its divider and the transfer area are
        // hidden. The plate check in validateInput is skipped for the same case.
        tvTitle.setText(newCar ? R.string.carinfo_tv_title_input : R.string.carinfo_tv_title_add);
        carnumberItem.setVisibility(newCar ? View.GONE : View.VISIBLE);
        carnumberSplit.setVisibility(newCar ? View.GONE : View.VISIBLE);
        transferArea.setVisibility(newCar ? View.GONE : View.VISIBLE);

        TextView registerDateTitle = (TextView) findViewById(R.id.carinfo_tv_register_date_title);
        registerDateTitle.setText(newCar ? R.string.carinfo_tv_buy_date : R.string.carinfo_tv_register_date);
        registerDateText = (TextView) findViewById(R.id.carinfo_tv_register_date);
        // Only the hint changes. The text stays empty until a date is set, and empty text fails
        // isDateValid.
        registerDateText.setHint(newCar ? R.string.carinfo_tv_buy_date_des : R.string.carinfo_tv_register_date_des);
        registerDateItem = (RelativeLayout) findViewById(R.id.register_date_item);

        transferDateText = (TextView) findViewById(R.id.carinfo_tv_transfer_date);
        transferRadio = (RadioButton) findViewById(R.id.btn_is_transfer);
        transferDateItem = (RelativeLayout) findViewById(R.id.transfer_date_item);
        final View transferSplit = findViewById(R.id.transfer_split);

        this.carNumberInput = (EditText) findViewById(R.id.carinfo_et_carnumber);
        this.ownerNameInput = (EditText) findViewById(R.id.carinfo_et_ownername);
        this.frameNumberInput = (EditText) findViewById(R.id.carinfo_et_frame);
        this.modelInput = (EditText) findViewById(R.id.carinfo_et_model);
        this.engineNumberInput = (EditText) findViewById(R.id.carinfo_et_engine);
        this.idCardInput = (EditText) findViewById(R.id.carinfo_et_idcard);
        this.customerServiceView = (CustomerServiceView) findViewById(R.id.csv_connect_customer);
        this.customerServiceView.setUnreadMessageListener(CarInfoInputActivity.this,
                Conversation.ConversationType.APP_PUBLIC_SERVICE, "");
        // Upper-cases typed plate letters. The plate check accepts either case anyway.
        carNumberInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        findViewById(R.id.new_car_split).setVisibility(newCar ? View.GONE : View.VISIBLE);
        ((TextView) findViewById(R.id.tv_remind)).setVisibility(newCar ? View.GONE : View.VISIBLE);

        RelativeLayout customerServiceItem = (RelativeLayout) findViewById(R.id.customer_service_item);
        customerServiceItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message type is "3" for the new-car form and "2" otherwise.
                if(newCar) {
                    showCustomerService(v.getContext(), "3");
                } else {
                    showCustomerService(v.getContext(), "2");
                }
            }
        });

        // Must run after the date rows and texts above are looked up, since it attaches listeners
        // to them and may set their text from the car.
        initDatePickers();
        initSampleView();

        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        // Shows or hides the transfer date row and its divider to match the selected button.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.btn_is_transfer:
                        transferSplit.setVisibility(View.VISIBLE);
                        transferDateItem.setVisibility(View.VISIBLE);
                        break;
                    case R.id.btn_not_transfer:
                        transferSplit.setVisibility(View.GONE);
                        transferDateItem.setVisibility(View.GONE);
                        break;
                }
            }
        });

        ImageButton backButton = (ImageButton) this.findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.common_activity_finish_slide_in,
                        R.anim.common_activity_finish_slide_out);
            }
        });

        this.maskLayout = (LinearLayout) this.findViewById(R.id.carinfo_mask);
        // Returning true consumes every touch, so nothing under the mask can be tapped while a
        // request is pending.
        this.maskLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        Button okButton = (Button) this.findViewById(R.id.carinfo_btn_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateInput()) {
                    // Plate and transfer date are written only for an existing car. The transfer
                    // flag is written again below for every car, so a new car's flag still follows
                    // the radio button even though its area is hidden.
                    if (!newCar) {
                        car.setCarNum(carNumberInput.getText().toString());
                        car.setTransfered(transferRadio.isChecked() ? 1 : 0);
                        if (transferRadio.isChecked()) {
                            car.setTransferDate(transferDateText.getText().toString());
                        }
                    }
                    car.setOwnerName(ownerNameInput.getText().toString());
                    car.setModel(modelInput.getText().toString());
                    car.setEngineNumber(engineNumberInput.getText().toString());
                    car.setFrameNum(frameNumberInput.getText().toString());
                    car.setRegisterDate(registerDateText.getText().toString());
                    car.setTransfered(transferRadio.isChecked() ? 1 : 0);
                    car.setIdCardNumber(idCardInput.getText().toString());

                    // The mask is shown after sending. Failure and no-response events hide it, and
                    // the navigation events hide it before finishing.
                    if (fromMain) {
                        ApiClient.getInstance().addCar(car);
                    } else {
                        ApiClient.getInstance().updateCarInfo(car);
                    }
                    setMaskVisible(true);
                }
            }
        });

        if (car != null) {
            fillCarInfo(car);
        }
    }

    private boolean isValidVin(String vin) {
        // Example: a 17-character string of letters and digits passes, 16 characters fail, and any
        // hyphen or space fails through isAlphanumeric.
        return vin.length() == 17 && isAlphanumeric(vin);
    }

    /**
     * Checks fields in a fixed order and shows only the first failing field's message. It returns
     * true only when every check passes. An empty ID card is accepted, and a transfer date is
     * required only when the transfer button is checked.
     */
    private boolean validateInput() {
        boolean pass = false;
        if (!newCar && !isValidCarNumber(carNumberInput.getText().toString())) {
            ToastUtil.showMessage(R.string.error_carnumber_invalid);
        } else if (this.ownerNameInput.getText().toString().isEmpty()) {
            ToastUtil.showMessage(R.string.error_ownername_empty);
        } else if (!isValidVin(frameNumberInput.getText().toString())) {
            ToastUtil.showMessage(R.string.error_frame_number_invalid);
        } else if (!isModelValid(modelInput.getText().toString())) {
            ToastUtil.showMessage(R.string.error_model_number_invalid);
        } else if (!isEngineNumberValid(this.engineNumberInput.getText().toString())) {
            ToastUtil.showMessage(R.string.error_engine_number_invalid);
        } else if (!isIdCardValid(idCardInput.getText().toString())) {
            ToastUtil.showMessage(R.string.error_id_number_invalid);
        } else if (!isDateValid(registerDateText.getText().toString())) {
            // The same date field means purchase date for a new car, so the message follows
            // newCar.
            if(newCar){
                ToastUtil.showMessage(R.string.error_buy_date_not_input);
            }else{
                ToastUtil.showMessage(R.string.error_register_date_not_input);
            }
        } else if (transferRadio.isChecked() && transferDateText.getText().toString().isEmpty()) {
            ToastUtil.showMessage(R.string.error_transfer_date_not_input);
        } else {
            pass = true;
        }
        return pass;
    }

    private boolean isModelValid(String model) {
        return !model.isEmpty();
    }

    private void initDatePickers() {
        // The pattern matches isDateValid, so any date written by a picker passes validation. One
        // Calendar is shared by both pickers and click handlers, and now is fixed when this method
        // runs.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        final Calendar calendar = Calendar.getInstance();
        final Date now = calendar.getTime();

        registerDateValue = calendar.getTime();
        transferDateValue = calendar.getTime();

        // An unparsable date is ignored and the stored value stays at now. A date not before now
        // is also ignored here, though fillCarInfo still shows the stored string.
        if (car != null && !car.getRegisterDate().isEmpty()) {
            try {
                Date regDate = sdf.parse(car.getRegisterDate());
                if (regDate.before(now)) {
                    registerDateValue = regDate;
                    this.registerDateText.setText(car.getRegisterDate());
                }
            } catch (ParseException e) {
            }
        }

        final DatePickerDialog registerDatePicker = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // set() changes only year, month and day, so the shared calendar's time of
                        // day carries over into the formatted result, which drops it.
                        calendar.set(year, monthOfYear, dayOfMonth);
                        Date selectedDate = calendar.getTime();
                        registerDateText.setText(sdf.format(selectedDate));
                    }
                },
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // Dates after the moment the pickers were built cannot be chosen.
        registerDatePicker.getDatePicker().setMaxDate(now.getTime());
        this.registerDateItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the shared calendar before showing. The dialog itself was built with the
                // date the calendar held at construction.
                calendar.setTime(registerDateValue);
                registerDatePicker.show();
            }
        });
        // Runs on both gaining and losing focus, so either change opens the picker.
        registerDateText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                registerDatePicker.show();
            }
        });

        // Same parse-and-compare rules as the registration date, applied to the transfer date.
        if (car != null && !car.getTransferDate().isEmpty()) {
            try {
                Date regDate = sdf.parse(car.getTransferDate());
                if (regDate.before(now)) {
                    transferDateValue = regDate;
                    this.transferDateText.setText(car.getTransferDate());
                }
            } catch (ParseException e) {
            }
        }

        final DatePickerDialog transferDatePicker = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        calendar.set(year, monthOfYear, dayOfMonth);
                        Date selectedDate = calendar.getTime();
                        transferDateText.setText(sdf.format(selectedDate));
                    }
                },
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        transferDatePicker.getDatePicker().setMaxDate(now.getTime());
        this.transferDateItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendar.setTime(transferDateValue);
                transferDatePicker.show();
            }
        });
        transferDateText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                transferDatePicker.show();
            }
        });
    }

    private boolean isEngineNumberValid(String engineNumber) {
        return !engineNumber.isEmpty();
    }

    private void initSampleView() {
        // Each tap inflates a new popup, replacing the reference in samplePopup. The image depends
        // on newCar.
        LinearLayout exampleBtnLayout = (LinearLayout) findViewById(R.id.carinfo_item_sample);
        exampleBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater layoutFactory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View popView = layoutFactory.inflate(R.layout.carinfo_pop_window, null);
                ImageView popImageView = (ImageView) popView.findViewById(R.id.carinfo_pop_iv_img);

                // Full-screen and non-focusable. Outside touches are allowed, and a tap anywhere
                // on the popup view dismisses it.
                samplePopup = new PopupWindow(popView, LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT, false);
                samplePopup.setOutsideTouchable(true);
                samplePopup.setTouchable(true);
                if (newCar) {
                    popImageView.setImageResource(R.drawable.car_info_input_newcar_sample);
                } else {
                    popImageView.setImageResource(R.drawable.car_info_input_sample);
                }
                samplePopup.showAtLocation(v, Gravity.CENTER, 0, 0);
                samplePopup.update();

                popView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        samplePopup.dismiss();
                    }
                });
            }
        });
    }

    private boolean isAlphanumeric(String vin) {
        // ASCII letters and digits only. The + requires at least one character, so an empty string
        // fails.
        return vin.matches("[a-zA-Z0-9]+");
    }

    private boolean isDateValid(String date) {
        // Checks only the four-two-two digit shape, not whether month or day exist. Example: an
        // empty date text fails.
        return date.matches("\\d{4}-\\d{2}-\\d{2}");
    }

    private boolean isIdCardValid(String idcard) {
        // Accepts empty, 18 characters made of 17 digits plus a digit or x/X, or 15 digits. No
        // check digit is computed.
        return idcard.length() == 0
                || (idcard.length() == 18 && idcard.matches("\\d{17}[\\dxX]"))
                || (idcard.length() == 15 && idcard.matches("\\d{15}"));
    }

    /**
     * Hands the mask to the dialog. When the customer service view is visible, the mask is shown
     * and a conversation is started with the given message type; otherwise the dialog's type
     * selection is shown.
     */
    protected void showCustomerService(Context context, String messageType) {
        CustomerServiceDialog customerServiceDialog = new CustomerServiceDialog();
        customerServiceDialog.setConnectSuccessDialogDismiss(null, maskLayout);
        if (customerServiceView.getVisibility() == View.VISIBLE) {
            setMaskVisible(true);
            customerServiceDialog.initCustomerData(context, messageType,
                    Conversation.ConversationType.APP_PUBLIC_SERVICE, "", getString(R.string.customer), "");
        } else {
            customerServiceDialog.selectType(context, messageType);
        }
    }
}
