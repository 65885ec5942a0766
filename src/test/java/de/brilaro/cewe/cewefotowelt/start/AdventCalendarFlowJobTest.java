package de.brilaro.cewe.cewefotowelt.start;

import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;

/**
 * The advent calendars of the calendars tile, each of its three kinds (chocolates, pralines, to fill
 * yourself) through its choices, the camera roll's photo (UIS_AdventCalendarAssistPhotoselection) and
 * the calendar's overview (UIS_OverviewAdventCalendar, the photo on the calendar's front) into the
 * cart (its price and cart bar below the calendar), the first one edited in its editor on the way,
 * the last one taken back to its photo (still chosen) and on again; the cart's up action leads back to the start
 * screen for the next kind. An advent calendar's editor link opens a new one in the advent calendar
 * editor (UIS_EditorAdventCalendar), where a camera roll photo goes in and the cart button leads
 * through the project check into the cart (one start, see {@link ProductFlows}).
 */
@RunWith(AppHost.StartRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class AdventCalendarFlowJobTest {
    /** Each kind's tile, its size's tile and its article in the cart. */
    private static final String[][] KINDS = {
            {"Chocolate advent calendars", "Chocolate advent calendar", "Chocolate advent calendar"},
            {"Praline advent calendars", "Praline advent calendar, upright", "Praline advent calendar"},
            {"Advent calendars to fill", "Advent calendar with 15 doors", "Advent calendar with 15 doors"}};

    @Test
    public void eachAdventCalendarKindGoesFromItsPhotoThroughItsOverviewIntoTheCart() throws Exception {
        AppHost.addPhotos(1);
        AppHost host = AppHost.start();
        try {
            for (String[] kind : KINDS) {
                ProductFlows.flow(host, "to the overview", "Calendars", "Advent calendar", kind[0], kind[1],
                        "UIS_AdventCalendarAssistPhotoselection", "Camera roll", "@id/imageView");
                ProductFlows.steps(host, "@id/next_button", "UIS_OverviewAdventCalendar");
                if (kind == KINDS[0]) { // opened in its editor and left with Done
                    ProductFlows.steps(host, "@id/o_preview_render_view", "Done", "UIS_OverviewAdventCalendar");
                } else if (kind == KINDS[2]) { // back to the photo, which is still chosen, and on again
                    host.back();
                    ProductFlows.steps(host, "UIS_AdventCalendarAssistPhotoselection", "@id/next_button", "UIS_OverviewAdventCalendar");
                }
                View cart = host.find("@id/next_button_icon"); // the price and cart bar lies on the screen, below the calendar
                int[] at = new int[2];
                cart.getLocationOnScreen(at);
                assertTrue("cart button at " + at[1], at[1] + cart.getHeight() <= host.activity().getWindow().getDecorView().getHeight());
                ProjectDocument front = (ProjectDocument) AbsApplicationCewe.getInstance(host.activity()).getWorkingProject(null).getModel().get();
                assertTrue(kind[1] + " holds no camera photo", ProductFlows.holdsFirstPhoto(front));
                ProductFlows.steps(host, "@id/next_button_icon", "UIS_Shoppingcart");
                ProductFlows.waitFor(host, kind[2]);
                ProductFlows.steps(host, "Navigate up", "UIS_MainStart");
            }
            // an advent calendar's link (as a web page hands it over) opens a new one in its editor
            host.openLink("photoworld://editor/7789?content=%7B%7D");
            ProductFlows.steps(host, "UIS_EditorAdventCalendar");
            ProductFlows.placeFirstPhoto(host);
            ProductFlows.steps(host, "@id/action_cart", "Next", "UIS_Shoppingcart"); // the project check: its Next to the cart
        } finally {
            host.stop();
        }
    }
}
