/*
 * Shows a two-column details panel for one workspace project, with a preview image on the left and
 * a text block with action rows on the right. setProject records the selection in mCurrent on the
 * caller's thread, then starts a background Task that waits for the previous Task and fills
 * Options and Preview. Both inner helpers build their views through UIController.asyncViewInit,
 * mark themselves loaded on the main thread, and make the loading Task wait until then. Preview
 * also waits for onMeasure to flag a loaded preview frame with a real height, so the image is
 * requested at the image view's measured size. Every view change goes through post to the main
 * looper, and each action row reads mCurrent under the outer lock and runs behind one shared
 * DebounceLock.
 */
package de.brilaro.cewe.applib.core.ui.task.workspace;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.UtilBitmap;

import de.brilaro.android.core.ui.TextRes;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.DialogBuilderFactory;
import de.brilaro.android.core.ui.dialogs.WaitingDialog;
import de.brilaro.android.core.ui.dialogs.WaitingView;
import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.android.core.ui.lifecycle.ViewPleaseWait;
import de.brilaro.android.sourcemanager.SM;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.ProductData;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.analytics.Tracking;
import de.brilaro.cewe.applib.core.analytics.logging.ActionType;
import de.brilaro.cewe.applib.core.analytics.logging.TrackingAction;
import de.brilaro.cewe.applib.core.analytics.logging.actions.IssueAction;
import de.brilaro.cewe.applib.core.project.PhotoworldProjectType;
import de.brilaro.cewe.applib.core.service.projects.ServiceProjects;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.dialog.UtilDialog;
import de.brilaro.cewe.applib.core.ui.task.AbsUIS;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.applib.core.ui.task.startscreen.views.SplitView23;
import de.brilaro.cewe.applib.core.utils.DebounceLock;
import de.brilaro.cewe.applib.core.utils.UtilGlossMat;
import de.brilaro.cewe.applib.core.utils.UtilsBitmap;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.project.CWWorkspace;
import de.brilaro.cewe.project.DTPhotoPaperType;
import de.brilaro.cewe.project.DTPhotoPaperType.PhotoPaperType;
import de.brilaro.cewe.project.DTRemoteProjectId;
import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.core.log.Log;
import de.brilaro.projectmanager.meta.DTProjectType;
import de.brilaro.wdg.android.AndroidBitmap;
import de.brilaro.wdg.android.AndroidGraphics;

import java.text.SimpleDateFormat;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.LoggerFactory;

import std.Err;
import std.Lang;
import std.Optional;
import std.Result;
import std.concurrent.AsyncErr;
import std.concurrent.Exec;
import std.concurrent.Task;
import std.datasource.DTO;
import std.datasource.DataSource;
import std.datasource.DataSourcePool;
import std.datasource.VFS;
import std.datasource.abstractions.dao.DTDisplayName;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;

public class ViewProjectDetails extends SplitView23
{
    /**
     * Fallback drawable for loadProjectPreviewOrError when the caller passes 0 as the
     * missing-image resource.
     */
    public static final int DEFAULT_IMAGE_MISSING_RESOURCE = R.drawable.ic_crop_original_black_48dp;
    /**
     * Snapshot of the selected project; null means nothing is selected. It is replaced as a whole,
     * and readers copy the reference under the lock on this view.
     */
    CurrentData mCurrent;
    /**
     * Date format built during the Options view setup from a string resource; it is handed to the
     * restore action.
     */
    SimpleDateFormat mSdf;
    /**
     * Most recent loading task. It starts as a task built from an empty result, so the first
     * setProject call always has a predecessor to await.
     */
    Task mSetProject = Task.create(Result.none());

    /**
     * Bound to the main looper, so runnables from the background loading task reach the UI thread.
     */
    Handler      mHandler  = new Handler(Looper.getMainLooper());
    /**
     * Becomes true once onMeasure sees a positive height after the preview has loaded; in this
     * class it is never set back to false. isMeasured blocks on this object's monitor until then.
     */
    AtomicBoolean mMeasured = new AtomicBoolean(false);

    /**
     * Shared by all action rows, so only one project action can start at a time; most rows release
     * it after a 500 ms delay.
     */
    protected DebounceLock mDebounceLock = new DebounceLock();

    UIController         mController;
    SplitView23          mColumns;
    ServiceProjects      mServiceProjects;
    CWWorkspace          mWorkspace;
    WaitingView          mWaitingView;
    Preview              mPreview;
    IOptions             mOptions;

    /**
     * Gets the workspace from the project service, applies the column ratio, and adds a waiting
     * overlay that starts hidden. Preview and Options are created under this view's lock, and
     * their asynchronous setup later posts back to it to attach their layouts.
     */
    public ViewProjectDetails(UIController controller, ServiceProjects serviceProjects)
    {
        super(controller.getContext());
        mController = controller;
        mColumns = this;
        mServiceProjects = serviceProjects;

        mWorkspace = serviceProjects.getWorkspace();
        setSplitRatio();

        mWaitingView = new WaitingView(getContext());
        addView(mWaitingView);

        hideWait();

        synchronized(this)
        {
            mPreview = new Preview();
            mPreview.setImageMissingResource(R.drawable.ic_crop_original_black_48dp);
            mOptions = createOptions();
        }
    }

    /**
     * Drops the selection reference directly, without interrupting the loading task the way
     * setProject(null) does.
     */
    protected void resetCurrent() {
        mCurrent = null;
    }

    protected void showWait(){
        mWaitingView.showWait();
    }

    protected void hideWait()
    {
        mWaitingView.hideWait();
    }

    /**
     * Landscape tablets split the columns 3:2; every other screen splits them 1:1. It runs again
     * on each configuration change, so rotation updates the ratio.
     */
    private void setSplitRatio()
    {
        if(isLandscapeTablet())
        {
            mColumns.setSplitRatio(3,2);
        }
        else
        {
            mColumns.setSplitRatio(1,1);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        setSplitRatio();
    }

    /**
     * Landscape is decided by comparing raw pixel width and height instead of reading the
     * orientation configuration.
     */
    private boolean isLandscapeTablet()
    {
        return getResources().getDisplayMetrics().widthPixels > getResources().getDisplayMetrics().heightPixels && UIProperties.IsScreenTablet();
    }

    protected UIController getController()
    {
        return mController;
    }

    /**
     * True only after Preview has attached its layout and its image frame has a measured height
     * above zero; onMeasure uses it to decide when preview loading may go on.
     */
    protected boolean allLoaded() {
        return  mPreview.mLoaded.get() && mPreview.mImageFrame != null && mPreview.mImageFrame.getMeasuredHeight() > 0;
    }

    /**
     * Online projects are recognised by the prefix of their data source id; setProject applies the
     * same test to the project's Id.
     */
    public static boolean isOnlineProject(DTO projectDTO){
        return projectDTO.getDataSourceId().startsWith("cmp-only-project");
    }

    /**
     * Synchronized so that mCurrent and mSetProject change together. An unchanged non-null id
     * returns early, as does a null id when nothing is selected. Any other call interrupts the
     * running load before the new one starts, so a null dto clears the panel.
     */
    public synchronized void setProject(final DTO dto){
        Id projectId;

        if(dto != null){
            projectId = dto.get(DTId.class).get();
        } else {
            projectId = null;
        }

        //nothing changed for mCurrent -> so stop
        if(mCurrent != null && projectId != null && projectId.equals(mCurrent.projectId)) {
            return;
        }
        //Do we have to reset?
        if(projectId == null && mCurrent == null) {
            return;
        }
        //We have a new project and we have to interrupt all set project request
        mSetProject.interrupt();
        if(projectId != null) {
            //check if project is remote -> if remote build data for class with other constructor
            CurrentData newCurrentData = new CurrentData();
            newCurrentData.projectDTO = dto; //always set
            newCurrentData.projectId = projectId;

            // For a local project the id's last segment is the workspace project id used by open,
            // delete, clone and snapshots, and the remote id is kept only when non-empty. For an
            // online project the first segment is the remote id used by download and delete.
            if(! projectId.getDataSourceId().startsWith("cmp-only-project")) {
                newCurrentData.primaryId = projectId.getLastSegment();
                newCurrentData.secondaryId = dto.get(DTRemoteProjectId.class).get("");
                // An empty remote id is stored as null, so a missing value and an empty one look
                // the same to later code.
                if(newCurrentData.secondaryId.isEmpty()) {
                    newCurrentData.secondaryId = null;
                }
                newCurrentData.online = false;
            } else {
                newCurrentData.primaryId = projectId.getSegment(0);
                newCurrentData.secondaryId = projectId.getLastSegment();
                newCurrentData.online = true;
            }
            // mCurrent is updated before the background task runs, so click handlers already act
            // on the new project while the views still show the old one.
            mCurrent = newCurrentData;
        } else {
            //no project given -> this is equal to a reset
            mCurrent = null;
        }
        // The new task first waits for the previous one, so two loads never write to the views at
        // the same time. Only an interruption of the new task itself ends it as interrupted. As a
        // result, a chain of quick selections collapses into interrupted results for the
        // superseded tasks instead of stacking up view updates, and the latest one still loads.
        final Task taskToCheck = mSetProject;
        mSetProject = Task.create(Exec.inBackground(), ()->{
           try {
               final Result taskResult = taskToCheck.await();
               // Only an interrupted predecessor gets its error logged; other failures of the
               // previous load are ignored and this load goes on.
               if(taskResult.hasErr() && ((AsyncErr) taskResult.getErr()).getType() == AsyncErr.AsyncErrType.Interrupted) {
                   taskResult.logErr();
               }
               // An interruption of this task while it waits clears the thread's flag; await()
               // then reports it with an InterruptedException as cause.
               if(Thread.currentThread().isInterrupted() || (taskResult.hasErr()
                       && ((AsyncErr) taskResult.getErr()).getCauseThrowable().asNullable() instanceof InterruptedException)) {
                   return Result.err(new AsyncErr(AsyncErr.AsyncErrType.Interrupted, new InterruptedException()));
               }

               // Options runs before Preview. Either may throw InterruptedException while waiting
               // for its views, the measure pass or the image load, which ends this run with an
               // interrupted result.
               try {
                   mOptions.setProject(dto);
                   mPreview.setProject(dto);
               } catch (InterruptedException ex) {
                   ex.printStackTrace();
                   return Result.err(new AsyncErr(AsyncErr.AsyncErrType.Interrupted, ex));
               }
           } catch (Throwable th) {
               th.printStackTrace();
               throw th;
           }
           return Result.none();
        });
    }

    /**
     * Sends every runnable straight to the main-looper handler, so posted work runs even while
     * this view is detached. Handler.post returns false only when the looper can no longer take
     * messages; this turns that into an exception, so the method returns true whenever it returns.
     */
    @Override
    public boolean post(Runnable runnable) {
        final boolean result = mHandler.post(runnable);
        if (!result) {
            throw new RuntimeException();
        }
        return result;
    }

    /**
     * Preview loading is blocked in isMeasured until this fires. allLoaded is read before
     * super.onMeasure, so the frame must already have had a height from an earlier pass. The flag
     * is set under its monitor and the waiters are woken only on the first qualifying pass.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {

        // remember whether everything was loaded before this measure pass
        final boolean isLoaded = allLoaded();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if(MeasureSpec.getSize(heightMeasureSpec) > 0 && isLoaded && ! mMeasured.get()) {
            synchronized (mMeasured) {
                mMeasured.set(true);
                mMeasured.notifyAll();
            }
        }
    }

    /**
     * Returns at once once the flag is set; otherwise it waits in a loop on the flag's monitor,
     * which guards against spurious wakeups. Interrupting the waiting thread ends the wait with
     * InterruptedException.
     */
    protected void isMeasured()  throws InterruptedException {
        if(mMeasured.get()) {
            return;
        }
        synchronized (mMeasured) {
            while (!mMeasured.get()) {
                mMeasured.wait();
            }
        }
    }


    /* to override the layout of project details */
    protected IOptions createOptions()
    {
        return new Options(true);
    }

    /**
     * The editor receives a callback that releases the debounce lock 500 ms after it completes, so
     * open actions do not overlap.
     */
    private void openEditor(CurrentData currentData)
    {
        ((AbsUIS)mController.getCurrentUIS()).openWorkspaceProject(mWorkspace, currentData.primaryId, () ->mDebounceLock.unlockDelayed(500));
    }

    /**
     * Online projects load their preview through ViewProjectRemote using the remote id. Local
     * projects open the project's data source, read the teaser image from the extra-image folder
     * through a pool that uses the shared VFS cache, and scale it to w by h. The data source is
     * destroyed in every case; failures are logged with the project id and rethrown.
     */
    public static IBitmap loadProjectPreview(DTO project, ServiceProjects serviceProjects, int w, int h)
            throws Exception
    {
        if (isOnlineProject(project)){
            final String remoteId = project.get(DTId.class).get().getSegment(0);
            return ViewProjectRemote.loadPreview(serviceProjects, remoteId);
        } else {
            final String projectID = project.get(DTId.class).get().getLastSegment();
            final DataSource dataSource = serviceProjects.getWorkspace().loadProjectDataSource(projectID, false).get();
            try {
                final DataSourcePool dsp = DataSourcePool.create(dataSource);
                dsp.setCache(VFS.getCache());

                final Path path = Path.create(CWProject.EXTRA_IMAGE_FOLDER_ID, CWProject.EXTRA_IMAGE_TEASER_ID);

                return AndroidGraphics.getInstance().meetImage(dsp,
                        path.toId("data" + projectID), w, h, System.currentTimeMillis());
            } catch (Throwable th) {
                // Interrupt.rethrow gets the throwable first, before it is logged as an ordinary
                // preview failure.
                Interrupt.rethrow(th);
                Log.e(ViewProjectDetails.class, "Failed to load preview for " + projectID, th);
                throw th;
            } finally {
                Lang.destroy(dataSource);
            }
        }
    }

    /**
     * Returns the project preview or, on any failure except interruption, a gray-tinted copy of
     * the missing-image drawable. outIsPreview, when given, tells the caller which of the two came
     * back. An interruption that happens during the load still ends in InterruptedException, so
     * the caller never posts a bitmap for a superseded selection.
     */
    public static Bitmap loadProjectPreviewOrError(Context context, DTO projectSet, ServiceProjects serviceProjects, int previewWidth, int previewHeight, int imageMissingResource, AtomicBoolean outIsPreview) throws InterruptedException
    {
        try {
            IBitmap bitmap = loadProjectPreview(projectSet, serviceProjects, previewWidth, previewHeight);

            if(Thread.currentThread().isInterrupted()) {
                throw new InterruptedException();
            }

            if(outIsPreview != null) {
                outIsPreview.set(true);
            }
            return ((AndroidBitmap) bitmap).unwrap();
        } catch (InterruptedException e) {
            //rethrow
            throw e;
        } catch (Throwable th) {
            if(outIsPreview != null) {
                outIsPreview.set(false);
            }
            // With imageMissingResource 0, R.drawable.ic_crop_original_black_48dp is decoded
            // instead.
            if (imageMissingResource == 0) {
                imageMissingResource = ViewProjectDetails.DEFAULT_IMAGE_MISSING_RESOURCE;
            }
            // decodeResource may return null, for example for resources it cannot decode as a
            // bitmap; the null skips the tint and is returned as the result.
            Bitmap errorPreview = BitmapFactory.decodeResource(context.getResources(), imageMissingResource);
            if (errorPreview != null)
            {
                // The tint is applied to a copy of the decoded bitmap, not to the decoded bitmap
                // itself; 0xFFCCCCCC with SRC_ATOP draws opaque light gray over the icon's visible
                // pixels only.
                IBitmap fallbackPreview = UtilBitmap.copy(AndroidBitmap.wrap(errorPreview));
                errorPreview = ((AndroidBitmap) fallbackPreview).unwrap();
                UtilsBitmap.tint(errorPreview, PorterDuff.Mode.SRC_ATOP, 0xFFCCCCCC);
            }

            if(Thread.currentThread().isInterrupted()) {
                throw new InterruptedException();
            }
            return errorPreview;
        }
    }

    /**
     * Right-column base: builds the text block and options container off the main thread, then
     * attaches it on the main thread and sets mLoaded. Subclasses fill in the rows through
     * createOptions and can add a third text line through fillTextLine3Layout.
     */
    public abstract class OptionsBase implements IOptions
    {
        protected ViewGroup mMainLayout;
        protected ViewGroup mOptionsLayout;

        protected ViewGroup mTexts;
        protected TextView mTextLine1;
        protected TextView mTextLine2;
        protected LinearLayout mTextLine3Layout;

        /**
         * Set to true in a finally block after the layout is attached, so waiters in isLoaded wake
         * even if attaching throws.
         */
        protected AtomicBoolean mLoaded = new AtomicBoolean(false);

        protected OptionsBase()
        {
            // Inside this lambda, this refers to the OptionsBase instance, so the synchronized
            // blocks here lock the same object that Options.setProject locks when it posts view
            // updates.
            UIController.asyncViewInit(() ->{
                SimpleDateFormat tmp;
                try
                {
                    tmp = new SimpleDateFormat(getContext().getString(R.string.pm_tile_lastsavedat_datepattern));
                } catch (IllegalArgumentException ex) {
                    LoggerFactory.getLogger(getClass()).error("the date pattern is wrong: " + getContext().getString(R.string.pm_tile_lastsavedat_datepattern));
                    tmp = new SimpleDateFormat();
                }

                mSdf = tmp;

                synchronized (this)
                {
                    mMainLayout = (ViewGroup) LayoutInflater.from(ViewProjectDetails.this.getContext()).inflate(R.layout.project_details_options, null);
                    mOptionsLayout = mMainLayout.findViewById(R.id.options_layout);
                    mTexts = mMainLayout.findViewById(R.id.texts);
                    mTextLine1 = mTexts.findViewById(R.id.text_line1);
                    mTextLine2 = mTexts.findViewById(R.id.text_line2);
                    mTextLine3Layout = mTexts.findViewById(R.id.text_line3_layout);

                    mTextLine1.setText("");
                    mTextLine2.setText("");
                    // Tablets use the medium text style and other devices the small one; option
                    // rows apply the same rule.
                    mTextLine1.setTextAppearance(getContext(), (UIProperties.IsScreenTablet() ? R.style.TextAppearance_Medium : R.style.TextAppearance_Small));
                    mTextLine2.setTextAppearance(getContext(), (UIProperties.IsScreenTablet() ? R.style.TextAppearance_Medium : R.style.TextAppearance_Small));

                    // This calls the OptionsBase hook, not the outer
                    // ViewProjectDetails.createOptions; the subclass rows are built only after the
                    // containers above exist.
                    createOptions();
                    fillTextLine3Layout(mTextLine3Layout);
                }
                post(() ->
                {
                    synchronized (this)
                    {
                        try
                        {
                            setRightSideContent(mMainLayout, 1);
                        } finally
                        {
                            synchronized (mLoaded)
                            {
                                this.mLoaded.set(true);
                                this.mLoaded.notifyAll();
                            }
                        }
                    }
                });
            });
        }

        /**
         * Blocks the loading task until the right column has been attached; interrupting the
         * waiting thread ends the wait with InterruptedException.
         */
        protected void isLoaded() throws InterruptedException {
            if(mLoaded.get()) {
                return;
            }
            synchronized (mLoaded) {
                while(! mLoaded.get()) {
                    mLoaded.wait();
                }
            }
        }

        /**
         * The confirmation text names the project and differs for online projects. mCurrent is
         * read once, so the dialog and the deletion act on the project selected at click time even
         * if the selection changes while the dialog is open. Choosing No only dismisses the
         * dialog.
         */
        void onClickDelete(View v)
        {
            mDebounceLock.tryDebounced(500, () ->
            {
                final CurrentData currentValues;
                synchronized(ViewProjectDetails.this)
                {
                    currentValues = mCurrent;
                }
                if(currentValues == null)
                {
                    return;
                }
                final String projectName = currentValues.projectDTO.get(DTDisplayName.class, "");
                final String someMessage;
                if (currentValues.online)
                {
                    someMessage = getContext().getString(R.string.pm_msg_reallydelete_on_cewe_myphotos, projectName);
                }
                else
                {
                    someMessage = getContext().getString(R.string.pm_msg_reallydelete, projectName);
                }
                DialogBuilderFactory.showNoYesDialog(getContext(), null, TextRes.from(someMessage),Dialog::dismiss,
                        (dialog) ->
                        {
                            dialog.dismiss();
                            // For an online project primaryId holds the remote id, so the same
                            // call is used for both kinds of project.
                            mServiceProjects.delete(currentValues.primaryId, true);
                            parentCloseView();
                        });
            });
        }

        /**
         * Hook for subclasses to add content to the third text line.
         */
        protected void fillTextLine3Layout(LinearLayout line3Layout){}

        protected void setTextLine1(CharSequence content){
            mTextLine1.setText(content);
        }

        protected void setTextLine2(CharSequence content){
            mTextLine2.setText(content);
        }

        /**
         * Inflates one row and returns it at once; its setup is posted to the main thread. Each
         * row is added hidden (GONE) and only shows once setProject makes it visible. Without an
         * info listener the info button becomes INVISIBLE, so it still takes up its space and rows
         * stay aligned.
         */
        protected View option(String title, OnClickListener onOptionClick, OnClickListener onInfoButtonClick)
        {
            ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(ViewProjectDetails.this.getContext())
                    .inflate(R.layout.project_details_option, null);
            // Locking the row here and again in the posted runnable keeps the runnable from
            // configuring the row while this thread is still inside the block.
            synchronized (viewGroup)
            {
                TextView tv = viewGroup.findViewById(R.id.option_text);
                View btn = viewGroup.findViewById(R.id.info_button);

                post(() ->
                {
                    synchronized (viewGroup)
                    {
                        viewGroup.setVisibility(View.GONE);
                        mOptionsLayout.addView(viewGroup);
                        viewGroup.setOnClickListener(onOptionClick);
                        tv.setText(title);
                        tv.setTextAppearance(getContext(), (UIProperties.IsScreenTablet() ? R.style.TextAppearance_Medium : R.style.TextAppearance_Small));
                        tv.setTextColor(getContext().getResources().getColor(R.color.href));
                        if (onInfoButtonClick != null) {
                            btn.setOnClickListener(onInfoButtonClick);
                        } else {
                            btn.setVisibility(View.INVISIBLE);
                        }
                    }
                });
                return viewGroup;
            }
        }

        /**
         * Resolves the string resource and delegates to the String overload.
         */
        protected View option(int titleId, OnClickListener onOptionClick, OnClickListener onInfoButtonClick)
        {
            return option(ViewProjectDetails.this.getContext().getResources().getString(titleId), onOptionClick, onInfoButtonClick);
        }

        /**
         * Creates the option entries; called from the asynchronous view initialisation.
         */
        protected abstract void createOptions();
    }


    /**
     * Default right column with eight rows: open, duplicate, delete, restore, export, upload,
     * rename and download. Which rows show depends on whether the project is online, its snapshot
     * count, whether the SourceCWCloud source exists, and the renaming flag.
     */
    protected class Options extends OptionsBase
    {
        private View mOptionOpen;
        private View mOptionDuplicate;
        private View mOptionUpload;
        private View mOptionDelete;
        private View mOptionRestore;
        private View mOptionExport;
        private View mOptionRename;
        private View mOptionDownload;
        private boolean mRenamingAllowed;

        Options(boolean renamingAllowed)
        {
            super();
            mRenamingAllowed = renamingAllowed;
        }

        @Override
        protected void createOptions()
        {
            // Clears rows from an earlier build, so calling this again does not leave duplicate
            // entries.
            if(mOptionsLayout != null)
            {
                mOptionsLayout.removeAllViews();
            }

            mOptionOpen = this.option(R.string.open, this::onClickOpen, null);
            mOptionDuplicate = this.option(R.string.duplicate_project, this::onClickDuplicate, null);
            mOptionDelete = this.option(R.string.editor_contextmenu_delete, this::onClickDelete, null);
            mOptionRestore = this.option(R.string.pm_action_restore, this::onClickRestore, null);
            mOptionExport = this.option(R.string.pm_action_export, this::onClickExport, null);
            mOptionUpload = this.option(R.string.online_projects_upload, this::onClickUpload, null);
            mOptionRename = this.option(R.string.pm_action_rename, this::onClickRename, null);
            mOptionDownload = this.option(R.string.online_projects_download, this::onClickDownload, null);
        }

        /**
         * Runs on the loading task. It first posts a reset that blanks both text lines and hides
         * every row, then computes the new state in the background and posts it. Interruption sets
         * the local flag, so posted runnables that have not run yet leave the views alone. A null
         * mCurrent, as after setProject(null), stops after the reset.
         */
        @Override
        public void setProject(DTO projectDTO) throws InterruptedException
        {
            final AtomicBoolean interrupted = new AtomicBoolean(false);
            try {
                isLoaded();
                post(() -> {
                    synchronized (this) {
                        if(interrupted.get()) {
                            return;
                        }
                        setTextLine1(null);
                        setTextLine2(null);
                        mOptionExport.setVisibility(GONE);
                        mOptionRestore.setVisibility(GONE);
                        mOptionDelete.setVisibility(GONE);
                        mOptionDuplicate.setVisibility(GONE);
                        mOptionOpen.setVisibility(GONE);
                        mOptionUpload.setVisibility(GONE);
                        mOptionRename.setVisibility(GONE);
                        mOptionDownload.setVisibility(GONE);
                    }
                });

                if (Thread.currentThread().isInterrupted()) {
                    throw new InterruptedException();
                }

                // Row visibility follows mCurrent, while the texts come from the projectDTO
                // argument; setProject sets both from the same dto.
                final CurrentData currentValues;
                synchronized (ViewProjectDetails.this) {
                    currentValues = mCurrent;
                }

                if (currentValues == null) {
                    return;
                }

                // Example: an online project shows only delete and download. A local project with
                // three snapshots, a SourceCWCloud source and renaming allowed shows every row
                // except download.
                final int openV = (currentValues.online ? GONE : View.VISIBLE);
                final int duplicateV = (currentValues.online ? GONE : View.VISIBLE);
                final int exportV = (currentValues.online ? GONE : View.VISIBLE);
                final int uploadV = (currentValues.online || !SM.get().getSourceBySourceId("SourceCWCloud").isPresent() ? GONE : View.VISIBLE);
                final int renameV = (!currentValues.online && mRenamingAllowed) ? View.VISIBLE : GONE;
                final int downloadV = (currentValues.online ? View.VISIBLE : GONE);

                final String displayName = projectDTO.get(DTDisplayName.class, "");
                // An empty display name is shown as the unnamed-project title.
                final String projectName = displayName.isEmpty() ? getContext().getString(R.string.as_title_project_unnamed) : displayName;
                final String projectDescription = ViewProject.getProjectDescription(getContext(), projectDTO);

                if (Thread.currentThread().isInterrupted()) {
                    throw new InterruptedException();
                }

                // Restore needs at least two snapshots. The snapshot lookup runs here on the
                // background thread, after the interruption check, instead of in the posted
                // runnable.
                final int restoreV = (!currentValues.online && ViewProjectLocal.getSnapshots(getContext(), mServiceProjects, currentValues.primaryId).size() >= 2 ? View.VISIBLE : GONE);
                post(() ->
                {
                    synchronized (this) {
                        if(interrupted.get()) {
                            return;
                        }
                        setTextLine1(projectDescription);
                        setTextLine2(projectName);
                        // Delete is the only row shown for both local and online projects.
                        mOptionDelete.setVisibility(View.VISIBLE);
                        mOptionOpen.setVisibility(openV);
                        mOptionDuplicate.setVisibility(duplicateV);
                        mOptionRestore.setVisibility(restoreV);
                        mOptionExport.setVisibility(exportV);
                        mOptionUpload.setVisibility(uploadV);
                        mOptionRename.setVisibility(renameV);
                        mOptionDownload.setVisibility(downloadV);
                    }
                });
            } catch (InterruptedException ex) {
                interrupted.set(true);
                throw ex;
            }
        }

        /**
         * Uses tryLocked instead of a timed debounce; the download is started with the remote id
         * held in primaryId.
         */
        void onClickDownload(View v)
        {
            mDebounceLock.tryLocked(() ->
            {
                final CurrentData currentValues;
                synchronized (ViewProjectDetails.this)
                {
                    currentValues = mCurrent;
                }
                if (currentValues != null)
                {
                    ViewProjectRemote.onClickDownload(getContext(), mServiceProjects, currentValues.primaryId);
                    parentCloseView();
                }
            });
        }

        /**
         * The lock is taken here and released in one of three ways: 500 ms after the waiting
         * dialog's work ends, by the editor callback in openEditor, or at once if setting up the
         * dialog throws. The project type from the DTO picks the path, and an empty type id
         * reaches the default branch.
         */
        void onClickOpen(View v)
        {
            if(mDebounceLock.tryLock())
            {
                try
                {
                    final CurrentData currentValues;
                    synchronized(ViewProjectDetails.this)
                    {
                        currentValues = mCurrent;
                    }
                    if(currentValues != null)
                    {
                        WaitingDialog.forRunnable(getContext(), false, null, () ->
                        {
                            switch(PhotoworldProjectType.fromId(currentValues.projectDTO.get(DTProjectType.class, "")))
                            {
                                case PHOTOBOOK:
                                    try
                                    {
                                        // Photobooks load the working project and switch the UI
                                        // state forward; an interruption while loading is only
                                        // logged, so no screen change happens.
                                        CWProject cwProject = AbsApplicationCewe.getOrLoadWorkingProject(getContext(), currentValues.primaryId);
                                        ProjectSpecifics.switchToUIS(UIStates.UIDirection.Forward, mController, "open project", cwProject, false);
                                    } catch (InterruptedException e)
                                    {
                                        Log.e(ViewProjectDetails.class, e);
                                    }
                                    break;

                                case PHOTODESK_XTCI:
                                    editIfCartAndTradingPartnerSupportGlossSettings(currentValues);
                                    break;

                                default:
                                    openEditor(currentValues);
                                    break;
                            }

                            mDebounceLock.unlockDelayed(500);
                        });
                    }
                } catch (Throwable th)
                {
                    mDebounceLock.unlock();
                    throw th;
                }
            }
        }

        // open editor or warning dialog if cart and trading partner does not support gloss/mat settings
        private void editIfCartAndTradingPartnerSupportGlossSettings(final CurrentData currentValues)
        {
            PhotoPaperType projectGloss = currentValues.projectDTO.get(DTPhotoPaperType.class, PhotoPaperType.GLOSSY);

            if(PhotoPaperType.MATT.equals(projectGloss) && !UtilGlossMat.hasPremiumPhotosMat(getContext()))
            {
                Runnable onYesClicked = () -> {
                    // open editor after changes the gloss to glossy
                    UtilGlossMat.changeGlossOfProject(getContext(), currentValues.primaryId, PhotoPaperType.GLOSSY);
                    openEditor(currentValues);
                };

                UtilDialog.showMatUnsupportedDialog(getContext(), onYesClicked, getResources().getString(R.string.dialog_no_mat_available));
                return; // do not open editor, because onYesClicked calls openEditor(currentValues)
            }

            // get gloss setting of the current cart
            PhotoPaperType gloss = UtilGlossMat.getGlossSettingOfCart(getContext());
            // if current gloss of the project is different from cart gloss - show yes/no dialog
            if(gloss != null && !gloss.equals(projectGloss))
            {
                final String imageMaterialName = ProductData.getPhotoprintProductName(getContext());
                // Any cart value other than GLOSSY is named as matt in the dialog.
                final String typeName2 = (gloss == PhotoPaperType.GLOSSY)? getContext().getString(R.string.glossy) : getContext().getString(R.string.mat);

                Runnable onYesClicked = () ->
                {
                    // if yes button pressed: change gloss of the project and open editor
                    UtilGlossMat.changeGlossOfProject(getContext(), currentValues.primaryId, gloss);
                    // The switch and the cancel are logged as separate tracking actions.
                    Tracking.logAction(new TrackingAction(IssueAction.PRINTS_PROJECTS_SWITCH.name(), ActionType.LOG_ONLY));

                    openEditor(currentValues);
                };

                UtilDialog.showSingleOptionDialog(getContext(),
                        onYesClicked,
                        getContext().getString(R.string.dialog_change_gloss_info_projects, imageMaterialName, typeName2),
                        imageMaterialName + " " + typeName2,
                        () -> {
                            Tracking.logAction(new TrackingAction(IssueAction.PRINTS_PROJECTS_CANCEL.name(), ActionType.LOG_ONLY));
                        });

                return; // do not open editor, because onYesClicked calls openEditor(currentValues)
            }

            // gloss settings fit, open the editor directly
            openEditor(currentValues);
        }

        /**
         * The clone gets the "copy of" string as an optional name prefix, and the panel closes
         * right after the request.
         */
        void onClickDuplicate(View v)
        {
            mDebounceLock.tryDebounced(500, () ->
            {
                final CurrentData currentValues;
                synchronized (ViewProjectDetails.this) {
                    currentValues = mCurrent;
                }

                if (currentValues!=null)
                {
                    if (currentValues.primaryId!=null)
                    {
                        mServiceProjects
                                .clone(currentValues.primaryId, Optional.some(getContext().getString(R.string.pm_copy_of)));
                        parentCloseView();
                    }
                }
            });
        }

        /**
         * Snapshots are fetched again at click time instead of reusing the count used for the
         * row's visibility.
         */
        void onClickRestore(View v)
        {
            mDebounceLock.tryDebounced(500, () ->
            {
                final CurrentData currentValues;
                synchronized (ViewProjectDetails.this)
                {
                    currentValues = mCurrent;
                }
                if (currentValues==null) return;
                ViewProjectLocal.onRestore(getContext(), mServiceProjects, currentValues.projectDTO,
                                           currentValues.primaryId,
                                           ViewProjectLocal.getSnapshots(getContext(), mServiceProjects, currentValues.primaryId),
                                           mSdf,
                                           ()->parentCloseView());
            });
        }

        void onClickExport(View v) {
            mDebounceLock.tryDebounced(500, () ->
            {
                final CurrentData currentValues;
                synchronized(ViewProjectDetails.this)
                {
                    currentValues = mCurrent;
                }
                if (currentValues==null) return;

                ViewProjectLocal.onExport(getContext(), currentValues.projectDTO, currentValues.primaryId, mServiceProjects, ()->parentCloseView());
            });
        }

        /**
         * Like download, this uses tryLocked instead of a timed debounce.
         */
        void onClickUpload(View v)
        {
            mDebounceLock.tryLocked(() ->
            {
                final CurrentData currentValues;
                synchronized (ViewProjectDetails.this)
                {
                    currentValues = mCurrent;
                }
                if(currentValues==null) return;
                ViewProjectLocal.onUpload(getContext(), currentValues.primaryId, ViewProjectDetails.this::parentCloseView);
            });
        }

        void onClickRename(View v)
        {
            mDebounceLock.tryDebounced(500, () ->
            {
                final CurrentData currentValues;
                synchronized (ViewProjectDetails.this)
                {
                    currentValues = mCurrent;
                }
                if (currentValues==null) return;
                ViewProjectLocal.onRename(getContext(), currentValues.projectDTO, currentValues.primaryId, mServiceProjects,()->parentCloseView());
            });
        }
    }

    /**
     * Implemented by the right-column helper; setProject is called on the background loading task
     * and may throw InterruptedException to end that run.
     */
    public interface IOptions
    {
        void setProject(DTO projectDTO) throws InterruptedException;
    }

    /**
     * Empty hook for subclasses.
     */
    public void onDataSetChanged()
    {
    }


    /**
     * Left column: an image frame holding the preview image with a loading spinner on top. Like
     * OptionsBase, it builds off the main thread, attaches on the main thread and then sets
     * mLoaded.
     */
    protected class Preview
    {
        private FrameLayout      mImageFrame;
        private ImageView        mImage;
        private ViewGroup        mMainLayout;
        private ViewPleaseWait   mLoadingSpinner;
        private int              mImageMissingResource;
        /**
         * Set in a finally block once the frame is attached; allLoaded and isLoaded both depend on
         * it.
         */
        private AtomicBoolean mLoaded = new AtomicBoolean(false);

        public Preview()
        {
            UIController.asyncViewInit(() -> {
                synchronized (this) {
                    mMainLayout = (ViewGroup) LayoutInflater.from(ViewProjectDetails.this.getContext()).inflate(R.layout.project_details_preview, null);
                    mImageFrame = mMainLayout.findViewById(R.id.image_frame);
                    mImage = new AppCompatImageView(ViewProjectDetails.this.getContext());
                    mImage.setBackgroundColor(0x00000000);
                    // 30 dp of padding on each side; the measured size used for loading previews
                    // includes this padding.
                    int padding = UIProperties.dipToPix(30);
                    mImage.setPadding(padding, padding, padding, padding);
                    mImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
                // Image and spinner share the same centered, full-size layout parameters; the
                // spinner is added second, so it is drawn above the image.
                FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                p.gravity = Gravity.CENTER;
                synchronized (ViewProjectDetails.this) {
                    ViewProjectDetails.this.post(() ->
                    {
                        synchronized (this) {
                        try {
                            mLoadingSpinner = new ViewPleaseWait(ViewProjectDetails.this.getContext());
                            mImageFrame.addView(mImage, p);
                            mImageFrame.addView(mLoadingSpinner, p);
                            setLeftSideContent(mMainLayout, 1);
                        } finally {
                                synchronized (mLoaded) {
                                    this.mLoaded.set(true);
                                    this.mLoaded.notifyAll();
                                }
                            }
                        }
                    });
                }
            });
        }

        /**
         * Waits until the left column has been attached; interruption ends the wait with
         * InterruptedException.
         */
        protected void isLoaded() throws InterruptedException {
            if(mLoaded.get()) {
                return;
            }
            synchronized (mLoaded) {
                while(! mLoaded.get()) {
                    mLoaded.wait();
                }
            }
        }

        /**
         * A null bitmap only shows the spinner and keeps the previous image under it.
         */
        protected void setImage(Bitmap bitmap) {
            if (bitmap == null) {
                mLoadingSpinner.setVisibility(View.VISIBLE);
            } else {
                mLoadingSpinner.setVisibility(View.GONE);
                mImage.setImageBitmap(bitmap);
            }
        }

        public int getImageMissingResource()
        {
            return mImageMissingResource;
        }

        public void setImageMissingResource(int imageMissingResource)
        {
            mImageMissingResource = imageMissingResource;
        }

        /**
         * Runs on the loading task after Options. A null project just shows the spinner. Otherwise
         * it shows the spinner, waits for the measure pass, loads a preview sized to the image
         * view's measured width and height, and posts it. The interrupted flag keeps a cancelled
         * run's pending runnables from touching the views.
         */
        public void setProject(DTO projectSet) throws InterruptedException
        {
            final AtomicBoolean interrupted = new AtomicBoolean(false);
            try {
                isLoaded();
                if(Thread.currentThread().isInterrupted()) {
                    throw new InterruptedException();
                }
                if(projectSet == null) {
                    post(() -> setImage(null));
                } else {
                    post(()->{
                       if(interrupted.get()) {
                           return;
                       }
                        setImage(null);
                    });
                    // Without this wait the image view could still report 0 by 0 and the preview
                    // would be requested at that size.
                    isMeasured();
                    if (Thread.currentThread().isInterrupted()) {
                        throw new InterruptedException();
                    }
                    try {
                        AtomicBoolean isPreview = new AtomicBoolean();
                        Bitmap previewBitmap = loadProjectPreviewOrError(getContext(), projectSet, mServiceProjects,
                                mImage.getMeasuredWidth(), mImage.getMeasuredHeight(), mImageMissingResource, isPreview);

                        if (Thread.currentThread().isInterrupted()) {
                            throw new InterruptedException();
                        }

                        post(() ->
                        {
                            if(interrupted.get()) {
                                return;
                            }
                            mLoadingSpinner.setVisibility(View.GONE);
                            mImage.setImageBitmap(previewBitmap);
                        });
                    } catch (InterruptedException e) {
                        throw e;
                    }
                }

                if (Thread.currentThread().isInterrupted()) {
                    throw new InterruptedException();
                }
            } catch (InterruptedException e) {
                interrupted.set(true);
                throw e;
            }
        }
    }

    /**
     * Empty hook that actions call after they finish, such as after delete, duplicate, download,
     * restore, export, upload or rename; subclasses override it to close the panel.
     */
    protected void parentCloseView()
    {
    }

    // current viewed project data
    static class CurrentData
    {
        DTO    projectDTO;
        Id     projectId;
        String primaryId;
        /**
         * Local projects: the remote id, or null when it is empty. Online projects: the id's last
         * segment.
         */
        String secondaryId;
        /**
         * True when the project id's data source id starts with "cmp-only-project".
         */
        boolean online;
    }
}
