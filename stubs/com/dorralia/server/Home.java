// Backend stand-in: what the home screen asks for (server time, online companies, advert, banners).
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
            call.session();
            // bottom_notification: the create-team reminder, which the team endpoints compute.
            return Map.of("advertisement", store.table("adverts"), "bottom_notification", "");
        });
        on("/php2/svr/get_banner_images.php", call -> {
            call.session();
            return Map.of("images", store.table("banners"));
        });
    }
}
