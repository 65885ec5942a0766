/*
 * Registers a callback on ServiceActivityEvents before any lifecycle event has arrived. The test
 * then feeds create and resume through the event dispatcher and checks that the callback saw both,
 * in that order.
 */
package de.brilaro.android.core.app2.service;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A callback registered before create sees the same buffered stream as a late one.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceActivityEventsTest {

    @Test
    public void earlyCallbackGetsBufferedCreateThenResume() {
        // get() without setup() leaves the activity uncreated, so the only events are the two sent
        // through the dispatcher below.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        ServiceActivityEvents<Activity> events = new ServiceActivityEvents<>(activity);
        List<String> seen = new ArrayList<>();
        events.register(new ServiceActivityEvents.AbsActivityEventCallback<Activity>() {
            @Override
            public void onBufferedCreate(Activity a, Bundle savedInstanceState) {
                seen.add("create");
            }

            @Override
            public void onBufferedResume(Activity a) {
                seen.add("resume");
            }
        });

        // A null saved state makes this look like a first start.
        events.getEventDispatcher().onActivityCreate(activity, null);
        events.getEventDispatcher().onActivityResume(activity);

        // A list comparison checks the order as well as the entries.
        assertEquals(Arrays.asList("create", "resume"), seen);
    }
}
