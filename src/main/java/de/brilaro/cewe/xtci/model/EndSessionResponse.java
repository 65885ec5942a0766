/*
 * Root element endsession_response, with only the fields XTCIResponse already carries.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Root;

@Root(name = "endsession_response")
public class EndSessionResponse extends XTCIResponse {

}
