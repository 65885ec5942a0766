/*
 * The response to a session request, mapped to a session root, carrying one content element on top
 * of XTCIResponse.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.Root;

@Root(name = "session")
public class SessionResponse extends XTCIResponse {
	@Element
	private SessionResponseContent content;

	public SessionResponseContent getContent() {
		return content;
	}

	public void setContent(SessionResponseContent content) {
		this.content = content;
	}
}
