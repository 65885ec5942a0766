package de.brilaro.view_navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NavigableFrameTest {

    @Test
    public void contentChildOfTheLayoutTakesTheLoadingIndicatorsPlace() {
        // as the inflater does it: construct, add the layout's child, finish
        NavigableFrame frame = new NavigableFrame(RuntimeEnvironment.getApplication());
        View content = new View(RuntimeEnvironment.getApplication());
        frame.addView(content);
        frame.onFinishInflate();
        assertSame(content, frame.getCurrentView());
        assertEquals(1, frame.getChildCount());
    }
}
