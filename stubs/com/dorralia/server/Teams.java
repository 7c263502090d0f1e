// Backend stand-in: teams (create, search, join, quit, review, edit), members and their premiums,
// month ranks, invites of recommended users, sub-team leaders, recent results and team notices.
package com.dorralia.server;

import static com.dorralia.server.Backend.on;
import static com.dorralia.server.Backend.store;

import com.alibaba.fastjson.JSONObject;
import com.dorralia.server.Backend.Call;
import com.dorralia.server.Backend.Paged;
import com.dorralia.server.Backend.Refusal;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

class Teams {
    // Team "status" is its leader's role: 4 checking (the operator reviews it), 5 passed, 6 refused.
    // Member "state": applying (role 1), member (2), refused (3), quitting (8).
    static final int CHECKING = 4, PASSED = 5, FAILED = 6;
    // return_codes the create-team check names (recommendations, orders) and a join passed at once.
    static final int FEW_RECOMMENDS = 2001, FEW_ORDERS = 2007, AUTO_PASSED = 1;
    static final String[] QUIT_REASONS = {"团队不适合我", "想加入其他团队", "其他原因"};

    static void register() {
        on("/php2/group/query_role.php", call -> {
            JSONObject user = call.user();
            JSONObject own = ownTeam(user);
            JSONObject member = membership(user);
            JSONObject role = new JSONObject(true);
            role.put("role", roleOf(user));
            role.put("group_id", own != null && own.getIntValue("status") != FAILED ? own.getString("group_id")
                    : member != null ? member.getString("group_id") : "0");
            role.put("should_show_invite", own != null ? candidates(user).size() : 0);
            JSONObject recommender = store.find("users", "user_id", user.getString("recommender_id"));
            JSONObject team = recommender == null ? null : ownTeam(recommender);
            boolean free = List.of(0, 3, 6).contains(roleOf(user));
            role.put("can_join_recommender_group", free && team != null && team.getIntValue("status") == PASSED ? 1 : 0);
            role.put("recommender_group_info", Map.of("recommender_name", recommender == null ? "" : recommender.getString("realname"),
                    "recommender_group_id", team == null ? "" : team.getString("group_id")));
            return role;
        });
        on("/php2/group/explain_right.php", call -> {
            JSONObject user = call.user();
            JSONObject rule = rule().clone();
            rule.put("cur_recommender_cnt", recommended(user).size());
            rule.put("cur_order_num", orders(user.getString("user_id"), daysAgo(rule.getIntValue("days_cal_orders"))).size());
            return rule;
        });
        on("/php2/group/check_right.php", call -> {
            mayCreate(call.user());
            return null;
        });
        on("/php2/group/try_create_group.php", call -> {
            JSONObject user = call.user();
            mayCreate(user);
            String name = call.param("desig").trim();
            if (name.isEmpty() || call.param("realname").trim().isEmpty()) {
                throw new Refusal(Backend.BAD_PARAM, name.isEmpty() ? "请填写团队名称" : "请填写真实姓名");
            }
            for (JSONObject team : store.table("groups")) {
                if (team.getString("desig").equals(name) && team.getIntValue("status") != FAILED) {
                    throw new Refusal(Backend.DENIED, "团队名称已存在");
                }
            }
            JSONObject own = ownTeam(user);
            if (own != null) {
                store.table("groups").remove(own);
            }
            JSONObject member = membership(user);
            JSONObject team = new JSONObject(true);
            team.put("group_id", store.nextId());
            team.put("user_id", user.getString("user_id"));
            team.put("status", CHECKING);
            // A member who leads a team of his own makes it a sub-team of the team he is in.
            team.put("parent_group_id", member != null && member.getString("state").equals("member") ? member.getString("group_id") : "");
            for (String key : new String[] {"desig", "slogan", "detail", "pic", "province", "city", "company", "job_title", "work_year"}) {
                team.put(key, call.param(key));
            }
            team.put("create_time", now());
            team.put("hide_real_name", 0);
            team.put("hide_mobile", 0);
            user.put("realname", call.param("realname"));
            store.table("groups").add(team);
            return null;
        });
        on("/php2/group/update_list.php", call -> {
            JSONObject team = led(call.user());
            if (!team.getString("group_id").equals(call.param("group_id"))) {
                throw new Refusal(Backend.DENIED, "只能修改自己的团队");
            }
            for (String key : new String[] {"slogan", "detail", "hide_real_name", "hide_mobile"}) {
                team.put(key, call.param(key));
            }
            if (!call.param("pic").isEmpty()) {
                team.put("pic", call.param("pic"));
            }
            return null;
        });
        on("/php2/group/query_list_detail.php", call -> {
            call.user();
            JSONObject team = store.find("groups", "group_id", call.need("group_id"));
            if (team == null) {
                throw new Refusal(Backend.BAD_PARAM, "团队不存在");
            }
            return detail(team);
        });
        on("/php2/group/query_list.php", call -> {
            call.user();
            String keyword = call.param("keyword").trim();
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject team : store.table("groups")) {
                JSONObject leader = leaderOf(team);
                if (team.getIntValue("status") == PASSED && (team.getString("desig").contains(keyword)
                        || leader.getString("realname").contains(keyword) || team.getString("city").contains(keyword))) {
                    found.add(detail(team));
                }
            }
            return new Paged(call.page(found), Integer.parseInt("0" + call.param("index")));
        });
        on("/php2/group/join.php", call -> {
            JSONObject user = call.user();
            JSONObject team = store.find("groups", "group_id", call.need("group_id"));
            if (team == null || team.getIntValue("status") != PASSED) {
                throw new Refusal(Backend.BAD_PARAM, "团队不存在");
            }
            if (!List.of(0, 3, 6).contains(roleOf(user))) {
                throw new Refusal(Backend.DENIED, "您已加入团队或正在申请中");
            }
            store.table("members").removeIf(m -> m.getString("user_id").equals(user.getString("user_id")));
            JSONObject member = new JSONObject(true);
            member.put("group_id", team.getString("group_id"));
            member.put("user_id", user.getString("user_id"));
            String invitor = call.param("user_id").equals(user.getString("user_id")) ? "" : call.param("user_id");
            member.put("invitor_id", invitor.isEmpty() ? user.getString("recommender_id") : invitor);
            member.put("create_time", now());
            store.table("members").add(member);
            // The recommender's own team takes his recommended users at once; others ask its leader.
            boolean recommenders = team.getString("user_id").equals(user.getString("recommender_id"));
            member.put("state", recommenders ? "member" : "applying");
            if (recommenders) {
                throw new Refusal(AUTO_PASSED, "您已加入" + team.getString("desig"));
            }
            return null;
        });
        on("/php2/group/query_members_3.php", call -> {
            JSONObject user = call.user();
            JSONObject team = led(user);
            boolean applicants = call.param("oauth_status").equals("0");
            String keyword = call.param("real_name").trim();
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject member : store.table("members")) {
                JSONObject who = store.find("users", "user_id", member.getString("user_id"));
                JSONObject invitor = store.find("users", "user_id", member.getString("invitor_id"));
                String invitorName = invitor == null ? "" : invitor.getString("realname");
                boolean byName = who.getString("realname").contains(keyword);
                boolean byInvitor = invitorName.contains(keyword);
                if (member.getString("group_id").equals(team.getString("group_id"))
                        && (applicants ? member.getString("state").equals("applying") : isIn(member))
                        && (call.param("search_inviter").equals("0") ? byName
                                : call.param("search_inviter").equals("1") ? byInvitor : byName || byInvitor)
                        && !(call.param("not_real_name_auth").equals("1") && authStatus(who) == 3)) {
                    rows.add(memberRow(who, member));
                }
            }
            String order = call.param("order_by");
            if (order.equals("2") || order.equals("3")) {
                String key = order.equals("2") ? "order_premium_total" : "order_premium_month";
                rows.sort(Comparator.comparing((JSONObject row) -> row.getIntValue(key)).reversed());
            } else {
                rows.sort(Comparator.comparing((JSONObject row) -> row.getString("create_time")));
            }
            return new Paged(Map.of("user_list", call.page(rows), "total_num", rows.size()),
                    Integer.parseInt("0" + call.param("index")));
        });
        on("/php2/group/apply_member.php", call -> {
            JSONObject team = led(call.user());
            JSONObject member = memberOf(team, call.need("member_user_id"), "applying");
            member.put("state", call.param("oauth_status").equals("1") ? "member" : "refused");
            member.put("create_time", now());
            return null;
        });
        on("/php2/group/apply_quit_group.php", call -> {
            JSONObject member = membership(call.user());
            if (member == null || !member.getString("state").equals("member")) {
                throw new Refusal(Backend.DENIED, "您不是团队成员");
            }
            int reason = Integer.parseInt("0" + call.param("reason").replaceAll("\\D", ""));
            member.put("state", "quitting");
            member.put("quit_reason", QUIT_REASONS[Math.min(reason, QUIT_REASONS.length - 1)]);
            return null;
        });
        on("/php2/group/query_quit_group_status.php", call -> {
            JSONObject member = membership(call.user());
            return Map.of("quit_step", member != null && member.getString("state").equals("quitting") ? 1 : 0);
        });
        on("/php2/group/quit_apply_list.php", call -> {
            JSONObject team = led(call.user());
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject member : store.table("members")) {
                if (member.getString("group_id").equals(team.getString("group_id")) && member.getString("state").equals("quitting")) {
                    rows.add(memberRow(store.find("users", "user_id", member.getString("user_id")), member));
                }
            }
            return new Paged(Map.of("user_list", call.page(rows)), Integer.parseInt("0" + call.param("index")));
        });
        on("/php2/group/apply_member_quit.php", call -> {
            JSONObject team = led(call.user());
            JSONObject member = memberOf(team, call.need("member_id"), "quitting");
            if (call.param("agree_or_not").equals("1")) {
                store.table("members").remove(member);
            } else {
                member.put("state", "member");
            }
            return null;
        });
        on("/php2/group/query_month_rank.php", call -> {
            JSONObject user = call.user();
            JSONObject team = store.find("groups", "group_id", call.need("group_id"));
            if (team == null) {
                throw new Refusal(Backend.BAD_PARAM, "团队不存在");
            }
            String month = monthStart();
            List<JSONObject> people = people(team);
            people.sort(Comparator.comparing((JSONObject who) -> premium(who, month)).reversed());
            List<JSONObject> ranks = new ArrayList<>();
            JSONObject self = null;
            for (int i = 0; i < people.size(); i++) {
                JSONObject who = people.get(i);
                JSONObject rank = new JSONObject(true);
                rank.put("order_premium_month", premium(who, month));
                rank.put("month_group_rank", i + 1);
                rank.put("realname", who.getString("realname"));
                rank.put("is_user", who == user || who.getString("user_id").equals(user.getString("user_id")) ? 1 : 0);
                if (i < 3) {
                    ranks.add(rank);
                }
                if (rank.getIntValue("is_user") == 1) {
                    self = rank;
                }
            }
            // The first three, then the user's own place (rank 0: not in the team).
            if (self == null) {
                self = new JSONObject(Map.of("order_premium_month", 0, "month_group_rank", 0,
                        "realname", user.getString("realname"), "is_user", 1));
            }
            ranks.add(self.clone());
            return ranks;
        });
        on("/php2/group/query_my_premium.php", call -> {
            JSONObject user = call.user();
            Calendar year = Calendar.getInstance();
            year.set(Calendar.DAY_OF_YEAR, 1);
            return List.of(Map.of("order_premium_day", premium(user, daysAgo(0)), "order_premium_month", premium(user, monthStart()),
                    "order_premium_year", premium(user, day(year.getTime())), "order_premium_total", premium(user, ""),
                    "leader_min_premium", rule().getIntValue("leader_min_premium")));
        });
        on("/php2/group/query_my_invitees.php", call -> {
            JSONObject user = call.user();
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject member : store.table("members")) {
                if (user.getString("user_id").equals(member.getString("invitor_id")) && isIn(member)) {
                    rows.add(memberRow(store.find("users", "user_id", member.getString("user_id")), member));
                }
            }
            return new Paged(Map.of("user_list", call.page(rows), "total_num", rows.size()), Integer.parseInt("0" + call.param("index")));
        });
        on("/php2/group/query_subgroup_leaders_2.php", call -> {
            JSONObject team = led(call.user());
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject sub : store.table("groups")) {
                if (team.getString("group_id").equals(sub.getString("parent_group_id")) && sub.getIntValue("status") == PASSED) {
                    JSONObject row = memberRow(leaderOf(sub), null);
                    row.put("real_name", sub.getString("desig"));
                    row.put("create_time", sub.getString("create_time"));
                    row.put("group_member_num", people(sub).size());
                    String month = monthStart();
                    row.put("order_premium_month", people(sub).stream().mapToInt(who -> premium(who, month)).sum());
                    row.put("order_premium_total", people(sub).stream().mapToInt(who -> premium(who, "")).sum());
                    rows.add(row);
                }
            }
            return new Paged(call.page(rows), Integer.parseInt("0" + call.param("index")));
        });
        on("/php2/group/qry_recom_not_in_group_2.php", call -> {
            List<JSONObject> all = candidates(call.user());
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject who : call.page(all)) {
                rows.add(new JSONObject(Map.of("user_id", who.getString("user_id"), "realname", who.getString("realname"),
                        "mobile", who.getString("mobile"), "avatar", "" + who.getString("avatar_url"), "total_num", all.size())));
            }
            return new Paged(rows, Integer.parseInt("0" + call.param("index")));
        });
        on("/php2/group/inviteMembers.php", call -> {
            JSONObject user = call.user();
            JSONObject team = led(user);
            List<String> skipped = Arrays.asList(call.param("non_send_user_id_str").split(","));
            int sent = 0;
            for (JSONObject who : candidates(user)) {
                if (!skipped.contains(who.getString("user_id"))) {
                    JSONObject invite = new JSONObject(true);
                    invite.put("group_id", team.getString("group_id"));
                    invite.put("user_id", who.getString("user_id"));
                    invite.put("invitor_id", user.getString("user_id"));
                    invite.put("create_time", now());
                    store.table("team_invites").add(invite);
                    sent++;
                }
            }
            if (sent == 0) {
                throw new Refusal(Backend.BAD_PARAM, "请选择要邀请的人");
            }
            return null;
        });
        on("/php2/group/get_history_performance.php", call -> {
            JSONObject team = led(call.user());
            int offset = Integer.parseInt("0" + call.param("day_offset").replaceAll("\\D", ""));
            String from = daysAgo(offset);
            String to = daysAgo(offset - 1);
            List<JSONObject> details = new ArrayList<>();
            int premium = 0;
            int joined = 0;
            for (JSONObject member : store.table("members")) {
                if (member.getString("group_id").equals(team.getString("group_id")) && isIn(member)
                        && member.getString("create_time").compareTo(from) >= 0 && member.getString("create_time").compareTo(to) < 0) {
                    joined++;
                    JSONObject invitor = store.find("users", "user_id", member.getString("invitor_id"));
                    if (call.param("type").equals("recommend")) {
                        details.add(new JSONObject(Map.of("join_time", member.getString("create_time"),
                                "member_name", store.find("users", "user_id", member.getString("user_id")).getString("realname"),
                                "invitor_name", invitor == null ? "" : invitor.getString("realname"))));
                    }
                }
            }
            for (JSONObject who : people(team)) {
                for (JSONObject order : orders(who.getString("user_id"), from)) {
                    if (paidTime(order).compareTo(to) < 0) {
                        premium += (int) order.getDoubleValue("total_premium");
                        if (call.param("type").equals("premium")) {
                            details.add(new JSONObject(Map.of("issue_time", paidTime(order), "member_name", who.getString("realname"),
                                    "premium", order.getString("total_premium"))));
                        }
                    }
                }
            }
            return Map.of("performance_total", Map.of("total_premium", String.valueOf(premium), "new_member_num", String.valueOf(joined)),
                    "performance_details", call.page(details));
        });
        on("/php2/group/query_leader_msg_list.php", call -> {
            JSONObject team = led(call.user());
            List<JSONObject> notices = new ArrayList<>();
            for (JSONObject notice : store.table("team_notices")) {
                if (notice.getString("group_id").equals(team.getString("group_id"))) {
                    notices.add(0, notice);
                }
            }
            return Map.of("num", noticesLeft(team), "msg", call.page(notices));
        });
        on("/php2/group/group_leader_msg.php", call -> {
            JSONObject team = led(call.user());
            String content = call.need("content");
            JSONObject notice = store.find("team_notices", "id", call.param("id"));
            if (notice == null || !notice.getString("group_id").equals(team.getString("group_id"))) {
                if (noticesLeft(team) <= 0) {
                    throw new Refusal(Backend.DENIED, "今日公告次数已用完");
                }
                notice = new JSONObject(true);
                notice.put("id", store.nextId());
                notice.put("group_id", team.getString("group_id"));
                notice.put("create_time", now());
                store.table("team_notices").add(notice);
            }
            // Each notice waits for the operator's review (status 1 passed, 2 refused with a message).
            notice.put("status", 0);
            notice.put("message", "");
            notice.put("content", content);
            notice.put("update_time", now());
            return null;
        });
        on("/php2/group/query_my_leader_msg.php", call -> {
            JSONObject user = call.user();
            JSONObject notice = store.find("team_notices", "id", call.need("id"));
            JSONObject own = ownTeam(user);
            JSONObject member = membership(user);
            if (notice == null || !(own != null && own.getString("group_id").equals(notice.getString("group_id"))
                    || member != null && isIn(member) && member.getString("group_id").equals(notice.getString("group_id")))) {
                throw new Refusal(Backend.BAD_PARAM, "公告不存在");
            }
            JSONObject team = store.find("groups", "group_id", notice.getString("group_id"));
            JSONObject row = notice.clone();
            row.put("msg_title", team.getString("desig") + "团队公告");
            row.put("msg_content", notice.getString("content"));
            row.put("desig", team.getString("desig"));
            return List.of(row);
        });
    }

    /** The operator's create-team rule (seed.json). */
    static JSONObject rule() {
        return store.table("team_rule").get(0);
    }

    static void mayCreate(JSONObject user) {
        if (!List.of(0, 2, 3, 6).contains(roleOf(user))) {
            throw new Refusal(Backend.DENIED, "您已有团队或正在审核中");
        }
        JSONObject rule = rule();
        if (recommended(user).size() < rule.getIntValue("min_recommender_cnt")) {
            throw new Refusal(FEW_RECOMMENDS, "推荐人数不足" + rule.getIntValue("min_recommender_cnt") + "人");
        }
        if (orders(user.getString("user_id"), daysAgo(rule.getIntValue("days_cal_orders"))).size() < rule.getIntValue("min_sixty_order_num")) {
            throw new Refusal(FEW_ORDERS, "近" + rule.getIntValue("days_cal_orders") + "天出单不足" + rule.getIntValue("min_sixty_order_num") + "单");
        }
    }

    static int roleOf(JSONObject user) {
        JSONObject own = ownTeam(user);
        JSONObject member = membership(user);
        if (own != null && own.getIntValue("status") != FAILED) {
            return own.getIntValue("status");
        }
        if (member != null) {
            return Map.of("applying", 1, "member", 2, "quitting", 8).getOrDefault(member.getString("state"), own != null ? FAILED : 3);
        }
        return own != null ? FAILED : 0;
    }

    static JSONObject ownTeam(JSONObject user) {
        return store.find("groups", "user_id", user.getString("user_id"));
    }

    static JSONObject membership(JSONObject user) {
        return store.find("members", "user_id", user.getString("user_id"));
    }

    static boolean isIn(JSONObject member) {
        return member.getString("state").equals("member") || member.getString("state").equals("quitting");
    }

    /** The user's own passed team, else refused: what only a leader may do. */
    static JSONObject led(JSONObject user) {
        JSONObject team = ownTeam(user);
        if (team == null || team.getIntValue("status") != PASSED) {
            throw new Refusal(Backend.DENIED, "您不是团队长");
        }
        return team;
    }

    static JSONObject memberOf(JSONObject team, String userId, String state) {
        for (JSONObject member : store.table("members")) {
            if (member.getString("user_id").equals(userId) && member.getString("group_id").equals(team.getString("group_id"))
                    && member.getString("state").equals(state)) {
                return member;
            }
        }
        throw new Refusal(Backend.BAD_PARAM, "申请不存在或已处理");
    }

    static JSONObject leaderOf(JSONObject team) {
        return store.find("users", "user_id", team.getString("user_id"));
    }

    /** The leader and the members of a team. */
    static List<JSONObject> people(JSONObject team) {
        List<JSONObject> people = new ArrayList<>(List.of(leaderOf(team)));
        for (JSONObject member : store.table("members")) {
            if (member.getString("group_id").equals(team.getString("group_id")) && isIn(member)) {
                people.add(store.find("users", "user_id", member.getString("user_id")));
            }
        }
        return people;
    }

    static List<JSONObject> recommended(JSONObject user) {
        List<JSONObject> users = new ArrayList<>();
        for (JSONObject other : store.table("users")) {
            if (user.getString("user_id").equals(other.getString("recommender_id"))) {
                users.add(other);
            }
        }
        return users;
    }

    /** A leader's recommended users in no team and not yet invited. */
    static List<JSONObject> candidates(JSONObject user) {
        List<JSONObject> users = new ArrayList<>();
        for (JSONObject other : recommended(user)) {
            if (List.of(0, 3, 6).contains(roleOf(other)) && store.table("team_invites").stream().noneMatch(
                    invite -> invite.getString("user_id").equals(other.getString("user_id")))) {
                users.add(other);
            }
        }
        return users;
    }

    static int authStatus(JSONObject user) {
        JSONObject auth = store.find("name_auths", "user_id", user.getString("user_id"));
        return auth == null ? 1 : auth.getIntValue("auth_status");
    }

    /** The user's paid orders since a day ("" for all). */
    static List<JSONObject> orders(String userId, String since) {
        List<JSONObject> paid = new ArrayList<>();
        for (JSONObject order : store.table("orders")) {
            if (userId.equals(order.getString("user_id")) && order.getIntValue("paid") == 1 && paidTime(order).compareTo(since) >= 0) {
                paid.add(order);
            }
        }
        return paid;
    }

    static String paidTime(JSONObject order) {
        return order.getString("update_time");
    }

    static int premium(JSONObject user, String since) {
        return orders(user.getString("user_id"), since).stream().mapToInt(order -> (int) order.getDoubleValue("total_premium")).sum();
    }

    static JSONObject memberRow(JSONObject who, JSONObject member) {
        JSONObject invitor = member == null ? null : store.find("users", "user_id", member.getString("invitor_id"));
        JSONObject row = new JSONObject(true);
        row.put("user_id", who.getString("user_id"));
        row.put("mobile", who.getString("mobile"));
        row.put("real_name", who.getString("realname"));
        row.put("order_premium_month", premium(who, monthStart()));
        row.put("order_premium_total", premium(who, ""));
        row.put("pic", who.getString("avatar_url"));
        row.put("create_time", member == null ? "" : member.getString("create_time"));
        row.put("real_name_auth_status", authStatus(who));
        row.put("invitor_name", invitor == null ? "" : invitor.getString("realname"));
        row.put("group_member_num", 0);
        row.put("quit_reason", member == null ? "" : member.getString("quit_reason"));
        return row;
    }

    static JSONObject detail(JSONObject team) {
        JSONObject leader = leaderOf(team);
        JSONObject row = new JSONObject(true);
        for (String key : new String[] {"group_id", "desig", "user_id", "slogan", "detail", "pic", "province", "city",
                "create_time", "hide_real_name", "hide_mobile"}) {
            row.put(key, team.get(key));
        }
        row.put("real_name", leader.getString("realname"));
        row.put("mobile", team.getIntValue("hide_mobile") == 1 ? "" : leader.getString("mobile"));
        row.put("group_qrcode", qrcode(team.getString("group_id")));
        int applying = 0;
        int quitting = 0;
        for (JSONObject member : store.table("members")) {
            if (member.getString("group_id").equals(team.getString("group_id"))) {
                applying += member.getString("state").equals("applying") ? 1 : 0;
                quitting += member.getString("state").equals("quitting") ? 1 : 0;
            }
        }
        List<JSONObject> people = people(team);
        row.put("member_cnt", people.size() - 1);
        row.put("member_cnt_to_be_oauthed", applying);
        row.put("quit_apply_cnt", quitting);
        String[] since = {daysAgo(0), monthStart(), ""};
        String[] keys = {"order_premium_day", "order_premium_month", "order_premium_total"};
        for (int i = 0; i < keys.length; i++) {
            String from = since[i];
            row.put(keys[i], people.stream().mapToInt(who -> premium(who, from)).sum());
        }
        row.put("marketing_manager_name", rule().getString("marketing_manager_name"));
        row.put("marketing_manager_mobile", rule().getString("marketing_manager_mobile"));
        return row;
    }

    /** The team's code as a base64 PNG: a plain pattern of the id's bits (no real QR coding). */
    static String qrcode(String groupId) {
        BufferedImage image = new BufferedImage(84, 84, BufferedImage.TYPE_INT_RGB);
        int bits = groupId.hashCode();
        for (int x = 0; x < 84; x++) {
            for (int y = 0; y < 84; y++) {
                boolean dark = x < 4 || y < 4 || x >= 80 || y >= 80 || ((bits >>> ((x / 12 + y / 12 * 7) % 32)) & 1) == 1;
                image.setRGB(x, y, dark ? 0x000000 : 0xffffff);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Base64.getEncoder().encodeToString(png.toByteArray());
    }

    static int noticesLeft(JSONObject team) {
        String today = daysAgo(0);
        long used = store.table("team_notices").stream().filter(notice -> notice.getString("group_id").equals(team.getString("group_id"))
                && notice.getString("create_time").compareTo(today) >= 0).count();
        return (int) Math.max(0, rule().getIntValue("notices_per_day") - used);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String day(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    /** The start of the day so many days back (negative: ahead). */
    static String daysAgo(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -days);
        return day(day.getTime());
    }

    static String monthStart() {
        return new SimpleDateFormat("yyyy-MM-01").format(new Date());
    }
}
