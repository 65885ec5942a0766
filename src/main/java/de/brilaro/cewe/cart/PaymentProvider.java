/*
 * Starts a payment from form data and payment data, returning a future of the provider's response.
 */
package de.brilaro.cewe.cart;

import de.brilaro.cewe.cart.model.PaymentData;
import de.brilaro.core.concurrent.ListenableFuture;

public interface PaymentProvider {
    ListenableFuture<ProviderResponse> performPayment(FormBasedPaymentData formBasedPaymentData, PaymentData paymentData);

}
