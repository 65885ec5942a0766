/*
 * Runs one background watchdog that checks every second whether the main thread still runs tasks
 * posted to it. startObserving forks the loop and stopObserving kills it, and the shared instance
 * comes from getInstance. If a posted probe stays unrun for sixteen ticks in a row, a service
 * module logs the main thread's stack and, unless that thread is runnable, reports its state to
 * the crash data collector. Once the main thread answers again, the crash UI is asked to check for
 * crashes. About every 31 seconds the loop also logs native and Java heap figures.
 */
package de.brilaro.cewe.applib.core.ui.task.developercfg;

import android.content.Context;
import android.os.Debug;
import android.os.Looper;

import de.brilaro.android.core.app2.service.ServiceAndroidCrashUI;
import de.brilaro.android.core.concurrent.main;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.Interrupt;

import java.text.DecimalFormat;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import std.concurrent.Exec;
import std.concurrent.Executor;
import std.services.ServiceDSL;
import std.services.Services;
import std.services.services.ServiceCrashDataCollector;

public class ThreadObserver2 {
    /**
     * Number of stuck ticks tolerated. The report fires when the counter's previous value equals
     * this, which is on the sixteenth stuck second.
     */
    private static final int WATCHDOG_TIMER_SECONDS = 15;
    private static ThreadGroup threads = new ThreadGroup("watchdog");
    /**
     * Non-null while a watchdog runs. Start and stop both synchronize on the instance around it.
     */
    private Thread mWatchdog;
    private static ThreadObserver2 instance;
    public static synchronized ThreadObserver2 getInstance() {
        if (instance == null) {
            instance = new ThreadObserver2();
        }

        return instance;
    }

    public synchronized void startObserving(final Context context) {
        // A second call while a watchdog is running does nothing.
        if (mWatchdog != null) return;

        mWatchdog = Forked.forkInto(threads, () -> {
            // True once the main thread has run the last posted probe. It starts true so that the
            // first tick posts one.
            AtomicBoolean mainFreezeCheck = new AtomicBoolean(true);
            AtomicInteger mainThreadOccupied = new AtomicInteger(0);
            AtomicInteger mMemCount = new AtomicInteger(0);
            AtomicBoolean appFrozen = new AtomicBoolean(false);

            while (!Thread.interrupted()) {
                // the main thread resets the flag once it gets to run the posted task
                if (mainFreezeCheck.compareAndSet(true, false)) {
                        // Reached only after the previous probe ran, so at most one probe is
                        // pending at a time.
                        main.run(() -> mainFreezeCheck.set(true));
                }

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {
                    // An interrupt during the sleep ends the watchdog thread.
                    return;
                }
                // Counts 0 to 30 on successive ticks and logs the heap on the tick after reaching
                // 30, so the heap is logged every 31st tick.
                if (mMemCount.compareAndSet(30, 0)) {
                    logHeap();
                } else {
                    mMemCount.incrementAndGet();
                }

                if (!mainFreezeCheck.get()) {
                    // getAndIncrement keeps counting past the threshold, so one freeze is reported
                    // only once, on the tick that reads 15.
                    if (mainThreadOccupied.getAndIncrement() == WATCHDOG_TIMER_SECONDS) {
                        onMainThreadOccupationDetected(context);
                        appFrozen.set(true);
                    }
                } else {
                    // The probe ran, so the stuck count restarts and a freeze that was reported is
                    // marked resolved.
                    mainThreadOccupied.set(0);
                    if (appFrozen.get()) {
                        onMainThreadOccupationResolved(context);
                        appFrozen.set(false);
                    }
                }
            }
        });

    }

    private void onMainThreadOccupationDetected(Context context) {
        // Declares a module in the controller's service container that requires the crash data
        // collector and carries a background executor. Its run-once hook reports the main thread's
        // state, and start() launches it.
        UIController.getInstance(context).getServiceContainer().declare(new ServiceDSL.Module() {
            ServiceDSL.require<ServiceCrashDataCollector> rMod;

            Executor mayRunHere = Exec.inBackground();

            ServiceDSL.run once = () -> {
                reportMainThreadState();
            };

            private void reportMainThreadState() {
                Thread mainThread = Looper.getMainLooper().getThread();
                Thread.State state = mainThread.getState();
                String msg = "main-thread is occupied in " + state.toString().toLowerCase() + " state!";
                // Blocked and every other non-runnable state is reported, while a RUNNABLE main
                // thread produces no report. For example, a waiting main thread gives 'main-thread
                // is occupied in waiting state!'.
                switch (state) {
                    case BLOCKED:
                        notifyCrashMainThreadBlocked(rMod, msg);
                        break;
                    case RUNNABLE:
                        break;
                    default:
                        notifyCrashMainThread(rMod, msg);
                }
            }

        }).start();




    }



    private void notifyCrashMainThreadBlocked(ServiceDSL.require<ServiceCrashDataCollector> rMod, final String msg) {
        notifyCrashMainThread(rMod, msg);
    }

    private void notifyCrashMainThreadRunnable(ServiceDSL.require<ServiceCrashDataCollector> rMod, final String msg) {
        notifyCrashMainThread(rMod, msg);
    }

    private void notifyCrashMainThread(ServiceDSL.require<ServiceCrashDataCollector> rMod, final String msg) {
        // Logs the main thread's current stack, then hands the collector a RuntimeException
        // carrying msg, attributed to the calling thread.
        Logger logger = LoggerFactory.getLogger(getClass());
        logger.error("WUFF! Watchdog found ANR!");
        logger.error("main is stuck at:" + "\n");
        StackTraceElement[] stackTrace = Looper.getMainLooper().getThread().getStackTrace();
        logger.error(traceToString(stackTrace));
        logger.error("");
        rMod.require().notifyCrash(Thread.currentThread(), new RuntimeException(msg));


    }

    /**
     * Renders the frames one per line, each tab-indented, in the format that append builds.
     */
    private static String traceToString(StackTraceElement[] elems) {
        StringBuilder sb = new StringBuilder();
        // Every frame is included, starting with the top of the stack.
        for (int i = 0; i < elems.length; i++) {
            sb.append("\t");
            append(sb, elems[i]);
            sb.append('\n');
        }

        return sb.toString();
    }

    /**
     * Converts byte counts to megabytes by dividing by 1024*1024 and prints them with exactly two
     * decimals, so 12582912 bytes becomes 12.00MB. The Java line reports totalMemory as allocated,
     * maxMemory as the ceiling and freeMemory as free.
     */
    public static void logHeap() {
        Double allocated = Double.valueOf(Debug.getNativeHeapAllocatedSize()) / (1024.0 * 1024.0);
        Double available = Double.valueOf(Debug.getNativeHeapSize()) / (1024.0 * 1024.0);
        Double free = Double.valueOf(Debug.getNativeHeapFreeSize()) / (1024.0 * 1024.0);
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        df.setMinimumFractionDigits(2);
        Debug.MemoryInfo mi = new Debug.MemoryInfo();
        Debug.getMemoryInfo(mi);

        LoggerFactory.getLogger(ThreadObserver2.class).info("memory. =================================");
        LoggerFactory.getLogger(ThreadObserver2.class).info("memory.heap native: allocated " + df.format(allocated) + "MB of " + df.format(available) + "MB (" + df.format(free) + "MB free)");
        LoggerFactory.getLogger(ThreadObserver2.class).info("memory.java: allocated: " + df.format(Double.valueOf(Runtime.getRuntime().totalMemory()/(1024.0*1024.0)))+ "MB of " + df.format(Double.valueOf(Runtime.getRuntime().maxMemory()/(1024.0*1024.0))) + "MB (" + df.format(Double.valueOf(Runtime.getRuntime().freeMemory()/(1024.0*1024.0))) + "MB free)");
    }

    /**
     * Writes one frame as Class.method(File:line). StringBuilder writes a null file name as the
     * text null.
     */
    private static void append(StringBuilder sb, StackTraceElement element) {
        sb.append(element.getClassName());
        sb.append('.');
        sb.append(element.getMethodName());
        sb.append('(');
        sb.append(element.getFileName());
        sb.append(':');
        sb.append(element.getLineNumber());
        sb.append(')');
    }

    /**
     * Runs ServiceAndroidCrashUI.checkForCrashes once, with the same context, after a reported
     * freeze clears.
     */
    private void onMainThreadOccupationResolved(Context context) {
        Services.runOnce(UIController.getInstance(context), ServiceAndroidCrashUI.class,
                ui -> {
                    ui.checkForCrashes(context);
                });
    }

    public synchronized void stopObserving() {
        if (mWatchdog != null) {
            try {
                Interrupt.killThread(mWatchdog);
            } catch (InterruptedException ex) {
                // Restores the caller's interrupt flag if it was interrupted while killing the
                // thread.
                Thread.currentThread().interrupt();
            } finally {
                // Cleared in every case so that a later startObserving can fork a new watchdog.
                mWatchdog = null;
            }
        }
    }

    private ThreadObserver2(){

    }
}
