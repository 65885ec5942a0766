/*
 * Shows a splash screen while a project archive is downloaded from a URI on a background thread,
 * then imports it into the workspace, loads it, fetches its requisites and switches to the editor,
 * or falls back to the start screen. The download thread streams the body into a temporary file
 * and reports progress through a callback that posts splash-screen updates to the controller. The
 * result comes back on the download thread into onDownloadResult, which also does the import and
 * load there. startDownload, stopDownload and onDownloadResult coordinate through the monitor of
 * this object, the mDownloader field and the mCBLock flag, so a result arriving while a stop is in
 * progress is dropped.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.project_download;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.View;

import de.brilaro.android.core.app2.WDYActivity;
import de.brilaro.android.core.ui.dialogs.DialogBuilderError;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.android.sourcemanager.DefaultSourceNameProvider;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.dialog.CWInternetErrorCallback;
import de.brilaro.cewe.applib.core.ui.task.AbsUIS;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.applib.core.ui.task.appsetup.UtilAppSetup;
import de.brilaro.cewe.applib.core.ui.views.ViewSplashScreen;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.task.ProjectSpecificsFotowelt;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.core.lang.ProgressCallback;
import de.brilaro.core.log.Log;
import de.brilaro.http.HTTPException;
import de.brilaro.httpclient.HTTPErr;
import de.brilaro.httpclient.HTTPRequestBuilder;
import de.brilaro.httpclient.HTTPResponse;
import de.brilaro.httpclient.HttpResponseStreamConsumer;
import de.brilaro.httpclient.Method;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import std.Err;
import std.None;
import std.Optional;
import std.Result;

/**
 * A UI state whose only view is the splash screen; the download starts when the state appears and
 * is stopped on pause or when the state is released.
 */
public class UIS_WaitForDownload<UICtrl extends UIController<?>, Activity extends WDYActivity> extends AbsUIS<UICtrl, Activity> {


    /**
     * Step taken once a downloaded project has been imported and loaded successfully.
     */
    public interface OpenProject {
        public void createEditorAndOpen(CWProject project);
    }

    /**
     * Downloads one URI into a new temp file and hands the file, or the failure, to the result
     * callback unless the thread was interrupted.
     */
    static class MyDownloadRunnable implements Runnable {
        public interface ResultCallback {
            /**
             * cwx may be a partial file or null when err is set.
             */
            public void onDownloadResult(URI downloadURI, File cwx, Throwable err);
        }
        URI mDownloadURI;
        ResultCallback mResultCallback;
        ProgressCallback<Float> mProgress;
        public MyDownloadRunnable(URI uri, ResultCallback callback, ProgressCallback<Float> progress){
            mDownloadURI = uri;
            mResultCallback = callback;
            mProgress = progress;
        }
        @Override
        public void run() {
            // Naming the thread after the URI makes the download identifiable in thread dumps and
            // logs.
            Thread.currentThread().setName("download "+mDownloadURI.toString());
            Throwable err = null;
            File f = null;
            try {
                f = File.createTempFile(UUID.randomUUID().toString(), ".cwx");
                try(FileOutputStream os = new FileOutputStream(f)) {
                    Result<HTTPResponse<None>, HTTPErr> result =
                            new HTTPRequestBuilder()
                                    .setURL(mDownloadURI.toString())
                                    .setMethod(Method.GET)
                                    .prepare()
                                    .execute(new HttpResponseStreamConsumer<None>() {
                                        @Override
                                        public None onConsume(HTTPResponse<None> httpResponse, InputStream inputStream) throws IOException {
                                            // A non-200 response is left unread; the code check
                                            // after execute turns it into an HTTPException.
                                            if(httpResponse.getCode()!=200) {
                                                return None.NIL;
                                            }
                                            // The size stays -1 when the header is missing, empty
                                            // or not numeric, which selects indeterminate progress
                                            // below.
                                            long size = -1;
                                            List<String> contentSize = httpResponse.getResponseHeaders().get("Content-Length");
                                            if(contentSize != null && contentSize.size()>0) {
                                                try {
                                                    long s = Long.parseLong(contentSize.get(0));
                                                    size = s;
                                                } catch (NumberFormatException e) {
                                                    //a non numeric length is treated as unknown
                                                }
                                            }
                                            long read = 0;
                                            if(size <= 0) {
                                                //this indicates, that we are indeterminate
                                                if(mProgress!=null) {
                                                    mProgress.notifyProgress(-1f);
                                                }
                                            }
                                            byte[] buffer = new byte[1024];
                                            int numRead = 0;
                                            // Loops until read returns -1; the final pass writes
                                            // nothing but still reports progress.
                                            while(numRead >= 0) {
                                                numRead  = inputStream.read(buffer, 0, buffer.length);
                                                if(numRead > 0) {
                                                    read+=numRead;
                                                    os.write(buffer, 0, numRead);
                                                }
                                                // Progress is the fraction read so far, e.g. 1024
                                                // bytes of a 4096-byte body gives 0.25.
                                                if(size > 0) {
                                                    //this indicates, that we are determinate
                                                    if(mProgress!=null) {
                                                        mProgress.notifyProgress((float)(read * 1.0 / size));
                                                    }
                                                }
                                            }
                                            return None.NIL;
                                        }
                                    });



                    // A transport error takes precedence; otherwise the status code is checked
                    // again, because the consumer returns normally for non-200 responses.
                    if(result.hasErr()) {
                        HTTPErr httpErr = result.getErr();
                        err = httpErr.asException();
                    } else {
                        if(result.get().getCode()!=200) {
                            err = new HTTPException("Response code: "+result.get().getCode());
                        }
                    }
                }

            } catch (Throwable e) {
                // Any failure, including temp-file creation or a write error, is passed to the
                // callback instead of escaping the thread.
                err = e;
            }
            // An interrupted download is abandoned silently, with no callback; stopDownload relies
            // on this when it cancels.
            if(Thread.currentThread().isInterrupted()) {
                return;
            }
            if(mResultCallback!=null) {
                //OptionalNotifyProgress
                if(mProgress!=null) {
                    //this indicates, that we are indeterminate
                    //to remove a strange last progress
                    mProgress.notifyProgress(-1f);
                }
                // The callback runs on this download thread, not on the controller.
                mResultCallback.onDownloadResult(mDownloadURI, f, err);
            }
        }
    }

    /**
     * Set while stopDownload is interrupting and joining, so a result delivered during that window
     * is discarded by onDownloadResult.
     */
    AtomicBoolean mCBLock = new AtomicBoolean(false);
    /**
     * The running download thread, or null; guarded by the monitor of this object.
     */
    Thread mDownloader;
    ViewSplashScreen mSplashScreen;
    /**
     * Runs on the download thread: requisites are fetched there, and only the state switch is
     * posted to the controller.
     */
    OpenProject mNextUIS = new OpenProject() {

        @Override
        public void createEditorAndOpen(CWProject project) {
            ProjectSpecificsFotowelt projectSpecificsFotowelt = new ProjectSpecificsFotowelt();

            try {
                projectSpecificsFotowelt.downloadRequisites((de.brilaro.cewe.cewefotowelt.ui.UIController) getController(), project);
                getController().post(()->{
                    projectSpecificsFotowelt.switchToUIS(UIStates.UIDirection.Forward, (de.brilaro.cewe.cewefotowelt.ui.UIController) getController(), "editorForDL",
                            project,false);
                });

            } catch (Exception e) {
                // Any failure while fetching requisites leads to the start screen instead of the
                // editor.
                Log.e(getClass(), "DLing requisites failed - going to StartScreen: " + mDownloadURI.toString(), e);
                getController().post(()->{
                    ProjectSpecifics.switchToUISStart(UIStates.UIDirection.Forward, (UIController<?>) mController, "startAfterRequisites");
                });
            }
        }
    };

    URI mDownloadURI;
    /**
     * Shared with every download thread started here; a negative value means indeterminate.
     */
    ProgressCallback<Float> mProgress;

    /**
     * Builds the splash screen with indeterminate progress; the download itself does not start
     * until onAppear.
     */
    public UIS_WaitForDownload(UICtrl controller, URI downloadURI, View... excludedViews) throws SwitchingException {
        super(controller, "UIS_WaitForDownload", excludedViews);
        mDownloadURI = downloadURI;
        mSplashScreen = new ViewSplashScreen(controller.getContext());
        mSplashScreen.setIndeterminateProgress(R.string.pm_wait_loadingprojects);
        mProgress = new ProgressCallback<Float>() {
            @Override
            public void notifyProgress(Float aFloat) {
                // Progress is reported from the download thread, so view updates are posted to the
                // controller.
                getController().post(()->{
                    if(aFloat < 0 ) {
                        mSplashScreen.setIndeterminateProgress(R.string.pm_wait_loadingprojects);
                    } else {
                        mSplashScreen.setProgress(getContext().getResources().getString(R.string.pm_wait_loadingprojects), aFloat);
                    }

                });
                return;
            }

            @Override
            public void interrupt() {

            }

            @Override
            public boolean isInterrupted() {
                return false;
            }
        };
        addView(mSplashScreen);
        UtilAppSetup.trackCurrentLoadingScreenState();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // The splash screen fills the whole area of this state.
        mSplashScreen.layout(l, t, r, b);
        return;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mSplashScreen.measure(widthMeasureSpec, heightMeasureSpec);
        return;
    }

    @Override
    protected boolean releasePriorStateChange(Runnable finisher) {
        // Cancels any running download before the state is left.
        stopDownload();
        return false;
    }

    protected void startDownload(URI downloadURI) {
        // Stops and joins any earlier download first, so at most one downloader is tracked.
        stopDownload();
        synchronized (this) {
            mDownloader = new Thread(new MyDownloadRunnable(downloadURI, this::onDownloadResult, mProgress));
            mDownloader.start();
        }
    }

    protected void stopDownload() {
        // The thread is read under the lock, but joined outside it, because onDownloadResult
        // synchronizes on this object on that same thread and would otherwise block forever.
        Thread toStop = null;
        synchronized (this) {
            toStop = mDownloader;
            if(toStop == null) {
                return;
            }
            mCBLock.set(true);
        }
        try {
            toStop.interrupt();
            try {
                toStop.join();
            } catch (InterruptedException ex) {
                // Interruption of the stopping thread is rethrown unchecked; mCBLock is still
                // reset by the finally block.
                throw new RuntimeException(ex);
            }
            synchronized (this) {
                // The field is cleared only if it still refers to the thread just joined.
                if(toStop == mDownloader) {
                    mDownloader = null;
                }
            }
        } finally {
            mCBLock.set(false);
        }
    }

    /**
     * Called on the download thread with the downloaded file or the error.
     */
    protected void onDownloadResult(URI downloadURI, File cwx, Throwable err) {
        OpenProject nextUIS = null;
        synchronized (this) {
            // The download has ended either way, so the field is cleared even when the result is
            // discarded.
            mDownloader = null;
            if(mCBLock.get()) {
                return;
            }
            nextUIS = mNextUIS;
        }
        if(err!=null) {
            getController().post(new Runnable() {
                @Override
                public void run() {
                    // The error dialog offers a retry, which restarts the download of the same
                    // URI, or a close action, which goes to the start screen.
                    Dlg.fixShowError(mContext, new Err<Throwable>(err, err), new Runnable() {
                        @Override
                        public void run() {
                            startDownload(downloadURI);
                        }
                    }, new DialogBuilderError.RunClose() {
                        @Override
                        public void run(boolean b) {
                            Log.e(getClass(), "Download failed - going to StartScreen: " + downloadURI.toString());
                            ProjectSpecifics.switchToUISStart(UIStates.UIDirection.Forward, (UIController<?>) mController, "startAfterFailedDL");
                        }
                    }, Optional.some(new DefaultSourceNameProvider()), Optional.some(new CWInternetErrorCallback()));
                }
            });
            return;
        }
        // Each check lets a stop that arrives during import end this work without switching state.
        if(Thread.currentThread().isInterrupted()) {
            return;
        }
        // Only the first imported name is loaded; an empty list falls through to the start screen.
        List<String> imported = getController().getWorkspace().importArchive(cwx);
        if(Thread.currentThread().isInterrupted()) {
            return;
        }
        if(imported.size() > 0) {
            Result<CWProject, ?> loaded = getController().getWorkspace().load(imported.get(0));
            if(loaded.isOk()) {
                nextUIS.createEditorAndOpen(loaded.get());
                return;
            }
            // An archive that imported but failed to load is removed from the workspace before
            // falling back.
            getController().getWorkspace().remove(imported.get(0));
        }
        getController().post(new Runnable() {
            @Override
            public void run() {
                Log.e(getClass(), "Import failed - going to StartScreen: " + downloadURI.toString());
                ProjectSpecifics.switchToUISStart(UIStates.UIDirection.Forward, (UIController<?>) mController, "startAfterFailedImport");
            }
        });
    }

    @Override
    protected synchronized void onAppear() {
        super.onAppear();
        if(mDownloader == null) {
            startDownload(mDownloadURI);
        }
    }

    @Override
    public void activityOnResume() {
        super.activityOnResume();

    }

    @Override
    public void activityOnPause() {
        super.activityOnPause();
        // Pausing cancels the download; the join runs off the UI thread.
        new Thread(this::stopDownload).start();
    }

    @Override
    public int getScreenOrientation() {
        // The device's user orientation setting is followed on this screen.
        return ActivityInfo.SCREEN_ORIENTATION_USER;
    }

    @Override
    protected void goBackUpAction() {
    }

    @Override
    protected void goBackToPriorUIState() {

    }
}
