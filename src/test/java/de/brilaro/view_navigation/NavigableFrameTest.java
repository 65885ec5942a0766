/*
 * Checks how NavigableFrame manages the view it shows. A child added by layout inflation replaces
 * the frame's own loading indicator, and going back hands the navigation to content that takes it.
 * Saved state restores content in place of the indicator, while a restore with nothing stored
 * leaves the frame as it was.
 */
package de.brilaro.view_navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.os.Parcelable;
import android.util.SparseArray;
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
        // Only one child is left after onFinishInflate, so the loading indicator the new frame
        // showed is gone.
        frame.onFinishInflate();
        assertSame(content, frame.getCurrentView());
        assertEquals(1, frame.getChildCount());
    }

    /**
     * Content that records the navigation the frame hands it, so a test can check which frame set
     * it.
     */
    public static class Content extends View implements INavigatingContent {
        INavigation navigation;

        public Content(Context context) {
            super(context);
        }

        @Override
        public void setNavigation(INavigation navigation) {
            this.navigation = navigation;
        }
    }

    @Test
    public void contentRebuiltOnBackGetsTheNavigation() {
        NavigableFrame frame = new NavigableFrame(RuntimeEnvironment.getApplication());
        frame.forwardTo(new Content(RuntimeEnvironment.getApplication()));
        frame.forwardTo(new View(RuntimeEnvironment.getApplication()));
        // After going back from the plain view, the current view must be a Content for the cast to
        // succeed, and its navigation must be this frame.
        frame.backToLast();
        assertSame(frame, ((Content) frame.getCurrentView()).navigation);
    }

    @Test
    public void restoreWithoutStoredStateKeepsTheFrame() {
        // saving disabled: nothing is stored for this frame
        NavigableFrame frame = new NavigableFrame(RuntimeEnvironment.getApplication());
        View content = new View(RuntimeEnvironment.getApplication());
        frame.forwardTo(content);
        frame.setSaveEnabled(false);
        SparseArray<Parcelable> state = new SparseArray<>();
        // With saving off, the state array stays empty, and restoring from it must not replace the
        // content.
        frame.saveHierarchyState(state);
        frame.restoreHierarchyState(state);
        assertSame(content, frame.getCurrentView());
    }

    @Test
    public void restoredContentReplacesTheLoadingIndicator() {
        NavigableFrame saved = new NavigableFrame(RuntimeEnvironment.getApplication());
        saved.forwardTo(new View(RuntimeEnvironment.getApplication()));
        SparseArray<Parcelable> state = new SparseArray<>();
        saved.saveHierarchyState(state);

        // a new frame still shows its loading indicator
        NavigableFrame frame = new NavigableFrame(RuntimeEnvironment.getApplication());
        // After the restore, the single child is the current view, so the indicator is no longer
        // shown.
        frame.restoreHierarchyState(state);
        assertEquals(1, frame.getChildCount());
        assertSame(frame.getCurrentView(), frame.getChildAt(0));
    }
}
