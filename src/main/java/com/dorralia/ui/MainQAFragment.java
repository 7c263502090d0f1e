/*
 * Shows a paged list of community Q&A posts with a sort popup, a filter popup, a button for asking
 * a question, and taps that open posts in a web view. Every list request goes through
 * ApiClient.getInstance().getQAListData with the same offset, page size, sort and filter fields.
 * Results come back through onNotify, which only receives events between onResume and onPause.
 * loadedCount is the shared offset: paths that start over set it to 0 before requesting, and each
 * success sets it to the new list size. A city picked in the filter popup sits in the pending
 * fields and only becomes the active filter when OK is pressed.
 */
package com.dorralia.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dorralia.R;
import com.dorralia.event.EventCenter;
import com.dorralia.event.EventType;
import com.dorralia.event.NotifyReceiver;
import com.dorralia.model.CommunityPost;
import com.dorralia.qa.QaListAdapter;
import com.dorralia.ui.widget.MainNoticeIcon;
import com.dorralia.ui.widget.ZhbListView.ZhbLoadMoreListView;
import com.dorralia.ui.widget.ZhbSwipeRefreshLayout;
import com.dorralia.util.ApiClient;
import com.dorralia.util.ClickUtil;
import com.dorralia.util.DensityUtil;
import com.dorralia.util.LoginManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 问答
 *
 */
public class MainQAFragment extends Fragment implements OnClickListener, NotifyReceiver {

    private View rootView;
    private ZhbSwipeRefreshLayout swipeRefresh;
    private ZhbLoadMoreListView listView;
    private ImageButton flowQaButton;

    /**
     * Built once over qaList, so refreshing the screen means changing qaList and calling
     * adapter.notifyDataSetChanged.
     */
    private QaListAdapter adapter;

    /**
     * Request codes that onActivityResult compares against to tell which started activity has
     * returned.
     */
    private int requestLogin = 0x0111;
    private int requestDetail = 0x0110;
    private int requestWebView = 0x0100;

    /**
     * Id of the post tapped most recently, reused to rebuild the detail address in
     * onActivityResult.
     */
    private String qaId = "";
    private boolean resumed = false;
    private List<CommunityPost> qaList = new ArrayList<CommunityPost>();
    /**
     * Offset sent with every request; after a success it equals the number of posts held.
     */
    private int loadedCount = 0;
    private int pageSize = 10;
    private LinearLayout sortLayout, filterLayout;
    private TextView sortText, filterText;
    private ImageView sortIcon, filterIcon;
    private PopupWindow popupWindow;
    private int sortType = 1;//1按时间，2热点，3悬赏
    private String sortParam = "";//空是按时间，2热点，3悬赏
    private String filterStatus = ""; //空代表全部，0代表未解决，1代表，已解决。
    private String filterTags = "";//筛选保险类别
    private String cityCode = "";//筛选省份
    private String cityName = "";//筛选城市name
    /**
     * City choice made inside the filter popup, copied into cityCode and cityName only when OK is
     * pressed. The province and city dialogs write here.
     */
    String pendingCityCode = "";
    String pendingCityName = "";
    private RadioButton allRadio, notResolvedRadio, resolvedRadio;
    private CheckBox compensateCheck, buyInsuranceCheck, carInsuranceCheck, lifeInsuranceCheck;
    RadioButton selectCityRadio;
    ImageView selectCityDelete;
    /**
     * Category codes "0" to "3" ticked at the last OK. They are kept so the checkboxes can be
     * restored when the filter popup opens again.
     */
    private List<String> filterTypes = new ArrayList<String>();//筛选品种
    private LinearLayout loadingLayout;
    /**
     * While true, the sort label keeps its layout text; it is set from sortType only after the
     * user has picked a sort.
     */
    private boolean showSortDefault = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView is cached, so views and listeners are set up once even if the view is created
        // again. The request below still runs every time, using the current loadedCount. For
        // example, after 20 posts have loaded, the new request asks for offset 20.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_qa, container, false);
            initViews();
            bindListeners();
        }
        ApiClient.getInstance().getQAListData(loadedCount, pageSize, sortParam, filterStatus, filterTags, cityCode, cityName);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Receives list events only while resumed, so a response that arrives while paused is
        // never applied to this list.
        EventCenter.instance().addReceiver(this);
        resumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        EventCenter.instance().removeReceiver(this);
        resumed = false;
    }

    public void pause() {

    }

    public void resume() {
        try {
            // Sets the window's soft input mode. Any exception is ignored, for example when
            // getActivity() returns null because the fragment is not attached.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                    | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        } catch (Exception e) {

        }
    }

    /**
     * Both popups share one PopupWindow. Each call swaps in new content and replaces the dismiss
     * listener, so the listener always resets the label and arrow of the popup just opened.
     */
    private void showPopup(View popView, final TextView textView, final ImageView imageView) {
        popupWindow.setContentView(popView);
        // A background drawable is set so that touches outside the window and the back key can
        // dismiss it; setAlpha(5) keeps that background nearly invisible.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.getBackground().setAlpha(5);  // 设置PopupWindow 透明度
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        // Always anchored below filterLayout, including when the sort popup opens.
        popupWindow.showAsDropDown(filterLayout);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                textView.setEnabled(false);
                imageView.setBackgroundResource(R.drawable.myrecommend_arrow_down);
            }
        });
    }

    private void alignCityIcon(final ImageView icon) {
        // Posted so it runs after layout, when selectCityRadio.getWidth() has its real value
        // instead of 0.
        icon.post(new Runnable() {
            @Override
            public void run() {
                int iconMarginRight = DensityUtil.getPixelValue(10);

                int radioButtonWidth = selectCityRadio.getWidth();

                int paddingLeft = 10;

                // Example: if the converted margin is 20 and the radio is 200 wide, the delete
                // icon is placed at x = 20 + 200 + 10 = 230.
                int selectCityLeft = iconMarginRight + radioButtonWidth + paddingLeft;

                icon.setX(selectCityLeft);
            }
        });
    }

    private void initViews() {
        MainActivity.addNoticeChangeListener((MainNoticeIcon) rootView.findViewById(R.id.notice_icon_item));
        flowQaButton = (ImageButton) rootView.findViewById(R.id.btn_flow_qa);
        swipeRefresh = (ZhbSwipeRefreshLayout) rootView.findViewById(R.id.qa_swipe_layout);
        listView = (ZhbLoadMoreListView) rootView.findViewById(R.id.qa_list_view);
        listView.setPullLoadEnable(true);
        // An empty header view is added to the list. Header rows report id -1, which onItemClick
        // uses to ignore taps on them.
        View v = new View(getActivity());
        listView.addHeaderView(v);
        adapter = new QaListAdapter(getActivity(), qaList);
        listView.setAdapter(adapter);
        sortLayout = (LinearLayout) rootView.findViewById(R.id.ll_question_answer_sort);
        filterLayout = (LinearLayout) rootView.findViewById(R.id.ll_question_answer_filter);
        sortText = (TextView) rootView.findViewById(R.id.tv_question_answer_sort);
        filterText = (TextView) rootView.findViewById(R.id.tv_question_answer_filter);
        sortIcon = (ImageView) rootView.findViewById(R.id.iv_question_answer_sort);
        filterIcon = (ImageView) rootView.findViewById(R.id.iv_question_answer_filter);
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.loading_layout);
        sortLayout.setOnClickListener(this);
        filterLayout.setOnClickListener(this);
        // Created once and reused by both popups; showPopup supplies the content each time.
        popupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Shows or hides the loading overlay and disables the list while it shows, so it cannot be
     * tapped during a reload.
     */
    private void setLoading(boolean show) {
        loadingLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        listView.setEnabled(!show);
    }

    private void bindListeners() {
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                setLoading(false);
                // Pull-to-refresh restarts from offset 0, so the success handler replaces the list
                // instead of appending to it.
                loadedCount = 0;
                ApiClient.getInstance().getQAListData(loadedCount, pageSize, sortParam, filterStatus, filterTags, cityCode, cityName);
            }
        });
        listView.setOnLoadMoreListener(new ZhbLoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Asks for the next page from loadedCount. For example, with 10 posts loaded it
                // asks for offset 10.
                ApiClient.getInstance().getQAListData(loadedCount, pageSize, sortParam, filterStatus, filterTags, cityCode, cityName);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // parent.getAdapter() is the wrapping adapter, so position counts the header row.
                // Header rows and rapid double taps are skipped here.
                if (id == -1 || ClickUtil.isFastDoubleClick()) {
                    return;
                }
                CommunityPost qa = (CommunityPost) parent.getAdapter().getItem(position);
                qaId = qa.getId();
                openWebView(getString(R.string.qa_detail), "https://www.qa-portal.example/ques_answer/qa_detail.html?id=" + qaId);
            }
        });
        flowQaButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtil.isFastDoubleClick()) {
                    return;
                }
                // When not logged in, the login screen is opened instead. A RESULT_OK from it
                // reopens the ask page in onActivityResult.
                if (!LoginManager.getInstance().isLogin()) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(intent, requestLogin);
                    getActivity().overridePendingTransition(R.anim.common_activity_start_slide_in,
                            R.anim.common_activity_start_slide_out);
                    return;
                }
                openWebView(getString(R.string.qa_put_to_question), "https://www.qa-portal.example/ques_answer/my_put.html");

            }
        });
    }

    @Override
    public void onNotify(EventType eventType, List<Object> args) {
        switch (eventType) {
            case GET_QA_LIST_SUCCESS:
                // For a success event, the first argument is the page of posts and the second is
                // the offset as a String.
                listView.stopLoadMore();
                List qaList = (List) args.get(0);
                String offset = (String) args.get(1);
                // Clears the list when the request started from 0, either locally or according to
                // the offset sent back, so a reset never appends to old posts.
                if (loadedCount == 0 || (offset != null && offset.equals("0"))) {
                    this.qaList.clear();
                }
                this.qaList.addAll(qaList);
                loadedCount = this.qaList.size();
                // A page shorter than pageSize marks the list as fully loaded. For example, 4
                // posts against 10 stop further load-more calls, while a full page of 10 allows
                // them.
                if (qaList == null || (qaList != null && qaList.size() < pageSize)) {
                    listView.setPullLoadAll(true);
                } else {
                    listView.setPullLoadAll(false);
                }
                adapter.notifyDataSetChanged(this.qaList);
                if (!showSortDefault){
                    // Maps sortType 1, 2 and 3 to the time, hotspot and reward labels.
                    sortText.setText(sortType == 1 ? getString(R.string.qa_time_sort) : sortType == 2 ? getString(R.string.qa_hotspot_sort) : getString(R.string.qa_reward_sort));
                }
                setLoading(false);
                break;
            case GET_QA_LIST_ERROR:
                listView.stopLoadMore();
                setLoading(false);
                Toast.makeText(getActivity(), getString(R.string.error_no_response), Toast.LENGTH_SHORT).show();
                break;
        }
        // Runs for every event delivered here, so any event ends the swipe indicator.
        swipeRefresh.setRefreshing(false);

    }

    private void openWebView(String title, String url) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), WebViewActivity.class);
        intent.putExtra("extra_key_webview_title", title);
        intent.putExtra("EXTRA_KEY_WEBVIEW_HIDE_TITLE", true);
        intent.putExtra("extra_key_webview_url", url);
        // Started for a result, so a result code of 273 from the web view reloads the list in
        // onActivityResult.
        startActivityForResult(intent, requestWebView);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK continues the action that was waiting on the returned activity. After login,
        // that action is the ask page.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == requestLogin) {
                openWebView(getString(R.string.qa_put_to_question), "https://www.qa-portal.example/ques_answer/my_put.html");
            } else if (requestCode == requestDetail) {
                openWebView(getString(R.string.qa_detail), "https://www.qa-portal.example/ques_answer/qa_detail.html?id=" + qaId);
            }
        } else if (resultCode == 273) {
            // 刷新问答列表
            setLoading(true);
            // A result code of 273 reloads from offset 0 with the loading overlay shown.
            loadedCount = 0;
            ApiClient.getInstance().getQAListData(loadedCount, pageSize, sortParam, filterStatus, filterTags, cityCode, cityName);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_question_answer_sort:
                if (ClickUtil.isFastDoubleClick()) return;
                sortText.setEnabled(true);
                sortIcon.setBackgroundResource(R.drawable.myrecommend_arrow_up);
                // The sort popup content is inflated again on every open, so its listeners are
                // attached again each time.
                View view = View.inflate(v.getContext(), R.layout.question_answer_sort_popview, null);
                showPopup(view, sortText, sortIcon);
                TextView timeSort = (TextView) view.findViewById(R.id.tv_time_sort);
                TextView hotspotSort = (TextView) view.findViewById(R.id.tv_hotspot_sort);
                TextView rewardSort = (TextView) view.findViewById(R.id.tv_reward_sort);
                LinearLayout blankAreaLayout = (LinearLayout) view.findViewById(R.id.ll_blank_area_sort);
                // The option for the current sortType gets the highlight color; the other two get
                // the default color.
                timeSort.setTextColor(sortType == 1 ? 0xFFEA4B1B : 0xFF353535);
                hotspotSort.setTextColor(sortType == 2 ? 0xFFEA4B1B : 0xFF353535);
                rewardSort.setTextColor(sortType == 3 ? 0xFFEA4B1B : 0xFF353535);
                blankAreaLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                    }
                });
                timeSort.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                        // sortParam changes only when the sort type changes, keeping "" for time,
                        // "2" for hotspot and "3" for reward.
                        if (sortType != 1){
                            sortParam = "";
                        }
                        sortType = 1;
                        // Each sort choice restarts at offset 0, shows the loading overlay and
                        // scrolls back to the top.
                        loadedCount = 0;
                        showSortDefault = false;
                        setLoading(true);
                        ApiClient.getInstance().getQAListData(loadedCount, pageSize, sortParam, filterStatus, filterTags, cityCode, cityName);
                        listView.setSelection(0);
                    }
                });
                hotspotSort.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                        if (sortType != 2){
                            sortParam = "2";
                        }
                        sortType = 2;
                        loadedCount = 0;
                        showSortDefault = false;
                        setLoading(true);
                        ApiClient.getInstance().getQAListData(loadedCount, pageSize, sortParam, filterStatus, filterTags, cityCode, cityName);
                        listView.setSelection(0);
                    }
                });
                rewardSort.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                        if (sortType != 3){
                            sortParam = "3";
                        }
                        sortType = 3;
                        loadedCount = 0;
                        showSortDefault = false;
                        setLoading(true);
                        ApiClient.getInstance().getQAListData(loadedCount, pageSize, sortParam, filterStatus, filterTags, cityCode, cityName);
                        listView.setSelection(0);
                    }
                });
                break;
            case R.id.ll_question_answer_filter:
                if (ClickUtil.isFastDoubleClick()) return;
                filterText.setEnabled(true);
                filterIcon.setBackgroundResource(R.drawable.myrecommend_arrow_up);
                View filterView = View.inflate(v.getContext(), R.layout.question_answer_filter, null);
                showPopup(filterView, filterText, filterIcon);
                // The filter widgets are looked up from the new content on every open and stored
                // in fields, so the OK, delete and city dialog listeners read the current popup.
                allRadio = (RadioButton) filterView.findViewById(R.id.rb_all_filter);
                notResolvedRadio = (RadioButton) filterView.findViewById(R.id.rb_not_resolved_filter);
                resolvedRadio = (RadioButton) filterView.findViewById(R.id.rb_already_resolved_filter);
                compensateCheck = (CheckBox) filterView.findViewById(R.id.cb_compensate_filter);
                buyInsuranceCheck = (CheckBox) filterView.findViewById(R.id.cb_buy_insurance_filter);
                carInsuranceCheck = (CheckBox) filterView.findViewById(R.id.cb_car_insurance_filter);
                lifeInsuranceCheck = (CheckBox) filterView.findViewById(R.id.cb_life_insurance_filter);
                selectCityRadio = (RadioButton) filterView.findViewById(R.id.rb_select_city_filter);
                selectCityDelete = (ImageView) filterView.findViewById(R.id.iv_select_city_delete);
                // Any filterStatus other than "0" or "1", including "", selects the "all" radio.
                allRadio.setChecked(!filterStatus.equalsIgnoreCase("0") && !filterStatus.equalsIgnoreCase("1"));
                notResolvedRadio.setChecked(filterStatus.equalsIgnoreCase("0"));
                resolvedRadio.setChecked(filterStatus.equalsIgnoreCase("1"));
                compensateCheck.setChecked(filterTypes.contains("0"));
                buyInsuranceCheck.setChecked(filterTypes.contains("1"));
                carInsuranceCheck.setChecked(filterTypes.contains("2"));
                lifeInsuranceCheck.setChecked(filterTypes.contains("3"));
                selectCityRadio.setText(TextUtils.isEmpty(cityCode) ? getString(R.string.qa_select_city) : cityName);
                selectCityRadio.setChecked(TextUtils.isEmpty(cityCode) ? false : true);
                // The pending city starts from the active filter each time the popup opens.
                // Closing without OK therefore drops any city picked meanwhile.
                pendingCityCode = cityCode;
                pendingCityName = cityName;
                alignCityIcon(selectCityDelete);
                selectCityDelete.setVisibility(TextUtils.isEmpty(cityCode) ? View.GONE : View.VISIBLE);
                Button okBtn = (Button) filterView.findViewById(R.id.btn_ok);
                okBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // "All" gives "", "not resolved" gives "0", and anything else gives "1".
                        filterStatus = allRadio.isChecked() ? "" : (notResolvedRadio.isChecked() ? "0" : "1");
                        filterTypes.clear();
                        if (compensateCheck.isChecked()) {
                            filterTypes.add("0");
                        }
                        if (buyInsuranceCheck.isChecked()) {
                            filterTypes.add("1");
                        }
                        if (carInsuranceCheck.isChecked()) {
                            filterTypes.add("2");
                        }
                        if (lifeInsuranceCheck.isChecked()) {
                            filterTypes.add("3");
                        }
                        // Joins the ticked codes with commas and removes the leading comma. For
                        // example, ["0","2"] gives ",0,2" and then "0,2".
                        filterTags = "";
                        if (filterTypes.size() > 0) {
                            for (String type : filterTypes) {
                                filterTags += "," + type;
                            }
                            filterTags = filterTags.substring(1, filterTags.length());
                        } else {
                            filterTags = "";
                        }
                        loadedCount = 0;
                        // Only here does the pending city become the active filter, just before
                        // the list is reloaded from offset 0.
                        cityCode = pendingCityCode;
                        cityName = pendingCityName;
                        popupWindow.dismiss();
                        setLoading(true);
                        ApiClient.getInstance().getQAListData(loadedCount, pageSize, sortParam, filterStatus, filterTags, cityCode, cityName);
                        listView.setSelection(0);
                    }
                });
                selectCityDelete.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clears only the pending city; the active filter changes when OK is
                        // pressed.
                        selectCityRadio.setText(getString(R.string.qa_select_city));
                        selectCityRadio.setChecked(false);
                        selectCityDelete.setVisibility(View.GONE);
                        pendingCityCode = "";
                        pendingCityName = "";
                    }
                });
                LinearLayout blankAreaLayout1 = (LinearLayout) filterView.findViewById(R.id.ll_blank_area_filter);
                blankAreaLayout1.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                    }
                });
                selectCityRadio.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showCityDialog();
                    }
                });
                break;
        }
    }

    /**
     * Two-step picker: a province list from R.array.province, then that province's city array,
     * found by DensityUtil.getResIdByProvinceName. Cancelling either dialog clears the pending
     * city and resets the radio.
     */
    private void showCityDialog() {
        new AlertDialog.Builder(getActivity()).setItems(R.array.province, new DialogInterface.OnClickListener() {
            // Kept as a field of the listener so the city dialog's listener can read the array id
            // chosen in the province step.
            int resId;
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String[] provinces = getResources().getStringArray(R.array.province);
                // Indexes outside the string array are ignored and leave the pending state
                // unchanged.
                if (which < provinces.length) {
                    final String province = provinces[which];
                    // pendingCityCode receives the province string itself, which later goes to the
                    // request as cityCode.
                    pendingCityCode = province;
                    resId = DensityUtil.getResIdByProvinceName(province);
                    new AlertDialog.Builder(getActivity()).setItems(resId, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String[] cities = getResources().getStringArray(resId);
                            if (which < cities.length) {
                                final String city = cities[which];
                                // The city string becomes pendingCityName, and the radio shows it
                                // with the delete icon moved beside it.
                                pendingCityName = city;
                                String fullStr = province + "-" + city;
                                selectCityRadio.setText(city);
                                selectCityRadio.setChecked(true);
                                selectCityDelete.setVisibility(View.VISIBLE);
                                alignCityIcon(selectCityDelete);
                            }
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            selectCityRadio.setText(getString(R.string.qa_select_city));
                            selectCityDelete.setVisibility(View.GONE);
                            selectCityRadio.setChecked(false);
                            pendingCityCode = "";
                            pendingCityName = "";
                        }
                    }).show();
                }
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the province list also clears any city already pending from an
                // earlier pick.
                selectCityRadio.setText(getString(R.string.qa_select_city));
                selectCityDelete.setVisibility(View.GONE);
                selectCityRadio.setChecked(false);
                pendingCityCode = "";
                pendingCityName = "";
            }
        }).show();
    }
}
