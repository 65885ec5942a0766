/*
 * Shows and submits crash reports on Android. Crashes are recorded through a
 * ServiceCrashDataCollector, which keeps incidents by category, and any incident still in the
 * Active category is shown in a blocking dialog where the user can enter an email and either send
 * or close. Sending goes through a CrashSubmissionEngine that the constructor wraps, so each
 * submission first broadcasts an ErrorBroadcast event and a successful one notifies the registered
 * CrashSubmissionListeners on the main executor. Sent incidents are deleted from the collector and
 * closed ones are moved to the Ignored category, so neither comes back as Active. The public entry
 * points differ in how much UI they show: full dialog, progress only, silent, or collect only.
 */
package de.brilaro.android.core.app2.service;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.brilaro.android.core.R;
import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.error.ErrorBroadcast;
import de.brilaro.android.core.ui.TextRes;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.DialogBuilderContent;
import de.brilaro.android.core.ui.dialogs.DialogBuilderFactory;
import de.brilaro.android.core.ui.dialogs.DialogBuilderMessage;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.core.ui.dialogs.ProgressWithTextCallback;
import de.brilaro.android.core.ui.dialogs.WaitingDialog;
import de.brilaro.android.core.ui.layouts.LayoutFrame;
import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.core.json.JSONException;
import de.brilaro.core.json.JSONObject;
import de.brilaro.core.mbus.MessageBusFactory;
import de.brilaro.dsError.UtilDSError;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.slf4j.LoggerFactory;

import std.Err;
import std.Function;
import std.Lang;
import std.None;
import std.Result;
import std.concurrent.AsyncErr;
import std.concurrent.Exec;
import std.concurrent.Executor;
import std.concurrent.Task;
import std.concurrent.TaskWithProgress;
import std.services.services.ServiceCrashDataCollector;
import std.services.services.ServiceCrashDataCollector.CollectorContext;
import std.services.services.ServiceCrashDataCollector.CrashDataCategory;
import std.services.services.ServiceCrashDataCollector.CrashIncident;

/**
 * Listens for crashes during startup, allows the user to send the information to the developer provided its rights,
 * informs the user about it.
 */
public class ServiceAndroidCrashUI {
    private final Executor mExecutor;
    /**
     * Source and store of crash incidents, shared by every path: each path reads the Active
     * incidents from it and then deletes them or changes their category once they are handled.
     */
    private final ServiceCrashDataCollector mCollector;
    /**
     * A copy-on-write list, so listeners can be registered or removed from any thread while
     * main-executor callbacks iterate over it.
     */
    private final List<CrashSubmissionListener> mListener;
    /**
     * The wrapping engine built in the constructor, not the one passed in. Every submission in
     * this class goes through it, so the broadcast and the listener notification happen each time.
     */
    private final CrashSubmissionEngine mEngine;
    /**
     * One week in milliseconds: 7 days × 24 h × 60 min × 60 s × 1000 ms = 604,800,000, which fits
     * in an int before it is widened to long.
     */
    private static final long EXPIRE_DURATION = 7 * 24 * 60 * 60 * 1000;


    /**
     * Wraps the given engine, then checks for leftover Active incidents at once. If there are any,
     * the constructor blocks the calling thread until the user dismisses the crash dialog.
     */
    public ServiceAndroidCrashUI(Context context, Executor exec, final CrashSubmissionEngine engine, ServiceCrashDataCollector collector) {
        mExecutor = exec;
        mCollector = collector;
        mListener = new CopyOnWriteArrayList<>();

        mEngine = new CrashSubmissionEngine() {
            @Override
            public TaskWithProgress<List<Submission>, Float> submit(ServiceCrashDataCollector collector, List<ServiceCrashDataCollector.CrashIncident> incidents) {
                // Sends onSendError(null) to the ErrorBroadcast that the standard bus publishes
                // under "erb", before the delegate starts.
                MessageBusFactory.getStandardBroadcastingBus().publish("erb", ErrorBroadcast.class).onSendError(null);
                TaskWithProgress<List<Submission>, Float> res = engine.submit(collector, incidents);
                // Listeners learn of a submission only when it succeeds, and the calls are made on
                // the main executor. A failed result passes through without notifying anyone.
                res.whenDone(Exec.inMain(), result -> {
                        if (result.isOk()) {
                            for (CrashSubmissionListener l : mListener) {
                                l.onCrashSubmitted();
                            }
                        }
                        return Result.none();
                    });
                return res;
            }

            @Override
            public TaskWithProgress<String, Float> submitOnIgnored(ServiceCrashDataCollector collector, List<ServiceCrashDataCollector.CrashIncident> incidents) {
                MessageBusFactory.getStandardBroadcastingBus().publish("erb", ErrorBroadcast.class).onSendError(null);
                TaskWithProgress<String, Float> res = engine.submitOnIgnored(collector, incidents);
                // This continuation does nothing with the result. Only the broadcast above sets
                // this method apart from calling the delegate directly.
                res.whenDone(Exec.inMain(), result -> {
                        return Result.none();
                    });
                return res;
            }
        };

        // Any Active incident left from an earlier run is shown here, so it is offered before the
        // object is usable.
        blockUntilSubmissionComplete(context);
        cleanupCrashes();
    }

    /**
     * Checks (in background) asynchronously if there are any unhandled crashes and, if yes, let the user decide
     * what to do.
     */
    public Task<None> checkForCrashes(final Context context) {
        // Runs on the background executor so the caller is not blocked. The returned task
        // completes only after the crash dialog, if one was shown, is dismissed.
        return Task.create(Exec.inBackground(), () -> {
            blockUntilSubmissionComplete(context);
            return Result.none();
        });
    }

    private void blockUntilSubmissionComplete(Context context) {
        // Only Active incidents are offered. Ignored ones and deleted ones never reach the dialog.
        List<ServiceCrashDataCollector.CrashIncident> incidents = mCollector.getCrashIncidents(CrashDataCategory.Active);
        if (incidents.size() > 0) {
            for (ServiceCrashDataCollector.CrashIncident incident : incidents) {
                Lang.println("should submit {}", incident);
            }
            // Returns only after the dialog is dismissed. That happens after Close, or after a
            // successful send once the success message is dismissed.
            showDialog(context, incidents);
        }
    }

    public Task<None> submit(final Context context, final Thread t, final Throwable e) {
        return
                Task.create(Exec.inMain(), () -> {

                            // A full-screen translucent overlay that covers the app while crash
                            // data is collected and the crash dialog is open.
                            final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                            final View renderView = new View(context);
                            renderView.setBackgroundColor(Color.BLACK);
                            // Fades the black view from transparent to half-opaque over one
                            // second, then reverses, repeating forever to give a pulsing dimmer.
                            AlphaAnimation aa = new AlphaAnimation(0.0f, 0.5f);
                            aa.setDuration(1000);
                            aa.setRepeatCount(Animation.INFINITE);
                            aa.setRepeatMode(Animation.REVERSE);
                            renderView.startAnimation(aa);

                            dialog.setContentView(renderView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                            // The overlay cannot be closed with Back. The last stage removes it.
                            dialog.setCancelable(false);
                            dialog.show();
                            return Result.ok(dialog);
                        })
                        .whenDone(Exec.inBackground(), dialogResult -> {
                                // collect whatever data we've been whished to collect
                                mCollector.notifyCrash(t, e);
                                // and let the user decide if it should be submitted or not
                                blockUntilSubmissionComplete(context);
                                // Hands the overlay dialog on unchanged so the main-thread stage
                                // can dismiss it. This stage is reached only after
                                // blockUntilSubmissionComplete returns.
                                return dialogResult;
                            })
                        .whenDone(Exec.inMain(), dialogResult -> {
                                // The overlay exists only if the first stage succeeded, so it is
                                // dismissed only in that case.
                                if (dialogResult.isOk()) {
                                    dialogResult.get().dismiss();
                                }
                                // Maps the dialog to None so the task's value type matches
                                // Task<None>.
                                return dialogResult.ifOk(dialog -> {
                                        return Result.none();
                                    });
                            });

    }

    /**
     * Submits silently without the need of any user interaction
     */
    public Task<List<Submission>> submitSilently(final Thread t, final Throwable e) {
        // Records the crash, then sends every Active incident, including older unsent ones, with
        // no UI at all.
        return Task.create(Exec.inBackground(), () -> {
                    mCollector.notifyCrash(t, e);
                    final List<ServiceCrashDataCollector.CrashIncident> crashIncidents = mCollector.getCrashIncidents(CrashDataCategory.Active);
                    // Goes through the wrapping engine and waits for it on this background thread,
                    // so listeners are still notified on success.
                    Result<List<Submission>, AsyncErr> res = mEngine.submit(mCollector, crashIncidents).await();
                    // On failure, the error is returned and the incidents stay Active. They will
                    // be offered again by the next check.
                    if (!res.isOk()) {
                        return res;
                    }
                    List<Submission> submissions = res.get();
                    // Only the incidents read before the submission are deleted. Anything recorded
                    // while it was running stays Active.
                    for (ServiceCrashDataCollector.CrashIncident incident : crashIncidents) {
                        onIncidentSent(incident);
                    }
                    Lang.println("silently submitted");
                    return Result.ok(submissions);
                })
                .printOnError();
    }

    /**
     * Submits only the crash data (but not the UI) and displays a progress etc.
     */
    public void submitWithTicketAndProgressOnly(final Context context, final Thread t, final Throwable e) {


        final ProgressDialog pd = createProgressDialog(context, R.string.libwdy1_CrashHandler_pleaseWait);
        pd.setIndeterminate(false);

        WaitingDialog.forProgressRunnable(context, false, TextRes.from(R.string.libwdy1_CrashHandler_pleaseWait).getText(context), new WaitingDialog.ProgressRunnable() {
            @Override
            public void run(ProgressWithTextCallback callback) {
                mCollector.notifyCrash(t, e);

                // Read after notifyCrash, so the new crash is included together with any earlier
                // Active incidents.
                final List<CrashIncident> crashIncidents = mCollector.getCrashIncidents(CrashDataCategory.Active);
                final List<Submission> submissions = new ArrayList<Submission>();
                // The submission and the deletions run inside UtilDSError.handleErrors with the
                // context. The wait on the engine happens on the WaitingDialog's worker, not on
                // the main thread.
                Interrupt.ExceptionalRunnable runnable = () -> {
                    Result<List<Submission>, AsyncErr> res = mEngine.submit(mCollector, crashIncidents).await();
                    submissions.addAll(res.get());
                    for (ServiceCrashDataCollector.CrashIncident incident : crashIncidents) {
                        onIncidentSent(incident);
                    }
                };
                try {
                    UtilDSError.handleErrors(context, false, runnable);
                    Lang.println("silently submitted");
                    // Dialogs must be built on the main thread, so the success message is posted
                    // there.
                    main.run(new Runnable() {
                        @Override
                        public void run() {
                            DialogBuilderMessage builder = DialogBuilderFactory.getInstance().newDialogBuilderMessage(context);
                            // Shows the success text followed directly by the id of the first
                            // submission only.
                            builder.setMessage(TextRes.from(R.string.libwdy1_CrashHandler_sendProjectSuccess).getText(context) + submissions.get(0).getId());
                            builder.addButtonOk(de.brilaro.android.core.ui.dialogs.Dialog::dismiss);
                            builder.create().show();
                        }
                    });
                } catch (InterruptedException ee) {
                    // An interruption during the wait is logged, and no message dialog is shown.
                    LoggerFactory.getLogger(ServiceAndroidCrashUI.class).error("" + ee);

                }
            }
        });


    }

    /**
     * Submits nothing, but collects necessary data immediately
     */
    public Task<None> collectWithoutSubmission(final Thread t, final Throwable e) {
        // Only records the crash. The incident stays Active, so the constructor or checkForCrashes
        // will offer it later.
        return Task.create(Exec.inBackground(), () -> {
            mCollector.notifyCrash(t, e);

            return Result.none();
        }).printOnError();
    }

    /**
     * The end of a crash submission (see CrashUiSubmitFunction): a failed one is logged with the
     * crash it was for.
     */
    void onSubmitResult(Thread thread, Throwable error, Context context, Result<?, ?> result) {
        // Successful results are ignored. Only a result with an error is logged, with the
        // throwable attached as the log's exception.
        if (result.hasErr()) {
            LoggerFactory.getLogger(ServiceAndroidCrashUI.class).error("submitting the crash of " + thread + " failed: " + result.getErr(), error);
        }
    }

    public void register(CrashSubmissionListener l) {
        // Duplicates are not filtered, so a listener added twice is called twice per event.
        mListener.add(l);
    }

    public void unregister(CrashSubmissionListener l) {
        // Removes a single occurrence, so a listener added twice needs two calls.
        mListener.remove(l);
    }

    private void showDialog(final Context context, final List<ServiceCrashDataCollector.CrashIncident> incidents) {
        // Released by the dialog's dismiss listener. This is what makes the method synchronous for
        // its caller.
        final Task.SettableTask<None> task = Task.SettableTask.create();
        Exec.inMain().submit(new Runnable() {
            @Override
            public void run() {
                final ContentView view = buildView(context, incidents);
                de.brilaro.android.core.ui.dialogs.Dialog dialog = buildDialog(context, view, incidents);
                // Every dismissal path releases the waiting thread, whichever button caused it.
                dialog.setOnDismissListener((dismissedDialog, pressedOkButton) -> task.set(Result.none()));
                dialog.show();
                Lang.println("showDialog");
                // Listeners are told after the dialog is shown, on the main executor.
                for (CrashSubmissionListener l : mListener) {
                    l.onShownException();
                }
            }
        });
        // Blocks the calling thread until the user closes the dialog.
        task.await();

    }

    private void onIncidentSent(CrashIncident incident) {
        // A sent incident is removed from the collector entirely, so it is never offered or
        // submitted again.
        mCollector.deleteCrash(incident.getId());
    }

    private void onIncidentIgnored(CrashIncident incident) {
        // Moves the incident out of the Active category, so later lookups by Active no longer
        // return it, but its data is kept.
        mCollector.changeCategory(incident.getId(), CrashDataCategory.Ignored);
    }

    /**
     * Returns text from the first file named throwable.json found across all incidents. For
     * example, {"type":"IllegalStateException","msg":"boom"} gives "IllegalStateException: boom",
     * and with no msg it gives "IllegalStateException: ".
     */
    private String getErrorMessage(List<ServiceCrashDataCollector.CrashIncident> incidents) {
        for (ServiceCrashDataCollector.CrashIncident incident : incidents) {
            for (ServiceCrashDataCollector.CrashData data : incident.getCrashData()) {
                for (File f : data.getData()) {
                    if (f.getName().equals("throwable.json")) {
                        try {
                            FileInputStream fin = new FileInputStream(f);
                            // The inner finally closes the stream whether or not parsing succeeds.
                            // The outer catch then covers both open and parse failures.
                            try {
                                JSONObject obj = JSONObject.read(fin);
                                return obj.getString("type") + ": " + obj.optString("msg", "");
                            } finally {
                                fin.close();
                            }
                        } catch (IOException | JSONException ee) {
                            ee.printStackTrace();
                            // A read or parse failure stops the search. Later throwable.json files
                            // are not tried, and the dialog simply omits the error line.
                            return "";
                        }
                    }
                }
            }
        }
        // No throwable.json anywhere, including when incidents is empty, gives an empty string.
        return "";
    }

    protected ContentView buildView(Context context, List<ServiceCrashDataCollector.CrashIncident> incidents) {
        // The same horizontal padding is used for both text rows so they line up. The email field
        // keeps its default padding.
        final int padding = UIProperties.GetPadding();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        TextView tvCaption = new TextView(context);
        tvCaption.setText(R.string.libwdy1_CrashHandler_yourReport);
        tvCaption.setPadding(padding, 0, padding, 0);
        layout.addView(tvCaption);

        final String errorMsg = getErrorMessage(incidents);
        // The error row is added only when getErrorMessage found something.
        if (errorMsg.length() > 0) {
            TextView tvErrorMsg = new TextView(context);
            tvErrorMsg.setText(TextRes.from(R.string.say_error).getText(context) + ": \"" + errorMsg + "\"");
            tvErrorMsg.setPadding(padding, 0, padding, 0);
            layout.addView(tvErrorMsg);
        }

        // Captured by the returned ContentView. Its text is read only when the user presses Send,
        // not while typing.
        final EditText mEmail = new EditText(context);
        mEmail.setHint(TextRes.from(R.string.libwdy1_CrashHandler_hint_email).getText(context));
        layout.addView(mEmail);

        final LayoutFrame frame = new LayoutFrame(context);
        // Caps the content width at 400 dip converted to pixels, so the form stays narrow on wide
        // screens.
        frame.setMaximumWidth(UIProperties.dipToPix(400));
        frame.addView(layout);

        return new ContentView() {
            @Override
            public View getView() {
                return frame;
            }

            @Override
            public void attachCrashData(ServiceCrashDataCollector collector, CrashIncident incident) {
                // Stores the typed email with an empty message as this incident's user data, by
                // way of CollectorUserMessage.
                collector.attach(incident, new CollectorUserMessage(mEmail.getText().toString(), ""));
            }
        };
    }

    protected de.brilaro.android.core.ui.dialogs.Dialog buildDialog(final Context context, final ContentView view, final List<ServiceCrashDataCollector.CrashIncident> incidents) {
        // Sends onShowError(null) on the same "erb" broadcast before the dialog is built.
        MessageBusFactory.getStandardBroadcastingBus().publish("erb", ErrorBroadcast.class).onShowError(null);
        DialogBuilderContent builder = Dlg.buildContent(context);

        String msg = TextRes.from(R.string.libwdy1_CrashHandler_exception_occured).getText(context);
        msg = msg.trim();
        // Puts each sentence of the title on its own line. "An error occurred. Please help."
        // splits into "An error occurred" and " Please help", which become "An error
        // occurred.\nPlease help.". Split drops trailing empty pieces, so the final dot does not
        // add an empty line.
        if (msg.contains(".")) {
            String[] dotted = msg.split("\\.");
            msg = "";
            for (String s : dotted) {
                if (!msg.equals("")) {
                    msg += "\n";
                }
                msg += s.trim() + ".";
            }
        }

        builder.setTitle(msg);
        builder.setContent(view.getView());

        // Close hides the dialog at once, which also releases the waiting thread. Then it reports
        // the incidents as ignored.
        builder.addButton(TextRes.from(R.string.libwdy1_btn_close), new de.brilaro.android.core.ui.dialogs.OnClickListener() {
            @Override
            public void onClick(de.brilaro.android.core.ui.dialogs.Dialog dialog) {
                dialog.dismiss();
                //ASAP publish that the incidents has been ignored
                mEngine.submitOnIgnored(mCollector, incidents).whenDone(Exec.inMain(), result -> {
                        // Runs once the ignore report finishes. The result is not examined, so the
                        // incidents are moved to Ignored either way.
                        for (CrashIncident incident : incidents) {
                            onIncidentIgnored(incident);
                        }
                        return Result.none();
                    });
            }
        });

        builder.addButton(TextRes.from(R.string.libwdy1_btn_send), new de.brilaro.android.core.ui.dialogs.OnClickListener() {
            @Override
            public void onClick(final de.brilaro.android.core.ui.dialogs.Dialog dialog) {
                // Shows determinate progress from 0 to 100, updated by the engine's progress
                // callback below.
                final ProgressDialog progressDialog = createProgressDialog(context, R.string.libwdy1_CrashHandler_pleaseWait);
                progressDialog.setIndeterminate(false);
                progressDialog.show();
                // attach the form data
                Task.create(Exec.inBackground(), () -> {
                    // Form data and any subclass attachments are written on the background
                    // executor before anything is sent.
                    for (CrashIncident incident : incidents) {
                        view.attachCrashData(mCollector, incident);
                        attachOnSubmission(mCollector, incident);
                    }
                    // Replaces the caller's list with the current Active incidents. Crashes
                    // recorded since the dialog opened are sent too, and the later deletion covers
                    // them as well.
                    final List<CrashIncident> crashIncidents = mCollector.getCrashIncidents(CrashDataCategory.Active);
                    incidents.clear();
                    incidents.addAll(crashIncidents);
                    return Result.none();
                })
                        .whenDone(Exec.inMain(), noneResult -> {
                                // Submission starts on the main executor only after the
                                // attachments are written.
                                mEngine.submit(mCollector, incidents).withProgress(Exec.inMain(), (interruptible, aFloat) -> {
                                    progressDialog.setIndeterminate(false);
                                    // Maps the engine's 0–1 fraction to the 0–100 bar, so 0.25
                                    // shows as 25.
                                    progressDialog.setProgress((int) (aFloat * 100f));
                                }).whenDone(Exec.inMain(), result -> {
                                        progressDialog.dismiss();
                                        // match handles exactly one branch. Both branches first
                                        // dismiss the progress dialog, then show a message.
                                        return result.match(submissions -> {
                                                                    StringBuilder numbers = new StringBuilder();
                                                                    for (Submission s : submissions) {
                                                                        numbers.append(s.getId());
                                                                        numbers.append('\n');
                                                                    }
                                                                    // Ids are joined with newlines, and the trailing
                                                                    // newline is dropped. Ids "17" and "18" become
                                                                    // "17\n18". An empty list leaves the string empty.
                                                                    if (numbers.length() > 0) {
                                                                        // remove last \n
                                                                        numbers.deleteCharAt(numbers.length() - 1);
                                                                    }
                                                                    DialogBuilderMessage builder = DialogBuilderFactory.getInstance().newDialogBuilderMessage(context);
                                                                    String msg = context.getString(R.string.libwdy1_CrashHandler_sendSuccesful_trackingNumber, numbers.toString());
                                                                    LoggerFactory.getLogger(ServiceAndroidCrashUI.this.getClass()).info(msg);
                                                                    builder.setMessage(msg);
                                                                    // Dismissing the success message also dismisses the
                                                                    // crash dialog, and that releases the thread waiting
                                                                    // in showDialog.
                                                                    builder.setOnDismissListener((messageDialog, pressedOkButton) -> dialog.dismiss());
                                                                    builder.addButtonOk(de.brilaro.android.core.ui.dialogs.Dialog::dismiss);
                                                                    builder.create().show();
                                                                    // Deletes every incident in the refreshed list,
                                                                    // which is the same list that was submitted.
                                                                    for (CrashIncident incident : incidents) {
                                                                        // sent incidents will be deleted directly
                                                                        onIncidentSent(incident);
                                                                    }
                                                                    return Result.none();
                                                                },
                                                asyncErr -> {
                                                        // On failure the crash dialog stays open and nothing
                                                        // is deleted, so the user can press Send again or
                                                        // Close.
                                                        asyncErr.print();
                                                        DialogBuilderMessage builder = DialogBuilderFactory.getInstance().newDialogBuilderMessage(context);
                                                        builder.setMessage(context.getString(R.string.libwdy1_CrashHandler_sendUnsuccesful));
                                                        builder.addButtonOk(de.brilaro.android.core.ui.dialogs.Dialog::dismiss);
                                                        builder.create().show();
                                                        return Result.none();
                                                    }
                                        );


                                    });

                                return Result.none();
                            });

            }
        });
        // Back cannot close the crash dialog, so the incidents are always resolved through one of
        // the two buttons.
        builder.setCancelable(false);
        return builder.create();
    }

    protected ProgressDialog createProgressDialog(Context context, int progressText) {
        // Horizontal style, so the progress is shown as a bar. The caller decides when to show it.
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getText(progressText));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        return progressDialog;
    }

    /**
     * Android specific data attachments to the crash data collector should be added here. This may be used to
     * attach the view hierarchy or anything others.
     */
    protected void attachOnSubmission(ServiceCrashDataCollector collector, ServiceCrashDataCollector.CrashIncident incident) {

    }

    /**
     * Supplies the dialog's form and turns what the user entered into collector attachments for
     * one incident.
     */
    public interface ContentView {
        View getView();

        void attachCrashData(ServiceCrashDataCollector collector, CrashIncident incident);
    }

    /**
     * A data collector that writes the user's email and message as message.json when the collector
     * runs it.
     */
    public class CollectorUserMessage implements ServiceCrashDataCollector.DataCollector {
        private final String mEMail;
        private final String mMessage;


        public CollectorUserMessage(String email, String message) {
            mEMail = email;
            mMessage = message;
        }

        @Override
        public void collect(CollectorContext context) {
            // Both keys are always written. The message is empty when created from the dialog
            // form.
            JSONObject obj = new JSONObject();
            obj.put("email", mEMail);
            obj.put("msg", mMessage);
            context.write("message.json", obj);
        }
    }

    /**
     * Sends incidents and reports progress as a 0–1 Float. submit yields one Submission per
     * tracking id, and submitOnIgnored reports that the user declined to send.
     */
    public interface CrashSubmissionEngine {
        TaskWithProgress<List<Submission>, Float> submit(ServiceCrashDataCollector collector, List<CrashIncident> incidents);

        TaskWithProgress<String, Float> submitOnIgnored(ServiceCrashDataCollector collector, List<CrashIncident> incidents);
    }

    /**
     * Callbacks for listeners. Both are invoked on the main executor: when the crash dialog
     * appears, and after a successful submission.
     */
    public interface CrashSubmissionListener {
        void onShownException();

        void onCrashSubmitted();
    }

    /**
     * An immutable holder for the id the engine returns. The dialog shows it to the user as a
     * tracking number.
     */
    public static class Submission {
        private final String mId;

        public Submission(String id) {
            mId = id;
        }

        public String getId() {
            return mId;
        }
    }

    /**
     * For dev only
     */
    public static class MockSubmissionEngine implements CrashSubmissionEngine {

        /**
         * Waits 200 ms per incident and returns a single Submission whose id is the current time
         * in milliseconds.
         */
        @Override
        public TaskWithProgress<List<Submission>, Float> submit(ServiceCrashDataCollector collector, final List<CrashIncident> incidents) {
            //simulate a latency
            return TaskWithProgress.create(Exec.inBackground(), Float.class, self -> {
                int cnt = 0;
                for (CrashIncident incident : incidents) {
                    Lang.println("submitting fake {}", incident);
                    Lang.sleep(200, TimeUnit.MILLISECONDS);
                    // Published before the counter is incremented. For 4 incidents the values are
                    // 0, 0.25, 0.5 and 0.75, so 1.0 is never reported. An empty list publishes
                    // nothing and does no division.
                    self.publishProgress(cnt / (float) incidents.size());
                    cnt++;
                }
                List<Submission> submissions = new ArrayList<Submission>();
                submissions.add(new Submission("" + System.currentTimeMillis()));
                return Result.ok(submissions);
            });
        }

        @Override
        public TaskWithProgress<String, Float> submitOnIgnored(ServiceCrashDataCollector collector, List<CrashIncident> incidents) {
            return null;
        }
    }

    private void cleanupCrashes() {
    }


}
