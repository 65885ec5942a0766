/*
 * Serializable holder for a form-based payment: the payment form URL plus the success and failure
 * URLs, set once in the constructor and passed with payment data to
 * PaymentProvider.performPayment.
 */
package de.brilaro.cewe.cart;

import java.io.Serializable;

public class FormBasedPaymentData implements Serializable {
    private final String formBasedPaymentURL;
    private final String urlSuccess;
    private final String urlFailure;

    public FormBasedPaymentData(String formBasedPaymentURL, String urlSuccess, String urlFailure) {
        this.formBasedPaymentURL = formBasedPaymentURL;
        this.urlSuccess = urlSuccess;
        this.urlFailure = urlFailure;
    }

    public String getFormBasedPaymentURL() {
        return formBasedPaymentURL;
    }

    public String getUrlSuccess() {
        return urlSuccess;
    }

    public String getUrlFailure() {
        return urlFailure;
    }
}
