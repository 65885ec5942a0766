package de.brilaro.dsError;

import android.content.Context;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.sourcemanager.ErrHandlerBuilder;
import de.brilaro.android.sourcemanager.IErrorHandler;
import de.brilaro.android.sourcemanager.ISourceManager;
import de.brilaro.android.sourcemanager.SM;
import de.brilaro.cewe.applib.core.utils.AuthContextProvider;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.LoggerFactory;

import std.Err;
import std.Lang;
import std.None;
import std.Optional;
import std.Result;
import std.concurrent.Exec;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.abstractions.dao.Id;

/**
 * The application's error queue: each error is shown in the error dialog, where the user retries
 * the work or closes the dialog, which gives the work up and throws the error. A data source that
 * is not signed in is handed to the source manager's error handler instead, which asks its source
 * to sign in (as the file picker's lists do); the work is retried once it has. Any other error of
 * an online source that is not signed in asks that source to sign in, and the work is retried.
 */
public final class GlobalErrorQueue {

    private static final ErrorQueue sQueue = new ErrorQueue((context, enableCatchAll, error, answer) -> {
        DSErr denied = Lang.matchTrace(error, Lang.unmatched(other -> null),
                Lang.is(DSErr.class, DSErr.DSErrType.AuthenticationDenied, err -> err.getDataSourceId().isPresent() ? err : null));
        if (denied != null) {
            Id id = denied.getId().isPresent() ? denied.getId().get() : Id.createEmpty(denied.getDataSourceId().get());
            SM.get().getErrHandler(new AuthContextProvider(context), id, error).whenDone(Exec.inMain(), handler -> {
                if (handler.hasErr() || handler.get() == null) { // no source of that data source
                    showError(context, enableCatchAll, error, answer);
                    return Result.none();
                }
                handler.get().handleError(new IErrorHandler.OnHandleErrorListener() {
                    @Override
                    public void onFailed(Id failed, Err err) {
                        answer.cancel();
                    }

                    @Override
                    public void onSuccessful(Id fixed, DTO dto) {
                        answer.retry();
                    }

                    @Override
                    public void onStart(Id started) {
                    }

                    @Override
                    public List<ErrHandlerBuilder.ButtonData> getAdditionalSearchDialogButtons(Id failed, Err err) {
                        return new ArrayList<>();
                    }

                    @Override
                    public List<Id> getSimilarFails(Id failed, Err err) {
                        return new ArrayList<>();
                    }
                });
                return Result.none();
            });
            return;
        }
        // any other error of an online source's data source: a source that is not signed in (its
        // online check says so) signs in first, as BaseSource.login asks it (the network storage's
        // form: its listing finds nothing mounted until its sign-in mounts the NAS); signed in, the
        // work is retried; a sign-in that failed asks again (the form shows its error), a closed
        // one gives the work up
        DSErr ofSource = Lang.matchTrace(error, Lang.unmatched(other -> null),
                Lang.is(DSErr.class, (DSErr err) -> err.getDataSourceId().isPresent() ? err : null));
        Optional<ISourceManager.ISource> source = ofSource == null ? Optional.none() : SM.get().guessSourceByDataSourceId(ofSource.getDataSourceId().get());
        if (source.isPresent() && source.get().isOnlineSource()) {
            AuthContextProvider contextProvider = new AuthContextProvider(context);
            source.get().isOnline(contextProvider, true).whenDone(Exec.inMain(), online -> {
                if (online.hasErr() || online.get()) {
                    showError(context, enableCatchAll, error, answer);
                    return Result.none();
                }
                source.get().login(contextProvider).whenDone(Exec.inMain(), login -> {
                    if (login.hasErr() && UtilDSError.isInterrupt(login.getErr())) {
                        answer.cancel();
                    } else {
                        answer.retry();
                    }
                    return Result.none();
                });
                return Result.none();
            });
            return;
        }
        main.run(() -> showError(context, enableCatchAll, error, answer));
    });

    private GlobalErrorQueue() {
    }

    private static void showError(Context context, boolean enableCatchAll, Throwable error, ErrorQueue.Answer answer) {
        // without a dialog for the error there is nobody to ask
        if (Dlg.fixShowError(context, enableCatchAll, error, answer::retry, answer::cancel) == null) {
            answer.cancel();
        }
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
