package de.brilaro.cewe.cewefotowelt.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The wall art tile: the material (print on canvas), its aspect and size open the photo screen
 * editor, from the app's start (see {@link ProductFlows}); there a camera photo goes into the photo area,
 * and the page shows it.
 */
@RunWith(AppHost.StartRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class WallArtFlowJobTest {
    @Test
    public void wallArtLeadsFromTheMaterialThroughTheAspectAndSizeToTheEditorWhereAPhotoGoesIn() throws Exception {
        AppHost.addPhotos(2);
        assertEquals("UIS_EditorPhotoscreen", ProductFlows.flow(host -> {
            ProductFlows.placeFirstPhoto(host);
            // the photo fills the canvas: its centre shows the first camera photo's red (AppHost.addPhotos)
            int centre = 0;
            for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end && !red(centre); host.settle(1000)) {
                android.graphics.Bitmap page = ProductFlows.page(host);
                centre = page.getPixel(page.getWidth() / 2, page.getHeight() / 2);
            }
            assertTrue("page centre " + Integer.toHexString(centre), red(centre));
        }, "Layouts", "Wall art", "Print on canvas", "Rectangular", "Next", "30 x 40 cm", "Next"));
    }

    private static boolean red(int colour) {
        return Color.red(colour) > 200 && Color.green(colour) < 130 && Color.blue(colour) < 130;
    }
}
