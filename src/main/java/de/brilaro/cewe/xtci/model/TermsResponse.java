/*
 * Maps a terms XML response, adding one content element that holds the legal texts to whatever
 * XTCIResponse provides.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.Root;

@Root(name = "terms")
public class TermsResponse extends XTCIResponse
{
    @Element
    private TermsResponseContent content;

    public TermsResponseContent getContent()
    {
        return content;
    }

    public void setContent(TermsResponseContent content)
    {
        this.content = content;
    }
}
