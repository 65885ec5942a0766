/*
 * Supplies the package's shared executors and helpers that build, wrap and chain executors. The
 * two static blocks run in order. The first installs the default pool factory. The second builds
 * the four background pools through init, detects a main-thread handler, stores that handler's
 * thread group for pool threads, and starts one daemon scheduler thread. Wrappers adapt
 * java.util.concurrent executors to the Result-returning Executor by turning
 * RejectedExecutionException into an Ignored AsyncErr. post, inScope and unstoppable decorate an
 * existing Executor.
 */
package std.concurrent;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Constructor;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import std.Environment;
import std.FeaturesLang;
import std.Lang;
import std.None;
import std.Panic;
import std.Result;

/**
 * The Exec-class is the starting point for executing an action.
 * Use one of the static methods for intending an action to be executed.
 *
 */
@SuppressWarnings("WeakerAccess")
public final class Exec {

    /**
     * Creates the thread pools for init and newFixedThreadPool; it is read at each call, so
     * replacing it affects only pools built afterwards.
     */
    static ExecutorServiceFactory sExecutorServiceFactory;

    static {
        // Must run before the later static block, because init reads this factory and Java runs
        // static initializers in textual order.
        setExecutorServiceFactory(null);
    }

    /**
     * A null argument installs the default factory, which builds a plain ThreadPoolExecutor from
     * the given parameters; any other factory is stored as is.
     */
    public static void setExecutorServiceFactory(ExecutorServiceFactory executorServiceFactory) {
        sExecutorServiceFactory = executorServiceFactory == null ? new ExecutorServiceFactory() {
            @Override
            public java.util.concurrent.ExecutorService create(int corePoolsize, int maxPoolsize, int keepAlive,
                                                               TimeUnit timeUnit, BlockingQueue<Runnable> blockingQueue,
                                                               ThreadFactory threadFactory) {
                return new ThreadPoolExecutor(corePoolsize, maxPoolsize, keepAlive, timeUnit, blockingQueue, threadFactory);
            }
        } : executorServiceFactory;
    }

    /**
     * Thrown from the listener that inScope registers for WhenOutOfScope.Delay when the executor
     * rejects the delayed runnable.
     */
    public static class DeadlockError extends Error {

        public DeadlockError(String s) {
            super(s);
        }
    }

    private static TaggedExecutorProvider sTaggedExecutorProvider;

    private static ThreadGroup sThreadGroup;

    private static Executor sGCDExecutor;

    private static Executor sHeavyBackground;

    private static Executor sLightBackground;

    private static Executor sMainBackground;

    /**
     * Detects which of the MAIN-Runnable is available for control flow transferral back to the UI-Thread
     */
    private static MainHandler sMainHandler;

    /**
     * Single-thread scheduler that post uses to wait out delays before handing work to the target
     * executor.
     */
    private final static ScheduledExecutorService sScheduler;

    static {
        // The thread factories in init read sThreadGroup only when they build a thread, and no
        // pool gets work before the group is assigned below, so these pools still use the main
        // handler's group.
        init();
        //init main handler
        sMainHandler = detectHandler();
        Lang.println("auto detected mainExecutor: {}", sMainHandler);
        sThreadGroup = sMainHandler.getThreadGroup();

        // Daemon, so a pending delay never keeps the JVM alive.
        sScheduler = Executors.newScheduledThreadPool(1, runnable -> {
            Thread t = new Thread(sThreadGroup, runnable, "scheduler");
            t.setDaemon(true);
            return t;
        });

    }

    /**
     * Builds the four shared pools and resets the tagged provider to its default; calling it again
     * replaces every static executor and any custom tag provider.
     */
    public static void init() {

        ThreadFactory threadFactory = runnable -> {
            Thread t = new Thread(sThreadGroup, runnable);
            t.setDaemon(true);
            t.setName("Exec_IDLE");
            return t;
        };

        // With the default factory this pool keeps no idle core threads. The SynchronousQueue
        // hands each runnable straight to a free thread, or a new thread is created; idle threads
        // end after three microseconds.
        sGCDExecutor = Exec.from(
                sExecutorServiceFactory.create(0, Integer.MAX_VALUE,
                        3, TimeUnit.MICROSECONDS,
                        new SynchronousQueue<Runnable>(), threadFactory)
        );

        // At least four threads: 8 processors give 7, 2 processors give 4. Core and maximum are
        // equal and the queue is unbounded, so extra work waits instead of adding threads.
        int heavyCount = Math.max(4, Runtime.getRuntime().availableProcessors() - 1);
        sHeavyBackground = Exec.from(
                sExecutorServiceFactory.create(heavyCount, heavyCount,
                        3, TimeUnit.SECONDS,
                        new LinkedBlockingQueue<Runnable>(),
                        runnable -> {
                            Thread t = new Thread(sThreadGroup, runnable);
                            t.setDaemon(true);
                            t.setName("Exec_IDLE_HEAVY");
                            return t;
                        })
        );

        // Twice the processor count, e.g. 16 threads on 8 processors, all at minimum priority.
        int limitedCount = Runtime.getRuntime().availableProcessors() * 2;
        sLightBackground = Exec.from(
                sExecutorServiceFactory.create(limitedCount, limitedCount,
                        3, TimeUnit.SECONDS,
                        new LinkedBlockingQueue<Runnable>(),
                        runnable -> {
                            Thread t = new Thread(sThreadGroup, runnable);
                            t.setDaemon(true);
                            t.setPriority(Thread.MIN_PRIORITY);
                            t.setName("Exec_IDLE_LIGHT");
                            return t;
                        })
        );
        // One thread with an unbounded queue, so its tasks run one at a time in submission order;
        // it is built with Executors directly, so a custom factory does not apply.
        sMainBackground = Exec.from(Executors.newFixedThreadPool(1, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread t = new Thread(sThreadGroup, runnable);
                t.setDaemon(true);
                t.setPriority(Thread.MIN_PRIORITY);
                t.setName("MAIN_BACKGROUND");
                return t;
            }
        }));

        setTaggedExecutorProvider(null);
    }

    private Exec() {
        //we don't wanna subclass this class
        throw new InternalError();
    }

    /**
     * Wraps the provided {@code Executor} into an executor, which should be able to handle common errors and provide
     * a result.
     *
     * @param e the executor to wrap
     * @return an executor
     */
    public static Executor from(final java.util.concurrent.Executor e) {
        // Thread-local protection and finalization are on, so a passed ExecutorService is shut
        // down when its wrapper is garbage-collected.
        return from(e, true, true);
    }


    public static Executor nonFinalizingFrom(final java.util.concurrent.Executor e) {
        // Same as from, except an ExecutorService is not wrapped for finalization, so losing the
        // returned executor never shuts the service down; the result also offers no shutdown
        // methods.
        return from(e, true, false);
    }

    private static Executor from(final java.util.concurrent.Executor e, final boolean protectThreadLocals, boolean finalizable) {
        // Only an ExecutorService can be shut down, so only it gets the shutdown-capable wrapper;
        // any other executor, or finalizable false, gets the plain lambda below.
        if (finalizable && java.util.concurrent.ExecutorService.class.isInstance(e)) {
            return new FinalizableDelegateExectorService(
                    new ExecutorService() {

                        java.util.concurrent.ExecutorService mExec = (java.util.concurrent.ExecutorService) e;

                        @Override
                        public void shutdown() {
                            mExec.shutdown();
                        }

                        @Override
                        public void shutdownNow() {
                            mExec.shutdownNow();
                        }

                        @Override
                        public Result<None, AsyncErr> submit(Runnable runnable) {
                            try {
                                if (protectThreadLocals && !FeaturesLang.DisableThreadLocalLeakProtection.isActive()) {
                                    mExec.execute(protectThreadLocals(runnable));
                                } else {
                                    mExec.execute(runnable);
                                }
                                return Result.none();
                            } catch (RejectedExecutionException ex) {
                                // A rejection, for example after the service was shut down or when
                                // it is saturated, becomes an Ignored error instead of an
                                // exception thrown to the caller.
                                return Result.err(new AsyncErr(AsyncErr.AsyncErrType.Ignored, ex));
                            }
                        }


                    }
            );
        } else {
            return runnable -> {
                try {
                    if (protectThreadLocals && !FeaturesLang.DisableThreadLocalLeakProtection.isActive()) {
                        e.execute(protectThreadLocals(runnable));
                    } else {
                        e.execute(runnable);

                    }
                    return Result.none();
                } catch (RejectedExecutionException ex) {
                    return Result.err(new AsyncErr(AsyncErr.AsyncErrType.Ignored, ex));
                }
            };
        }
    }

    private static Runnable protectThreadLocals(Runnable r) {
        return r;
    }

    /**
     * Threads are numbered in creation order, e.g. name "io" gives "io (0)" and "io (1)"; no
     * daemon flag is set, so each inherits it from the creating thread.
     */
    public static ExecutorService newFixedThreadPool(final int max, final String name, final int priority) {
        return newFixedThreadPool(max, new ThreadFactory() {
            private int mNo;

            @Override
            public Thread newThread(Runnable runnable) {
                Thread t = new Thread(sThreadGroup, runnable);
                t.setName(name + " (" + mNo + ")");
                t.setPriority(priority);
                mNo++;
                return t;
            }
        });
    }

    /**
     * A fixed pool of max threads built through the current factory and wrapped so that garbage
     * collection of the result shuts it down.
     */
    public static ExecutorService newFixedThreadPool(int max, ThreadFactory threadFactory) {
        return new FinalizableDelegateExectorService(
                new ExecutorService() {

                    // Core and maximum are both max and the queue is unbounded, so at most max
                    // tasks run and the rest wait in order.
                    final java.util.concurrent.ExecutorService mService =
                            sExecutorServiceFactory.create(
                                    max, max, 1, TimeUnit.DAYS, new LinkedBlockingQueue<Runnable>(),
                                    threadFactory);

                    @Override
                    public void shutdown() {
                        mService.shutdown();
                    }

                    @Override
                    public void shutdownNow() {
                        mService.shutdownNow();
                    }

                    @Override
                    public Result<None, AsyncErr> submit(Runnable runnable) {
                        try {
                            mService.execute(protectThreadLocals(runnable));
                            return Result.none();
                        } catch (RejectedExecutionException ex) {
                            return Result.err(new AsyncErr(AsyncErr.AsyncErrType.Ignored, ex));
                        }
                    }


                }
        );
    }

    /**
     * Wraps the provided Executor to an unstoppable executor
     *
     * @param providedExec the provided Executor
     * @return an unstoppable executor
     */
    public static ExecutorService unstoppable(final Executor providedExec) {
        // Shutdown calls are swallowed, so code that receives this ExecutorService cannot stop a
        // shared executor; submissions pass straight through.
        return new ExecutorService() {

            @Override
            public Result<None, AsyncErr> submit(Runnable runnable) {
                return providedExec.submit(runnable);
            }

            @Override
            public void shutdown() {
            }

            @Override
            public void shutdownNow() {
            }

        };
    }

    /**
     * @return a blocking executor (runs everything in the calling thread)
     */
    public static Executor blocking() {
        // Runs the runnable inline before returning, so any exception it throws reaches the caller
        // of submit, and the result is never an error.
        return new Executor() {
            @Override
            public Result<None, AsyncErr> submit(Runnable runnable) {
                runnable.run();
                return Result.none();
            }
        };
    }


    /**
     * @return an executor running with limited background priority
     */
    //TODO reduce threads if not used
    public static Executor inLimitedBackground() {
        return sHeavyBackground;
    }

    /**
     * @return an executor running with minimum background priority
     */
    public static Executor inLowPriority() {
        return sLightBackground;
    }

    /**
     * @return an executor running in the main-dispatch thread
     */
    public static Executor inMain() {
        return sMainHandler.getExecutor();
    }

    /**
     * @return an executor running in a background thread
     */
    public static Executor inBackground() {
        return sGCDExecutor;
    }

    /**
     * @return an unlimited executor, running in an defined environment
     */
    public static Executor in(String tag) {
        // With the default provider every tag yields inBackground.
        return sTaggedExecutorProvider.get(tag);
    }

    public static void setTaggedExecutorProvider(TaggedExecutorProvider p) {
        if (p == null) {
            sTaggedExecutorProvider = tag -> Exec.inBackground();
        } else {
            sTaggedExecutorProvider = p;
        }
    }


    public static Executor inMainBackground() {
        return sMainBackground;
    }

    /**
     * Perform an operation after a minimum delay of the system clock.
     *
     * @param exec the executor the action should be submitted to
     * @param postDelay the delay
     * @param timeUnit the delay's timeunit
     * @return an immediate executor, which will not execute directly but, after some time, submit it to you executor.
     */
    //TODO submitDelayed should also return a future
    public static Executor post(Executor exec, long postDelay, TimeUnit timeUnit) {
        // The returned executor only schedules. Its submit always reports none, and a rejection by
        // exec after the delay is handled later on the scheduler thread.
        return new Executor() {
            @Override
            public Result<None, AsyncErr> submit(Runnable runnable) {
                // For example post(exec, 2, SECONDS).submit(r) returns at once and hands r to exec
                // on the scheduler thread about two seconds later.
                sScheduler.schedule(() -> {
                    Result<None, AsyncErr> result = exec.submit(runnable);
                    if (result.hasErr()) {
                        // A Task's future is failed with a CancellationException so its waiters
                        // are released; any other runnable has no future, so the rejection is only
                        // logged.
                        if (runnable instanceof Task) {
                            ((Task<?>) runnable).getFuture().setException(
                                    new CancellationException("posted executor " + exec + " is already dead: " + result.getErr())
                            );
                        } else {
                            Lang.println("cannot submit {}, the executor {} rejected: {}",
                                    runnable, exec, result.getErr());
                        }
                    }
                }, postDelay, timeUnit);
                return Result.none();
            }
        };
    }

    /**
     * Throws Panic with the message when the caller is not on the thread the main handler treats
     * as its dispatch thread.
     */
    public static void assertMainThread(String message) throws Panic {
        if (!isMainThread()) {
            throw new Panic(message);
        }
    }

    public static void assertMainThread() throws Panic {
        assertMainThread("");
    }

    public static boolean isMainThread() {
        return sMainHandler.isMainDispatchThread();
    }

    /**
     * On Android this uses the main Looper. Elsewhere it tries each listed handler class by name
     * and keeps the first that constructs and accepts a test runnable, falling back to Custom.
     */
    private static MainHandler detectHandler() {
        //here we get reference to main looper
        if (Environment.getJavaPlatform() == Environment.JavaPlatform.Android) {
            return new Android();
        } else {
            Lang.println("detected Java SE platform");
            String[] loadHandlers = new String[]{
                    "std.concurrent.Exec$JavaSwing"
            };
            for (int i = 0; i < loadHandlers.length; i++) {
                String handler = loadHandlers[i];
                try {
                    Constructor<?> m = Class.forName(handler).getDeclaredConstructor();
                    m.setAccessible(true);
                    //if classloading was successful and constructable -> return
                    MainHandler handlerBuilder = (MainHandler) m.newInstance();
                    //try if handler works
                    handlerBuilder.getExecutor().submit(() -> {
                    });
                    return handlerBuilder;
                    //do not catch LinkageError and so on (this indicates, that there is something wrong withthe JavaSE version)
                } catch (Exception | NoClassDefFoundError ex) {
                    Lang.println("handler {} is currently not supported. Reason: {}", handler, ex);
                    //handler class could not be loaded or instantiated
                    //-> try next
                }
            }
        }
        // Used when no handler class worked: a single daemon pool thread serves as the main
        // thread.
        return new Custom();
    }

    /**
     * A valid scope passes the runnable straight through. An invalid scope with Delay parks the
     * runnable in a scope listener and reports none; every other WhenOutOfScope value drops it and
     * reports Ignored.
     */
    public static Executor inScope(final Executor executor, WhenOutOfScope why, final Scope scope) {
        return new Executor() {
            @Override
            public Result<None, AsyncErr> submit(Runnable runnable) {
                if (scope.isValid()) {
                    return executor.submit(runnable);
                } else {
                    if (why == WhenOutOfScope.Delay) {
                        //TODO make resumable
                        scope.addListener(cancelled -> {
                            // Submits only if the scope handed to the listener reports valid at
                            // that moment; otherwise this call does not submit the runnable.
                            if (cancelled.isValid()) {
                                Result<None, AsyncErr> result = executor.submit(runnable);
                                if (result.hasErr()) {
                                    Lang.println("failed to submit delayed action, expect a stall: {}", result.getErr());
                                    // The rejection happens inside a listener, so no Result can
                                    // reach the original caller; the Error is thrown from the
                                    // listener call instead.
                                    throw new DeadlockError("detected a possible deadlock-situation. The executor " + executor + " rejected " +
                                            "task execution, triggered by scope " + scope + ". Depending tasks will never get executed.");
                                }
                            }
                        });
                        return Result.none();
                    } else {
                        return Result.err(new AsyncErr(AsyncErr.AsyncErrType.Ignored, "the scope " + scope + " is invalid"));
                    }
                }
            }
        };
    }

    public interface TaggedExecutorProvider {
        Executor get(String tag);
    }

    /**
     * Thread mgmt technique  in the scope enum
     */
    public static enum WhenOutOfScope {
        /**
         * inScope checks only for Delay, so Interrupt and Discard behave exactly like Ignore
         * there.
         */
        Interrupt,
        Discard,
        /**
         * Defers the action execution and applies it if the scope has become valid again
         */
        Delay,
        /**
         * The given task will only be executed if the associated scope is valid.
         */
        Ignore
    }

    /**
     * Wraps the main method for Android to accept an runnable and submit it to the main thread
     */
    public static class Android implements MainHandler {

        /**
         * Bound to the main Looper, so posted runnables run on the Android UI thread.
         */
        final Handler mHandler = new Handler(Looper.getMainLooper());
        final Executor mExec = new Executor() {
            @Override
            public Result<None, AsyncErr> submit(Runnable runnable) {
                // Handler.post reports false when the message cannot be queued, for example while
                // the looper is quitting; that becomes an Ignored error.
                if (!mHandler.post(runnable)) {
                    return Result.err(new AsyncErr(AsyncErr.AsyncErrType.Ignored));
                }
                return Result.none();
            }
        };

        @Override
        public ThreadGroup getThreadGroup() {
            return mHandler.getLooper().getThread().getThreadGroup();
        }

        @Override
        public Executor getExecutor() {
            return mExec;
        }

        @Override
        public boolean isMainDispatchThread() {
            return Looper.getMainLooper().getThread() == Thread.currentThread();
        }
    }

    /**
     * Platform-specific access to a main dispatch thread: an executor for it, its thread group,
     * and a check for being on it.
     */
    public interface MainHandler {
        Executor getExecutor();

        ThreadGroup getThreadGroup();

        boolean isMainDispatchThread();
    }

    /**
     * Main thread built from a single-thread pool whose factory records the thread it creates.
     */
    public static class Custom implements MainHandler {

        private Thread mThread;
        private ThreadGroup mThreadGroup;
        /**
         * The pool creates its thread on the first submission, so mThread and mThreadGroup stay
         * null until then, and isMainDispatchThread is false for every caller before that.
         */
        Executor mExec = Exec.from(Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread t = new Thread(runnable, "customMainThread");
                mThreadGroup = t.getThreadGroup();
                t.setDaemon(true);
                mThread = t;
                return t;
            }
        }));

        @Override
        public ThreadGroup getThreadGroup() {
            return mThreadGroup;
        }

        @Override
        public Executor getExecutor() {
            return mExec;
        }

        @Override
        public boolean isMainDispatchThread() {
            return mThread == Thread.currentThread();
        }
    }

    /**
     * Builds the java.util.concurrent service behind init's pools and newFixedThreadPool; the
     * parameters mirror the ThreadPoolExecutor constructor.
     */
    public interface ExecutorServiceFactory {
        java.util.concurrent.ExecutorService create(int corePoolsize, int maxPoolsize,
                                                    int keepAlive, TimeUnit unit,
                                                    BlockingQueue<Runnable> runnableBlockingQueue,
                                                    ThreadFactory factory);
    }

}
