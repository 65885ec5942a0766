/*
 * Broadcasts calls on a contract proxy to every live subscriber registered under the same uid and
 * contract name. Both publish and subscribeWeakly go through ensureBus, which lazily creates one
 * Bus per key; the Bus owns the proxy and a list of weakly held subscriptions. Calling a proxy
 * method snapshots the live subscribers and submits one execution of a single MethodCall per
 * subscriber to the shared executor. One AtomicLong hands out subscription ids for all buses, so
 * unsubscribe can find a subscription by id alone.
 */
package de.brilaro.core.mbus.impl;

import de.brilaro.core.concurrent.HandlerFactory;
import de.brilaro.core.concurrent.IHandler;
import de.brilaro.core.mbus.BroadcastingMessageBus;
import de.brilaro.core.mbus.meta.SignalInvocation;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import std.concurrent.Exec;
import std.concurrent.Executor;

public class BMBusImpl implements BroadcastingMessageBus {
    /**
     * One Bus per uid and contract class name; the same uid with two different contracts gives two
     * independent buses.
     */
    private Map<BusKey, Bus> busInstances;
    private Executor executorQueue;
    private IHandler handler;
    /**
     * Shared by every Bus so ids never repeat across buses; incrementAndGet starts from zero, so
     * the first id handed out is 1.
     */
    private AtomicLong idProvider;

    public BMBusImpl() {
        this.busInstances = new ConcurrentHashMap<BMBusImpl.BusKey, BMBusImpl.Bus>(100, .9f, 1);
        this.executorQueue = Exec.in(BMBusImpl.class.getName());
        this.handler = new HandlerFactory.CommonHandler();
        this.idProvider = new AtomicLong();
    }

    @Override
    public <E> E publish(String uid, Class<E> contract) {
        // The unchecked cast holds because the proxy was built for this contract; repeated publish
        // calls for one key return the same proxy object.
        return (E) ensureBus(uid, contract).getProxyContainer().getProxy();
    }

    @Override
    public <E> long subscribeWeakly(String uid, Class<E> contract, E subscriber) {
        if (subscriber == null) {
            throw new IllegalArgumentException("subscriber instance must not be null");
        }
        // A null uid or contract is rejected by the BusKey constructor inside ensureBus; the
        // returned id is what unsubscribe expects.
        return ensureBus(uid, contract).addSubscriber(subscriber).getId();
    }

    @Override
    public boolean unsubscribe(long id) {
        // Scans every bus because an id carries no bus reference; stops at the first bus that held
        // it and returns false when none did, e.g. for an id already removed.
        for (Map.Entry<BusKey, Bus> entry : busInstances.entrySet()) {
            if (entry.getValue().removeSubscriber(id) != null) {
                return true;
            }
        }
        return false;
    }

    private Bus ensureBus(String uid, Class<?> contract) {
        BusKey key = new BusKey(uid, contract);
        Bus srv = busInstances.get(key);
        // Double-checked creation: the unlocked get serves the common case, and the locked
        // re-check makes racing first callers share one Bus rather than each putting its own and
        // losing the other's subscribers or proxy.
        if (srv == null) {
            synchronized (busInstances) {
                srv = busInstances.get(key);
                if (srv == null) {
                    srv = new Bus(idProvider, handler, executorQueue, uid, contract);
                    busInstances.put(key, srv);
                }
            }
        }
        return srv;
    }

    /**
     * Compares the contract by class name string, not by Class identity, so same-named contracts
     * from different class loaders map to one bus.
     */
    private static class BusKey {
        private final String busId;
        private final String clazzName;

        BusKey(String uid, Class<?> contract) {
            if (uid == null) {
                throw new IllegalArgumentException("uid may not be null");
            }
            if (contract == null) {
                throw new IllegalArgumentException("contract may not be null");
            }
            this.busId = uid;
            this.clazzName = contract.getName();
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((busId == null) ? 0 : busId.hashCode());
            result = prime * result + ((clazzName == null) ? 0 : clazzName.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            BusKey other = (BusKey) obj;
            if (busId == null) {
                if (other.busId != null)
                    return false;
            } else if (!busId.equals(other.busId))
                return false;
            if (clazzName == null) {
                if (other.clazzName != null)
                    return false;
            } else if (!clazzName.equals(other.clazzName))
                return false;
            return true;
        }
    }

    private static class ProxyContainer {
        private final Bus bus;
        private final Class<?> type;
        private final Object instance;

        ProxyContainer(Bus bus, final Class<?> type) {
            this.bus = bus;
            this.type = type;
            this.instance = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        // Every dispatched method goes through determineMeta, so a call on any
                        // method lacking @SignalInvocation throws instead of being delivered.
                        MethodMeta meta = determineMeta(method);

                        switch (meta.getType()) {

                        case SignalInvocation:
                            // The proxy always returns null for a signal, so a non-void signal is
                            // rejected before anything is delivered.
                            if (!method.getReturnType().equals(Void.TYPE)) {
                                throw new RuntimeException("signal methods must return void");
                            }
                            // The arguments are serialized once here; each subscriber's execution
                            // deserializes its own copy.
                            MethodCall call = new MethodCall(method, args);
                            invokeSignal(call);
                            return null;

                        default:
                            throw new InternalError();
                        }
                    }
                });
        }

        private void invokeSignal(final MethodCall call) {
            // The snapshot is taken under the subscription lock but iterated outside it, so
            // subscribing or unsubscribing during a broadcast does not affect it; with no live
            // subscribers the call is dropped.
            ArrayList<Object> list = bus.getSubscribers();
            for (int i = 0, l = list.size(); i < l; i++) {
                Object o = list.get(i);
                // Each subscriber gets its own task on the bus executor; this returns without
                // waiting for any of them.
                call.executeNow(bus.getExecutor(), o);
            }
        }

        Object getProxy() {
            return instance;
        }

        private MethodMeta determineMeta(Method method) {
            SignalInvocation signal = method.getAnnotation(SignalInvocation.class);
            if (signal != null) {
                return new MethodMeta(signal, MType.SignalInvocation);
            }
            throw new RuntimeException("cannot invoke method which is not declared as a Signal " + method.getDeclaringClass().getName() + "." + method.getName());
        }

    }

    /**
     * Per-key state: the contract proxy plus the subscription list, guarded by synchronizing on
     * the list itself.
     */
    private static class Bus {
        private final Class<?> clazz;
        private final IHandler handler;
        private final String busId;
        private final ProxyContainer proxyContainer;
        private List<Subscription> subscriptions;
        private final Executor executor;
        private final AtomicLong idProvider;

        Bus(AtomicLong idProvider, IHandler handler, Executor executor, String uid, Class<?> contract) {
            this.handler = handler;
            this.busId = uid;
            this.proxyContainer = new ProxyContainer(this, contract);
            this.subscriptions = new ArrayList<BMBusImpl.Subscription>();
            this.executor = executor;
            this.idProvider = idProvider;
            this.clazz = contract;
        }

        Subscription addSubscriber(Object obj) {
            Subscription im = new Subscription(this, this.idProvider.incrementAndGet(), this.clazz, obj);
            synchronized (subscriptions) {
                subscriptions.add(im);
                return im;
            }
        }

        Subscription removeSubscriber(long id) {
            synchronized (subscriptions) {
                // Linear search by id; returns null when absent so unsubscribe moves on to the
                // next bus.
                for (Iterator<Subscription> it = this.subscriptions.iterator(); it.hasNext();) {
                    Subscription im = it.next();
                    if (im.getId() == id) {
                        it.remove();
                        return im;
                    }
                }
                return null;
            }
        }

        ProxyContainer getProxyContainer() {
            return proxyContainer;
        }

        ArrayList<Object> getSubscribers() {

            ArrayList<Object> result = new ArrayList<Object>(this.subscriptions.size());
            synchronized (subscriptions) {
                for (int i = 0, l = subscriptions.size(); i < l; i++) {
                    // A collected subscriber yields null here; its entry is skipped but stays in
                    // the list until unsubscribed by id.
                    Object o = subscriptions.get(i).getSubscriber().get();
                    if (o != null) {
                        result.add(o);
                    }
                }
            }
            return result;
        }

        Executor getExecutor() {
            return executor;
        }
    }

    /**
     * Holds the subscriber only weakly, so the bus alone does not keep it alive; the caller must
     * keep a strong reference for deliveries to continue.
     */
    private static class Subscription {
        private final Bus bus;
        private final long id;
        private final Class<?> clazz;
        private final WeakReference<?> subscriber;

        Subscription(Bus bus, long id, Class<?> clazz, Object subscriber) {

            this.bus = bus;
            this.id = id;
            this.clazz = clazz;
            this.subscriber = new WeakReference<Object>(subscriber);
        }

        public long getId() {
            return id;
        }

        public WeakReference<?> getSubscriber() {
            return subscriber;
        }
    }

}
