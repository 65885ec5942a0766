package de.brilaro.cewe.cart;

import de.brilaro.cewe.cart.model.PaymentData;
import de.brilaro.cewe.cart.model.PaymentSepa;
import de.brilaro.core.concurrent.FutureCallback;
import de.brilaro.core.concurrent.GCD;
import de.brilaro.core.concurrent.ListenableFuture;
import de.brilaro.core.concurrent.SettableFuture;
import de.brilaro.core.text.UtilText;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Pays by handing work to the "payment_computop" queue and returning a future that the queue's
 * outcome completes.
 */
public class PaymentProviderComputopSepa implements PaymentProvider {

	private Logger logger = LoggerFactory.getLogger(getClass());
	private boolean DEBUG = false;

	@Override
	public ListenableFuture<ProviderResponse> performPayment(FormBasedPaymentData data, PaymentData paymentData) {
		logger.info("starting to pay " + paymentData);

		final SettableFuture<ProviderResponse> future = SettableFuture.create();

		GCD.submit("payment_computop", new Callable<Void>() {

			@Override
			public Void call() throws Exception {
				// no service call is performed here
				return null;
			}
		}).addCallback(new FutureCallback<Void>() {

			@Override
			public void onSuccess(Void result) {
				// The task makes no service call, so nothing was paid: the response is unsuccessful.
				future.set(new ProviderResponse(false, "Payment Failed", null));
			}

			@Override
			public void onFailure(Throwable t) {
				future.setException(t);
			}
		});

		return future;
	}

	private String loadScript(PaymentSepa payment) throws IOException {
		// Resolved relative to this class's package, so the script must sit beside the class on
		// the classpath.
		InputStream in = getClass().getResourceAsStream("computop_sepa.js");
		if (in == null) {
			throw new RuntimeException("script missing");
		}
		try {
			String script = UtilText.readUTF(in);
			// The script is a format template whose first four placeholders take holder, IBAN, BIC
			// and bank name in that order; a literal percent sign in it must be written as two.
			return String.format(script, payment.getAccountHolder(), payment.getIBAN(), payment.getBIC(), payment.getBankName());
		} finally {
			in.close();
		}
	}

}
