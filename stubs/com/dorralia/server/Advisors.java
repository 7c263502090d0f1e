// Backend stand-in: advisors (顾问). Customers' open requests ("demands", seeded as customer data),
// grabbing them, the advisor's tasks by state, accepting, refusing and deleting them; advisor
// certification with pictures uploaded to the Qiniu host (up.qbox.me putb64); the advisor's page
// and the comments customers left on finished tasks.
package com.dorralia.server;

import static com.dorralia.server.Backend.on;
import static com.dorralia.server.Backend.store;

import com.alibaba.fastjson.JSONObject;
import com.dorralia.server.Backend.Call;
import com.dorralia.server.Backend.Refusal;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class Advisors {
    // Auth roles as query_role.php answers them.
    static final int UNAUTH = 0, CHECKING = 1, FAILED = 2, PASSED = 3;
    // Task states (the app's OrderStatus) and what the lists show for them.
    static final int TB_PROCESS = 0, ONGOING = 1, DENIED = 2, TOBERATE = 4, FINISHED = 6;
    static final String[] STATES = {"待处理", "处理中", "已拒绝", "已取消", "待评价", "客服处理中", "已完成"};
    // Skill codes the certification form sends, with the names the advisor's page shows.
    static final List<String> SKILLS = Arrays.asList("1001", "1002", "1003", "1004",
            "2001", "2002", "2003", "2004", "2005", "2006", "2007");
    static final String[] SKILL_NAMES = {"车损理赔", "医疗理赔", "法律咨询", "其他理赔",
            "车险", "意外险", "医疗险", "少儿险", "养老险", "寿险", "理财"};
    // Pictures a certification may carry; one upload key each.
    static final int PICTURES = 6;
    static final String IMAGE_HOST = "http://cdn.insurance-app.example/";

    static void register() {
        // A seeded request is open for its hours_left from the start of the store.
        for (JSONObject demand : store.table("demands")) {
            demand.put("expire_time", time(System.currentTimeMillis() + demand.getLongValue("hours_left") * 3600_000));
        }
        on("/php2/gw/gw_demand_list.php", call -> {
            call.session();
            List<JSONObject> open = new ArrayList<>();
            for (JSONObject demand : store.table("demands")) {
                if (demand.getString("gw_id") == null && !expired(demand)) {
                    open.add(demand);
                }
            }
            open.sort("pay".equals(call.param("sort_type"))
                    ? Comparator.comparingDouble((JSONObject d) -> -d.getDoubleValue("pay"))
                    : Comparator.comparing((JSONObject d) -> d.getString("create_time")).reversed());
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject demand : call.page(open)) {
                rows.add(listed(demand));
            }
            return rows;
        });
        on("/php2/gw/gw_obtain_order.php", call -> {
            JSONObject user = call.user();
            if (advisor(user).getIntValue("role") != PASSED) {
                throw new Refusal(Backend.DENIED, "您还未通过顾问认证");
            }
            JSONObject demand = demand(call);
            // Taken by someone else, or lapsed while shown: not got, and the app drops the row.
            if (demand.getString("gw_id") != null || expired(demand)) {
                return Map.of("is_succ", 0);
            }
            demand.put("gw_id", user.getString("user_id"));
            demand.put("status", TB_PROCESS);
            demand.put("grab_time", System.nanoTime());
            return Map.of("is_succ", 1);
        });
        on("/php2/gw/demand_list.php", call -> {
            String me = call.user().getString("user_id");
            // Tabs: 0 waiting for the advisor, 1 in progress, 2 closed (any later state).
            int tab = Integer.parseInt(call.need("order_status"));
            List<JSONObject> mine = new ArrayList<>();
            for (JSONObject demand : store.table("demands")) {
                int status = demand.getIntValue("status");
                if (me.equals(demand.getString("gw_id")) && !demand.getBooleanValue("gw_deleted")
                        && (tab == 2 ? status >= DENIED : status == tab)) {
                    mine.add(demand);
                }
            }
            mine.sort(Comparator.comparingLong((JSONObject d) -> -d.getLongValue("grab_time")));
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject demand : call.page(mine)) {
                JSONObject row = listed(demand);
                row.put("order_status_code", demand.getIntValue("status"));
                row.put("order_status", state(demand));
                rows.add(row);
            }
            return rows;
        });
        on("/php2/gw/gw_demand_detail.php", call -> {
            JSONObject demand = mine(call);
            JSONObject row = JSONObject.parseObject(demand.toJSONString());
            row.put("order_status_code", demand.getIntValue("status"));
            row.put("order_status", state(demand));
            row.put("expire", expired(demand) ? 1 : 0);
            return List.of(row);
        });
        on("/php2/gw/demand_state_trans.php", call -> {
            JSONObject demand = mine(call);
            if (demand.getIntValue("status") != TB_PROCESS || expired(demand)) {
                throw new Refusal(Backend.DENIED, "订单" + state(demand) + "，不能再处理");
            }
            String status = call.need("status");
            if (String.valueOf(DENIED).equals(status)) {
                demand.put("refuse_reason", call.need("refuse_reason"));
            } else if (!String.valueOf(ONGOING).equals(status)) {
                throw new Refusal(Backend.BAD_PARAM, "状态不正确");
            }
            demand.put("status", Integer.parseInt(status));
            return null;
        });
        on("/php2/gw/delete_demand.php", call -> {
            JSONObject demand = mine(call);
            if (!expired(demand) && demand.getIntValue("status") < DENIED) {
                throw new Refusal(Backend.DENIED, "订单" + state(demand) + "，不能删除");
            }
            demand.put("gw_deleted", true);
            return null;
        });
        on("/php2/gw/query_role.php", call -> {
            JSONObject advisor = advisor(call.user());
            JSONObject row = pick(advisor, "gw_id", "role", "gw_intro", "gw_roles");
            List<String> pics = new ArrayList<>();
            for (Object key : advisor.getJSONArray("pics")) {
                pics.add(IMAGE_HOST + key);
            }
            row.put("pics", pics);
            return List.of(row);
        });
        on("/php2/qiniu_image_util/get_upload_key_token.php", call -> {
            JSONObject user = call.user();
            String category = call.need("category");
            List<String> keys = new ArrayList<>();
            if (category.equals("gw_auth_trace_log")) {
                // <category>-<user>-<the user's certification number>-<picture>, as the app reads it.
                int attempt = advisor(user).getIntValue("applied") + 1;
                for (int i = 0; i < PICTURES; i++) {
                    keys.add(category + "-" + user.getString("user_id") + "-" + attempt + "-" + i);
                }
            } else if (category.equals("license_driving")) {
                keys.addAll(Profile.certKeys(user, call.need("extra_data").replaceFirst("^order_id,", "")));
            } else {
                keys.add(category + "-" + user.getString("user_id") + "-" + store.nextId());
            }
            List<JSONObject> rows = new ArrayList<>();
            for (String key : keys) {
                JSONObject upload = store.find("uploads", "key", key);
                if (upload == null) {
                    upload = new JSONObject();
                    upload.put("key", key);
                    upload.put("user_id", user.getString("user_id"));
                    store.table("uploads").add(upload);
                }
                // The token is a random UUID that is checked only for equality; real Qiniu upload
                // tokens are signed with the account's keys and carry an upload policy.
                upload.put("token", UUID.randomUUID().toString());
                rows.add(pick(upload, "key", "token"));
            }
            return rows;
        });
        // Qiniu's base64 upload: /putb64/<size>/key/<base64 of the key>, the token in Authorization.
        on("/putb64/", call -> {
            String path = call.exchange.getRequestURI().getPath();
            // Decodes the key with the standard Base64 alphabet and skips the size segment; Qiniu
            // takes the key in URL-safe Base64.
            String key = new String(Base64.getDecoder().decode(path.substring(path.indexOf("/key/") + 5)), StandardCharsets.UTF_8);
            JSONObject upload = store.find("uploads", "key", key);
            String auth = call.exchange.getRequestHeaders().getFirst("Authorization");
            if (upload == null || !("UpToken " + upload.getString("token")).equals(auth)) {
                throw new Refusal(Backend.DENIED, "上传凭证无效");
            }
            String body = new String(call.body, StandardCharsets.UTF_8).trim();
            try {
                Base64.getMimeDecoder().decode(body);
            } catch (IllegalArgumentException e) {
                throw new Refusal(Backend.BAD_PARAM, "文件内容不是base64");
            }
            upload.put("data", body);
            Profile.uploaded(upload);
            // Answers with the key alone; Qiniu's default answer to an upload also carries the
            // file's hash.
            return Map.of("key", key);
        });
        on("/php2/gw/gw_apply_auth.php", call -> {
            JSONObject user = call.user();
            JSONObject advisor = advisor(user);
            if (advisor.getIntValue("role") == CHECKING || advisor.getIntValue("role") == PASSED) {
                throw new Refusal(Backend.DENIED, "认证审核中或已认证，不能重复申请");
            }
            String roles = call.need("gw_roles");
            if (!SKILLS.containsAll(Arrays.asList(roles.split(",")))) {
                throw new Refusal(Backend.BAD_PARAM, "擅长领域不正确");
            }
            if (call.need("gw_intro").length() < 20) {
                throw new Refusal(Backend.BAD_PARAM, "个人简介字数太少");
            }
            List<String> pics = new ArrayList<>();
            for (int i = 0; !call.param("pic" + i).isEmpty(); i++) {
                JSONObject upload = store.find("uploads", "key", call.param("pic" + i));
                if (upload == null || upload.getString("data") == null
                        || !user.getString("user_id").equals(upload.getString("user_id"))) {
                    throw new Refusal(Backend.BAD_PARAM, "附件未上传成功");
                }
                pics.add(upload.getString("key"));
            }
            if (!store.table("advisors").contains(advisor)) {
                store.table("advisors").add(advisor);
            }
            advisor.put("role", CHECKING);
            advisor.put("gw_roles", roles);
            advisor.put("gw_intro", call.param("gw_intro"));
            advisor.put("pics", pics);
            advisor.put("applied", advisor.getIntValue("applied") + 1);
            return null;
        });
        on("/php2/gw/query_detail.php", call -> {
            call.session();
            JSONObject advisor = store.find("advisors", "gw_id", call.need("gw_id"));
            if (advisor == null || advisor.getIntValue("role") != PASSED) {
                throw new Refusal(Backend.BAD_PARAM, "顾问不存在");
            }
            JSONObject user = store.find("users", "user_id", advisor.getString("user_id"));
            int tasks = 0;
            int done = 0;
            for (JSONObject demand : store.table("demands")) {
                if (advisor.getString("gw_id").equals(demand.getString("gw_id"))) {
                    tasks++;
                    done += demand.getIntValue("status") == TOBERATE || demand.getIntValue("status") == FINISHED ? 1 : 0;
                }
            }
            List<JSONObject> comments = comments(advisor.getString("gw_id"), "");
            double total = 0;
            for (JSONObject comment : comments) {
                total += comment.getIntValue("score");
            }
            List<String> skills = new ArrayList<>();
            for (String code : advisor.getString("gw_roles").split(",")) {
                skills.add(SKILL_NAMES[SKILLS.indexOf(code)]);
            }
            JSONObject detail = pick(advisor, "gw_id", "sex", "age");
            detail.put("real_name", user.getString("realname"));
            detail.put("pic", user.getString("avatar_data"));
            detail.put("follow_num", store.table("follows").stream().filter(f -> advisor.getString("gw_id").equals(f.getString("gw_id"))).count());
            detail.put("judge_num", comments.size());
            detail.put("avg_score", comments.isEmpty() ? 0 : total / comments.size());
            detail.put("task_num", done);
            detail.put("complete_rate", tasks == 0 ? 0 : (double) done / tasks);
            detail.put("role", String.join("、", skills));
            detail.put("intro", advisor.getString("gw_intro"));
            if (!comments.isEmpty()) {
                JSONObject first = comments.get(0);
                detail.put("comment", Map.of("real_name", first.getString("realname"), "first_comment", first.getString("comment"),
                        "create_time", first.getString("create_time"), "score", first.getIntValue("score"), "comment_num", comments.size()));
            }
            return List.of(detail);
        });
        on("/php2/gw/comment_list.php", call -> {
            call.session();
            return call.page(comments(call.need("gw_id"), call.param("level")));
        });
    }

    /** Customers' comments on the advisor's tasks, newest first; level lists the scores wanted ("" all). */
    static List<JSONObject> comments(String gwId, String level) {
        List<JSONObject> comments = new ArrayList<>();
        for (JSONObject demand : store.table("demands")) {
            if (gwId.equals(demand.getString("gw_id")) && demand.getIntValue("score") > 0
                    && (level.isEmpty() || Arrays.asList(level.split(",")).contains(demand.getString("score")))) {
                JSONObject comment = pick(demand, "realname", "comment", "score");
                comment.put("create_time", demand.getString("comment_time"));
                comments.add(comment);
            }
        }
        comments.sort(Comparator.comparing((JSONObject c) -> c.getString("create_time")).reversed());
        return comments;
    }

    /** The user's advisor record; a new, uncertified one until the user applies. */
    static JSONObject advisor(JSONObject user) {
        JSONObject advisor = store.find("advisors", "user_id", user.getString("user_id"));
        if (advisor == null) {
            advisor = new JSONObject();
            advisor.put("gw_id", user.getString("user_id"));
            advisor.put("user_id", user.getString("user_id"));
            advisor.put("role", UNAUTH);
            advisor.put("gw_intro", "");
            advisor.put("gw_roles", "");
            advisor.put("pics", new ArrayList<>());
        }
        return advisor;
    }

    static JSONObject demand(Call call) {
        JSONObject demand = store.find("demands", "order_id", call.need("order_id"));
        if (demand == null) {
            throw new Refusal(Backend.BAD_PARAM, "订单不存在");
        }
        return demand;
    }

    /** A request the signed-in advisor got. */
    static JSONObject mine(Call call) {
        JSONObject demand = demand(call);
        if (!call.user().getString("user_id").equals(demand.getString("gw_id")) || demand.getBooleanValue("gw_deleted")) {
            throw new Refusal(Backend.DENIED, "无权查看该订单");
        }
        return demand;
    }

    /** Past its deadline while nobody has taken it on. */
    static boolean expired(JSONObject demand) {
        return demand.getIntValue("status") == TB_PROCESS && demand.getString("expire_time").compareTo(time(System.currentTimeMillis())) < 0;
    }

    static String state(JSONObject demand) {
        return expired(demand) ? "已过期" : STATES[demand.getIntValue("status")];
    }

    static JSONObject listed(JSONObject demand) {
        JSONObject row = pick(demand, "order_id", "pay", "order_desc", "pics", "demand_type");
        row.put("expire", demand.getString("expire_time"));
        return row;
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
    }

    static JSONObject pick(JSONObject row, String... keys) {
        JSONObject picked = new JSONObject(true);
        for (String key : keys) {
            picked.put(key, row.get(key));
        }
        return picked;
    }
}
