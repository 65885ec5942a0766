package de.brilaro.cewe.cewefotowelt.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.test.runner.lifecycle.ActivityLifecycleCallback;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import de.brilaro.cewe.xtci.server.XtciServer;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The order paid by credit card, from the app's start (see {@link CheckoutJobTest} for the
 * checkout's steps): with VISA as the payment, Buy opens the order service's payment page in the
 * device's web view ({@link ShadowWebViewPage}); the card number typed and Pay tapped, the page
 * declines the card: its redirect to the failure address ends in the app's failed order message.
 * Once the test lets the page accept cards, Buy again and Pay: the redirect
 * to the success address ends the payment in the app's own web view client, the upload screen
 * (OrderTransferActivity) follows, then the order's number; the order service replacement holds the
 * order finished and paid.
 */
@RunWith(AppHost.StartRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class CardPaymentJobTest {
    @Test
    public void theOrderIsPaidByCardOnThePaymentPageThenUploaded() throws Exception {
        AppHost.addPhotos(3);
        List<String> shown = new CopyOnWriteArrayList<>();
        ActivityLifecycleCallback resumed = (activity, stage) -> { // the order's screens, as they come up
            if (stage == Stage.RESUMED && activity.getClass().getSimpleName().startsWith("Order")) {
                shown.add(activity.getClass().getSimpleName());
            }
        };
        ActivityLifecycleMonitorRegistry.getInstance().addLifecycleCallback(resumed); // held weakly there
        AppHost host = AppHost.start();
        try {
            CheckoutJobTest.signIn(host);
            ProductFlows.steps(host, "OK", "Send to the billing address", "OK", "VISA", "Apply");
            ProductFlows.steps(host, "I accept the terms and conditions.", "I have read the privacy policy.", "Buy");

            ProductFlows.waitFor(host, "Pay"); // the payment page's form
            host.find("Order 543001-"); // the page names the order and its sum
            host.find("3.52 EUR");
            ProductFlows.steps(host, "@id/ssl_information"); // the menu's SSL information: the page's certificate
            ProductFlows.waitFor(host, "Issued to");
            host.find("Issued by");
            assertTrue("no issuer", ((TextView) host.find("@id/ssl_info_issued_by_common_name")).length() > 0);
            ProductFlows.steps(host, "OK");
            host.type("Card number", "4111 1111 1111 1111");
            ProductFlows.steps(host, "Pay");
            ProductFlows.waitFor(host, "The order failed. Please try again."); // the card declined
            host.xtci.acceptCards();
            ProductFlows.steps(host, "OK", "Buy");
            ProductFlows.waitFor(host, "Pay");
            host.type("Card number", "4111 1111 1111 1111");
            ProductFlows.steps(host, "Pay");
            ProductFlows.waitUntil(host, "no order success", () -> host.activity().getClass().getSimpleName().equals("OrderSuccessActivity"));
            ProductFlows.waitFor(host, "Your order number");
            String number = ((TextView) host.find("@id/vcs_order_number_text")).getText().toString();

            assertEquals(Arrays.asList("OrderPreparationActivity", "OrderPaymentActivity", "OrderPreparationActivity", "OrderPaymentActivity", "OrderTransferActivity", "OrderSuccessActivity"), shown);
            XtciServer.Order order = host.xtci.order(number);
            assertEquals(1, order.payMethod);
            assertEquals("TRANSFERRED", order.status);
            assertTrue("the order is not paid", order.paid);
        } finally {
            ActivityLifecycleMonitorRegistry.getInstance().removeLifecycleCallback(resumed);
            host.stop();
        }
    }
}
