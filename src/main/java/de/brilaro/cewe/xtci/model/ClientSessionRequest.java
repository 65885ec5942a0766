/*
 * Holds the ocsid element for session requests, with a copy constructor and copy() for duplicating
 * it.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.Root;

@Root(name="dummy request")
public class ClientSessionRequest {

	@Element(order=1)
	private InnerElementString ocsid;

	public InnerElementString getOcsid() {
		return ocsid;
	}

	public void setOcsid(InnerElementString ocsid) {
		this.ocsid = ocsid;
	}
	
	public ClientSessionRequest() {
		
	}
	
	/**
	 * The copy shares the same InnerElementString instance, so a change made through that wrapper
	 * shows in both objects.
	 */
	public ClientSessionRequest(ClientSessionRequest r) {
		this.ocsid = r.ocsid;
	}

	public ClientSessionRequest copy() {
		return new ClientSessionRequest(this);
	}
	
	
}
