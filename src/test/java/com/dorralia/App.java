package com.dorralia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorralia.event.EventCenter;
import com.dorralia.server.Backend;
import com.dorralia.util.ApiClient;
import com.dorralia.util.ClickUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Drives the app as a user would under Robolectric: screens started as the app starts them. */
public final class App {
    private App() {
    }

    /** Runs the main looper until the background requests have answered and nothing is due. */
    public static void settle() {
        for (int quiet = 0; quiet < 8; ) {
            if (shadowOf(Looper.getMainLooper()).isIdle() && !requesting()) {
                quiet++;
                try {
                    Thread.sleep(25);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            } else {
                quiet = 0;
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    // ApiClient's pool and xUtils' pool: a thread of theirs that runs is still sending or reading.
    private static boolean requesting() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ((thread.getName().startsWith("xTID#") || thread.getName().startsWith("pool-"))
                    && thread.getState() == Thread.State.RUNNABLE) {
                return true;
            }
        }
        return false;
    }

    /** Lets the given time pass on the main looper (delayed posts), then settles. */
    public static void wait(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        settle();
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        settle();
        return controller.get();
    }

    /** Starts the screen the app asked for last, or returns null when it asked for none. */
    public static Activity next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        try {
            return launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** A user's click, apart from the one before (ClickUtil ignores a second click within its interval). */
    public static void click(View view) {
        ReflectionHelpers.setStaticField(ClickUtil.class, "lastClickTime", 0L);
        view.performClick();
        settle();
    }

    /** The texts a user sees on the screen, in order. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    public static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + String.join(" | ", texts(activity)));
    }

    /** Signs in by mobile and SMS code through ApiClient, as LoginActivity does, reading the code the backend sent. */
    public static void signIn(String mobile) {
        ApiClient.getInstance().loginAsVisitor();
        settle();
        ApiClient.getInstance().sendSms(mobile);
        settle();
        ApiClient.getInstance().mobileLogin(mobile, Backend.store.find("sms", "mobile", mobile).getString("code"));
        settle();
    }

    public static void startBackend() {
        // The app's first screen makes EventCenter on the main thread, so its handler answers there.
        EventCenter.instance();
        try {
            Backend.start();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
