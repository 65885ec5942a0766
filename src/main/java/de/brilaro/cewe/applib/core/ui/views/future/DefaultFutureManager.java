/*
 * Turns the progress and failure of background futures into Android dialogs. prepare wraps a
 * future in a builder whose callback, once attached, schedules a progress dialog through a
 * main-looper handler and closes it on success, cancellation, intercepted failure or unhandled
 * failure. Unhandled failures go to showExceptionDialog, which tests the throwable and its cause
 * trace in a fixed order (XTCI codes, network-like errors, bad credentials, emoji font, out of
 * memory, data-source errors, image decoding) and picks a matching dialog, falling back to the
 * crash UI service. The public dialog factories publish the error text on the message bus and
 * chain the caller's cancel and dismiss callbacks.
 */
package de.brilaro.cewe.applib.core.ui.views.future;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.core.util.Pair;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.brilaro.wdg.DecErr;

import de.brilaro.android.core.app2.service.ServiceAndroidCrashUI;
import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.error.ErrorBroadcast;
import de.brilaro.android.core.ui.TextRes;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.DialogBuilderContent;
import de.brilaro.android.core.ui.dialogs.DialogBuilderFactory;
import de.brilaro.android.core.ui.dialogs.DialogBuilderMessage;
import de.brilaro.android.core.ui.dialogs.DialogMessage;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.core.ui.dialogs.ViewErrorInternet;
import de.brilaro.android.core.ui.dialogs.WaitingDialog;
import de.brilaro.android.core.ui.dialogs.androidstandard.progress.ViewProgressTaskList;
import de.brilaro.android.core.utils.UtilsAndroid;
import de.brilaro.android.emojicompat.exceptions.EmojiCompatProviderFailedException;
import de.brilaro.android.sourcemanager.DefaultSourceNameProvider;
import de.brilaro.android.sourcemanager.ISourceManager;
import de.brilaro.android.sourcemanager.SourceManager;
import de.brilaro.cewe.app.modules.CWMConfiguration;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.analytics.Tracking;
import de.brilaro.cewe.applib.core.analytics.logging.ActionType;
import de.brilaro.cewe.applib.core.analytics.logging.TrackingAction;
import de.brilaro.cewe.applib.core.analytics.logging.actions.IssueAction;
import de.brilaro.cewe.applib.core.modules.CWMSetup;
import de.brilaro.cewe.applib.core.project.ProjectCheckLog;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.dialog.CWInternetErrorCallback;
import de.brilaro.cewe.applib.core.ui.task.appsetup.UtilPartnerSelection;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.model.error.OAuth2Exception;
import de.brilaro.cewe.applib.core.utils.AuthContextProvider;
import de.brilaro.cewe.applib.core.utils.UtilContextKt;
import de.brilaro.cewe.xtci.XTCIClientData;
import de.brilaro.cewe.xtci.XTCIException;
import de.brilaro.cewe.xtci.XTCIKeyaccount;
import de.brilaro.cewe.xtci.XTCIServerData;
import de.brilaro.cewe.xtci.internal.XTCIImpl;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.FutureManager;
import de.brilaro.core.io.TimeoutException;
import de.brilaro.core.lang.Objects;
import de.brilaro.core.lang.OutOfMemoryRuntimeException;
import de.brilaro.core.mbus.MessageBusFactory;

import io.ktor.client.features.HttpRequestTimeoutException;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.channels.UnresolvedAddressException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;

import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import std.Err;
import std.Lang;
import std.None;
import std.Optional;
import std.UtilTraceKt;
import std.concurrent.AsyncErr;
import std.concurrent.Exec;
import std.concurrent.Task;
import std.datasource.DSErr;
import std.services.Services;

/**
 * Holds only a context and a main-looper handler. Each getInstance call creates a new manager, so
 * no state is shared between instances.
 */
public class DefaultFutureManager implements FutureManager {
    private final Logger    mLogger = LoggerFactory.getLogger(getClass()); ;
    private       Context   mContext;
    /**
     * Bound to the main looper, so the progress dialog is shown on the UI thread whichever thread
     * attaches the future.
     */
    private       Handler   mHandler;

    /**
     * Looper.getMainLooper() is used rather than the current looper, so the manager can be built
     * on a thread without one.
     */
    private DefaultFutureManager() {mHandler = new Handler(Looper.getMainLooper());}

    /**
     * Returns a new manager on every call. The context is kept as given and is used for strings
     * and dialogs by every callback that prepare creates.
     */
    public static DefaultFutureManager getInstance(Context ctx) {
        DefaultFutureManager man = new DefaultFutureManager();
        man.mContext = ctx;
        return man;
    }

    private Context getContext() {return mContext;}

    /**
     * Each call creates its own anonymous callback, so the progress dialog, builder reference and
     * pending show task belong to one future and are not shared across futures.
     */
    @Override
    public <V> FutureManager.FutureEnvironmentBuilder<V> prepare(Future<V> future) {
        return new MyEnvironmentBuilder<>(future, new FutureManagerCallback<V>() {
            // The progress dialog currently shown for this future. It is null before it appears
            // and again after closeDlg.
            private Dialog<?>                  mDlgProgress;
            private FutureEnvironmentBuilder<V> mBuilder;
            // The queued task that shows the progress dialog. It is non-null only while waiting on
            // the handler, so closeDlg can cancel a dialog that has not appeared yet.
            private Runnable                   mRunShowDlg;

            // Weak references to dialogs. closeDlg removes the progress dialog's entry while
            // holding a lock on this list.
            private final List<WeakReference<Dialog<?>>> mDialogTrackingList = new ArrayList<>();
            @Override
            public void onSuccess(V v) {
                // A successful result needs no dialog, so only the progress dialog is removed.
                closeDlg();
            }

            @Override
            public void onFailure(final Throwable throwable) {
                // Logs the error, removes the progress dialog, then passes the error to the full
                // exception-dialog chain with the builder's retry and cancel tasks. mBuilder is
                // assigned in onAttached, so onAttached must have run first.
                mLogger.warn("got unhandled error", throwable);
                closeDlg();

                showExceptionDialog(getContext(), throwable, mBuilder.getFutureFailedTryAgainTask(),
                        mBuilder.getFutureFailedCancelTask(),
                        null);
            }

            @Override
            public void onProgress(Object progress) {
            }

            @Override
            public void onAttached(FutureEnvironmentBuilder<V> builder) {
                // Stored so the delayed show task and onFailure can reach the future and its retry
                // and cancel tasks.
                mBuilder = builder;
                builder.backtrace();

                // The message object is either a string resource id (Integer), resolved through
                // the context, or a String, used as is. Any other type fails the cast.
                Object msgObj = builder.getMessageObject();
                String message;
                if (msgObj instanceof Integer) {
                    message = getContext().getString((Integer) msgObj);
                } else {
                    message = (String) msgObj;
                }

                DialogBuilderFactory.getInstance().newDialogBuilderProgress(getContext())
                        .setCancelable(builder.isCancelable());
                // A second attach cancels a show task that is still pending, so only one progress
                // dialog is queued at a time.
                if (mRunShowDlg != null) {
                    mHandler.removeCallbacks(mRunShowDlg);
                }
                // Shows the progress dialog as cancelable or not, following the builder, and
                // passes true as the last argument when the builder has no progress. The task
                // clears its own field after running, so closeDlg no longer tries to remove it
                // from the handler.
                mRunShowDlg = () -> {
                    mDlgProgress = Dlg.showFuture(getContext(),Optional.some(message),
                            builder.isCancelable()? ViewProgressTaskList.TaskType.CANCELABLE : ViewProgressTaskList.TaskType
                            .NOT_CANCELABLE,mBuilder.getFuture(),!builder.hasProgress());
                    mDlgProgress.show(); mRunShowDlg = null;
                };
                //we need to ensure that the showing of all dialogs always happen on the main thread!

                if(builder.getProgressDelay() == 0 && Thread.currentThread().equals(Looper.getMainLooper().getThread())){
                    // The dialog runs at once only when the delay is zero and the caller is on the
                    // main thread. For example, a delay of 500 on the main thread, or a delay of 0
                    // on a worker thread, both go through the handler.
                    mRunShowDlg.run();
                }else{
                    mHandler.postDelayed(mRunShowDlg,builder.getProgressDelay());
                }
            }

            @Override
            public void onCancelled(V v) {
                // Cancellation only removes the progress dialog. No error is reported.
                closeDlg();
            }

            @Override
            public void onErrorIntercepted(Throwable throwable) {
                // Unlike onFailure, this shows no error dialog and only closes the progress
                // dialog.
                mLogger.warn("got intercepted error", throwable);

                closeDlg();
            }

            // Dismisses a visible progress dialog, drops its tracking entry, and cancels a show
            // task still waiting in the handler. Both fields are set to null, so repeated calls do
            // nothing further.
            private void closeDlg() {
                if (mDlgProgress != null) {
                    mDlgProgress.dismiss();
                    synchronized (mDialogTrackingList){
                        // Compares by reference and stops at the first match, so at most one entry
                        // is removed per call.
                        for(int i=0;i<mDialogTrackingList.size();i++){
                            if(mDialogTrackingList.get(i).get() == mDlgProgress){
                                mDialogTrackingList.remove(i);
                                break;
                            }
                        }
                    }
                    mDlgProgress = null;
                }
                if (mRunShowDlg != null) {
                    mHandler.removeCallbacks(mRunShowDlg);
                    mRunShowDlg = null;
                }
            }
        });
    }

    /**
     * Always throws a RuntimeException. Progress dialogs are closed by the callbacks created in
     * prepare.
     */
    public void dismiss() {
        throw new RuntimeException("dismiss on DefaultFutureManager is no longer supported");
    }

    /**
     * Probes connectivity by asking XTCI for a load-balancing server using test server data and
     * DE_MC client data. Any XTCIException counts as no network. showExceptionDialog calls it from
     * a forked task, off the main thread.
     */
    private static boolean isNetworkAvailable() {
        try {
            XTCIImpl xtci = new XTCIImpl();
            xtci.getLoadBalancingServer(XTCIServerData.createTest(), XTCIClientData.createTest(XTCIKeyaccount.DE_MC));
            return true;
        } catch (XTCIException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Opens the system app-details settings screen for this package. FLAG_ACTIVITY_NEW_TASK lets a
     * non-activity context start it.
     */
    public static void showPermissions(Context appCtx) {
        Intent i = new Intent();
        i.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setData(Uri.fromParts("package", appCtx.getPackageName(), null));
        appCtx.startActivity(i);
    }

    /**
     * Converts the Err to an exception and uses the Throwable overload.
     */
    public static Dialog<?> showExceptionDialog(final Context context, final Err<?> err, Runnable tryagain, Runnable cancelCallback,
                                            final Dialog.ListenerOnDismiss<Dialog<?>> fn) {
        return showExceptionDialog(context,err.asException(), tryagain, cancelCallback, fn);
    }

    /**
     * Sets showCrashDlg to true, so errors that match no branch reach the crash UI.
     */
    public static Dialog<?> showExceptionDialog(final Context context, final Throwable t, Runnable tryagain, Runnable cancelCallback,
                                                final Dialog.ListenerOnDismiss<Dialog<?>> fn) {
        return showExceptionDialog(context,true,t,tryagain,cancelCallback,fn);
    }

    /**
     * Tests the throwable in a fixed order, and the first matching branch decides. The emoji-font
     * branch is the exception: it only logs and offers a Play services fix, then continues to the
     * later checks. Returns the shown dialog, or null when the dialog appears later (code -10012,
     * background re-login) or when crash dialogs are disabled.
     */
    public static Dialog<?> showExceptionDialog(final Context context, boolean showCrashDlg, final Throwable t, Runnable tryagain, Runnable cancelCallback,
            final Dialog.ListenerOnDismiss<Dialog<?>> fn) 
    {
        if (XTCIException.isException(t, -10012)) {
            // Code -10012 needs a network probe first, so the probe runs on a forked task and the
            // result is handled on the main thread. With network, a non-cancelable message is
            // shown whose OK button runs cancelCallback. Without network, the internet dialog is
            // shown.
            Forked.forkRun(() -> {
                boolean hasInternet = isNetworkAvailable();
                main.runNow(() -> {
                    if (hasInternet) {
                        DialogBuilderMessage dlg = DialogBuilderFactory.getInstance().newDialogBuilderMessage(context);
                        dlg.setTitle(TextRes.from(R.string.message_title_hint));
                        dlg.setMessage(TextRes.from(R.string.message_ssl_error));
                        dlg.setCancelable(false);
                        dlg.addButton(TextRes.from(R.string.button_okay), (a1) -> { a1.dismiss(); if (cancelCallback != null) {
                            cancelCallback.run();} });

                        DialogMessage msg = dlg.create().show();
                        if (fn != null) {
                            msg.setOnDismissListener((d, cancel) -> fn.onDismiss(d, cancel));
                        }

                        // The error text is published only on the path with network. On the other
                        // path, the internet dialog publishes it itself.
                        MessageBusFactory.getStandardBroadcastingBus().publish("erb", ErrorBroadcast.class).onShowError(t.toString());
                    } else {
                        showInternetDialog(context, tryagain, cancelCallback, fn,t);
                    }
                });

            });
            return null;

        } else if (XTCIException.isNetworkException(t) || Objects.traceContains(t, UnknownHostException.class) ||
                Objects.traceContains(t, "java.net.ProtocolException") || Objects.traceContains(t, ConnectException.class) ||
                Objects.traceContainsMessage(t, "BufferedInputStream is closed") || Objects.traceContainsMessage(t, "unexpected end of stream") ||
                Objects.traceContains(t,SocketException.class) || Objects.traceContains(t,"java.net.SocketTimeoutException") ||
                Objects.traceContains(t,"org.xml.sax.SAXParseException") || Objects.traceContains(t,SSLHandshakeException.class) ||
                Objects.traceContains(t,SSLException.class) ||
                (Objects.traceContains(t, TimeoutException.class) && Objects.traceContainsMessage(t, "XTCIImpl")) ||
                (Objects.traceContains(t, java.util.concurrent.TimeoutException.class) && Objects.traceContainsMessage(t, "ImplClientEngineURLConnection")) ||
                (Objects.traceContains(t, InterruptedIOException.class) && Objects.traceContainsMessage(t, "ImplClientEngineURLConnection")) ||
                Objects.traceContains(t, UnresolvedAddressException.class) ||
                Objects.traceContains(t, HttpRequestTimeoutException.class)) {
            // Any of these exception types or messages anywhere in the cause trace counts as a
            // connectivity problem. Timeouts and interrupted I/O count only when a trace message
            // also names XTCIImpl or ImplClientEngineURLConnection. For example, a plain
            // java.util.concurrent.TimeoutException from elsewhere falls through.
            return showInternetDialog(context,tryagain,cancelCallback,fn,t);
        }
        else if (XTCIException.isException(t, 1005)) {
            // Code 1005 shows the maintenance dialog, with Retry and Cancel when a retry task
            // exists.
            return getDialogForMaintenance(context, tryagain,t,cancelCallback, fn).show();
        }
        else if(XTCIException.isException(t, 1)) {
            String msg;
            // For code 1, the message names the partner when the partner name can be read, and is
            // generic otherwise. The Next button resets the partner selection after dismissing.
            final std.Result<Pair<String, String>, Exception> partnerNameAndFlagPath = UtilPartnerSelection.getPartnerNameAndCountry(context);
            if(partnerNameAndFlagPath.isOk()){
                String     partnerName    = partnerNameAndFlagPath.get().first;
                 msg = context.getString(R.string.error_partner_disabled, partnerName);
            }else{
                msg = context.getString(R.string.error_partner_unavailable);
            }

            DialogBuilderMessage dlg = DialogBuilderFactory.getInstance().newDialogBuilderMessage(context);
            dlg.setTitle(TextRes.from(R.string.say_error));
            dlg.setMessage(msg);
            dlg.addButton(TextRes.from(R.string.button_next), d -> {
                d.dismiss();
                UtilPartnerSelection.resetPartner(context);
            });

            final DialogMessage show = dlg.create().show();

            if (fn != null) {
                show.setOnDismissListener((d, cancel) -> fn.onDismiss(d, cancel));
            }

            return show;

        }
        else if(OAuth2Exception.isAuthenticationDenied(t) || XTCIException.isException(t, 2, 93) ||
                (t.getMessage() != null && (t.getMessage().contains("INVALID_EMAIL") || t.getMessage().contains("INVALID_PASSWORD")))) {
            // Denied OAuth, XTCI codes 2 or 93, or INVALID_EMAIL or INVALID_PASSWORD in the
            // message all lead to the invalid-login text. Both values of the partner pair are
            // formatted into it when the lookup succeeds.
            final std.Result<Pair<String, String>, Exception> partnerNameAndFlagPath = UtilPartnerSelection.getPartnerNameAndCountry(context);
            String message;
            if(partnerNameAndFlagPath.isOk()){
                message = context.getString(R.string.form_login_user_password_invalid_new, partnerNameAndFlagPath.get().first, partnerNameAndFlagPath.get().second);
            }else{
                message = context.getString(R.string.form_login_user_password_invalid);
            }

            // The raw cast adapts fn to the DialogMessage listener type the builder expects.
            return Dlg.buildMessage(context)
                    .setMessage(message)
                    .addButton(R.string.button_okay, Dialog::dismiss)
                    .setOnDismissListener((Dialog.ListenerOnDismiss<DialogMessage>) (Dialog.ListenerOnDismiss) fn)
                    .create().show();
        }
        else if (Lang.traceContains(t, EmojiCompatProviderFailedException.class)) {
            // Logs the Play services status and versions. When the status is not SUCCESS, it asks
            // Play services to resolve it through the activity found from the context. Nothing is
            // returned here, so the checks below still run.
            int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
            int libVers = GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE;
            int clientVers =  GoogleApiAvailability.getInstance().getClientVersion(context);
            int playStoreVers =  GoogleApiAvailability.getInstance().getApkVersion(context);
            LoggerFactory.getLogger(DefaultFutureManager.class).error("failed loading emoji font. play-services status: "+status+ " libVersion: "+libVers+
                    " clientVersion: "+clientVers+" apkVersion: "+playStoreVers,t);
            if (status != ConnectionResult.SUCCESS) {
                GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(UtilsAndroid.contextToActivity(context));
            }
        }

        // Either out-of-memory type anywhere in the trace gives the out-of-memory message. Its OK
        // button runs cancelCallback before dismissing.
        if (Lang.traceContains(t, OutOfMemoryRuntimeException.class,OutOfMemoryError.class)) {
            MessageBusFactory.getStandardBroadcastingBus().publish("erb", ErrorBroadcast.class).onShowError(t.toString());
            DialogBuilderMessage dlg = DialogBuilderFactory.getInstance().newDialogBuilderMessage(context);
            dlg.setTitle(TextRes.from(R.string.say_error));
            dlg.setMessage(TextRes.from(R.string.out_of_memory));
            dlg.addButton(TextRes.from(R.string.button_okay), dlg1 -> {if (cancelCallback != null) {
                cancelCallback.run();
            }
            dlg1.dismiss();});

            final DialogMessage msgDlg = dlg.create().show();
            if (fn != null) {
                msgDlg.setOnDismissListener((d, canceled) -> fn.onDismiss(d, canceled));
            }

            return msgDlg;
        }

        // The trace is built into a list once because it is scanned twice, first for data-source
        // errors and then for decode errors.
        final Sequence<?> traceSequence = UtilTraceKt.getTraceSequence(t);
        List<?>           traceEntries  = SequencesKt.toList(traceSequence);

        for (Object entry : traceEntries) {
            if (entry instanceof DSErr) {
                DSErr error = (DSErr) entry;

                // Only ServiceUnavailable, ResourceLocked and AuthenticationDenied return. A DSErr
                // of any other type lets the loop move on to the next trace entry.
                switch(error.getType()){
                    case ServiceUnavailable -> {
                        return showInternetDialog(context, tryagain, cancelCallback, fn,t);
                    }
                    case ResourceLocked -> {
                        LoggerFactory.getLogger(DefaultFutureManager.class).error("ResourceLocked!",t);
                        // The locked-repository dialog is returned unshown by its builder, so it
                        // is shown here.
                        return getDialogForLockedRepository(context,t,cancelCallback,fn,tryagain).show();
                    }
                    case AuthenticationDenied ->{
                        // The data-source id comes from the error's id when present, otherwise
                        // from its own data-source id. Without an id, or without a matching
                        // source, the crash path is used.
                        String dataSourceId=null;
                        if(error.getId().isPresent()){
                            dataSourceId = error.getId().get().getDataSourceId();
                        }else if(error.getDataSourceId().isPresent()){
                            dataSourceId = error.getDataSourceId().get();
                        }
                        if(dataSourceId == null){
                            return getCrashDialogIfAllowed(context, showCrashDlg, t, cancelCallback, fn);
                        }else{
                            Optional<ISourceManager.ISource> src = SourceManager.get().guessSourceByDataSourceId(dataSourceId);
                            if(!src.isPresent()){
                                return getCrashDialogIfAllowed(context, showCrashDlg, t, cancelCallback, fn);
                            }
                            // log in again in the background and retry on success
                            Task.create(Exec.inBackground(),()->{
                                // Waits for the login inside the background task. fn then receives
                                // a null dialog, with cancel set to false after success and true
                                // after failure.
                                std.Result<None, AsyncErr> res = src.get().login(new AuthContextProvider(context)).await();
                                if(res.isOk()){
                                    // A null retry task is skipped after a successful login.
                                    if(tryagain != null){
                                        tryagain.run();//the retry
                                    }
                                    if(fn != null){
                                        fn.onDismiss(null,false);
                                    }
                                    return std.Result.none();
                                }else{
                                    if(fn != null){
                                        fn.onDismiss(null,true);
                                    }
                                    return std.Result.err(res.getErr());
                                }
                            });
                        }
                        // Returns null at once. The outcome arrives later through tryagain and fn.
                        return null;
                    }
                }
            }

        }

        for (Object entry : traceEntries) {
            if (entry instanceof DecErr) {
                // Any DecErr in the trace shows an image-decoding message with one OK button, even
                // when a DSErr appeared earlier with an unhandled type.
                return Dlg.buildMessage(context)
                        .setMessage(R.string.error_decoding_image)
                        .addButtonOk(Dialog::dismiss)
                        .setOnDismissListener((Dialog.ListenerOnDismiss<DialogMessage>) (Dialog.ListenerOnDismiss) fn)
                        .create().show();
            }
        }

       // Reached when no branch returned, including after the emoji-font branch.
       return getCrashDialogIfAllowed(context,showCrashDlg,t,cancelCallback,fn);
    }

    /**
     * With showCrashDlg set, the crash UI takes the error. Otherwise only cancelCallback runs and
     * null is returned.
     */
    private static Dialog<?> getCrashDialogIfAllowed(Context context,boolean showCrashDlg, Throwable t, Runnable cancelCallback, final Dialog.ListenerOnDismiss<Dialog<?>> fn) {
        if(showCrashDlg) {
            return showCrashDialog(context, t,fn);
        }
        if (cancelCallback != null) {
            cancelCallback.run();
        }
        return null;
    }


    /**
     * Returns the dialog unshown, so the caller must call show. Retry appears only when run is
     * given, and OK otherwise. A dismiss flagged as cancel runs canceled before fn.
     */
    public static Dialog<?> getDialogForLockedRepository(Context context, Throwable t, Runnable canceled, final Dialog.ListenerOnDismiss<Dialog<?>> fn,Runnable run) {
        MessageBusFactory.getStandardBroadcastingBus().publish("erb", ErrorBroadcast.class).onShowError(t.toString());
        DialogBuilderMessage dlg = DialogBuilderFactory.getInstance().newDialogBuilderMessage(context);
        dlg.setMessage(TextRes.from(R.string.repository_locked));
        // Not cancelable, so it closes only through its button.
        dlg.setCancelable(false);
        if(run != null){
            dlg.addButton(TextRes.from(R.string.retry),f->{
                f.dismiss();
                run.run();
            });
        }
        else{
            dlg.addButton(TextRes.from(R.string.button_okay), dlg1 -> dlg1.dismiss());
        }


        final DialogMessage msgDlg = dlg.create();

        msgDlg.setOnDismissListener((d, cancel) -> {
            if (cancel && canceled != null) {
                canceled.run();
            }
            if (fn != null) {
                fn.onDismiss(d, cancel);
            }
        });
        return msgDlg;
    }


    /**
     * Builds the internet dialog without the home button and shows it immediately.
     */
    private static Dialog<?> showInternetDialog(Context context, Runnable tryagain, Runnable cancelCallback, Dialog.ListenerOnDismiss<Dialog<?>> fn,Throwable t) {
        return  getDialogErrorInternet(context,tryagain,cancelCallback,t,fn,false).show();
    }

    private static Dialog<?> showCrashDialog(final Context context, final Throwable t, final Dialog.ListenerOnDismiss<Dialog<?>> fn) {
        // This returned object has no UI of its own: show and dismiss do nothing and isShowing
        // always reports true. The visible UI comes from the crash service.
        final Dialog<?> dialog =  new Dialog<Dialog<?>>() {
            @Override
            public Dialog<?> show() {    return this;   }

            @Override
            public boolean isShowing() {
                return true;
            }

            @Override
            public Dialog<?> dismiss() {
                return this;
            }

            // Listeners set here are ignored. fn is called directly once the crash service
            // finishes.
            @Override
            public void setOnDismissListener( ListenerOnDismiss<Dialog<?>> f) {

            }
        };

        AbsApplicationCewe inst = AbsApplicationCewe.getInstance(context);
        // Submits the throwable and current thread to the crash UI service. When that completes,
        // fn receives the returned dialog object on the main thread with cancel set to false.
        Services.runOnce(inst, ServiceAndroidCrashUI.class, (ui) ->
           ui.submit(context, Thread.currentThread(),t)
                   .whenDone(Exec.inMain(),(r) -> {
                       if (fn != null) {
                           fn.onDismiss(dialog,false );
                       }
                       return r;
                   }));

        return dialog;
    }

    /**
     * Builds the maintenance error dialog without cancel or dismiss callbacks.
     * @param tryagain Task to run on try again
     */
    public static Dialog<?> getDialogForMaintenance(Context context, Throwable t, final Runnable tryagain) {
        // The argument order differs from the five-argument overload, which takes tryagain before
        // the throwable.
        return getDialogForMaintenance(context, tryagain,t,null, null);
    }


    public static Dialog<?> getDialogForMaintenance(final Context context, final Runnable tryagain, Throwable t, Runnable cancelCallback, final Dialog.ListenerOnDismiss<Dialog<?>> fn) {
        // Publishes the error text before building the dialog, so the broadcast happens even if
        // the caller never shows it.
        MessageBusFactory.getStandardBroadcastingBus().publish("erb", ErrorBroadcast.class).onShowError(t.toString());
        DialogBuilderMessage dlg = DialogBuilderFactory.getInstance().newDialogBuilderMessage(context);
        dlg.setTitle(TextRes.from(R.string.error_noservers_title));
        dlg.setMessage(TextRes.from(R.string.error_noservers_generic));
        dlg.setCancelable(false);
        // With a retry task, the dialog offers Retry and Cancel, and Cancel runs cancelCallback
        // directly. Without one, it offers only OK. The dialog is not cancelable in either case.
        if(tryagain != null) {
            dlg.addButton(TextRes.from(R.string.retry), a1 -> {a1.dismiss(); tryagain.run();});
            dlg.addButtonCancel( (a1)-> {a1.dismiss(); if (cancelCallback != null) {cancelCallback.run();
            }});

        } else {
            dlg.addButton(TextRes.from(R.string.button_okay), Dialog::dismiss);
        }

        // Recorded as a log-only tracking action of the unknown-service network issue each time
        // the dialog is built.
        Tracking.logAction(new TrackingAction(IssueAction.NETWORK_UNKNOWNSERVICE.name(), ActionType.LOG_ONLY));
        final Dialog dialog = dlg.create();
        // A dismiss flagged as cancel runs cancelCallback, then fn is notified either way.
        dialog.setOnDismissListener((a1, cancel) -> {
            if (cancel && cancelCallback != null) {
                cancelCallback.run();
            }
            if (fn != null) {
                fn.onDismiss(a1, cancel);
            }
        });
        return dialog;
    }

    /**
     * Builds a dialog where the user can open the Wi-Fi settings or retry
     * @param tryagain Task after changing the internet connection
     * @param showHome whether a button back to the start screen is added
     */
    public static Dialog<?> getDialogErrorInternet(Context context, final Runnable tryagain, Runnable cancelCallback,
                                                   Throwable t, final Dialog.ListenerOnDismiss<Dialog<?>> f,boolean showHome) {
        // Publishes the error text each time the dialog is built, before it is shown.
        MessageBusFactory.getStandardBroadcastingBus().publish("erb", ErrorBroadcast.class).onShowError(t.toString());
        DialogBuilderContent dlg = DialogBuilderFactory.getInstance().newDialogBuilderContent(context);
        dlg.setTitle(TextRes.from(R.string.error_nointernet_title));
        DefaultSourceNameProvider defaultSourceNameProvider = new DefaultSourceNameProvider();
        // The content view receives the throwable together with a default source-name provider and
        // an internet-error callback.
        ViewErrorInternet _view = new ViewErrorInternet(context, t, Optional.some(defaultSourceNameProvider),Optional.some(new CWInternetErrorCallback()));
        dlg.setContent(_view);
        // Cancelable, unlike the maintenance and locked-repository dialogs, so back or outside
        // taps reach the cancel path of the dismiss listener.
        dlg.setCancelable(true);
        // The home button is added only on request. showInternetDialog passes false.
        if (showHome) {
            dlg.addButton(TextRes.from(R.string.tostartscreen), (dlg1) -> {dlg1.dismiss(); UIController.getInstance(context).goBackToHome();});
        }

        // Clears the project check log and launches the Wi-Fi settings screen in a new task. The
        // dialog stays open, so Retry is still available on return.
        dlg.addButton(TextRes.from(R.string.button_opensettings), (dlg12) -> {
            ProjectCheckLog.getInstance().clear();
            Intent intent1 = new Intent("android.settings.WIFI_SETTINGS");
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent1);

        });
        // Retry is added only when a retry task exists, and it dismisses before running the task.
        if(tryagain != null) {
            dlg.addButton(TextRes.from(R.string.retry), (d1) -> {d1.dismiss(); tryagain.run();});
        }



        Dialog dialog = dlg.create();
        // A dismiss flagged as cancel runs cancelCallback before f is notified.
        dialog.setOnDismissListener((a, cancel) -> {
            if (cancel && cancelCallback != null) {
                cancelCallback.run();
            }

            if (f != null) {
                f.onDismiss(a, cancel);
            }
        });


        return dialog;
    }

    /**
     * Shown when the partner is disabled; closing it resets the setup and the app
     * @param context activity context, used for showing the dialog
     */
    public static Dialog<?> getDialogClientDisabled(Context context){
        // Publishes with a null error text, since no throwable is involved here.
        MessageBusFactory.getStandardBroadcastingBus().publish("erb", ErrorBroadcast.class).onShowError(null);
        DialogBuilderMessage dlg = DialogBuilderFactory.getInstance().newDialogBuilderMessage(context);
        dlg.setTitle(TextRes.from(R.string.say_error));
        dlg.setMessage(TextRes.from(R.string.error_partner_unavailable));
        dlg.setCancelable(false);
        dlg.addButton(TextRes.from(R.string.button_close), dlg1 -> {
            // The reset runs under a waiting dialog. It marks setup as incomplete, commits the
            // configuration module (an IOException becomes a RuntimeException), then resets the
            // application with the activity found from the context.
            WaitingDialog.forRunnable(context, false, null, () -> {
                UIController uiController = UIController.getInstance(context);
                CWMSetup cwSetup = uiController.getCEWE().getModule(CWMSetup.class);
                cwSetup.getConfiguration().setSetupComplete(false);
                try {
                    uiController.getCEWE().getModule(CWMConfiguration.class).commit();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
                AbsApplicationCewe abs = AbsApplicationCewe.getInstance(context);
                abs.reset(UtilContextKt.findActivity(context));
            });

            // Dismisses right after starting the waiting task, without waiting for the reset to
            // finish.
            dlg1.dismiss();
        });
        // Returned unshown, so the caller calls show.
        return dlg.create();

    }

    /**
     * Exposes the protected superclass constructor so prepare can create builders. It adds no
     * behaviour.
     */
    private static class MyEnvironmentBuilder<V> extends FutureManager.FutureEnvironmentBuilder<V>{

        protected MyEnvironmentBuilder(Future<V> future, FutureManagerCallback<V> fn) {
            super(future, fn);
        }
    }

}
