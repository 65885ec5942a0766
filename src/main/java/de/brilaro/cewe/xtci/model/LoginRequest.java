/*
 * Login request that adds the login and pwd elements to the client session request. Both are
 * string wrappers written at orders 2 and 3.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.Root;

@Root(name = "login_request")
public class LoginRequest extends ClientSessionRequest {

	/**
	 * Order 2 and 3 place login before pwd.
	 */
	@Element(order = 2)
	private InnerElementString login;

	@Element(order = 3)
	private InnerElementString pwd;

	public InnerElementString getLogin() {
		return login;
	}

	public void setLogin(InnerElementString login) {
		this.login = login;
	}

	public InnerElementString getPwd() {
		return pwd;
	}

	public void setPwd(InnerElementString pwd) {
		this.pwd = pwd;
	}

}
