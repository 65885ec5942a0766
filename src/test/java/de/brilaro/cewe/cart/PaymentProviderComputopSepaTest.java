package de.brilaro.cewe.cart;

import static org.junit.Assert.assertFalse;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaymentProviderComputopSepaTest {

    /** The queued task ends normally, and the caller waiting for the response gets one. */
    @Test
    public void paymentGetsAResponse() throws Exception {
        ProviderResponse response = new PaymentProviderComputopSepa()
                .performPayment(new FormBasedPaymentData("form", "ok", "failed"), null).get(10, TimeUnit.SECONDS);
        assertFalse(response.isSuccessful());
    }
}
