package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.Root;

/**
 * The root name hello_request is shared with HelloRequest, so the two classes are told apart only
 * by where they are used.
 */
@Root(name = "hello_request")
public class HelloRequestResponseContent  {

    /**
     * Only url carries no note about null. dtd_url and xtci_servers may be absent from the
     * response.
     */
    @Element
    private InnerElementString url;
    @Element(name="dtd_url")
    private InnerElementString dtdUrl;
    @Element(name="xtci_servers")
    private XTCIServers xtciServers;

    public HelloRequestResponseContent()   {
        super();
    }

    /**
     * @return the url
     */
    public InnerElementString getUrl()  {
        return url;
    }

    /**
     * @param url the url to set
     */
    public void setUrl(InnerElementString url)  {
        this.url = url;
    }

    /**
     * @return the dtd_url, can be null
     */
    public InnerElementString getDtdUrl()   {
        return dtdUrl;
    }

    /**
     * @param dtdUrl the dtd_url to set, can be null
     */
    public void setDtdUrl(InnerElementString dtdUrl)    {
        this.dtdUrl = dtdUrl;
    }

    /**
     * @return xtciServers, can be null
     */
    public XTCIServers getXtciServers() {
        return xtciServers;
    }

    /**
     * @param xtciServers the xtciServers to set, can be null
     */
    public void setXtciServers(XTCIServers xtciServers) {
        this.xtciServers = xtciServers;
    }

}
