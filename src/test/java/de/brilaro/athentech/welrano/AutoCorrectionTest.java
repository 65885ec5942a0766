/*
 * Renders a photo through a filter stack whose only filter is a modifiable WelraNoDefault settings
 * template, in native graphics mode so that real pixels are produced. The photo file is wrapped
 * into the default VFS, read through a pool made from it, and sliced to 40 by 20. Its DTO serves
 * as the stack's origin. The result must keep its size, stay red at the left sample point and stay
 * blue at the right one.
 */
package de.brilaro.athentech.welrano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.TestGraphics;
import com.brilaro.wdg.filter.FilterSettings;
import com.brilaro.wdg.filter.FilterStack;
import com.brilaro.wdg.filter.ImageFilterFactory;
import com.brilaro.wdg.skia.SkiaGraphics;

import de.brilaro.wdg.android.AndroidBitmap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Collections;

import std.datasource.DS;
import std.datasource.DTO;
import std.datasource.DataSourcePool;
import std.datasource.VFS;
import std.datasource.abstractions.dao.Id;

/**
 * A photo of a page is rendered with the automatic correction as its effect, the way the page
 * renderer does it: the engine's profile is taken from the photo itself.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AutoCorrectionTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void correctedPhotoComesBack() throws Exception {
        // Graphics are set up first, and the filter class is registered before modifiableTemplate
        // is asked for its settings type.
        TestGraphics.init();
        ImageFilterFactory.register(WelraNoDefault.class);
        File photo = TestGraphics.redBlueJpeg(tmp.newFile("photo.jpg"));
        DataSourcePool pool = DataSourcePool.create(VFS.getDefault());
        Id id = VFS.wrap(photo);

        IBitmap image = SkiaGraphics.getInstance().sliceImage(pool, id, 40, 20);
        DTO origin = DS.get(pool, id).get();
        WelraNoDefault.ESettingsWelraNoDefault correction = ImageFilterFactory.modifiableTemplate(WelraNoDefault.ESettingsWelraNoDefault.class);
        // The stack is destroyed in finally, so it is released even when run throws.
        FilterStack stack = FilterStack.createWithOrigin(pool, origin);
        try {
            stack.run(Collections.singletonList((FilterSettings) correction), image);
        } finally {
            stack.destroy();
        }

        assertEquals(40, image.getWidth());
        assertEquals(20, image.getHeight());
        // The cast reads the pixels through the Android bitmap underneath; this holds only while
        // the graphics backend produces AndroidBitmap instances.
        Bitmap pixels = ((AndroidBitmap) image).getDelegate();
        // Red above 200 with blue below 60 at (5, 10), and the reverse at (35, 10): the correction
        // may shift the colours but must not swap or wash out the two sides.
        assertTrue(Color.red(pixels.getPixel(5, 10)) > 200 && Color.blue(pixels.getPixel(5, 10)) < 60);
        assertTrue(Color.blue(pixels.getPixel(35, 10)) > 200 && Color.red(pixels.getPixel(35, 10)) < 60);
    }
}
