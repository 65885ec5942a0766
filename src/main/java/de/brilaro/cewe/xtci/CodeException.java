/*
 * Abstract checked exception whose subclasses report an integer error code through getErrorcode.
 * The constants are shared code values: -1 for unknown, a block from -10000 to -10012, and -73 and
 * -74 for coupon cases. The constructors only pass message and cause on to Exception.
 */
package de.brilaro.cewe.xtci;

public abstract class CodeException extends Exception 
{
	public static final int WDY_UNKOWN = -1;
	
    public static final int WDY_SSL_FAILURE = -10012;

	public static final int WDY_EMPTY_PROPOSAL = -10011;

	public static final int WDY_EMPTY_CART = -10010;

	public static final int WDY_INSTANTPHOTOS_HOTSPOT_NOTFOUND = -10009;

	public static final int WDY_BROKEN_IMAGE = -10008;

	public static final int WDY_SECURITY_PROBLEM = -10007;
	
	public static final int WDY_NETWORK_GARBAGE = -10006;
	
	public static final int WDY_NOIMAGES_ONDEVICE = -10005;

	public static final int WDY_NETWORKUNREACHABLE = -10004;
	
	public static final int WDY_USER_CANCEL_ORDER_CONVERTION = -10003;
	
	public static final int WDY_UNKOWNHOST = -10002;
	
	public static final int WDY_FAILED_EXECUTE_FORM_BASED_PAYMENT = -10001;

	public static final int WDY_FAILED_LOADING_TERMS_AND_CONDITIONS = -10000;
	
	public static final int WDY_COUPON_NOT_VALID_FOR_CURRENT_ARTICLES = -74;
	
	public static final int WDY_COUPON_NEEDS_MINIMUM_VALUE = -73;
	
	private static final long serialVersionUID = -1887240199787253023L;

	protected CodeException() {
		super();
	}

	protected CodeException(String message, Throwable cause) {
		super(message, cause);
	}

	protected CodeException(String message) {
		super(message);
	}

	protected CodeException(Throwable cause) {
		super(cause);
	}
	
	/**
	 * Each subclass decides which code to return; nothing here ties the result to the constants
	 * above.
	 */
	public abstract int getErrorcode();

}
