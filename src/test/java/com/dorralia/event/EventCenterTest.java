/*
 * Checks that the shared event hub delivers every event type unchanged and in order to a
 * registered receiver. The test sends each type with null arguments and idles the main looper so
 * that queued deliveries run. It then unregisters the receiver and checks the recorded types as an
 * ordered subsequence.
 */
package com.dorralia.event;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventCenterTest {
    /**
     * Filled only by the receiver below, in arrival order.
     */
    private final List<EventType> received = new ArrayList<EventType>();
    private final NotifyReceiver receiver = new NotifyReceiver() {
        @Override
        public void onNotify(EventType eventType, List<Object> args) {
            received.add(eventType);
        }
    };

    @Test
    public void everyEventTypeArrivesAsItself() {
        EventCenter.instance().addReceiver(receiver);
        for (EventType type : EventType.values()) {
            EventCenter.instance().sendMessage(type, null);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The hub is a shared singleton, so the receiver is removed before the check; otherwise it
        // would stay registered and keep collecting after this test.
        EventCenter.instance().removeReceiver(receiver);
        // Requests left running by earlier tests may slip their own events in between.
        int next = 0;
        // Subsequence match: with types A, B, C and arrivals A, X, B, C, next reaches 3 and
        // passes. A missing or out-of-order type leaves next short of the count.
        for (EventType type : received) {
            if (next < EventType.values().length && type == EventType.values()[next]) {
                next++;
            }
        }
        assertEquals(EventType.values().length, next);
    }
}
