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
            for (long end = System.currentTimeMillis() + 30_000; !"UIS_Shoppingcart".equals(host.state().getClass().getSimpleName()); host.settle(500)) {
                assertTrue("no cart within 30 s; screen: " + host.describe(), System.currentTimeMillis() < end);
            }
            waitFor(host, "Photo canvas 30x40");
            String price = String.valueOf(((TextView) host.find("€")).getText());
            assertTrue("price " + price, price.matches("[0-9]+[.,][0-9]{2} €"));
        }, "Layouts", "Wall art", "Print on canvas", "Rectangular", "Next", "30 x 40 cm", "Next");
    }

    private static void waitFor(AppHost host, String text) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30_000; ; host.settle(500)) {
            try {
                host.find(text);
                return;
            } catch (AssertionError notYet) {
                if (System.currentTimeMillis() > end) {
                    throw notYet;
                }
            }
        }
    }
}
