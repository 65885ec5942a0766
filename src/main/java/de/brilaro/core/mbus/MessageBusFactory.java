/*
 * Holds one process-wide MessageBus and one BroadcastingMessageBus, created when the class
 * initializes; each getter returns its same instance.
 */
package de.brilaro.core.mbus;

import de.brilaro.core.mbus.impl.BMBusImpl;
import de.brilaro.core.mbus.impl.MBusImpl;

public class MessageBusFactory {

	private static MessageBus sBus = new MBusImpl();
	private static BroadcastingMessageBus sBBus = new BMBusImpl();

	public static MessageBus getStandardBus() {
		return sBus;
	}

	public static BroadcastingMessageBus getStandardBroadcastingBus() {
		return sBBus;
	}
}
