package de.brilaro.cewe.cewefotowelt.start;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The greeting cards tile: the card's format, then its occasions (the design service's categories of the card) beside the blank card, from the app's start (see {@link ProductFlows}). */
@RunWith(AppHost.StartRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class GreetingCardFlowJobTest {
    @Test
    public void greetingCardsLeadFromTheFormatToTheOccasions() throws Exception {
        assertEquals("UIS_MainStart", ProductFlows.flow("Occasions", "Greeting cards", "Classic card"));
    }
}
