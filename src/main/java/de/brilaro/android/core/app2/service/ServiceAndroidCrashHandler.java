/*
 * Installs itself as the thread default uncaught-exception handler when constructed and keeps the
 * handler that was there before. On a crash it logs the throwable and notifies each listener,
 * printing and suppressing any throwable a listener raises. It then hands the crash to the
 * previous handler or kills the process, depending on its two flags. Listeners live in a
 * CopyOnWriteArrayList, so adding or removing one during dispatch does not disturb the running
 * loop.
 */
package de.brilaro.android.core.app2.service;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.LoggerFactory;

import std.services.services.ServiceCrashHandler;

public class ServiceAndroidCrashHandler implements Thread.UncaughtExceptionHandler, ServiceCrashHandler {
    private final Thread.UncaughtExceptionHandler mDefaultHandler;
    private final List<UncaughtCrashListener> mUncaughtCrashListeners;
    private final boolean mKillVM;
    private final boolean mDispatchToDefault;

    /**
     * Defaults to killing the process and not delegating to the previous handler.
     */
    public ServiceAndroidCrashHandler() {
        this(true, false);
    }

    public ServiceAndroidCrashHandler(boolean killVirtualMachine, boolean dispatchToDefaultHandler) {
        mKillVM = killVirtualMachine;
        mDispatchToDefault = dispatchToDefaultHandler;
        mUncaughtCrashListeners = new CopyOnWriteArrayList<>();
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public void uncaughtException(Thread t, Throwable e) {
        LoggerFactory.getLogger(getClass()).error("got uncaught exception: {}", e);
        for (UncaughtCrashListener listener : mUncaughtCrashListeners) {
            try {
                listener.onUncaughtCrash(t, e);
            } catch (Throwable err) {
                System.out.println(getClass().getName() + ": suppressing exception while dispatching uncaught crash event: ");
                err.printStackTrace();
            }
        }

        // Delegation wins over killing: with (true, true) the previous handler is restored and
        // called, and the process is never killed here.
        if (mDispatchToDefault) {
            Thread.setDefaultUncaughtExceptionHandler(mDefaultHandler);
            mDefaultHandler.uncaughtException(t, e);
        } else if (mKillVM) {
            // System.exit with status 10 runs only if killProcess returns.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        }
    }

    public void addListener(UncaughtCrashListener uncaughtCrashListener) {
        mUncaughtCrashListeners.add(uncaughtCrashListener);
    }

    public boolean removeListener(UncaughtCrashListener uncaughtCrashListener) {
        return mUncaughtCrashListeners.remove(uncaughtCrashListener);
    }
}
