package de.brilaro.cewe.cart.model;

import de.brilaro.cewe.xtci.enums.PaymentMethod;
import de.brilaro.cewe.xtci.model.CreditCard;

import java.util.Objects;

/**
 * Pairs a payment method with credit card details; the factories keep the card non-null exactly
 * when the method is CREDIT_CARD.
 */
public final class PaymentDescription {

	/*=============================+
	 | Variables                   |
	 +=============================*/
	
	private final PaymentMethod method;
	private final CreditCard creditCard;

	/*=============================+
	 | Constructor                 |
	 +=============================*/
	
	protected PaymentDescription(PaymentMethod method, CreditCard creditCard) {
		
		super();
		this.method = method;
		this.creditCard = creditCard;
	}
	
	/*=============================+
	 | Factory methods             |
	 +=============================*/

	/**
	 * creates a credit card payment. The arg must not be null.
	 * @param creditCard the credit card details
	 *
	 * @return a validated PaymentDescription
	 */
	public static PaymentDescription createPaymentCreditCard(CreditCard creditCard) {
		
		// Throws NullPointerException at once, so a card payment never holds a null card.
		Objects.requireNonNull(creditCard);
		return new PaymentDescription(PaymentMethod.CREDIT_CARD, creditCard);
	}
	
	/**
	 * Creates a description for any method except CREDIT_CARD; the card field is always null here.
	 */
	public static PaymentDescription createPayment(PaymentMethod method) {
		
		Objects.requireNonNull(method);
		// A card payment without card data would break the rule behind getCreditCard, so it is
		// rejected.
		if (method == PaymentMethod.CREDIT_CARD) {
			throw new IllegalArgumentException("use the creditcard payment factory method");
		}
		return new PaymentDescription(method, null);
	}

	/*=============================+
	 | Methods                     |
	 +=============================*/

	/**
	 * the payment method.
	 * 
	 */
	public PaymentMethod getMethod() {
		return method;
	}

	/**
	 * the credit card details or null if the method is not {@link PaymentMethod#CREDIT_CARD}.
	 * 
	 */
	public CreditCard getCreditCard() {
		return creditCard;
	}

}
