package de.brilaro.dsError;

import android.content.Context;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.dialogs.Dlg;

import org.slf4j.LoggerFactory;

import std.None;

/**
 * The application's error queue: each error is shown in the error dialog, where the user retries
 * the work or closes the dialog, which gives the work up and throws the error.
 */
public final class GlobalErrorQueue {

    private static final ErrorQueue sQueue = new ErrorQueue((context, enableCatchAll, error, answer) -> main.run(() -> {
        // without a dialog for the error there is nobody to ask
        if (Dlg.fixShowError(context, enableCatchAll, error, answer::retry, answer::cancel) == null) {
            answer.cancel();
        }
    }));

    private GlobalErrorQueue() {
    }

    public static <Res> Res call(Context context, ErrorQueue.Function<Res> function) throws Throwable {
        return call(context, true, function);
    }

    static <Res> Res call(Context context, boolean enableCatchAll, ErrorQueue.Function<Res> function) throws Throwable {
        return sQueue.call(context, enableCatchAll, function);
    }

    public static void run(Context context, ErrorQueue.Block block) throws Throwable {
        call(context, () -> {
            block.run();
            return None.NIL;
        });
    }

    /**
     * Like run, but an error that is given up is logged instead of thrown.
     */
    public static void runLogError(Context context, ErrorQueue.Block block) {
        try {
            run(context, block);
        } catch (Throwable t) {
            LoggerFactory.getLogger(GlobalErrorQueue.class).error("runLogError", t);
        }
    }

    /**
     * Returns when the user wants to retry, and throws the error when it is given up.
     */
    public static void handleErrorOrThrow(Context context, Throwable error) throws Throwable {
        if (!sQueue.handle(context, true, error)) {
            throw error;
        }
    }
}
