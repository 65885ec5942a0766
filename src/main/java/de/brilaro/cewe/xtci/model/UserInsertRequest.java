/*
 * Concrete user insert request; all its fields and logic come from UserAbsRequest.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Root;

@Root(name = "userinsert_request")
public class UserInsertRequest extends UserAbsRequest {
}
