/*
 * Two checks on the wheel spinner. One lays it out in an activity with two items, clears the
 * adapter, and passes if the main looper runs without an exception. The other sets two adapters in
 * turn and expects a single child.
 */
package de.brilaro.android.views;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import de.brilaro.android.core.ui.UIProperties;

/**
 * A spinner whose adapter runs empty stays usable.
 */
@RunWith(RobolectricTestRunner.class)
public class MVW_WheelspinnerTest {
    /**
     * Kept for the whole run: the spinner's recycle bin, once collected, detaches its scrap views on
     * the main looper, which would then be a later test's.
     */
    private static MVW_Wheelspinner kept;

    @Test
    public void emptiedAdapterDoesNotCrash() {
        UIProperties.create(new UIProperties.Builder(RuntimeEnvironment.getApplication(), ColorStateList.valueOf(Color.BLACK)));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
                new ArrayList<>(Arrays.asList("May", "June")));
        // One assignment stores the spinner in both the local variable and the static kept.
        MVW_Wheelspinner spinner = kept = new MVW_Wheelspinner(activity);
        spinner.setAdapter(adapter);
        // Attaching and idling make the spinner lay out with its two items before the adapter is
        // cleared.
        activity.setContentView(spinner);
        ShadowLooper.idleMainLooper();

        // Clearing notifies the adapter's observers, and the following idle runs whatever the
        // spinner queued in response; reaching the assertion is what the test checks.
        adapter.clear();
        ShadowLooper.idleMainLooper();

        assertEquals(0, adapter.getCount());
    }

    @Test
    public void secondAdapterReplacesTheFirstSpinner() {
        UIProperties.create(new UIProperties.Builder(RuntimeEnvironment.getApplication(), ColorStateList.valueOf(Color.BLACK)));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Unlike the first test, this spinner is never attached to a window.
        MVW_Wheelspinner spinner = new MVW_Wheelspinner(activity);
        spinner.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Arrays.asList("May")));
        spinner.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Arrays.asList("June")));
        // A single child after two setAdapter calls means the second adapter replaced the first
        // one's view instead of adding another.
        assertEquals(1, spinner.getChildCount());
    }
}
