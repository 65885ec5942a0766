/*
 * Response with the root response whose single content element carries a
 * SecQuestionResponseContent. It shares that root name with ReloadableResourceResponse.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.Root;

@Root(name = "response")
public class SecQuestionResponse extends XTCIResponse
{

    @Element
    private SecQuestionResponseContent content;

    public SecQuestionResponseContent getContent()
    {
        return content;
    }

    public void setContent(SecQuestionResponseContent content)
    {
        this.content = content;
    }
}
