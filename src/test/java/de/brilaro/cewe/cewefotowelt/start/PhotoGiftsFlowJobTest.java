package de.brilaro.cewe.cewefotowelt.start;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The photo gifts tile: the gift shop, a gift's product page, its design choice with its one design, then the photo selection, from the app's start (see {@link ProductFlows}). */
@RunWith(AppHost.StartRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class PhotoGiftsFlowJobTest {
    @Test
    public void photoGiftsLeadFromTheGiftShopThroughTheDesignChoiceToThePhotoSelection() throws Exception {
        assertEquals("UIS_GiftShop_Frag", ProductFlows.flow("Camera roll", "Photo gifts", "Photo mug", "Design now", "No additional cost", "Next"));
    }
}
