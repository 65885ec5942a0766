package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Root;

/**
 * Sent with no body beyond what ClientRequest carries; the reply is an OrderingDetailsResponse.
 */
@Root(name = "orderingdetails_request")
public class OrderingDetailsRequest extends ClientRequest
{
	// INFO No additional parameters for this command
}
