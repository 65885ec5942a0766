/*
 * Builds an update request from user content received from the server, passing both objects to the
 * inherited transfer step.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Root;

@Root(name = "userupdate_request")
public class UserUpdateRequest extends UserAbsRequest {

	public static UserUpdateRequest create(UserResponseContent contentFromServer) {
		UserUpdateRequest out = new UserUpdateRequest();
		transfer(contentFromServer, out);
		return out;
	}
	

}
