/*
 * Client session request with root userdelete_request and no fields of its own.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Root;

@Root(name = "userdelete_request")
public class UserDeleteRequest extends ClientSessionRequest {
}
