package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Root;

/**
 * This is the representation of the request for the reloadableresource with no content
 */
@Root(name = "reloadableresources_request")
public class ReloadableResourceRequest extends ClientRequest
{
}
