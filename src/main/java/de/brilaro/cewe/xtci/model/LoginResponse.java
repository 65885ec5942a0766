/*
 * Login response with no fields of its own; the XML root is named login, not response.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Root;

@Root(name = "login")
public class LoginResponse extends XTCIResponse {

	public LoginResponse() {

	}

}
