/*
 * Wraps the client_strategy_exceptions element, collecting each client_strategy_exception entry
 * into a list of ClientStrategyException objects that the getter hands out directly.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;
import java.util.List;

@Root(name = "client_strategy_exceptions")
public class ClientStrategyExceptions implements Serializable {
	@ElementList(entry = "client_strategy_exception")
	private List<ClientStrategyException> clientStrategyExceptions;

	public List<ClientStrategyException> getClientStrategyExceptions() {
		return clientStrategyExceptions;
	}
}
