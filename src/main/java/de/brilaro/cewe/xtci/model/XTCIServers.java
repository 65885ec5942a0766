/*
 * Server list that the serializer fills from repeated xtci_server entries, each mapped to an
 * XTCIServer; the list stays null until it is set.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;

import java.util.List;

@Root(name = "servers")
public class XTCIServers {
	
	@ElementList(entry="xtci_server")
	private List<XTCIServer> servers;

	public List<XTCIServer> getServers() {
		return servers;
	}

	public void setServers(List<XTCIServer> servers) {
		this.servers = servers;
	}
	
	

}
