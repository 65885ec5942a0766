package de.brilaro.cewe.cewefotowelt.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import de.brilaro.cewe.applib.core.ui.task.editor.UIS_Editor;
import de.brilaro.cewe.wdyppm.v1.AreaHtml;
import de.brilaro.cewe.wdyppm.v1.AreaProductionBackground;
import de.brilaro.cewe.wdyppm.v1.AreaType;
import de.brilaro.cewe.wdyppm.v1.IHtmlTextEditorPPM;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import java.util.Map;
import java.util.TreeMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * A layout applied from the editor's Layouts bar, from the app's start (see {@link ProductFlows}):
 * the wall art editor's bar shows the product's layouts, and the one with a margin dragged onto the
 * page gives the page's photo area that margin; on the black background of the Background bar a
 * text box of the Text bar takes its font settings (its alignment) and white text; a dark colour
 * chosen with the bar's colour tile and the tile dragged onto the page becomes the page's
 * background (a text box on it white), undo takes them back to the black one; on the white one a
 * text box is black.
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
            ProductFlows.waitUntil(host, "the Layouts bar shows no two layouts", () -> host.shown("@class/ViewLayout#2"));
            host.drag("@class/ViewLayout#2", "@class/ViewPrjEngineCewe");
            float after = before;
            for (long end = System.currentTimeMillis() + ProductFlows.TIMEOUT; after >= before && System.currentTimeMillis() < end; host.settle(1000)) {
                after = imageAreaWidth(host);
            }
            assertTrue("photo area width " + before + " -> " + after, after < before);
            host.tap("Background");
            ProductFlows.waitUntil(host, "the Background bar shows no third background", () -> host.shown("@class/ViewBackground#3"));
            // the bar offers 201 (white), 212 (black) and the colour tile
            host.drag("@class/ViewBackground#2", "@class/ViewPrjEngineCewe");
            host.settle(3000);
            assertEquals("212", background(host));
            ProductFlows.dropTextBox(host);
            assertFalse("error dialog; screen: " + host.describe(), host.shown("Sorry, something went wrong."));
            int[] aligned = {0};
            ((ProjectDocument) ((UIS_Editor<?, ?, ?, ?>) host.state()).getProject().getModel().get()).eachArea(area -> {
                AreaHtml html = area.getAbstractionOrNull(AreaHtml.class);
                aligned[0] += html != null && !IHtmlTextEditorPPM.editHTML(html).getAlignments().isEmpty() ? 1 : 0;
                return true;
            });
            assertEquals("text areas with their alignment", 1, aligned[0]);
            assertEquals("text colours on the black background", "white 1", textColours(host));
            // undo takes the text box back
            host.tap("@id/action_undo");
            host.settle(3000);
            assertEquals("", textColours(host));

            // a dark colour chosen in the colour tile's dialog, the tile dragged onto the page: the page's background
            host.tap("Background");
            host.settle(2000);
            host.tap("@class/ViewBackground#3");
            host.settle(2000);
            View field = host.find("@class/ColorPickView");
            int[] at = new int[2];
            field.getLocationOnScreen(at);
            host.tap("@" + (at[0] + field.getWidth() * 9 / 10) + "," + (at[1] + field.getHeight() * 7 / 10));
            host.tap("OK");
            host.settle(2000);
            host.drag("@class/ViewBackground#3", "@class/ViewPrjEngineCewe");
            host.settle(3000);
            String chosen = background(host);
            int colour = Integer.parseInt(chosen);
            assertTrue("the page's background " + chosen + " (" + Integer.toHexString(colour) + ") is drawn: " + Integer.toHexString(backgroundPixel(host)),
                    ProductFlows.near(backgroundPixel(host), colour));
            ProductFlows.dropTextBox(host);
            assertEquals("text colours on the dark colour " + Integer.toHexString(colour), "white 1", textColours(host));

            // undo takes the text box and then the colour back: the black background again
            host.tap("@id/action_undo");
            host.settle(3000);
            assertEquals(chosen, background(host));
            host.tap("@id/action_undo");
            host.settle(3000);
            assertEquals("212", background(host));
            assertTrue("the page shows black again: " + Integer.toHexString(backgroundPixel(host)), ProductFlows.near(backgroundPixel(host), Color.BLACK));

            // on the white background a text box is drawn black
            host.tap("Background");
            host.settle(2000);
            host.drag("@class/ViewBackground#1", "@class/ViewPrjEngineCewe");
            host.settle(3000);
            assertEquals("201", background(host));
            ProductFlows.dropTextBox(host);
            assertEquals("text colours on the white background", "black 1", textColours(host));
        }, "Layouts", "Wall art", "Print on canvas", "Rectangular", "Next", "30 x 40 cm", "Next");
    }

    private static ProjectDocument document(AppHost host) {
        return (ProjectDocument) ((UIS_Editor<?, ?, ?, ?>) host.state()).getProject().getModel().get();
    }

    /** The name of the page's background (its resource), or null. */
    private static String background(AppHost host) {
        String[] name = {null};
        document(host).eachArea(area -> {
            if (area.getType() == AreaType.ProductionBackground) {
                name[0] = area.getAbstraction(AreaProductionBackground.class).getBackground().getLastSegment();
            }
            return true;
        });
        return name[0];
    }

    /** How many text areas have black and how many white text, e.g. "black 1 white 1". */
    private static String textColours(AppHost host) {
        Map<String, Integer> counts = new TreeMap<>();
        document(host).eachArea(area -> {
            AreaHtml html = area.getAbstractionOrNull(AreaHtml.class);
            if (html != null) {
                Integer colour = IHtmlTextEditorPPM.editHTML(html).getFirstColor();
                String name = colour == null ? "none" : colour == Color.BLACK ? "black" : colour == Color.WHITE ? "white" : Integer.toHexString(colour);
                counts.merge(name, 1, Integer::sum);
            }
            return true;
        });
        StringBuilder text = new StringBuilder();
        counts.forEach((name, count) -> text.append(text.length() > 0 ? " " : "").append(name).append(' ').append(count));
        return text.toString();
    }

    /** The page's colour beside its photo area (the layout's margin), as the editor draws it. */
    private static int backgroundPixel(AppHost host) {
        Bitmap page = ProductFlows.page(host);
        return page.getPixel(page.getWidth() * 15 / 100, page.getHeight() / 2);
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
