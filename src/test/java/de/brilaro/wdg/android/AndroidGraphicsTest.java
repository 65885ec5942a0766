/*
 * Checks, under Robolectric's native graphics mode, that a decode with a fit-inside scale returns
 * a smaller bitmap while the decoder options still report the photo's own size. The red-blue JPEG
 * is written to the temporary folder and decoded through the AndroidGraphics singleton, and the
 * bitmap is destroyed afterwards.
 */
package de.brilaro.wdg.android;

import static org.junit.Assert.assertEquals;

import com.brilaro.wdg.Dimension;
import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.ImageDecoderOptions;
import com.brilaro.wdg.Scale;
import com.brilaro.wdg.TestGraphics;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AndroidGraphicsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aScaledDecodeLeavesThePhotosOwnSize() throws Exception {
        TestGraphics.init();
        ImageDecoderOptions opts = new ImageDecoderOptions();
        opts.setScale(Scale.scaleToFitInside(new Dimension(20, 10)));

        IBitmap bitmap = AndroidGraphics.getInstance().decodeFile(TestGraphics.redBlueJpeg(tmp.newFile("photo.jpg")), opts);

        assertEquals(20, bitmap.getWidth());
        // Fitting 40 x 20 into 20 x 10 halves both sides, which gives the 20 pixel wide bitmap
        // above.
        assertEquals(new Dimension(40, 20), opts.getOutImageInfo().getUnrotatedSize());
        bitmap.destroy();
    }
}
