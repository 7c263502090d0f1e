/*
 * Lets the user pick a location, commercial and compulsory start dates and a set of coverages for
 * one vehicle, then requests a price list. The submit button checks the inputs, writes location
 * and dates into the shared car, shows the blocking mask and calls ApiClient.updateCarInfo.
 * Replies come back asynchronously through onNotify. A successful car update leads to
 * getQueryPriceListConfig, and that reply opens PriceListActivity with the car and, unless the
 * force-only version is chosen, an InsuranceSolution built from the widgets. The fields car,
 * startDateChosen, forceStartDateChosen and isForeground are shared between the click handlers and
 * onNotify and decide what each reply may change.
 */
package com.dorralia.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.umeng.analytics.MobclickAgent;
import com.dorralia.R;
import com.dorralia.event.EventCenter;
import com.dorralia.event.EventType;
import com.dorralia.event.NotifyReceiver;
import com.dorralia.im.chat.CustomerServiceDialog;
import com.dorralia.model2.CompanyConfig;
import com.dorralia.model2.CompanyRegistry;
import com.dorralia.model2.InsuranceSolution;
import com.dorralia.model2.UserProfile;
import com.dorralia.model2.VehicleInfo;
import com.dorralia.ui.widget.CustomDialog;
import com.dorralia.ui.widget.CustomerServiceView;
import com.dorralia.util.ApiClient;
import com.dorralia.util.DensityUtil;
import com.dorralia.util.ToastUtil;
import com.dorralia.util.UmengEvents;

import io.rong.imlib.model.Conversation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Registered with EventCenter in onCreate and removed in onDestroy, so onNotify only runs for
 * replies while the activity exists.
 */
public class SolutionSelectActivity extends BaseActivity implements NotifyReceiver {

    /**
     * The vehicle being quoted. It comes from the intent extra; when it is null, ApiClient's
     * current car is used instead. The car returned with UPDATE_CAR_INFO_SUCCESS replaces it.
     */
    private VehicleInfo car;

    /**
     * Each date view shows either a yyyy-MM-dd date or the common_please_select text. Submit
     * compares against that text to find an unset date. The force and force-only views are always
     * written together so they hold the same value.
     */
    private TextView tvLocation, tvStartDate, tvForceStartDate, tvForceOnlyStartDate;
    /**
     * Both query buttons share one listener. They are disabled while a start-date query runs and
     * enabled again by NO_RESPONSE, GET_INSURANCE_START_DATE or GET_INSURANCE_START_DATE_FAILED.
     */
    private Button btnQueryStartDate;
    private Button btnQueryStartDate1;
    /**
     * Shown in place of the three date texts while the server start-date query is running;
     * refreshStartDate and the date item taps hide them again.
     */
    private LinearLayout startDateQuerying, forceStartDateQuerying, forceOnlyStartDateQuerying;
    private ImageView ivStartDateAnim, ivForceStartDateAnim, ivForceOnlyStartDateAnim;
    /**
     * Taken from the image backgrounds in initViews, so the layout must give those images
     * AnimationDrawable backgrounds or the casts fail.
     */
    private AnimationDrawable startDateAnim, forceStartDateAnim, forceOnlyStartDateAnim;
    private RelativeLayout startDateItem, forceStartDateItem, forceOnlyStartDateItem;
    /**
     * Set when the user opens a picker for that date and cleared when a new server query starts.
     * While a flag is set, server dates do not overwrite that text or the matching car field. The
     * force flag covers both the force and force-only views.
     */
    private boolean startDateChosen = false, forceStartDateChosen = false;

    /**
     * Resource id of the city array for the province picked last. The city dialog's listener reads
     * it back when an item is tapped.
     */
    private int cityArrayResId = 0;

    /**
     * Swapped by the version radio group: force-only shows only its start date, and every other
     * version shows the commercial coverage area.
     */
    private LinearLayout forceOnlyStartDateArea, commercialInsuranceArea;

    private TextView tvThirdLevel, tvDriverLevel, tvPassengerLevel, tvGlassLevel, tvScratchLevel;

    /**
     * Loaded once in initViews. The presets index them directly (thirdLevels[6], driverLevels[5],
     * passengerLevels[5]), so those arrays need at least seven and six entries.
     */
    private String[] thirdLevels, driverLevels, passengerLevels, glassLevels, scratchLevels;

    /**
     * The per-coverage checkboxes are visible only while their toggle is on, and buildSolution
     * counts a box only when its toggle is also on.
     */
    private CheckBox cbSdewCar, cbSdewThird, cbSdewDriver, cbSdewPassenger, cbSdewSteal;
    private ToggleButton toggleCar, toggleThird, toggleDriver, togglePassenger, toggleSteal, toggleGlass,
            toggleWater, toggleScratch, toggleFire, toggleSpecifyFactory;
    private RadioButton btnForceOnly, btnCustomized;

    /**
     * True between onResume and onPause. It decides whether a car update goes on to the price
     * query and whether a start-date failure shows a toast.
     */
    private boolean isForeground = true;
    private CustomerServiceView customerServiceView;

    /**
     * Full-screen overlay shown while a request is pending. It consumes every touch so the form
     * cannot change mid-request.
     */
    private LinearLayout mask;

    private final long oneDayMillis = 86400000L;

    private void showMask(boolean show) {
        mask.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any view can fire a request, so every reply reaches onNotify.
        EventCenter.instance().addReceiver(this);
        setContentView(R.layout.activity_solution_select);
        // The car is stored in ApiClient as well, so later fallbacks to getCurrentCar() in this
        // class return the same object.
        if (car == null && getIntent().getExtras() != null) {
            car = (VehicleInfo) getIntent().getExtras().getSerializable("extra_key_car");

            if (car != null) {
                ApiClient.getInstance().setCurrentCar(car);
            }
        }
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventCenter.instance().removeReceiver(this);
    }

    /**
     * Binds every widget, loads the level arrays and runs the sub-initialisers. The order matters:
     * initStartDate needs the date views and animations bound above. initInsuranceLevels checks
     * the default toggles before initToggles attaches their listeners, and checks the common radio
     * before initVersionGroup attaches the group listener, so neither startup change fires a
     * handler.
     */
    private void initViews() {
        TextView tv = (TextView) findViewById(R.id.tv_title);
        tv.setText(R.string.solution_tv_title);

        btnForceOnly = (RadioButton) findViewById(R.id.solution_btn_force_only);
        btnCustomized = (RadioButton) findViewById(R.id.solution_btn_customized);

        forceOnlyStartDateArea = (LinearLayout) findViewById(R.id.solution_force_only_start_date_area);

        commercialInsuranceArea = (LinearLayout) findViewById(R.id.solution_commercial_insurance_area);

        btnQueryStartDate = (Button) findViewById(R.id.btn_query_start_date);
        btnQueryStartDate1 = (Button) findViewById(R.id.btn_query_start_date1);

        tvStartDate = (TextView) findViewById(R.id.solution_tv_start_date);
        this.tvForceStartDate = (TextView) findViewById(R.id.solution_tv_force_start_date);
        this.tvForceOnlyStartDate = (TextView) findViewById(R.id.solution_tv_force_only_start_date);

        startDateQuerying = (LinearLayout) findViewById(R.id.solution_start_date_querying);
        forceStartDateQuerying = (LinearLayout) findViewById(R.id.solution_force_start_date_querying);
        forceOnlyStartDateQuerying = (LinearLayout) findViewById(R.id.solution_force_only_start_date_querying);

        ivStartDateAnim = (ImageView) findViewById(R.id.solution_iv_start_date_anim);
        ivForceStartDateAnim = (ImageView) findViewById(R.id.solution_iv_force_start_date_anim);
        ivForceOnlyStartDateAnim = (ImageView) findViewById(R.id.solution_iv_force_only_start_date_anim);

        startDateItem = (RelativeLayout) findViewById(R.id.start_date_item);
        forceStartDateItem = (RelativeLayout) findViewById(R.id.force_start_date_item);
        forceOnlyStartDateItem = (RelativeLayout) findViewById(R.id.force_only_start_date_item);

        // A query can start these animations at any time, so they are fetched once here rather
        // than on each click.
        startDateAnim = (AnimationDrawable) ivStartDateAnim.getBackground();
        forceStartDateAnim = (AnimationDrawable) ivForceStartDateAnim.getBackground();
        forceOnlyStartDateAnim = (AnimationDrawable) ivForceOnlyStartDateAnim.getBackground();

        toggleCar = (ToggleButton) findViewById(R.id.solution_toggle_car);
        toggleThird = (ToggleButton) findViewById(R.id.solution_toggle_third);
        toggleDriver = (ToggleButton) findViewById(R.id.solution_toggle_driver);
        togglePassenger = (ToggleButton) findViewById(R.id.solution_toggle_passenger);
        toggleSteal = (ToggleButton) findViewById(R.id.solution_toggle_steal);
        toggleGlass = (ToggleButton) findViewById(R.id.solution_toggle_glass);
        toggleWater = (ToggleButton) findViewById(R.id.solution_toggle_water);
        toggleScratch = (ToggleButton) findViewById(R.id.solution_toggle_scratch);
        toggleFire = (ToggleButton) findViewById(R.id.solution_toggle_fire);
        toggleSpecifyFactory = (ToggleButton) findViewById(R.id.solution_toggle_specify_factory);

        cbSdewCar = (CheckBox) findViewById(R.id.solution_cb_sdew_car);
        cbSdewThird = (CheckBox) findViewById(R.id.solution_cb_sdew_third);
        cbSdewDriver = (CheckBox) findViewById(R.id.solution_cb_sdew_driver);
        cbSdewPassenger = (CheckBox) findViewById(R.id.solution_cb_sdew_passenger);
        cbSdewSteal = (CheckBox) findViewById(R.id.solution_cb_sdew_steal);

        thirdLevels = getResources().getStringArray(R.array.insurance_third);
        driverLevels = getResources().getStringArray(R.array.insurance_driver);
        passengerLevels = this.getResources().getStringArray(R.array.insurance_passenger);
        glassLevels = getResources().getStringArray(R.array.insurance_glass);
        scratchLevels = getResources().getStringArray(R.array.insurance_scratch);

        initStartDate();
        initLocation();
        initInsuranceLevels();
        initVersionGroup();
        initToggles();

        // One square size is applied to the left drawable of all five checkboxes so their markers
        // line up.
        int sdewSize = DensityUtil.getPixelValue(18);

        setCheckBoxDrawableSize(cbSdewCar, sdewSize);
        setCheckBoxDrawableSize(cbSdewThird, sdewSize);
        setCheckBoxDrawableSize(cbSdewDriver, sdewSize);
        setCheckBoxDrawableSize(cbSdewPassenger, sdewSize);
        setCheckBoxDrawableSize(cbSdewSteal, sdewSize);

        customerServiceView = (CustomerServiceView) findViewById(R.id.csv_connect_customer);
        // Listens for unread messages on the app public-service conversation with an empty target
        // id. The item below reads this view's visibility to choose its branch.
        customerServiceView.setUnreadMessageListener(this, Conversation.ConversationType.APP_PUBLIC_SERVICE, "");
        RelativeLayout customer_service_item = (RelativeLayout) findViewById(R.id.customer_service_item);
        // When the service view is visible, shows the mask and opens the conversation with type
        // "6". Otherwise it only calls selectType with the same type. The dialog is handed the
        // mask before either branch runs.
        customer_service_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomerServiceDialog me = new CustomerServiceDialog();
                me.setConnectSuccessDialogDismiss(null, mask);

                if (customerServiceView.getVisibility() == View.VISIBLE) {
                    showMask(true);
                    me.initCustomerData(v.getContext(), "6",
                            Conversation.ConversationType.APP_PUBLIC_SERVICE, "",
                            getString(R.string.customer), "");
                } else {
                    me.selectType(v.getContext(), "6");
                }
            }
        });

        ImageButton btnBack = (ImageButton) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The slide transition is applied after finish() so the closing animation replaces
                // the default one.
                finish();
                overridePendingTransition(R.anim.common_activity_finish_slide_in,
                        R.anim.common_activity_finish_slide_out);
            }
        });

        Button btnQueryPrice = (Button) findViewById(R.id.solution_btn_ok);
        btnQueryPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fetches the official company list in the background if it is still empty.
                // Submitting does not wait for it.
                if (CompanyRegistry.getOfficialCompanyList() == null || CompanyRegistry.getOfficialCompanyList().size() == 0) {
                    ApiClient.getInstance().getOfficialCompanyList();
                }

                // The location text must look like "province-city". With no dash, nothing has been
                // chosen yet: the initial layout text or a profile with an empty province.
                String location = tvLocation.getText().toString();
                if (location.indexOf("-") < 0) {
                    ToastUtil.showMessage(R.string.error_city_not_selected);
                    return;
                }

                String pleaseSelect = SolutionSelectActivity.this.getResources().getString(R.string.common_please_select);

                // Splits at the first dash. For "A-B-C" the province is "A" and the city is "B-C".
                final String province = location.substring(0, location.indexOf("-"));
                final String city = location.substring(location.indexOf("-") + 1, location.length());

                // Force-only needs only the compulsory date. The car's commercial start date is
                // left as it is, and no coverage checks apply.
                if (btnForceOnly.isChecked()) {
                    if (!(SolutionSelectActivity.this.tvForceOnlyStartDate.getText().toString().equalsIgnoreCase(pleaseSelect))) {
                        showMask(true);

                        // If neither the intent nor an earlier reply supplied a car, ApiClient's
                        // current car is used. The code below assumes it is not null.
                        if (car == null) {
                            car = ApiClient.getInstance().getCurrentCar();
                        }
                        car.setProvince(province);
                        car.setCity(city);
                        car.setForceStartDate(tvForceOnlyStartDate.getText().toString());
                        ApiClient.getInstance().updateCarInfo(car);
                    } else {
                        ToastUtil.showMessage(R.string.error_invalid_start_date);
                    }
                    return;
                }

                // Every other version needs both dates, and then at least one of the five main
                // coverages.
                if (tvStartDate.getText().toString().equalsIgnoreCase(pleaseSelect) || tvForceStartDate.getText().toString().equalsIgnoreCase(pleaseSelect)) {
                    ToastUtil.showMessage(R.string.error_invalid_start_date);
                    return;
                }

                if (!toggleCar.isChecked() && !toggleThird.isChecked() && !toggleDriver.isChecked() && !togglePassenger.isChecked() && !toggleSteal.isChecked()) {
                    ToastUtil.showMessage(R.string.error_no_insurance_select);
                    return;
                }

                // If any enabled main coverage has its checkbox cleared, a dialog lists those
                // coverages. "Modify" just closes it. "Continue" submits exactly like the else
                // branch, writing both dates and showing the mask.
                if (!isSdewAllSelected()) {
                    CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(SolutionSelectActivity.this);
                    builder.setMessage(Html.fromHtml(getSdewHint()));
                    builder.setPositiveButton(R.string.solution_hint_btn_modify,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                    builder.setNegativeButton(R.string.solution_hint_btn_continue,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    showMask(true);

                                    if (car == null) {
                                        car = ApiClient.getInstance().getCurrentCar();
                                    }
                                    car.setProvince(province);
                                    car.setCity(city);
                                    car.setStartDate(tvStartDate.getText().toString());
                                    car.setForceStartDate(tvForceStartDate.getText().toString());
                                    ApiClient.getInstance().updateCarInfo(car);
                                }
                            });

                    builder.create().show();
                } else {
                    showMask(true);

                    if (car == null) {
                        car = ApiClient.getInstance().getCurrentCar();
                    }
                    car.setProvince(province);
                    car.setCity(city);
                    car.setStartDate(tvStartDate.getText().toString());
                    car.setForceStartDate(tvForceStartDate.getText().toString());
                    ApiClient.getInstance().updateCarInfo(car);
                }
            }
        });

        // Bound last. showMask is only reached from click handlers and replies that come after
        // initViews returns.
        mask = (LinearLayout) findViewById(R.id.solution_mask);
        // swallow touches while the mask is shown
        mask.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * Resizes only the left drawable (index 0) to a width-by-width square. setCompoundDrawables
     * uses the bounds already on each drawable, which is why the new bounds take effect. The other
     * three drawables are passed back unchanged.
     */
    private void setCheckBoxDrawableSize(CheckBox checkBox, int width) {
        Drawable[] drawables = checkBox.getCompoundDrawables();

        if (drawables[0] != null) {
            drawables[0].setBounds(0, 0, width, width);
        }

        checkBox.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    /**
     * Builds three date pickers that share one Calendar and one yyyy-MM-dd format. Each picker
     * allows dates from one day after MainActivity.getDate() to 365 days after that. Tapping a
     * date row stops any running query animation and marks that date as chosen by the user.
     */
    private void initStartDate() {
        final Calendar calendar = Calendar.getInstance();
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        final DatePickerDialog startDialog;
        final DatePickerDialog forceStartDialog;
        final DatePickerDialog forceOnlyStartDialog;

        Date date = MainActivity.getDate();

        // 86400000 ms is one day and 31536000000 ms is 365 days. With now as day 0, the allowed
        // range is day 1 to day 366.
        Date plus1Day = new Date(date.getTime() + 86400000L);
        final Date max = new Date(plus1Day.getTime() + 31536000000L);

        // Fills the date texts from the car before any listener can run.
        refreshStartDate();

        // Starts the server query and swaps all three date texts for running animations. It clears
        // both chosen flags so the reply may overwrite every date, and disables both buttons until
        // a reply event enables them again.
        View.OnClickListener queryClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApiClient.getInstance().getStartDate();

                startDateQuerying.setVisibility(View.VISIBLE);
                forceStartDateQuerying.setVisibility(View.VISIBLE);
                forceOnlyStartDateQuerying.setVisibility(View.VISIBLE);

                SolutionSelectActivity.this.tvStartDate.setVisibility(View.GONE);
                tvForceStartDate.setVisibility(View.GONE);
                tvForceOnlyStartDate.setVisibility(View.GONE);

                startDateAnim.start();
                forceStartDateAnim.start();
                forceOnlyStartDateAnim.start();

                startDateChosen = false;
                forceStartDateChosen = false;

                btnQueryStartDate.setEnabled(false);
                btnQueryStartDate1.setEnabled(false);
            }
        };
        btnQueryStartDate.setOnClickListener(queryClickListener);
        btnQueryStartDate1.setOnClickListener(queryClickListener);

        // The picker opens on the date the shared calendar held when initStartDate ran. The
        // minimum date set below moves that selection forward if needed.
        startDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // The shared calendar is set to the picked day, so it carries the last
                        // pick into the next dialog callback.
                        calendar.set(year, monthOfYear, dayOfMonth);
                        Date date = calendar.getTime();
                        tvStartDate.setText(dateFormat.format(date));
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        // If setting the limits throws, the exception is ignored and the picker keeps whatever
        // limits it already had.
        try {
            startDialog.getDatePicker().setMinDate(plus1Day.getTime());
            startDialog.getDatePicker().setMaxDate(max.getTime());
        } catch (Exception e) {

        }

        // The chosen flag is set as soon as the dialog opens, even if the user then cancels. After
        // that, a server reply leaves this date alone until the next query.
        this.startDateItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tvStartDate.getVisibility() != View.VISIBLE) {
                    startDateAnim.stop();
                    tvStartDate.setVisibility(View.VISIBLE);
                    startDateQuerying.setVisibility(View.GONE);
                }
                startDateChosen = true;
                startDialog.show();
            }
        });

        // Writes the pick into both force views, keeping the force-only view in step when the user
        // switches versions.
        forceStartDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year,
                                          int monthOfYear, int dayOfMonth) {
                        calendar.set(year, monthOfYear, dayOfMonth);
                        Date date = calendar.getTime();
                        tvForceStartDate.setText(dateFormat.format(date));
                        tvForceOnlyStartDate.setText(dateFormat.format(date));
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        try {
            forceStartDialog.getDatePicker().setMinDate(plus1Day.getTime());
            forceStartDialog.getDatePicker().setMaxDate(max.getTime());
        } catch (Exception e) {

        }

        // Stops both force animations, because a single server reply feeds both views.
        this.forceStartDateItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tvForceStartDate.getVisibility() != View.VISIBLE) {
                    forceStartDateAnim.stop();
                    forceOnlyStartDateAnim.stop();
                    tvForceStartDate.setVisibility(View.VISIBLE);
                    tvForceOnlyStartDate.setVisibility(View.VISIBLE);
                    forceStartDateQuerying.setVisibility(View.GONE);
                    forceOnlyStartDateQuerying.setVisibility(View.GONE);
                }
                forceStartDateChosen = true;
                forceStartDialog.show();
            }
        });

        // Behaves like forceStartDialog. Only the row that opens it differs.
        forceOnlyStartDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year,
                                          int monthOfYear, int dayOfMonth) {
                        calendar.set(year, monthOfYear, dayOfMonth);
                        Date date = calendar.getTime();
                        tvForceStartDate.setText(dateFormat.format(date));
                        tvForceOnlyStartDate.setText(dateFormat.format(date));
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        try {
            forceOnlyStartDialog.getDatePicker().setMinDate(plus1Day.getTime());
            forceOnlyStartDialog.getDatePicker().setMaxDate(max.getTime());
        } catch (Exception e) {

        }

        // Sets the same forceStartDateChosen flag as the force row, since both rows share one
        // date.
        this.forceOnlyStartDateItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tvForceOnlyStartDate.getVisibility() != View.VISIBLE) {
                    forceStartDateAnim.stop();
                    forceOnlyStartDateAnim.stop();
                    tvForceStartDate.setVisibility(View.VISIBLE);
                    tvForceOnlyStartDate.setVisibility(View.VISIBLE);
                    forceStartDateQuerying.setVisibility(View.GONE);
                    forceOnlyStartDateQuerying.setVisibility(View.GONE);
                }
                forceStartDateChosen = true;
                forceOnlyStartDialog.show();
            }
        });
    }

    /**
     * Pre-fills "province-city" from the car and falls back to the user profile. An empty province
     * skips that source, and with neither the layout text stays. Tapping the row opens a province
     * list, then a city list for that province.
     */
    private void initLocation() {
        tvLocation = (TextView) findViewById(R.id.solution_tv_location);
        RelativeLayout locationItem = (RelativeLayout) findViewById(R.id.solution_location_item);

        UserProfile profile = MainActivity.getPersonalInfo();

        // The province's city array id is stored here too, although only the city dialog below
        // reads the field.
        if (car != null && !car.getProvince().isEmpty()) {
            cityArrayResId = DensityUtil.getResIdByProvinceName(car.getProvince());
            tvLocation.setText(car.getProvince() + "-" + car.getCity());
        } else if (profile != null && !profile.getProvince().isEmpty()) {
            cityArrayResId = DensityUtil.getResIdByProvinceName(profile.getProvince());
            tvLocation.setText(profile.getProvince() + "-" + profile.getCity());
        }

        locationItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The province index is mapped back to its name through the same R.array.province
                // the dialog shows, so the two stay aligned.
                new AlertDialog.Builder(SolutionSelectActivity.this).setItems(R.array.province, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String[] provinces = SolutionSelectActivity.this.getResources().getStringArray(R.array.province);

                        // Guards the array index even though the dialog only offers entries from
                        // this same array.
                        if (which < provinces.length) {
                            final String province = provinces[which];
                            cityArrayResId = DensityUtil.getResIdByProvinceName(province);

                            new AlertDialog.Builder(SolutionSelectActivity.this).setItems(cityArrayResId, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // cityArrayResId was set just before this dialog opened.
                                    // Nothing else writes it while the dialog is showing.
                                    String[] cities = SolutionSelectActivity.this.getResources()
                                            .getStringArray(cityArrayResId);

                                    if (which < cities.length) {
                                        String city = cities[which];

                                        String location = province + "-" + city;
                                        tvLocation.setText(location);
                                    }
                                }
                            }).show();
                        }
                    }
                }).show();
            }
        });
    }

    /**
     * Applies the common preset as the startup state and gives each level row a default and a
     * pick-from-list dialog. The level views are bound here, so initToggles, which sets their
     * visibility, must run after this method.
     */
    private void initInsuranceLevels() {
        RadioButton btnCommon = (RadioButton) findViewById(R.id.solution_btn_common);
        btnCommon.setChecked(true);

        // The toggle listeners are not attached yet, so these calls do not touch the checkboxes or
        // level visibility. Those follow the layout until the user or a preset changes them.
        toggleCar.setChecked(true);
        toggleThird.setChecked(true);
        toggleDriver.setChecked(true);
        togglePassenger.setChecked(true);

        tvThirdLevel = (TextView) findViewById(R.id.solution_tv_third_insurance_level);

        // Index 5 matches the third-party level the common preset sets in initVersionGroup.
        tvThirdLevel.setText(getResources().getStringArray(R.array.insurance_third)[5]);
        tvThirdLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each level dialog shows the same resource array the matching field was loaded
                // from, so "which" indexes that field directly.
                new AlertDialog.Builder(SolutionSelectActivity.this).setItems(R.array.insurance_third, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which < thirdLevels.length) {
                            tvThirdLevel.setText(thirdLevels[which]);
                        }
                    }
                }).show();
            }
        });

        tvDriverLevel = (TextView) findViewById(R.id.solution_tv_driver_insurance_level);

        // The driver, passenger, glass and scratch rows all default to their first array entry.
        tvDriverLevel.setText(getResources().getStringArray(R.array.insurance_driver)[0]);
        tvDriverLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(SolutionSelectActivity.this).setItems(R.array.insurance_driver,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which < driverLevels.length) {
                                    tvDriverLevel.setText(driverLevels[which]);
                                }
                            }
                        }).show();
            }
        });

        tvPassengerLevel = (TextView) findViewById(R.id.solution_tv_passenger_insurance_level);

        tvPassengerLevel.setText(getResources().getStringArray(R.array.insurance_passenger)[0]);
        tvPassengerLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(SolutionSelectActivity.this).setItems(R.array.insurance_passenger,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which < passengerLevels.length) {
                                    tvPassengerLevel.setText(passengerLevels[which]);
                                }
                            }
                        }).show();
            }
        });

        tvGlassLevel = (TextView) findViewById(R.id.solution_tv_glass_insurance_level);

        tvGlassLevel.setText(getResources().getStringArray(R.array.insurance_glass)[0]);
        tvGlassLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(SolutionSelectActivity.this).setItems(R.array.insurance_glass,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which < glassLevels.length) {
                                    tvGlassLevel.setText(glassLevels[which]);
                                }
                            }
                        }).show();
            }
        });

        tvScratchLevel = (TextView) findViewById(R.id.solution_tv_scratch_insurance_level);

        tvScratchLevel.setText(getResources().getStringArray(R.array.insurance_scratch)[0]);
        tvScratchLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(SolutionSelectActivity.this).setItems(R.array.insurance_scratch,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which < scratchLevels.length) {
                                    tvScratchLevel.setText(scratchLevels[which]);
                                }
                            }
                        }).show();
            }
        });
    }

    /**
     * Each version radio applies its preset of toggles, checkboxes and levels and switches which
     * areas are visible. It then logs an analytics event whose "type" is the version label.
     */
    private void initVersionGroup() {
        RadioGroup group = (RadioGroup) findViewById(R.id.solution_version_group);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                HashMap<String, String> map = new HashMap<>();
                switch (checkedId) {
                    // Force-only hides the commercial area but leaves the toggles as they are. The
                    // submit and price steps ignore them on that path.
                    case R.id.solution_btn_force_only:
                        map.put("type", getResources().getString(R.string.solution_version_force_only));

                        forceOnlyStartDateArea.setVisibility(View.VISIBLE);
                        commercialInsuranceArea.setVisibility(View.GONE);
                        break;
                    case R.id.solution_btn_common:
                        map.put("type", getResources().getString(R.string.solution_version_common));

                        forceOnlyStartDateArea.setVisibility(View.GONE);
                        commercialInsuranceArea.setVisibility(View.VISIBLE);

                        // Setting the toggles fires initToggles' change listeners. Those re-check
                        // the checkboxes, clear the add-ons when car damage is off, and show or
                        // hide levels. The checkboxes are set explicitly afterwards so the
                        // preset's values win: steal ends with its box cleared.
                        toggleCar.setChecked(true);
                        toggleThird.setChecked(true);
                        toggleDriver.setChecked(true);
                        togglePassenger.setChecked(true);
                        toggleSteal.setChecked(false);
                        toggleGlass.setChecked(false);
                        toggleWater.setChecked(false);
                        toggleScratch.setChecked(false);
                        toggleFire.setChecked(false);
                        toggleSpecifyFactory.setChecked(false);

                        cbSdewCar.setChecked(true);
                        cbSdewThird.setChecked(true);
                        cbSdewDriver.setChecked(true);
                        cbSdewPassenger.setChecked(true);
                        cbSdewSteal.setChecked(false);

                        // Levels are reset here because the toggles alone do not restore them.
                        tvThirdLevel.setText(thirdLevels[5]);
                        tvDriverLevel.setText(driverLevels[0]);
                        tvPassengerLevel.setText(passengerLevels[0]);
                        break;
                    case R.id.solution_btn_luxury:
                        map.put("type", getResources().getString(R.string.solution_version_luxury));

                        forceOnlyStartDateArea.setVisibility(View.GONE);
                        commercialInsuranceArea.setVisibility(View.VISIBLE);

                        // The luxury preset turns everything on and picks higher levels from the
                        // same arrays.
                        toggleCar.setChecked(true);
                        toggleThird.setChecked(true);
                        toggleDriver.setChecked(true);
                        togglePassenger.setChecked(true);
                        toggleSteal.setChecked(true);
                        toggleGlass.setChecked(true);
                        toggleWater.setChecked(true);
                        toggleScratch.setChecked(true);
                        toggleFire.setChecked(true);
                        toggleSpecifyFactory.setChecked(true);

                        cbSdewCar.setChecked(true);
                        cbSdewThird.setChecked(true);
                        cbSdewDriver.setChecked(true);
                        cbSdewPassenger.setChecked(true);
                        cbSdewSteal.setChecked(true);

                        tvThirdLevel.setText(thirdLevels[6]);
                        tvDriverLevel.setText(driverLevels[5]);
                        tvPassengerLevel.setText(passengerLevels[5]);
                        break;
                    // Customized changes only the visible areas and keeps whatever the widgets
                    // currently show.
                    case R.id.solution_btn_customized:
                        map.put("type", getResources().getString(R.string.solution_version_customized));

                        forceOnlyStartDateArea.setVisibility(View.GONE);
                        commercialInsuranceArea.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }

                // Logged for every change, including programmatic ones such as the switch to
                // customized in initToggles. In the default case the map is empty.
                MobclickAgent.onEvent(SolutionSelectActivity.this, UmengEvents.SELECT_SOLUTION_VERSION, map);
            }
        });
    }

    /**
     * Links each toggle to its checkbox and level view. Any manual edit also switches the version
     * radio to customized.
     */
    private void initToggles() {
        toggleCar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // INVISIBLE rather than GONE keeps the row's layout fixed when the coverage is
                // switched off.
                cbSdewCar.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);

                LinearLayout plus = (LinearLayout) findViewById(R.id.solution_plus_area);
                plus.setVisibility(isChecked ? View.VISIBLE : View.GONE);

                // Switching car damage on always re-checks its box, so an earlier manual clear is
                // not kept.
                if (isChecked) {
                    cbSdewCar.setChecked(true);
                }

                if (!isChecked) { // clear the additional insurances when car damage is off
                    // These calls fire the glass and scratch change listeners, which hide their
                    // level views.
                    toggleGlass.setChecked(false);
                    toggleWater.setChecked(false);
                    toggleScratch.setChecked(false);
                    toggleFire.setChecked(false);
                    toggleSpecifyFactory.setChecked(false);
                }
            }
        });

        toggleThird.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                tvThirdLevel.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
                cbSdewThird.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);

                if (isChecked) {
                    cbSdewThird.setChecked(true);
                }
            }
        });

        toggleDriver.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                tvDriverLevel.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
                cbSdewDriver.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);

                if (isChecked) {
                    cbSdewDriver.setChecked(true);
                }
            }
        });

        togglePassenger.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                tvPassengerLevel.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
                cbSdewPassenger.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);

                if (isChecked) {
                    cbSdewPassenger.setChecked(true);
                }
            }
        });

        toggleSteal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                cbSdewSteal.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);

                if (isChecked) {
                    cbSdewSteal.setChecked(true);
                }
            }
        });

        toggleGlass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                tvGlassLevel.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
            }
        });

        toggleScratch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                tvScratchLevel.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
            }
        });

        // any manual change switches the version to customized
        View.OnTouchListener onTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the tap go on to the view's click listener, which opens the
                // level dialog. A touch listener is used because the click listener is already
                // taken.
                btnCustomized.setChecked(true);
                return false;
            }
        };
        tvThirdLevel.setOnTouchListener(onTouchListener);
        tvDriverLevel.setOnTouchListener(onTouchListener);
        tvPassengerLevel.setOnTouchListener(onTouchListener);
        tvGlassLevel.setOnTouchListener(onTouchListener);
        tvScratchLevel.setOnTouchListener(onTouchListener);

        // OnClickListener fires only on user taps, not on setChecked. Preset changes therefore do
        // not flip the version to customized, while a manual tap on any toggle or checkbox does.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnCustomized.setChecked(true);
            }
        };
        cbSdewCar.setOnClickListener(onClickListener);
        cbSdewThird.setOnClickListener(onClickListener);
        cbSdewDriver.setOnClickListener(onClickListener);
        cbSdewPassenger.setOnClickListener(onClickListener);
        cbSdewSteal.setOnClickListener(onClickListener);
        toggleCar.setOnClickListener(onClickListener);
        toggleThird.setOnClickListener(onClickListener);
        toggleDriver.setOnClickListener(onClickListener);
        togglePassenger.setOnClickListener(onClickListener);
        toggleSteal.setOnClickListener(onClickListener);
        toggleGlass.setOnClickListener(onClickListener);
        toggleWater.setOnClickListener(onClickListener);
        toggleScratch.setOnClickListener(onClickListener);
        toggleFire.setOnClickListener(onClickListener);
        toggleSpecifyFactory.setOnClickListener(onClickListener);
    }

    /**
     * Shows the date texts and hides the query animations, then refills each date that the user
     * has not chosen. A date is kept only if the car's value is non-empty, does not start with
     * "1900", parses as yyyy-MM-dd and is after now. Otherwise the view shows the
     * common_please_select prompt. For example, a stored date of yesterday shows the prompt, and
     * one of next week shows that date.
     */
    private void refreshStartDate() {
        tvStartDate.setVisibility(View.VISIBLE);
        tvForceStartDate.setVisibility(View.VISIBLE);
        tvForceOnlyStartDate.setVisibility(View.VISIBLE);

        startDateQuerying.setVisibility(View.GONE);
        forceStartDateQuerying.setVisibility(View.GONE);
        forceOnlyStartDateQuerying.setVisibility(View.GONE);

        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd", Locale.CHINA);
        Date now = MainActivity.getDate();
        // These defaults are never displayed. They are only replaced when parsing succeeds, and
        // the valid flags decide what is shown.
        Date onBizDate = new Date(now.getTime() + 86400000L);
        Date onForceDate = new Date(now.getTime() + 86400000L);
        boolean validBiz = false;
        boolean validForce = false;

        // Values starting with "1900" are treated as no date at all.
        if (car != null && !car.getStartDate().isEmpty() && !car.getStartDate().startsWith("1900")) {
            try {
                onBizDate = dateFormat.parse(car.getStartDate());
                validBiz = true;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        if (car != null && !car.getForceStartDate().isEmpty() && !car.getForceStartDate().startsWith("1900")) {
            try {
                onForceDate = dateFormat.parse(car.getForceStartDate());
                validForce = true;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        if (!startDateChosen) {
            if (validBiz && onBizDate.after(now)) {
                tvStartDate.setText(dateFormat.format(onBizDate));
            } else {
                tvStartDate.setText(R.string.common_please_select);
            }
        }

        // The force date drives both the force and force-only views.
        if (!forceStartDateChosen) {
            if (validForce && onForceDate.after(now)) {
                tvForceStartDate.setText(dateFormat.format(onForceDate));
                tvForceOnlyStartDate.setText(dateFormat.format(onForceDate));
            } else {
                tvForceStartDate.setText(R.string.common_please_select);
                tvForceOnlyStartDate.setText(R.string.common_please_select);
            }
        }
    }

    /**
     * Converts a level label to an integer amount. A label ending in the common_wan string is
     * multiplied by 10000, so 50 followed by that suffix gives 500000. Any other label is parsed
     * as it stands, so "2000" gives 2000.
     */
    private int parseAmount(String s) {
        String wan = getResources().getString(R.string.common_wan);
        if (s.endsWith(wan)) {
            int value = Integer.parseInt(s.replace(wan, ""));
            return value * 10000;
        } else {
            return Integer.parseInt(s);
        }
    }

    /**
     * Packs the current widgets into an InsuranceSolution, in the constructor's argument order.
     * Switched-on flag coverages give 1, level coverages give their parsed amount, and every
     * coverage that is off gives 0. Glass gives 1 for the first glass level and 2 for any other.
     * Each checkbox gives 1 only when both it and its toggle are checked.
     */
    private InsuranceSolution buildSolution() {
        InsuranceSolution solution = new InsuranceSolution(
                toggleCar.isChecked() ? 1 : 0,
                toggleThird.isChecked() ? parseAmount(tvThirdLevel.getText().toString()) : 0,
                toggleDriver.isChecked() ? parseAmount(tvDriverLevel.getText().toString()) : 0,
                togglePassenger.isChecked() ? parseAmount(tvPassengerLevel.getText().toString()) : 0,
                toggleSteal.isChecked() ? 1 : 0,
                toggleGlass.isChecked() ? tvGlassLevel.getText().toString().equalsIgnoreCase(getResources().getStringArray(R.array.insurance_glass)[0]) ? 1 : 2 : 0,
                toggleWater.isChecked() ? 1 : 0,
                toggleScratch.isChecked() ? parseAmount(tvScratchLevel.getText().toString()) : 0,
                toggleFire.isChecked() ? 1 : 0,
                toggleSpecifyFactory.isChecked() ? 1 : 0,
                cbSdewCar.isChecked() && toggleCar.isChecked() ? 1 : 0,
                cbSdewThird.isChecked() && toggleThird.isChecked() ? 1 : 0,
                cbSdewDriver.isChecked() && toggleDriver.isChecked() ? 1 : 0,
                cbSdewPassenger.isChecked() && togglePassenger.isChecked() ? 1 : 0,
                cbSdewSteal.isChecked() && toggleSteal.isChecked() ? 1 : 0);

        return solution;
    }

    /**
     * Returns false as soon as a switched-on main coverage has its checkbox cleared. Coverages
     * that are off are ignored, so with all five off it returns true.
     */
    private boolean isSdewAllSelected() {
        if (toggleCar.isChecked() && !cbSdewCar.isChecked()) {
            return false;
        }

        if (toggleThird.isChecked() && !cbSdewThird.isChecked()) {
            return false;
        }

        if (toggleDriver.isChecked() && !cbSdewDriver.isChecked()) {
            return false;
        }

        if (togglePassenger.isChecked() && !cbSdewPassenger.isChecked()) {
            return false;
        }

        if (toggleSteal.isChecked() && !cbSdewSteal.isChecked()) {
            return false;
        }

        return true;
    }

    /**
     * Uses the same five checks as isSdewAllSelected. The short names of the failing coverages are
     * joined with commas and formatted into the hint template, so car and steal failing gives "car
     * short name,steal short name".
     */
    private String getSdewHint() {
        String msg = getResources().getString(R.string.solution_hint_sdew_not_select);
        String item = "";

        if (toggleCar.isChecked() && !cbSdewCar.isChecked()) {
            item += getResources().getString(R.string.solution_insurance_car_short) + ",";
        }

        if (toggleThird.isChecked() && !cbSdewThird.isChecked()) {
            item += getResources().getString(R.string.solution_insurance_third_short) + ",";
        }

        if (toggleDriver.isChecked() && !cbSdewDriver.isChecked()) {
            item += getResources().getString(R.string.solution_insurance_driver_short) + ",";
        }

        if (togglePassenger.isChecked() && !cbSdewPassenger.isChecked()) {
            item += getResources().getString(R.string.solution_insurance_passenger_short) + ",";
        }

        if (toggleSteal.isChecked() && !cbSdewSteal.isChecked()) {
            item += getResources().getString(R.string.solution_insurance_steal_short) + ",";
        }

        // Drops the trailing comma. This needs at least one name, which holds because the only
        // caller runs it when isSdewAllSelected is false.
        item = item.substring(0, item.length() - 1);
        msg = String.format(msg, item);

        return msg;
    }

    /**
     * Handles every reply that this screen's requests can produce. Each branch that ends a pending
     * request hides the mask or re-enables the query buttons.
     */
    @Override
    public void onNotify(EventType type, List<Object> args) {
        switch (type) {
            // In the foreground, adopts the returned car and requests the price configuration, and
            // the mask stays up until that reply. In the background, it only drops the mask, so no
            // price list opens.
            case UPDATE_CAR_INFO_SUCCESS: {
                if (isForeground) {
                    car = (VehicleInfo) args.get(0);
                    ApiClient.getInstance().getQueryPriceListConfig(car.getID(), car.getProvince(), car.getCity());
                } else {
                    showMask(false);
                }
                break;
            }

            case UPDATE_CAR_INFO_FAILED: {
                ToastUtil.showMessage(R.string.error_submit_failed);

                showMask(false);
                break;
            }

            // Any unanswered request ends here: the query buttons are enabled again and the mask
            // is hidden.
            case NO_RESPONSE: {
                btnQueryStartDate.setEnabled(true);
                btnQueryStartDate1.setEnabled(true);
                showMask(false);

                break;
            }

            // args[0] is the commercial start date and args[1] the compulsory one. A date is
            // written only if the user has not chosen it since the query started, and
            // refreshStartDate still rejects dates that are not in the future.
            case GET_INSURANCE_START_DATE: {
                if (car == null) {
                    car = ApiClient.getInstance().getCurrentCar();
                }
                if (!startDateChosen) {
                    car.setStartDate((String) args.get(0));
                }
                if (!forceStartDateChosen) {
                    car.setForceStartDate((String) args.get(1));
                }

                btnQueryStartDate.setEnabled(true);
                btnQueryStartDate1.setEnabled(true);
                refreshStartDate();
                break;
            }

            // refreshStartDate hides the animations and shows the car's existing dates again. The
            // toast uses the server message when one is supplied.
            case GET_INSURANCE_START_DATE_FAILED: {
                btnQueryStartDate.setEnabled(true);
                btnQueryStartDate1.setEnabled(true);
                refreshStartDate();

                if (isForeground) {
                    if (args != null && args.size() > 0) {
                        ToastUtil.showMessage((String) args.get(0));
                    } else {
                        ToastUtil.showMessage(R.string.error_query_start_date_failed);
                    }
                }
                break;
            }

            // Expects args[0] as a Boolean bonus flag, args[1] as a Map and args[2] as a list of
            // CompanyConfig. After filtering, the map and list are stored in CompanyRegistry and
            // PriceListActivity is started. Force-only sends no solution extra. Every other
            // version sends a solution built from the widgets at this moment and also starts a new
            // start-date query, whose reply still updates this screen's unchosen dates.
            case GET_QUERY_PRICE_LIST_CONFIG: {
                if (args != null) {
                    boolean showBonus = (Boolean) args.get(0);
                    Map entryMap = (Map) args.get(1);
                    List<CompanyConfig> priceConfigs = (List<CompanyConfig>) args.get(2);

                    // drop configs of companies that are not known
                    Iterator<CompanyConfig> it = priceConfigs.iterator();
                    // Removing through the iterator is the way to drop entries while looping
                    // without a ConcurrentModificationException.
                    while (it.hasNext()) {
                        CompanyConfig config = it.next();
                        if (!CompanyRegistry.getAllCompanies().containsKey(config.getCompanyID())) {
                            it.remove();
                        }
                    }
                    CompanyRegistry.setEmbeddedEntryMap(entryMap);
                    CompanyRegistry.setCompanyConfigList(priceConfigs);

                    Intent intent = new Intent(this, PriceListActivity.class);
                    if (btnForceOnly.isChecked()) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("extra_key_car", car);
                        intent.putExtra("EXTRA_KEY_FORCE_ONLY", true);
                        intent.putExtra("EXTRA_KEY_SHOW_BONUS", showBonus);
                    } else {
                        InsuranceSolution so = buildSolution();
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("extra_key_solution_selected", so);
                        intent.putExtra("extra_key_car", car);
                        intent.putExtra("EXTRA_KEY_FORCE_ONLY", false);
                        intent.putExtra("EXTRA_KEY_SHOW_BONUS", showBonus);

                        ApiClient.getInstance().getStartDate();
                    }

                    startActivity(intent);
                    overridePendingTransition(R.anim.common_activity_start_slide_in,
                            R.anim.common_activity_start_slide_out);

                    // The mask is hidden only after the price list has been started, so the form
                    // stays locked during the transition.
                    showMask(false);
                }

                break;
            }

            // Shows the server message if there is one, opens the login screen and releases the
            // mask so this screen can be used again on return.
            case EXCEED_VISITOR_QUERY_PRICE_LIMIT: {
                if (args != null) {
                    ToastUtil.showMessage((String) args.get(0));
                }
                startActivity(new Intent(this, LoginActivity.class));
                overridePendingTransition(R.anim.common_activity_start_slide_in,
                        R.anim.common_activity_start_slide_out);

                showMask(false);
                break;
            }

            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Cleared so that replies arriving while the screen is hidden neither navigate nor show
        // start-date failure toasts.
        isForeground = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        isForeground = true;
    }
}
