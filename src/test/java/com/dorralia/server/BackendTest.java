package com.dorralia.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class BackendTest {
    private static final String MOBILE = "13800138000";
    private String setCookie;

    @BeforeClass
    public static void startServer() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopServer() {
        Backend.stop();
    }

    // POSTs a form to one of the app's own URLs, as written, and returns the answer.
    private JSONObject post(String url, String form, String cookie) throws Exception {
        HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        if (cookie != null) {
            connection.setRequestProperty("Cookie", cookie);
        }
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        JSONObject answer = JSON.parseObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        setCookie = connection.getHeaderField("Set-Cookie");
        return answer;
    }

    @Test
    public void visitorSmsLoginSessionIsAcceptedForPersonalInfo() throws Exception {
        JSONObject answer = post("https://www.api-server.example/yiiapp/system/gen-visitor-session", "device_token=d1", null);
        assertEquals(0, answer.getIntValue("return_code"));
        String cookie = setCookie.split(";")[0];
        assertTrue(cookie.startsWith("ZHBSESSID="));
        String info = "https://www.broker-app.example/php2/user/get_my_info.php";
        assertEquals(Backend.NOT_LOGGED_IN, post(info, "", cookie).getIntValue("return_code"));

        String sms = "https://www.insure-portal.example/yiiapp/system/send-verify-code";
        answer = post(sms, "mobile=" + MOBILE + "&verify=" + (Accounts.checksum(MOBILE) + 1), cookie);
        assertEquals(Backend.DENIED, answer.getIntValue("return_code"));
        assertEquals(0, post(sms, "mobile=" + MOBILE + "&verify=" + Accounts.checksum(MOBILE), cookie).getIntValue("return_code"));
        String code = Backend.store.find("sms", "mobile", MOBILE).getString("code");

        String login = "https://www.api-server.example/yiiapp/system/user-login";
        answer = post(login, "mobile=" + MOBILE + "&verify_code=" + code + "0", cookie);
        assertEquals(Backend.DENIED, answer.getIntValue("return_code"));
        assertEquals("验证码错误或已过期", answer.getString("return_message"));
        answer = post(login, "mobile=" + MOBILE + "&verify_code=" + code, cookie);
        assertEquals(0, answer.getIntValue("return_code"));
        assertEquals(cookie, setCookie.split(";")[0]);
        String userId = answer.getJSONObject("data").getString("user_id");

        answer = post(info, "", " " + cookie);
        assertEquals(0, answer.getIntValue("return_code"));
        assertEquals(MOBILE, answer.getJSONArray("data").getJSONObject(0).getString("mobile"));
        assertEquals(userId, post("https://www.insurer.example/php2/user/get_user_id.php", "", cookie).getString("data"));
        // The code is used up, and an unknown session reads as expired.
        assertNotEquals(0, post(login, "mobile=" + MOBILE + "&verify_code=" + code, null).getIntValue("return_code"));
        assertEquals(Backend.EXPIRED, post(info, "", "ZHBSESSID=gone").getIntValue("return_code"));
    }
}
