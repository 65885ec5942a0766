package de.brilaro.dsError;

import android.content.Context;
import android.os.Looper;

import de.brilaro.core.concurrent.Interrupt;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Hands errors to its listener one at a time, in the order they come, and lets the thread that
 * met an error wait for the listener's answer: retry the work, or give it up.
 */
public class ErrorQueue {

    public interface Function<Res> {
        Res run() throws Throwable;
    }

    public interface Block {
        void run() throws Throwable;
    }

    /**
     * The listener's answer to one error; the first call counts.
     */
    public interface Answer {
        void retry();

        void cancel();
    }

    public interface Listener {
        /**
         * With enableCatchAll false, an error the listener does not know is to be cancelled.
         */
        void onError(Context context, boolean enableCatchAll, Throwable error, Answer answer);
    }

    private static final Answer NO_ANSWER = new Answer() {
        @Override
        public void retry() {
        }

        @Override
        public void cancel() {
        }
    };

    private final Listener mListener;
    // fair, so that waiting errors get their turn in the order they came
    private final ReentrantLock mTurn = new ReentrantLock(true);

    public ErrorQueue(Listener listener) {
        mListener = listener;
    }

    /**
     * Waits for the listener's answer to the error; true means retry. Interrupts end the work and
     * are not handed on. On the main thread, which must not wait, the listener is told and the
     * answer counts as cancel.
     */
    public boolean handle(Context context, boolean enableCatchAll, Throwable error) throws InterruptedException {
        if (Interrupt.traceContainsInterrupt(error)) {
            return false;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mListener.onError(context, enableCatchAll, error, NO_ANSWER);
            return false;
        }
        mTurn.lockInterruptibly();
        try {
            final BlockingQueue<Boolean> answer = new ArrayBlockingQueue<>(1);
            mListener.onError(context, enableCatchAll, error, new Answer() {
                @Override
                public void retry() {
                    answer.offer(Boolean.TRUE);
                }

                @Override
                public void cancel() {
                    answer.offer(Boolean.FALSE);
                }
            });
            return answer.take();
        } finally {
            mTurn.unlock();
        }
    }

    /**
     * Runs the function until it succeeds or an error of it is cancelled; that error is thrown.
     */
    public <Res> Res call(Context context, boolean enableCatchAll, Function<Res> function) throws Throwable {
        while (true) {
            try {
                return function.run();
            } catch (Throwable t) {
                if (!handle(context, enableCatchAll, t)) {
                    throw t;
                }
            }
        }
    }
}
