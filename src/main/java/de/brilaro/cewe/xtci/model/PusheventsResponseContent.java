/*
 * Content of the pushevents response: three InnerElementBoolean flags mapped to
 * accept_orderstatus, accept_news and accept_tips at orders 1 to 3.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;

@Root(name = "content")
public class PusheventsResponseContent implements Serializable
{

    /**
     * No setters exist, so nothing in this class assigns these flags, and an unset flag reads as
     * null.
     */
    @Element(name = "accept_orderstatus", order = 1)
    private InnerElementBoolean orderStatus;

    @Element(name = "accept_news", order = 2)
    private InnerElementBoolean news;

    @Element(name = "accept_tips", order = 3)
    private InnerElementBoolean tips;

    public InnerElementBoolean getOrderStatus()
    {
        return orderStatus;
    }

    public InnerElementBoolean getNews()
    {
        return news;
    }

    public InnerElementBoolean getTips()
    {
        return tips;
    }
}
