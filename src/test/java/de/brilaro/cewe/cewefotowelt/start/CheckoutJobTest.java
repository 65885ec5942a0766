package de.brilaro.cewe.cewefotowelt.start;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import de.brilaro.cewe.xtci.server.XtciServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The order of the cart, from the app's start (see {@link ProductFlows}): three photo prints in the
 * cart, the checkout's sign-in, shipping, payment, billing address (refused while its street is
 * empty), a voucher (an unknown one refused, a known one taken off), the order placed and its
 * number shown; the order service replacement then holds that order, declared, uploaded and
 * finished.
 */
@RunWith(AppHost.StartRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class CheckoutJobTest {
    @Test
    public void theCartIsOrderedAndTheOrderServiceHoldsTheOrder() throws Exception {
        AppHost.addPhotos(3);
        AppHost host = AppHost.start();
        try {
            signIn(host);
            ProductFlows.steps(host, "OK");
            ProductFlows.steps(host, "Send to the billing address");
            ProductFlows.steps(host, "OK");
            ProductFlows.steps(host, "Invoice");
            ProductFlows.steps(host, "Apply");

            ProductFlows.steps(host, "Billing address");
            ProductFlows.waitFor(host, "Lindenweg");
            host.type("Lindenweg", "");
            ProductFlows.steps(host, "OK");
            ProductFlows.waitFor(host, "Please fill in this field.");
            host.type("street", "Birkenweg");
            ProductFlows.steps(host, "OK");
            ProductFlows.waitFor(host, "Erika Muster\nBirkenweg 7\n26121 Oldenburg");

            ProductFlows.steps(host, "Redeem a voucher");
            host.type("Voucher code", "NOSUCH");
            ProductFlows.steps(host, "Apply");
            ProductFlows.waitFor(host, "The voucher is not available at 23617 (Germany).");
            ProductFlows.steps(host, "OK");
            host.type("NOSUCH", "WELCOME5");
            ProductFlows.steps(host, "Apply");
            ProductFlows.waitFor(host, "Voucher code: WELCOME5");
            ProductFlows.waitFor(host, "-0.57 €"); // up to the prints' price

            ProductFlows.steps(host, "I accept the terms and conditions.");
            ProductFlows.steps(host, "I have read the privacy policy.");
            ProductFlows.steps(host, "Buy");
            ProductFlows.waitUntil(host, "no order success", () -> host.activity().getClass().getSimpleName().equals("OrderSuccessActivity"));
            ProductFlows.waitFor(host, "Your order number");
            String number = ((TextView) host.find("@id/vcs_order_number_text")).getText().toString();

            XtciServer.Order order = host.xtci.order(number);
            assertEquals("543001", number.substring(0, 6)); // the demo user's customer number
            assertEquals("TRANSFERRED", order.status); // declared, uploaded and finished
            assertEquals(1, order.positions.size());
            assertArrayEquals(new int[] {1201, 3, 19, 57}, order.positions.get(0)); // three prints 10x15
            assertEquals(295, order.billSum);
            assertFalse("no files uploaded for the order", order.uploadedFiles.isEmpty());
            assertTrue(order.uploadedBytes > 0);
        } finally {
            host.stop();
        }
    }

    /**
     * From the app's start: the camera roll's photos (see {@link AppHost#addPhotos}) as prints in the
     * cart, its checkout signed in as the demo user, which shows its shipping.
     */
    static void signIn(AppHost host) throws Exception {
        ProductFlows.flow(host, "Reset password", "Photo prints", "Photos", "Camera roll", "Select all", "@id/next_button",
                "UIS_SettingsForAllPrints", "@id/next_button", "UIS_XTCIPrintList", "@id/next_button_icon", "UIS_Shoppingcart", "@id/next_button_icon");
        host.type("E-mail address", "demo@example.com");
        host.type("Password", "secret");
        ProductFlows.steps(host, "@id/login_button");
        ProductFlows.waitFor(host, "Delivery by post: 2.95 €");
    }
}
