/*
 * Robolectric tests, run with the app's own Application class. They check that CookieUtil and
 * LoginManager keep the cookie and login status in the zhb_cookie and zhb_login preference files.
 * They also check that the first-use and advertisement flags flip after their first read, and that
 * HttpUtil calls back on the main thread. Each test expects empty preferences at its start, which
 * Robolectric gives by building a fresh application for every test.
 */
package com.dorralia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.dorralia.ZHBApplication;
import com.dorralia.chat.HttpResultListener;
import com.dorralia.model2.UserType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.xutils.http.RequestParams;

@RunWith(RobolectricTestRunner.class)
@Config(application = ZHBApplication.class)
public class KeptStateTest {

    // What an earlier run left in the preference files is what the next run reads.
    @Test
    public void cookieAndLoginStatusComeBackFromPreferences() {
        CookieUtil.setCookie("ZHBSESSID=abc");
        LoginManager.getInstance().setStatus(UserType.USER);
        Context app = ZHBApplication.getInstance();
        assertEquals("ZHBSESSID=abc", app.getSharedPreferences("zhb_cookie", Context.MODE_PRIVATE).getString("cookie", ""));
        assertEquals(UserType.USER.getValue(), app.getSharedPreferences("zhb_login", Context.MODE_PRIVATE).getInt("status", 0));

        // Writing VISITOR into the file directly and then checking isLogin makes sure the login
        // state is read back from preferences rather than kept in memory.
        app.getSharedPreferences("zhb_login", Context.MODE_PRIVATE).edit().putInt("status", UserType.VISITOR.getValue()).commit();
        assertFalse(LoginManager.getInstance().isLogin());
        CookieUtil.clearCookie();
        assertEquals("", CookieUtil.getCookie());
    }

    @Test
    public void firstUseIsTrueOnlyOnce() {
        assertTrue(CookieUtil.isFirstUse());
        assertFalse(CookieUtil.isFirstUse());
        // The first query for an advertisement id answers false and records it, so the same id
        // answers true afterwards.
        assertFalse(CookieUtil.isAdvertisementPoped("7"));
        assertTrue(CookieUtil.isAdvertisementPoped("7"));
    }

    @Test
    public void httpUtilAnswersOnTheMainThread() throws Exception {
        final Thread[] answeredOn = new Thread[1];
        // Nothing is expected to answer on port 1, so the fail path is the likely one; both
        // callbacks record the thread, so either outcome counts.
        HttpUtil.post(new RequestParams("http://127.0.0.1:1/"), new HttpResultListener() {
            @Override
            public void onSendHttpSuccess(String result) {
                answeredOn[0] = Thread.currentThread();
            }

            @Override
            public void onSendHttpFail() {
                answeredOn[0] = Thread.currentThread();
            }
        });
        // Robolectric runs posted callbacks only when the main looper is idled, so the loop sleeps
        // and idles up to 100 times (about five seconds) until a callback has fired.
        for (int i = 0; i < 100 && answeredOn[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Looper.getMainLooper().getThread(), answeredOn[0]);
    }
}
