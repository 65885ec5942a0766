package de.brilaro.cewe.cewefotowelt.start;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import de.brilaro.cewe.xtci.server.XtciServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The instant prints tile: its page's Next opens the store choice (ViewFull_FindFilial), which lists
 * the order service replacement's stores near the device; a store chosen, the camera roll's photos,
 * the settings for all prints and the print list (UIS_DFMPrintList) lead to the in-store order: paid
 * in the store (UIS_DfmChoosePayment), sent over the internet (UIS_DfmChooseTransfer), ordered in the
 * checkout, whose placed order shows the store's collection code, from the app's start (see
 * {@link ProductFlows}); the app left and opened again from the launcher shows that sticky code.
 */
@RunWith(AppHost.StartRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class InstantPrintsFlowJobTest {
    @Test
    public void instantPrintsGoFromTheStoreChoiceThroughThePrintListToTheInStoreOrder() throws Exception {
        AppHost.addPhotos(2);
        AppHost.setDeviceLocation(53.14, 8.21); // in Oldenburg, near the replacement's Photo Shop Central
        AppHost host = AppHost.start();
        try {
            ProductFlows.flow(host, "Pay in the store", "Instant prints", "@id/next_button", "Photo Shop Central", "Choose photos", "UIS_Photoselection",
                    "Camera roll", "Select all", "@id/next_button", "UIS_SettingsForAllPrints", "@id/next_button", "UIS_DFMPrintList",
                    "@id/next_button", "UIS_DfmChoosePayment");
            ProductFlows.steps(host, "Choose", "UIS_DfmChooseTransfer", "Choose#2", "UIS_CheckoutExpress");
            ProductFlows.waitFor(host, "E-mail address");
            host.type("E-mail address", "demo@example.com");
            host.type("Password", "secret");
            ProductFlows.steps(host, "@id/login_button");
            ProductFlows.waitFor(host, "Pay at the store");
            ProductFlows.steps(host, "Next");
            ProductFlows.waitUntil(host, "no order success", () -> host.activity().getClass().getSimpleName().equals("OrderSuccessActivity"));
            ProductFlows.waitFor(host, "@id/collectionCode");
            String code = ((TextView) host.find("@id/collectionCode")).getText().toString();
            assertTrue(((TextView) host.find("@id/filial")).getText().toString().startsWith("Photo Shop Central"));

            XtciServer.Order order = host.xtci.order("543001-" + Integer.parseInt(code)); // the demo user's number and the lab order's
            assertNotNull("no order of the code " + code, order);
            assertEquals("TRANSFERRED", order.status);
            assertEquals(2, order.deliveryType); // store pickup (ON_SITE)
            assertArrayEquals(new int[] {1301, 2}, java.util.Arrays.copyOf(order.positions.get(0), 2)); // two instant prints 10x15

            // back is ignored on the code: the user goes home and opens the app from the launcher (its task comes
            // back at the checkout), goes back to the start and leaves the app (back twice); opened from the
            // launcher again, the new activity's start-up chain shows the sticky order's code (UIS_DfmStickyCode)
            host.launch();
            host.settle(2000);
            ProductFlows.steps(host, "UIS_CheckoutExpress");
            for (String before : new String[] {"UIS_DfmChooseTransfer", "UIS_DfmChoosePayment", "UIS_DFMPrintList"}) {
                host.settle(2000);
                host.back();
                ProductFlows.steps(host, before);
            }
            ProductFlows.steps(host, "Photo World", "Home", "UIS_MainStart");
            host.settle(2000);
            host.back();
            host.settle(500);
            host.back();
            host.settle(2000);
            assertTrue("the app is not left", host.activity().isFinishing());
            host.launch();
            ProductFlows.steps(host, "UIS_DfmStickyCode");
            ProductFlows.waitFor(host, "@id/collectionCode");
            assertEquals(code, ((TextView) host.find("@id/collectionCode")).getText().toString());
        } finally {
            host.stop();
        }
    }
}
