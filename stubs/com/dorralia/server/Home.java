// Backend stand-in: what the home screen asks for (app update, server time, online companies, advert, banners).
package com.dorralia.server;

import static com.dorralia.server.Backend.on;
import static com.dorralia.server.Backend.store;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

class Home {
    static void register() {
        // The newest release of the app for this platform; the app offers it when it names another version.
        on("/php2/svr/check_app_update.php", call -> store.find("releases", "platform", call.need("platform")));
        on("/php2/svr/get_server_time.php", call ->
                Map.of("server_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
        on("/php2/ins/get_online_company.php", call -> {
            call.session();
            List<String> codes = new ArrayList<>();
            for (JSONObject company : store.table("companies")) {
                if (company.getIntValue("online") == 1) {
                    codes.add(company.getString("company"));
                }
            }
            return codes;
        });
        on("/php2/main_page_init_parameters/query_main_page_init_parameters_2.php", call -> {
            JSONObject session = call.session();
            // bottom_notification: the create-team reminder, for a signed-in user who now meets the team rule.
            JSONObject user = store.find("users", "user_id", session.getString("user_id"));
            String remind = "";
            try {
                if (user != null) {
                    Teams.mayCreate(user);
                    remind = "您已推荐" + Teams.recommended(user).size() + "位好友";
                }
            } catch (Backend.Refusal refusal) {
                // not (yet) allowed to create a team: no reminder
            }
            return Map.of("advertisement", store.table("adverts"), "bottom_notification", remind);
        });
        on("/php2/svr/get_banner_images.php", call -> {
            call.session();
            return Map.of("images", store.table("banners"));
        });
        // What users tap and share (adverts, banners, notices, square articles), for the operator's statistics.
        on("/php2/behavior_statistic/log_behavior.php", call -> {
            JSONObject row = new JSONObject();
            row.put("behavior", call.need("behavior"));
            row.put("data", call.param("data"));
            JSONObject session = call.sessionOrNull();
            row.put("user_id", session == null ? "" : session.getString("user_id"));
            store.table("behaviors").add(row);
            // The service chat's log is answered with the user's chat token and portrait.
            JSONObject user = session == null ? null : store.find("users", "user_id", session.getString("user_id"));
            return user == null ? null : Accounts.pick(user, "rongyun_token", "avatar_url");
        });
    }
}
