package de.brilaro.cewe.cewefotowelt.start;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The calendars tile: wall calendar, its size and paper, the calendar's style choice with the design
 * service's calendar design, its start month, a photo of the camera roll for January (the month bar's
 * hint dismissed, the other months left empty), then the calendar that the autogenerator makes in its
 * overview, from the app's start (see {@link ProductFlows}).
 */
@RunWith(AppHost.StartRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class CalendarFlowJobTest {
    @Test
    public void calendarsLeadFromTheStyleAndAPhotoToTheMadeCalendar() throws Exception {
        AppHost.addPhotos(4);
        assertEquals("UIS_CalendarOverview", ProductFlows.flow("Cover",
                "Calendars", "Wall calendars", "Wall calendar A3 portrait", "Print paper, matt", "Four Seasons",
                "UIS_AssistentTitleCAL", "Next", "UIS_AssistentPhotoselectionCAL", "Camera roll",
                "1 photo of January photos on February", "@id/imageView", "Next", "@id/button2"));
    }
}
