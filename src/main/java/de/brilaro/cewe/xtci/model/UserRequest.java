/*
 * Client session request with root user_request and no fields of its own.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Root;

@Root(name = "user_request")
public class UserRequest extends ClientSessionRequest {
}
