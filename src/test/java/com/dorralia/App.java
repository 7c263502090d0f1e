package com.dorralia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dorralia.event.EventCenter;
import com.dorralia.server.Backend;
import com.dorralia.ui.MainActivity;
import com.dorralia.util.ApiClient;
import com.dorralia.util.ClickUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** Drives the app as a user would under Robolectric: screens started as the app starts them. */
public final class App {
    // The screens launched in this test, closed after it: screens left open keep receiving the next test's events.
    private static final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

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

    /** Waits until the requests sent so far have answered, and leaves their answers unread on the main looper. */
    public static void answerWaiting() {
        for (int quiet = 0; quiet < 8; quiet = requesting() ? 0 : quiet + 1) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets the given time pass on the main looper (delayed posts), then settles. */
    public static void wait(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        settle();
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        screens.add(controller);
        controller.setup();
        settle();
        return controller.get();
    }

    /** The controller of a screen this test launched. */
    public static ActivityController<? extends Activity> controller(Activity activity) {
        for (ActivityController<? extends Activity> screen : screens) {
            if (screen.get() == activity) {
                return screen;
            }
        }
        throw new IllegalArgumentException();
    }

    /** Destroys the screens this test launched, the last first. */
    public static void closeScreens() {
        Collections.reverse(screens);
        for (ActivityController<? extends Activity> screen : screens) {
            try {
                if (!screen.get().isDestroyed()) {
                    screen.pause().stop().destroy();
                }
            } catch (RuntimeException ignored) {
                // already gone
            }
        }
        screens.clear();
    }

    /** Destroys the launched screens that have finished, as Android does, so they stop listening. */
    public static void closeFinishedScreens() {
        for (ActivityController<? extends Activity> screen : screens) {
            if (screen.get().isFinishing() && !screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
    }

    /** Starts the screen the app asked for last (one named by no class goes where the system sends it), or returns null when it asked for none. */
    public static Activity next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                : RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        try {
            return launch(Class.forName(name).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Starts the screen the app asked for last, which must be of this class. */
    public static <T extends Activity> T next(Class<T> expected) {
        Activity next = next();
        assertNotNull("no screen started", next);
        assertEquals(expected, next.getClass());
        return expected.cast(next);
    }

    /** Settles until the screen shows the answer: a first request to a host can outlast one settle. */
    public static void until(BooleanSupplier answered) {
        for (int i = 0; i < 100 && !answered.getAsBoolean(); i++) {
            settle();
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
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts a user sees in this view, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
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

    /** Prints the texts of the screen and returns them, joined by " | ". */
    public static String show(Activity activity) {
        String shown = String.join(" | ", texts(activity));
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + shown);
        return shown;
    }

    /** How many rows a list's adapter has, headers and footers left out. */
    public static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The view the list's adapter makes for a row (counted after the headers). */
    public static View row(ListView list, int row) {
        View view = list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list);
        view.measure(0, 0);
        return view;
    }

    /** The texts of a row, in order. */
    public static List<String> rowTexts(ListView list, int row) {
        return texts(row(list, row));
    }

    /** The row view the list shows on screen at this position, once laid out. */
    public static View rowOnScreen(ListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The content of the popup shown last. */
    public static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Opens a drop-down and picks its entry at this position. */
    public static void pick(View anchor, int position) {
        click(anchor);
        click(((ViewGroup) popup()).getChildAt(position));
    }

    /** Presses a button of the alert dialog shown last and returns its message. */
    public static String answer(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence message = shadowOf(dialog).getMessage();
        click(dialog.getButton(button));
        return message == null ? "" : message.toString();
    }

    /** Picks an item of the list dialog shown last. */
    public static void pickItem(int index) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        settle();
    }

    /** A picture file, as the gallery hands one back. */
    public static File picture() throws IOException {
        File file = File.createTempFile("picture", ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(400, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** From the main screen: the mine tab, then its item with this id; returns the screen the item opens. */
    public static Activity openFromMineTab(int item) {
        Activity main = launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        click(main.findViewById(R.id.navigate_btn_mine));
        wait(Duration.ofSeconds(1));
        click(main.findViewById(item));
        return next();
    }

    /** Signs in by mobile and SMS code through ApiClient, as LoginActivity does, reading the code the backend sent; returns the stored user. */
    public static JSONObject signIn(String mobile) {
        ApiClient.getInstance().loginAsVisitor();
        settle();
        ApiClient.getInstance().sendSms(mobile);
        settle();
        ApiClient.getInstance().mobileLogin(mobile, Backend.store.find("sms", "mobile", mobile).getString("code"));
        settle();
        return Backend.store.find("users", "mobile", mobile);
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

    /** Closes this test's screens, then stops the backend: for each test class's @After. */
    public static void stopBackend() {
        closeScreens();
        Backend.stop();
    }
}
