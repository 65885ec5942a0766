/*
 * Response with root userrequest_response that carries one UserResponseContent element, read and
 * set through getContent and setContent.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.Root;

@Root(name = "userrequest_response")
public class UserResponse extends XTCIResponse {
	@Element
	private UserResponseContent content;

	public UserResponseContent getContent() {
		return content;
	}

	public void setContent(UserResponseContent content) {
		this.content = content;
	}

}
