package de.brilaro.cewe.applib.core.utils;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An event that is an instance of a listener interface: calling one of its methods calls that
 * method on every registered listener. Listeners are held weakly, so registering does not keep
 * them alive; whoever registers keeps a strong reference.
 */
public final class SimpleEvent<T> implements InvocationHandler {
    private static final Handler sMain = new Handler(Looper.getMainLooper());

    private final Class<T> mType;
    private final boolean mOnMain;
    private final CopyOnWriteArrayList<WeakReference<? extends T>> mListeners = new CopyOnWriteArrayList<>();
    private final int mReplay;
    private final java.util.Map<Method, java.util.LinkedList<Object[]>> mLastCalls = new java.util.HashMap<>();

    private SimpleEvent(Class<T> type, boolean onMain, int replay) {
        mType = type;
        mOnMain = onMain;
        mReplay = replay;
    }

    /** An event whose listeners are called on the main thread. */
    public static <T> T create(Class<T> type) {
        return create(type, true);
    }

    /**
     * @param onMain true: listeners are called on the main thread (at once when the event is
     *               fired there, else posted); false: on the thread that fires the event
     */
    @SuppressWarnings("unchecked")
    public static <T> T create(Class<T> type, boolean onMain) {
        return create(type, onMain, 0);
    }

    /**
     * @param replay how many of the last calls of each method a listener gets when it registers,
     *               so a listener that registers late still sees the current state
     */
    @SuppressWarnings("unchecked")
    public static <T> T create(Class<T> type, boolean onMain, int replay) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new SimpleEvent<>(type, onMain, replay));
    }

    @SuppressWarnings("unchecked")
    private static <T> SimpleEvent<T> of(T event) {
        return (SimpleEvent<T>) Proxy.getInvocationHandler(event);
    }

    public static <T> void register(T event, WeakReference<? extends T> listener) {
        SimpleEvent<T> e = of(event);
        e.mListeners.add(listener);
        synchronized (e.mLastCalls) {
            for (java.util.Map.Entry<Method, java.util.LinkedList<Object[]>> calls : e.mLastCalls.entrySet()) {
                for (Object[] args : calls.getValue()) {
                    e.fireTo(listener, calls.getKey(), args);
                }
            }
        }
    }

    /** Removes the listener (and listeners that have been collected). */
    public static <T> void unregister(T event, T listener) {
        SimpleEvent<T> e = of(event);
        for (WeakReference<? extends T> ref : e.mListeners) {
            T l = ref.get();
            if (l == null || l == listener) {
                e.mListeners.remove(ref);
            }
        }
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        if (method.getDeclaringClass() == Object.class) {
            switch (method.getName()) {
                case "equals":
                    return proxy == args[0];
                case "hashCode":
                    return System.identityHashCode(proxy);
                default:
                    return "SimpleEvent<" + mType.getSimpleName() + ">";
            }
        }
        if (mReplay > 0) {
            synchronized (mLastCalls) {
                java.util.LinkedList<Object[]> calls = mLastCalls.get(method);
                if (calls == null) {
                    mLastCalls.put(method, calls = new java.util.LinkedList<>());
                }
                calls.add(args);
                if (calls.size() > mReplay) {
                    calls.removeFirst();
                }
            }
        }
        if (mOnMain && Looper.myLooper() != Looper.getMainLooper()) {
            sMain.post(() -> fire(method, args));
        } else {
            fire(method, args);
        }
        return defaultValue(method.getReturnType());
    }

    private void fire(Method method, Object[] args) {
        for (WeakReference<? extends T> ref : mListeners) {
            fireTo(ref, method, args);
        }
    }

    private void fireTo(WeakReference<? extends T> ref, Method method, Object[] args) {
        T listener = ref.get();
        if (listener == null) {
            mListeners.remove(ref);
            return;
        }
        try {
            method.setAccessible(true);
            method.invoke(listener, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object defaultValue(Class<?> type) {
        if (type == boolean.class) {
            return false;
        }
        if (type == char.class) {
            return (char) 0;
        }
        if (type.isPrimitive() && type != void.class) {
            return type == long.class ? 0L : type == float.class ? 0f : type == double.class ? 0d
                    : type == byte.class ? (byte) 0 : type == short.class ? (short) 0 : (Object) 0;
        }
        return null;
    }
}
