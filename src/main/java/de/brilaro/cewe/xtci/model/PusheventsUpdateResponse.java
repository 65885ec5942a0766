package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Root;

/**
 * This is the representation of the response for the pusheventsupdate with no content
 */
@Root(name = "pusheventsupdate")
public class PusheventsUpdateResponse extends XTCIResponse
{
}
