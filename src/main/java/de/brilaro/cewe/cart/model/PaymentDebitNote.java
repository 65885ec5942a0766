/*
 * Debit-note payment that stores the account holder, account number, bank code and bank name
 * exactly as given, next to a DEBIT_NOTE description. No value is checked, so null or empty
 * strings reach the getters unchanged.
 */
package de.brilaro.cewe.cart.model;

import de.brilaro.cewe.xtci.enums.PaymentMethod;

public class PaymentDebitNote extends PaymentData {
	
	private final String mAccountHolder;
	private final String mAccountNumber;
	private final String mBankCodeNumber;
	private final String mBankName;

	/*=============================+
	 | Methods                     |
	 +=============================*/

	public PaymentDebitNote(String mAccountHolder, String mAccountNumber, String mBankCodeNumber, String mBankName) {
		
		// createPayment accepts DEBIT_NOTE and leaves the credit card null; only CREDIT_CARD or
		// null would make it throw.
		super(PaymentDescription.createPayment(PaymentMethod.DEBIT_NOTE));
		this.mAccountHolder = mAccountHolder;
		this.mAccountNumber = mAccountNumber;
		this.mBankCodeNumber = mBankCodeNumber;
		this.mBankName = mBankName;
	}

	public String getmAccountHolder() {
		return mAccountHolder;
	}

	public String getmAccountNumber() {
		return mAccountNumber;
	}

	public String getmBankCodeNumber() {
		return mBankCodeNumber;
	}

	public String getmBankName() {
		return mBankName;
	}
}
