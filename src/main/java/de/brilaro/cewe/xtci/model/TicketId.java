/*
 * Extends the string wrapper with a boolean parent_id attribute, so a ticket_id element carries
 * both a text value and this flag, which defaults to false.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

@Root(name = "ticket_id")
public class TicketId extends InnerElementString
{

    @Attribute(name = "parent_id")
    private boolean parentId;

    public TicketId(String value)
    {
        super(value);
    }

    public boolean getParentId()
    {
        return parentId;
    }

    public void setParentId(boolean parentId)
    {
        this.parentId = parentId;
    }
}
