// Backend stand-in: notices (the operator's, in seed.json), each user's messages, and the chat and
// customer-service user info.
package com.dorralia.server;

import static com.dorralia.server.Backend.on;
import static com.dorralia.server.Backend.store;

import com.alibaba.fastjson.JSONObject;
import com.dorralia.server.Backend.Refusal;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class Notices {
    static void register() {
        on("/php2/user/get_notice_list.php", call -> {
            call.session();
            // Pinned notices first, then the newest.
            List<JSONObject> notices = new ArrayList<>(store.table("notices"));
            notices.sort(Comparator.comparing((JSONObject n) -> -n.getIntValue("is_top"))
                    .thenComparing(n -> n.getString("create_time"), Comparator.reverseOrder()));
            return new Backend.Paged(Map.of("notice_list", call.page(notices),
                    "last_notice_time", newest(store.table("notices"), "create_time")), page(call));
        });
        on("/php2/user/get_user_notice_by_id.php", call -> {
            call.session();
            JSONObject notice = store.find("notices", "id", call.need("notice_id"));
            if (notice == null) {
                throw new Refusal(Backend.BAD_PARAM, "公告不存在");
            }
            return notice;
        });
        on("/php2/user/get_user_msg_list.php", call -> {
            String userId = call.user().getString("user_id");
            List<JSONObject> messages = new ArrayList<>();
            for (JSONObject message : store.table("messages")) {
                if (userId.equals(message.getString("user_id"))) {
                    messages.add(Accounts.pick(message, "id", "msg_title", "msg_content", "send_time", "url", "img_url"));
                }
            }
            messages.sort(Comparator.comparing((JSONObject m) -> m.getString("send_time")).reversed());
            return Map.of("msg_list", messages, "last_msg_time", newest(messages, "send_time"));
        });
        // The signed-in user's own chat token and portrait (the service's id is the app's own).
        on("/php2/rongyun/get_kefu_user_id.php", call -> {
            JSONObject user = call.user();
            return Map.of("rongyun_token", user.getString("rongyun_token"), "avatar_url", user.getString("avatar_url"));
        });
        on("/yiiapp/user/get-chat-info", call -> {
            call.session();
            JSONObject user = store.find("users", "user_id", call.need("user_id"));
            if (user == null) {
                throw new Refusal(Backend.BAD_PARAM, "用户不存在");
            }
            return Map.of("user_id", user.getString("user_id"), "head_img_url", user.getString("avatar_url"),
                    "nickname", user.getString("realname"));
        });
    }

    /** A message to one user, listed by get_user_msg_list (what other jobs tell their user). */
    public static void message(String userId, String title, String content, String url) {
        JSONObject message = new JSONObject();
        message.put("id", store.nextId());
        message.put("user_id", userId);
        message.put("msg_title", title);
        message.put("msg_content", content);
        message.put("send_time", now());
        message.put("url", url);
        message.put("img_url", "");
        store.table("messages").add(message);
    }

    private static int page(Backend.Call call) {
        return call.param("index").isEmpty() ? 0 : Integer.parseInt(call.param("index"));
    }

    private static String newest(List<JSONObject> rows, String key) {
        String newest = "";
        for (JSONObject row : rows) {
            newest = row.getString(key).compareTo(newest) > 0 ? row.getString(key) : newest;
        }
        return newest;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
