package de.brilaro.cewe.resources.dlp;

import de.brilaro.ds.onlineassets.CWClient;

public class DLCManagerFactory {

	/**
	 * Returns a pre initialized client for online assets.
	 * <p>
	 * For development purposes the API can be switched to an alternate
	 * test server. Use the useTas12APIServer parameter for this.
	 *
	 * @return
	 */
	public static CWClient createDebugClient(boolean useTas12APIServer) {
		// Builds the client from fixed constructor arguments.
		CWClient client = new CWClient(38,5001002,"de",5251,null);
		// A null alternate link leaves the client on its default API endpoint.
		client.setAlternateAPILink(useTas12APIServer?"http://test-server.example/web/70000000/dlp/api/":null);
		return client;
	}
}
