/*
 * Inflates every layout the R.layout class lists, found by reflection over its static int fields.
 * Each one goes into a fresh FrameLayout parent on a FragmentActivity that Robolectric has set up.
 * Each RuntimeException is caught and recorded under the layout's name, so a single run reports
 * every failing layout together.
 */
package com.dorralia.res;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import com.dorralia.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Every layout inflates, with the app's own widgets and the chat fragments it names. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
    @Test
    public void everyLayoutInflates() throws Exception {
        // A FragmentActivity host is used so layouts that name support fragments can attach them.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<String> failed = new ArrayList<>();
        for (Field field : R.layout.class.getFields()) {
            if (field.getName().equals("activity_main")) {
                continue; // its tab fragments need MainActivity: StartTest shows it
            }
            try {
                // getInt(null) reads the static resource id. Each layout gets its own new parent
                // and is attached to it, so inflated views never pile up in one container.
                activity.getLayoutInflater().inflate(field.getInt(null), new FrameLayout(activity), true);
            } catch (RuntimeException e) {
                failed.add(field.getName() + ": " + e);
            }
        }
        // The joined failures, one line per layout, become the assertion message.
        assertTrue(String.join("\n", failed), failed.isEmpty());
    }
}
