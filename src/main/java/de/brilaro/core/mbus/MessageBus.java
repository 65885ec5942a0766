package de.brilaro.core.mbus;

/**
 * A {@link MessageBus} routes method calls to specific service instances. A service instance can be registered for a
 * specific uid and contract and removed from the bus. Buffered invocations sent while no service instance is
 * registered are kept and delivered as soon as one gets registered. Contract methods must be annotated either as
 * signal or as buffered invocation.
 */
public interface MessageBus {

	/**
	 * Register a handler weakly to the bus, so its just valid as long as it exists. Just one handler may exist per uid;
	 * registering again replaces the previous one.
	 * 
	 * @throws IllegalArgumentException if uid is null or contract.getName() differs from previously registered
	 *             values, without invoking unregister before.
	 */
	<E> void registerServiceWeakly(String uid, Class<E> contract, E serviceInstance);

	/**
	 * Removes the instance reference for the given uid.
	 */
	void unregisterService(String uid);

	/**
	 * Returns a Proxy implementing the contract which forwards any method invocation as a message through the
	 * underlying bus.
	 * 
	 * @throws IllegalArgumentException if uid is null or contract.getName() differs from previously registered
	 *             values, without invoking unregister before.
	 */
	<E> E getService(String uid, Class<E> contract);
}
