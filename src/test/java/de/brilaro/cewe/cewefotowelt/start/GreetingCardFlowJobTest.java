package de.brilaro.cewe.cewefotowelt.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import de.brilaro.android.views.ViewImage2;
import de.brilaro.cewe.applib.card.ui.task.editor.UIS_EditorCard;
import de.brilaro.cewe.wdyppm.v1.GroupId;

/**
 * The greeting cards tile: the card's format, its occasions (the design service's categories of the
 * card) beside the blank card, then an occasion's design choice with the design service's design,
 * the card editor with that design, whose card designs tab shows the occasion's designs (the card's
 * chosen) and puts another one on the card, from the app's start (see {@link ProductFlows}); a camera
 * photo placed on the card before stays on the card in the other design.
 */
@RunWith(AppHost.StartRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class GreetingCardFlowJobTest {
    @Test
    public void greetingCardsLeadFromTheOccasionsDesignsToTheCardEditorsDesigns() throws Exception {
        AppHost.addPhotos(2);
        AppHost host = AppHost.start();
        try {
            assertEquals("UIS_EditorCard", ProductFlows.flow(host, "Card designs",
                    "Greeting cards", "Classic card", "Occasions", "Greetings", "Next", "UIS_EditorCard"));
            assertEquals("3201", frontDesign(host));
            ProductFlows.placeFirstPhoto(host);
            host.tap("Card designs");
            host.settle(2000); // the pager slides from the photos tab, whose photo tiles are shown until then
            // the occasion's two designs (Greetings, Best wishes), the card's design selected
            List<ViewImage2> designs = designs(host);
            for (long end = System.currentTimeMillis() + ProductFlows.TIMEOUT; designs.size() != 2 || designs.get(0).isSelected() == designs.get(1).isSelected(); designs = designs(host)) {
                assertTrue("no two designs, one selected; screen: " + host.describe(), System.currentTimeMillis() < end);
                host.settle(500);
            }
            host.tap(designs.get(0).isSelected() ? designs.get(1) : designs.get(0));
            ProductFlows.waitUntil(host, "the other design was not put on the card", () -> "3202".equals(frontDesign(host)));
            assertTrue("the photo left the card with its design", ProductFlows.holdsFirstPhoto(((UIS_EditorCard<?>) host.state()).getProject().getModel().get()));
        } finally {
            host.stop();
        }
    }

    private static String frontDesign(AppHost host) {
        return ((UIS_EditorCard<?>) host.state()).getCardEditor().getDesign(GroupId.Exterior_Front0).getDesignElementId();
    }

    /** The image tiles on the screen: the card designs tab's designs. */
    private static List<ViewImage2> designs(AppHost host) {
        List<ViewImage2> found = new ArrayList<>();
        for (View window : AppHost.windows()) {
            collect(window, found);
        }
        return found;
    }

    private static void collect(View v, List<ViewImage2> found) {
        if (v instanceof ViewImage2 && v.isShown() && v.getWidth() > 0 && v.getGlobalVisibleRect(new android.graphics.Rect())) {
            found.add((ViewImage2) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), found);
            }
        }
    }
}
