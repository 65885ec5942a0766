package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;

/**
 * Header of a response. It holds the error code and text, and either may be null when the element
 * is missing.
 */
@Root(name = "head")
public class Head implements Serializable   {

    @Element
    private ErrorCode errorcode;
    @Element
    private InnerElementString errortext;

    /**
     * @return the errorcode
     */
    public ErrorCode getErrorcode() {
        return errorcode;
    }

    /**
     * @param errorcode the errorcode to set
     */
    public void setErrorcode(ErrorCode errorcode) {
        this.errorcode = errorcode;
    }

    /**
     * @return the errortext
     */
    public InnerElementString getErrortext()    {
        return errortext;
    }

    /**
     * @param errortext the errortext to set
     */
    public void setErrortext(InnerElementString errortext) {
        this.errortext = errortext;
    }

}
