/*
 * Runs the advisor's screens under Robolectric against a local Backend that is started before each
 * test and stopped after it. Each test signs in through App.signIn. When certification matters, it
 * also writes a certified advisor record straight into Backend.store through certified(). Screens
 * are then driven with App.click and App.next. Checks are made both on the texts a user sees and
 * on the records the backend kept, read back through user() and demand(). The rows, first and
 * statuses helpers build list rows from each list's adapter, so a check does not depend on how
 * much of a list is laid out.
 */
package com.dorralia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dorralia.server.Backend;
import com.dorralia.ui.MainActivity;
import com.dorralia.ui.advisor.AdvisorAuthActivity;
import com.dorralia.ui.advisor.AdvisorCommentActivity;
import com.dorralia.ui.advisor.AdvisorEntryActivity;
import com.dorralia.ui.advisor.AdvisorOrderDetailActivity;
import com.dorralia.util.ApiClient;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The advisor's jobs: workspace, grabbing requests, tasks and their handling, certification, own page and comments. */
@RunWith(RobolectricTestRunner.class)
public class AdvisorTest {
    /**
     * Shared by App.signIn, certified() and user(). user() finds the signed-in record by this
     * number.
     */
    private static final String MOBILE = "13812345678";

    @Before
    public void startBackend() {
        App.startBackend();
    }

    @After
    public void stopBackend() {
        // App.stopBackend destroys the screens this test launched before stopping the backend.
        // Otherwise they would keep receiving the next test's events.
        App.stopBackend();
    }

    @Test
    public void workspaceOpensFromTheMinePageWithItsThreeTabs() throws Exception {
        App.signIn(MOBILE);
        Activity main = App.launch(MainActivity.class, new Intent());
        App.click(main.findViewById(R.id.navigate_btn_mine));
        App.click(main.findViewById(R.id.mine_advisor_item));
        Activity entry = App.next();
        assertTrue(entry instanceof AdvisorEntryActivity);
        // The user is not yet certified here, yet the grab list still loads all three open
        // requests.
        assertEquals(3, rows(entry, R.id.advisor_graborder_listview).size());
        App.click(entry.findViewById(R.id.advisor_navbtn_mytask));
        assertTrue(entry.findViewById(R.id.advisor_mytask_listview).isShown());
        App.click(entry.findViewById(R.id.advisor_navbtn_mypage));
        // Prints the page's texts to the test output. This makes the next assertion easier to read
        // when it fails.
        App.show(entry);
        assertTrue(App.texts(entry).contains("去认证"));
    }

    @Test
    public void openRequestsSortByMoneyOrTimeAndAGrabOpensTheTask() throws Exception {
        certified();
        Activity entry = App.launch(AdvisorEntryActivity.class, new Intent());
        // The list opens sorted by money, highest first.
        assertEquals(List.of("120", "80", "50"), first(rows(entry, R.id.advisor_graborder_listview)));
        // Time picked while a money page is still unread: the time order alone.
        entry.findViewById(R.id.advisor_graborder_radiobtn_order_by_money).performClick();
        App.answerWaiting();
        App.click(entry.findViewById(R.id.advisor_graborder_radiobtn_order_by_time));
        List<View> rows = rows(entry, R.id.advisor_graborder_listview);
        assertEquals(List.of("120", "50", "80"), first(rows));

        // The first row is the 120 request. App.answer confirms the dialog and returns its message
        // for the check.
        App.click(rows.get(0).findViewById(R.id.advisor_order_item_btn_grab_order));
        assertEquals(entry.getString(R.string.advisor_graborder_confirm_dialog_msg), App.answer(DialogInterface.BUTTON_POSITIVE));
        Activity detail = App.next();
        App.show(detail);
        assertTrue(detail instanceof AdvisorOrderDetailActivity);
        assertTrue(App.texts(detail).containsAll(List.of("GW202405010002", "待处理", "赏金：120元", "接单", "拒绝")));
        // The grab stores the signed-in user as gw_id on request 9002, so 9002 is the 120 request.
        assertEquals(user().getString("user_id"), demand("9002").getString("gw_id"));
    }

    @Test
    public void onlyACertifiedAdvisorGetsARequestAndOnlyWhileItIsOpen() throws Exception {
        App.signIn(MOBILE);
        Activity entry = App.launch(AdvisorEntryActivity.class, new Intent());
        // For an uncertified user a grab shows the not-passed dialog instead, and confirming it
        // opens the certification screen.
        App.click(rows(entry, R.id.advisor_graborder_listview).get(0).findViewById(R.id.advisor_order_item_btn_grab_order));
        assertEquals(entry.getString(R.string.advisor_auth_not_passed), App.answer(DialogInterface.BUTTON_POSITIVE));
        assertTrue(App.next() instanceof AdvisorAuthActivity);
        // The server refuses an uncertified grab too.
        ApiClient.getInstance().grabOrder("9002");
        App.settle();
        assertNull(demand("9002").getString("gw_id"));

        certified();
        entry = App.launch(AdvisorEntryActivity.class, new Intent());
        // Changed in the store after the list has loaded, so the row is still shown when its grab
        // button is tapped.
        demand("9002").put("gw_id", "20001"); // another advisor got it meanwhile
        App.click(rows(entry, R.id.advisor_graborder_listview).get(0).findViewById(R.id.advisor_order_item_btn_grab_order));
        App.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(entry.getString(R.string.advisor_graborder_grab_failed), ShadowToast.getTextOfLatestToast());
        // After the failed grab the list is reloaded without the taken request, and App.next
        // returning null shows no detail screen opened.
        assertEquals(List.of("80", "50"), first(rows(entry, R.id.advisor_graborder_listview)));
        assertNull(App.next());
    }

    @Test
    public void tasksByStateAreAcceptedRefusedWithAReasonOrDeletedOnceExpired() throws Exception {
        certified();
        // Settling after each grab stores the three tasks one at a time.
        for (String id : new String[] {"9001", "9002", "9003"}) {
            ApiClient.getInstance().grabOrder(id);
            App.settle();
        }
        Activity entry = App.launch(AdvisorEntryActivity.class, new Intent());
        App.click(entry.findViewById(R.id.advisor_navbtn_mytask));
        assertEquals(3, rows(entry, R.id.advisor_mytask_listview).size());

        // open taps the first my-task row whose texts include this request's content, and returns
        // the screen it starts.
        Activity detail = open(entry, "帮忙看看这份寿险保单的免责条款。");
        App.click(detail.findViewById(R.id.order_detail_btn_accept));
        assertTrue(App.texts(detail).contains("处理中"));
        // Once accepted, the refuse button is hidden, so a task in progress cannot be refused from
        // the screen.
        assertFalse(detail.findViewById(R.id.order_detail_btn_refuse).isShown());
        // Destroys the detail screen as Android would, so it stops listening before the next one
        // opens.
        back(detail, R.id.btn_back);

        detail = open(entry, "车辆追尾后保险公司定损偏低，想咨询如何理赔。");
        App.click(detail.findViewById(R.id.order_detail_btn_refuse));
        Dialog input = ShadowDialog.getLatestDialog();
        // An empty reason is refused with a toast, and the dialog stays open for a second try.
        App.click(input.findViewById(R.id.inputdialog_positive_btn));
        assertEquals("请输入拒绝理由", ShadowToast.getTextOfLatestToast());
        assertTrue(input.isShowing());
        ((EditText) input.findViewById(R.id.inputdialog_message)).setText("不在服务范围");
        App.click(input.findViewById(R.id.inputdialog_positive_btn));
        assertTrue(App.texts(detail).contains("已拒绝"));
        // The refused task is 9001, and the reason typed into the dialog is what the backend
        // stores.
        assertEquals("不在服务范围", demand("9001").getString("refuse_reason"));
        back(detail, R.id.btn_back);

        // Processing picked while the finished page is still unread: processing alone.
        entry.findViewById(R.id.advisor_mytask_radiobtn_finished).performClick();
        App.answerWaiting();
        App.click(entry.findViewById(R.id.advisor_mytask_radiobtn_processing));
        assertEquals(List.of("处理中"), statuses(entry));
        // Only the refused task counts as finished; the accepted one counts as processing.
        App.click(entry.findViewById(R.id.advisor_mytask_radiobtn_finished));
        assertEquals(List.of("已拒绝"), statuses(entry));

        // The customer's deadline passes before the advisor answers: the task lapses and can go.
        demand("9002").put("expire_time", "2000-01-01 00:00");
        App.click(entry.findViewById(R.id.advisor_mytask_radiobtn_tbd));
        assertEquals(List.of("已过期"), statuses(entry));
        detail = open(entry, "家里两个孩子，想配置一份合适的少儿医疗险。");
        // An expired task can no longer be accepted. Deleting it closes the detail screen, and
        // reloading the pending tab shows no rows.
        assertFalse(detail.findViewById(R.id.order_detail_btn_accept).isShown());
        App.click(detail.findViewById(R.id.order_detail_btn_delete));
        assertTrue(detail.isFinishing());
        App.click(entry.findViewById(R.id.advisor_mytask_radiobtn_tbd));
        assertEquals(0, rows(entry, R.id.advisor_mytask_listview).size());
    }

    @Test
    public void aTaskIsHandledOnceAndOnlyByItsAdvisor() throws Exception {
        certified();
        ApiClient.getInstance().grabOrder("9001");
        App.settle();
        // Status 2 with a null reason is refused by the backend, so the status stays at 0.
        ApiClient.getInstance().processAdvisorOrder("9001", 2, null); // refusing needs a reason
        App.settle();
        assertEquals(0, demand("9001").getIntValue("status"));
        // Status 1 accepts the task. The refusal and the delete that follow are both sent before
        // one settle, and the backend keeps status 1 with gw_deleted false.
        ApiClient.getInstance().processAdvisorOrder("9001", 1, null);
        App.settle();
        ApiClient.getInstance().processAdvisorOrder("9001", 2, "太忙");
        ApiClient.getInstance().deleteAdvisorOrder("9001"); // in progress: neither refused nor deleted
        App.settle();
        assertEquals(1, demand("9001").getIntValue("status"));
        assertFalse(demand("9001").getBooleanValue("gw_deleted"));

        // A different user now signs in, so the attempt to set status 6 comes from someone who is
        // not the task's advisor, and the status is unchanged.
        App.signIn("13900009999");
        ApiClient.getInstance().processAdvisorOrder("9001", 6, null);
        App.settle();
        assertEquals(1, demand("9001").getIntValue("status"));
    }

    @Test
    public void certificationWithPicturesIsCheckedSubmittedAndThenUnderReview() throws Exception {
        App.signIn(MOBILE);
        Activity entry = App.launch(AdvisorEntryActivity.class, new Intent());
        App.click(entry.findViewById(R.id.advisor_navbtn_mypage));
        App.click(entry.findViewById(R.id.advisor_mypage_btn_auth));
        Activity auth = App.next();
        assertTrue(auth instanceof AdvisorAuthActivity);

        // The checks run in order: with nothing filled in, the missing-skill toast comes first.
        // With two skills picked, the short introduction is refused next.
        App.click(auth.findViewById(R.id.advisor_auth_btn_submit));
        assertEquals(auth.getString(R.string.error_advisor_auth_skill_not_select), ShadowToast.getTextOfLatestToast());
        App.click(auth.findViewById(R.id.advisor_auth_claims_type_loss));
        App.click(auth.findViewById(R.id.advisor_auth_sales_type_car));
        EditText intro = auth.findViewById(R.id.advisor_auth_et_introduction);
        intro.setText("十年车险理赔经验");
        App.click(auth.findViewById(R.id.advisor_auth_btn_submit));
        assertEquals(auth.getString(R.string.error_advisor_auth_intro_too_short), ShadowToast.getTextOfLatestToast());

        ViewGroup grid = auth.findViewById(R.id.advisor_auth_attach_grid);
        // Each grid cell asks for confirmation and then starts a picker for a result. The test
        // answers that picker with the path of a picture file that App.picture creates.
        for (int i = 0; i < 2; i++) {
            App.click(grid.getChildAt(i));
            App.answer(DialogInterface.BUTTON_POSITIVE);
            ShadowActivity.IntentForResult pick = shadowOf(auth).getNextStartedActivityForResult();
            shadowOf(auth).receiveResult(pick.intent, Activity.RESULT_OK,
                    new Intent().putExtra("extra_key_image_path", App.picture().getPath()));
            App.settle();
        }
        // After two pictures the grid holds three children.
        assertEquals(3, grid.getChildCount());
        intro.setText("十年车险理赔经验，熟悉各家保险公司定损流程，帮您争取合理赔付。");
        App.click(auth.findViewById(R.id.advisor_auth_btn_submit));
        // After a valid submit, the submit button's text turns into the under-review label.
        assertEquals(auth.getString(R.string.mine_advisor_auth_checking),
                ((TextView) auth.findViewById(R.id.advisor_auth_btn_submit)).getText().toString());
        JSONObject advisor = Backend.store.find("advisors", "user_id", user().getString("user_id"));
        // The backend stores the two picked skills as "1001,2001" and keeps both pictures.
        assertEquals(1, advisor.getIntValue("role"));
        assertEquals("1001,2001", advisor.getString("gw_roles"));
        assertEquals(2, advisor.getJSONArray("pics").size());

        // Under review: no second application, and the page says so.
        ApiClient.getInstance().submitAdvisorAuthInfo("2007", intro.getText().toString(), new ArrayList<>());
        App.settle();
        assertEquals("1001,2001", advisor.getString("gw_roles"));
        entry = App.launch(AdvisorEntryActivity.class, new Intent());
        App.click(entry.findViewById(R.id.advisor_navbtn_mypage));
        // The workspace's own page disables the certify button and shows the under-review text.
        assertFalse(entry.findViewById(R.id.advisor_mypage_btn_auth).isEnabled());
        assertTrue(App.texts(entry).contains(entry.getString(R.string.advisor_mypage_auth_checking)));
    }

    @Test
    public void myPageSumsUpMyTasksAndCommentsFilterByRating() throws Exception {
        certified();
        String me = user().getString("user_id");
        // Each entry is a score, a comment text and a comment time for one finished demand.
        String[][] rated = {{"5", "非常专业，很快帮我拿到了理赔", "2024-05-03 10:00"},
                {"3", "回复有点慢", "2024-05-04 10:00"}, {"1", "没解决问题", "2024-05-02 10:00"}};
        for (String[] comment : rated) {
            // Ids come from Backend.store.nextId so they do not collide with the seeded requests.
            // These demands have status 6 and belong to this advisor, so they count as done and
            // rated.
            JSONObject demand = JSONObject.parseObject("{\"order_id\":\"" + Backend.store.nextId() + "\",\"pay\":\"60\",\"pics\":[],"
                    + "\"expire_time\":\"2000-01-01 00:00\",\"status\":6,\"realname\":\"客户\"}");
            demand.put("gw_id", me);
            demand.put("score", Integer.parseInt(comment[0]));
            demand.put("comment", comment[1]);
            demand.put("comment_time", comment[2]);
            Backend.store.table("demands").add(demand);
        }
        // Grabbing 9001 adds a fourth task that is not done. Three done out of four gives 75%, and
        // the scores (5 + 3 + 1) / 3 give 3.0.
        ApiClient.getInstance().grabOrder("9001");
        App.settle();

        Activity entry = App.launch(AdvisorEntryActivity.class, new Intent());
        App.click(entry.findViewById(R.id.advisor_navbtn_mypage));
        App.show(entry);
        // "男 / 35" comes from certified()'s sex and age, and the skill names from its gw_roles.
        // "回复有点慢" is the comment with the latest comment_time.
        assertTrue(App.texts(entry).containsAll(List.of("男 / 35", "3.0", "完成订单：3", "完成率：75%", "车损理赔、车险",
                "评价（3）", "回复有点慢")));

        App.click(entry.findViewById(R.id.advisor_mypage_comment_area));
        Activity comments = App.next();
        assertTrue(comments instanceof AdvisorCommentActivity);
        // Each row's first text is the customer's realname.
        assertEquals(List.of("客户", "客户", "客户"), first(rows(comments, R.id.advisor_comment_listview)));
        App.click(comments.findViewById(R.id.advisor_comment_radiobtn_good));
        assertTrue(App.texts(rows(comments, R.id.advisor_comment_listview).get(0)).contains("非常专业，很快帮我拿到了理赔"));
        // Bad picked while the neutral page is still unread: only the bad page is listed.
        comments.findViewById(R.id.advisor_comment_radiobtn_neutral).performClick();
        App.answerWaiting();
        App.click(comments.findViewById(R.id.advisor_comment_radiobtn_bad));
        List<View> bad = rows(comments, R.id.advisor_comment_listview);
        assertEquals(1, bad.size());
        assertTrue(App.texts(bad.get(0)).contains("没解决问题"));
    }

    /** Leaves a screen by its back button, as a user does: finished, it goes. */
    private void back(Activity screen, int button) {
        // The screen must be finishing after the tap. The controller then drives it through pause,
        // stop and destroy, so it stops receiving events.
        App.click(screen.findViewById(button));
        assertTrue(screen.isFinishing());
        App.controller(screen).pause().stop().destroy();
    }

    /** Signs in as an advisor the operator has certified. */
    private static void certified() {
        // Role 3 and the two skill codes make the user a certified advisor. removeIf drops any
        // earlier record for this user, so calling this twice leaves one record.
        App.signIn(MOBILE);
        JSONObject advisor = JSONObject.parseObject("{\"role\":3,\"gw_intro\":\"十年车险理赔经验\",\"gw_roles\":\"1001,2001\","
                + "\"pics\":[],\"sex\":\"男\",\"age\":35}");
        advisor.put("gw_id", user().getString("user_id"));
        advisor.put("user_id", user().getString("user_id"));
        Backend.store.table("advisors").removeIf(a -> a.getString("user_id").equals(advisor.getString("user_id")));
        Backend.store.table("advisors").add(advisor);
    }

    private static JSONObject user() {
        // Null until App.signIn has stored a user with this number.
        return Backend.store.find("users", "mobile", MOBILE);
    }

    private static JSONObject demand(String id) {
        return Backend.store.find("demands", "order_id", id);
    }

    /** Opens the task whose request reads content from the my-task list, as a tap on its row does. */
    private Activity open(Activity entry, String content) throws Exception {
        for (View row : rows(entry, R.id.advisor_mytask_listview)) {
            if (App.texts(row).contains(content)) {
                App.click(row);
                return App.next();
            }
        }
        // Fails the test when no row holds the text, instead of returning null.
        throw new AssertionError("no task " + content);
    }

    private static List<String> statuses(Activity entry) {
        List<String> statuses = new ArrayList<>();
        for (View row : rows(entry, R.id.advisor_mytask_listview)) {
            statuses.add(((TextView) row.findViewById(R.id.advisor_mytask_item_tv_orderstatus)).getText().toString());
        }
        return statuses;
    }

    /** The rows a list's own adapter makes (footer left out). */
    private static List<View> rows(Activity activity, int id) {
        // Rows are built by the adapter through App.row, so rows outside the visible area count
        // too, while headers and footers are left out.
        ListView list = activity.findViewById(id);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < App.rows(list); i++) {
            rows.add(App.row(list, i));
        }
        return rows;
    }

    private static List<String> first(List<View> rows) {
        List<String> first = new ArrayList<>();
        for (View row : rows) {
            // Takes each row's first visible text. A row with no text makes get(0) throw.
            first.add(App.texts(row).get(0));
        }
        return first;
    }
}
