/*
 * Request with the root pusheventsupdate_request. It sends an ocsid plus the same three accept_
 * flags that PusheventsResponseContent returns, each as an InnerElementBoolean. Unlike that
 * content class, it has setters, so a caller can fill it from the flags read back and change only
 * the ones it needs.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.InnerElementText;
import de.brilaro.xml.serializer.reflection.Root;

@Root(name = "pusheventsupdate_request")
public class PusheventsUpdateRequest
{

    @InnerElementText(order = 1)
    private String ocsid;

    /**
     * The flag fields use the same element names and orders as PusheventsResponseContent.
     */
    @Element(name = "accept_orderstatus", order = 1)
    private InnerElementBoolean orderStatus;

    @Element(name = "accept_news", order = 2)
    private InnerElementBoolean news;

    @Element(name = "accept_tips", order = 3)
    private InnerElementBoolean tips;

    public String getOcsid()
    {
        return ocsid;
    }

    public void setOcsid(String ocsid)
    {
        this.ocsid = ocsid;
    }

    public InnerElementBoolean getOrderStatus()
    {
        return orderStatus;
    }

    public void setOrderStatus(InnerElementBoolean orderStatus)
    {
        this.orderStatus = orderStatus;
    }

    public InnerElementBoolean getNews()
    {
        return news;
    }

    public void setNews(InnerElementBoolean news)
    {
        this.news = news;
    }

    public InnerElementBoolean getTips()
    {
        return tips;
    }

    public void setTips(InnerElementBoolean tips)
    {
        this.tips = tips;
    }
}
