/*
 * Checks that ViewVideoProgress, given a decodable JPEG, ends up with two children, and that the
 * second child has the thumbnail's fitted size.
 */
package de.brilaro.cewe.applib.core.ui.task.fulfillment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Looper;

import com.brilaro.wdg.TestGraphics;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.wdg.android.AndroidGraphics;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import std.datasource.DataSourcePool;
import std.datasource.VFS;

@RunWith(RobolectricTestRunner.class)
public class ViewVideoProgressTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A decodable photo of 40x20 sizes the thumbnail (fitted into its 140 px maximum), and the film
     * strip laid over it takes that size.
     */
    @Test
    public void theStripTakesThePhotosSize() throws Exception {
        // TestGraphics is initialised before the photo is written and the view is built.
        TestGraphics.init();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UIProperties.create(new UIProperties.Builder(activity, ColorStateList.valueOf(Color.BLACK)));
        ViewVideoProgress view = new ViewVideoProgress(activity, AndroidGraphics.getInstance());
        activity.setContentView(view);
        view.setVideoBitmap(DataSourcePool.create(VFS.getDefault()),
                VFS.wrap(TestGraphics.redBlueJpeg(tmp.newFile("photo.jpg"))));
        // Runs queued main-looper tasks before the sizes are read.
        shadowOf(Looper.getMainLooper()).idle();

        // The size checks read child 1, the second child, so this count must hold first.
        assertEquals(2, view.getChildCount());
        // A 40 by 20 photo with its longer side fitted to 140 gives 140 by 20 * 140 / 40 = 70.
        assertEquals(140, view.getChildAt(1).getWidth());
        assertEquals(70, view.getChildAt(1).getHeight());
    }
}
