package de.brilaro.cewe.cewefotowelt.start;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The calendars tile: wall calendar, its size and paper, then the calendar's style choice with the design service's calendar design, from the app's start (see {@link ProductFlows}). */
@RunWith(AppHost.StartRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class CalendarFlowJobTest {
    @Test
    public void calendarsLeadFromSizeAndPaperToTheStyleChoice() throws Exception {
        assertEquals("UIS_StyleSelectionCalendar", ProductFlows.flow("Four Seasons",
                "Calendars", "Wall calendars", "Wall calendar A3 portrait", "Print paper, matt"));
    }
}
