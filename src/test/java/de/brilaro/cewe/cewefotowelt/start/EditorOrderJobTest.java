package de.brilaro.cewe.cewefotowelt.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Ordering from an editor, from the app's start (see {@link ProductFlows}): the wall art editor's
 * cart button runs the project check; with the photo area filled it warns only, and its Next puts
 * the product with its price into the cart.
 */
@RunWith(AppHost.StartRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class EditorOrderJobTest {
    @Test
    public void theProjectCheckWithWarningsOnlyGoesOnToTheCart() throws Exception {
        AppHost.addPhotos(2);
        ProductFlows.flow(host -> {
            ProductFlows.placeFirstPhoto(host);
            host.tap("@id/action_cart");
            waitFor(host, "Check your project");
            host.find("1 warning");
            host.tap("Next");
            ProductFlows.waitForState(host, "UIS_Shoppingcart");
            waitFor(host, "Photo canvas 30x40");
            String price = String.valueOf(((TextView) host.find("€")).getText());
            assertTrue("price " + price, price.matches("[0-9]+[.,][0-9]{2} €"));
        }, "Layouts", "Wall art", "Print on canvas", "Rectangular", "Next", "30 x 40 cm", "Next");
    }

    /** Waits until a view whose text contains the text is shown. */
    private static void waitFor(AppHost host, String text) throws InterruptedException {
        ProductFlows.waitUntil(host, "no \"" + text + "\"", () -> host.shown(text));
    }
}
