package de.brilaro.cewe.cewefotowelt.start;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The calendars tile: wall calendar, its size and paper, the calendar's style choice with the design
 * service's calendar design, its start month, a photo of the camera roll for January (the month bar's
 * hint dismissed, the other months left empty), then the calendar that the autogenerator makes in its
 * overview, its cover shown as an A3 portrait page, from the app's start (see {@link ProductFlows}).
 */
@RunWith(AppHost.StartRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class CalendarFlowJobTest {
    @Test
    public void calendarsLeadFromTheStyleAndAPhotoToTheMadeCalendar() throws Exception {
        AppHost.addPhotos(4);
        assertEquals("UIS_CalendarOverview", ProductFlows.flow(host -> {
            host.settle(1000);
            View cover = host.find("@id/masked_layout");
            assertEquals(297.0 / 420, (double) cover.getWidth() / cover.getHeight(), 0.01);
        }, "Cover",
                "Calendars", "Wall calendars", "Wall calendar A3 portrait", "Print paper, matt", "Four Seasons",
                "UIS_AssistentTitleCAL", "Next", "UIS_AssistentPhotoselectionCAL", "Camera roll",
                "1 photo of January photos on February", "@id/imageView", "Next", "@id/button2"));
    }
}
