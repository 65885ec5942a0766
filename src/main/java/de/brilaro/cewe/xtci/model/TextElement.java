/*
 * Maps a text XML element that has the text itself and its last change time as attributes.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;
import java.util.Date;

@Root(name = "text")
public class TextElement implements Serializable
{

    /**
     * The pattern has no time zone and no fractional seconds, so the attribute must match that
     * exact layout down to whole seconds.
     */
    @Attribute(name = "last_changed", datePattern = "yyyy-MM-dd'T'HH:mm:ss")
    private Date lastChanged;

    @Attribute
    private String text;

    public Date getLastChanged()
    {
        return lastChanged;
    }

    public void setLastChanged(Date lastChanged)
    {
        this.lastChanged = lastChanged;
    }

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
    }

}
