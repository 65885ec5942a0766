/*
 * Registers a new MemSessionProvider with SessionManager under a name; the static helpers return a
 * KVCMap bound to that name.
 */
package de.brilaro.jkvc.mem;

import de.brilaro.jkvc.KVCException;
import de.brilaro.jkvc.KVCMap;
import de.brilaro.jkvc.SessionManager;
import de.brilaro.jkvc.SessionProvider;

public class MemSessionProviderBuilder {

	public SessionProvider register(String name) throws KVCException {
		MemSessionProvider uis = new MemSessionProvider();
		SessionManager.registerSessionProvider(uis, name);
		return uis;
	}
		
	
	
	public static <E extends Object> KVCMap<E> createMap(String name) {		
		MemSessionProviderBuilder bld = new MemSessionProviderBuilder();
		// The returned provider is not kept, because KVCMap is built from the name alone.
		bld.register(name);
		return new KVCMap<E>(name);
	}
	
	public static <E extends Object> KVCMap<E> getMap(String name) {		
		// A provider is registered only when none exists under the name; createMap, by contrast,
		// always registers a new one.
		if (SessionManager.hasSessionProvider(name)) {
			return new KVCMap<E>(name);
		} else {
			return createMap(name);
		}		
	}
	
	

}
