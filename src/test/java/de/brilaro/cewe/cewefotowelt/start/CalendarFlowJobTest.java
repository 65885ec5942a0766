package de.brilaro.cewe.cewefotowelt.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The calendars tile: wall calendar, its size and paper (A4 landscape on glossy print paper), the
 * calendar's style choice with the design service's calendar designs (the first one's preview shown),
 * the multicolour design in red, its start month, the photos skipped (for later), then the calendar
 * that the autogenerator makes in its overview, its cover shown as an A4 landscape page; January
 * opened from there in the calendar editor, the camera roll's photo placed on it, the Background
 * bar's first tile (blue) laid out without a drag and dropped on "All pages", which turns the page's
 * red band blue, and the editor's cart button through the project check into the cart, from the
 * app's start (see {@link ProductFlows}).
 */
@RunWith(AppHost.StartRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class CalendarFlowJobTest {
    @Test
    public void calendarsLeadFromTheStyleAndAPhotoToTheMadeCalendarAndFromItsMonthInTheEditorToTheCart() throws Exception {
        AppHost.addPhotos(1);
        assertEquals("UIS_StyleSelectionCalendar", ProductFlows.flow(host -> {
            ImageView preview = (ImageView) host.find("@id/previewView"); // the first style's
            ProductFlows.waitUntil(host, "the style's preview is not shown", () -> preview.getDrawable() != null && preview.getDrawable().getIntrinsicWidth() > 0);
            ProductFlows.steps(host, "Colour Play", "UIS_CalendarColorSchemeSelection", "red.css", "@id/next_button",
                    "UIS_AssistentTitleCAL", "Next", "UIS_AssistentPhotoselectionCAL", "Skip", "UIS_CalendarOverview");
            ProductFlows.waitFor(host, "Cover");
            host.settle(1000);
            View cover = host.find("@id/masked_layout");
            assertEquals(297.0 / 210, (double) cover.getWidth() / cover.getHeight(), 0.01);
            ProductFlows.steps(host, "January", "UIS_EditorCalendar");
            ProductFlows.placeFirstPhoto(host);
            host.tap("Background");
            ProductFlows.waitUntil(host, "no tile of the Background bar is laid out", () -> {
                View tile = host.shown("@class/ViewDesignDocument") ? ((ViewGroup) host.find("@class/ViewDesignDocument")).getChildAt(0) : null;
                return tile instanceof ImageView && tile.getWidth() > 0;
            });
            int blue = 0xff1e5aa8; // the band of blue.css, the first tile's
            assertFalse("the red page shows blue before the drop", ProductFlows.shows(ProductFlows.page(host), blue));
            View page = host.find("@class/ViewPrjEngineCewe");
            int[] at = new int[2];
            page.getLocationOnScreen(at); // the drop targets stand side by side at the page's centre, each 128 dp wide
            host.drag("@class/ViewDesignDocument", "@" + (at[0] + page.getWidth() / 2 + Math.round(64 * page.getResources().getDisplayMetrics().density)) + "," + (at[1] + page.getHeight() / 2));
            ProductFlows.waitUntil(host, "the page's band did not turn blue", () -> ProductFlows.shows(ProductFlows.page(host), blue));
            ProductFlows.steps(host, "@id/action_cart", "Next", "UIS_Shoppingcart"); // the project check: its Next to the cart
            ProductFlows.waitFor(host, "Wall calendar A4 landscape");
        }, "Four Seasons", "Calendars", "Wall calendars", "Wall calendar A4 landscape", "Print paper, glossy"));
    }
}
