package de.brilaro.cewe.cewefotowelt.start;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The greeting cards tile: the card's format, its occasions (the design service's categories of the
 * card) beside the blank card, then an occasion's design choice with the design service's design,
 * from the app's start (see {@link ProductFlows}).
 */
@RunWith(AppHost.StartRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class GreetingCardFlowJobTest {
    @Test
    public void greetingCardsLeadFromTheFormatThroughTheOccasionsToItsDesigns() throws Exception {
        assertEquals("UIS_StyleSelectionCard", ProductFlows.flow("Greetings", "Greeting cards", "Classic card", "Occasions"));
    }
}
