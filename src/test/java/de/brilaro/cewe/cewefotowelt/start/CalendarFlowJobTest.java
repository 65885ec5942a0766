package de.brilaro.cewe.cewefotowelt.start;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The calendars tile: wall calendar, its size and paper (A4 landscape on glossy print paper), the
 * calendar's style choice with the design service's calendar design (its preview shown), its start
 * month, the photos skipped (for later), then the calendar that the autogenerator makes in its
 * overview, its cover shown as an A4 landscape page; January opened from there in the calendar
 * editor, the camera roll's photo placed on it and the editor's cart button through the project check
 * into the cart, from the app's start (see {@link ProductFlows}).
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
            ProductFlows.steps(host, "Four Seasons", "UIS_AssistentTitleCAL", "Next", "UIS_AssistentPhotoselectionCAL", "Skip", "UIS_CalendarOverview");
            ProductFlows.waitFor(host, "Cover");
            host.settle(1000);
            View cover = host.find("@id/masked_layout");
            assertEquals(297.0 / 210, (double) cover.getWidth() / cover.getHeight(), 0.01);
            ProductFlows.steps(host, "January", "UIS_EditorCalendar");
            ProductFlows.placeFirstPhoto(host);
            ProductFlows.steps(host, "@id/action_cart", "Next", "UIS_Shoppingcart"); // the project check: its Next to the cart
            ProductFlows.waitFor(host, "Wall calendar A4 landscape");
        }, "Four Seasons", "Calendars", "Wall calendars", "Wall calendar A4 landscape", "Print paper, glossy"));
    }
}
