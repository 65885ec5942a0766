/*
 * SEPA payment that keeps the account holder, IBAN, BIC and bank name exactly as passed, with no
 * format or null checks. Its description uses DEBIT_NOTE, the same method PaymentDebitNote
 * records, so code that reads only getPaymentDescription sees no difference between the two
 * classes.
 */
package de.brilaro.cewe.cart.model;

import de.brilaro.cewe.xtci.enums.PaymentMethod;

public class PaymentSepa extends PaymentData {

	/*=============================+
	 | Variables                   |
	 +=============================*/

	private final String mAccountHolder; 
	private final String mIban; 
	private final String mBic; 
	private final String mBankName; 
	
	/*=============================+
	 | Methods                     |
	 +=============================*/

	public PaymentSepa(String mAccountHolder, String mIban, String mBic, String mBankName) {
		
		super(PaymentDescription.createPayment(PaymentMethod.DEBIT_NOTE));
		
		this.mAccountHolder = mAccountHolder;
		this.mIban = mIban;
		this.mBic = mBic;
		this.mBankName = mBankName;
	}

	public String getAccountHolder() {
		return mAccountHolder;
	}

	public String getIBAN() {
		return mIban;
	}

	public String getBIC() {
		return mBic;
	}

	public String getBankName() {
		return mBankName;
	}
}
