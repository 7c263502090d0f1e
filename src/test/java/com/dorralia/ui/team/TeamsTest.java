/*
 * Robolectric tests that drive the team screens against an in-process backend. The static helpers
 * write rows straight into Backend.store tables (users, groups, members, orders, name_auths), with
 * ids from Backend.store.nextId() and timestamps from NOW. Each test then launches an activity
 * through App, clicks views and follows App.next to the screen that opens. It checks the shown
 * text, the latest toast, and the stored rows. Many asserts read back the very JSONObject a helper
 * stored, so a screen's update must change that object in the store for the test to see it.
 */
package com.dorralia.ui.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dorralia.App;
import com.dorralia.R;
import com.dorralia.model2.TeamInfo2;
import com.dorralia.server.Backend;
import com.dorralia.ui.ShareActivity;
import com.dorralia.ui.team.notice.TeamNoticeActivity;
import com.dorralia.ui.team.notice.TeamNoticeDetailActivity;

import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The team screens: guide, create, search and join, detail, quit, the leader's screens, notices, invites. */
@RunWith(RobolectricTestRunner.class)
public class TeamsTest {
    /**
     * Formatted once when the class loads, so every row a helper creates in a run carries the same
     * timestamp down to the second.
     */
    private static final String NOW = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

    @Before
    public void startBackend() {
        App.startBackend();
    }

    @After
    public void stopBackend() {
        App.stopBackend();
    }

    /** Signs in as the user of this mobile and names him. */
    private static JSONObject me(String mobile, String name) {
        // The signed-in user object is renamed in place, and later tests compare against this
        // name, for example "张三" in the quit applicant list.
        JSONObject user = App.signIn(mobile);
        user.put("realname", name);
        return user;
    }

    /** Three recommended users and an order, as the team rule asks, and a name authentication in this state. */
    private static JSONObject founderAuth(JSONObject me, String realName, int status) {
        // Three users with me as recommender and one paid order of 3000 are the conditions the
        // guide test checks before it enables the create button.
        for (String name : new String[] {"甲", "乙", "丙"}) {
            user(name, me);
        }
        order(me, 3000);
        JSONObject auth = new JSONObject();
        auth.put("user_id", me.getString("user_id"));
        auth.put("real_name", realName);
        auth.put("id_no", "440301199001011234");
        auth.put("auth_status", status);
        // Stored as is, so a test can change the returned auth later (province, photo) and the
        // create form reads the changed row.
        Backend.store.table("name_auths").add(auth);
        return auth;
    }

    /** Another user, as his own sign-in would have stored him. */
    private static JSONObject user(String name, JSONObject recommender) {
        JSONObject user = new JSONObject();
        user.put("user_id", Backend.store.nextId());
        // The mobile is "139", the id, and enough zeros to make eight characters. Id "7" gives
        // "13970000" and id "12" gives "13912000". An id longer than five characters makes
        // substring throw.
        user.put("mobile", "139" + user.getString("user_id") + "0000".substring(user.getString("user_id").length() - 1));
        user.put("realname", name);
        user.put("avatar_url", "");
        // An empty string rather than null marks a user with no recommender.
        user.put("recommender_id", recommender == null ? "" : recommender.getString("user_id"));
        Backend.store.table("users").add(user);
        return user;
    }

    /** A team the operator has passed, with members (or, with state "applying"/"quitting", such requests). */
    private static JSONObject team(JSONObject leader, String name, String state, JSONObject... members) {
        JSONObject team = new JSONObject();
        team.put("group_id", Backend.store.nextId());
        team.put("user_id", leader.getString("user_id"));
        team.put("desig", name);
        // Only the slogan and create_time get values (the name plus "口号", and NOW). Pic, detail
        // and parent_group_id are empty strings, which a test may overwrite, as the sub-team test
        // does with parent_group_id.
        for (String key : new String[] {"slogan", "detail", "pic", "parent_group_id", "create_time"}) {
            team.put(key, key.equals("slogan") ? name + "口号" : key.equals("create_time") ? NOW : "");
        }
        team.put("province", "广东");
        team.put("city", "深圳");
        team.put("status", 5);
        Backend.store.table("groups").add(team);
        // Every listed member gets the same state, with the leader as invitor. Tests that need a
        // mix add rows afterwards with join().
        for (JSONObject member : members) {
            join(team, member, state, leader);
        }
        return team;
    }

    private static void join(JSONObject team, JSONObject user, String state, JSONObject invitor) {
        JSONObject member = new JSONObject();
        member.put("group_id", team.getString("group_id"));
        member.put("user_id", user.getString("user_id"));
        member.put("invitor_id", invitor.getString("user_id"));
        member.put("state", state);
        // Only a "quitting" row gets a preset reason. The quit test checks that submitting the
        // form replaces it with the reason picked on screen.
        member.put("quit_reason", state.equals("quitting") ? "其他原因" : "");
        member.put("create_time", NOW);
        Backend.store.table("members").add(member);
    }

    private static JSONObject order(JSONObject user, double premium) {
        JSONObject order = new JSONObject();
        order.put("order_id", Backend.store.nextId());
        order.put("user_id", user.getString("user_id"));
        order.put("total_premium", premium);
        // Orders are stored as already paid, which is what the guide, the ranking and the results
        // screens count.
        order.put("paid", 1);
        order.put("update_time", NOW);
        Backend.store.table("orders").add(order);
        return order;
    }

    private static JSONObject member(String userId) {
        // Returns one members row for this user, or null once the row is gone, which is how the
        // quit approval is checked.
        return Backend.store.find("members", "user_id", userId);
    }

    private static <T extends Activity> T open(Class<T> type, String teamId, int role) {
        // The role number and the team id go into the TeamInfo2 extra under the key the team
        // screens read. Tests pass 2 when a member opens the detail and 5 for the leader's
        // screens.
        return App.launch(type, new Intent().putExtra("extra_key_personal_team_info", new TeamInfo2(role, teamId)));
    }

    @Test
    public void guideShowsTheTasksLeftAndOpensTeamSearch() {
        JSONObject me = me("13800000001", "张三");
        user("甲", me);
        user("乙", me);
        Activity guide = App.launch(TeamGuideActivity.class, new Intent());
        String shown = App.show(guide);
        // With two recommended users and no order the guide shows one recommendation and one order
        // still missing. The message is passed as the assert text so a failure prints the whole
        // screen.
        assertTrue(shown, shown.contains("还需推荐1人") && shown.contains("还需成交1单"));
        assertFalse(guide.findViewById(R.id.team_guide_btn_create).isEnabled());

        user("丙", me);
        order(me, 3000);
        // Launched again so the new guide reads the third user and the order. The earlier instance
        // was built from the old rows.
        guide = App.launch(TeamGuideActivity.class, new Intent());
        assertTrue(App.show(guide).contains("已完成"));
        assertTrue(guide.findViewById(R.id.team_guide_btn_create).isEnabled());
        App.click(guide.findViewById(R.id.team_guide_btn_join));
        App.next(SearchTeamActivity.class);
    }

    @Test
    public void searchTeamsAndAskToJoin() {
        JSONObject leader = user("李队长", null);
        team(leader, "飞鹰队", "member");
        team(user("王队长", null), "飞龙队", "member");
        team(user("赵队长", null), "猛虎队", "member");
        JSONObject me = me("13800000002", "张三");
        Activity search = App.launch(SearchTeamActivity.class, new Intent());
        App.click(search.findViewById(R.id.search_team_btn_search));
        // An empty keyword only raises a toast; no search is made.
        assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());

        ((EditText) search.findViewById(R.id.search_team_et_search)).setText("飞");
        App.click(search.findViewById(R.id.search_team_btn_search));
        String shown = App.show(search);
        // The keyword "飞" matches two of the three team names, so the search is a substring match
        // on the name.
        assertTrue(shown, shown.contains("飞鹰队") && shown.contains("飞龙队") && !shown.contains("猛虎队"));
        android.view.ViewGroup rows = search.findViewById(R.id.search_team_result_container);
        // The first result row is 飞鹰队, the team stored first, as the detail assert below shows.
        App.click(rows.getChildAt(0));
        Activity detail = App.next(TeamDetailActivity.class);
        assertTrue(App.show(detail).contains("飞鹰队"));
        App.click(detail.findViewById(R.id.teamdetail_btn_join));
        assertEquals("申请已发送", ShadowToast.getTextOfLatestToast());
        // Asking to join writes an "applying" row rather than a member row, and the detail
        // switches to its checking button.
        assertEquals("applying", member(me.getString("user_id")).getString("state"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.teamdetail_btn_checking).getVisibility());

        // Asked once: a second request is refused.
        App.click(detail.findViewById(R.id.teamdetail_btn_join));
        assertEquals("您已加入团队或正在申请中", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void joinTheRecommendersTeamAtOnce() {
        JSONObject leader = user("李队长", null);
        JSONObject team = team(leader, "飞鹰队", "member");
        JSONObject me = me("13800000003", "张三");
        // The recommender is set on the signed-in user after sign-in. The guide's
        // join-referee-team button and the instant membership below hold only if the guide reads
        // this recommender.
        me.put("recommender_id", leader.getString("user_id"));
        Activity guide = App.launch(TeamGuideActivity.class, new Intent());
        View join = guide.findViewById(R.id.btn_join_referee_team);
        assertEquals(View.VISIBLE, join.getVisibility());
        App.click(join);
        Activity detail = App.next(TeamDetailActivity.class);
        assertTrue(App.show(detail).contains("飞鹰队"));
        // Unlike a search join, joining the recommender's team gives the "member" state at once,
        // in the leader's group.
        assertEquals("member", member(me.getString("user_id")).getString("state"));
        assertEquals(team.getString("group_id"), member(me.getString("user_id")).getString("group_id"));
    }

    @Test
    public void memberSeesTheTeamRankingAndInvitees() {
        JSONObject leader = user("李队长", null);
        JSONObject me = me("13800000004", "张三");
        JSONObject a = user("甲", null);
        JSONObject b = user("乙", null);
        JSONObject team = team(leader, "飞鹰队", "member", me, a, b);
        // The rows were created with the leader as invitor. Rewriting 甲 and 乙 to me is what puts
        // them on my invitee list.
        member(a.getString("user_id")).put("invitor_id", me.getString("user_id"));
        member(b.getString("user_id")).put("invitor_id", me.getString("user_id"));
        order(a, 50000);
        order(b, 20000);
        order(me, 10000);
        Activity detail = open(TeamDetailActivity.class, team.getString("group_id"), 2);
        String shown = App.show(detail);
        // "3名队员" counts me, 甲 and 乙. The leader owns the group and has no member row of his own.
        assertTrue(shown, shown.contains("飞鹰队") && shown.contains("3名队员") && shown.contains("李队长"));

        App.click(detail.findViewById(R.id.teamdetail_rank_item));
        shown = App.show(App.next(TeamPremiumRankActivity.class));
        // The premiums 50000, 20000 and 10000 give 甲 first, 乙 second and me "第3名".
        assertTrue(shown, shown.indexOf("甲") < shown.indexOf("乙") && shown.contains("第3名"));

        App.click(detail.findViewById(R.id.teamdetail_my_invite_item));
        Activity invitees = App.next(MyInviteActivity.class);
        // The adapter holds one entry more than the two invitees, hence the minus one.
        assertEquals(2, ((ListView) invitees.findViewById(R.id.listview)).getAdapter().getCount() - 1);
        shown = String.join(" | ", App.texts(invitees)) + ((TextView) App.row(invitees.findViewById(R.id.listview), 0)
                .findViewById(R.id.memberlist_item_name)).getText();
        assertTrue(shown, shown.contains("甲") || shown.contains("乙"));

        App.click(detail.findViewById(R.id.btn_invite));
        Activity share = App.next(ShareActivity.class);
        // The invite link the share screen uses carries this group's id.
        assertTrue(com.dorralia.util.ApiClient.getInstance().getInviteUrl().contains("group_id=" + team.getString("group_id")));
        App.click(share.findViewById(R.id.share_area_qrcode));
        assertTrue(share.isFinishing());
        // The QR popup is read from the detail activity's private field by reflection. Picking the
        // QR area finishes the share screen and shows the team name in that popup.
        PopupWindow qr = ReflectionHelpers.getField(detail, "qrPopup");
        assertTrue(qr.isShowing());
        assertEquals("飞鹰队", ((TextView) qr.getContentView().findViewById(R.id.myinfo_popup_tv_name)).getText().toString());
    }

    @Test
    public void memberAppliesToQuitAndTheLeaderAgrees() {
        JSONObject leader = user("李队长", null);
        JSONObject me = me("13800000005", "张三");
        JSONObject team = team(leader, "飞鹰队", "member", me);
        Activity detail = open(TeamDetailActivity.class, team.getString("group_id"), 2);
        App.click(detail.findViewById(R.id.teamdetail_others_item));
        Activity others = App.next(TeamDetailOthersActivity.class);
        App.click(others.findViewById(R.id.item_quit));
        Activity quit = App.next(QuitTeamActivity.class);
        App.click(quit.findViewById(R.id.rb_reason_1));
        App.click(quit.findViewById(R.id.btn_submit));
        App.next(QuitTeamCheckingActivity.class);
        assertEquals("quitting", member(me.getString("user_id")).getString("state"));
        // rb_reason_1 stores the reason text "想加入其他团队" in place of the preset "其他原因".
        assertEquals("想加入其他团队", member(me.getString("user_id")).getString("quit_reason"));

        // Asked again: the progress screen, not the form.
        App.click(others.findViewById(R.id.item_quit));
        App.next(QuitTeamCheckingActivity.class);

        // The leader's stored row gets a mobile so that App.signIn with it signs in as him. His
        // screens then act as the team owner.
        leader.put("mobile", "13800000006");
        App.signIn("13800000006");
        Activity list = open(QuitTeamApplicantListActivity.class, team.getString("group_id"), 5);
        View row = App.row(list.findViewById(R.id.listview), 0);
        assertEquals("张三", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        App.click(row.findViewById(R.id.btn_approve));
        // Approving the quit deletes the member row; it is not kept with a new state.
        assertEquals(null, member(me.getString("user_id")));
    }

    @Test
    public void leaderDashboardEditAndApplicants() {
        JSONObject leader = me("13800000007", "李队长");
        JSONObject a = user("甲", null);
        JSONObject b = user("乙", null);
        // 甲 and 乙 are stored as applicants and 丙 as a member. The dashboard counts only the two
        // "applying" rows as pending.
        JSONObject team = team(leader, "飞鹰队", "applying", a, b);
        join(team, user("丙", null), "member", leader);
        Activity manage = open(TeamManageActivity.class, team.getString("group_id"), 5);
        String shown = App.show(manage);
        assertTrue(shown, shown.contains("飞鹰队") && shown.contains("2条待处理申请") && shown.contains("王经理"));

        App.click(manage.findViewById(R.id.teammanage_item_edit));
        Activity edit = App.next(TeamInfoEditActivity.class);
        ((EditText) edit.findViewById(R.id.teamedit_et_slogan)).setText("一起飞");
        App.click(edit.findViewById(R.id.teamedit_btn_submit));
        assertEquals("更新成功", ShadowToast.getTextOfLatestToast());
        // The edit screen writes the new slogan onto the stored group row, which is the same
        // object as team here.
        assertEquals("一起飞", team.getString("slogan"));

        App.click(manage.findViewById(R.id.new_applicant_hint_item));
        Activity applicants = App.next(ApplicantListActivity.class);
        assertEquals(2, ((ListView) applicants.findViewById(R.id.listview)).getAdapter().getCount() - 1);
        // Row 0 is clicked twice. After 甲 is agreed to he leaves the pending list, so the second
        // click on row 0 ignores 乙, as the two state asserts require.
        App.click(App.row(applicants.findViewById(R.id.listview), 0).findViewById(R.id.btn_agree));
        App.click(App.row(applicants.findViewById(R.id.listview), 0).findViewById(R.id.btn_ignore));
        assertEquals("member", member(a.getString("user_id")).getString("state"));
        // Ignoring keeps the row with state "refused" instead of deleting it.
        assertEquals("refused", member(b.getString("user_id")).getString("state"));
    }

    @Test
    public void leaderListsRanksAndSearchesMembers() {
        JSONObject leader = me("13800000008", "李队长");
        JSONObject a = user("甲", null);
        JSONObject b = user("乙", null);
        JSONObject c = user("丙", null);
        JSONObject team = team(leader, "飞鹰队", "member", a, b);
        // 丙's invitor is 甲, not the leader. The inviter search below relies on this.
        join(team, c, "member", a);
        order(b, 9000);
        Activity manage = open(TeamManageActivity.class, team.getString("group_id"), 5);
        App.click(manage.findViewById(R.id.teammanage_item_member_list));
        Activity members = App.next(MemberListActivity.class);
        ListView list = members.findViewById(R.id.memberlist_listview);
        // The list shows all three member rows; the leader has none.
        assertEquals(3, App.rows(list));
        // By join time picked while the premium ranking is still unread: the join order.
        App.click(members.findViewById(R.id.item_rank));
        ViewGroup ranks = (ViewGroup) App.popup();
        ranks.getChildAt(1).performClick();
        App.answerWaiting();
        ranks.getChildAt(0).performClick();
        App.settle();
        // 乙 has the only order (9000), so a premium sort would put 乙 first. 甲 first shows the join
        // order held.
        assertEquals("甲", App.rowTexts(list, 0).get(0));

        Activity search = App.launch(SearchMemberActivity.class, new Intent());
        // The first search click, made with an empty keyword, is not checked; the search that
        // counts follows the typed name and the inviter type.
        App.click(search.findViewById(R.id.search_teammember_btn_search));
        ((EditText) search.findViewById(R.id.search_teammember_et_search)).setText("甲");
        App.click(search.findViewById(R.id.search_type_inviter_name));
        // By inviter: 丙, whom 甲 brought in, and not 甲 and 乙, whom the leader did.
        ListView found = search.findViewById(R.id.search_teammember_listview);
        assertEquals(1, App.rows(found));
        assertEquals("丙", App.rowTexts(found, 0).get(0));
    }

    @Test
    public void leaderSeesSubTeamsAndRecentResults() {
        JSONObject leader = me("13800000009", "李队长");
        JSONObject a = user("甲", null);
        JSONObject team = team(leader, "飞鹰队", "member", a);
        JSONObject sub = team(a, "小鹰队", "member", user("乙", null));
        // Linked to the parent after team() stored it with an empty parent_group_id. The sub-team
        // list then finds 小鹰队 under the leader's team.
        sub.put("parent_group_id", team.getString("group_id"));
        String yesterday = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 24 * 3600 * 1000));
        // The order's time is moved back one day so it falls in the window of the recent-results
        // screen.
        order(a, 8000).put("update_time", yesterday);
        Activity subs = App.launch(SubTeamListActivity.class, new Intent());
        View row = App.row(subs.findViewById(R.id.subteam_listview), 0);
        assertEquals("小鹰队", ((TextView) row.findViewById(R.id.subteam_item_name)).getText().toString());

        // Yesterday's results: the team's paid premium, and the member's order.
        Activity results = open(TeamRecentResultsActivity.class, team.getString("group_id"), 5);
        assertEquals("￥8000 / 0 人", ((TextView) results.findViewById(R.id.tv_results)).getText().toString());
        // The premium shows as "8000.0" in the row, the double's string form, while the summary
        // line shows the whole number "8000".
        assertEquals(List.of("甲", yesterday, "8000.0"), App.rowTexts(results.findViewById(R.id.lv_team), 0));
    }

    @Test
    public void leaderPublishesANotice() {
        JSONObject leader = me("13800000010", "李队长");
        team(leader, "飞鹰队", "member", user("甲", null));
        Activity notices = App.launch(TeamNoticeActivity.class, new Intent().putExtra("Team_Name", "飞鹰队"));
        App.click(notices.findViewById(R.id.btn_right));
        Activity compose = App.next(TeamNoticeDetailActivity.class);
        App.click(compose.findViewById(R.id.btn_submit));
        // Submitting empty content is refused with a toast and stores nothing, so after the next
        // submit the new notice is the first stored row.
        assertEquals("公告内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) compose.findViewById(R.id.et_content)).setText("周五开会");
        App.click(compose.findViewById(R.id.btn_submit));
        List<JSONObject> stored = Backend.store.table("team_notices");
        assertEquals("周五开会", stored.get(0).getString("content"));

        // Reopened so the list is read again and shows the new notice.
        notices = App.launch(TeamNoticeActivity.class, new Intent().putExtra("Team_Name", "飞鹰队"));
        assertTrue(App.show(notices).contains("周五开会"));
    }

    @Test
    public void leaderInvitesRecommendedUsers() {
        JSONObject leader = me("13800000011", "李队长");
        JSONObject team = team(leader, "飞鹰队", "member");
        JSONObject a = user("甲", leader);
        user("乙", leader);
        JSONObject c = user("丙", leader);
        // Eleven recommended users in all: 甲, 乙, 丙 and 丁0 to 丁7. The first page shows ten of them.
        for (int i = 0; i < 8; i++) {
            user("丁" + i, leader);
        }
        Activity invite = open(TeamInviteActivity.class, team.getString("group_id"), 5);
        ListView list = invite.findViewById(R.id.listview);
        assertEquals(10, App.rows(list));
        // One contact left out, then the list comes to rest on its footer twice before the next page is read.
        App.click(App.rowOnScreen(list, 2));
        list.setSelection(list.getCount() - 1);
        // The idle scroll state is sent twice with the footer selected. The assert after
        // App.settle expects the eleventh contact to be loaded only after this.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        App.settle();
        assertEquals(11, App.rows(list));
        // Eleven contacts minus 丙 leaves 10, which the button shows and which becomes the number
        // of invites stored.
        assertEquals("发送邀请（10）", ((TextView) invite.findViewById(R.id.btn_invite)).getText().toString());
        App.click(invite.findViewById(R.id.btn_invite));
        assertEquals(10, Backend.store.table("team_invites").size());
        assertTrue(Backend.store.table("team_invites").stream().noneMatch(sent -> sent.getString("user_id").equals(c.getString("user_id"))));
        // Invites are stored in list order, so the first one goes to 甲.
        assertEquals(a.getString("user_id"), Backend.store.table("team_invites").get(0).getString("user_id"));
    }

    @Test
    public void recommendATeamLeaderByShare() {
        JSONObject me = me("13800000012", "张三");
        Activity share = App.launch(RecommendTeamLeaderActivity.class, new Intent().putExtra("EXTRA_KEY_URL",
                "http://local_popleadershare20151106.html/?user_id=" + me.getString("user_id") + "&real_name=%E5%BC%A0%E4%B8%89"));
        App.click(share.findViewById(R.id.share_area_wechat));
        Intent wechat = App.next(com.dorralia.wxapi.WXShareEntryActivity.class).getIntent();
        // The WeChat share link puts the same id under "identify", and the description carries the
        // name.
        assertTrue(wechat.getStringExtra("EXTRA_KEY_SHARE_WECHAT_URL").contains("identify=" + me.getString("user_id")));
        assertTrue(wechat.getStringExtra("EXTRA_KEY_SHARE_WECHAT_DESCRIPTION").contains("张三"));
    }

    @Test
    public void createATeamWithPassedNameAuthThenItIsChecked() {
        JSONObject me = me("13800000013", "张三");
        // A passed name authentication, which the guide fetches before it opens the form.
        founderAuth(me, "张三", 3);
        Activity guide = App.launch(TeamGuideActivity.class, new Intent());
        App.click(guide.findViewById(R.id.team_guide_btn_create));
        Activity create = App.next(CreateTeamActivity.class);
        // A passed authentication fills in the real name and locks the field.
        assertFalse(create.findViewById(R.id.et_realname).isEnabled());
        App.type(create, R.id.et_company, "平");
        App.click(create.findViewById(R.id.btn_next_step));
        // A one-character company name gets the same toast as an empty one, so the form wants more
        // than one character.
        assertEquals("请输入公司名称", ShadowToast.getTextOfLatestToast());
        App.type(create, R.id.et_company, "平安保险");
        App.type(create, R.id.et_job_title, "经理");
        // Item 1 of the work-year picker is stored as "1-3年" on the new group.
        App.pick(create.findViewById(R.id.work_year_item), 1);
        App.click(create.findViewById(R.id.btn_next_step));
        assertEquals(View.VISIBLE, create.findViewById(R.id.step2_area).getVisibility());
        App.click(create.findViewById(R.id.btn_submit));
        assertEquals("请输入团队名称", ShadowToast.getTextOfLatestToast());
        App.type(create, R.id.et_team_name, "飞鹰队");
        App.type(create, R.id.et_slogan, "一起飞");
        App.click(create.findViewById(R.id.btn_submit));
        App.next(CreateTeamCheckingActivity.class);
        JSONObject team = Backend.store.find("groups", "user_id", me.getString("user_id"));
        // The new group gets status 4, not the 5 that team() gives to teams ready to join.
        assertEquals(4, team.getIntValue("status"));
        assertEquals("1-3年", team.getString("work_year"));

    }

    @Test
    public void createAfterRefusedNameAuthSendsTheCorrectedName() throws Exception {
        JSONObject me = me("13800000015", "张三");
        // A refused name authentication under a misspelt name, its photo kept by the server.
        JSONObject auth = founderAuth(me, "张山", 4);
        auth.put("province", "广东");
        auth.put("city", "深圳");
        auth.put("id_no_pic", "idcard_1.jpg");
        // The stored image_data is the base64 of the picture file App supplies. The form counts it
        // as an already chosen ID photo.
        auth.put("image_data", Base64.getEncoder().encodeToString(Files.readAllBytes(App.picture().toPath())));
        Activity guide = App.launch(TeamGuideActivity.class, new Intent());
        App.click(guide.findViewById(R.id.team_guide_btn_create));
        Activity create = App.next(CreateTeamActivity.class);
        // The photo fetched from the server counts as chosen.
        App.type(create, R.id.et_realname, "张三");
        App.type(create, R.id.et_company, "平安保险");
        App.type(create, R.id.et_job_title, "经理");
        App.pick(create.findViewById(R.id.work_year_item), 1);
        App.click(create.findViewById(R.id.btn_next_step));
        assertEquals(View.VISIBLE, create.findViewById(R.id.step2_area).getVisibility());
        App.type(create, R.id.et_team_name, "猎豹队");
        App.click(create.findViewById(R.id.btn_submit));
        App.next(CreateTeamCheckingActivity.class);
        // Submitting with the corrected name writes it onto both the auth row and the user row.
        assertEquals("张三", auth.getString("real_name"));
        assertEquals("张三", me.getString("realname"));
    }

    @Test
    public void createIsRefusedWithTooFewRecommendations() {
        // Signed in with no recommended users and no orders. Next on the intro screen is refused
        // with a dialog and opens no form.
        me("13800000014", "张三");
        Activity intro = App.launch(CreateTeamIntroActivity.class, new Intent());
        App.click(intro.findViewById(R.id.createteam_intro_btn_next));
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's texts are read from its window's decor view, so the message is checked
        // wherever the dialog layout places it.
        List<String> texts = App.texts(dialog.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("推荐人数不足3人"));
    }
}
