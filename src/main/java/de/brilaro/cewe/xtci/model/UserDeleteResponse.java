/*
 * Response with root userdelete that adds nothing to XTCIResponse.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Root;

@Root(name = "userdelete")
public class UserDeleteResponse extends XTCIResponse {
}
