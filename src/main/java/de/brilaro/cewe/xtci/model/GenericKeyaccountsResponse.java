/*
 * Wraps a generic key-accounts reply under the root name response, adding one content element to
 * the XTCIResponse fields.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.Root;

@Root(name = "response")
public class GenericKeyaccountsResponse extends XTCIResponse   {

    /**
     * Stays null unless a content element is unmarshalled or setContent is called, so callers must
     * check before use.
     */
    @Element
    private GenericKeyaccountsResponseContent content;

    public GenericKeyaccountsResponse()    {
        super();
    }

    /**
     * @return content
     */
    public GenericKeyaccountsResponseContent getContent()   {
        return content;
    }

    /**
     * @param content
     */
    public void setContent(GenericKeyaccountsResponseContent content)   {
        this.content = content;
    }

}
