// Backend stand-in: the signed-in user's profile fields, binding a new mobile by SMS code, real-name
// authentication with an ID photo, and an order's ID-card and driving-licence photos (uploaded to the
// Qiniu host, up.qbox.me putb64) and the portrait (the same host, category head_image).
package com.dorralia.server;

import static com.dorralia.server.Backend.on;
import static com.dorralia.server.Backend.store;
import static com.dorralia.server.Wallet.id;
import static com.dorralia.server.Wallet.value;

import com.alibaba.fastjson.JSONObject;
import com.dorralia.server.Backend.Refusal;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

class Profile {
    // Name-auth states as get_auth_info.php answers them.
    static final int UNAUTH = 1, CHECKING = 2, PASSED = 3, FAILED = 4;
    // Photos of an order: ID card front and back, driving licence front and back.
    static final int CERT_PICTURES = 4;

    static void register() {
        on("/php2/user/update_my_info.php", call -> {
            JSONObject user = call.user();
            if (call.params.containsKey("realname")) {
                String name = call.param("realname").trim();
                if (name.isEmpty() || name.length() > 20) {
                    throw new Refusal(Backend.BAD_PARAM, "昵称须为1到20个字");
                }
                user.put("realname", name);
            }
            if (call.params.containsKey("province")) {
                user.put("province", call.need("province"));
                user.put("city", call.need("city"));
            }
            if (call.params.containsKey("bank_card")) {
                if (!call.param("bank_card").matches("(\\d{16}|\\d{19})?")) {
                    throw new Refusal(Backend.BAD_PARAM, "银行卡号无效");
                }
                user.put("bank_card", call.param("bank_card"));
            }
            if (call.params.containsKey("recommend_mobile")) {
                JSONObject recommender = store.find("users", "mobile", call.param("recommend_mobile"));
                if (!value(user, "recommender_id").isEmpty()) {
                    throw new Refusal(Backend.DENIED, "已填写过推荐人");
                }
                if (recommender == null || recommender == user) {
                    throw new Refusal(Backend.BAD_PARAM, "推荐人不存在");
                }
                user.put("recommender_id", id(recommender));
                user.put("recommend_time", Teams.now());
            }
            // Answered as get_my_info.php, so the screens showing the profile take it as it is now.
            JSONObject info = Accounts.pick(user, "realname", "province", "city", "mobile", "wechat_no", "avatar_data",
                    "integral", "refund_balance");
            info.put("has_new_redpack", 0);
            return List.of(info);
        });
        on("/yiiapp/system/bind-mobile", call -> {
            JSONObject user = call.user();
            String mobile = call.need("mobile");
            JSONObject sms = store.find("sms", "mobile", mobile);
            if (sms == null || !sms.getString("code").equals(call.param("verify_code"))
                    || System.currentTimeMillis() - sms.getLongValue("time") > Accounts.CODE_TTL) {
                throw new Refusal(Backend.DENIED, "验证码错误或已过期");
            }
            JSONObject other = store.find("users", "mobile", mobile);
            if (other != null && other != user) {
                throw new Refusal(Backend.DENIED, "该手机号已绑定其他账号");
            }
            store.table("sms").remove(sms);
            user.put("mobile", mobile);
            call.setCookie(call.session());
            return Accounts.pick(user, "user_id", "rongyun_token");
        });
        on("/php2/user_auth/get_auth_info.php", call -> Accounts.pick(nameAuth(call.user()), "real_name", "province", "city",
                "id_no", "id_no_pic", "remark", "auth_status"));
        on("/php2/user_auth/submit_auth_info.php", call -> {
            JSONObject auth = nameAuth(call.user());
            if (auth.getIntValue("auth_status") == CHECKING || auth.getIntValue("auth_status") == PASSED) {
                throw new Refusal(Backend.DENIED, auth.getIntValue("auth_status") == PASSED ? "已通过实名认证" : "实名认证审核中");
            }
            String idNo = call.param("id_no");
            if (call.param("real_name").trim().isEmpty()) {
                throw new Refusal(Backend.BAD_PARAM, "请填写真实姓名");
            }
            if (!idNo.matches("\\d{17}[\\dxX]|\\d{15}")) {
                throw new Refusal(Backend.BAD_PARAM, "身份证号码无效");
            }
            if (call.param("province").isEmpty() || call.param("city").isEmpty()) {
                throw new Refusal(Backend.BAD_PARAM, "请选择所在城市");
            }
            for (JSONObject other : store.table("name_auths")) {
                if (other != auth && idNo.equalsIgnoreCase(other.getString("id_no")) && other.getIntValue("auth_status") != FAILED) {
                    throw new Refusal(Backend.DENIED, "该身份证号已被其他账号认证");
                }
            }
            for (String key : new String[] {"real_name", "id_no", "province", "city"}) {
                auth.put(key, call.param(key).trim());
            }
            return null;
        });
        // The photo comes as the body, in base64; with it the submitted info goes to review.
        on("/php2/user_auth/submit_id_no_pic.php", call -> {
            JSONObject auth = nameAuth(call.user());
            String picture = new String(call.body, StandardCharsets.UTF_8).trim();
            if (value(auth, "id_no").isEmpty() || auth.getIntValue("auth_status") == CHECKING || auth.getIntValue("auth_status") == PASSED) {
                throw new Refusal(Backend.DENIED, "请先提交认证信息");
            }
            try {
                Base64.getMimeDecoder().decode(picture);
            } catch (IllegalArgumentException e) {
                picture = "";
            }
            if (picture.isEmpty()) {
                throw new Refusal(Backend.BAD_PARAM, "身份证照片无效");
            }
            auth.put("id_no_pic", "idcard_" + id(auth) + "_" + store.nextId() + ".jpg");
            auth.put("image_data", picture);
            auth.put("auth_status", CHECKING);
            auth.put("remark", "");
            return Map.of("id_no_pic", auth.getString("id_no_pic"));
        });
        on("/php2/user_auth/get_id_no_pic.php", call -> {
            JSONObject auth = nameAuth(call.user());
            if (value(auth, "image_data").isEmpty()) {
                throw new Refusal(Backend.BAD_PARAM, "未上传身份证照片");
            }
            return Map.of("image_name", auth.getString("id_no_pic"), "image_data", auth.getString("image_data"));
        });
        on("/php2/order/query_license_driving_pics.php", call -> {
            List<Map<String, String>> urls = new ArrayList<>();
            for (String key : certKeys(call.user(), call.need("order_id"))) {
                JSONObject upload = store.find("uploads", "key", key);
                urls.add(Map.of("url", upload == null || value(upload, "data").isEmpty() ? "" : Advisors.IMAGE_HOST + key));
            }
            return urls;
        });
        on("/php2/order/confirm_license_driving_upload_done.php", call -> {
            JSONObject order = store.find("orders", "order_id", call.need("order_id"));
            int uploaded = 0;
            for (String key : certKeys(call.user(), call.param("order_id"))) {
                JSONObject upload = store.find("uploads", "key", key);
                uploaded += upload == null || value(upload, "data").isEmpty() ? 0 : 1;
            }
            if (uploaded == 0) {
                throw new Refusal(Backend.BAD_PARAM, "请先上传证件照片");
            }
            order.put("license_pictures", uploaded);
            return null;
        });
    }

    /** The user's name-auth row, made UNAUTH on first use. */
    static JSONObject nameAuth(JSONObject user) {
        JSONObject auth = store.find("name_auths", "user_id", id(user));
        if (auth == null) {
            auth = new JSONObject(true);
            auth.put("user_id", id(user));
            auth.put("auth_status", UNAUTH);
            store.table("name_auths").add(auth);
        }
        return auth;
    }

    /** The upload keys of an order's four photos, for its owner only. */
    static List<String> certKeys(JSONObject user, String orderId) {
        JSONObject order = store.find("orders", "order_id", orderId);
        if (order == null || !id(user).equals(order.getString("user_id"))) {
            throw new Refusal(Backend.BAD_PARAM, "订单不存在");
        }
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < CERT_PICTURES; i++) {
            keys.add("license_driving-" + orderId + "-" + i);
        }
        return keys;
    }

    /** A finished upload: a portrait becomes the user's. */
    static void uploaded(JSONObject upload) {
        JSONObject user = store.find("users", "user_id", upload.getString("user_id"));
        if (upload.getString("key").startsWith("head_image-") && user != null) {
            user.put("avatar_url", Advisors.IMAGE_HOST + upload.getString("key"));
            user.put("avatar_data", user.getString("avatar_url"));
        }
    }
}
