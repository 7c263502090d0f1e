package com.dorralia.model2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OrderStatusTest {
    @Test
    public void valuesRoundTripAndUnknownIsNull() {
        for (OrderStatus s : OrderStatus.values()) {
            assertEquals(s, OrderStatus.fromValue(s.getValue()));
        }
        assertNull(OrderStatus.fromValue(7));
    }
}
