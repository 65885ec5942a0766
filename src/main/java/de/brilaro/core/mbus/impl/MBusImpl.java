/*
 * Routes calls on a contract proxy to at most one weakly held service instance per uid.
 * ensureService lazily creates a Service per uid and fixes its contract name;
 * registerServiceWeakly swaps in the instance and flushes waiting buffered calls. A proxy call
 * becomes a MethodCall handed to the shared handler via post, and the posted task later submits it
 * to the shared executor against whatever instance is current then. Buffered calls wait in a
 * per-service queue until an instance exists and block their caller on the result; signal calls
 * are dropped when no instance is present.
 */
package de.brilaro.core.mbus.impl;

import de.brilaro.core.concurrent.HandlerFactory;
import de.brilaro.core.concurrent.IHandler;
import de.brilaro.core.concurrent.ThreadUtils;
import de.brilaro.core.concurrent.executors.ForkedExecutorService;
import de.brilaro.core.log.Log;
import de.brilaro.core.mbus.MessageBus;
import de.brilaro.core.mbus.meta.BufferedInvocation;
import de.brilaro.core.mbus.meta.SignalInvocation;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import std.concurrent.Exec;
import std.concurrent.Executor;

public class MBusImpl implements MessageBus {

    /**
     * Keyed by uid alone; the first contract seen for a uid is fixed, and later lookups must use
     * the same class name.
     */
    private Map<String, Service> services;
    private Executor executorQueue;
    private IHandler handler;

    public MBusImpl() {
        this.services = new ConcurrentHashMap<String, MBusImpl.Service>(100, .9f, 1);
        this.executorQueue = Exec.from(new ForkedExecutorService(8, new ThreadGroup(ThreadUtils.getUppermostThreadGroup(), "message bus")));
        this.handler = new HandlerFactory.CommonHandler();
    }

    @Override
    public <E> void registerServiceWeakly(String uid, Class<E> contract, E serviceInstance) {
        Service srv = ensureService(uid, contract);
        // The instance is set before the flush is posted so the flush task finds it; buffered
        // calls queued while no instance was present then run in FIFO order.
        srv.updateInstance(serviceInstance);
        srv.getProxyContainer().notifyQueuedCalls();

    }

    @Override
    public void unregisterService(String uid) {
        // Only clears the weak reference; the Service, its queued calls and its fixed contract
        // name remain, so later buffered calls queue again and another contract for this uid is
        // still rejected.
        Service cur = services.get(uid);
        if (cur != null) {
            cur.updateInstance(null);
        }
    }

    @Override
    public <E> E getService(String uid, Class<E> contract) {
        return (E) ensureService(uid, contract).getProxyContainer().getProxy();
    }

    private Service ensureService(String uid, Class<?> contract) {
        // Checked up front because ConcurrentHashMap rejects null keys with NullPointerException;
        // callers get IllegalArgumentException instead.
        if (uid == null) {
            throw new IllegalArgumentException("uid may not be null");
        }
        if (contract == null) {
            throw new IllegalArgumentException("contract may not be null");
        }

        // Double-checked creation so racing first callers share one Service and therefore one
        // proxy and one queue.
        Service srv = services.get(uid);
        if (srv == null) {
            synchronized (services) {
                srv = services.get(uid);
                if (srv == null) {
                    srv = new Service(handler, executorQueue, uid, contract);
                    services.put(uid, srv);
                }
            }
        }
        // Runs on every lookup; e.g. after getService("a", Foo.class), a call to getService("a",
        // Bar.class) throws here.
        if (!srv.getContractClassName().equals(contract.getName())) {
            throw new IllegalArgumentException("contract types mismatch. Expected " + srv.getContractClassName() + " but got " + contract.getName());
        }
        return srv;
    }

    /**
     * Owns one Service's contract proxy and the FIFO of buffered calls not yet handed to an
     * instance.
     */
    private static class ProxyContainer {
        private final Service service;
        private final Class<?> type;
        private final Object instance;
        /**
         * Touched only inside runnables given to service.post, never directly from the calling
         * thread.
         */
        private LinkedList<MethodCall> bufferedCalls;

        ProxyContainer(Service srv, final Class<?> type) {
            this.service = srv;
            this.type = type;
            this.bufferedCalls = new LinkedList<MethodCall>();
            this.instance = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        // Object methods are answered locally without the bus: identity equality,
                        // identity hash, and for toString a name such as a.Foo@1b.
                        if (method.getDeclaringClass() == Object.class) {
                            String name = method.getName();
                            if ("equals".equals(name)) {
                                return proxy == args[0];
                            }
                            if ("hashCode".equals(name)) {
                                return System.identityHashCode(proxy);
                            }
                            return type.getName() + "@" + Integer.toHexString(System.identityHashCode(proxy));
                        }

                        String s = method.toString();

                        Log.d(getClass(), "invoke(): " + s);
                        MethodMeta meta = determineMeta(method);

                        switch (meta.getType()) {
                        case BufferedInvocation:
                            // Arguments are serialized now, at call time, so later changes by the
                            // caller do not reach the service.
                            MethodCall call = new MethodCall(method, args);
                            invokeBuffered(call);
                            BufferedInvocation bi = (BufferedInvocation) meta.getAnnotation();
                            // A timeout of 0 waits without limit; otherwise the calling thread
                            // waits at most timeout units of timeunit for the service to run the
                            // call.
                            if (bi.timeout() == 0) {
                                return call.getSyncResult().get();
                            } else {
                                return call.getSyncResult().get(bi.timeout(), bi.timeunit());
                            }

                        case SignalInvocation:
                            if (!method.getReturnType().equals(Void.TYPE)) {
                                throw new RuntimeException("signal methods must return void");
                            }
                            MethodCall call2 = new MethodCall(method, args);
                            invokeSignal(call2);
                            return null;

                        default:
                            throw new InternalError();
                        }

                    }
                });
        }

        /**
         * The instance is read when the posted task runs, not when the proxy was called; if none
         * is present then, the signal is lost.
         */
        private void invokeSignal(final MethodCall call) {
            service.post(new Runnable() {
                @Override
                public void run() {
                    Object srv = service.getServiceInstance();
                    if (srv != null) {
                        call.executeNow(service.getExecutor(), srv);
                    }
                }
            });

        }

        /**
         * Enqueues first and flushes only if an instance exists, so this call runs after every
         * buffered call queued before it.
         */
        private void invokeBuffered(final MethodCall call) {
            service.post(new Runnable() {
                @Override
                public void run() {
                    bufferedCalls.add(call);
                    if (service.getServiceInstance() != null) {
                        notifyQueuedCalls();
                    }
                }
            });
        }

        /**
         * The drain loop uses the single instance read at the start of the task and keeps polling
         * until the queue is empty.
         */
        private void notifyQueuedCalls() {
            service.post(new Runnable() {
                @Override
                public void run() {

                    Object srv = service.getServiceInstance();
                    if (srv != null) {
                        while (bufferedCalls.size() > 0) {
                            MethodCall call = bufferedCalls.poll();
                            if (call == null) {
                                return;
                            }
                            call.executeNow(service.getExecutor(), srv);
                        }
                    }
                }
            });
        }

        Object getProxy() {
            return instance;
        }

        /**
         * Signal is checked first, so a method carrying both annotations is treated as a signal; a
         * method with neither makes the proxy call throw.
         */
        private MethodMeta determineMeta(Method method) {

            SignalInvocation signal = method.getAnnotation(SignalInvocation.class);
            if (signal != null) {
                return new MethodMeta(signal, MType.SignalInvocation);
            }
            BufferedInvocation buffer = method.getAnnotation(BufferedInvocation.class);
            if (buffer != null) {
                return new MethodMeta(buffer, MType.BufferedInvocation);
            }
            throw new RuntimeException("cannot invoke method without any invocation declaration: " + method.getDeclaringClass().getName() + "." + method.getName());
        }

    }

    private static class Service {
        private final IHandler handler;
        private final String uid;
        private final String clazz;
        private final ProxyContainer proxyContainer;
        private WeakReference<?> serviceInstance;
        private final Executor executor;

        Service(IHandler handler, Executor executor, String uid, Class<?> contract) {
            this.handler = handler;
            this.uid = uid;
            this.clazz = contract.getName();
            this.proxyContainer = new ProxyContainer(this, contract);
            // Starts with an empty reference so getServiceInstance returns null until an instance
            // is registered.
            this.serviceInstance = new WeakReference<Object>(null);
            this.executor = executor;
        }

        String getContractClassName() {
            return clazz;
        }

        void updateInstance(Object o) {
            // A fresh weak reference each time; passing null is how unregisterService clears the
            // slot.
            this.serviceInstance = new WeakReference<Object>(o);

        }

        ProxyContainer getProxyContainer() {
            return proxyContainer;
        }

        Object getServiceInstance() {
            return this.serviceInstance.get();
        }

        void post(Runnable runnable) {
            this.handler.post(runnable);
        }

        Executor getExecutor() {
            return executor;
        }
    }

}
