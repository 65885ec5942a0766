/*
 * Response with the root response, extending XTCIResponse with one
 * ReloadableResourceResponseContent element. SecQuestionResponse uses the same root name.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.Root;

@Root(name = "response")
public class ReloadableResourceResponse extends XTCIResponse
{

    @Element
    private ReloadableResourceResponseContent content;

    public ReloadableResourceResponseContent getContent()
    {
        return content;
    }

    public void setContent(ReloadableResourceResponseContent content)
    {
        this.content = content;
    }
}
