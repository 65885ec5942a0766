package de.brilaro.cewe.applib.core.ui.task.fulfillment;

import android.content.Context;

import de.brilaro.cewe.applib.core.modules.CWMFulfillment;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.cart.XTCIFulfillmentFrontendService;
import de.brilaro.cewe.cart.XTCIFulfillmentProcessor;
import de.brilaro.core.collections.Arrays;
import de.brilaro.core.log.Log;
import de.brilaro.core.mbus.MessageBusFactory;

import java.io.Closeable;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import std.Procedure;

/**
 * A standard decorator pattern. Every method call is forwarded to the current frontend, if there is any.
 * If there is currently no frontend, non-queued messages are dropped and all other messages wait
 * until a frontend is set.
 *
 *
 * Additionally, this implementation also handles registering silent events to get notified, when messages pass through
 * to the actual frontend.
 *
 * */
public class FulfillmentEventQueue implements Closeable{
    /**
     * Container class for caching currently processing threads
     */
    static class ProcessingThread {
        /**
         * Set by repeatCurrentEvent on the same thread while the frontend call runs. It is reset
         * before each attempt.
         */
        boolean repeatEvent = false;
        Thread thread;
        public ProcessingThread(Thread thread) {
            this.thread = thread;
        }
    }

    /**
     * Keeps track of all messages which are processed by this queue at the moment
     */
    private List<ProcessingThread> mThreads;

    /**
     * A list of message names which are dropped instead of waiting when there is no frontend
     */
    static final String[] sNonQueuedMessages = {
        "onProgress",
        "notifyOrders",
        "notifyProducedArea",
        "notifyProduced"
    };

    /**
     * The fulfillment processor
     */
    private XTCIFulfillmentProcessor mXTCIFulfillmentProcessor;
    /**
     * In opposite to the processor, this front end is replaceable or nullable
     */
    private AtomicReference<XTCIFulfillmentFrontendService> mCurrentFrontend;

    /**
     * Method name based notification dispatching. The called procedure must be specially crafted
     * to be thread safe.
     */
    private final Map<String, WeakReference<Procedure<Object[]>>> mSilentEventMap = new HashMap<>();

    /**
     * Returns a reference to the FulfillmentProcessor.
     */
    public XTCIFulfillmentProcessor getXTCIFulfillmentProcessor() {
        return mXTCIFulfillmentProcessor;
    }

    /**
     * Locks the same monitor that setFrontend and invoke wait on, so readers observe updates in
     * order with the notifications.
     */
    public boolean hasFrontend() {
        synchronized (mCurrentFrontend) {
            return mCurrentFrontend.get() != null;
        }
    }

    /**
     * Replaces the frontend only if the current one is still old, so a stale owner cannot clear a
     * frontend that was set later. Waiters are woken only on success.
     */
    public void setFrontend(XTCIFulfillmentFrontendService old, XTCIFulfillmentFrontendService newFrontend) {
        synchronized (mCurrentFrontend) {
            if(mCurrentFrontend.compareAndSet(old,newFrontend)) {
                mCurrentFrontend.notifyAll();
            }
        }
    }

    public void setFrontend(XTCIFulfillmentFrontendService frontend) {
        synchronized (mCurrentFrontend) {
            mCurrentFrontend.set(frontend);
            mCurrentFrontend.notifyAll();
        }
    }

    private XTCIFulfillmentFrontendService mProxy;

    public FulfillmentEventQueue(Context context) {
        this(context, null);
    }

    public FulfillmentEventQueue(Context context, XTCIFulfillmentFrontendService frontendInitial) {
        this(UIController.getInstance(context).getCEWE().getModule(CWMFulfillment.class)
                .getFulfillmentProcessor(), frontendInitial);
    }

    public FulfillmentEventQueue(XTCIFulfillmentProcessor processor, XTCIFulfillmentFrontendService frontendInitial) {
        this.mThreads = new ArrayList<>(1);
        this.mCurrentFrontend = new AtomicReference<>();
        this.mXTCIFulfillmentProcessor = processor;
        // Sets the frontend before the proxy is published on the bus, so early messages already
        // see the initial frontend.
        setFrontend(frontendInitial);
        mProxy = (XTCIFulfillmentFrontendService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{XTCIFulfillmentFrontendService.class},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, final Method method, final Object[] args) throws Throwable {
                        Log.d(getClass(), "Delegate method: "+method.getName());
                        WeakReference<Procedure<Object[]>> weak;
                        synchronized (mSilentEventMap) {
                            weak = mSilentEventMap.get(method.getName());
                        }
                        // The silent handler runs on the calling thread before the frontend is
                        // reached, and also for messages that are later dropped. It is held
                        // weakly, so it stops firing once its owner lets it go.
                        if(weak!=null) {
                            Procedure<Object[]> call = weak.get();
                            if(call!=null) {
                                call.apply(args);
                            }
                        }
                        // Holding the queue's monitor makes delivery one event at a time. A caller
                        // waiting for a frontend inside invoke keeps holding it, which blocks
                        // other events and repeatCurrentEvent but not setFrontend, because that
                        // uses mCurrentFrontend's monitor.
                        synchronized (FulfillmentEventQueue.this) {
                            // add a thread object to allow repeating of events
                            ProcessingThread thread = new ProcessingThread(Thread.currentThread());
                            synchronized (mThreads) {
                                mThreads.add(thread);
                            }
                            try {
                                do {
                                    thread.repeatEvent = false;
                                    Object result = FulfillmentEventQueue.this.invoke(method, args);
                                    if (!thread.repeatEvent) {
                                        return result;
                                    }
                                } while (true);
                            } finally {
                                synchronized (mThreads) {
                                    mThreads.remove(thread);
                                }
                            }
                        }
                    }
                });

        MessageBusFactory.getStandardBus()
            .registerServiceWeakly(XTCIFulfillmentProcessor.MBUS_FULFILLMENT_FRONTEND_SERVICE,
                    XTCIFulfillmentFrontendService.class,
                    mProxy);
    }

    /**
     * One handler per method name. A later registration replaces the earlier one.
     */
    public void registerSilentEventHandler(String methodName, Procedure<Object[]> handler)
    {
        synchronized (mSilentEventMap) {
            mSilentEventMap.put(methodName, new WeakReference<>(handler));
        }
    }


    /**
     * Marks the event currently processed on the calling thread to be repeated (or not)
     * after the frontend has returned.
     */
    public synchronized void repeatCurrentEvent(boolean shouldRepeat) {
        // Only affects an event being processed on the calling thread. Called from elsewhere, it
        // changes nothing.
        for (ProcessingThread td : mThreads)
            if (td.thread == Thread.currentThread()) td.repeatEvent = shouldRepeat;
    }


    /**
     * Wrapper for repeatCurrentEvent(true).
     */
    public synchronized void repeatCurrentEvent() {
        repeatCurrentEvent(true);
    }
    /**
     * Route the message and return the result from the frontend. If there is no
     * frontend, non-queued messages return null and all others wait for a frontend.
     */
    Object invoke(Method method, Object[] args) throws InterruptedException {
        Log.d(getClass(), "invoking: "+method.toString());
        XTCIFulfillmentFrontendService currentFrontend;
        synchronized (mCurrentFrontend) {
            while (true) {
                currentFrontend = mCurrentFrontend.get();
                if (currentFrontend != null) {
                    break;
                } else {
                    // Progress-style messages are dropped without a frontend and return null,
                    // which primitive-returning methods cannot accept.
                    if (Arrays.contains(sNonQueuedMessages, method.getName())) {
                        return null;
                    }
                    mCurrentFrontend.wait();
                }
            }
        }

        try {
            return method.invoke(currentFrontend, args);
        } catch (IllegalAccessException | InvocationTargetException e) {
            // The frontend's own exception stays as the cause inside the
            // InvocationTargetException.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void close() {
        mSilentEventMap.clear();
        synchronized (mThreads) {
            for(ProcessingThread thread: mThreads) thread.thread.interrupt();
        }
    }
}
