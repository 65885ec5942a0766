package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend;

/**
 * Flags explaining why options are missing from a cart state. The UI reads them alongside the
 * recommendations.
 */
public enum CartIndicator {
	/**
	 * Payment by bill is not available due to a direct article.
	 */
	PYMT_BILL_NA_DUE_TO_DIRECTARTICLE,

	/**
	 * Shipping addresses are not available due to a direct article.
	 */
	SHPADR_NA_DUE_TO_DIRECTARTICLE,

	/**
	 * Shipping addresses are not available due to a point of sales delivery.
	 */
	SHPADR_NA_DUE_TO_DELIVERYPOS,

	/**
	 * This indicates that a delivery via point of sales is not available for one or more add-ons or articles of the cart.
	 */
	DLVY_POS_NA_DUE_TO_ARTICLE,

	/**
	 * This indicates that a delivery by mail is not available for one or more add-ons or articles of the cart.
	 */
	DLVY_MAIL_NA_DUE_TO_ARTICLE,

	/**
	 * Indicates that there is no user logged in.
	 */
	NOT_LOGGED_IN;
}
