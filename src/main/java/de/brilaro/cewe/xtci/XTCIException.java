/*
 * Turns an XTCI error response into an exception that carries the numeric error code, the coupon
 * code and the response itself, and offers static checks over a throwable's cause chain.
 * isException follows getCause() links and compares the code of each XTCIException it meets, and
 * isNetworkException and isCouponException are fixed groups of such codes. isKnownException looks
 * only at the throwable passed in. Constructors that take no response leave the coupon code and
 * the response null, and leave the code at 0 unless one is given. InvalidPickupPoint repeats each
 * constructor so that callers can catch that case by type.
 */
package de.brilaro.cewe.xtci;

import de.brilaro.cewe.xtci.model.XTCIResponse;
import de.brilaro.core.lang.Objects;

import java.util.concurrent.TimeoutException;

/**
 * XTCIException wraps {@link XTCIResponse}.
 */
public class XTCIException extends CodeException {
	private static final long serialVersionUID = 1197590697424380625L;

	// Error codes:
	public static final int XTCI_1_CLIENT_DISABLED                                                = 1;
	/**
	 * The constants are not in numeric order. Several codes tested below (14, 95, 1000, 1002, -73,
	 * -74) appear only as literals, with no constant.
	 */
	public static final int XTCI_5_EMAILADDRESS_ISINVALID                                         = 5;
	public static final int XTCI_10_DUPLICATE_ORDER                                               = 10;
	public static final int XTCI_26_ERROR_RECEIVING_UPLOAD                                        = 26;
	public static final int XTCI_2_USERNOTEXISTSORINACTIVE                                        = 2;
	public static final int XTCI_32_CURRENTLY_ALREADY_UPLOADING_POSITION                          = 32;
	public static final int XTCI_49_ALREADY_LOGGED_IN                                             = 49;
	public static final int XTCI_63_COUPONS_MUSNT_BE_COMBINED                                     = 63;
	public static final int XTCI_64_COUPON_ALREADY_ENTERED                                        = 64;
	public static final int XTCI_65_COUPONS_CANNOT_BE_COMBINED                                    = 65;
	public static final int XTCI_66_COUPON_ONLY_VALID_FOR_CUSTOMERS_WITH_CARD                    = 66;
	public static final int XTCI_67_COUPON_NOT_VALID_FOR_CURRENT_CLIENT                           = 67;
	public static final int XTCI_68_USERALREADYEXISTS                                             = 68;
	public static final int XTCI_70_COUPON_NOT_AVAILABLE                                          = 70;
	public static final int XTCI_71_COUPON_NEEDS_MINIMUM_QUANITY                                  = 71;
	public static final int XTCI_72_COUPON_ALREADY_EXPIRED                                        = 72;
	public static final int XTCI_73_COUPON_NEEDS_MINIMUM_VALUE                                    = 73;
	public static final int XTCI_74_COUPON_NOT_VALID_FOR_CURRENT_ARTICLES                         = 74;
	public static final int XTCI_75_COUPON_ONLY_VALID_FOR_NEW_CUSTOMERS                           = 75;
	public static final int XTCI_76_COUPON_ALREADY_SENT                                           = 76;
	public static final int XTCI_77_COUPON_NOT_VALID_FOR_CURRENT_DELIVERY_TYPE                    = 77;
	public static final int XTCI_78_COUPON_ONLY_VALID_FOR_EXISTING_CUSTOMERS                      = 78;
	public static final int XTCI_79_COUPON_ALREADY_CASHED                                         = 79;
	public static final int XTCI_80_SECANSWERISWRONG                                              = 80;
	public static final int XTCI_81_NPWD_USERDOESNOTEXIST                                         = 81;
	public static final int XTCI_89_PAYBACK_NUMBER_INVALID                                        = 89;
	public static final int XTCI_93_LOGIN_NOT_FOUND                                               = 93;
	public static final int XTCI_96_INVALID_SHIPMENT_METHOD                                       = 96;
	public static final int XTCI_97_INVALID_PICKUP_POINT_FOR_SHIPMENT_METHOD                      = 97;
	public static final int XTCI_98_BILLING_ADRESS_IS_DHL_PACKSTATION                             = 98;
	public static final int XTCI_508_PRICE_DOES_NOT_EXIST_FOR_PARTNER_AND_DELIVERY_TYPE           = 508;
	public static final int XTCI_534_NO_MATCHING_PRODUCT_PRICES_FOR_ONLINE_PARTNER                = 534;
	public static final int XTCI_1005_NO_SERVERS = 1005;


	/**
	 * ErrorCode received by respons
	 */
	protected int       mErrorcode;
	/**
	 * Set only by the response constructor, and null after every other constructor.
	 */
	protected String    mCouponCode;

	/**
	 * Null unless built from a response, so getResponse and getResponseFromThrowable can return
	 * null.
	 */
	protected XTCIResponse mXTCIResponse;

	/**
	 * Create new XTCIException with {@link XTCIResponse}, if not null the request will be added to exception msg.
	 * @param response
	 * @param request the request text
	 */
	public XTCIException(XTCIResponse response, String request) {
		// The message is built from the response head's error text and code before any field is
		// set, and the request is appended only when it is non-null. For example, error text T
		// with code 72 and a null request gives "T ErrorCode: 72". A null response fails here with
		// a NullPointerException.
		super(response.getHead().getErrortext().getValue() + " ErrorCode: " + response.getHead().getErrorcode().getValue() + (request != null ? " Request was: " + request : ""));
		// The code is read again from the head and not parsed back out of the message.
		mErrorcode = response.getHead().getErrorcode().getValue();
		// The coupon code comes from the error-code element of the head.
		mCouponCode = response.getHead().getErrorcode().getCouponCode();
		mXTCIResponse = response;
	}

	/**
	 * Leaves the code at 0, which isKnownException treats as unknown.
	 */
	protected XTCIException() {
		super();
	}

	public XTCIException(String message, Throwable cause) {
		super(message, cause);
	}

	public XTCIException(String message) {
		super(message);
	}

	public XTCIException(Throwable cause) {
		super(cause);
	}

	/**
	 * For code 1005 the message becomes "ErrorCode: 1005". The code is stored, but no response or
	 * coupon code, so getResponse returns null.
	 */
	public XTCIException(int errorcode, Throwable cause) {
		super("ErrorCode: " + errorcode, cause);
		mErrorcode = errorcode;
	}

	/** Get the contained response for this exception */
	public XTCIResponse getResponse() {
		return mXTCIResponse;
	}
	
	/**
	 * Go through the cause chain and search for the first {@link XTCIResponse} containing the provided error code
	 */
	public static XTCIResponse getResponseFromThrowable(Throwable t, int errorcode) {
		// Walks outward from t through each cause. A null t returns null straight away.
		while (t != null) {
			if (t instanceof XTCIException) {
				XTCIException xt = (XTCIException) t;
				// The first XTCIException with a matching code wins, even when its response is
				// null because it was built without one. Deeper matches are not examined.
				if (xt.getErrorcode() == errorcode) {
					return xt.getResponse();
				}
			}
			t = t.getCause();
		}
		// Null when no exception in the chain carries the code.
		return null;
	}

	@Override
	public int getErrorcode() {
		return mErrorcode;
	}
	
	/**
	 * @return the coupon code if exception concerns a coupon
	 */
	public String getCouponCode() {
		return mCouponCode;
	}

	/**
	 * @param t
	 * @return true if the cause chain contains a network related error code
	 *         (or an unknown error caused by a {@link TimeoutException})
	 */
	public static boolean isNetworkException(Throwable t) {
		// && binds tighter than ||, so the last term reads (WDY_UNKOWN and a TimeoutException in
		// the trace). A WDY_UNKOWN code without a timeout does not count. Every term goes through
		// isException, so a code is matched only on XTCIException instances in the chain.
		return isException(t, CodeException.WDY_NETWORK_GARBAGE)
				|| isException(t, CodeException.WDY_NETWORKUNREACHABLE)
				|| isException(t, CodeException.WDY_UNKOWNHOST)
				|| isException(t, XTCIException.XTCI_32_CURRENTLY_ALREADY_UPLOADING_POSITION)
				|| isException(t, XTCIException.XTCI_26_ERROR_RECEIVING_UPLOAD)
				|| isException(t, CodeException.WDY_UNKOWN) && Objects.traceContains(t, TimeoutException.class)
		;
	}

	/**
	 * @param e
	 * @return <code>true</code> if the provided throwable is one of the following
	 *         <ul>
	 *         <li>{@link XTCIException#XTCI_71_COUPON_NEEDS_MINIMUM_QUANITY}</li>
	 *         <li>{@link XTCIException#XTCI_73_COUPON_NEEDS_MINIMUM_VALUE}</li>
	 *         <li>{@link XTCIException#XTCI_72_COUPON_ALREADY_EXPIRED}</li>
	 *         <li>{@link XTCIException#XTCI_74_COUPON_NOT_VALID_FOR_CURRENT_ARTICLES}</li>
	 *         <li>{@link XTCIException#XTCI_70_COUPON_NOT_AVAILABLE}</li>
	 *         <li>{@link XTCIException#XTCI_77_COUPON_NOT_VALID_FOR_CURRENT_DELIVERY_TYPE}</li>
	 *         <li>{@link XTCIException#XTCI_67_COUPON_NOT_VALID_FOR_CURRENT_CLIENT}</li>
	 *         <li>{@link XTCIException#XTCI_66_COUPON_ONLY_VALID_FOR_CUSTOMERS_WITH_CARD}</li>
	 *         <li>{@link XTCIException#XTCI_78_COUPON_ONLY_VALID_FOR_EXISTING_CUSTOMERS}</li>
	 *         <li>{@link XTCIException#XTCI_75_COUPON_ONLY_VALID_FOR_NEW_CUSTOMERS}</li>
	 *         <li>{@link XTCIException#XTCI_76_COUPON_ALREADY_SENT}</li>
	 *         <li>{@link XTCIException#XTCI_79_COUPON_ALREADY_CASHED}</li>
	 *         <li>client error codes -73 and -74</li>
	 *         <li>{@link XTCIException#XTCI_65_COUPONS_CANNOT_BE_COMBINED}</li>
	 *         <li>{@link XTCIException#XTCI_64_COUPON_ALREADY_ENTERED}</li>
	 *         <li>{@link XTCIException#XTCI_63_COUPONS_MUSNT_BE_COMBINED}</li>
	 *         </ul>
	 */
	public static boolean isCouponException(Throwable e) {
		// Each term walks the whole cause chain again. The result is true if any XTCIException at
		// any depth carries any of these codes, including the literal codes -73 and -74.
		return isException(e, XTCIException.XTCI_70_COUPON_NOT_AVAILABLE)
				|| isException(e, XTCIException.XTCI_71_COUPON_NEEDS_MINIMUM_QUANITY)
				|| isException(e, XTCIException.XTCI_72_COUPON_ALREADY_EXPIRED)
				|| isException(e, XTCIException.XTCI_73_COUPON_NEEDS_MINIMUM_VALUE)
				|| isException(e, XTCIException.XTCI_74_COUPON_NOT_VALID_FOR_CURRENT_ARTICLES)
				|| isException(e, XTCIException.XTCI_75_COUPON_ONLY_VALID_FOR_NEW_CUSTOMERS)
				|| isException(e, XTCIException.XTCI_76_COUPON_ALREADY_SENT)
				|| isException(e, XTCIException.XTCI_77_COUPON_NOT_VALID_FOR_CURRENT_DELIVERY_TYPE)
				|| isException(e, XTCIException.XTCI_78_COUPON_ONLY_VALID_FOR_EXISTING_CUSTOMERS)
				|| isException(e, XTCIException.XTCI_79_COUPON_ALREADY_CASHED)
				|| isException(e, XTCIException.XTCI_67_COUPON_NOT_VALID_FOR_CURRENT_CLIENT)
				|| isException(e, XTCIException.XTCI_66_COUPON_ONLY_VALID_FOR_CUSTOMERS_WITH_CARD)
				|| isException(e, -73)
				|| isException(e, -74)
				|| isException(e, XTCIException.XTCI_65_COUPONS_CANNOT_BE_COMBINED)
				|| isException(e, XTCIException.XTCI_64_COUPON_ALREADY_ENTERED)
				|| isException(e, XTCIException.XTCI_63_COUPONS_MUSNT_BE_COMBINED);
	}

	/**
	 * Search the cause chain for the existence of one of the error codes provided
	 */
	public static boolean isException(Throwable e, int ...errorCodes) {
		// For example, with a RuntimeException whose cause is an XTCIException with code 72,
		// isException(e, 70, 72) skips the first link and returns true at the second.
		while (e != null) {
			if (e instanceof XTCIException) {
				// Non-XTCIException links are passed over but still followed through their causes.
				int mErrorcode = ((XTCIException) e).getErrorcode();
				// An empty errorCodes array never matches, so the loop runs to the end of the
				// chain and returns false.
				for (int i=0; i<errorCodes.length; ++i) {
					if (mErrorcode == errorCodes[i]) {
						return true;
					}
				}
			}
			e = e.getCause();
		}
		return false;
	}

	/**
	 * Returns true, if the exception is a XTCIException with one of the known error codes.
	 * This does not indicate, if there is a substential problem in the request
	 * @param e the throwable to be inspected
	 * @return true, if the errorcode is greater zero and one of the known codes, else false
	 */
	public static boolean isKnownException(Throwable e) {
		// Only the throwable itself is checked. An XTCIException that sits only as a cause yields
		// false.
		if (!(e instanceof XTCIException)) {
			return false;
		}
		// The field is read directly, so a subclass that overrides getErrorcode does not change
		// the result here.
		final int mErrorcode = ((XTCIException) e).mErrorcode;
		// Codes left at 0 by constructors that take no code are rejected before the switch, and so
		// are negative codes.
		if (mErrorcode <= 0) {
			return false;
		}
		// Codes 14, 95, 1000 and 1002 are listed as bare numbers. Codes with constants that are
		// absent from the list, such as 10, 26, 32 or 89, fall through to false.
		switch (mErrorcode) {
			case XTCIException.XTCI_2_USERNOTEXISTSORINACTIVE:
			case XTCIException.XTCI_5_EMAILADDRESS_ISINVALID:
			case 14:
			case 95:
			case XTCIException.XTCI_1005_NO_SERVERS:
			case 1002:
			case 1000:
			case XTCIException.XTCI_63_COUPONS_MUSNT_BE_COMBINED:
			case XTCIException.XTCI_64_COUPON_ALREADY_ENTERED:
			case XTCIException.XTCI_65_COUPONS_CANNOT_BE_COMBINED:
			case XTCIException.XTCI_66_COUPON_ONLY_VALID_FOR_CUSTOMERS_WITH_CARD:
			case XTCIException.XTCI_67_COUPON_NOT_VALID_FOR_CURRENT_CLIENT:
			case XTCIException.XTCI_68_USERALREADYEXISTS:
			case XTCIException.XTCI_70_COUPON_NOT_AVAILABLE:
			case XTCIException.XTCI_71_COUPON_NEEDS_MINIMUM_QUANITY:
			case XTCIException.XTCI_72_COUPON_ALREADY_EXPIRED:
			case XTCIException.XTCI_73_COUPON_NEEDS_MINIMUM_VALUE:
			case XTCIException.XTCI_74_COUPON_NOT_VALID_FOR_CURRENT_ARTICLES:
			case XTCIException.XTCI_75_COUPON_ONLY_VALID_FOR_NEW_CUSTOMERS:
			case XTCIException.XTCI_76_COUPON_ALREADY_SENT:
			case XTCIException.XTCI_77_COUPON_NOT_VALID_FOR_CURRENT_DELIVERY_TYPE:
			case XTCIException.XTCI_78_COUPON_ONLY_VALID_FOR_EXISTING_CUSTOMERS:
			case XTCIException.XTCI_79_COUPON_ALREADY_CASHED:
			case XTCIException.XTCI_80_SECANSWERISWRONG:
			case XTCIException.XTCI_81_NPWD_USERDOESNOTEXIST:
				return true;
		}
		return false;
	}

	/**
	 * Adds no state of its own. Each constructor forwards to the matching XTCIException one, and
	 * the response form passes a null request, so no request text is added to the message.
	 */
	public static class InvalidPickupPoint extends XTCIException {
		public InvalidPickupPoint(XTCIResponse r) {
			super(r, null);
		}

		/**
		 * Public here, although the no-argument base constructor is protected.
		 */
		public InvalidPickupPoint() {
			super();
		}

		public InvalidPickupPoint(String message, Throwable cause) {
			super(message, cause);
		}

		public InvalidPickupPoint(String message) {
			super(message);
		}

		public InvalidPickupPoint(Throwable cause) {
			super(cause);
		}

		public InvalidPickupPoint(int errorcode, Throwable cause) {
			super(errorcode, cause);
		}
	}

}
