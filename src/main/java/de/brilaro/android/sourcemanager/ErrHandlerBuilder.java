/*
 * Turns a failure for one data-source Id into an IErrorHandler that carries an icon and, when
 * asked, runs a recovery flow. build sorts the throwable once. An out-of-memory cause gets a plain
 * message dialog. Channel, missing-data, missing-resource and unavailable-service DSErrs get a
 * generic handler. Authentication and permission denials get a login-aware handler, and anything
 * else shows an error dialog. The login-aware and generic handlers call the static tryFixDSError,
 * which matches the error again and returns a Task<DTO> settled by dialogs, logins, retries or an
 * alternative-path search. The listener is wrapped in ListenerContextProvider so those steps can
 * ask it for similar failures and extra buttons.
 */
package de.brilaro.android.sourcemanager;

import android.content.Context;
import android.view.View;

import de.brilaro.android.core.ui.TextRes;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.core.ui.dialogs.OnClickListener;
import de.brilaro.android.sourcemanager.dslinker.DSLinkerDialogBuilder;
import de.brilaro.core.concurrent.FutureCallback;
import de.brilaro.core.lang.Objects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import std.Err;
import std.Function;
import std.Lang;
import std.None;
import std.Optional;
import std.Result;
import std.concurrent.AsyncErr;
import std.concurrent.Exec;
import std.concurrent.Task;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.VFS;
import std.datasource.abstractions.dao.Id;
import std.datasource.implementations.DataSourceCache;

/**
 * One builder yields one handler, and the state field below is what that handler uses to refuse
 * overlapping runs.
 */
public class ErrHandlerBuilder {

    /**
     * When set, it receives the failed Id followed by any similar failed Ids just before the
     * alternative-path search dialog opens; its return value is ignored.
     */
    public static Function<Void, java.util.List<Id>> dtoLinkerCallback = null;
    /**
     * Read and written from main-thread callbacks of the login-aware handler. handleError returns
     * at once while it is LOADING, and each branch of that flow sets it back to NOT_LOADING when
     * it ends.
     */
    private volatile STATE state = STATE.NOT_LOADING;
    /**
     * Set by the first build call; any later call throws IllegalStateException.
     */
    private boolean mIsAlreadyBuilt = false;
    private final ContextProvider mContextProvider;
    private final de.brilaro.android.sourcemanager.ErrHandlerSettings mSettings;

    public ErrHandlerBuilder(final ContextProvider contextProvider, final de.brilaro.android.sourcemanager.ErrHandlerSettings settings) {
        mContextProvider = contextProvider;
        mSettings = settings;
    }


    /**
     * Both returns wrap a handler, so the Optional is always present. The OutOfMemoryError check
     * runs before the DSErr match, so an out-of-memory cause anywhere in the trace wins. For
     * example, a NoData DSErr gets the generic handler with the broken-image icon, and a
     * PermissionDenied DSErr gets the login-aware handler.
     */
    public Optional<IErrorHandler> build(final Id id, Throwable throwable) {

        if (mIsAlreadyBuilt) {
            throw new IllegalStateException("Can't build twice!");
        }

        // The builder is marked used before matching, so even a throwing match consumes it.
        mIsAlreadyBuilt = true;

        if (Objects.traceContains(throwable, OutOfMemoryError.class)) {
            return Optional.some(createErrHandlerOOM(id, throwable));
        }

        // The unmatched case wraps the raw throwable in a Failed AsyncErr so the unknown handler
        // receives an Err. ChannelError and ServiceUnavailable share the closed-network icon.
        return Optional.some(Lang.matchTrace(throwable,
                Lang.unmatched(unmatched -> createErrHandlerUnknown(id, new AsyncErr(AsyncErr.AsyncErrType.Failed, throwable))),
                Lang.is(DSErr.class, DSErr.DSErrType.ChannelError, dsErr -> createErrHandler(dsErr, id, R.drawable.closed_network)),
                Lang.is(DSErr.class, DSErr.DSErrType.NoData, dsErr -> createErrHandler(dsErr, id, R.drawable.ic_broken_image_white_36dp)),
                Lang.is(DSErr.class, DSErr.DSErrType.ResourceNotFound, dsErr -> createErrHandler(dsErr, id, R.drawable.ic_search_white_48dp)),
                Lang.is(DSErr.class, DSErr.DSErrType.ServiceUnavailable, dsErr -> createErrHandler(dsErr, id, R.drawable.closed_network)),
                Lang.is(DSErr.class, DSErr.DSErrType.AuthenticationDenied, dsErr -> createErrHandlerLogin(dsErr, id)),
                Lang.is(DSErr.class, DSErr.DSErrType.PermissionDenied, dsErr -> createErrHandlerLogin(dsErr, id))
        ));

    }

    /**
     * Shows a message-only dialog directly, without posting. The listener sees onStart and then
     * onFailed with the throwable wrapped in an Err, never onSuccessful.
     */
    private IErrorHandler createErrHandlerOOM(Id id, Throwable err) {
        return new IErrorHandler() {
            @Override
            public int getIcoResId() {
                return R.drawable.ic_broken_image_white_36dp;
            }

            @Override
            public void handleError(de.brilaro.android.sourcemanager.IErrorHandler.OnHandleErrorListener onHandleErrorListener) {
                if (onHandleErrorListener != null) {
                    onHandleErrorListener.onStart(id);
                }

                Dlg.buildMessage(mContextProvider.getContext())
                        .setMessage(R.string.out_of_memory)
                        .setOnDismissListener((dialog, cancelled) -> {
                            if (onHandleErrorListener != null) {
                                onHandleErrorListener.onFailed(id, new Err(Void.class, err));
                            }
                        })
                        .addButtonOk(new OnClickListener() {
                            @Override
                            public void onClick(Dialog dialog) {
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();

            }
        };
    }

    /**
     * Tries no fix: it posts the error dialog through the ContextProvider and reports onFailed
     * with the same err once the dialog is dismissed.
     */
    private IErrorHandler createErrHandlerUnknown(Id id, Err err) {
        return new IErrorHandler() {
            @Override
            public int getIcoResId() {
                return R.drawable.ic_broken_image_white_36dp;
            }

            @Override
            public void handleError(de.brilaro.android.sourcemanager.IErrorHandler.OnHandleErrorListener onHandleErrorListener) {
                if (onHandleErrorListener != null) {
                    onHandleErrorListener.onStart(id);
                }
                mContextProvider.post(() -> Dlg.fixShowError(mContextProvider.getContext(), err, Optional.some(new de.brilaro.android.sourcemanager.DefaultSourceNameProvider())).setOnDismissListener((dialog, cancelled) -> {
                    if (onHandleErrorListener != null) {
                        onHandleErrorListener.onFailed(id, err);
                    }
                }));
            }
        };
    }

    /**
     * Falls back to the generic error handler when no source matches the Id's data source id.
     */
    private IErrorHandler createErrHandlerLogin(Err err, Id id) {
        // The source found here is captured by the handler and supplies its icon and the title of
        // the not-logged-in dialog.
        final Optional<ISourceManager.ISource> src = SourceManager.get().guessSourceByDataSourceId(id.getDataSourceId());
        if (!src.isPresent()) {
            return createErrHandlerUnknown(id, err);
        }
        return new IErrorHandler() {
            @Override
            public int getIcoResId() {
                return src.get().getResIdIcon();
            }

            @SuppressWarnings("Convert2MethodRef")
            @Override
            public void handleError(de.brilaro.android.sourcemanager.IErrorHandler.OnHandleErrorListener onHandleErrorListener) {

                // A call made while an earlier run is still going is dropped without any listener
                // callback.
                if (state == STATE.LOADING) {
                    return;
                } else {
                    state = STATE.LOADING;
                }

                // The source is looked up again at handle time. A miss ends with onFailed and a
                // reset state, and onStart is never called.
                final Optional<ISourceManager.ISource> sourceOptional = SM.get().guessSourceByDataSourceId(id.getDataSourceId());

                if (!sourceOptional.isPresent()) {
                    if (onHandleErrorListener != null) {
                        onHandleErrorListener.onFailed(id, new AsyncErr(AsyncErr.AsyncErrType.Failed, "Can't find source!"));
                    }

                    state = STATE.NOT_LOADING;
                    return;
                }

                // The online check decides between three branches on the main thread. A failed
                // check reports its Err, true runs the fix at once, and false first asks the user
                // to log in.
                final Task<Boolean> isOnline = sourceOptional.get().isOnline(mContextProvider, true);
                isOnline.whenDone(Exec.inMain(), (r) -> {
                    if (!r.isOk()) {
                        if (onHandleErrorListener != null) {
                            onHandleErrorListener.onFailed(id, r.getErr());
                        }

                        state = STATE.NOT_LOADING;
                        return Result.none();
                    } else if (r.get()) {


                        if (onHandleErrorListener != null) {
                            // onStart is posted, so it may run after tryFixDSError has already
                            // begun.
                            mContextProvider.post(() -> onHandleErrorListener.onStart(id));
                        }

                        // State is reset before the listener hears the outcome, so a listener that
                        // calls handleError again from onSuccessful or onFailed is not dropped by
                        // the LOADING guard.
                        tryFixDSError(new ListenerContextProvider(mContextProvider, onHandleErrorListener), err, id, mSettings.isSearchForAlternativePathEnabled()).whenDone(Exec.inMain(), dataTransferObjectResult -> {
                            state = STATE.NOT_LOADING;
                            if (dataTransferObjectResult.isOk()) {
                                if (onHandleErrorListener != null) {
                                    onHandleErrorListener.onSuccessful(id, dataTransferObjectResult.get());
                                }

                                // notifyOnErrFixed runs even without a listener; it gets the
                                // repaired DTO and the original err.
                                SM.get().notifyOnErrFixed(id, dataTransferObjectResult.get(), err);
                            } else {
                                if (onHandleErrorListener != null) {
                                    onHandleErrorListener.onFailed(id, dataTransferObjectResult.getErr());
                                }
                            }
                            return Result.none();
                        });

                    } else {
                        // The dialog is not cancelable, so it ends only through OK or Cancel. OK
                        // runs the same fix as the online branch. Cancel resets state and reports
                        // an Interrupted AsyncErr.
                        mContextProvider.post(() -> Dlg.buildMessage(mContextProvider.getContext())
                                .setTitle(TextRes.from(src.get().getResIdName()))
                                .setMessage(mContextProvider.getContext().getResources().getString(R.string.dserr_not_logged_in, mContextProvider.getContext().getResources().getString(src.get().getResIdName())))
                                .addButtonOk((dialog) -> {
                                    if (onHandleErrorListener != null) {
                                        mContextProvider.post(() -> onHandleErrorListener.onStart(id));
                                    }

                                    tryFixDSError(new ListenerContextProvider(mContextProvider, onHandleErrorListener), err, id, mSettings.isSearchForAlternativePathEnabled()).whenDone(Exec.inMain(), dataTransferObjectResult -> {
                                        state = STATE.NOT_LOADING;
                                        if (dataTransferObjectResult.isOk()) {
                                            if (onHandleErrorListener != null) {
                                                onHandleErrorListener.onSuccessful(id, dataTransferObjectResult.get());
                                            }

                                            SM.get().notifyOnErrFixed(id, dataTransferObjectResult.get(), err);
                                        } else {
                                            if (onHandleErrorListener != null) {
                                                onHandleErrorListener.onFailed(id, dataTransferObjectResult.getErr());
                                            }
                                        }
                                        return Result.none();
                                    });
                                    dialog.dismiss();
                                }).addButtonCancel((dialog) -> {
                                    state = STATE.NOT_LOADING;
                                    if (onHandleErrorListener != null) {
                                        onHandleErrorListener.onFailed(id, new AsyncErr(AsyncErr.AsyncErrType.Interrupted));
                                    }
                                    dialog.dismiss();
                                }).setCancelable(false).create().show());
                    }
                    return Result.none();
                });


            }
        };
    }

    /**
     * Runs the fix from a background task. Unlike the login-aware handler, it has no LOADING guard
     * and never calls onStart. Outcomes are posted to the listener, and a success also goes to
     * notifyOnErrFixed.
     */
    private IErrorHandler createErrHandler(Err err, Id id, int resId) {
        return new IErrorHandler() {
            @Override
            public int getIcoResId() {
                return resId;
            }

            @Override
            public void handleError(de.brilaro.android.sourcemanager.IErrorHandler.OnHandleErrorListener onHandleErrorListener) {

                Task.create(Exec.inBackground(), () -> {

                    tryFixDSError(new ListenerContextProvider(mContextProvider, onHandleErrorListener), err, id, mSettings.isSearchForAlternativePathEnabled()).whenDone(Exec.inMain(), r -> {
                        if (r.isOk()) {
                            if (onHandleErrorListener != null) {
                                mContextProvider.post(() -> onHandleErrorListener.onSuccessful(id, r.get()));
                            }

                            SM.get().notifyOnErrFixed(id, r.get(), err);

                        } else {
                            if (onHandleErrorListener != null) {
                                mContextProvider.post(() -> onHandleErrorListener.onFailed(id, r.getErr()));
                            }
                        }
                        return Result.none();
                    });


                    // The outer task returns right after starting the fix, and its own result
                    // carries nothing; the outcome arrives only through the whenDone callback.
                    return Result.none();
                }).logErr();

            }
        };
    }


    /*
    Static stuff
     */

    private static Task<DTO> tryFixDSError(MoreContextProvider contextProvider, Err err, Id id, boolean searchForAlternativePath) {
        // Second dispatch on the error, this time choosing a recovery step whose Task yields the
        // fixed DTO. Retry-based steps come back here through recurseOnNewErrorIfAny when the
        // retry fails again. So ChannelError followed by AuthenticationDenied is handled first by
        // the channel dialog and then by a login. ResourceNotFound and NoData fail at once with
        // the DSErr unless alternative-path search is on. AccountExpired passes the original err,
        // not the matched dsErr.
        return Lang.matchTrace(err,
                Lang.unmatched(unmatched -> fixUnknownError(contextProvider, err)),
                Lang.is(DSErr.class, DSErr.DSErrType.ChannelError, dsErr -> fixChannelError(contextProvider, dsErr, id, searchForAlternativePath)),
                Lang.is(DSErr.class, DSErr.DSErrType.ServiceUnavailable, dsErr -> fixServiceUnavailable(contextProvider, dsErr, id, searchForAlternativePath)),
                Lang.is(DSErr.class, DSErr.DSErrType.PermissionDenied, dsErr -> authenticate(contextProvider, id, searchForAlternativePath)),
                Lang.is(DSErr.class, DSErr.DSErrType.AuthenticationDenied, dsErr -> authenticate(contextProvider, id, searchForAlternativePath)),
                Lang.is(DSErr.class, DSErr.DSErrType.ResourceNotFound, dsErr -> {
                    if (!searchForAlternativePath) {
                        return Task.create(Result.err(dsErr));
                    }

                    // Each search gets a fresh settable task, which fixMissingEntry settles and
                    // returns.
                    return fixMissingEntry(contextProvider, dsErr, id, Task.SettableTask.create());
                }),
                Lang.is(DSErr.class, DSErr.DSErrType.NoData, dsErr -> {
                    if (!searchForAlternativePath) {
                        return Task.create(Result.err(dsErr));
                    }

                    return fixMissingEntry(contextProvider, dsErr, id, Task.SettableTask.create());
                }),
                Lang.is(DSErr.class, DSErr.DSErrType.AccountExpired, dsErr -> fixExpiredAccount(contextProvider, err, id, searchForAlternativePath))
        );

    }

    /**
     * The task is settled as failed only when the dialog is dismissed, so the caller waits for the
     * user.
     */
    private static Task.SettableTask<DTO> fixUnknownError(MoreContextProvider contextProvider, Err err) {
        Task.SettableTask<DTO> settableTask = Task.SettableTask.create();
        contextProvider.post(() -> Dlg.fixShowError(contextProvider.getContext(), err, Optional.some(new DefaultSourceNameProvider())).setOnDismissListener((dialog, cancelled) -> settableTask.set(AsyncErr.failed(err))));
        return settableTask;
    }

    /**
     * The dialog's fix action reruns the lookup in a background task and follows any new error.
     * The callback that receives the dialog settles the task as Interrupted.
     */
    private static Task<DTO> fixChannelError(MoreContextProvider contextProvider, Err err, Id id, boolean searchForAlternativePath) {
        Task.SettableTask<DTO> future = Task.SettableTask.create();
        contextProvider.post(() -> {
            Dlg.fixShowError(contextProvider.getContext(), err, () ->
                    Task.create(Exec.inBackground(), () -> {
                        recurseOnNewErrorIfAny(contextProvider, id, future, searchForAlternativePath);
                        return Result.none();
                    }), dialog -> future.set(Result.err(new AsyncErr(AsyncErr.AsyncErrType.Interrupted))), Optional.some(new DefaultSourceNameProvider()));
        });
        return future;
    }

    /**
     * Retry reruns the lookup in the background and also dismisses the dialog. The dismiss
     * listener settles the task only when the dismissal was a cancel, so Retry's own dismiss
     * leaves the pending retry to settle it. Cancel settles it as Interrupted carrying the
     * original err.
     */
    private static Task<DTO> fixServiceUnavailable(MoreContextProvider contextProvider, DSErr err, Id id, boolean searchForAlternativePath) {
        Task.SettableTask<DTO> future = Task.SettableTask.create();
        contextProvider.post(() -> {
            Dlg.buildMessage(contextProvider.getContext())
                    .setMessage(TextRes.from(R.string.error_noservers_generic))
                    .addButton(TextRes.from(R.string.retry),
                            dialog -> {
                                Task.create(Exec.inBackground(), () -> recurseOnNewErrorIfAny(contextProvider, id, future, searchForAlternativePath));
                                dialog.dismiss();
                            })
                    .addButtonCancel(dialog -> {
                        future.set(Result.err(new AsyncErr(AsyncErr.AsyncErrType.Interrupted, err)));
                        dialog.dismiss();
                    }).setOnDismissListener((dialog, cancelled) -> {
                        // A back press or outside tap cancels like the cancel button.
                        if (cancelled) {
                            future.set(Result.err(new AsyncErr(AsyncErr.AsyncErrType.Interrupted, err)));
                        }
                    }).create().show();
        });
        return future;
    }

    /**
     * Runs on the caller's thread; the callers invoke it from background executors. It refreshes
     * the Id through DataSourceCache.updateId. Success settles future with the fresh DTO. A new
     * error goes back into tryFixDSError, and that outcome is copied into future when it finishes.
     * Its own return value is always none.
     */
    private static Result<None, DSErr> recurseOnNewErrorIfAny(MoreContextProvider contextProvider, Id id, Task.SettableTask<DTO> future, boolean searchForAlternativePath) {
        final Result<std.datasource.DTO, DSErr> result = DataSourceCache.updateId(VFS.getCache(), SM.getDSP(), id);
        if (result.isOk()) {
            future.set(Result.ok(result.get()));
        } else {
            tryFixDSError(contextProvider, result.getErr(), id, searchForAlternativePath).whenDone(Exec.inMain(), r -> {
                future.set(r);
                return Result.none();
            });
        }
        return Result.none();
    }

    /**
     * The source lookup and login start inside a posted runnable. A missing source fails the task
     * with the data source id in the message. A successful login retries the Id.
     */
    private static Task<DTO> authenticate(MoreContextProvider contextProvider, Id id, boolean searchForAlternativePath) {
        Task.SettableTask<DTO> future = Task.SettableTask.create();
        contextProvider.post(() -> {
            final Optional<ISourceManager.ISource> src = SourceManager.get().guessSourceByDataSourceId(id.getDataSourceId());
            if (!src.isPresent()) {
                future.set(Result.err(new AsyncErr(AsyncErr.AsyncErrType.Failed, "Source is missing: " + id.getDataSourceId())));
                return;
            }
            // The login result is handled on a limited background executor, so the retry's
            // updateId runs off the main thread.
            src.get().login(contextProvider.getDelegate()).whenDone(Exec.inLimitedBackground(), r -> {
                if (r.isOk()) {
                    recurseOnNewErrorIfAny(contextProvider, id, future, searchForAlternativePath);
                } else {
                    // Any failure other than Interrupted shows an error dialog whose fix action
                    // restarts authenticate and forwards its result. An Interrupted failure
                    // settles the task as Failed with that error.
                    Lang.matchTrace(r.getErr(),
                            Lang.unmatched(unmatched -> {
                                contextProvider.post(() -> Dlg.fixShowError(contextProvider.getContext(), r.getErr(), () -> authenticate(contextProvider, id, searchForAlternativePath).whenDone(Exec.inLimitedBackground(), r2 -> {
                                    future.set(r2);
                                    return Result.none();
                                }), dialog -> future.set(Result.err(new AsyncErr(AsyncErr.AsyncErrType.Interrupted, r.getErr()))), Optional.some(new DefaultSourceNameProvider())));
                                return Result.none();
                            }),
                            Lang.is(AsyncErr.class, AsyncErr.AsyncErrType.Interrupted,
                                    asyncErr -> {
                                        future.set(AsyncErr.failed(r.getErr()));
                                        return Result.none();
                                    })
                    );


                }

                return Result.none();
            });
        });
        return future;
    }


    /**
     * Searches for replacements for the failed Id, listed first, together with similar failed Ids
     * from the listener. For example, the result {A:[d1,d2], B:[]} announces only A through
     * notifyOnAlternativeDTOFound and settles future with d1. No entry for the failed Id settles
     * Interrupted, while an empty list settles Failed with the original err.
     */
    private static Task.SettableTask<DTO> fixMissingEntry(MoreContextProvider cp, Err err, Id failedId, Task.SettableTask<DTO> future) {

        final List<Id> similarIds = new ArrayList<>();
        similarIds.add(failedId);
        // The listener is asked for similar failures on the caller's thread, before the dialog
        // work is posted.
        final List<Id> ids = cp.getSimilarFails(failedId, err);
        similarIds.addAll(ids);
        cp.post(() -> {
            if (dtoLinkerCallback != null) {
                dtoLinkerCallback.apply(similarIds);
            }

            final Task<HashMap<Id, List<DTO>>> hashMapTask = DSLinkerDialogBuilder.showDialogStart(cp.getDelegate(), SM.getDSP(), similarIds, cp.getAdditionalSearchDialogButtons(failedId, err));
            FutureCallback<HashMap<Id, List<DTO>>> callback = new FutureCallback<HashMap<Id, List<DTO>>>() {
                @Override
                public void onSuccess(HashMap<Id, List<DTO>> result) {
                    List<DTO> dtos = result.get(failedId);
                    if (dtos == null) {
                        future.set(Result.err(new AsyncErr(AsyncErr.AsyncErrType.Interrupted)));
                        return;
                    }

                    for (Map.Entry<Id, List<DTO>> entry : result.entrySet()) {
                        if (entry.getValue() == null) {
                            continue;
                        }
                        if (entry.getValue().size() > 0) {
                            // Each non-empty list is announced in its own posted runnable.
                            cp.post(() -> {
                                SM.get().notifyOnAlternativeDTOFound(entry.getKey(), entry.getValue());
                            });
                        }
                    }

                    dtos = result.get(failedId);
                    if (dtos != null && dtos.size() > 0) {
                        future.set(Result.ok(dtos.get(0)));
                    } else {
                        future.set(Result.err(new AsyncErr(AsyncErr.AsyncErrType.Failed, err)));
                    }
                }

                @Override
                public void onFailure(final Throwable t) {
                    if (Objects.traceContains(t, InterruptedException.class)) {
                        future.set(Result.err(new AsyncErr(AsyncErr.AsyncErrType.Interrupted)));
                    } else {
                        future.set(Result.err(new AsyncErr(AsyncErr.AsyncErrType.Failed, t)));
                    }
                }
            };
            // Bridges the Task result to the callback on the main executor. The Err is turned into
            // an exception so onFailure can search its cause chain for InterruptedException.
            hashMapTask.whenDone(Exec.inMain(), r -> {
                if (r.isOk()) callback.onSuccess(r.get()); else callback.onFailure(r.getErr().asException());
                return Result.none();
            });

        });
        return future;
    }

    /**
     * Unlike the other steps, it finds the source and starts reactivation on the caller's thread
     * without posting. A missing source returns an already failed task. Successful reactivation
     * retries the Id, and a failure settles Failed wrapping the reactivation error.
     */
    private static Task<DTO> fixExpiredAccount(MoreContextProvider cp, Err err, Id id, boolean searchForAlternativePath) {
        Task.SettableTask<DTO> future = Task.SettableTask.create();
        final String dataSourceId = id.getDataSourceId();
        final Optional<ISourceManager.ISource> sourceOptional = SourceManager.get().guessSourceByDataSourceId(dataSourceId);
        if (!sourceOptional.isPresent()) {
            future.set(Result.err(new AsyncErr(AsyncErr.AsyncErrType.Failed, "Source is missing: " + dataSourceId)));
            return future;
        }

        sourceOptional.get().reactivateExpiredAccount(cp.getDelegate(), err).whenDone(Exec.inLimitedBackground(), r -> {
            if (r.isOk()) {
                recurseOnNewErrorIfAny(cp, id, future, searchForAlternativePath);
            } else {
                future.set(Result.err(new AsyncErr(AsyncErr.AsyncErrType.Failed, r.getErr())));
            }
            return Result.none();
        });

        return future;
    }

    /**
     * Extends ContextProvider with what the fix steps need. The delegate is the raw provider
     * handed to login, reactivation and the linker dialog; the other two methods query the
     * listener.
     */
    private interface MoreContextProvider extends ContextProvider {
        ContextProvider getDelegate();

        List<Id> getSimilarFails(Id failedId, Err err);

        List<ButtonData> getAdditionalSearchDialogButtons(Id failedId, Err err);
    }

    /**
     * Context, posting and the auth cache go to the wrapped provider, and listener queries go to
     * the listener. With a null listener, both queries return new empty lists, so fixMissingEntry
     * searches only the failed Id.
     */
    private static class ListenerContextProvider implements MoreContextProvider {
        ContextProvider contextProvider;
        IErrorHandler.OnHandleErrorListener listener;

        ListenerContextProvider(ContextProvider provider, IErrorHandler.OnHandleErrorListener listener) {
            contextProvider = provider;
            this.listener = listener;
        }

        @Override
        public List<Id> getSimilarFails(Id failedId, Err err) {
            if (listener != null) {
                return listener.getSimilarFails(failedId, err);
            }

            return new ArrayList<>();
        }

        @Override
        public List<ButtonData> getAdditionalSearchDialogButtons(Id failedId, Err err) {
            if (listener != null) {
                return listener.getAdditionalSearchDialogButtons(failedId, err);
            }

            return new ArrayList<>();
        }

        @Override
        public ContextProvider getDelegate() {
            return contextProvider;
        }

        @Override
        public Context getContext() {
            return contextProvider.getContext();
        }

        @Override
        public void post(Runnable runnable) {
            contextProvider.post(runnable);
        }

        @Override
        public AuthCacheProvider.AuthCache getAuthCache() {
            return contextProvider.getAuthCache();
        }
    }

    private enum STATE {
        LOADING,
        NOT_LOADING
    }

    /**
     * One extra button for the search dialog, supplied by the listener; its fields are public and
     * set directly.
     */
    public static class ButtonData {
        public String label;
        public View.OnClickListener onClickListener;
    }
}
