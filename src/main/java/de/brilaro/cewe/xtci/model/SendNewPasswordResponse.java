/*
 * Response with the root sendnewpassword that adds no fields to XTCIResponse.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Root;

@Root(name = "sendnewpassword")
public class SendNewPasswordResponse extends XTCIResponse
{

}
