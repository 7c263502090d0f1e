package com.dorralia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorralia.App;
import com.dorralia.event.EventCenter;
import com.dorralia.event.EventType;
import com.dorralia.event.NotifyReceiver;
import com.dorralia.model2.UserProfile;
import com.dorralia.server.Backend;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ApiClient's requests, as the app runs them, through the backend stand-in to their events. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest implements NotifyReceiver {
    private static final String MOBILE = "13800138000";
    private final List<EventType> events = new ArrayList<>();
    private final List<List<Object>> arguments = new ArrayList<>();

    @Override
    public void onNotify(EventType eventtype, List<Object> object) {
        events.add(eventtype);
        arguments.add(object);
    }

    private List<Object> last(EventType type) {
        return arguments.get(events.lastIndexOf(type));
    }

    @Before
    public void start() {
        App.startBackend();
        EventCenter.instance().addReceiver(this);
    }

    @After
    public void stop() {
        EventCenter.instance().removeReceiver(this);
        Backend.stop();
    }

    @Test
    public void signedInSessionIsAcceptedForPersonalInfo() {
        App.signIn(MOBILE);
        assertTrue(events.contains(EventType.MOBILE_LOGIN_SUCCESS));
        assertTrue(LoginManager.getInstance().isLogin());

        ApiClient.getInstance().getPersonalInfo();
        App.settle();
        assertEquals(MOBILE, ((UserProfile) last(EventType.GET_PERSONAL_INFO).get(0)).getMobile());
    }

    @Test
    public void wrongCodeIsRefusedWithTheServersMessage() {
        ApiClient.getInstance().loginAsVisitor();
        App.settle();
        ApiClient.getInstance().sendSms(MOBILE);
        App.settle();
        ApiClient.getInstance().mobileLogin(MOBILE, "000000".equals(code()) ? "111111" : "000000");
        App.settle();
        assertEquals("验证码错误或已过期", last(EventType.MOBILE_LOGIN_FAILED).get(0));
        assertTrue(!LoginManager.getInstance().isLogin());
    }

    private static String code() {
        return Backend.store.find("sms", "mobile", MOBILE).getString("code");
    }
}
