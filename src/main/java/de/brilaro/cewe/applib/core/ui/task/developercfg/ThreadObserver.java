/*
 * A watchdog that samples the top stack frame of the thread named "main" about once a second on a
 * single-thread executor. If the same method stays on top outside native polling for 15 samples in
 * a row, it reports a deadlock to the crash-data collector. It then finishes the activity and
 * exits the process. The sampling callable resubmits itself after each pass, so its counters
 * persist across passes.
 */
package de.brilaro.cewe.applib.core.ui.task.developercfg;

import de.brilaro.cewe.applib.core.ui.UIController;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import std.services.ServiceDSL;
import std.services.services.ServiceCrashDataCollector;

public class ThreadObserver {

    /**
     * Counted in samples; the one-second sleep between samples makes this roughly seconds.
     */
    private static final int WATCHDOG_TIMER_SECONDS = 15;
    Callable observerRunnable;
    ExecutorService threadPoolExecutor;

    public void startObserving(final UIController controller) {
        // A second start while an executor exists is ignored, which keeps a single sampling chain.
        if (threadPoolExecutor != null) {
            return;
        }

        threadPoolExecutor = Executors.newSingleThreadExecutor();
        observerRunnable = new Callable<Void>() {
            // These fields live on the one callable instance that is resubmitted, so they carry
            // over from one sample to the next.
            int consecutiveSecondsInWaitState = 0;
            StackTraceElement lastTrace = null;

            @Override
            public Void call() throws Exception {
                Map<Thread, StackTraceElement[]> allStacktraces = Thread.getAllStackTraces();

                for (Thread thread : allStacktraces.keySet()) {
                    if (thread.getName().equals("main")) {
                        // an idle main thread (polling its looper) never counts as stuck
                        if (!allStacktraces.get(thread)[0].getMethodName().contains("nativePoll")
                                && (lastTrace != null) && (lastTrace.getMethodName()
                                .equals(allStacktraces.get(thread)[0].getMethodName()))) {
                            consecutiveSecondsInWaitState++;
                        } else {
                            consecutiveSecondsInWaitState = 0;
                        }
                        lastTrace = allStacktraces.get(thread)[0];
                    }
                }

                // The equality check fires only once, when the count reaches 15. Further unchanged
                // samples push the count past 15 without triggering again.
                if (consecutiveSecondsInWaitState == WATCHDOG_TIMER_SECONDS) {

                    controller.getServiceContainer().declare(new ServiceDSL.Module() {
                        ServiceDSL.require<ServiceCrashDataCollector> rMod;


                        ServiceDSL.run once = () -> {
                            rMod.require().notifyCrash(Thread.currentThread(),
                                    new RuntimeException("deadlock in main-thread!"));
                            controller.getActivity().finish();
                            System.exit(-1);
                        };
                    }).start();
                }
                Thread.sleep(1000);
                // shutdownNow interrupts the sleep above, which ends this self-resubmitting chain.
                threadPoolExecutor.submit(this);
                return null;
            }
        };

        threadPoolExecutor.submit(observerRunnable);
    }

    /**
     * Clears both fields, so a later startObserving creates a fresh executor and a fresh counter.
     */
    public void stopObserving() {
        threadPoolExecutor.shutdownNow();
        observerRunnable = null;
        threadPoolExecutor = null;
    }
}
