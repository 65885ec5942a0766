/*
 * Update response that adds a content element, carrying addresses, to the head and server
 * timestamp inherited from XTCIResponse.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.Root;

@Root(name="bla")
public class UserUpdateResponse extends XTCIResponse{
	
	@Element
	private UserUpdateResponseContent content;

	public UserUpdateResponseContent getContent() {
		return content;
	}

	public void setContent(UserUpdateResponseContent content) {
		this.content = content;
	}

}
