// Backend stand-in: the wallet (balance, frozen rewards, income and withdrawal records, withdrawals),
// points and their history, and the user's recommendations (gain, QR code, recommended users, search).
// Paid orders earn the wallet's income and points, credited once each when the owner's wallet is read.
package com.dorralia.server;

import static com.dorralia.server.Backend.on;
import static com.dorralia.server.Backend.store;

import com.alibaba.fastjson.JSONObject;
import com.dorralia.server.Backend.Call;
import com.dorralia.server.Backend.Paged;
import com.dorralia.server.Backend.Refusal;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class Wallet {
    // A paid order earns its owner REFUND_RATE of the premium and a point per 100 yuan, and the
    // owner's recommender REWARD yuan, frozen until the order is paid and then valid VALID_DAYS.
    static final double REFUND_RATE = 0.05, REWARD = 50, WITHDRAW_LIMIT = 2000;
    static final int SIGN_UP_POINTS = 10, VALID_DAYS = 30, PASSED = 3;

    static void register() {
        on("/php2/user_refund/get_refund_balance.php", call -> {
            JSONObject user = settle(call.user());
            JSONObject auth = store.find("name_auths", "user_id", id(user));
            JSONObject wallet = new JSONObject(true);
            wallet.put("real_name", auth == null ? value(user, "realname") : value(auth, "real_name"));
            wallet.put("bank_card", value(user, "bank_card"));
            wallet.put("refund_balance", user.getDoubleValue("refund_balance"));
            wallet.put("unearned_amount", frozen(user));
            wallet.put("has_real_name_authed", Teams.authStatus(user) == PASSED ? 1 : 0);
            wallet.put("has_bind_wechat", value(user, "wechat_no").isEmpty() ? 0 : 1);
            // The team-leader recruitment runs while its banner is published.
            wallet.put("is_group_leader_recruitment_act_on", store.table("banners").stream()
                    .anyMatch(banner -> value(banner, "web_view_url").contains("tj_leader01")) ? 1 : 0);
            wallet.put("last_access_redpack_time", value(user, "redpack_time"));
            return wallet;
        });
        on("/php2/user_refund/get_refund_detail_list.php", call -> {
            JSONObject user = settle(call.user());
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject log : store.table("wallet_logs")) {
                if (id(user).equals(log.getString("user_id")) && log.getString("log_type").equals(call.need("log_type"))) {
                    rows.add(0, Accounts.pick(log, "amount", "type", "status", "log_time", "onway", "desc"));
                }
            }
            return paged(call, rows);
        });
        on("/php2/user_refund/withdraw_refund2.php", call -> {
            JSONObject user = settle(call.user());
            JSONObject auth = store.find("name_auths", "user_id", id(user));
            if (auth == null || auth.getIntValue("auth_status") != PASSED || !value(auth, "real_name").equals(call.param("real_name"))) {
                throw new Refusal(Backend.DENIED, "请先通过实名认证");
            }
            double amount;
            try {
                amount = Double.parseDouble(call.need("withdraw_amount"));
            } catch (NumberFormatException e) {
                throw new Refusal(Backend.BAD_PARAM, "提现金额无效");
            }
            if (amount <= 0 || amount > WITHDRAW_LIMIT) {
                throw new Refusal(Backend.BAD_PARAM, "单次提现金额须大于0且不超过2000元");
            }
            if (amount > user.getDoubleValue("refund_balance")) {
                throw new Refusal(Backend.DENIED, "余额不足");
            }
            String to;
            if (call.param("withdraw_type").equals("1")) {
                String card = call.param("bank_card");
                if (!card.matches("\\d{16}|\\d{19}")) {
                    throw new Refusal(Backend.BAD_PARAM, "银行卡号无效");
                }
                user.put("bank_card", card);
                to = "银行卡(尾号" + card.substring(card.length() - 4) + ")";
            } else if (call.param("withdraw_type").equals("2")) {
                if (value(user, "wechat_no").isEmpty()) {
                    throw new Refusal(Backend.DENIED, "请先绑定微信");
                }
                call.need("wechat_code");
                to = "微信";
            } else {
                throw new Refusal(Backend.BAD_PARAM, "不支持的提现方式");
            }
            log(user, "out", -amount, "提现", "处理中", "提现至" + to);
            return null;
        });
        on("/php2/user/get_user_integral.php", call -> List.of(Map.of("integral", settle(call.user()).getIntValue("integral"))));
        on("/php2/user/get_user_integral_detail.php", call -> {
            JSONObject user = settle(call.user());
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject point : store.table("points")) {
                if (id(user).equals(point.getString("user_id"))) {
                    rows.add(0, Accounts.pick(point, "integral", "description", "type", "timestamp"));
                }
            }
            return call.page(rows);
        });
        on("/php2/user/query_recom_gain_2.php", call -> {
            JSONObject user = settle(call.user());
            double gained = 0;
            for (JSONObject log : store.table("wallet_logs")) {
                gained += id(user).equals(log.getString("user_id")) && log.getString("type").equals("推荐奖励") ? log.getDoubleValue("amount") : 0;
            }
            JSONObject info = new JSONObject(true);
            info.put("realname", value(user, "realname"));
            info.put("recom_refund_amount", String.format("%.2f", gained));
            info.put("gain", String.format("好友投保成功，您得%.0f元奖励", REWARD));
            info.put("qrcode", Teams.qrcode("mobile_user/index.html?share_user=" + id(user)));
            info.put("recom_num", Teams.recommended(user).size());
            return List.of(info);
        });
        on("/php2/user/get_user_recom_condition_list.php", call -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject other : Teams.recommended(call.user())) {
                JSONObject row = recommendedRow(other);
                if (is(call.param("has_oauth"), Teams.authStatus(other) == PASSED) && is(call.param("has_order"), row.getIntValue("order_num") > 0)
                        && is(call.param("has_group"), row.getIntValue("in_group") == 1)) {
                    rows.add(row);
                }
            }
            return paged(call, rows);
        });
        on("/php2/user/get_user_recom_list_by_name_or_mobile.php", call -> {
            String keyword = call.need("name_or_mobile").trim();
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject other : Teams.recommended(call.user())) {
                if (value(other, "realname").contains(keyword) || value(other, "mobile").contains(keyword)) {
                    rows.add(recommendedRow(other));
                }
            }
            return paged(call, rows);
        });
        on("/php2/user/get_user_recom_refund.php", call -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject other : Teams.recommended(settle(call.user()))) {
                List<JSONObject> orders = new ArrayList<>();
                for (JSONObject order : store.table("orders")) {
                    if (id(other).equals(order.getString("user_id"))) {
                        JSONObject info = new JSONObject(true);
                        info.put("title", "推荐好友投保" + value(order, "license_no"));
                        info.put("refund", String.format("%.0f", REWARD));
                        info.put("status", order.getIntValue("paid") == 1 ? "已激活" : "未激活");
                        info.put("deadline", LocalDate.parse(Teams.paidTime(order).substring(0, 10)).plusDays(VALID_DAYS).toString());
                        orders.add(info);
                    }
                }
                if (!orders.isEmpty()) {
                    JSONObject row = Accounts.pick(other, "mobile", "realname", "recommend_time");
                    row.put("total", String.format("%.0f", REWARD * orders.size()));
                    row.put("orderInfo", orders);
                    rows.add(row);
                }
            }
            return call.page(rows);
        });
    }

    /** Credits the user with what paid orders and sign-ups have earned since the last time. */
    static JSONObject settle(JSONObject user) {
        for (JSONObject order : store.table("orders")) {
            JSONObject owner = store.find("users", "user_id", order.getString("user_id"));
            if (order.getIntValue("paid") != 1 || owner == null) {
                continue;
            }
            double premium = order.getDoubleValue("total_premium");
            if (owner == user && first(order, "refunded")) {
                log(user, "in", Math.round(premium * REFUND_RATE * 100) / 100.0, "订单返现", "已到账", "车险保单" + value(order, "license_no") + "返现");
                point(user, (int) (premium / 100), "投保车险");
            }
            if (id(user).equals(owner.getString("recommender_id")) && first(order, "rewarded")) {
                log(user, "in", REWARD, "推荐奖励", "已到账", "推荐好友" + value(owner, "realname") + "投保");
            }
        }
        for (JSONObject other : Teams.recommended(user)) {
            if (first(other, "signup_rewarded")) {
                point(user, SIGN_UP_POINTS, "推荐好友" + value(other, "realname") + "注册");
            }
        }
        return user;
    }

    /** True the first time; marks the row so it earns once. */
    private static boolean first(JSONObject row, String mark) {
        return row.put(mark, 1) == null;
    }

    /** Rewards of the recommended users' orders not yet paid. */
    static double frozen(JSONObject user) {
        double frozen = 0;
        for (JSONObject other : Teams.recommended(user)) {
            for (JSONObject order : store.table("orders")) {
                frozen += id(other).equals(order.getString("user_id")) && order.getIntValue("paid") != 1 ? REWARD : 0;
            }
        }
        return frozen;
    }

    /** Books an amount to the balance (negative: out) as a record of that log type. */
    static void log(JSONObject user, String logType, double amount, String type, String status, String desc) {
        user.put("refund_balance", Math.round((user.getDoubleValue("refund_balance") + amount) * 100) / 100.0);
        JSONObject log = new JSONObject(true);
        log.put("user_id", id(user));
        log.put("log_type", logType);
        log.put("amount", Math.abs(amount));
        log.put("type", type);
        log.put("status", status);
        log.put("log_time", Teams.now());
        log.put("onway", 0);
        log.put("desc", desc);
        store.table("wallet_logs").add(log);
    }

    static void point(JSONObject user, int points, String description) {
        user.put("integral", user.getIntValue("integral") + points);
        JSONObject point = new JSONObject(true);
        point.put("user_id", id(user));
        point.put("integral", Math.abs(points));
        point.put("description", description);
        point.put("type", points >= 0 ? 0 : 1);
        point.put("timestamp", Teams.now());
        store.table("points").add(point);
    }

    private static JSONObject recommendedRow(JSONObject other) {
        JSONObject row = new JSONObject(true);
        row.put("nickname", value(other, "realname"));
        row.put("mobile", value(other, "mobile"));
        row.put("recommend_time", value(other, "recommend_time"));
        row.put("order_num", Teams.orders(id(other), "").size());
        JSONObject member = Teams.membership(other);
        row.put("in_group", member != null && Teams.isIn(member) ? 1 : 0);
        return row;
    }

    /** A filter value: 1 wants the quality, 2 its lack, anything else both. */
    private static boolean is(String filter, boolean quality) {
        return filter.equals("1") ? quality : !filter.equals("2") || !quality;
    }

    private static Paged paged(Call call, List<JSONObject> rows) {
        return new Paged(call.page(rows), call.param("index").isEmpty() ? 0 : Integer.parseInt(call.param("index")));
    }

    static String id(JSONObject row) {
        return row.getString("user_id");
    }

    static String value(JSONObject row, String key) {
        return row.getString(key) == null ? "" : row.getString(key);
    }
}
