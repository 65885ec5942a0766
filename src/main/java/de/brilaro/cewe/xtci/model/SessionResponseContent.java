/*
 * The body of a session response: an ocsid string element and a valid_until date element, each
 * wrapped in its own element type, with plain getters and setters.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;

@Root(name = "content")
public class SessionResponseContent implements Serializable {

	@Element
	private InnerElementString ocsid;

	@Element(name = "valid_until")
	private InnerElementDate validUntil;

	public InnerElementString getOcsid() {
		return ocsid;
	}

	public void setOcsid(InnerElementString ocsid) {
		this.ocsid = ocsid;
	}

	public InnerElementDate getValidUntil() {
		return validUntil;
	}

	public void setValidUntil(InnerElementDate validUntil) {
		this.validUntil = validUntil;
	}
}
