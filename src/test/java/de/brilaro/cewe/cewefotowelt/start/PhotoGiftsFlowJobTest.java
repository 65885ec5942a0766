package de.brilaro.cewe.cewefotowelt.start;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.brilaro.cewe.applib.core.ui.task.editor_new.ActivityEditor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The photo gifts tile: the gift shop, the mug's product page (its shipping days), its design choice
 * with its one design (after Back, the choice opened again has Next off until the design is chosen), the photo selection (a camera roll photo), the gift's overview (UIS_GiftsOverview: its
 * page with the photo, drawn anew after a drag of the photo in its editor and Done) and its cart button into
 * the cart, whose row shows the mug's picture (its page as drawn with its SVG artwork: the order service's
 * light grey background and the photo through the print area mask), from the app's start (see {@link ProductFlows}).
 */
@RunWith(AppHost.StartRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class PhotoGiftsFlowJobTest {
    @Test
    public void photoGiftsLeadFromTheGiftShopThroughTheDesignAndAPhotoToTheOverviewAndTheCart() throws Exception {
        AppHost.addPhotos(1);
        int photo = AppHost.photoColour(1);
        ProductFlows.flow(host -> {
            assertTrue("Next is not enabled with the design chosen", host.find("@id/next_button").isEnabled());
            host.back(); // the mug's page: its design choice opens again with no design chosen
            ProductFlows.steps(host, "Design now");
            ProductFlows.waitFor(host, "No additional cost");
            assertFalse("Next is enabled with no design chosen; screen: " + host.describe(), host.find("@id/next_button").isEnabled());
            ProductFlows.steps(host, "No additional cost", "Next", "Camera roll", "@id/imageView", "@id/next_button", "UIS_GiftsOverview");
            android.view.View preview = host.find("@id/o_preview_render_view");
            assertTrue("the mug's overview does not show its page with the photo; screen: " + host.describe(),
                    ProductFlows.drawnShows(host, photo, preview) && ProductFlows.drawnShows(host, 0xFFDDDDDD, preview));
            android.graphics.Bitmap before = ProductFlows.drawn(preview);
            host.tap(preview); // the editor: the photo, as wide as its area, dragged up; Done keeps it
            ProductFlows.waitUntil(host, "the mug's editor does not show the photo", () -> host.activity() instanceof ActivityEditor
                    && ProductFlows.shows(ProductFlows.drawn(host.activity().getWindow().getDecorView()), photo));
            host.tap("@180,150"); // selects the photo
            host.settle(1500);
            host.drag("@180,150", "@180,90");
            host.tap("Done");
            ProductFlows.waitUntil(host, "the overview's preview does not show the drag after Done",
                    () -> !(host.activity() instanceof ActivityEditor) && !ProductFlows.drawn(preview).sameAs(before));
            ProductFlows.steps(host, "@id/next_button_icon", "UIS_Shoppingcart");
            android.graphics.Bitmap picture = ProductFlows.cartPicture(host, "Photo mug");
            assertTrue("the mug's cart row shows no picture of its page; screen: " + host.describe(), ProductFlows.shows(picture, 0xFFDDDDDD));
            assertTrue("the mug's cart picture does not show the photo; screen: " + host.describe(), ProductFlows.shows(picture, photo));
        }, "No additional cost", "Photo gifts", "Photo mug", "Delivery in 3-6 days", "Design now", "No additional cost");
    }
}
