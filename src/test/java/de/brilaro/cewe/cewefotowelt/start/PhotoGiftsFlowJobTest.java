package de.brilaro.cewe.cewefotowelt.start;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The photo gifts tile: the gift shop, the mug's product page (its shipping days), its design choice
 * with its one design, the photo selection (a camera roll photo), the gift's overview (UIS_GiftsOverview) and its cart
 * button into the cart, from the app's start (see {@link ProductFlows}).
 */
@RunWith(AppHost.StartRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class PhotoGiftsFlowJobTest {
    @Test
    public void photoGiftsLeadFromTheGiftShopThroughTheDesignAndAPhotoToTheOverviewAndTheCart() throws Exception {
        AppHost.addPhotos(1);
        assertEquals("UIS_Shoppingcart", ProductFlows.flow("Photo mug", "Photo gifts", "Photo mug", "Delivery in 3-6 days", "Design now", "No additional cost", "Next",
                "Camera roll", "@id/imageView", "@id/next_button", "UIS_GiftsOverview", "@id/next_button_icon", "UIS_Shoppingcart"));
    }
}
