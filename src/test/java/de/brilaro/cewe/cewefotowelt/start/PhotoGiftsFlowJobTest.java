package de.brilaro.cewe.cewefotowelt.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The photo gifts tile: the gift shop, the mug's product page (its shipping days), its design choice
 * with its one design, the photo selection (a camera roll photo), the gift's overview (UIS_GiftsOverview) and
 * its cart button into the cart, whose row shows the mug's picture (its page as drawn
 * with its SVG artwork: the order service's light grey background and the photo through the print area
 * mask), from the app's start (see {@link ProductFlows}).
 */
@RunWith(AppHost.StartRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class PhotoGiftsFlowJobTest {
    @Test
    public void photoGiftsLeadFromTheGiftShopThroughTheDesignAndAPhotoToTheOverviewAndTheCart() throws Exception {
        AppHost.addPhotos(1);
        int photo = Color.HSVToColor(new float[] {0, 0.6f, 0.9f}); // IMG_0001, see AppHost.addPhotos
        assertEquals("UIS_Shoppingcart", ProductFlows.flow(host -> {
            android.graphics.Bitmap picture = ProductFlows.cartPicture(host, "Photo mug");
            assertTrue("the mug's cart row shows no picture of its page; screen: " + host.describe(), ProductFlows.shows(picture, 0xFFDDDDDD));
            assertTrue("the mug's cart picture does not show the photo; screen: " + host.describe(), ProductFlows.shows(picture, photo));
        }, "Photo mug", "Photo gifts", "Photo mug", "Delivery in 3-6 days", "Design now", "No additional cost", "Next",
                "Camera roll", "@id/imageView", "@id/next_button", "UIS_GiftsOverview", "@id/next_button_icon", "UIS_Shoppingcart"));
    }
}
