package de.brilaro.cewe.cewefotowelt.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.brilaro.wdg.RectF;

import de.brilaro.cewe.applib.core.ui.task.editor.UIS_Editor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The wall art tile: the material (print on canvas), its aspect and size open the photo screen
 * editor, from the app's start (see {@link ProductFlows}); there a camera photo goes into the photo area,
 * and the page shows it, framed by the border that its menu bar's Adjust border applies.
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
            int centre = ProductFlows.redCentre(host);
            // its border (the selected photo's Adjust border, the width slider drawn to its widest, Apply)
            // frames the photo on the page in the border's grey
            for (long end = System.currentTimeMillis() + ProductFlows.TIMEOUT; !host.shown("Adjust border"); host.settle(1500)) {
                assertTrue("the photo's menu bar did not open; screen: " + host.describe(), System.currentTimeMillis() < end);
                host.tap("@class/ViewPrjEngineCewe");
            }
            RectF box = ((UIS_Editor<?, ?, ?, ?>) host.state()).getPrjEngineCtrl().getSelAreaWindowBounds();
            host.tap("Adjust border");
            host.settle(1500);
            host.drag("@class/SeekBar", "Apply");
            host.tap("Apply");
            int edge = centre;
            for (long end = System.currentTimeMillis() + ProductFlows.TIMEOUT; System.currentTimeMillis() < end && !grey(edge); host.settle(1000)) {
                edge = ProductFlows.page(host).getPixel((int) box.left + 6, (int) box.centerY());
            }
            assertTrue("photo edge " + Integer.toHexString(edge), grey(edge));
        }, "Layouts", "Wall art", "Print on canvas", "Rectangular", "Next", "30 x 40 cm", "Next"));
    }

    private static boolean grey(int colour) {
        return Math.abs(Color.red(colour) - Color.green(colour)) < 30 && Math.abs(Color.green(colour) - Color.blue(colour)) < 30;
    }
}
