package de.brilaro.core.mbus;

/**
 * A {@link BroadcastingMessageBus} contains a couple of components offering a specific contract so that the messages
 * can be broadcasted. Components can be subscribed or removed from the bus so that they can receive
 * messages. Components must declare the method invocations in a specific way.
 * A single component can be member of different busses.
 */
public interface BroadcastingMessageBus {
    /**
     * Returns a proxy which broadcasts every signal invocation to all subscribers currently registered.
     *
     * @throws IllegalArgumentException if uid or contract is null
     */
    <E> E publish(String uid, Class<E> contract);


    /**
     * Informations this bus that the subscribing component wants to receive all messages sent as long as it listens.
     *
     * @param uid        A non-null bus id
     * @param contract   A non-null bus contract type
     * @param subscriber A non-null subscriber, same type as contract.
     * @return A unique id so that the subscriber can be removed from a bus.
     * @throws IllegalArgumentException if subscriber i null
     */
    <E> long subscribeWeakly(String uid, Class<E> contract, E subscriber);

    /**
     * Removes the given subscriber id from the list of potential subscribers.
     *
     * @param id A positive non-zero id returned previously obtained by subscribeWeakly.
     * @return False if the id does not exist (anymore), else true.
     */
    boolean unsubscribe(long id);
}
