package de.brilaro.cewe.cewefotowelt.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.brilaro.cewe.applib.core.ui.task.editor.UIS_Editor;
import de.brilaro.cewe.wdyppm.v1.AreaHtml;
import de.brilaro.cewe.wdyppm.v1.AreaType;
import de.brilaro.cewe.wdyppm.v1.IHtmlTextEditorPPM;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * A layout applied from the editor's Layouts bar, from the app's start (see {@link ProductFlows}):
 * the wall art editor's bar shows the product's layouts, and the one with a margin dragged onto the
 * page gives the page's photo area that margin; on the black image background of the Background bar
 * a text box of the Text bar takes its font settings (its alignment).
 */
@RunWith(AppHost.StartRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class EditorLayoutJobTest {
    @Test
    public void aLayoutDraggedFromTheLayoutsBarOntoThePageLaysOutItsPhotoArea() throws Exception {
        ProductFlows.flow(host -> {
            float before = imageAreaWidth(host);
            host.tap("Layouts");
            for (long end = System.currentTimeMillis() + 30_000; !host.shown("@class/ViewLayout#2"); host.settle(1000)) {
                assertTrue("the Layouts bar shows no two layouts; screen: " + host.describe(), System.currentTimeMillis() < end);
            }
            host.drag("@class/ViewLayout#2", "@class/ViewPrjEngineCewe");
            float after = before;
            for (long end = System.currentTimeMillis() + 30_000; after >= before && System.currentTimeMillis() < end; host.settle(1000)) {
                after = imageAreaWidth(host);
            }
            assertTrue("photo area width " + before + " -> " + after, after < before);
            host.tap("Background");
            for (long end = System.currentTimeMillis() + 30_000; !host.shown("@class/ViewBackground#3"); host.settle(1000)) {
                assertTrue("the Background bar shows no third background; screen: " + host.describe(), System.currentTimeMillis() < end);
            }
            host.drag("@class/ViewBackground#3", "@class/ViewPrjEngineCewe");
            host.settle(3000);
            ProductFlows.dropTextBox(host);
            assertFalse("error dialog; screen: " + host.describe(), host.shown("Sorry, something went wrong."));
            int[] aligned = {0};
            ((ProjectDocument) ((UIS_Editor<?, ?, ?, ?>) host.state()).getProject().getModel().get()).eachArea(area -> {
                AreaHtml html = area.getAbstractionOrNull(AreaHtml.class);
                aligned[0] += html != null && !IHtmlTextEditorPPM.editHTML(html).getAlignments().isEmpty() ? 1 : 0;
                return true;
            });
            assertEquals("text areas with their alignment", 1, aligned[0]);
        }, "Layouts", "Wall art", "Print on canvas", "Rectangular", "Next", "30 x 40 cm", "Next");
    }

    private static float imageAreaWidth(AppHost host) {
        float[] width = {0};
        ((ProjectDocument) ((UIS_Editor<?, ?, ?, ?>) host.state()).getProject().getModel().get()).eachArea(area -> {
            if (area.getType() == AreaType.Image) {
                width[0] = area.getWidth();
            }
            return true;
        });
        return width[0];
    }
}
