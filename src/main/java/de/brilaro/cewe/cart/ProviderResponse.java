/*
 * Immutable, serializable result of a payment attempt: a success flag, a message and a redirect
 * URL, all fixed at construction and read back through getters, with no validation of any value.
 */
package de.brilaro.cewe.cart;

import java.io.Serializable;

public class ProviderResponse implements Serializable {

	private static final long serialVersionUID = 6214423549880916830L;
	private final boolean successful;
	private final String message;
	private final String redirectURL;

	public ProviderResponse(boolean successful, String message, String redirectURL) {
		this.successful = successful;
		this.message = message;
		this.redirectURL = redirectURL;
	}

	public boolean isSuccessful() {
		return successful;
	}

	public String getMessage() {
		return message;
	}

	public String getRedirectURL() {
		return redirectURL;
	}

}
