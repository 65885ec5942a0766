package de.brilaro.cewe.cewefotowelt.start;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The greeting cards tile: the card's format, its occasions (the design service's categories of the
 * card) beside the blank card, then an occasion's design choice with the design service's design,
 * whose card editor takes a camera photo into the card's photo area, from the app's start (see {@link ProductFlows}).
 */
@RunWith(AppHost.StartRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class GreetingCardFlowJobTest {
    @Test
    public void greetingCardsLeadFromTheFormatThroughTheOccasionsAndADesignToTheEditorWhereAPhotoGoesIn() throws Exception {
        AppHost.addPhotos(2);
        assertEquals("UIS_EditorCard", ProductFlows.flow(ProductFlows::placeFirstPhoto,
                "Photos", "Greeting cards", "Classic card", "Occasions", "Greetings", "Next"));
    }
}
