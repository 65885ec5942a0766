/*
 * Paints a 40 by 20 bitmap red on the left and blue on the right, then runs it through one
 * FilterStack twice: first with a grayscale filter alone, then with grayscale followed by sepia.
 * Each run changes the photo's own bitmap, because the assertions read the same Bitmap the test
 * painted. The second run starts from the already gray picture.
 */
package com.brilaro.wdg.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.brilaro.wdg.Dimension;
import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.TestGraphics;
import com.brilaro.wdg.filter.effects.Grayscale;
import com.brilaro.wdg.filter.effects.Sepia;

import de.brilaro.wdg.android.AndroidBitmap;
import de.brilaro.wdg.android.AndroidGraphics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

/**
 * A photo (left half red, right half blue) goes through the app's default filters as a stack.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterStackTest {

    @Before
    public void setUp() {
        TestGraphics.init();
    }

    @Test
    public void photoComesOutGrayThenSepiaToned() throws Exception {
        IBitmap photo = AndroidGraphics.getInstance().createBitmap(40, 20);
        // The delegate is the Android Bitmap behind the IBitmap, so pixels set here are the ones
        // the stack filters and the ones read back afterwards.
        Bitmap pixels = ((AndroidBitmap) photo).getDelegate();
        for (int y = 0; y < 20; y++) {
            for (int x = 0; x < 40; x++) {
                // Columns 0 to 19 are red and columns 20 to 39 are blue, so x = 5 samples red and
                // x = 35 samples blue.
                pixels.setPixel(x, y, x < 20 ? Color.RED : Color.BLUE);
            }
        }

        Grayscale.SettingsGrayscale gray = ImageFilterFactory.modifiableTemplate(Grayscale.SettingsGrayscale.class);
        // The origin dimension matches the 40 by 20 photo made above.
        FilterStack stack = FilterStack.createWithOriginDimension(new Dimension(40, 20));
        stack.run(Arrays.asList((FilterSettings) gray), photo);

        // gray by the default weights: red 0.299, blue 0.114
        int red = pixels.getPixel(5, 10);
        int blue = pixels.getPixel(35, 10);
        // Worked number: 0.299 × 255 = 76.2 for pure red, checked as 76 with a tolerance of 1;
        // pure blue gives 0.114 × 255 = 29.07, checked as 29.
        assertEquals(76, Color.red(red), 1);
        // Equal red, green and blue channels are what make the pixel gray.
        assertEquals(Color.red(red), Color.green(red));
        assertEquals(Color.red(red), Color.blue(red));
        assertEquals(29, Color.blue(blue), 1);
        assertEquals(Color.red(blue), Color.green(blue));

        // the same stack with a sepia filter after it: warm tones, red above green above blue
        List<FilterSettings> settings = ImageFilterFactory.getTemplates(Grayscale.ID, Sepia.ID);
        // getTemplates gives one settings entry for each of the two IDs.
        assertEquals(2, settings.size());
        stack.run(settings, photo);
        // The pixels are read after destroy, so the toned result stays in the photo's bitmap.
        stack.destroy();
        int toned = pixels.getPixel(5, 10);
        assertTrue(Color.red(toned) > Color.green(toned) && Color.green(toned) > Color.blue(toned));
        // The left half was the brighter gray (76 against 29), so after toning it keeps more red
        // than the right half.
        assertTrue(Color.red(toned) > Color.red(pixels.getPixel(35, 10)));
    }
}
