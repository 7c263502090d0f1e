/*
 * End-to-end tests of the main app flows under Robolectric, run against a local Backend. The tests
 * seed and inspect its Store tables directly: users, orders, sms, qa_posts, groups, members,
 * behaviors and releases. startApp drives the launcher screen to the main screen, and App helpers
 * click views and settle background work. Started screens are read back from the application
 * shadow's started-intent record, which lastStarted and started consume. After each test the
 * screens are closed, Store.sessionTtl is put back and the backend is stopped, because several
 * tests lower that static lifetime.
 */
package com.dorralia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dorralia.App;
import com.dorralia.R;
import com.dorralia.model2.UserType;
import com.dorralia.server.Backend;
import com.dorralia.server.Store;
import com.dorralia.ui.team.CreateTeamCheckingActivity;
import com.dorralia.ui.team.TeamDetailActivity;
import com.dorralia.ui.team.TeamGuideActivity;
import com.dorralia.ui.team.TeamManageActivity;
import com.dorralia.util.ClickUtil;
import com.dorralia.util.CookieUtil;
import com.dorralia.util.LoginManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Start, the main tabs, sign-in, the mine tab's profile and menu, settings and the points mall. */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {
    /**
     * The number most tests sign in with; signInOn and its sms lookup are keyed on it.
     */
    static final String MOBILE = "13800000021";

    @Before
    public void startBackend() {
        App.startBackend();
    }

    @After
    public void stop() {
        // Screens close before the backend stops. 7L*24*3600*1000 is 604,800,000 ms, seven days,
        // restored after tests that set the static lifetime to -1 or 60,000.
        App.closeScreens();
        Store.sessionTtl = 7L * 24 * 3600 * 1000;
        Backend.stop();
    }

    @Test
    public void startShowsTheGuideOnceThenTheMainScreen() {
        List<Activity> seen = new ArrayList<>();
        MainActivity main = startApp(seen);
        // seen holds every screen passed between the launcher and main; on a first start the guide
        // comes first.
        assertTrue(seen.get(0) instanceof GuideActivity);
        assertEquals(UserType.VISITOR, LoginManager.getInstance().getCurrentUser());
        // The store's release is the version the app is: no update offer.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(App.texts(main).containsAll(List.of("立即报价", "报价", "问答", "广场", "我的")));
        // The price tab shows; the other tabs are hidden until their button is pressed.
        assertTrue(fragment(main, R.id.fragement_price).isVisible());
        assertFalse(fragment(main, R.id.fragement_mine).isVisible());
        App.click(main.findViewById(R.id.navigate_btn_mine));
        assertTrue(fragment(main, R.id.fragement_mine).isVisible());
        assertTrue(App.texts(main).contains("点击登录"));

        // The next start keeps the visitor session and skips the guide.
        String cookie = CookieUtil.getCookie();
        seen.clear();
        assertNotNull(startApp(seen));
        // Nothing lies between the launcher and main this time: the guide is not shown again.
        assertTrue(seen.isEmpty());
        assertEquals(cookie, CookieUtil.getCookie());

        // A newer release in the store brings the update offer.
        Backend.store.find("releases", "platform", "android").put("version", "1.1");
        startApp(seen);
        assertTrue(App.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("发现新版本：1.1"));
    }

    @Test
    public void noticeLinkOpensTheNoticeSigningInFirst() {
        // A notice deep link with id 7. The launcher passes it to the main screen and, with nobody
        // signed in, sends the user to sign-in first.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("dorralia://notice?id=7"));
        App.launch(SplashActivity.class, link);
        // started() returns intents oldest first, so index 0 is the main screen and index 1 the
        // login screen it asked for.
        List<Intent> started = started();
        assertEquals(MainActivity.class.getName(), started.get(0).getComponent().getClassName());
        Intent login = started.get(1);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        signInOn(App.launch(LoginActivity.class, login));
        // After signing in on the login screen launched with that intent, the notice screen is the
        // first thing started, carrying id 7.
        Intent notice = started().get(0);
        assertEquals(NoticeDetailActivity.class.getName(), notice.getComponent().getClassName());
        assertEquals("7", notice.getStringExtra("EXTRA_KEY_TEAM_NOTICE_ID"));

        // Signed in, the link opens the notice at once.
        App.launch(SplashActivity.class, link);
        // Signed in, index 0 is again the main screen and the notice follows straight after, with
        // no login in between.
        notice = started().get(1);
        assertEquals(NoticeDetailActivity.class.getName(), notice.getComponent().getClassName());
        assertEquals("7", notice.getStringExtra("EXTRA_KEY_TEAM_NOTICE_ID"));
    }

    @Test
    public void expiredSessionFallsBackToAVisitorSession() {
        App.signIn(MOBILE);
        MainActivity main = startApp(new ArrayList<>());
        String cookie = CookieUtil.getCookie();
        // The negative lifetime is in force only for the mine-tab click, which must meet an
        // expired session. The lifetime is set to a minute before the outcome is checked.
        Store.sessionTtl = -1;
        App.click(main.findViewById(R.id.navigate_btn_mine));
        Store.sessionTtl = 60_000;
        assertTrue(ShadowToast.showedToast("登录已过期，请重新登录"));
        assertEquals(UserType.VISITOR, LoginManager.getInstance().getCurrentUser());
        // The fallback must replace the cookie, clear the user id to an empty string and start the
        // login screen as the last intent recorded.
        assertNotEquals(cookie, CookieUtil.getCookie());
        assertEquals("", CookieUtil.getUserID());
        List<Intent> started = started();
        assertEquals(LoginActivity.class.getName(), started.get(started.size() - 1).getComponent().getClassName());
    }

    @Test
    public void signInFromTheMineTabShowsTheProfile() {
        // Seeds 120 points, a balance of 35.5 and an order with paid 0. The profile later shows
        // these as "120", "35.50" and the unpaid-order dot.
        JSONObject user = user(MOBILE, "张三", 120, 35.5);
        JSONObject order = new JSONObject();
        order.put("user_id", user.getString("user_id"));
        order.put("paid", 0);
        Backend.store.table("orders").add(order);
        MainActivity main = startApp(new ArrayList<>());
        App.click(main.findViewById(R.id.navigate_btn_mine));
        App.click(main.findViewById(R.id.mine_wallet_item));
        // The gated wallet item asks for the login screen instead. Its intent is kept so a result
        // can be delivered to main for it later.
        Intent loginIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Main is paused while login is in front and resumed only after the result arrives, as on
        // a device.
        App.controller(main).pause();
        LoginActivity login = App.launch(LoginActivity.class, loginIntent);

        // A malformed number shows its prompt and sends nothing; a wrong code gives the server's message.
        ((EditText) login.findViewById(R.id.login_et_phoneNumber)).setText("1380000");
        App.click(login.findViewById(R.id.login_btn_sendCode));
        assertEquals(View.VISIBLE, login.findViewById(R.id.tv_phone_number_prompt).getVisibility());
        assertTrue(Backend.store.table("sms").isEmpty());
        ((EditText) login.findViewById(R.id.login_et_phoneNumber)).setText(MOBILE);
        // Sending the code leaves sign-in off while the agreement is unticked.
        App.click(login.findViewById(R.id.login_checkbox));
        App.click(login.findViewById(R.id.login_btn_sendCode));
        assertFalse(login.findViewById(R.id.login_btn_ok).isEnabled());
        // Ticking the agreement again comes before the checks. The prompt is hidden now that the
        // number is valid, and the send button shows a seconds countdown.
        App.click(login.findViewById(R.id.login_checkbox));
        assertEquals(View.INVISIBLE, login.findViewById(R.id.tv_phone_number_prompt).getVisibility());
        assertTrue(text(login, R.id.login_btn_sendCode).matches("\\d+秒后重发"));
        ((EditText) login.findViewById(R.id.login_et_code)).setText("99999");
        App.click(login.findViewById(R.id.login_btn_ok));
        assertEquals("验证码错误或已过期", ShadowToast.getTextOfLatestToast());
        assertFalse(LoginManager.getInstance().isLogin());

        // signInOn finds the sms row from the earlier send and reuses its code instead of sending
        // again.
        signInOn(login);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // The wallet item asked for is opened once signed in.
        shadowOf(main).receiveResult(loginIntent, Activity.RESULT_OK, null);
        // Resume and settle so that work started on resume finishes before the profile is read.
        App.controller(main).resume();
        App.settle();
        assertEquals(MyWalletActivity.class.getName(), nextName());

        View mine = fragment(main, R.id.fragement_mine).getView();
        assertEquals("张三", text(mine, R.id.mine_tv_nickname));
        assertEquals("120", text(mine, R.id.tv_point_number));
        // The stored 35.5 is shown with two decimals.
        assertEquals("35.50", text(mine, R.id.tv_wallet_balance));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.iv_unpaid_order).getVisibility());
        // Both seeded notices are new; the newest one's title is shown.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.iv_new_notice).getVisibility());
        assertEquals("春节服务安排", text(mine, R.id.tv_notice_detail));
        assertEquals(user.getString("device_token"), com.igexin.sdk.PushManager.getInstance().getClientid(main));

        // Signed in, a gated item opens straight away.
        App.click(mine.findViewById(R.id.mine_info_item));
        assertEquals(MyInfoActivity.class.getName(), nextName());
    }

    @Test
    public void advertPopsUpOnceAndOpensItsPage() {
        MainActivity main = startApp(new ArrayList<>());
        // The advert popup is read from the application shadow; while it is up the create-team
        // reminder stays hidden.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(View.GONE, main.findViewById(R.id.layout_create_team_remind).getVisibility());
        // Tapping the advert image must start the web page, close the popup and record a daver
        // behavior in the store.
        App.click(popup.getContentView().findViewById(R.id.iv_adv));
        Intent page = lastStarted();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("体验站", page.getStringExtra("extra_key_webview_title"));
        assertEquals("https://www.insurance-app.example/mobile_user/experience_station/station_home.html",
                page.getStringExtra("extra_key_webview_url"));
        assertFalse(popup.isShowing());
        assertEquals("daver", Backend.store.find("behaviors", "behavior", "daver").getString("behavior"));

        startApp(new ArrayList<>());
        // After a second start the latest popup is the same instance, so no new advert popup was
        // made.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() == popup);
    }

    @Test
    public void userWhoMeetsTheTeamRuleIsRemindedToCreateOne() {
        // The signed-in user gains three friends who name them as recommender, plus one paid order
        // of 3000 updated now. The reminder text then reports the three friends.
        App.signIn(MOBILE);
        JSONObject leader = Backend.store.find("users", "mobile", MOBILE);
        for (int i = 0; i < 3; i++) {
            // Each friend row is added by user() first, then linked to the leader by setting
            // recommender_id on that same object.
            JSONObject friend = user("1390000000" + i, "好友" + i, 0, 0);
            friend.put("recommender_id", leader.getString("user_id"));
        }
        JSONObject order = new JSONObject();
        order.put("user_id", leader.getString("user_id"));
        order.put("paid", 1);
        order.put("total_premium", 3000);
        // update_time is the current time in the yyyy-MM-dd HH:mm:ss form the other rows use.
        order.put("update_time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
        Backend.store.table("orders").add(order);
        MainActivity main = startApp(new ArrayList<>());
        View remind = main.findViewById(R.id.layout_create_team_remind);
        assertEquals(View.VISIBLE, remind.getVisibility());
        assertEquals("您已推荐3位好友，点击去创建团队",
                text(main, R.id.tv_create_team_remind));
        // Tapping the reminder opens the team guide and hides the reminder.
        App.click(remind);
        assertEquals(TeamGuideActivity.class.getName(), nextName());
        assertEquals(View.GONE, remind.getVisibility());
    }

    @Test
    public void bannerOnThePriceTabOpensItsPageAfterSignIn() {
        MainActivity main = startApp(new ArrayList<>());
        View banner = fragment(main, R.id.fragement_price).getView().findViewById(R.id.arl_main_price);
        // The banner's first child is a ViewPager whose adapter holds one page per banner: two
        // here.
        assertEquals(2, ((android.support.v4.view.ViewPager) ((android.view.ViewGroup) banner).getChildAt(0)).getAdapter().getCount());
        // Both banners need a signed-in user: the tap goes to sign-in first.
        App.click(firstClickable(banner));
        assertEquals(LoginActivity.class.getName(), nextName());

        App.signIn(MOBILE);
        // Signed in, the same first clickable view opens the web page with its share description
        // and logs a banner behavior.
        App.click(firstClickable(banner));
        Intent page = lastStarted();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://www.insurance-app.example/mobile_user/tj_leader01.html", page.getStringExtra("extra_key_webview_url"));
        assertEquals("推荐好友成为团队长", page.getStringExtra("EXTRA_KEY_SHARE_DESCRIPTION"));
        assertNotNull(Backend.store.find("behaviors", "behavior", "banner"));
    }

    @Test
    public void pointsMallOpensWithTheSignInLink() {
        // Seeded with 120 points, which must appear as credits=120 in the mall's sign-in link
        // right after the user id.
        JSONObject user = user(MOBILE, "张三", 120, 0);
        App.signIn(MOBILE);
        MainActivity main = startApp(new ArrayList<>());
        App.click(main.findViewById(R.id.navigate_btn_mine));
        App.click(main.findViewById(R.id.mine_point_item));
        // The mask is gone once the mall screen has been started.
        assertEquals(View.GONE, main.findViewById(R.id.main_mask).getVisibility());
        Intent mall = lastStarted();
        assertEquals(DuibaCreditActivity.class.getName(), mall.getComponent().getClassName());
        assertTrue(mall.getStringExtra("url").startsWith("https://www.duiba.example/autoLogin/autologin?uid="
                + user.getString("user_id") + "&credits=120&"));

        // The mall page shares through the app's share screen, with the page's own description.
        DuibaCreditActivity screen = App.launch(DuibaCreditActivity.class, mall);
        // Clears the click timer before the bridge call below.
        apart();
        ((DuibaCreditActivity.DuibaBridge) shadowOf((android.webkit.WebView) screen.findViewById(R.id.duiba_webview))
                .getJavascriptInterface("duiba")).share("https://www.duiba.example/item/1", "https://www.duiba.example/1.png", "积分兑好礼", "100积分换电影票");
        App.settle();
        Intent share = lastStarted();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("100积分换电影票", share.getStringExtra("EXTRA_KEY_SHARE_DESCRIPTION"));
        assertEquals("https://www.duiba.example/1.png", share.getStringExtra("EXTRA_KEY_SHARE_IMAGE_URL"));

        // An expired session gets the server's message and the screen is usable again.
        Store.sessionTtl = -1;
        App.click(main.findViewById(R.id.mine_point_item));
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
        // After the failure the mask is hidden again, so the screen takes taps.
        assertEquals(View.GONE, main.findViewById(R.id.main_mask).getVisibility());

        // No answer at all: the no-response toast.
        Backend.stop();
        App.click(main.findViewById(R.id.mine_point_item));
        assertEquals(main.getString(R.string.error_no_response), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myTeamOpensTheScreenOfTheRole() {
        App.signIn(MOBILE);
        // me is the signed-in user's id; it owns a team row first and a membership row later.
        String me = Backend.store.find("users", "mobile", MOBILE).getString("user_id");
        MainActivity main = startApp(new ArrayList<>());
        App.click(main.findViewById(R.id.navigate_btn_mine));
        View item = main.findViewById(R.id.mine_team_item);
        App.click(item);
        // With no team and no membership, the item opens the team guide.
        assertEquals(TeamGuideActivity.class.getName(), nextName());
        JSONObject team = new JSONObject();
        team.put("group_id", "501");
        team.put("user_id", me);
        // Status 4 gives the checking screen. Status 5, set later on the same object, gives the
        // manage screen.
        team.put("status", 4);
        Backend.store.table("groups").add(team);
        App.click(item);
        assertEquals(CreateTeamCheckingActivity.class.getName(), nextName());
        team.put("status", 5);
        App.click(item);
        assertEquals(TeamManageActivity.class.getName(), nextName());
        // With the owned team cleared and a member row added, the item opens team detail with the
        // personal team info extra.
        Backend.store.table("groups").clear();
        JSONObject member = new JSONObject();
        member.put("group_id", "502");
        member.put("user_id", me);
        member.put("state", "member");
        Backend.store.table("members").add(member);
        App.click(item);
        Intent detail = lastStarted();
        assertEquals(TeamDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertNotNull(detail.getSerializableExtra("extra_key_personal_team_info"));
    }

    @Test
    public void settingsSwitchPushAndLogOutToAVisitorSession() {
        App.signIn(MOBILE);
        MainActivity main = startApp(new ArrayList<>());
        App.click(main.findViewById(R.id.navigate_btn_mine));
        App.click(main.findViewById(R.id.mine_more_item));
        // Main is paused while settings is in front, so its resume after logout can refresh the
        // mine tab.
        App.controller(main).pause();
        SettingsActivity settings = App.launch(SettingsActivity.class, lastStarted());
        assertTrue(App.texts(settings).containsAll(List.of("设置", "消息推送", "退出登录")));
        // Each press flips the push switch, so the second press turns it back on.
        App.click(settings.findViewById(R.id.settings_btn_message_push));
        assertFalse(CookieUtil.getMessagePush());
        App.click(settings.findViewById(R.id.settings_btn_message_push));
        assertTrue(CookieUtil.getMessagePush());
        App.click(settings.findViewById(R.id.settings_about_item));
        // The about link carries the app's version as a query parameter, 1.0 here.
        assertEquals("https://www.app-host.example/about.html?version=1.0", lastStarted().getStringExtra("extra_key_webview_url"));
        App.click(settings.findViewById(R.id.settings_user_agreement_item));
        assertEquals("https://www.app-host.example/license.html", lastStarted().getStringExtra("extra_key_webview_url"));
        App.click(settings.findViewById(R.id.settings_feedback_item));
        assertEquals("https://www.app-host.example/feed.html", lastStarted().getStringExtra("extra_key_webview_url"));

        String cookie = CookieUtil.getCookie();
        // Logout must start login, hide the mask, fall back to a visitor and replace the cookie.
        App.click(settings.findViewById(R.id.settings_logout_item));
        assertEquals(LoginActivity.class.getName(), nextName());
        assertEquals(View.GONE, settings.findViewById(R.id.settings_mask).getVisibility());
        assertEquals(UserType.VISITOR, LoginManager.getInstance().getCurrentUser());
        assertNotEquals(cookie, CookieUtil.getCookie());
        // Settings is paused and main is resumed and settled, as when returning to it; the mine
        // tab then shows the not-signed-in text again.
        App.controller(settings).pause();
        App.controller(main).resume();
        App.settle();
        assertEquals("点击登录", text(main, R.id.mine_tv_not_login));
        assertEquals(View.VISIBLE, main.findViewById(R.id.mine_tv_not_login).getVisibility());
    }

    @Test
    public void qaTabListsSortsFiltersAndPagesQuestions() {
        // Twelve questions, i = 0 to 11, one day apart starting on day 10: views (i*7)%12, points
        // (i*5)%12, even i tagged 车险 and 理赔. The first four are in 广东 深圳 and the rest in 北京 with
        // no city; every third is solved, and each has i%4 pictures.
        for (int i = 0; i < 12; i++) {
            // Posted a day apart; views and points rise and fall against time; every third is solved.
            post("q" + i, "2024-03-" + (10 + i) + " 09:00:00", (i * 7) % 12, (i * 5) % 12, i % 2 == 0 ? "车险,理赔" : "寿险",
                    i < 4 ? "广东" : "北京", i < 4 ? "深圳" : "", i % 3 == 0, i % 4);
        }
        MainActivity main = startApp(new ArrayList<>());
        App.click(main.findViewById(R.id.navigate_btn_qa));
        View qa = fragment(main, R.id.fragement_qa).getView();
        ListView list = qa.findViewById(R.id.qa_list_view);
        // The first page holds ten rows; the other two of the twelve wait for load-more.
        assertEquals(10, App.rows(list));
        // Newest first; a row shows who asked, where, the points offered and its emotion text.
        List<String> first = App.rowTexts(list, 0);
        // The newest row is q11: points (11*5)%12 = 7, 11%3 = 2 so it is unsolved, and 11 ≥ 4 so
        // it is in 北京.
        assertTrue(first.toString(), first.containsAll(List.of("提问人11", "2024-03-21 09:00:00", "北京", "7积分", "未解决")));
        CharSequence content = ((TextView) App.row(list, 0).findViewById(R.id.qa_tv_content)).getText();
        // The bracketed tag in the content becomes one ImageSpan. Its U+FFFC placeholder is
        // stripped before comparing, which leaves the space that preceded the tag.
        assertEquals("问题11 ", content.toString().replace("\uFFFC", ""));
        assertEquals(1, ((Spanned) content).getSpans(0, content.length(), ImageSpan.class).length);
        // q11 has 11%4 = 3 pictures, so tapping the second image opens the pager at 2 of 3.
        App.click(App.row(list, 0).findViewById(R.id.qa_iv_img1));
        Intent pictures = lastStarted();
        assertEquals(3, pictures.getStringArrayListExtra("IMAGE_URLS").size());
        assertEquals("2/3", text(App.launch(ImagePagerActivity.class, pictures), R.id.image_pager_indicator));

        // Load more, then pull to refresh picks up a new question.
        shadowOf(list).getOnScrollListener().onScroll(list, list.getCount() - 1, 1, list.getCount());
        App.settle();
        assertEquals(12, App.rows(list));
        // q12 is posted later than all the others, so the refreshed list puts it first.
        post("q12", "2024-04-01 09:00:00", 0, 0, "", "北京", "", false, 0);
        refresh(qa.findViewById(R.id.qa_swipe_layout));
        assertEquals("提问人12", App.rowTexts(list, 0).get(0));

        // Hot first: most viewed.
        App.click(qa.findViewById(R.id.ll_question_answer_sort));
        App.click(App.popup().findViewById(R.id.tv_hotspot_sort));
        // By i, views run 0,7,2,9,4,11,6,1,8,3,10,5 and q12 has 0, so q5 with 11 leads.
        assertEquals("提问人5", App.rowTexts(list, 0).get(0));
        assertEquals("热度排序", text(qa, R.id.tv_question_answer_sort));

        // Solved car questions in Shenzhen.
        App.click(qa.findViewById(R.id.ll_question_answer_filter));
        View filter = App.popup();
        App.click(filter.findViewById(R.id.rb_already_resolved_filter));
        App.click(filter.findViewById(R.id.cb_car_insurance_filter));
        App.click(filter.findViewById(R.id.rb_select_city_filter));
        App.pickItem(19);
        App.pickItem(2);
        App.click(filter.findViewById(R.id.btn_ok));
        // Solved means i%3 == 0 (0,3,6,9), car means even i (0 and 6 of those) and Shenzhen means
        // i < 4, which leaves only q0.
        assertEquals(1, App.rows(list));
        assertTrue(App.rowTexts(list, 0).containsAll(List.of("提问人0", "广东 深圳", "已解决", "车险", "理赔")));

        // A question opens its page; its pictures open the picture viewer.
        View row = App.row(list, 0);
        // Clears the click timer so the row click is not measured against the filter's OK click.
        apart();
        list.performItemClick(row, 1, list.getAdapter().getItemId(1));
        App.settle();
        Intent page = lastStarted();
        // The question page link ends with the question's id, q0 here.
        assertEquals("https://www.qa-portal.example/ques_answer/qa_detail.html?id=q0", page.getStringExtra("extra_key_webview_url"));
    }

    @Test
    public void discoveryTabSharesTheArticleThePageNames() {
        MainActivity main = startApp(new ArrayList<>());
        App.click(main.findViewById(R.id.navigate_btn_square));
        View square = fragment(main, R.id.fragement_square).getView();
        WebView web = square.findViewById(R.id.webview);
        // The square tab loads the discover page and copies the app's cookie into the WebView
        // cookie store for the same host.
        assertEquals("https://www.insureapp.example/mobile_user/discover/information_page.html", shadowOf(web).getLastLoadedUrl());
        assertEquals(CookieUtil.getCookie(), android.webkit.CookieManager.getInstance().getCookie("https://www.insureapp.example"));
        // The page opens an article, which names what to share.
        String article = "https://www.insureapp.example/mobile_user/discover/article.html?id=3";
        // The WebView client callbacks are called by hand in the order a navigation makes them:
        // override check, page started, page finished.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, article);
        shadowOf(web).getWebViewClient().onPageStarted(web, article, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, article);
        assertEquals(View.GONE, main.findViewById(R.id.main_navigate_bar).getVisibility());
        assertEquals(View.VISIBLE, square.findViewById(R.id.tv_share).getVisibility());
        MainSquareFragment.SquareJsInterface js = (MainSquareFragment.SquareJsInterface) shadowOf(web).getJavascriptInterface("AndroidJavascriptInterface");
        // The page passes share data as JSON. The malformed call that follows must leave that data
        // in place, since the share below still carries its description.
        js.nativeCall("AppPageJump", "{\"PageName\":\"MySquare\",\"data\":{\"shareTitle\":\"车险怎么买\",\"shareTxt\":\"三分钟看懂车险\",\"shareUrl\":\"mobile_user/discover/article.html?id=3\",\"shareLogo\":\"\"}}");
        js.nativeCall("AppPageJump", "not json");
        App.click(square.findViewById(R.id.tv_share));
        Intent share = lastStarted();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // The shared link is the article URL that was loaded, not the relative shareUrl from the
        // JSON.
        assertEquals(article, share.getStringExtra("EXTRA_KEY_SHARE_URL"));
        assertEquals("三分钟看懂车险", share.getStringExtra("EXTRA_KEY_SHARE_DESCRIPTION"));
        assertEquals("squareArticleShare", Backend.store.find("behaviors", "behavior", "squareArticleShare").getString("behavior"));

        // Other native calls: the recommend list, and sign-in for the page.
        js.nativeCall("AppPageJump", "{\"PageName\":\"MyRecommendList\"}");
        // MyRecommendList opens the recommend screen, and App_Login opens sign-in.
        assertEquals(MyRecommendActivity.class.getName(), nextName());
        js.nativeCall("App_Login", "");
        assertEquals(LoginActivity.class.getName(), nextName());
        // A page off the app's host can't drive the app.
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://evil.example/x.html", null);
        js.nativeCall("App_Login", "");
        // lastStarted already consumed the login intent above, so null here means the call from
        // the other host started nothing.
        assertNull(lastStarted());
    }

    @Test
    public void helpScreenOffersChatPhoneAndTheStation() {
        MainActivity main = startApp(new ArrayList<>());
        App.click(main.findViewById(R.id.navigate_btn_mine));
        App.click(main.findViewById(R.id.mine_question_item));
        QuestionConsultationActivity help = App.launch(QuestionConsultationActivity.class, lastStarted());
        // The help page is loaded into the screen's own WebView.
        assertEquals("https://www.app-host.example/qa/commqa.html", shadowOf((WebView) help.findViewById(R.id.wv_question)).getLastLoadedUrl());
        App.click(help.findViewById(R.id.rl_experience_station));
        assertEquals("https://www.app-host.example/mobile_user/experience_station/station_home.html",
                lastStarted().getStringExtra("extra_key_webview_url"));
        // The phone row's result depends on the local hour: from 9 up to 21 it dials the service
        // line, and otherwise it shows a dialog. The hour is read just before the click so the
        // check follows the same clock.
        int hour = java.time.LocalTime.now().getHour();
        App.click(help.findViewById(R.id.rl_customer_phone));
        if (hour >= 9 && hour < 21) {
            assertEquals("tel:02100001234", lastStarted().getDataString());
        } else {
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        }
        // Chat with the service needs a signed-in user.
        App.click(help.findViewById(R.id.rl_contact_customer));
        assertEquals(LoginActivity.class.getName(), nextName());
    }

    @Test
    public void wechatIsBoundThroughTheWechatApp() {
        App.signIn(MOBILE);
        WechatLoginActivity screen = App.launch(WechatLoginActivity.class, new Intent());
        App.click(screen.findViewById(R.id.wechat_login_btn));
        // WeChat answers through the app's entry screen with a one-use code.
        Intent answer = lastStarted();
        // The next started intent targets the app's WXEntryActivity; launching it delivers the
        // one-use code that completes the binding.
        assertEquals("com.dorralia.wxapi.WXEntryActivity", answer.getComponent().getClassName());
        App.launch(com.dorralia.wxapi.WXEntryActivity.class, answer);
        assertEquals("微信绑定成功", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        // The bound id is written back to the user's row and starts with wx_.
        assertTrue(Backend.store.find("users", "mobile", MOBILE).getString("wechat_no").startsWith("wx_"));

        // A second binding is refused with the server's message, and the button is usable again.
        screen = App.launch(WechatLoginActivity.class, new Intent());
        App.click(screen.findViewById(R.id.wechat_login_btn));
        App.launch(com.dorralia.wxapi.WXEntryActivity.class, lastStarted());
        assertEquals("该账号已绑定微信", ShadowToast.getTextOfLatestToast());
        // When the binding is refused, the mask is hidden again and the screen stays open.
        assertEquals(View.GONE, screen.findViewById(R.id.wechat_login_mask).getVisibility());
        assertFalse(screen.isFinishing());
    }

    // ---- helpers ----
    private static void post(String id, String time, int views, int points, String tags, String province, String city,
            boolean solved, int pictures) {
        // Builds one qa_posts row. Id q7 gives the asker name 提问人7 and the content 问题7 followed by
        // the bracketed tag. Points are stored as a string. best_comment is a map only when solved
        // and an empty string otherwise. pictures sets how many image URLs are made.
        JSONObject post = new JSONObject();
        post.put("id", id);
        post.put("user_id", 1);
        post.put("realname", "提问人" + id.substring(1));
        post.put("integration", String.valueOf(points));
        post.put("province", province);
        post.put("city", city);
        post.put("post_time", time);
        post.put("content", "问题" + id.substring(1) + " [em_1]");
        post.put("post_tags", tags);
        post.put("best_comment", solved ? Map.of("content", "答案", "comment_image_urls", List.of()) : "");
        post.put("comment_num", solved ? 1 : 0);
        post.put("view_num", views);
        post.put("solve_flag", solved ? 1 : 0);
        post.put("poster_head_image", "");
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < pictures; i++) {
            urls.add("https://www.qa-portal.example/img/" + id + "-" + i + ".png");
        }
        post.put("poster_image_urls", urls);
        Backend.store.table("qa_posts").add(post);
    }

    /** The user's pull on a refresh layout. */
    private static void refresh(View layout) {
        // Reads SwipeRefreshLayout's private mListener by reflection and calls onRefresh directly,
        // as the pull gesture would. A reflection failure is rethrown unchecked so the test fails
        // at this point.
        try {
            java.lang.reflect.Field listener = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        App.settle();
    }

    /** Starts the app from its launcher screen to the main screen, pressing the guide's button on the way. */
    private MainActivity startApp(List<Activity> seen) {
        App.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        // Three seconds are let pass so the launcher screen moves on before screens are collected.
        App.wait(Duration.ofSeconds(3));
        Activity screen;
        // Every screen before the main one goes into seen and has its guide button pressed;
        // reaching the main screen ends the loop.
        while (!((screen = App.next()) instanceof MainActivity)) {
            seen.add(screen);
            App.click(screen.findViewById(R.id.guide_btn_enter));
        }
        App.closeFinishedScreens();
        return (MainActivity) screen;
    }

    /** Signs in on the login screen shown, with the code the backend sent. */
    private void signInOn(LoginActivity login) {
        ((EditText) login.findViewById(R.id.login_et_phoneNumber)).setText(MOBILE);
        // A code is requested only if the sms table holds none for MOBILE, so a code sent earlier
        // in the test is reused. The code typed is then read from that row.
        if (Backend.store.find("sms", "mobile", MOBILE) == null) {
            App.click(login.findViewById(R.id.login_btn_sendCode));
        }
        ((EditText) login.findViewById(R.id.login_et_code)).setText(Backend.store.find("sms", "mobile", MOBILE).getString("code"));
        App.click(login.findViewById(R.id.login_btn_ok));
        // Success means the login screen is finishing and LoginManager reports a signed-in user.
        assertTrue(login.isFinishing());
        assertTrue(LoginManager.getInstance().isLogin());
    }

    private JSONObject user(String mobile, String name, int points, double balance) {
        JSONObject user = new JSONObject();
        // The five profile text fields start as empty strings. user_id comes from the store's
        // nextId, and rongyun_token is built from it, so id 42 gives "42:t".
        for (String key : new String[] {"province", "city", "wechat_no", "avatar_data", "avatar_url"}) {
            user.put(key, "");
        }
        user.put("realname", name);
        user.put("integral", points);
        user.put("refund_balance", balance);
        user.put("user_id", Backend.store.nextId());
        user.put("mobile", mobile);
        user.put("rongyun_token", user.getString("user_id") + ":t");
        Backend.store.table("users").add(user);
        return user;
    }

    /** Every screen asked for since the last look, in the order asked. */
    private static List<Intent> started() {
        List<Intent> intents = new ArrayList<>();
        Intent intent;
        // getNextStartedActivity hands back the newest intent and removes it. Inserting each one
        // at index 0 restores the order they were started in, and leaves the record empty.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            intents.add(0, intent);
        }
        return intents;
    }

    private static String nextName() {
        return lastStarted().getComponent().getClassName();
    }

    private static String text(Object parent, int id) {
        // Accepts an Activity or a View as the parent; the view found must be a TextView.
        View view = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    private static Intent lastStarted() {
        // Takes and removes only the most recent started intent, or null when none is left;
        // nextName builds on it and throws on null.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static Fragment fragment(Activity main, int id) {
        // Looks the fragment up through the framework getFragmentManager, so only android.app
        // fragments are found.
        return main.getFragmentManager().findFragmentById(id);
    }

    private static View firstClickable(View view) {
        // Depth-first with the parent before its children: returns the first view with a click
        // listener attached, or null when the tree has none.
        if (view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = firstClickable(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void apart() {
        // Zeroes ClickUtil's static lastClickTime by reflection, so a click made right after
        // another is not compared against the earlier one's time.
        ReflectionHelpers.setStaticField(ClickUtil.class, "lastClickTime", 0L);
    }
}
