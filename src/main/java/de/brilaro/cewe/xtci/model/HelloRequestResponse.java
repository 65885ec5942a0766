/*
 * Maps the hello reply element, adding one content element to the fields XTCIResponse already
 * holds.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.Root;

@Root(name = "hello")
public class HelloRequestResponse extends XTCIResponse  {

    /**
     * Remains null until a content element is unmarshalled or setContent is called.
     */
    @Element
    private HelloRequestResponseContent content;

    public HelloRequestResponse()   {
        super();
    }

    /**
     * @return content
     */
    public HelloRequestResponseContent getContent() {
        return content;
    }

    /**
     * @param content
     */
    public void setContent(HelloRequestResponseContent content)    {
        this.content = content;
    }

}
