/*
 * Runs car-insurance quoting end to end under Robolectric against a backend started before each
 * test and stopped after it. Every screen is opened through start or next. These pause the current
 * screen, drop finished ones and keep the newest screen's controller in top, standing in for what
 * Android does between activities. The quote helper takes a registered car from the price tab
 * through the model, solution and price list screens. The tests then branch from the list into
 * failures, details and ordering, paying, sharing to each target and the app's web pages, and
 * separately the new-car form and the plate and owner checks. row, text, pickCity and choose find
 * views and dialog items by their shown text.
 */
package com.dorralia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorralia.App;
import com.dorralia.R;
import com.dorralia.server.Backend;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The car-insurance quote jobs, from the price tab through the app's own screens. */
@RunWith(RobolectricTestRunner.class)
public class PriceTest {
    /**
     * Controller of the screen most recently started by start. start pauses it before the next
     * screen opens, and a test may keep it to recreate that screen.
     */
    private ActivityController<? extends Activity> top;

    @Before
    public void startBackend() {
        App.startBackend();
    }

    @After
    public void stopBackend() {
        App.stopBackend();
    }

    @Test
    public void quoteByPlateThroughModelsSolutionAndCompanies() {
        Activity prices = quote("佛山");
        List<String> texts = App.texts(prices);
        // Four companies were asked for a quote, and one of them failed.
        assertTrue(texts.contains(String.format(prices.getString(R.string.pricelist_progress_finish), 4)));
        assertTrue(texts.contains(String.format(prices.getString(R.string.pricelist_failed_company_number), 1)));
        // The first round shows the compulsory premium and tax under the commercial quotes.
        assertTrue(texts.containsAll(List.of("商业险报价", "¥950.00", "¥300.00")));
        // One stored quote for each company that answered: 4 asked minus 1 failed gives 3.
        assertEquals(3, Backend.store.table("quotes").size());
        // Kept before next() replaces top, so the price list itself can be recreated below.
        ActivityController<? extends Activity> list = top;
        App.click(prices.findViewById(R.id.pricelist_failed_company_item));
        Activity failed = next();
        // The failed company's screen gives the city-not-supported reason, and the assertion
        // message shows the screen's texts if it does not.
        assertTrue(App.texts(failed).toString(), App.texts(failed).contains(prices.getString(R.string.error_city_not_support)));

        // Turned, the list shows the round's saved quotes again without asking anew.
        String price = text(row(prices, R.string.company_pingan), R.id.tv_price);
        // Recreating the list is the turn. The quote count staying at 3 shows the list reused the
        // saved quotes instead of asking again.
        Activity turned = list.recreate().get();
        App.settle();
        assertEquals(price, text(row(turned, R.string.company_pingan), R.id.tv_price));
        assertTrue(App.texts(turned).contains(prices.getString(R.string.company_guoshou)));
        assertEquals(3, Backend.store.table("quotes").size());
    }

    @Test
    public void companyQuoteDetailsThenOrderAndPay() throws Exception {
        Activity prices = quote("广州");
        App.click(row(prices, R.string.company_pingan));
        Activity details = next();
        assertTrue(details instanceof PriceDetailsActivity);
        // The stored quote for this company supplies the premium the details screen must show
        // after "¥".
        JSONObject quote = Backend.store.find("quotes", "insurance_company", "pingan");
        assertTrue(App.texts(details).contains("¥" + quote.getString("car_broken_premium")));
        // Its menu sends this one quote: one share screen, its link naming this company alone.
        App.click(details.findViewById(R.id.btn_more));
        App.click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_send_price));
        Activity share = next();
        // The share screen is told type 2 by the details screen. The link carries only this
        // company in insurance_company_list.
        assertEquals(2, share.getIntent().getIntExtra("extra_key_share_type", -1));
        assertTrue(share.getIntent().getStringExtra("EXTRA_KEY_SHARE_WECHAT_URL").contains("&insurance_company_list=pingan&share_user="));
        // next() returns null when nothing more was started, so this proves the menu started
        // exactly one screen.
        assertEquals(null, next());
        share.finish();
        // Its menu's service question types each open the service chat.
        App.click(details.findViewById(R.id.btn_more));
        App.click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_contact_customer));
        // Any question type in the dialog leads to the chat, and the first one is used here.
        App.click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_req_one));
        Activity chat = App.next();
        assertTrue(String.valueOf(chat), chat instanceof com.dorralia.im.ConversationActivity);
        chat.finish();
        App.click(details.findViewById(R.id.pricedetail_radiobtn_service));
        assertTrue(App.texts(details).containsAll(List.of("极速理赔", "简单报案")));
        // The service and site tabs each fill the page with their own list.
        App.click(details.findViewById(R.id.pricedetail_radiobtn_site));
        assertTrue(App.texts(details).containsAll(List.of("平安保险天河营业部", "平安保险越秀营业部")));

        // The order page opens with the session; opening it makes the order its pay links name.
        App.click(details.findViewById(R.id.pricedetail_btn_order));
        Activity page = next();
        WebView web = page.findViewById(R.id.webview_webview);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.contains("/uniinitorder.html?app=1&insurance_company=pingan"));
        // As the browser sends it: the time stamp's space encoded.
        HttpURLConnection connection = (HttpURLConnection) new URL(url.replace(" ", "%20")).openConnection();
        connection.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(url));
        // The reply's data.order_id is the order made by that load, and the two pay links below
        // name it.
        String order = JSON.parseObject(new String(connection.getInputStream().readAllBytes(), "UTF-8"))
                .getJSONObject("data").getString("order_id");
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The web view client catches the first pay link itself. Here it ends with the
        // failed-payment toast and leaves the order's paid flag at 0.
        client.shouldOverrideUrlLoading(web, "https://www.insureapp.example/php2/pay/yongan/alipay.php?order_id=" + order);
        App.settle();
        assertEquals(page.getString(R.string.pay_result_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(0, Backend.store.find("orders", "order_id", order).getIntValue("paid"));
        // The second pay link is handed to the WeChat SDK as a PayReq, which is written to the
        // log, and the page finishes.
        client.shouldOverrideUrlLoading(web, "https://www.insureapp.example/yonganwechatpay/wechatpay_jsapi_call.php?order_id=" + order);
        App.settle();
        assertTrue(ShadowLog.getLogsForTag("IWXAPI").toString().contains("sendReq com.tencent.mm.sdk.modelpay.PayReq"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void shareQuotesAsLinkToEachTarget() throws Exception {
        Activity prices = quote("广州");
        App.click(prices.findViewById(R.id.iv_more));
        PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        App.click(more.getContentView().findViewById(R.id.ll_send_price));
        // The price list's menu opens the selection screen, where the quotes to send are picked.
        Activity select = next();
        assertTrue(select instanceof SharePriceSelectActivity);
        ListView quotes = select.findViewById(R.id.priceselect_listview);
        for (int i = 0; i < 4; i++) {
            // Clicks toggle rows, and after these four the OK below finds none ticked, so the rows
            // start ticked. The next two clicks then tick rows 0 and 1 again.
            App.click(quotes.getChildAt(i));
        }
        App.click(select.findViewById(R.id.priceselect_btn_ok));
        // With nothing ticked, OK refuses with a toast and starts no screen.
        assertEquals(select.getString(R.string.error_price_list_select_null), ShadowToast.getTextOfLatestToast());
        App.click(quotes.getChildAt(0));
        App.click(quotes.getChildAt(1));
        App.wait(Duration.ofSeconds(1));
        App.click(select.findViewById(R.id.priceselect_btn_ok));

        Activity share = next();
        assertTrue(share instanceof ShareActivity);
        String link = share.getIntent().getStringExtra("EXTRA_KEY_SHARE_WECHAT_URL");
        // The link names the plate and a post time stamp, is marked just_share, and lists the
        // ticked companies and the sharing user.
        assertTrue(link, link.startsWith("https://www.insureapp.example/inshistory.html?license_no=粤A12345&post_time_stamp=")
                && link.contains("&just_share=1&insurance_company_list=") && link.contains("share_user="));
        App.click(share.findViewById(R.id.share_area_wechat));
        Intent wechat = shadowOf(share).getNextStartedActivity();
        assertEquals(link, wechat.getStringExtra("EXTRA_KEY_SHARE_WECHAT_URL"));
        // The same link goes to WeChat, with share type 0 here and 1 for moments below.
        assertEquals(0, wechat.getIntExtra("extra_key_wx_share_type", -1));

        // Moments: the same page to WeChat's timeline, sent through the WeChat stand-in.
        App.click(share.findViewById(R.id.share_area_wechat_friends));
        Intent moments = shadowOf(share).getNextStartedActivity();
        assertEquals(1, moments.getIntExtra("extra_key_wx_share_type", -1));
        assertEquals(link, moments.getStringExtra("EXTRA_KEY_SHARE_WECHAT_URL"));
        // The moments intent is started so that its screen actually sends the request to the SDK,
        // which logs it, and then starts WXEntryActivity.
        start(moments);
        assertTrue(ShadowLog.getLogsForTag("IWXAPI").toString().contains("sendReq com.tencent.mm.sdk.modelmsg.SendMessageToWX$Req"));
        assertEquals("com.dorralia.wxapi.WXEntryActivity", shadowOf(share).getNextStartedActivity().getComponent().getClassName());

        // Weibo: the sign-in's token is kept, then the Weibo screen posts the text with the link.
        App.click(share.findViewById(R.id.share_area_sinaweibo));
        Activity weibo = next();
        assertTrue(weibo instanceof SinaWeiboShareActivity);
        // The Weibo summary ends with a new line and the link, and posting it logs the link under
        // StatusesAPI.
        assertTrue(text(weibo, R.id.tv_share_summary).endsWith("\n" + link));
        App.click(weibo.findViewById(R.id.btn_share_ok));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowLog.getLogsForTag("StatusesAPI").toString().contains(link));

        // SMS: only where an app takes sms: links; the text lists each company's price.
        App.click(share.findViewById(R.id.share_area_message));
        // The first tap starts nothing because no activity takes sms: links yet.
        assertEquals(null, shadowOf(share).getNextStartedActivity());
        ComponentName messages = new ComponentName("com.android.mms", "com.android.mms.ui.ComposeMessageActivity");
        IntentFilter sms = new IntentFilter(Intent.ACTION_VIEW);
        sms.addCategory(Intent.CATEGORY_DEFAULT);
        sms.addDataScheme("sms");
        shadowOf(share.getPackageManager()).addActivityIfNotPresent(messages);
        // Registers an activity whose filter accepts VIEW, DEFAULT and sms data, so the second tap
        // has something to resolve to.
        shadowOf(share.getPackageManager()).addIntentFilterForActivity(messages, sms);
        App.click(share.findViewById(R.id.share_area_message));
        Intent message = shadowOf(share).getNextStartedActivity();
        assertEquals("sms:", message.getDataString());
        String body = message.getStringExtra("sms_body");
        // The two ticked companies, each with its price.
        assertTrue(body, body.matches("粤A12345共2家报价。\n(\\S+：\\d+\\.\\d{2}，\n){2}交强险：950.00，\n车船税：300.00。"));

        // QQ and QZone: only with QQ installed.
        App.click(share.findViewById(R.id.share_area_qq));
        // Without the QQ package the tap only toasts. After addPackage the QQ and QZone taps each
        // log one share call, in that order.
        assertEquals(share.getString(R.string.share_not_qqclient), ShadowToast.getTextOfLatestToast());
        shadowOf(share.getPackageManager()).addPackage("com.tencent.mobileqq");
        App.click(share.findViewById(R.id.share_area_qq));
        App.click(share.findViewById(R.id.share_area_qqzone));
        List<ShadowLog.LogItem> qq = ShadowLog.getLogsForTag("Tencent");
        // Both calls carry the same link as targetUrl.
        assertTrue(qq.get(0).msg, qq.get(0).msg.startsWith("shareToQQ") && qq.get(0).msg.contains("targetUrl=" + link));
        assertTrue(qq.get(1).msg, qq.get(1).msg.startsWith("shareToQzone") && qq.get(1).msg.contains("targetUrl=" + link));
    }

    @Test
    public void webPageTitleNativeCallsAndShare() {
        // Starts the main screen on its own, without the quote helper, to reach the brand page.
        MainActivity main = (MainActivity) start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        App.click(main.findViewById(R.id.main_brand_area));
        Activity page = next();
        assertTrue(page instanceof WebViewActivity);
        WebView web = page.findViewById(R.id.webview_webview);
        assertEquals("https://www.insurance-app.example/brand/index.html", shadowOf(web).getLastLoadedUrl());
        // The page's own title leaves the one the app gave.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "品牌");
        assertEquals(page.getString(R.string.main_brand_home), text(page, R.id.tv_title));

        // The page calls the app through the object it sees as AndroidJavascriptInterface.
        WebViewActivity.JavascriptBridge js = (WebViewActivity.JavascriptBridge) shadowOf(web).getJavascriptInterface("AndroidJavascriptInterface");
        assertTrue(js.isAndroid());
        // The statistics call reaches MobclickAgent with the event id and its values.
        js.nativeCall("Umeng_Statistics", "{\"UmengId\":\"brand_read\",\"UmengValue\":{\"type\":\"story\"}}");
        assertTrue(ShadowLog.getLogsForTag("MobclickAgent").toString().contains("event brand_read {type=story}"));
        js.nativeCall("App_share", "{\"data\":{\"url\":\"/brand/story.html\",\"title\":\"品牌故事\",\"desc\":\"十年服务\",\"logo\":\"\"}}");
        App.settle();
        App.click(page.findViewById(R.id.tv_share));
        Activity share = next();
        assertTrue(share instanceof ShareActivity);
        App.click(share.findViewById(R.id.share_area_wechat));
        Intent wechat = shadowOf(share).getNextStartedActivity();
        assertEquals("https://www.insureapp.example/brand/story.html", wechat.getStringExtra("EXTRA_KEY_SHARE_WECHAT_URL"));
        assertEquals("品牌故事", wechat.getStringExtra("EXTRA_KEY_SHARE_WECHAT_TITLE"));
        assertEquals("十年服务", wechat.getStringExtra("EXTRA_KEY_SHARE_WECHAT_DESCRIPTION"));
        // ZHBShare opens a share screen carrying the page's absolute url as EXTRA_KEY_SHARE_URL.
        js.nativeCall("AppPageJump", "{\"PageName\":\"ZHBShare\",\"data\":{\"url\":\"https://www.insureapp.example/brand/join.html\",\"title\":\"加入我们\"}}");
        assertEquals("https://www.insureapp.example/brand/join.html", shadowOf(page).getNextStartedActivity().getStringExtra("EXTRA_KEY_SHARE_URL"));

        // Sign-in asked by the page: back signed in, the page reloads with the session.
        js.nativeCall("App_Login", "");
        Intent login = shadowOf(page).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // An OK result from the sign-in screen makes the page reload once.
        shadowOf(page).receiveResult(login, Activity.RESULT_OK, null);
        assertEquals(1, shadowOf(web).getReloadInvocations());
        // closeWebview with this argument finishes the page and sets the result code checked
        // below.
        js.nativeCall("closeWebview", "Refresh_QA_List");
        assertTrue(page.isFinishing());
        assertEquals(273, shadowOf(page).getResultCode());
    }

    /** From the price tab with a car the register knows, to the price list of its quote round. */
    private Activity quote(String city) {
        // The main screen is started before signing in, and signing in needs no screen of its own.
        MainActivity main = (MainActivity) start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        App.signIn("13800000001");
        // The province picker answers with the short name shown before the plate.
        App.click(main.findViewById(R.id.mainprice_btn_province));
        Intent picker = shadowOf(main).getNextStartedActivity();
        assertEquals(ProvinceSelectActivity.class.getName(), picker.getComponent().getClassName());
        // The picker is not run. Its result is handed straight back to the main screen as the
        // province short name.
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("extra_key_province", "粤"));
        App.type(main, R.id.mainprice_carnumber_et, "A12345");
        App.type(main, R.id.mainprice_ownername_et, "张三");
        App.click(main.findViewById(R.id.mainprice_btn_price));

        // The register knows the car and its owner: the car is added and its models listed.
        Activity types = next();
        assertTrue(types instanceof CarTypeActivity);
        List<String> texts = App.texts(types);
        // The catalogue row shows the model and its price in yuan.
        assertTrue(texts.toString(), texts.contains("大众桑塔纳1.6L自动豪华版   ¥99800"));
        assertTrue(texts.contains(types.getString(R.string.cartype_notfound)));
        ListView models = (ListView) types.findViewById(R.id.cartype_list);
        // Row 1 is the model chosen.
        shadowOf(models).performItemClick(1);
        // A tap on the list's footer row leaves the chosen model as it was.
        shadowOf(models).performItemClick(models.getAdapter().getCount() - 1);
        App.click(types.findViewById(R.id.cartype_btn_ok));
        JSONObject car = Backend.store.find("cars", "license_no", "粤A12345");
        // The stored price is the chosen model's ¥99800 in ten-thousands: 99800 / 10000 = 9.98.
        assertEquals("9.98", car.getString("price"));
        // The frame number comes from the register, since only the plate and owner were typed.
        assertEquals("LSVAA4182E2123456", car.getString("frame_no"));

        Activity solution = next();
        assertTrue(solution instanceof SolutionSelectActivity);
        App.click(solution.findViewById(R.id.solution_btn_ok));
        // OK before a city is picked only toasts, so the solution screen stays on top for the city
        // picker.
        assertEquals(solution.getString(R.string.error_city_not_selected), ShadowToast.getTextOfLatestToast());
        pickCity(solution, "广东", city);
        // The date button fills in the start date, and only its month and day are checked.
        App.click(solution.findViewById(R.id.btn_query_start_date));
        String start = text(solution, R.id.solution_tv_start_date);
        assertTrue(start, start.endsWith("-05-10"));
        App.click(solution.findViewById(R.id.solution_btn_ok));

        Activity prices = next();
        assertTrue(prices instanceof PriceListActivity);
        // A short wait lets the quote round start answering before the screen is shown and read.
        App.wait(Duration.ofMillis(200));
        App.show(prices);
        texts = App.texts(prices);
        assertTrue(texts.toString(), texts.contains(prices.getString(R.string.company_pingan)));
        assertTrue(texts.contains(prices.getString(R.string.company_taipingyang)));
        assertTrue(texts.contains(prices.getString(R.string.company_guoshou)));
        assertTrue(texts.contains(prices.getString(R.string.company_yangguang)));
        return prices;
    }

    /** The price list's row of this company. */
    private static View row(Activity prices, int company) {
        // Searches only the direct children of the list container, matching each row's company
        // name. A missing company fails with its name.
        ViewGroup rows = prices.findViewById(R.id.pricelist_list_container);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (text(rows.getChildAt(i), R.id.tv_company).equals(prices.getString(company))) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError(prices.getString(company));
    }

    @Test
    public void newCarFormThenTypedValue() {
        MainActivity main = (MainActivity) start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        App.signIn("13800000002");
        App.type(main, R.id.mainprice_ownername_et, "王五");
        App.click(main.findViewById(R.id.mainprice_btn_newcar));
        Activity form = next();
        assertTrue(form instanceof CarInfoInputActivity);
        assertEquals("王五", text(form, R.id.carinfo_et_ownername));
        // Seven characters are too short for a frame number, and the 17-character one below is
        // accepted.
        App.type(form, R.id.carinfo_et_frame, "LSVAA41");
        App.click(form.findViewById(R.id.carinfo_btn_ok));
        assertEquals(form.getString(R.string.error_frame_number_invalid), ShadowToast.getTextOfLatestToast());
        App.type(form, R.id.carinfo_et_frame, "LGBH52E03KY123456");
        App.type(form, R.id.carinfo_et_model, "DFL7200VBN2");
        App.type(form, R.id.carinfo_et_engine, "MR20123456");
        App.click(form.findViewById(R.id.register_date_item));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are 0-based in updateDate, so (2024, 2, 15) is March 15, which is stored as
        // reg_date "2024-03-15".
        picker.updateDate(2024, 2, 15);
        App.click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        App.click(form.findViewById(R.id.carinfo_btn_ok));

        // No model of the catalogue fits, so the car's value is typed in.
        Activity value = next();
        assertTrue(String.valueOf(value), value instanceof CarPriceActivity);
        // A value of 0 is refused. 18 is kept as typed, with no division, unlike a price taken
        // from the catalogue.
        App.type(value, R.id.carprice_et_price, "0");
        App.click(value.findViewById(R.id.carprice_btn_submit));
        assertEquals(value.getString(R.string.error_car_price_invalid), ShadowToast.getTextOfLatestToast());
        App.type(value, R.id.carprice_et_price, "18");
        App.click(value.findViewById(R.id.carprice_btn_submit));
        JSONObject car = Backend.store.find("cars", "frame_no", "LGBH52E03KY123456");
        assertEquals("18", car.getString("price"));
        assertEquals("2024-03-15", car.getString("reg_date"));
        Activity solution = next();
        assertTrue(solution instanceof SolutionSelectActivity);
        // The solution screen receives the new car's stored id in its intent.
        assertEquals(car.getString("id"), ((com.dorralia.model2.VehicleInfo) solution.getIntent().getSerializableExtra("extra_key_car")).getID());

        // A compulsory-only round: the companies' quotes without the commercial heading.
        pickCity(solution, "广东", "广州");
        App.click(solution.findViewById(R.id.btn_query_start_date));
        ((RadioButton) solution.findViewById(R.id.solution_btn_force_only)).setChecked(true);
        App.click(solution.findViewById(R.id.solution_btn_ok));
        Activity prices = next();
        App.wait(Duration.ofMillis(200));
        // App.show's result serves as the failure message.
        assertTrue(App.show(prices), App.texts(prices).contains(prices.getString(R.string.company_pingan)));
        assertFalse(App.texts(prices).contains("商业险报价"));
    }

    @Test
    public void quoteByPlateChecksPlateAndOwner() {
        MainActivity main = (MainActivity) start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // A four-character plate fails the check even though an owner is given.
        App.type(main, R.id.mainprice_carnumber_et, "A123");
        App.type(main, R.id.mainprice_ownername_et, "张三");
        App.click(main.findViewById(R.id.mainprice_btn_price));
        assertEquals(main.getString(R.string.error_carnumber_invalid), ShadowToast.getTextOfLatestToast());
        App.type(main, R.id.mainprice_carnumber_et, "A12345");
        App.type(main, R.id.mainprice_ownername_et, "");
        App.click(main.findViewById(R.id.mainprice_btn_price));
        assertEquals(main.getString(R.string.error_ownername_empty), ShadowToast.getTextOfLatestToast());
        // Neither bad input starts a screen.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    /** Starts the screen, with the one before it paused and the finished ones gone, as Android would. */
    private Activity start(Intent intent) {
        // A screen already finishing is not paused again.
        if (top != null && !top.get().isFinishing()) {
            top.pause();
        }
        App.closeFinishedScreens();
        try {
            // The screen class is found from the intent's component name, so only explicit intents
            // can be started this way.
            top = App.controller(App.launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent));
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
        return top.get();
    }

    /** The screen the app started last, started as above. */
    private Activity next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Null when the app started nothing, which lets tests assert that a tap opened no screen.
        return intent == null ? null : start(intent);
    }

    private static String text(Activity screen, int id) {
        // Searches the whole window, so views outside the content view are found too.
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void pickCity(Activity screen, String province, String city) {
        App.click(screen.findViewById(R.id.solution_location_item));
        // The location item opens a province dialog, and choosing a province opens the city
        // dialog.
        choose(province);
        choose(city);
    }

    private static void choose(String item) {
        // Works on the latest dialog and matches items by their toString. settle lets any dialog
        // that follows appear, and an absent item fails with its text.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (item.equals(items.getAdapter().getItem(i).toString())) {
                shadowOf(dialog).clickOnItem(i);
                App.settle();
                return;
            }
        }
        throw new AssertionError(item);
    }
}
