/*
 * Response with the root pushevents that holds one content element. There is no setter, so code
 * here can only read the content.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.Root;

@Root(name = "pushevents")
public class PusheventsResponse extends XTCIResponse
{

    @Element
    private PusheventsResponseContent content;

    public PusheventsResponseContent getContent()
    {
        return content;
    }
}
