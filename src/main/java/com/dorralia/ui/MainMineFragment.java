/*
 * Shows the signed-in user's nickname, portrait, points, wallet balance, unread-notice badge and
 * unpaid-order badge, and sends each tapped row to another screen. onCreateView inflates the
 * layout and registers the fragment with EventCenter. onResume calls resume, which fires ApiClient
 * requests and then initViews, which binds the views and listeners and fills them from
 * MainActivity's cached profile. Server replies come back through onNotify, keyed by EventType,
 * and either update views or, for the team role and the credit URL, hide MainActivity's mask and
 * open the next screen. When a logged-out user taps a protected row, LoginActivity starts with the
 * view id as request code, and onActivityResult replays that id after a successful login.
 */
package com.dorralia.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.dorralia.R;
import com.dorralia.chat.NoticeChangeListener;
import com.dorralia.event.EventCenter;
import com.dorralia.event.EventType;
import com.dorralia.event.NotifyReceiver;
import com.dorralia.im.chat.RongChatManager;
import com.dorralia.model2.TeamInfo2;
import com.dorralia.model2.TeamRole;
import com.dorralia.model2.UserProfile;
import com.dorralia.ui.advisor.AdvisorEntryActivity;
import com.dorralia.ui.customer.MyCustomerActivity;
import com.dorralia.ui.team.CreateTeamCheckingActivity;
import com.dorralia.ui.team.QuitTeamCheckingActivity;
import com.dorralia.ui.team.TeamDetailActivity;
import com.dorralia.ui.team.TeamGuideActivity;
import com.dorralia.ui.team.TeamInviteActivity;
import com.dorralia.ui.team.TeamManageActivity;
import com.dorralia.ui.widget.CustomDialog;
import com.dorralia.ui.widget.CustomerServiceView;
import com.dorralia.util.ApiClient;
import com.dorralia.util.ClickUtil;
import com.dorralia.util.CookieUtil;
import com.dorralia.util.LoginManager;
import com.dorralia.util.NoticeDataManager;
import com.dorralia.util.PrefUtil;
import com.dorralia.util.UmengEvents;

import io.rong.imlib.model.Conversation;

import java.util.List;

/**
 * Implements NotifyReceiver so EventCenter can deliver ApiClient results to onNotify; it is
 * registered from onCreateView until onDestroyView.
 */
public class MainMineFragment extends Fragment implements View.OnClickListener, NotifyReceiver {

    /**
     * Inflated once in onCreateView; every findViewById in this class goes through it, so any
     * method that touches views needs onCreateView to have run first.
     */
    private View rootView;
    private TextView nicknameView;
    private TextView notLoginView;
    private ImageView newNoticeView;
    private ImageView photoView;

    private TextView pointNumberView;
    private TextView walletBalanceView;

    /**
     * Counts taken from the last GET_NEW_NOTICE_MESSAGE_NUMBER event, starting at 0; they feed the
     * badge check and are passed on to NoticeCenterActivity.
     */
    private int newNoticeCount = 0;
    private int newMessageCount = 0;

    /**
     * True from onResume or resume() until onPause or pause(). NO_RESPONSE and team-info replies
     * act only while it is true, so a late reply after the user has left neither hides the mask
     * nor opens a screen.
     */
    private boolean resumed = false;

    /**
     * Caches portraits in memory and on disk, and shows the default photo while loading, for an
     * empty URL and on failure. RGB_565 uses 2 bytes per pixel instead of the 4 that ARGB_8888
     * needs.
     */
    DisplayImageOptions portraitOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .showImageForEmptyUri(R.drawable.mine_default_photo)
            .showImageOnFail(R.drawable.mine_default_photo)
            .showImageOnLoading(R.drawable.mine_default_photo)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    /**
     * overridePendingTransition has to follow startActivity directly so that the slide pair
     * applies to this transition.
     */
    private void startActivityWithAnim(Intent intent) {
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.common_activity_start_slide_in, R.anim.common_activity_start_slide_out);
    }

    /**
     * Has three outcomes: logged in with a profile fills the text fields; logged in with a null
     * profile leaves them as they are and only rechecks the badge; logged out resets every field
     * to its default.
     */
    private void refreshUserInfo(UserProfile info) {
        ImageView ivNewIncome = (ImageView) rootView.findViewById(R.id.iv_wallet_new_income);
        if (LoginManager.getInstance().isLogin()) {
            if (info != null) {
                nicknameView.setVisibility(View.VISIBLE);
                notLoginView.setVisibility(View.GONE);
                nicknameView.setText(info.getNickname());

                // update user point & wallet info
                pointNumberView.setText(String.valueOf(info.getPoint()));
                // Always two decimals, for example a balance of 12.5 becomes "12.50", formatted
                // with the default locale.
                walletBalanceView.setText(String.format("%1$.2f", info.getWalletBalance()));
                // update new wallet income
                if (info.hasNewIncome()) {
                    ivNewIncome.setVisibility(View.VISIBLE);
                } else {
                    ivNewIncome.setVisibility(View.GONE);
                }
            }

            // The badge is recalculated only when the cookie holds a user id, otherwise it keeps
            // its earlier state; unlike the check in onNotify, this one also counts unread Rong
            // messages.
            if (!CookieUtil.getUserID().isEmpty()) {
                // The server's last counts count too, whichever answer comes first.
                if (newNoticeCount + newMessageCount > 0
                        || NoticeDataManager.getInstance().hasUnreadNotice()
                        || NoticeDataManager.getInstance().hasUnreadMessage()
                        || NoticeDataManager.getInstance().hasUnreadRongMessage()) {
                    newNoticeView.setVisibility(View.VISIBLE);
                } else {
                    newNoticeView.setVisibility(View.GONE);
                }
            }
        } else {
            // The logged-out branch also clears the unpaid-order badge and restores the default
            // notice text, so values from an earlier session don't stay on screen.
            photoView.setImageResource(R.drawable.mine_default_photo);
            nicknameView.setVisibility(View.GONE);
            notLoginView.setVisibility(View.VISIBLE);

            pointNumberView.setText("0");
            walletBalanceView.setText("0");
            ivNewIncome.setVisibility(View.GONE);

            ImageView tvUnpaidOrderView = (ImageView) rootView.findViewById(R.id.iv_unpaid_order);
            tvUnpaidOrderView.setVisibility(View.GONE);

            newNoticeView.setVisibility(View.GONE);

            TextView tvNoticeDetail = (TextView) rootView.findViewById(R.id.tv_notice_detail);
            tvNoticeDetail.setText(R.string.mine_message_detail);
            tvNoticeDetail.setTextColor(getResources().getColor(R.color.common_gray_text));
        }
    }

    /**
     * Opens DuibaCreditActivity with colour and URL extras, then replaces the static callback on
     * that class. Only the share hook does anything: it forwards to shareLink and moves iconURL
     * from second to last position.
     */
    private void openDuibaCredit(String creditUrl) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), DuibaCreditActivity.class);
        intent.putExtra("navColor", "#fbfbfb");
        intent.putExtra("titleColor", "#3c3c3c");
        intent.putExtra("shareColor", "#ea4b1b");
        intent.putExtra("url", creditUrl);
        startActivity(intent);
        // callback is a static field of DuibaCreditActivity, so each call to this method
        // overwrites the callback set by the previous one.
        DuibaCreditActivity.callback = new DuibaCreditActivity.DuibaCreditCallback(){
            @Override
            public void onCopyCode(WebView view, String code) {
            }

            @Override
            public void onLocalRefresh(WebView view, String currentUrl) {
            }

            @Override
            public void onLoginClick(WebView view, String currentUrl) {
            }

            // The other three hooks are empty, so copy, refresh and login requests from that page
            // have no effect here.
            @Override
            public void onShareClick(WebView view, String url, String iconURL, String title, String description) {
                shareLink(url, title, description, iconURL);
            }
        };
    }

    /**
     * Ignored when ClickUtil reports a fast double click; otherwise opens ShareActivity with share
     * type 7 and the link, title, description and image.
     */
    private void shareLink(String url, String title, String description, String imageUrl){
        if(!ClickUtil.isFastDoubleClick()) {
            Intent intent = new Intent(getActivity(), ShareActivity.class);
            intent.putExtra("extra_key_share_type", 7);
            intent.putExtra("EXTRA_KEY_SHARE_URL", url);
            intent.putExtra("EXTRA_KEY_SHARE_TITLE", title);
            intent.putExtra("EXTRA_KEY_SHARE_DESCRIPTION", description);
            intent.putExtra("EXTRA_KEY_SHARE_IMAGE_URL", imageUrl);
            startActivity(intent);
        }
    }

    /**
     * Runs on every resume, not just once. It registers the notice icon with MainActivity, binds
     * the fields, fills them from MainActivity's cached profile before any reply arrives, and
     * routes all rows to onClick. It also watches unread APP_PUBLIC_SERVICE conversations and
     * connects Rong.
     */
    private void initViews() {
        NoticeChangeListener noticeListener = (NoticeChangeListener)rootView.findViewById(R.id.notice_icon_item);
        MainActivity.addNoticeChangeListener(noticeListener);
        nicknameView = (TextView) rootView.findViewById(R.id.mine_tv_nickname);
        notLoginView = (TextView) rootView.findViewById(R.id.mine_tv_not_login);
        newNoticeView = (ImageView) rootView.findViewById(R.id.iv_new_notice);
        photoView = (ImageView) rootView.findViewById(R.id.mine_img_photo);
        pointNumberView = (TextView) rootView.findViewById(R.id.tv_point_number);
        walletBalanceView = (TextView) rootView.findViewById(R.id.tv_wallet_balance);

        // Has to come after the field lookups above, because refreshUserInfo writes to those
        // fields.
        refreshUserInfo(MainActivity.getPersonalInfo());

        // A single listener serves every row; onClick and onItemClick dispatch on the view id.
        View.OnClickListener onClickListener = this;
        rootView.findViewById(R.id.mine_qa_item).setOnClickListener(onClickListener);
        rootView.findViewById(R.id.mine_collection_item).setOnClickListener(onClickListener);
        rootView.findViewById(R.id.mine_order_item).setOnClickListener(onClickListener);
        rootView.findViewById(R.id.mine_wallet_item).setOnClickListener(onClickListener);

        rootView.findViewById(R.id.mine_team_item).setOnClickListener(onClickListener);
        rootView.findViewById(R.id.mine_customer_item).setOnClickListener(onClickListener);
        rootView.findViewById(R.id.mine_advisor_item).setOnClickListener(onClickListener);
        rootView.findViewById(R.id.mine_question_item).setOnClickListener(onClickListener);

        rootView.findViewById(R.id.mine_message_item).setOnClickListener(onClickListener);
        rootView.findViewById(R.id.mine_info_item).setOnClickListener(onClickListener);

        rootView.findViewById(R.id.mine_recommend_item).setOnClickListener(onClickListener);
        rootView.findViewById(R.id.mine_point_item).setOnClickListener(onClickListener);
        // The point number has its own id: tapping the number opens MyPointActivity, while tapping
        // the row asks the server for a credit URL.
        pointNumberView.setOnClickListener(onClickListener);
        rootView.findViewById(R.id.mine_more_item).setOnClickListener(onClickListener);
        rootView.findViewById(R.id.rl_experience_station).setOnClickListener(onClickListener);
        ((CustomerServiceView) rootView.findViewById(R.id.tv_customer_unread_count)).setUnreadMessageListener(getActivity(), Conversation.ConversationType.APP_PUBLIC_SERVICE, "");

        // Rong connects only when the stored user_id is non-empty and matches the cookie's user
        // id, ignoring case, for example "U12" against "u12".
        String UserId = PrefUtil.getString(getActivity(), "user_id").trim();

        if (!TextUtils.isEmpty(UserId) && UserId.equalsIgnoreCase(CookieUtil.getUserID())) {
            RongChatManager.getInstance().connectRong(getActivity().getApplicationContext());
        }
    }

    /**
     * Maps a view id to its destination; an unknown id does nothing. Most cases start an activity
     * with the slide. The point and team rows only show the mask and send a request, and onNotify
     * finishes the job. This is also reached from onActivityResult, with the request code used as
     * the id.
     */
    private void onItemClick(int viewID) {
        Intent intent = new Intent();
        switch (viewID) {
            case R.id.rl_experience_station:
                // Records an analytics event before opening the experience station page.
                MobclickAgent.onEvent(getActivity(), UmengEvents.EXPERIENCE_STATION_CLICK);
                intent.setClass(getActivity(), WebViewActivity.class);
                intent.putExtra("extra_key_webview_title", getResources().getString(R.string.customer_experience_station));
                intent.putExtra("extra_key_webview_url", "https://www.mobile-app.example/mobile_user/experience_station/station_home.html");
                startActivityWithAnim(intent);
                break;
            case R.id.mine_info_item:
                intent.setClass(getActivity(), MyInfoActivity.class);
                startActivityWithAnim(intent);
                break;
            case R.id.mine_wallet_item:
                intent.setClass(getActivity(), MyWalletActivity.class);
                startActivityWithAnim(intent);
                break;
            case R.id.tv_point_number:
                intent.setClass(getActivity(), MyPointActivity.class);
                // The point count is read back from the text view, so it depends on
                // refreshUserInfo having written a plain integer; for example, text "120" is
                // passed as 120.
                intent.putExtra("extra_key_point", Integer.parseInt(pointNumberView.getText().toString()));
                startActivityWithAnim(intent);
                break;
            case R.id.mine_point_item:
                ((MainActivity) getActivity()).showMask(true);
                ApiClient.getInstance().getDduibaUrl();
                break;
            case R.id.mine_qa_item:
                intent.setClass(getActivity(), WebViewActivity.class);
                intent.putExtra("extra_key_webview_url", "https://www.mobile-app.example/ques_answer/my_qa.html");
                // This page hides the title bar instead of taking a title extra.
                intent.putExtra("EXTRA_KEY_WEBVIEW_HIDE_TITLE",true);
                startActivityWithAnim(intent);

                break;
            case R.id.mine_collection_item:
                intent.setClass(getActivity(), WebViewActivity.class);
                intent.putExtra("extra_key_webview_url", "https://www.mobile-app.example/my_collect/information_collection.html");
                intent.putExtra("extra_key_webview_title", getResources().getString(R.string.mine_my_collection));
                startActivityWithAnim(intent);
                break;
            case R.id.mine_order_item:
                intent.setClass(getActivity(), WebViewActivity.class);
                intent.putExtra("extra_key_webview_title", getResources().getString(R.string.myorder_title));
                intent.putExtra("extra_key_webview_url", "https://www.mobile-app.example/uniorderlist.html");
                startActivityWithAnim(intent);
                break;
            case R.id.mine_recommend_item:
                intent.setClass(getActivity(), RecommendEntryActivity.class);
                startActivityWithAnim(intent);
                break;
            case R.id.mine_team_item:
                // The reply arrives as GET_PERSONAL_TEAM_INFO and is acted on only while resumed.
                ApiClient.getInstance().getPersonalTeamRole();
                ((MainActivity) getActivity()).showMask(true);
                break;
            case R.id.mine_customer_item:
                intent.setClass(getActivity(), MyCustomerActivity.class);
                startActivityWithAnim(intent);
                break;
            case R.id.mine_advisor_item:
                intent.setClass(getActivity(), AdvisorEntryActivity.class);
                startActivityWithAnim(intent);
                break;
            case R.id.mine_question_item:
                intent.setClass(getActivity(), QuestionConsultationActivity.class);
                startActivityWithAnim(intent);
                break;
            case R.id.mine_message_item:
                intent.setClass(getActivity(), NoticeCenterActivity.class);
                // Passes the counts from the last notice event, 0 if none has arrived yet.
                intent.putExtra("EXTRA_KEY_NEW_NOTICE_NUM", newNoticeCount);
                intent.putExtra("EXTRA_KEY_NEW_MESSAGE_NUM", newMessageCount);
                startActivityWithAnim(intent);
                break;
            case R.id.mine_more_item:
                intent.setClass(getActivity(), SettingsActivity.class);
                startActivityWithAnim(intent);
                break;
        }
    }

    /**
     * Depends on onClick using the view id as the request code. For example, a logged-out user
     * taps the wallet row, logs in, and RESULT_OK with code mine_wallet_item opens
     * MyWalletActivity. Any other result drops the tap.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            this.onItemClick(requestCode);
        }
    }

    @Override
    public void onClick(View view) {
        // The double-click guard covers every row, whether or not the user is logged in.
        if(!ClickUtil.isFastDoubleClick()) {
            // Only the ids listed below need login; experience station, advisor, question and more
            // open while logged out.
            if (!LoginManager.getInstance().isLogin()) {
                int id = view.getId();
                if (id == R.id.mine_info_item
                        || id == R.id.mine_wallet_item
                        || id == R.id.mine_recommend_item
                        || id == R.id.mine_order_item
                        || id == R.id.mine_team_item
                        || id == R.id.mine_message_item
                        || id == R.id.mine_point_item
                        || id == R.id.tv_point_number
                        || id == R.id.mine_customer_item
                        || id == R.id.mine_qa_item
                        || id == R.id.mine_collection_item) {
                    // The view id doubles as the request code, so onActivityResult can tell which
                    // row to open after login.
                    startActivityForResult(new Intent(getActivity(), LoginActivity.class), id);
                    getActivity().overridePendingTransition(R.anim.common_activity_start_slide_in, R.anim.common_activity_start_slide_out);
                    return;
                }
            }
            onItemClick(view.getId());
        }
    }

    /**
     * Inflates without attaching to the container and starts listening for events here; the views
     * themselves are bound later, in initViews during resume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_mine, container, false);

        EventCenter.instance().addReceiver(this);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Mirrors the registration in onCreateView so that no events reach this fragment after its
        // view is gone.
        EventCenter.instance().removeReceiver(this);
    }

    /**
     * args is a positional list whose layout depends on eventType; each case casts its entries to
     * the types it expects.
     */
    @Override
    public void onNotify(EventType eventType, List<Object> args) {

        int realNum;
        switch (eventType) {
            case GET_PERSONAL_INFO:

                // The profile in args[0] may be null; refreshUserInfo handles that.
                refreshUserInfo((UserProfile)args.get(0));
                break;
            case UPDATE_PERSONAL_INFO_SUCCESS:
                UserProfile mProfile = (UserProfile)args.get(0);
                // A successful edit changes only the nickname here; points, balance and badges
                // wait for the next GET_PERSONAL_INFO.
                nicknameView.setText(mProfile.getNickname());
                break;
            case NO_RESPONSE:
                // Hides the mask shown by the point or team row only while resumed.
                if(resumed) {
                    ((MainActivity) getActivity()).showMask(false);
                }
                break;
            case GET_NEW_NOTICE_MESSAGE_NUMBER:
                // The layout is args[0] notice count, args[1] message count, args[2] notice text,
                // args[3] notice ids still in use. Stored notices outside that list are deleted
                // before the unread checks below run.
                newNoticeCount = (Integer) args.get(0);
                newMessageCount = (Integer) args.get(1);
                String noticeContent = (String) args.get(2);
                List usedNoticeIds = (List) args.get(3);
                NoticeDataManager.getInstance().deleteUnusedNotice(usedNoticeIds);

                // Unlike refreshUserInfo, this check leaves out unread Rong messages.
                if (newNoticeCount + newMessageCount > 0
                        || NoticeDataManager.getInstance().hasUnreadNotice()
                        || NoticeDataManager.getInstance().hasUnreadMessage()) {
                    newNoticeView.setVisibility(View.VISIBLE);
                } else {
                    newNoticeView.setVisibility(View.GONE);
                }

                TextView tvNoticeDetail = (TextView) rootView.findViewById(R.id.tv_notice_detail);
                // A null or empty text restores the default hint in gray; any other text is shown
                // in orange.
                if (noticeContent == null || noticeContent.isEmpty()) {
                    tvNoticeDetail.setText(R.string.mine_message_detail);
                    tvNoticeDetail.setTextColor(getResources().getColor(R.color.common_gray_text));
                } else {
                    tvNoticeDetail.setText(noticeContent);
                    tvNoticeDetail.setTextColor(getResources().getColor(R.color.common_orange));
                }
                break;
            case GET_UNPAID_ORDER_NUMBER:
                int unpaidOrderNumber = (Integer) args.get(0);
                // Capped at 99, though only visibility depends on it: for example, 150 becomes 99
                // and the dot shows, while 0 hides it.
                realNum = unpaidOrderNumber > 99 ? 99 : unpaidOrderNumber;

                ImageView tvUnpaidOrderView = (ImageView) rootView.findViewById(R.id.iv_unpaid_order);
                if (realNum > 0) {
                    tvUnpaidOrderView.setVisibility(View.VISIBLE);
                } else {
                    tvUnpaidOrderView.setVisibility(View.GONE);
                }
                break;
            case GET_PORTRAIT_SUCCESS:
                // Loads the URL into the photo with portraitOptions, which fall back to the
                // default photo if it is empty or fails.
                if (args != null) {
                    String portraitUrl = (String) args.get(0);
                    ImageLoader.getInstance().displayImage(portraitUrl, photoView, portraitOptions);
                    Log.i("PORTRAIT", "GET_PORTRAIT_SUCCESS: url = " + portraitUrl);
                }
                break;
            case GET_PERSONAL_TEAM_INFO:
                // Ignored unless resumed. Otherwise the mask is hidden and the TeamRole picks the
                // next screen; the roles under default leave the intent without a target, so
                // nothing opens.
                if(resumed) {
                    ((MainActivity) getActivity()).showMask(false);

                    TeamInfo2 teamInfo2 = (TeamInfo2) args.get(0);
                    if (teamInfo2 != null) {
                        final Intent intent = new Intent();
                        TeamRole status = teamInfo2.getTeamStatus();
                        switch (status) {
                            case NORMAL_PEOPLE:
                            case TEAM_MEMBER_FAILED:
                            case TEAM_LEADER_FAILED:
                                intent.setClass(getActivity(), TeamGuideActivity.class);
                                break;
                            case TEAM_LEADER_CHECKING:
                                intent.setClass(getActivity(), CreateTeamCheckingActivity.class);
                                break;
                            case TEAM_LEADER_PASSED:
                                // A leader sees the invite screen only on the first tap and when
                                // there is at least one candidate, otherwise TeamManageActivity;
                                // the invite URL is requested in both cases.
                                if (CookieUtil.isTeamLeaderFirstClickMyTeam()
                                        && teamInfo2.getInviteCandidateNum() > 0) {
                                    // team leader goto invite activity first
                                    intent.setClass(getActivity(), TeamInviteActivity.class);
                                    intent.putExtra("EXTRA_KEY_FIRST_SHOW_TEAM_INVITE", true);
                                } else {
                                    intent.setClass(getActivity(), TeamManageActivity.class);
                                }

                                // get team invite url
                                ApiClient.getInstance().generateInviteUrl(teamInfo2.getTeamId());
                                break;
                            case TEAM_MEMBER_CHECKING:
                            case TEAM_MEMBER_PASSED:
                                intent.setClass(getActivity(), TeamDetailActivity.class);
                                break;
                            case QUIT_TEAM_CHECKING:
                                intent.setClass(getActivity(), QuitTeamCheckingActivity.class);
                                break;

                            // The intent is final so the dialog's OK handler can reuse it. Because
                            // the team-info extra is added right after show(), before any tap,
                            // NameAuthActivity still receives it.
                            case SPECIAL_TEAM_LEADER:

                                CustomDialog.AlertDialogBuilder dialogBuilder =  new  CustomDialog.AlertDialogBuilder(getActivity());
                                dialogBuilder.setMessage(R.string.mine_go_to_name_auth_remind);
                                dialogBuilder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener(){
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        intent.setClass(getActivity(),NameAuthActivity.class);
                                        startActivity(intent);
                                        getActivity().overridePendingTransition(R.anim.common_activity_start_slide_in, R.anim.common_activity_start_slide_out);
                                    }
                                });

                                dialogBuilder.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener(){
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();

                                    }
                                });
                                dialogBuilder.create().show();
                                break;

                            default:
                                break;
                        }

                        // Every intent gets the team info, including ones that have no target.
                        intent.putExtra("extra_key_personal_team_info", teamInfo2);
                        // no target yet: the name auth dialog starts the intent itself
                        if (intent.getComponent() != null) {
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.common_activity_start_slide_in, R.anim.common_activity_start_slide_out);
                        }

                    }
                }
                break;
            // The mask is hidden whether or not the fragment is resumed; an empty URL shows the
            // generic no-response toast instead of opening a page.
            case GET_DUIBA_URL_SUCCESS:
                ((MainActivity) getActivity()).showMask(false);
                String duibaUrl = (String) args.get(0);
                if (!TextUtils.isEmpty(duibaUrl)) {
                    openDuibaCredit(duibaUrl);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.error_no_response), Toast.LENGTH_SHORT).show();
                }
                break;
            case GET_DUIBA_URL_ERROR:
                ((MainActivity) getActivity()).showMask(false);
                // Shows the server's message if it has one, otherwise the generic no-response
                // text.
                String errMsg = (String) args.get(0);
                if (!TextUtils.isEmpty(errMsg)) {
                    Toast.makeText(getActivity(), errMsg, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.error_no_response), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Clearing the flag makes NO_RESPONSE and team-info replies that arrive in the background
        // have no effect.
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // resume() sets the flag again at its end.
        resumed = true;

        resume();
    }


    /**
     * Lets a caller clear the flag without a lifecycle pause; it sends no requests and changes no
     * views.
     */
    public void pause() {
        resumed = false;
    }

    /**
     * When logged in, asks for the unpaid-order count. It asks for the profile, notice counts and
     * portrait only once the cookie has a user id; without one it asks for the user id instead.
     * Replies come back through onNotify.
     */
    public void resume() {
        if (LoginManager.getInstance().isLogin()) {
            // get unpaid order number
            ApiClient.getInstance().getUnpaidOrderNumber();

            // get request to query user info
            if (!CookieUtil.getUserID().isEmpty()) {
                ApiClient.getInstance().getPersonalInfo();
                ApiClient.getInstance().getNewNoticeMessageNumber();
                // get portrait
                ApiClient.getInstance().getPortrait();
            } else {
                ApiClient.getInstance().getUserID();
            }
        }

        // Runs whether or not the user is logged in, so the cached profile or the logged-out
        // defaults show while replies are pending.
        initViews();

        // Set here as well, so a direct call to resume() without onResume still enables the reply
        // handlers that check the flag.
        resumed = true;

        // Any exception from setting the window's soft-input mode is caught and ignored, so it
        // cannot abort resume.
        try {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        } catch (Exception e) {
        }
    }
}
