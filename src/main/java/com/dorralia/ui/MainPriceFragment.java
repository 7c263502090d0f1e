/*
 * Drives the main price-query screen: a swipe-to-refresh page with an auto-rolling banner strip, a
 * plate-number and owner-name form, and links to the invite, brand-home and new-car flows. User
 * actions either start activities directly or call the shared ApiClient, and the replies are
 * handled later in onNotify. onResume registers the fragment with EventCenter and onPause removes
 * it, while the resumed flag makes onNotify drop events at other times. Banner data is kept in two
 * lists with matching positions, banners for the links and bannerItems for the images shown.
 * Actions that need a login remember what to reopen and continue in onActivityResult.
 */
package com.dorralia.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.dorralia.R;
import com.dorralia.chat.NoticeChangeListener;
import com.dorralia.event.EventCenter;
import com.dorralia.event.EventType;
import com.dorralia.event.NotifyReceiver;
import com.dorralia.model.RollBannerItem;
import com.dorralia.model2.VehicleInfo;
import com.dorralia.model2.WebLink;
import com.dorralia.ui.widget.AutoRollLayout;
import com.dorralia.util.ApiClient;
import com.dorralia.util.CookieUtil;
import com.dorralia.util.DensityUtil;
import com.dorralia.util.HttpUtil;
import com.dorralia.util.LoginManager;
import com.dorralia.util.ToastUtil;
import com.dorralia.util.UmengEvents;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MainPriceFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, NotifyReceiver, AutoRollLayout.OnItemClickListener {

    private View rootView;

    private AutoRollLayout bannerLayout;
    /**
     * Image entries handed to the roll layout, built one per WebLink in banners, so index i in
     * both lists is the same banner.
     */
    private ArrayList<RollBannerItem> bannerItems;

    private Handler handler;
    private Runnable bannerRotateTask;
    /**
     * Delay in milliseconds that resume() uses when reposting bannerRotateTask.
     */
    private final int bannerInterval = 5000;

    /**
     * Links from the last accepted GET_BANNER_LIST; while non-empty, later GET_BANNER_LIST results
     * are ignored until onRefresh or GET_BANNER_FAILED clears it.
     */
    private List<WebLink> banners = new ArrayList<>();

    private EditText carNumberEdit = null;
    private EditText ownerNameEdit = null;
    private Button priceButton = null;
    private Button newCarButton = null;
    private TextView provinceText = null;

    private SwipeRefreshLayout refreshLayout;

    /**
     * Request codes that tell apart the three result flows in onActivityResult, so they must stay
     * distinct from each other.
     */
    private final int provinceRequestCode = 273;
    private final int loginRequestCode = 258;
    private final int inviteRequestCode = 259;

    /**
     * Banner aspect ratio, scaled to the screen width in initViews.
     */
    private final int designWidth = 640;
    private final int designHeight = 300;

    private AnimationDrawable arrowAnimation;
    /**
     * Banner clicked while logged out that requires a login; it is opened when the login screen
     * returns RESULT_OK.
     */
    private WebLink pendingBanner;

    /**
     * The request code decides which branch of onActivityResult continues after login; the invite
     * link passes inviteRequestCode.
     */
    private void startLoginForResult(int requestCode) {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivityForResult(intent, requestCode);
        getActivity().overridePendingTransition(R.anim.common_activity_start_slide_in, R.anim.common_activity_start_slide_out);
    }

    private void openBanner(WebLink banner) {
        Intent intent = new Intent();
        if (banner.isLocal()) {
            String flag = banner.getWebviewUrl().substring("local://".length());
            if (flag.equalsIgnoreCase("recommend")) {
                intent.setClass(getActivity(), RecommendEntryActivity.class);
            }
        } else {
            intent.setClass(getActivity(), WebViewActivity.class);
            intent.putExtra("extra_key_webview_title", banner.getTitle());
            intent.putExtra("extra_key_webview_url", banner.getWebviewUrl());
            if (banner.isCanShare()) {
                intent.putExtra("EXTRA_KEY_WEBVIEW_ENABLE_SHARE", true);
                intent.putExtra("EXTRA_KEY_SHARE_TITLE", banner.getShareTitle());
                // An empty share description is replaced by the default string resource.
                intent.putExtra("EXTRA_KEY_SHARE_DESCRIPTION", banner.getShareDesc().isEmpty() ? getResources().getString(R.string.share_banner_advertise_default_desc) : banner.getShareDesc());
                intent.putExtra("EXTRA_KEY_SHARE_IMAGE_URL", banner.getShareImgUrl());
            }
        }

        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.common_activity_start_slide_in, R.anim.common_activity_start_slide_out);
    }

    /**
     * Passes the refresh layout and a placeholder drawable along with the items, then turns
     * auto-rolling back on.
     */
    private void showBanners(ArrayList<RollBannerItem> imagePaths) {
        bannerLayout.setItems(imagePaths, refreshLayout, R.drawable.main_banner_default_bg);
        bannerLayout.setAllowAutoRoll(true);
    }

    // province character, one letter, then five letters or digits
    private boolean isValidCarNumber(String carNumber) {
        // The input is the province text plus the edit box, which is capped at six upper-case
        // characters, so a valid value is exactly seven characters, such as the province followed
        // by "A12345".
        if (carNumber == null || carNumber.isEmpty() || !carNumber.matches("[\u4e00-\u9fa5][a-zA-Z][a-zA-Z0-9]{5}")) {
            return false;
        }
        return true;
    }

    /**
     * Called from onCreateView right after rootView is inflated. It looks up the views, wires
     * their listeners and sizes the compound drawables.
     */
    private void initViews() {
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.srl_main_price);
        refreshLayout.setOnRefreshListener(this);

        // Registers the notice icon with the activity so that it receives notice changes.
        NoticeChangeListener notice = (NoticeChangeListener) rootView.findViewById(R.id.notice_icon_item);
        MainActivity.addNoticeChangeListener(notice);

        // scale the banner to the screen width, keeping the 640x300 ratio
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        // Fallback height, replaced below whenever a positive width is reported.
        int screenHeight = DensityUtil.getPixelValue(200);
        if (screenWidth > 0) {
            // Integer arithmetic keeps the 300/640 ratio; for example, a width of 1080 gives
            // 1080*300/640 = 506 pixels after truncation.
            screenHeight = (screenWidth * designHeight) / designWidth;
            bannerLayout = (AutoRollLayout) rootView.findViewById(R.id.arl_main_price);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(screenWidth, screenHeight);
            bannerLayout.setLayoutParams(lp);
        }

        bannerLayout.setOnItemClickListener(this);

        bannerItems = new ArrayList<RollBannerItem>();
        carNumberEdit = (EditText) rootView.findViewById(R.id.mainprice_carnumber_et);
        ownerNameEdit = (EditText) rootView.findViewById(R.id.mainprice_ownername_et);

        priceButton = (Button) rootView.findViewById(R.id.mainprice_btn_price);
        newCarButton = (Button) rootView.findViewById(R.id.mainprice_btn_newcar);
        provinceText = (TextView) rootView.findViewById(R.id.mainprice_btn_province);
        // AllCaps upper-cases typed letters, and the limit of six matches the characters that
        // follow the province in a plate.
        carNumberEdit.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(6)});

        // Restores the province saved by onActivityResult, and falls back to the default string
        // when nothing is stored.
        String defaultProvince = CookieUtil.getDefaultProvince();
        if (!defaultProvince.isEmpty()) {
            provinceText.setText(defaultProvince);
        } else {
            provinceText.setText(R.string.main_default_province);
        }

        provinceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the keyboard before leaving for the province picker.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                Intent intent = new Intent(rootView.getContext(), ProvinceSelectActivity.class);
                startActivityForResult(intent, provinceRequestCode);
            }
        });

        priceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(getActivity(), UmengEvents.MAIN_PRICE_QUERY);

                // The province is put in front so that validation and the API both get the full
                // plate.
                String carNumber = provinceText.getText() + carNumberEdit.getText().toString();
                String ownerName = ownerNameEdit.getText().toString();

                if (!isValidCarNumber(carNumber)) {
                    ToastUtil.showMessage(R.string.error_carnumber_invalid);

                } else if (ownerName == null || ownerName.isEmpty()) {
                    ToastUtil.showMessage(R.string.error_ownername_empty);

                } else {
                    // No result is read here; onNotify hides the mask shown on the next line after
                    // each event it handles while resumed.
                    ApiClient.getInstance().checkCarInfo(carNumber, ownerName);
                    ((MainActivity) getActivity()).showMask(true);
                }
            }
        });

        newCarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(getActivity(), UmengEvents.MAIN_NEW_CAR);
            // Only the owner name is carried over to the input screen; the plate field is not used
            // in this flow.
            VehicleInfo carInfo = new VehicleInfo();
            carInfo.setOwnerName(ownerNameEdit.getText().toString());

            Intent intent = new Intent(getActivity(), CarInfoInputActivity.class);
            intent.putExtra("extra_key_newcar_no_license", true);
            intent.putExtra("extra_key_car", carInfo);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.common_activity_start_slide_in, R.anim.common_activity_start_slide_out);
            }
        });

        TextView tvRecommend = (TextView) rootView.findViewById(R.id.tv_invite);
        tvRecommend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            // Logged-in users go straight to the recommend screen; other users log in first, and
            // inviteRequestCode reopens it when the login succeeds.
            if (LoginManager.getInstance().isLogin()) {
                openRecommend();
            } else {
                startLoginForResult(inviteRequestCode);
            }
            }
        });

        ImageView ivArrow = (ImageView) rootView.findViewById(R.id.main_brand_iv_arrow);
        // The arrow's background must be an AnimationDrawable or this cast fails. resume() starts
        // it and pause() stops it.
        arrowAnimation = (AnimationDrawable) ivArrow.getBackground();
        RelativeLayout brandArea = (RelativeLayout) rootView.findViewById(R.id.main_brand_area);
        brandArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("extra_key_webview_title", getResources().getString(R.string.main_brand_home));
                intent.putExtra("extra_key_webview_url", "https://www.insurance-app.example/brand/index.html");
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.common_activity_start_slide_in, R.anim.common_activity_start_slide_out);
            }
        });

        // The array is ordered left, top, right, bottom, so index 2 is the right-hand arrow, which
        // the layout must supply. New bounds take effect only after the drawables are set again on
        // the next line.
        Drawable[] provinceArrow = provinceText.getCompoundDrawables();
        provinceArrow[2].setBounds(0, 0, DensityUtil.getPixelValue(10), DensityUtil.getPixelValue(5));
        provinceText.setCompoundDrawables(provinceArrow[0], provinceArrow[1], provinceArrow[2], provinceArrow[3]);

        Drawable[] newcarDrawable = newCarButton.getCompoundDrawables();
        // Index 0 is the button's left icon, resized to a 20 by 20 square.
        newcarDrawable[0].setBounds(0, 0, DensityUtil.getPixelValue(20), DensityUtil.getPixelValue(20));
        newCarButton.setCompoundDrawables(newcarDrawable[0], newcarDrawable[1], newcarDrawable[2], newcarDrawable[3]);

    }

    private void openRecommend() {
        // This also uses inviteRequestCode, so a RESULT_OK from the recommend screen opens it
        // again through onActivityResult.
        startActivityForResult(new Intent(getActivity(), RecommendEntryActivity.class), inviteRequestCode);
        getActivity().overridePendingTransition(R.anim.common_activity_start_slide_in, R.anim.common_activity_start_slide_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A chosen province is shown and saved as the new default, then focus moves to the plate
        // field and the keyboard is forced open.
        if (requestCode == provinceRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // When the result is RESULT_OK, data is expected to carry the province extra.
                String province = data.getStringExtra("extra_key_province");
                provinceText.setText(province);
                CookieUtil.setDefaultProvince(province);
                carNumberEdit.requestFocus();

                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        } else if (requestCode == loginRequestCode) {
            // Continues a banner click that was interrupted for a login, but only when the login
            // succeeded.
            if (pendingBanner != null && resultCode == Activity.RESULT_OK) {
                openBanner(pendingBanner);
            }
        } else if (requestCode == inviteRequestCode) {
            if (resultCode == Activity.RESULT_OK)
                openRecommend();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_price, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onItemClick(int position) {
        // The position comes from the roll layout and is used to index banners, which relies on
        // bannerItems being built in the same order.
        WebLink banner = banners.get(position);
        // The click is recorded with the banner id before any navigation, even when a login is
        // required first.
        HttpUtil.statistics("banner", banner.getId());

        // One specific page URL also sends an extra analytics event.
        if (banner.getWebviewUrl().equalsIgnoreCase("https://www.insurance-app.example/mobile_user/tj_leader01.html"))
            MobclickAgent.onEvent(getActivity(), UmengEvents.BANNER_RECOMMEND_LEADER);

        // A login is requested only when the user is logged out and the banner requires it; in
        // every other case the banner opens at once.
        if (!LoginManager.getInstance().isLogin() && banner.isLoginNeeded()) {
            pendingBanner = banner;
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivityForResult(intent, loginRequestCode);
            getActivity().overridePendingTransition(R.anim.common_activity_start_slide_in, R.anim.common_activity_start_slide_out);
        } else {
            openBanner(banner);
        }
    }

    /**
     * Posted to mainHandler by onRefresh so the banner request runs on a later pass of the main
     * loop; its outcome is handled under GET_BANNER_LIST or GET_BANNER_FAILED in onNotify.
     */
    private class BannerRefreshTask implements Runnable {
        @Override
        public void run() {
            ApiClient.getInstance().getBannerImages();
        }
    }

    /**
     * Set true in onResume and resume() and false in onPause and pause(); onNotify checks it
     * before doing anything.
     */
    private boolean resumed = false;
    private Handler mainHandler = new Handler();
    private BannerRefreshTask refreshTask = new BannerRefreshTask();

    @Override
    public void onNotify(EventType event, List<Object> args) {
        // Events that arrive while the fragment is not resumed are dropped, not queued, and the
        // mask is left as it is.
        if (!resumed)
            return;

        Intent intent = new Intent();
        switch (event) {
            case CAR_NOT_MATCH:
            case CAR_NOT_FOUND:
            case CAR_INFO_NEED_CHECK:
                // The three car cases share this branch: the first argument is a VehicleInfo,
                // which is sent to the input screen with the from-main flag set.
                VehicleInfo carInfo = (VehicleInfo) args.get(0);
                intent.setClass(getActivity(), CarInfoInputActivity.class);
                intent.putExtra("extra_key_newcar_no_license", false);
                intent.putExtra("extra_key_car", carInfo);
                intent.putExtra("extra_key_from_main", true);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.common_activity_start_slide_in, R.anim.common_activity_start_slide_out);
                break;
            case GET_CAR_TYPE_LIST_SUCCESS:
                // The first argument is a list passed as a Serializable extra, so its elements
                // must be serializable for the intent to carry it.
                List list = (List) args.get(0);
                intent = new Intent(getActivity(), CarTypeActivity.class);
                intent.putExtra("extra_key_cartype_list", (Serializable) list);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.common_activity_start_slide_in, R.anim.common_activity_start_slide_out);
                break;
            case GET_CAR_TYPE_LIST_FAILED:
                intent = new Intent(getActivity(), CarPriceActivity.class);
                // This event brings no arguments that are used; the car is read back from
                // ApiClient instead.
                VehicleInfo vi = ApiClient.getInstance().getCurrentCar();
                intent.putExtra("extra_key_car", vi);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.common_activity_start_slide_in, R.anim.common_activity_start_slide_out);
                break;
            case GET_BANNER_LIST:
                if (refreshLayout != null)
                    refreshLayout.setRefreshing(false);

                List<WebLink> imagePaths = (List<WebLink>) args.get(0);
                // A result is accepted only when banners is empty. For example, after a first
                // event with 3 links builds 3 items, a second event with 4 links is ignored;
                // onRefresh clears both lists so that a pull-down can reload.
                if (imagePaths != null && imagePaths.size() > 0 && banners.size() == 0) {
                    // From here on, banners refers to the received list itself.
                    banners = imagePaths;
                    for (WebLink banner : banners) {
                        bannerItems.add(new RollBannerItem(banner.getImageUrl(), ""));
                    }

                    showBanners(bannerItems);
                }
                break;
            case GET_BANNER_FAILED:
                banners.clear();
                // Resets the layout to whatever bannerItems holds, which is empty after onRefresh.
                bannerLayout.setItems(bannerItems, refreshLayout, R.drawable.main_banner_default_bg);
                Toast.makeText(getActivity(), getString(R.string.error_no_response), Toast.LENGTH_SHORT).show();
                refreshLayout.setRefreshing(false);
                break;
            case SHOW_SERVER_MESSAGE:
                String serverMsg = (String) args.get(0);
                ToastUtil.showMessage(serverMsg);
                break;
            default:
                break;
        }

        ((MainActivity) getActivity()).showMask(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventCenter.instance().removeReceiver(this);
        resumed = false;

        // Auto-rolling stops while the fragment is paused, and onResume turns it back on.
        bannerLayout.setAllowAutoRoll(false);
    }

    @Override
    public void onRefresh() {
        // Both lists are cleared so the empty check in GET_BANNER_LIST accepts the next result.
        // Any task still pending is removed before a new one is posted, so at most one request is
        // queued.
        banners.clear();
        bannerItems.clear();

        if (refreshTask != null)
            mainHandler.removeCallbacks(refreshTask);
        refreshTask = new BannerRefreshTask();
        mainHandler.post(refreshTask);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventCenter.instance().addReceiver(this);
        resumed = true;

        bannerLayout.setAllowAutoRoll(true);
    }

    /**
     * A public counterpart to onPause that also stops the rotation task and the arrow animation;
     * it does not touch the EventCenter registration.
     */
    public void pause() {
        if (handler != null && bannerRotateTask != null)
            handler.removeCallbacks(bannerRotateTask);

        if (arrowAnimation != null)
            arrowAnimation.stop();
        resumed = false;
        bannerLayout.setAllowAutoRoll(false);
    }

    public void resume() {
        // With no banners loaded it asks for them again; otherwise it reschedules the rotation
        // task after bannerInterval.
        if (this.banners.size() == 0) {
            ApiClient.getInstance().getBannerImages();
        } else {
            if (handler != null && bannerRotateTask != null)
                handler.postDelayed(bannerRotateTask, bannerInterval);
        }
        if (arrowAnimation != null)
            arrowAnimation.start();

        resumed = true;

        // Any exception from the activity or its window is ignored, so switching the soft-input
        // mode to pan cannot stop the rest of resume().
        try {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        } catch (Exception e) {
        }

        bannerLayout.setAllowAutoRoll(true);
    }
}
