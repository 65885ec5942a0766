/*
 * Checks that ViewDragTargets places sections that replace the original ones after its first
 * layout. The new section's drawable must have non-empty bounds once the view has been drawn.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.views;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;

import de.brilaro.android.core.ui.UIProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewDragTargetsTest {

    /** Sections set on an overlay that is laid out already get their place and are drawn there. */
    @Test
    public void newSectionsAreDrawnInPlace() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // UIProperties are created before the view is built.
        UIProperties.create(new UIProperties.Builder(activity, ColorStateList.valueOf(Color.BLACK)));
        ViewDragTargets view = new ViewDragTargets(activity,
                new ViewDragTargets.Section(ViewDragTargets.DropSection.APPLY_TO_CURRENT_PAGE, new ColorDrawable(Color.RED)));
        activity.setContentView(view);
        // Runs pending main-looper work so the first layout completes before the sections are
        // swapped.
        shadowOf(Looper.getMainLooper()).idle();
        ColorDrawable allPages = new ColorDrawable(Color.BLUE);
        view.setSections(new ViewDragTargets.Section(ViewDragTargets.DropSection.APPLY_TO_ALL_PAGES, allPages));
        shadowOf(Looper.getMainLooper()).idle();
        // The bitmap takes the view's own size; createBitmap throws on a zero width or height, so
        // the view must already be laid out.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        // Empty bounds would mean the new drawable was never given a place.
        assertFalse(allPages.getBounds().isEmpty());
    }
}
