/*
 * Drives a cold start against a backend started before each test and stopped after it. The
 * launcher screen is launched and shown, and three seconds are let pass. Then each following
 * screen is shown and has its guide button pressed, until the main screen comes up.
 */
package com.dorralia;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.dorralia.ui.MainActivity;
import com.dorralia.ui.SplashActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The README's start: the launcher screen, then each screen the app goes on to, as shown. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void startBackend() {
        App.startBackend();
    }

    @After
    public void stopBackend() {
        App.stopBackend();
    }

    @Test
    public void startReachesTheMainScreen() {
        Activity screen = App.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        App.show(screen);
        App.wait(Duration.ofSeconds(3));
        // The loop also stops on null, so a start that never reaches the main screen ends in the
        // failed assertion below instead of looping forever.
        while ((screen = App.next()) != null && !(screen instanceof MainActivity)) {
            App.show(screen);
            // The guide on first use: its one button goes on to the main screen.
            App.click(screen.findViewById(R.id.guide_btn_enter));
        }
        assertTrue(screen instanceof MainActivity);
        App.show(screen);
    }
}
