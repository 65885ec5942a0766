package de.brilaro.cewe.cewefotowelt.start;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The photo gift box tile: its product page, then its photo selection, from the app's start (see {@link ProductFlows}). */
@RunWith(AppHost.StartRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class EventBoxFlowJobTest {
    @Test
    public void photoGiftBoxLeadsFromItsProductPageToThePhotoSelection() throws Exception {
        assertEquals("UIS_EventBoxAssistPhotoselection", ProductFlows.flow("Skip", "Photo gift box", "Design now"));
    }
}
