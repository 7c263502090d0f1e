/*
 * Drives the wallet, withdrawal, points, recommendation, profile, name-auth, order-photo and
 * plate-province screens under Robolectric, against the in-process backend that App starts before
 * each test and stops after it. Each test writes users, orders and auth rows straight into
 * Backend.store tables. It then launches a screen and works it through App's click, type, pick and
 * answer helpers. Finally it checks both what the screen draws and the stored rows. The JSONObject
 * that me returns is read again after screens act, so assertions on it see the backend's later
 * writes to that user.
 */
package com.dorralia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dorralia.App;
import com.dorralia.R;
import com.dorralia.server.Backend;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Wallet, withdrawals, points, recommendations, the profile, real-name auth, order photos, plate province. */
@RunWith(RobolectricTestRunner.class)
public class WalletProfileTest {
    /**
     * me always signs in with this number, so every test acts as the same signed-in user.
     */
    private static final String MOBILE = "13800000031";

    /**
     * Pairs with stop(), so Backend.store is filled and read only while the backend started here
     * is running.
     */
    @Before
    public void startBackend() {
        App.startBackend();
    }

    @After
    public void stop() {
        App.stopBackend();
    }

    /**
     * Signs in and sets realname on the returned object. Later assertions read refund_balance,
     * mobile, wechat_no and avatar_url from this same object, so they rely on it being the row the
     * backend updates.
     */
    private static JSONObject me(String name) {
        JSONObject user = App.signIn(MOBILE);
        user.put("realname", name);
        return user;
    }

    /** Another user, as his own sign-in would have stored him. */
    private static JSONObject user(String name, String mobile, JSONObject recommender) {
        // Writes the row straight into the users table with a fresh id. A null recommender stores
        // an empty recommender_id, which the recommendation test uses for a user outside the
        // signed-in user's list.
        JSONObject user = new JSONObject();
        user.put("user_id", Backend.store.nextId());
        user.put("mobile", mobile);
        user.put("realname", name);
        user.put("recommender_id", recommender == null ? "" : recommender.getString("user_id"));
        user.put("recommend_time", "2024-03-01 10:00:00");
        Backend.store.table("users").add(user);
        return user;
    }

    /** An order as the price screens store it; paid is the operator's word on the payment. */
    private static JSONObject order(JSONObject user, double premium, int paid, String plate) {
        // paid 1 marks a settled order and 0 an unpaid one. In the wallet test the unpaid
        // recommended order adds to the frozen amount, not the balance.
        JSONObject order = new JSONObject();
        order.put("order_id", Backend.store.nextId());
        order.put("user_id", user.getString("user_id"));
        order.put("license_no", plate);
        order.put("total_premium", premium);
        order.put("paid", paid);
        order.put("update_time", "2024-03-02 10:00:00");
        Backend.store.table("orders").add(order);
        return order;
    }

    /** Real-name auth the operator has passed, and WeChat bound: what withdrawing needs. */
    private static void verified(JSONObject user) {
        // auth_status 3 is stored here as the passed state; the name-auth test expects 2 right
        // after a fresh submission. Setting wechat_no on the user object meets the second
        // condition that the wallet needs before it enables withdraw.
        JSONObject auth = new JSONObject();
        auth.put("user_id", user.getString("user_id"));
        auth.put("real_name", "张三");
        auth.put("id_no", "11010519491231002X");
        auth.put("province", "广东");
        auth.put("city", "深圳");
        auth.put("auth_status", 3);
        Backend.store.table("name_auths").add(auth);
        user.put("wechat_no", "wx_1");
    }

    /** Each row of a list as it draws it. */
    private static List<String> rows(ListView list) {
        // Stops short of the footer views, so a loading or end-of-list footer is never counted as
        // a row. Each row is rendered fresh with a null convertView, and its texts are joined with
        // spaces so that assertions can use contains and startsWith on one string.
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            rows.add(String.join(" ", App.texts(adapter.getView(i, null, list))));
        }
        return rows;
    }

    /** The gallery the proxy opened answers with the photo. */
    private static void galleryAnswers(Activity proxy) throws Exception {
        // Takes the intent that the proxy activity started for a result and answers it with
        // RESULT_OK and a file URI of App.picture(), the way a gallery returns a chosen image.
        // settle then lets the upload that follows finish before the caller asserts.
        Intent pick = shadowOf(proxy).getNextStartedActivityForResult().intent;
        shadowOf(proxy).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(App.picture())));
        App.settle();
    }

    @Test
    public void walletShowsBalanceFrozenRewardsAndRecords() {
        JSONObject me = me("张三");
        JSONObject friend = user("李四", "13900000001", me);
        order(me, 2000, 1, "粤B12345");
        order(friend, 3000, 1, "粤B22222");
        order(friend, 1000, 0, "粤B33333");

        // The friend names me as recommender, so both of his orders, one paid and one unpaid, feed
        // me's wallet alongside me's own paid order.
        Activity wallet = App.launch(MyWalletActivity.class, new Intent());
        // 5% of 2000 refunded plus one recommended order's 50; the unpaid one's 50 is frozen.
        assertEquals("150.00元", ((TextView) wallet.findViewById(R.id.mywallet_tv_balance)).getText().toString());
        assertTrue(((TextView) wallet.findViewById(R.id.mywallet_tv_frozen)).getText().toString().contains("50.00"));
        // Neither name-auth nor WeChat: no withdrawal, both links offered.
        assertFalse(wallet.findViewById(R.id.mywallet_btn_withdraw).isEnabled());
        assertEquals(View.VISIBLE, wallet.findViewById(R.id.tv_bind_wechat).getVisibility());
        // Each order earns once, however often the wallet is read.
        Activity again = App.launch(MyWalletActivity.class, new Intent());
        assertEquals("150.00元", ((TextView) again.findViewById(R.id.mywallet_tv_balance)).getText().toString());

        App.click(wallet.findViewById(R.id.mywallet_tv_details));
        Activity details = App.next();
        // There are two income rows, one per paid order: index 0 is the 50 recommendation reward
        // for the friend's paid order, and index 1 the 100 cashback on me's own 2000. The unpaid
        // order has no income row.
        List<String> income = rows((ListView) details.findViewById(R.id.income_listview));
        assertEquals(2, income.size());
        assertTrue(income.get(0), income.get(0).contains("推荐奖励") && income.get(0).contains("50.00"));
        assertTrue(income.get(1), income.get(1).contains("订单返现") && income.get(1).contains("100.00"));

        App.click(wallet.findViewById(R.id.mywallet_frozen_area));
        Activity frozen = App.next();
        ExpandableListView groups = frozen.findViewById(R.id.frozendetail_elv);
        // The rule and the amount, then one recommended customer with his two orders.
        assertEquals(3, groups.getExpandableListAdapter().getGroupCount());
        // Group 2 is the customer because groups 0 and 1 hold the rule and the amount. Its ￥100 is
        // the friend's two orders at 50 each.
        String customer = String.join(" ", App.texts(groups.getExpandableListAdapter().getGroupView(2, false, null, groups)));
        assertTrue(customer, customer.contains("李四") && customer.contains("￥100"));
        assertEquals(2, groups.getExpandableListAdapter().getChildrenCount(2));
        // Child 1 is the friend's unpaid order; besides the not-activated mark, its row carries a
        // date.
        String unpaid = String.join(" ", App.texts(groups.getExpandableListAdapter().getChildView(2, 1, true, null, groups)));
        assertTrue(unpaid, unpaid.contains("未激活") && unpaid.contains("2024-04-01"));
    }

    /**
     * The paid 4000 order gives a 200 balance (5%). Each submit stops at the first failed check.
     * An empty amount fails first. 2500 trips the per-withdrawal limit, while 300 passes that
     * limit and fails on the 200 balance, so the limit is checked before the balance.
     */
    @Test
    public void withdrawToBankCardChecksAmountAndCard() {
        JSONObject me = me("张三");
        verified(me);
        order(me, 4000, 1, "粤B12345");
        Activity wallet = App.launch(MyWalletActivity.class, new Intent());
        assertTrue(wallet.findViewById(R.id.mywallet_btn_withdraw).isEnabled());
        App.click(wallet.findViewById(R.id.mywallet_btn_withdraw));
        Activity withdraw = App.next();
        assertTrue(App.show(withdraw).contains("张三"));

        App.click(withdraw.findViewById(R.id.withdraw_btn_submit));
        assertEquals("请输入提现金额", App.answer(DialogInterface.BUTTON_POSITIVE));
        App.type(withdraw, R.id.withdraw_et_amount, "2500");
        App.click(withdraw.findViewById(R.id.withdraw_btn_submit));
        assertEquals(wallet.getString(R.string.error_withdraw_amount_exceed_limit), App.answer(DialogInterface.BUTTON_POSITIVE));
        App.type(withdraw, R.id.withdraw_et_amount, "300");
        App.click(withdraw.findViewById(R.id.withdraw_btn_submit));
        assertEquals(wallet.getString(R.string.error_withdraw_amount_exceed_balance), App.answer(DialogInterface.BUTTON_POSITIVE));
        // The amount 120.5 now passes, so the next failure is the eight-digit card number,
        // reported by toast rather than by dialog.
        App.type(withdraw, R.id.withdraw_et_amount, "120.5");
        App.type(withdraw, R.id.withdraw_et_cardnumber, "62220200");
        App.click(withdraw.findViewById(R.id.withdraw_btn_submit));
        assertEquals(wallet.getString(R.string.error_bank_card_invalid), ShadowToast.getTextOfLatestToast());

        App.type(withdraw, R.id.withdraw_et_cardnumber, "6222020012345678");
        App.click(withdraw.findViewById(R.id.withdraw_btn_submit));
        // A successful submit finishes the withdraw screen and opens the wallet details. There the
        // single outgoing row shows the amount to two decimals, the card's last four digits and a
        // processing state.
        assertTrue(withdraw.isFinishing());
        Activity details = App.next();
        List<String> out = rows((ListView) details.findViewById(R.id.outcome_listview));
        assertEquals(1, out.size());
        assertTrue(out.get(0), out.get(0).startsWith("提现 120.50 ") && out.get(0).contains("尾号5678") && out.get(0).contains("处理中"));
        // 200 − 120.5 = 79.5, read from the same user object the backend updates.
        assertEquals(79.5, me.getDoubleValue("refund_balance"), 0.001);
        // The wallet asks again once the withdrawal is in.
        assertEquals("79.50元", ((TextView) wallet.findViewById(R.id.mywallet_tv_balance)).getText().toString());
    }

    /**
     * The paid 2000 order gives a 100 balance, and the withdrawal picks the WeChat button instead
     * of a card, so no card number is typed.
     */
    @Test
    public void withdrawToWechatTakesTheCodeWechatAnswers() {
        JSONObject me = me("张三");
        verified(me);
        order(me, 2000, 1, "粤B12345");
        Activity wallet = App.launch(MyWalletActivity.class, new Intent());
        App.click(wallet.findViewById(R.id.mywallet_btn_withdraw));
        Activity withdraw = App.next();
        App.click(withdraw.findViewById(R.id.withdraw_btn_wechat));
        App.type(withdraw, R.id.withdraw_et_amount, "60");
        App.click(withdraw.findViewById(R.id.withdraw_btn_submit));
        App.next(); // WeChat answers through WXEntryActivity
        // The second screen opened after submitting is the wallet details, showing the WeChat
        // withdrawal.
        Activity details = App.next();
        assertTrue(details instanceof WalletDetailActivity);
        assertTrue(rows((ListView) details.findViewById(R.id.outcome_listview)).get(0).contains("提现至微信"));
        // 100 − 60 = 40 left after the WeChat withdrawal.
        assertEquals(40.0, me.getDoubleValue("refund_balance"), 0.001);
        // The wallet screen below, already bound, did not take the code to bind WeChat again.
        assertEquals("wx_1", me.getString("wechat_no"));
    }

    /**
     * One paid order of 2350 and one recommended sign-up: the history rows give 23 and 10 points,
     * totalling 33. The mine tab's wallet figure is 5% of 2350 = 117.50.
     */
    @Test
    public void pointsShowTotalAndHistory() {
        JSONObject me = me("张三");
        user("李四", "13900000001", me);
        order(me, 2350, 1, "粤B12345");
        Activity main = App.launch(MainActivity.class, new Intent());
        App.click(main.findViewById(R.id.navigate_btn_mine));
        // The mine tab shows the figures settled from the paid order.
        App.until(() -> ((TextView) main.findViewById(R.id.tv_point_number)).getText().toString().equals("33"));
        assertEquals("33", ((TextView) main.findViewById(R.id.tv_point_number)).getText().toString());
        assertEquals("117.50", ((TextView) main.findViewById(R.id.tv_wallet_balance)).getText().toString());
        // Tapping the point figure opens MyPointActivity, which fetches its own total and starts
        // at 0, so it is polled apart from the mine tab.
        App.click(main.findViewById(R.id.tv_point_number));
        Activity points = App.next();
        assertTrue(points instanceof MyPointActivity);
        TextView total = points.findViewById(R.id.mypoint_tv_point);
        // The first requests of a run may take longer than one settle.
        App.until(() -> !total.getText().toString().equals("0"));
        assertEquals("33", total.getText().toString());
        // Index 0 is the recommendation row and index 1 the order row, each ending with its signed
        // point count.
        List<String> history = rows((ListView) points.findViewById(R.id.mypoint_listview));
        assertEquals(2, history.size());
        assertTrue(history.get(1), history.get(1).contains("投保车险") && history.get(1).endsWith("+23"));
        assertTrue(history.get(0), history.get(0).contains("推荐好友李四注册") && history.get(0).endsWith("+10"));
    }

    /**
     * Two of the three extra users name me as recommender and the third names nobody. The entry
     * therefore shows two recommended and a 50.00 reward from the one paid friend order.
     */
    @Test
    public void recommendationsListFilterAndSearch() {
        JSONObject me = me("张三");
        JSONObject li = user("李四", "13900000001", me);
        user("王五", "13900000002", me);
        user("赵六", "13900000003", null);
        order(li, 3000, 1, "粤B22222");

        Activity entry = App.launch(RecommendEntryActivity.class, new Intent());
        String shown = App.show(entry);
        assertTrue(shown, shown.contains("已推荐2人") && shown.contains(entry.getString(R.string.symbol_rmb) + "50.00") && shown.contains("张三"));
        App.click(entry.findViewById(R.id.recommend_entry_layout_wechat));
        Activity wechat = App.next();
        assertTrue(wechat instanceof com.dorralia.wxapi.WXShareEntryActivity);
        // The share activity receives a URL whose share_user parameter is me's user_id.
        assertTrue(wechat.getIntent().getStringExtra("EXTRA_KEY_SHARE_WECHAT_URL").contains("share_user=" + me.getString("user_id")));

        App.click(entry.findViewById(R.id.recommend_entry_gain_area));
        Activity mine = App.next();
        ListView list = mine.findViewById(R.id.myrecommend_listview);
        assertEquals(2, rows(list).size());
        // Only those who ordered.
        App.click(mine.findViewById(R.id.filter_item_order));
        // orderPopup is a private field of the screen, read by reflection to reach its rows: child
        // 1 limits the list to recommended users who ordered, and child 0 shows all of them.
        PopupWindow orderPopup = ReflectionHelpers.getField(mine, "orderPopup");
        App.click(((ViewGroup) orderPopup.getContentView()).getChildAt(1));
        assertEquals(1, rows(list).size());
        assertTrue(rows(list).get(0).contains("李四"));
        // Back on the screen, the list reloads; no limit picked before that reload's answer is read shows all again.
        App.click(mine.findViewById(R.id.filter_item_order));
        // pause then resume is what triggers the reload; answerWaiting answers its request, and
        // the all-users row is clicked by performClick before any settle.
        App.controller(mine).pause().resume();
        App.answerWaiting();
        ((ViewGroup) orderPopup.getContentView()).getChildAt(0).performClick();
        // Only now is the queued work run, and the list must end with both recommended users.
        App.settle();
        assertEquals(2, rows(list).size());

        App.click(mine.findViewById(R.id.tv_search));
        Activity search = App.next();
        App.click(search.findViewById(R.id.btn_search));
        assertEquals(search.getString(R.string.error_search_team_keyword_empty), ShadowToast.getTextOfLatestToast());
        // The ten-digit prefix matches both recommended users' mobiles. The user who names no
        // recommender is not found even by exact name.
        App.type(search, R.id.et_search, "1390000000");
        App.click(search.findViewById(R.id.btn_search));
        assertEquals(2, rows((ListView) search.findViewById(R.id.listview)).size());
        App.type(search, R.id.et_search, "赵六");
        App.click(search.findViewById(R.id.btn_search));
        assertEquals(View.VISIBLE, search.findViewById(R.id.not_found_area).getVisibility());
    }

    @Test
    public void profileLocationNicknameMobileWechatAndPortrait() throws Exception {
        JSONObject me = me("张三");
        App.launch(MainActivity.class, new Intent());
        Activity info = App.launch(MyInfoActivity.class, new Intent());
        assertTrue(App.show(info).contains("张三"));

        // Location takes two list picks, province then city, both at index 0. The stored province
        // is therefore the first entry of R.array.province, and a success toast follows the save.
        App.click(info.findViewById(R.id.myinfo_location_item));
        App.pickItem(0);
        App.pickItem(0);
        String province = info.getResources().getStringArray(R.array.province)[0];
        assertEquals(province, me.getString("province"));
        assertEquals(info.getString(R.string.error_update_personal_info_success), ShadowToast.getTextOfLatestToast());

        App.click(info.findViewById(R.id.myinfo_nickname_item));
        Activity edit = App.next();
        // An empty nickname is refused with a toast; a non-empty one is saved to realname and
        // finishes the edit screen.
        App.type(edit, R.id.editinfo_et, "");
        App.click(edit.findViewById(R.id.editinfo_btn_save));
        assertEquals(edit.getString(R.string.error_nickname_empty), ShadowToast.getTextOfLatestToast());
        App.type(edit, R.id.editinfo_et, "张小三");
        App.click(edit.findViewById(R.id.editinfo_btn_save));
        assertTrue(edit.isFinishing());
        assertEquals("张小三", me.getString("realname"));
        // Hands the finished edit screen's result code and intent to the info screen, as the
        // activity system would on return; only after that is the new nickname expected on it.
        shadowOf(info).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertTrue(App.show(info).contains("张小三"));

        App.click(info.findViewById(R.id.myinfo_mobile_item));
        Activity change = App.next();
        // A seven-digit mobile is refused before any code is sent. For the valid number, the code
        // is read from the sms row the backend wrote.
        App.type(change, R.id.changemobile_et_mobile, "1380000");
        App.click(change.findViewById(R.id.changemobile_btn_sendcode));
        assertEquals(change.getString(R.string.error_mobile_number_invalid), ShadowToast.getTextOfLatestToast());
        App.type(change, R.id.changemobile_et_mobile, "13700000009");
        App.click(change.findViewById(R.id.changemobile_btn_sendcode));
        App.type(change, R.id.changemobile_et_code, Backend.store.find("sms", "mobile", "13700000009").getString("code"));
        App.click(change.findViewById(R.id.changemobile_btn_submit));
        assertEquals("13700000009", me.getString("mobile"));
        // The stored mobile changes at once, but the change screen finishes only after a delay.
        // Four seconds pass before it and its result extra are checked.
        App.wait(Duration.ofSeconds(4));
        assertTrue(change.isFinishing());
        assertEquals("13700000009", shadowOf(change).getResultIntent().getStringExtra("extra_key_personal_info_current_value"));

        App.click(info.findViewById(R.id.myinfo_wechat_item));
        App.next(); // WeChat answers through WXEntryActivity
        assertEquals(info.getString(R.string.myinfo_wechat_bind_successful), ShadowToast.getTextOfLatestToast());
        assertFalse(me.getString("wechat_no").isEmpty());

        // The dialog's negative button leads to the gallery pick. The uploaded avatar's URL then
        // carries head_image- followed by the user id.
        App.click(info.findViewById(R.id.myinfo_portrait_item));
        App.answer(DialogInterface.BUTTON_NEGATIVE);
        galleryAnswers(App.next());
        assertEquals(info.getString(R.string.error_portrait_update_success), ShadowToast.getTextOfLatestToast());
        assertTrue(me.getString("avatar_url"), me.getString("avatar_url").contains("head_image-" + me.getString("user_id")));
    }

    /**
     * A 16-digit id number is refused, while the 18-character one ending in X passes. With the
     * photo chosen, the submit still fails until a city is picked (two picks, province then city).
     * The stored row then has status 2 and the screen shows the checking state.
     */
    @Test
    public void nameAuthWithIdPhotoGoesToReview() throws Exception {
        JSONObject me = me("张三");
        Activity info = App.launch(MyInfoActivity.class, new Intent());
        App.click(info.findViewById(R.id.myinfo_nameauth_item));
        Activity auth = App.next();
        App.type(auth, R.id.nameauth_et_realname, "张三");
        App.type(auth, R.id.nameauth_et_id_number, "1101051949123100");
        App.click(auth.findViewById(R.id.nameauth_btn_submit));
        assertEquals(auth.getString(R.string.error_id_number_invalid), ShadowToast.getTextOfLatestToast());

        App.type(auth, R.id.nameauth_et_id_number, "11010519491231002X");
        App.click(auth.findViewById(R.id.nameauth_iv_idcard));
        App.answer(DialogInterface.BUTTON_NEGATIVE);
        galleryAnswers(App.next());
        App.click(auth.findViewById(R.id.nameauth_btn_submit));
        assertEquals(auth.getString(R.string.error_city_not_select), ShadowToast.getTextOfLatestToast());
        App.click(auth.findViewById(R.id.nameauth_city_item));
        App.pickItem(0);
        App.pickItem(0);
        App.click(auth.findViewById(R.id.nameauth_btn_submit));
        JSONObject row = Backend.store.find("name_auths", "user_id", me.getString("user_id"));
        assertEquals(2, row.getIntValue("auth_status"));
        assertEquals("11010519491231002X", row.getString("id_no"));
        assertTrue(App.show(auth).contains(auth.getString(R.string.mine_name_auth_checking)));
    }

    /**
     * Submitting with no photo first shows a dialog and, after its positive button, a toast. The
     * order id reaches the screen as EXTRA_KEY_ORDER_ID.
     */
    @Test
    public void orderPhotosUploadToQiniuThenSubmit() throws Exception {
        JSONObject me = me("张三");
        JSONObject order = order(me, 3000, 1, "粤B12345");
        Activity upload = App.launch(UploadCertificateActivity.class, new Intent().putExtra("EXTRA_KEY_ORDER_ID", order.getString("order_id")));
        App.click(upload.findViewById(R.id.btn_submit));
        App.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("请先上传证件照片", ShadowToast.getTextOfLatestToast());

        App.click(upload.findViewById(R.id.iv_idcard_1));
        App.answer(DialogInterface.BUTTON_NEGATIVE);
        // Unlike galleryAnswers, this answer carries the picture as an extra_key_image_path extra
        // instead of a data URI.
        Intent gallery = shadowOf(upload).getNextStartedActivityForResult().intent;
        shadowOf(upload).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().putExtra("extra_key_image_path", App.picture().getPath()));
        App.settle();
        assertEquals(upload.getString(R.string.error_upload_image_success), ShadowToast.getTextOfLatestToast());
        // The first slot uploads under license_driving-, the order id and slot index 0, and the
        // stored upload holds the image data.
        assertTrue(Backend.store.find("uploads", "key", "license_driving-" + order.getString("order_id") + "-0").containsKey("data"));

        // With one photo in, the submit passes, finishes the screen and records one licence
        // picture on the order.
        App.click(upload.findViewById(R.id.btn_submit));
        App.answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(upload.isFinishing());
        assertEquals(1, order.getIntValue("license_pictures"));
    }

    @Test
    public void provinceSelectAnswersTheTappedPrefix() {
        Activity select = App.launch(ProvinceSelectActivity.class, new Intent());
        ViewGroup grid = select.findViewById(R.id.mainprice_provinceview_province_grid);
        // Cell 2 of the grid's first row; the screen must answer RESULT_OK with exactly that
        // cell's text as extra_key_province.
        TextView cell = (TextView) ((ViewGroup) grid.getChildAt(0)).getChildAt(2);
        App.click(cell);
        // The result is set only after a short delay, hence the one-second wait before it is read.
        App.wait(Duration.ofSeconds(1));
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertEquals(cell.getText().toString(), shadowOf(select).getResultIntent().getStringExtra("extra_key_province"));
    }
}
