/*
 * One server entry with url and dtd_url child elements, each kept as a string wrapper without
 * parsing or checks.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.Root;

@Root(name = "server")
public class XTCIServer {
	
	@Element
	private InnerElementString url;

	@Element(name="dtd_url")
	private InnerElementString dtdUrl;
	
	public InnerElementString getUrl() {
		return url;
	}

	public void setUrl(InnerElementString url) {
		this.url = url;
	}

	public InnerElementString getDtdUrl() {
		return dtdUrl;
	}

	public void setDtdUrl(InnerElementString dtdUrl) {
		this.dtdUrl = dtdUrl;
	}
	
	

}
