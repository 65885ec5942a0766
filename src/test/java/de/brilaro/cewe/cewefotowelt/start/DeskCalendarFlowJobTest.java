package de.brilaro.cewe.cewefotowelt.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.wdyppm.v1.AreaSVG;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;

/**
 * The desk calendars of the calendars tile: the square desk calendar, the design service's
 * multicolour design, its colour scheme choice (UIS_CalendarColorSchemeSelection: the red scheme
 * tapped), start month and a camera roll photo (the month tip over it closes at the first touch);
 * the calendar made in its overview carries the chosen scheme's stylesheet, and the overview's cart
 * button leads through the project check into the cart, from the app's start (see {@link ProductFlows}).
 */
@RunWith(AppHost.StartRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class DeskCalendarFlowJobTest {
    @Test
    public void deskCalendarTakesTheChosenColourSchemeIntoTheCart() throws Exception {
        AppHost.addPhotos(1);
        ProductFlows.flow(host -> {
            ProjectDocument calendar = (ProjectDocument) AbsApplicationCewe.getInstance(host.activity()).getWorkingProject(null).getModel().get();
            boolean[] red = {false};
            calendar.eachArea(area -> {
                AreaSVG svg = area.getAbstractionOrNull(AreaSVG.class);
                red[0] |= svg != null && String.valueOf(svg.getStyleSheet()).contains("red.css");
                return !red[0];
            });
            assertTrue("no area of the calendar has the chosen colour scheme's stylesheet", red[0]);
            assertEquals("a window stays over the overview: " + host.describe(), 1, AppHost.windows().size());
            ProductFlows.steps(host, "@id/next_button_icon", "Next", "UIS_Shoppingcart"); // the project check: its Next to the cart
            ProductFlows.waitFor(host, "Square desk calendar");
        }, "Cover", "Calendars", "Desk calendars", "Square desk calendar", "Colour Play", "UIS_CalendarColorSchemeSelection",
                "red.css", "@id/next_button", "UIS_AssistentTitleCAL", "Next", "UIS_AssistentPhotoselectionCAL", "Camera roll",
                "@id/imageView", "@id/imageView", "Next", "@id/button2", "UIS_CalendarOverview"); // the first touch closes the month tip
    }
}
