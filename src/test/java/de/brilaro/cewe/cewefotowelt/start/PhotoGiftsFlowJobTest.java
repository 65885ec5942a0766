package de.brilaro.cewe.cewefotowelt.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The photo gifts tile: the gift shop, the mug's product page (its shipping days), its design choice
 * with its one design, the photo selection (a camera roll photo), the gift's overview (UIS_GiftsOverview) and its cart
 * button into the cart, whose row shows the mug's picture (its page as drawn with its SVG artwork; the order
 * service's light grey background in it), from the app's start (see {@link ProductFlows}).
 */
@RunWith(AppHost.StartRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class PhotoGiftsFlowJobTest {
    @Test
    public void photoGiftsLeadFromTheGiftShopThroughTheDesignAndAPhotoToTheOverviewAndTheCart() throws Exception {
        AppHost.addPhotos(1);
        assertEquals("UIS_Shoppingcart", ProductFlows.flow(host -> assertTrue("the mug's cart row shows no picture of its page; screen: " + host.describe(),
                ProductFlows.shows(ProductFlows.cartPicture(host, "Photo mug"), 0xFFDDDDDD)), "Photo mug", "Photo gifts", "Photo mug", "Delivery in 3-6 days", "Design now", "No additional cost", "Next",
                "Camera roll", "@id/imageView", "@id/next_button", "UIS_GiftsOverview", "@id/next_button_icon", "UIS_Shoppingcart"));
    }
}
