/*
 * Marks a terms_request XML request, and all of its content comes from ClientRequest.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Root;

@Root(name = "terms_request")
public class TermsRequest extends ClientRequest
{
}
