// Backend stand-in: sessions, sign-in by mobile and SMS code, and the signed-in user's own data.
package com.dorralia.server;

import static com.dorralia.server.Backend.on;
import static com.dorralia.server.Backend.store;

import com.alibaba.fastjson.JSONObject;
import com.dorralia.server.Backend.Refusal;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class Accounts {
    // How long an SMS code may be used.
    static final long CODE_TTL = 10 * 60 * 1000;
    private static final SecureRandom random = new SecureRandom();

    static void register() {
        on("/yiiapp/system/gen-visitor-session", call -> {
            JSONObject session = store.newSession();
            session.put("device_token", call.param("device_token"));
            call.setCookie(session);
            return null;
        });
        on("/yiiapp/system/send-verify-code", call -> {
            String mobile = call.need("mobile");
            if (!mobile.matches("1\\d{10}")) {
                throw new Refusal(Backend.BAD_PARAM, "手机号码格式不正确");
            }
            if (!call.param("verify").equals(String.valueOf(checksum(mobile)))) {
                throw new Refusal(Backend.DENIED, "校验失败");
            }
            if (call.sessionOrNull() == null) {
                call.setCookie(store.newSession());
            }
            JSONObject sms = store.find("sms", "mobile", mobile);
            if (sms == null) {
                sms = new JSONObject();
                sms.put("mobile", mobile);
                store.table("sms").add(sms);
            }
            sms.put("code", String.format("%04d", random.nextInt(10000))); // the app expects four digits
            sms.put("time", System.currentTimeMillis());
            // The code is only printed here; the real endpoint sends it to the mobile by SMS.
            System.out.println("[backend] SMS " + mobile + ": " + sms.getString("code"));
            return null;
        });
        on("/yiiapp/system/user-login", call -> {
            String mobile = call.need("mobile");
            JSONObject sms = store.find("sms", "mobile", mobile);
            if (sms == null || !sms.getString("code").equals(call.param("verify_code"))
                    || System.currentTimeMillis() - sms.getLongValue("time") > CODE_TTL) {
                throw new Refusal(Backend.DENIED, "验证码错误或已过期");
            }
            store.table("sms").remove(sms);
            JSONObject user = store.find("users", "mobile", mobile);
            if (user == null) {
                user = new JSONObject();
                for (String key : new String[] {"realname", "province", "city", "wechat_no", "avatar_data", "avatar_url"}) {
                    user.put(key, "");
                }
                user.put("integral", 0);
                user.put("refund_balance", 0.0);
                user.put("user_id", store.nextId());
                user.put("mobile", mobile);
                // The chat stand-in connects a token as the user named before its ':'.
                user.put("rongyun_token", user.getString("user_id") + ":" + UUID.randomUUID());
                store.table("users").add(user);
            }
            JSONObject session = call.sessionOrNull();
            session = session == null ? store.newSession() : session;
            session.put("user_id", user.getString("user_id"));
            call.setCookie(session);
            return pick(user, "user_id", "rongyun_token");
        });
        on("/php2/logout.php", call -> {
            store.drop(call.session());
            return null;
        });
        on("/php2/user/get_user_id.php", call -> call.user().getString("user_id"));
        on("/php2/user/get_my_info.php", call -> {
            JSONObject user = Wallet.settle(call.user());
            JSONObject info = pick(user, "realname", "province", "city", "mobile", "wechat_no", "avatar_data",
                    "integral", "refund_balance");
            // A red packet newer than the one the app last showed.
            info.put("has_new_redpack", user.getString("redpack_time") != null
                    && user.getString("redpack_time").compareTo(call.param("last_access_redpack_time")) > 0 ? 1 : 0);
            return List.of(info);
        });
        on("/yiiapp/user/user-head-img", call -> {
            call.session();
            JSONObject user = call.param("user_id").isEmpty() ? call.user()
                    : store.find("users", "user_id", call.param("user_id"));
            if (user == null) {
                throw new Refusal(Backend.BAD_PARAM, "用户不存在");
            }
            return Map.of("url", user.getString("avatar_url"));
        });
        on("/php2/user/get_user_unread_msg_num_2.php", call -> {
            JSONObject user = call.user();
            int notices = 0;
            int messages = 0;
            String newest = "";
            String title = "";
            List<String> liveIds = new ArrayList<>();
            for (JSONObject notice : store.table("notices")) {
                liveIds.add(notice.getString("id"));
                String time = notice.getString("create_time");
                if (time.compareTo(call.param("last_notice_time")) > 0) {
                    notices++;
                    if (time.compareTo(newest) > 0) {
                        newest = time;
                        title = notice.getString("title");
                    }
                }
            }
            for (JSONObject message : store.table("messages")) {
                if (user.getString("user_id").equals(message.getString("user_id"))
                        && message.getString("send_time").compareTo(call.param("last_msg_time")) > 0) {
                    messages++;
                }
            }
            // withdraw_ids: the notices still published; the app deletes its local copies of the others.
            return Map.of("unread_info", Map.of("unread_num_notice", notices, "unread_num_msg", messages,
                    "notice_title", title), "withdraw_ids", liveIds);
        });
        on("/php2/user/get_user_unpaid_order_num.php", call -> {
            JSONObject user = call.user();
            int unpaid = 0;
            for (JSONObject order : store.table("orders")) {
                if (user.getString("user_id").equals(order.getString("user_id")) && order.getIntValue("paid") == 0) {
                    unpaid++;
                }
            }
            return List.of(Map.of("unpaid_num", unpaid));
        });
        on("/php2/notify/push_android_device.php", call -> {
            call.user().put("device_token", call.need("device_token"));
            return null;
        });
        // WeChat answers each sign-in with a new one-use code; the stand-in takes the code's account as "wx_" + code.
        on("/php2/oauth/bind_wechat.php", call -> {
            JSONObject user = call.user();
            String code = call.need("code");
            if (!user.getString("wechat_no").isEmpty()) {
                throw new Refusal(Backend.DENIED, "该账号已绑定微信");
            }
            if (store.find("users", "wechat_no", "wx_" + code) != null) {
                throw new Refusal(Backend.DENIED, "该微信已绑定其他账号");
            }
            user.put("wechat_no", "wx_" + code);
            return null;
        });
        // The points mall signs the user in by a link that names the user and the points to spend.
        on("/yiiapp/duiba/get-auto-login-url", call -> {
            JSONObject user = call.user();
            return Map.of("auto_login_url", "https://www.duiba.example/autoLogin/autologin?uid=" + user.getString("user_id")
                    + "&credits=" + user.getIntValue("integral") + "&timestamp=" + System.currentTimeMillis());
        });
    }

    /** The check value the app sends with a request for an SMS code. */
    static int checksum(String mobile) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((mobile + "<VERIFY_SALT>").getBytes());
            return String.format("%032x", new BigInteger(1, digest)).chars().sum() % 2048;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static JSONObject pick(JSONObject row, String... keys) {
        JSONObject picked = new JSONObject(true);
        for (String key : keys) {
            picked.put(key, row.get(key));
        }
        return picked;
    }
}
