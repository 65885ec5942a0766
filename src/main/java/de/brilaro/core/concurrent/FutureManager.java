package de.brilaro.core.concurrent;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/**
 * Encapsulates a mechanism to manage the given futures or progress futures with support for
 * automatic canceling, 'try again'- and 'unknown error'- dialogs. It also allows to 'swallow'
 * exceptions e.g. InterruptedIOExceptions without triggering specific messages.
 */
public interface FutureManager
{
    <V> FutureEnvironmentBuilder<V> prepare(Future<V> future);

    /**
     * Builder that adapts any Future into a ListenableFuture and collects the dialog options
     * before attach() wires the manager callbacks.
     */
    class FutureEnvironmentBuilder<Result>
    {

        private final ListenableFuture<Result> future;
        private           boolean    hasProgress;
        private boolean                         cancelable;
        private CalledHereCallback              backtrace;
        private Runnable                        futureFailedTryAgainTask;
        private Runnable                        futureFailedCancelTask;
        private FutureManagerCallback<Result>   managerCallback;
        private FailedFutureInterceptor         interceptor;
        private int                             progressDelay;
        private Object                          messageObject;

        protected FutureEnvironmentBuilder(Future<Result> future,
                FutureManagerCallback<Result> managerCallback)
        {
            this.managerCallback = managerCallback;
            // Default progress dialog delay in milliseconds; setProgressDelay overrides it.
            this.progressDelay = 300;

            // A null future is rejected up front, before any wrapping.
            if (future == null)
            {
                throw new IllegalArgumentException();
            }

            {
                // The order of these checks matters: ListenableFutureTask also implements
                // ListenableProgressFuture, and only the task itself knows whether it really
                // reports progress.
                if (future instanceof ListenableFutureTask)
                {
                    ListenableFutureTask<?, Result> task = (ListenableFutureTask<?, Result>) future;
                    this.hasProgress = task.hasProgress();
                    this.future = task;
                } else if (future instanceof ListenableProgressFuture)
                {
                    this.hasProgress = true;
                    this.future = (ListenableProgressFuture<Object, Result>) future;
                } else if (future instanceof ListenableFuture)
                {
                    this.hasProgress = false;
                    this.future = (ListenableFuture<Result>) future;
                } else
                {
                    // A plain Future cannot notify listeners, so a pool thread blocks on get() and
                    // the returned future completes when the wrapped one does. hasProgress stays
                    // false here.
                    this.future = GCD.submit("wrapFuture", new Callable<Result>()
                    {
                        @Override
                        public Result call() throws Exception
                        {
                            return future.get();
                        }
                    });
                }
            }
        }

        public Runnable getFutureFailedCancelTask()
        {
            return futureFailedCancelTask;
        }

        /**
         * If something failed, the cancel button and therefore the cancel task is passed here.
         * If null, no cancel button will be rendered.
         *
         * @param futureFailedCancelTask task to run on cancel
         * @return builder-pattern
         */
        public FutureEnvironmentBuilder<Result> setFutureFailedCancelTask(
                Runnable futureFailedCancelTask)
        {
            this.futureFailedCancelTask = futureFailedCancelTask;
            return this;
        }

        public Runnable getFutureFailedTryAgainTask()
        {
            return futureFailedTryAgainTask;
        }

        /**
         * If something failed, the try again button and therefore the try again task is passed
         * here.
         * If null, no try again button will be rendered.
         *
         * @param futureFailedTryAgainTask task to run on try again
         * @return builder-pattern
         */
        public FutureEnvironmentBuilder<Result> setFutureFailedTryAgainTask(
                Runnable futureFailedTryAgainTask)
        {
            this.futureFailedTryAgainTask = futureFailedTryAgainTask;
            return this;
        }

        public boolean isCancelable()
        {
            return cancelable;
        }

        /**
         * If true, a cancel button will be rendered. If the button is pressed, the future will be
         * just canceled, but no further action or dialog will be presented.
         *
         * @param cancelable can be canceled (or not)
         * @return builder-pattern
         */
        public FutureEnvironmentBuilder<Result> setCancelable(boolean cancelable)
        {
            this.cancelable = cancelable;
            return this;
        }

        public ListenableFuture<Result> getFuture()
        {
            return future;
        }

        public boolean hasProgress()
        {
            return hasProgress;
        }

        /**
         * If calling {@link #attach()} the unhandled exception will be printed with its
         * stack trace.
         *
         * @return builder-pattern
         */
        public FutureEnvironmentBuilder<Result> backtrace()
        {
            // The callback is created here, so the trace it captures is the one of the thread that
            // configures the builder.
            backtrace = new CalledHereCallback("", false, true);
            return this;
        }

        /**
         * Passes the object to a callback while the future is still running.
         *
         * @param messageObject object
         * @return builder-pattern
         */
        public FutureEnvironmentBuilder<Result> setMessageObject(Object messageObject)
        {
            this.messageObject = messageObject;
            return this;
        }

        /**
         * If not called, the default delay is 300ms before a progress dialog is shown.
         *
         * @param progressDelay delay in milliseconds
         * @return builder-pattern
         */
        public FutureEnvironmentBuilder<Result> setProgressDelay(int progressDelay)
        {
            this.progressDelay = progressDelay;
            return this;
        }

        public int getProgressDelay()
        {
            return progressDelay;
        }

        public Object getMessageObject()
        {
            return messageObject;
        }

        /**
         * Every future which produces an exception, is caught by this interceptor. If true is
         * returned, the default error handling will be stopped.
         *
         * @return builder-pattern
         */
        public FutureEnvironmentBuilder<Result> setThrowableInterceptor(
                FailedFutureInterceptor interceptor)
        {
            this.interceptor = interceptor;
            return this;
        }

        /**
         * Attaches the manager callbacks to the future and returns it.
         */
        public ListenableFuture<Result> attach()
        {
            /*
             * after the first execution cycle (needed to give the developer a chance to
             * set up this builder), inform the manager in its callback about just attached.
             */
            HandlerFactory.getInstance().getDefaultHandler().post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (managerCallback != null)
                    {
                        managerCallback.onAttached(FutureEnvironmentBuilder.this);
                    }
                }
            });

            if (backtrace != null)
            {
                // capture _here_ the origin trace of the executed future
                future.addCallback(backtrace);
            }
            // now log and process any failures
            future.addCallback(new PostFutureCallback<Result>()
            {

                @Override
                protected void onFailed(Throwable e)
                {
                    if (backtrace != null)
                    {
                        e.printStackTrace();
                    }

                    // An interceptor returning true turns the failure into onErrorIntercepted;
                    // false, or no interceptor at all, ends in onFailure.
                    if (interceptor != null)
                    {
                        if (interceptor.intercept(future, e))
                        {
                            if (managerCallback != null)
                            {
                                managerCallback.onErrorIntercepted(e);
                            }
                        } else
                        {
                            if (managerCallback != null)
                            {
                                managerCallback.onFailure(e);
                            }
                        }
                    } else
                    {
                        if (managerCallback != null)
                        {
                            managerCallback.onFailure(e);
                        }
                    }
                }

                @Override
                protected void onCancelled(Result result)
                {
                    if (managerCallback != null)
                    {
                        managerCallback.onCancelled(result);
                    }
                }

                @Override
                protected void onCompleted(Result result)
                {
                    if (managerCallback != null)
                    {
                        managerCallback.onSuccess(result);
                    }
                }
            });

            // The cast holds because hasProgress is only true for ListenableFutureTask or
            // ListenableProgressFuture instances.
            if (hasProgress)
            {
                ((ListenableProgressFuture) future)
                        .addCallback(new FutureProgressCallback<Object, Object>()
                        {
                            @Override
                            public void onFailure(Throwable e)
                            {
                                // NOA
                            }

                            @Override
                            public void onSuccess(final Object value)
                            {
                                // NOA
                            }

                            @Override
                            public void onProgressUpdate(final Object value)
                            {
                                // Progress arrives on the worker thread; it is reposted to the
                                // default handler so the manager sees it on the handler thread.
                                HandlerFactory.getInstance().getDefaultHandler()
                                        .post(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                if (managerCallback != null)
                                                {
                                                    managerCallback.onProgress(value);
                                                }
                                            }
                                        });
                            }
                        });
            }
            return future; // so a nice fluent interface is possible
        }
    }

    /**
     * Receives the lifecycle events of one managed future. A null callback makes every event a
     * no-op.
     */
    interface FutureManagerCallback<V>
    {

        void onAttached(FutureEnvironmentBuilder<V> builder);

        void onCancelled(V result);

        void onSuccess(V result);

        void onFailure(Throwable e);

        void onErrorIntercepted(Throwable e);

        void onProgress(Object progress);
    }

    interface FailedFutureInterceptor
    {
        /**
         * Overriding the default manager behavior. Return true, to stop the default manager
         * behavior.
         */
        boolean intercept(ListenableFuture<?> future, Throwable e);
    }

}
