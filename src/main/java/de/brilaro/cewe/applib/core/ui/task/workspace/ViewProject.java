/*
 * Shows one project as a list tile: a preview image, three text lines (name, description, and a
 * timestamp or queue status), a right-side cancel button, an online-state indicator and a
 * background bar that fills with job progress. setModel binds a model. It reads the current job of
 * each project id from ServiceProjects, fills the texts, starts a remote comparison and subscribes
 * one shared listener on the broadcasting bus for every id. Bus events are filtered by id and
 * posted to the UI thread. There they update the queue status, kind and progress and call
 * populateProgress; a finished or cancelled job re-runs setModel. Subclasses supply the primary
 * id, may widen the id list and fill the options menu; destroy releases the bus subscriptions.
 */
package de.brilaro.cewe.applib.core.ui.task.workspace;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.StateSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.brilaro.wiz.exception.LockException;
import com.brilaro.wiz.remote.RemoteStatus;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.TextRes;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.DialogBuilderFactory;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.datasourceviewgetter.Utils;
import de.brilaro.android.views.FittingTextView;
import de.brilaro.cewe.applib.core.AbsActivityCewe;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.ProductData;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.project.PhotoworldProjectType;
import de.brilaro.cewe.applib.core.service.projects.ProjectJob;
import de.brilaro.cewe.applib.core.service.projects.QueueJobKind;
import de.brilaro.cewe.applib.core.service.projects.QueueJobStatus;
import de.brilaro.cewe.applib.core.service.projects.ServiceProjectProgress;
import de.brilaro.cewe.applib.core.service.projects.ServiceProjects;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend.ProjectType;
import de.brilaro.cewe.applib.core.utils.MFont;
import de.brilaro.cewe.applib.core.utils.UtilProject;
import de.brilaro.cewe.project.DTArticles;
import de.brilaro.cewe.project.DTPhotoPaperType;
import de.brilaro.cewe.project.DTRemoteProjectId;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.core.mbus.MessageBusFactory;
import de.brilaro.projectmanager.meta.DTProjectHealthStatus;
import de.brilaro.projectmanager.meta.DTProjectType;
import de.brilaro.uni_image.UniImage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.LoggerFactory;

import std.Destroyable;
import std.Lang;
import std.Optional;
import std.Panic;
import std.Result;
import std.concurrent.Exec;
import std.concurrent.Task;
import std.datasource.DTO;
import std.datasource.abstractions.dao.DTDisplayName;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTLastMod;
import std.datasource.abstractions.dao.Id;

public abstract class ViewProject extends ViewGroup implements Destroyable {
    /**
     * Tile heights in dip for big tablet, small tablet and smartphone; onMeasure uses them through
     * UIProperties.dipToPix only when the parent leaves the height UNSPECIFIED.
     */
    private static final int DIP_HEIGHT_TABLET_BIG = 148;
    private static final int DIP_HEIGHT_TABLET_SMA = 128;
    /**
     * Preview widths in dip per device class; the same triple feeds mImagePreviewSize and the
     * fixed preview width in onMeasure.
     */
    public static final int DIP_IMG_PREVIEW_SIZE_TABLET_BIG = 250;
    public static final int DIP_IMG_PREVIEW_SIZE_TABLET_SMA = 180;
    public static final int DIP_IMG_PREVIEW_SIZE_SMARTPHONE = 100;
    public static final int DIP_ONLINE_STATUS_SIZE = 13;
    /**
     * Largest text sizes of the three lines; the constructor passes each one as the upper bounds
     * of the matching FittingTextView.
     */
    public static final int DIP_H1_SIZE = 18;
    public static final int DIP_H2_SIZE = 16;
    public static final int DIP_H3_SIZE = 16;
    private static final int DIP_HEIGHT_SMARTPHONE = 108;
    /**
     * Margin around the preview and between the preview and the text column, used the same way in
     * onMeasure and onLayout.
     */
    private static final int DIP_INNER_PADDING = 12;
    /**
     * Side of the square right button; createStateCancelDrawable subtracts the padding on both
     * sides from it to size the icon bitmap.
     */
    private static final int DIP_BTN_OPTIONS_SIZE = 42;
    private static final int DIP_ICON_SIZE = 36;
    private static final int DIP_SEP_SIZE = 1;
    /**
     * Placeholder bitmap shared by all tiles; the first constructed tile decodes it and later
     * tiles reuse it.
     */
    private static Bitmap sNoPreview;
    private final UniImage mImagePreview;
    private final TextView mRightButton;
    private final FittingTextView mTextH1;
    private final FittingTextView mTextH2;
    private final FittingTextView mTextH3;
    private final View mSeparator;
    private final ViewBackgroundProgress mBackgroundProgress;
    private final ServiceProjects mServiceProjects;
    private final ServiceProjectProgress mProgressListener;
    /**
     * One bus handle per subscribed project id; subscribeToProgress replaces the whole list and
     * destroy unsubscribes each entry.
     */
    private final List<Long> mProgressHandles = new ArrayList<>(1);
    protected final SimpleDateFormat mSdf;
    /**
     * The most recent remote comparison; setModel interrupts it before starting a comparison for a
     * changed DTO.
     */
    Task mOnlineStateTask = Task.SettableTask.create();
    protected int mImagePreviewSize;
    private ProjectsDataSet mDataSet;
    private ViewModel mModel;
    private LinearLayout mOnlineStatusIndicator;
    /**
     * DTO last rendered; setModel compares the incoming DTO against it to choose between a full
     * repopulate and a light refresh.
     */
    private DTO mModelLastDTO;
    private String mModelJobId;
    /**
     * Job progress as a fraction; populateProgress multiplies it by 100 and truncates it to a
     * whole percent.
     */
    private float mModelQueueProgress;
    /**
     * Switched on by populateProgress, so it must be set before that runs; fetchQueueStatus does
     * this at the start of every non-null setModel.
     */
    private QueueJobStatus mQueueStatus;
    private QueueJobKind mQueueKind;


    /**
     * Creates the children in a fixed add order, and ViewGroup draws them in that order, so the
     * progress background comes first and lies beneath the preview, texts and indicator. No model
     * exists yet, so nothing is populated until setModel.
     */
    public ViewProject(Context context, ServiceProjects serviceProjects, ProjectsDataSet dataSet) {
        super(context);
        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.button_project_details_option));

        mDataSet = dataSet;
        mBackgroundProgress = new ViewBackgroundProgress(getContext());
        addView(mBackgroundProgress);
        mImagePreview = new UniImage(getContext());

        addView(mImagePreview);
        mRightButton = new AppCompatTextView(getContext());
        mRightButton.setTypeface(MFont.getMaterialIcons());
        mRightButton.setTextSize(DIP_ICON_SIZE);
        mRightButton.setTextColor(getResources().getColor(R.color.href));
        mRightButton.setGravity(Gravity.CENTER);
        // Stays hidden until a queue state or the view mode makes it visible.
        mRightButton.setVisibility(GONE);
        addView(mRightButton);

        mTextH1 = new FittingTextView(getContext());
        mTextH1.setTextSize(DIP_H1_SIZE);
        mTextH1.setTextColor(getResources().getColor(R.color.href));
        mTextH1.setMaxLines(1);
        mTextH1.setFontSize(9.f, (float) DIP_H1_SIZE, (float) DIP_H1_SIZE);

        addView(mTextH1);

        mTextH2 = new FittingTextView(getContext());
        mTextH2.setTextSize(DIP_H2_SIZE);
        mTextH2.setFontSize(8.f, (float) DIP_H2_SIZE, (float) DIP_H2_SIZE);
        mTextH2.setTextColor(getResources().getColor(R.color.text));
        mTextH2.setMaxLines(1);
        addView(mTextH2);

        mTextH3 = new FittingTextView(getContext());
        mTextH3.setTextSize(DIP_H3_SIZE);
        mTextH3.setFontSize(8.f, (float) DIP_H3_SIZE, (float) DIP_H3_SIZE);
        mTextH3.setTextColor(getResources().getColor(R.color.text_light));
        mTextH3.setMaxLines(1);
        addView(mTextH3);
        // Device-class preview size kept for subclasses; onMeasure computes the same value again
        // itself.
        mImagePreviewSize = UIProperties.dipToPix(DIP_IMG_PREVIEW_SIZE_TABLET_BIG, DIP_IMG_PREVIEW_SIZE_TABLET_SMA, DIP_IMG_PREVIEW_SIZE_SMARTPHONE);
        mOnlineStatusIndicator = new LinearLayout(getContext());
        mOnlineStatusIndicator.setOrientation(LinearLayout.HORIZONTAL);
        // Hidden until setOnlineState receives a state other than OS_NONE.
        mOnlineStatusIndicator.setVisibility(GONE);
        addView(mOnlineStatusIndicator);
        mSeparator = new View(getContext());
        mSeparator.setBackgroundColor(getResources().getColor(R.color.background_section));
        addView(mSeparator);
        SimpleDateFormat sdf;

        // A malformed localized pattern is logged and replaced by the default-locale
        // SimpleDateFormat, so construction never fails on a bad pattern.
        try {
            sdf = new SimpleDateFormat(getContext().getString(R.string.pm_tile_lastsavedat_datepattern));
        } catch (IllegalArgumentException e) {
            LoggerFactory.getLogger(getClass()).error("the date pattern is wrong: " + getContext().getString(R.string.pm_tile_lastsavedat_datepattern));
            sdf = new SimpleDateFormat();
        }
        mSdf = sdf;

        if (sNoPreview == null) {
            sNoPreview = BitmapFactory.decodeResource(context.getResources(), R.drawable.global_project_no_image);
        }

        mServiceProjects = serviceProjects;
        // One listener serves every subscription of this tile; both callbacks go through
        // postOrIgnore, so they only act for ids this tile currently shows.
        mProgressListener = new ServiceProjectProgress() {


            @Override
            public void onProgress(String projectId, QueueJobKind queueJobKind, float progress) {
                postOrIgnore(projectId, () -> {
                    showProgress(progress);
                }, queueJobKind);
            }

            @Override
            public void onStatusChanged(String projectId, QueueJobKind queueJobKind, QueueJobStatus queueJobStatus) {
                postOrIgnore(projectId, () -> {
                    updateQueueStatus(queueJobKind, queueJobStatus);
                }, queueJobKind);
            }

            // Picks the ids that count for the event: only the primary id for DELETE jobs,
            // otherwise all of getProjectIds. A matching event is posted to the UI thread, and an
            // unmatched one is dropped without posting. Example: with ids [p, s] and primary p, a
            // DELETE event for s is ignored, but a PUSH event for s runs.
            private void postOrIgnore(String projectId, Runnable r, QueueJobKind kind) {
                List<String> ids;
                if (useOnlyPrimaryProjectIdForJobKind(kind)) {
                    ids = new ArrayList<>(1);
                    ids.add(getPrimaryProjectId());
                } else {
                    ids = getProjectIds();
                }
                for (String id : ids) {
                    if (projectId.equals(id)) {
                        // The model can be cleared between posting and running, so the runnable
                        // checks it again on the UI thread before touching the views.
                        ViewProject.this.post(() -> {
                            for (String aid : ids) {
                                if (mModel == null) {
                                    continue;
                                }

                                if (aid.equals(projectId)) {
                                    r.run();
                                    break;
                                }
                            }
                        });
                        // Stops at the first matching id, so one event is posted at most once.
                        break;
                    }
                }
            }
        };
    }

    /**
     * Unsubscribes every old handle (skipping zero handles) and then subscribes once per id on
     * that id's broadcasting channel. Passing null only clears the subscriptions. synchronized
     * keeps this and destroy from interleaving on mProgressHandles.
     */
    protected synchronized void subscribeToProgress(List<String> ids) {
        for (Long handle : mProgressHandles) {
            if (handle != 0) {
                MessageBusFactory.getStandardBroadcastingBus().unsubscribe(handle);
            }
        }
        mProgressHandles.clear();

        if (ids != null) {
            for (String id : ids) {
                mProgressHandles.add(MessageBusFactory.getStandardBroadcastingBus().subscribeWeakly(ServiceProjects.getBroadcastingId(id), ServiceProjectProgress.class, mProgressListener));
            }
        }
    }

    /**
     * DELETE events match only the primary id; every other kind matches any id of the tile.
     */
    private boolean useOnlyPrimaryProjectIdForJobKind(QueueJobKind queueJobKind) {
        return queueJobKind == QueueJobKind.DELETE;
    }


    /**
     * Runs on the UI thread through postOrIgnore; it stores the fraction and redraws the progress
     * state.
     */
    private void showProgress(float progress) {
        mModelQueueProgress = progress;
        populateProgress();
    }

    /**
     * The terminal states SUCCESS and CANCELLED also re-run setModel with the current model, which
     * fetches the job again and refreshes the texts and subscriptions; other states only redraw
     * the progress.
     */
    private void updateQueueStatus(QueueJobKind kind, QueueJobStatus status) {
        mQueueStatus = status;
        mQueueKind = kind;
        if (status == QueueJobStatus.SUCCESS || status == QueueJobStatus.CANCELLED) {
            populateProgress();
            setModel(getModel());
        } else {
            populateProgress();

        }
    }

    /**
     * Maps the DTO's stored project type id to ProjectType, passing an empty string when none is
     * stored; needs a model.
     */
    protected ProjectType getProjectType() {
        DTO dto = getModel().getDTO();
        String id = dto.get(DTProjectType.class, "");
        return ProjectType.fromId(id);
    }

    // ---- cleanup ----
    @Override
    public synchronized void destroy() {
        // Releases each bus subscription so the shared listener gets no further events for this
        // tile.
        for (Long handle : mProgressHandles) {
            MessageBusFactory.getStandardBroadcastingBus().unsubscribe(handle);
        }
    }

    /**
     * Returns the DTO stored by the last non-null setModel; setModel(null) leaves it unchanged,
     * and it is null before any model was set.
     */
    public DTO getModelDTO() {
        return mModelLastDTO;
    }

    /**
     * Resets status and kind to UNKOWN unless the last status was SUCCESS, so a finished job keeps
     * its success message until a new job appears. It then takes status, kind and progress from
     * the first id that has a job in the service. A retryable primary project overrides all of
     * this with FAILED, which makes populateProgress show the retry text.
     */
    protected void fetchQueueStatus() {
        if (mQueueStatus != QueueJobStatus.SUCCESS) {
            mQueueStatus = QueueJobStatus.UNKOWN;
            mQueueKind = QueueJobKind.UNKOWN;
        }

        for (String id : getProjectIds()) {
            Optional<ProjectJob> optional = getServiceProjects().getProjectJob(id);
            if (optional.isPresent()) {
                mQueueStatus = optional.get().getStatus();
                mQueueKind = optional.get().getKind();
                mModelQueueProgress = optional.get().getProgress();
                break;
            }
        }
        if (getServiceProjects().isRetryable(getPrimaryProjectId())) {
            mQueueStatus = QueueJobStatus.FAILED;
            mQueueKind = QueueJobKind.UNKOWN;
        }
    }

    /**
     * A null model only drops the subscriptions and leaves the views as they are. For a model, the
     * queue state is fetched first because populateProgress depends on it. A DTO unequal to the
     * last one gets a full repopulate: the preview is reset to loading and the online state is
     * cleared and compared again. An equal DTO keeps the preview and only refreshes the texts,
     * button, online state and progress. Subscriptions are rebuilt for the current ids in both
     * cases.
     */
    public final void setModel(ViewModel model) {
        mModel = model;
        if (model != null) {
            fetchQueueStatus();
            if (!model.getDTO().equals(mModelLastDTO)) {
                mModelLastDTO = model.getDTO();
                // The text currently in the third line is passed on as the suffix that
                // populateView appends after the timestamp.
                if (getTextH3() != null && getTextH3().getText() != null) {
                    populateView(getTextH3().getText().toString());
                } else
                    populateView();
                populateProgress();
                mModelLastDTO = model.getDTO();
                // Interrupts the comparison started for the previous DTO and hides the indicator
                // before the new comparison starts.
                mOnlineStateTask.interrupt();
                setOnlineState(OnlineState.OS_NONE);
                updateOnlineState();
            } else {
                // Same DTO: the preview is not reset and no custom suffix is appended.
                populateView(false, null);
                updateButtonState();
                updateOnlineState();
                populateProgress();
            }
            subscribeToProgress(getProjectIds());
        } else {
            subscribeToProgress(null);
        }
    }

    /**
     * Only projects with a remote id are compared, and nothing changes for the others. Projects
     * the data set knows as remote show OS_UNKNOWN at once while the comparison runs. The result
     * is handled on the main executor. Needs mModelLastDTO, so it must only run after setModel has
     * stored a DTO.
     */
    protected void updateOnlineState() {
        String remoteProjectId = mModelLastDTO.get(DTRemoteProjectId.class, null);
        if (remoteProjectId != null) {
            if (mDataSet.isRemoteProject(remoteProjectId)) {
                setOnlineState(OnlineState.OS_UNKNOWN);
            }


            mOnlineStateTask = getServiceProjects().compareWithRemote(mModelLastDTO).whenDone(Exec.inMain(), result -> {
                // A failed comparison hides the indicator only for projects the data set does not
                // know as remote; known remote projects keep OS_UNKNOWN.
                if (result.hasErr()) {
                    setOnlineState(mDataSet.isRemoteProject(remoteProjectId) ? OnlineState.OS_UNKNOWN : OnlineState.OS_NONE);
                    return result;
                }

                RemoteStatus status = result.get();
                // No remote commits hides the indicator. Commits both ahead and behind mean
                // diverged branches; otherwise ahead or behind alone decides, and neither means up
                // to date. Example: 2 ahead and 0 behind gives OS_LOCAL_AHEAD.
                if (status.getRemoteCommits().size() == 0) {
                    setOnlineState(OnlineState.OS_NONE);
                } else if (status.getAhead().size() > 0 && status.getBehind().size() > 0) {
                    setOnlineState(OnlineState.OS_LOCAL_BRANCH);
                } else if (status.getAhead().size() > 0) {
                    setOnlineState(OnlineState.OS_LOCAL_AHEAD);
                } else if (status.getBehind().size() > 0) {
                    setOnlineState(OnlineState.OS_LOCAL_BEHIND);
                } else {
                    setOnlineState(OnlineState.OS_UP_TO_DATE);
                }


                return result;
            });
        }
    }

    /**
     * Returns the last path segment of the DTO's id, or null when there is no model or no DTO.
     */
    protected final String getProjectId() {
        if (getModel() == null) {
            return null;
        }

        if (getModel().getDTO() == null) {
            return null;
        }

        return getModel().getDTO().get(DTId.class).assertOk().get().getLastSegment();

    }

    /**
     * Default id set with zero or one entry. Subclasses may return more ids, and listener
     * matching, cancelling and job lookup then cover all of them.
     */
    protected List<String> getProjectIds() {
        List<String> ids = new ArrayList<>(1);
        String id = getProjectId();
        if (id == null) {
            return ids;
        }
        ids.add(id);
        return ids;
    }

    protected final ViewModel getModel() {
        return mModel;
    }

    protected ServiceProjects getServiceProjects() {
        return mServiceProjects;
    }

    /**
     * Id used to match DELETE events, check retryability and delete; subclasses decide which of
     * their ids it is.
     */
    protected abstract String getPrimaryProjectId();

    /**
     * Writes the queue status and kind into the third line, the background bar and the right
     * button. WAIT, FAILED and PROCESSING return early and show a status text in place of the
     * timestamp. UNKOWN, CANCELLED and SUCCESS fall through to the idle tail, which hides the
     * button and bar and repopulates the texts, appending a success message for some job kinds.
     */
    private void populateProgress() {

        // Truncating percent: 0.5 gives 50 and 0.999 gives 99.
        int progress = (int) (mModelQueueProgress * 100);
        String customMsg = null;
        boolean cancelButtonShow = true;
        switch (mQueueStatus) {

            case WAIT:
                // A queued job with no progress yet gets a fixed 10 percent bar.
                mBackgroundProgress.setProgress(10);
                mBackgroundProgress.setVisibility(VISIBLE);
                getTextH3().setText(R.string.online_projects_queue_status_wait);
                setButtonCancel();
                return;
            case UNKOWN:
            case CANCELLED:
                break;
            case PROCESSING: {
                switch (mQueueKind) {
                    case PUSH:
                        // Zero progress means the push has not reported yet, so the prepare text
                        // is shown with a fixed 20 percent bar. Above zero the percent is shown,
                        // but from 96 on the bar stays at 95, and 99 or 100 switch to the finish
                        // text. Example: 97 shows 97 in the text over a 95 percent bar.
                        if (progress != 0) {
                            switch (progress) {
                                case 96:
                                case 97:
                                case 98:
                                    getTextH3().setText(getContext().getString(R.string.online_projects_queue_job_push, progress));
                                    mBackgroundProgress.setProgress(95);
                                    break;
                                case 99:
                                case 100:
                                    getTextH3().setText(R.string.online_projects_queue_job_finish);
                                    mBackgroundProgress.setProgress(95);
                                    break;
                                default:
                                    getTextH3().setText(getContext().getString(R.string.online_projects_queue_job_push, progress));
                                    mBackgroundProgress.setProgress(progress);
                                    break;
                            }

                        } else {
                            getTextH3().setText(R.string.online_projects_queue_job_prepare);
                            mBackgroundProgress.setProgress(20);
                            mBackgroundProgress.setVisibility(VISIBLE);
                        }
                        // Push and pull cannot be cancelled from the tile: the button becomes
                        // invisible and disabled, and cancelButtonShow keeps the final
                        // setButtonCancel call from enabling it again.
                        setButtonCancel(false);
                        cancelButtonShow = false;
                        break;
                    case PULL:
                        // Uses the same thresholds as push, with the pull texts.
                        if (progress != 0) {
                            switch (progress) {
                                case 96:
                                case 97:
                                case 98:
                                    getTextH3().setText(getContext().getString(R.string.online_projects_queue_job_pull, progress));
                                    mBackgroundProgress.setProgress(95);
                                    break;
                                case 99:
                                case 100:
                                    getTextH3().setText(R.string.online_projects_queue_job_finish);
                                    mBackgroundProgress.setProgress(95);
                                    break;
                                default:
                                    getTextH3().setText(getContext().getString(R.string.online_projects_queue_job_pull, progress));
                                    mBackgroundProgress.setProgress(progress);
                                    break;
                            }

                        } else {
                            getTextH3().setText(R.string.online_projects_queue_job_prepare);
                            mBackgroundProgress.setProgress(20);
                            mBackgroundProgress.setVisibility(VISIBLE);
                        }
                        setButtonCancel(false);
                        cancelButtonShow = false;
                        break;
                    case DELETE:
                        getTextH3().setText(getContext().getText(R.string.online_projects_queue_job_delete));
                        setButtonCancel();
                        break;
                    case MERGE:
                        break;
                    case RENAME:
                        getTextH3().setText(getContext().getText(R.string.online_projects_queue_job_rename));
                        break;
                    case RESTORE:
                        getTextH3().setText(getContext().getText(R.string.online_projects_queue_job_restore));
                        break;
                    case EXPORT:
                        // Export shows its raw percent on both the text and the bar, with no cap;
                        // the bar is made visible only when the export reports zero progress.
                        if (progress == 0) {
                            mBackgroundProgress.setVisibility(VISIBLE);
                        }
                        getTextH3().setText(getContext().getString(R.string.online_projects_queue_job_export, progress));
                        mBackgroundProgress.setProgress(progress);
                        break;
                    case CLONE:
                        getTextH3().setText(getContext().getText(R.string.online_projects_queue_job_clone));
                        setButtonCancel();
                        break;
                    // Panic is thrown for kinds the tile has no processing display for.
                    case IMPORT_ALL:
                    case TERMINATE:
                    case UNKOWN:
                        throw new Panic();
                    default:
                        throw new Panic();

                }
                // Each processing kind that gets here applies the cancel button again; only push
                // and pull pass false.
                setButtonCancel(cancelButtonShow);
                return;
            }
            case FAILED:
                // Shows the retry text and hides the bar.
                getTextH3().setText(getContext().getText(R.string.online_projects_queue_status_error_retry));
                setButtonRetry();
                mBackgroundProgress.setVisibility(INVISIBLE);
                return;
            case SUCCESS:
                // Only pull, rename, restore, export and clone have success messages; the other
                // kinds leave customMsg null, so the plain timestamp is shown.
                switch (mQueueKind) {
                    case PUSH:
                        break;
                    case PULL:
                        customMsg = getContext().getString(R.string.online_projects_queue_job_pull_success);
                        break;
                    case DELETE:
                        break;
                    case MERGE:
                        break;
                    case RENAME:
                        customMsg = getContext().getString(R.string.online_projects_queue_job_rename_success);
                        break;
                    case RESTORE:
                        customMsg = getContext().getString(R.string.online_projects_queue_job_restore_success);
                        break;
                    case EXPORT:
                        customMsg = getContext().getString(R.string.online_projects_queue_job_export_success);
                        break;
                    case CLONE:
                        customMsg = getContext().getString(R.string.online_projects_queue_job_clone_success);
                        break;
                    case IMPORT_ALL:
                        break;
                    case TERMINATE:
                        break;
                    case UNKOWN:
                        break;
                    default:
                        break;

                }
                break;
            default:
                throw new Panic();

        }
        // Idle tail: hides and disables the button, refills the texts without resetting the
        // preview, and hides the bar.
        setButtonPopup();
        mRightButton.setVisibility(GONE);
        populateView(false, customMsg);

        mBackgroundProgress.setVisibility(INVISIBLE);

    }


    /**
     * Hides and disables the right button; while it stays disabled, updateButtonState keeps it
     * invisible in normal mode.
     */
    private void setButtonPopup() {
        mRightButton.setVisibility(GONE);
        mRightButton.setEnabled(false);
    }


    /**
     * Builds a popup menu anchored at the right button and lets subclasses fill it through
     * onOpenMenu before showing it.
     */
    private void showOptionsMenu(View anchor) {
        PopupMenu menu = new PopupMenu(getContext(), mRightButton);
        onOpenMenu(menu);
        menu.show();
    }

    /**
     * Hook for subclasses to add menu items; the base class adds none.
     */
    protected void onOpenMenu(PopupMenu view) {
    }


    private void setButtonCancel() {

        setButtonCancel(true);
    }

    /**
     * Puts the cancel icon on the right button and sets a click handler that cancels the jobs of
     * every id. When hidden, the button becomes INVISIBLE, so it keeps its layout space, and is
     * disabled. When shown, its visibility comes from updateButtonState, which runs before
     * setEnabled and so still reads the previous enabled flag.
     */
    private void setButtonCancel(boolean asVisible) {


        // A 5 dip inset, used both as the button padding and to shrink the icon bitmap.
        int padding = UIProperties.dipToPix(5);

        DrawableContainer btnCancel = createStateCancelDrawable(padding);


        mRightButton.setCompoundDrawablesWithIntrinsicBounds(btnCancel, null, null, null);
        mRightButton.setPadding(padding, padding, padding, padding);
        if (!asVisible) {
            mRightButton.setVisibility(INVISIBLE);
        } else {
            updateButtonState();

        }
        mRightButton.setEnabled(asVisible);
        mRightButton.setOnClickListener(v -> {
            // Cancels the jobs of all the tile's ids, not only the primary one.
            for (String id : getProjectIds()) {
                getServiceProjects().cancel(id);
            }

        });

    }

    /**
     * Builds a state list: the light gray icon for pressed, and the selection-colored icon for
     * enabled and every other state. Each bitmap is scaled to the button side minus the padding on
     * both sides. Example at 2 px per dip: 84 px minus 2 × 10 px gives a 64 px icon.
     */
    protected DrawableContainer createStateCancelDrawable(int padding) {
        StateListDrawable sld = new StateListDrawable();
        Bitmap bitmap = Utils.colorBitmap(getContext(), R.drawable.ic_cancel_white, Color.LTGRAY);
        BitmapDrawable normal = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, UIProperties.dipToPix(ViewProject.DIP_BTN_OPTIONS_SIZE) - 2 * padding, UIProperties.dipToPix(ViewProject.DIP_BTN_OPTIONS_SIZE) - 2 * padding, true));
        Bitmap bitmapDown = Utils.colorBitmap(getContext(), R.drawable.ic_cancel_white, getContext().getResources().getColor(R.color.cd_selection));
        BitmapDrawable down = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmapDown, UIProperties.dipToPix(ViewProject.DIP_BTN_OPTIONS_SIZE) - 2 * padding, UIProperties.dipToPix(ViewProject.DIP_BTN_OPTIONS_SIZE) - 2 * padding, true));
        // A state list uses the first entry that matches, so a pressed button shows the gray icon
        // even though it is also enabled.
        sld.addState(new int[]{android.R.attr.state_pressed}, normal);
        sld.addState(new int[]{android.R.attr.state_enabled}, down);
        sld.addState(StateSet.WILD_CARD, down);
        return sld;
    }

    private void setButtonRetry() {
    }

    /**
     * Passes throwable to Lang.matchTrace with two handlers. A LockException asks the user whether
     * to force the lock, and on yes forces it and then retries. Any other error retries at once.
     * The dialog cannot be cancelled, so the user must pick a button.
     */
    static void onRetry(Context context, ServiceProjects serviceProjects, String id, Throwable throwable) {
        Lang.matchTrace(
                throwable,
                Lang.unmatched(err -> {
                    serviceProjects.retry(id);
                    return Result.none();
                }),
                Lang.is(LockException.class, err -> {
                    Dlg.buildMessage(context)
                            .setMessage(context.getString(R.string.online_projects_forcelock))
                            .addButtonYes(dialog1 -> {
                                serviceProjects.forceLock(id);
                                serviceProjects.retry(id);
                                dialog1.dismiss();
                            })
                            .addButtonNo(Dialog::dismiss)
                            .setCancelable(false)
                            .create()
                            .show();

                    return Result.none();
                })
        );
    }

    /**
     * Full repopulate that also resets the preview to its loading state.
     */
    protected void populateView() {
        populateView(true);
    }

    /**
     * Full repopulate with customText appended after the timestamp.
     */
    protected void populateView(String customText) {
        populateView(true, customText);
    }

    private void populateView(boolean resetPreview) {
        populateView(resetPreview, null);
    }

    /**
     * Fills the lines from the model DTO. The title is the display name, or the unnamed
     * placeholder when it is empty. The third line is the last-modified time formatted with mSdf,
     * plus an optional " - " suffix. Needs a model, and refreshes the button state first.
     */
    private void populateView(boolean resetPreview, String customH3Text) {
        DTO dto = getModel().getDTO();
        updateButtonState();

        String name = dto.get(DTDisplayName.class, "");
        if (name.isEmpty()) {

            name = getContext().getString(R.string.as_title_project_unnamed);
        }
        getTextH1().setText(name);


        // A missing timestamp defaults to 0, so it formats as the epoch instant.
        long ts = dto.get(DTLastMod.class, 0L);
        if (customH3Text == null) {
            getTextH3().setText(formatTimestamp(new Date(ts)));
        } else {
            getTextH3().setText(formatTimestamp(new Date(ts)) + " - " + customH3Text);
        }

        // The TextView is captured before the task starts, so the background task never reads view
        // fields.
        TextView h2 = getTextH2();
        // getProjectDescription may query the article provider, so it runs on a background
        // executor; only the setText call is handed to main.
        Task.create(Exec.inBackground(), () -> {
            String text = getProjectDescription(dto);
            main.runNow(() -> {
                h2.setText(text);
            });
            return Result.none();
        });

        // Only full repopulates show the loading state on the preview; light refreshes keep the
        // current image.
        if (resetPreview) {
            mImagePreview.setLoading();
        }
    }

    /**
     * In normal mode the button is visible exactly when it is enabled.
     */
    private boolean isVisibleInNormalViewMode() {


        if (!mRightButton.isEnabled()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Normal mode follows the enabled flag and multiselect always hides the button; any other view
     * mode panics. Needs a model.
     */
    private void updateButtonState() {
        switch (getModel().getViewMode()) {
            case NORMAL:
                mRightButton.setVisibility(isVisibleInNormalViewMode() ? VISIBLE : INVISIBLE);
                break;
            case MULTISELECT:
                mRightButton.setVisibility(INVISIBLE);
                break;
            default:
                throw new Panic();
        }
    }

    /**
     * Formats with the tile's pattern; the static overload lets callers pass a different format.
     */
    protected String formatTimestamp(Date ts) {
        return formatTimestamp(mSdf, ts);
    }

    protected static String formatTimestamp(SimpleDateFormat sdf, Date ts) {
        return sdf.format(ts);
    }

    protected final TextView getTextH1() {
        return mTextH2;
    }

    protected final TextView getTextH2() {
        return mTextH1;
    }

    protected final TextView getTextH3() {
        return mTextH3;
    }

    protected final UniImage getImagePreview() {
        return mImagePreview;
    }

    /**
     * Width falls back to 200 dip when UNSPECIFIED and otherwise takes the given size; height uses
     * the device-class tile height when UNSPECIFIED and otherwise the given size. The preview has
     * a fixed width, and the text column takes what remains after the preview and four margins.
     * Example: width 360 px, preview 100 px and 12 px margins give 360 - 100 - 48 = 212 px of text
     * width.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int w;
        int h;

        switch (MeasureSpec.getMode(widthMeasureSpec)) {
            case MeasureSpec.UNSPECIFIED:
                w = UIProperties.dipToPix(200);
                break;
            case MeasureSpec.AT_MOST:
                w = MeasureSpec.getSize(widthMeasureSpec);
                break;
            case MeasureSpec.EXACTLY:
                w = MeasureSpec.getSize(widthMeasureSpec);
                break;
            default:
                throw new Panic("unknown mode: " + MeasureSpec.getMode(widthMeasureSpec));
        }

        switch (MeasureSpec.getMode(heightMeasureSpec)) {
            case MeasureSpec.UNSPECIFIED:
                h = UIProperties.dipToPix(DIP_HEIGHT_TABLET_BIG, DIP_HEIGHT_TABLET_SMA, DIP_HEIGHT_SMARTPHONE);
                break;
            case MeasureSpec.AT_MOST:
                h = MeasureSpec.getSize(heightMeasureSpec);
                break;
            case MeasureSpec.EXACTLY:
                h = MeasureSpec.getSize(heightMeasureSpec);
                break;
            default:
                throw new Panic("unknown mode: " + MeasureSpec.getMode(widthMeasureSpec));
        }


        int padding = UIProperties.dipToPix(DIP_INNER_PADDING);

        // image
        int imageSize = UIProperties.dipToPix(DIP_IMG_PREVIEW_SIZE_TABLET_BIG, DIP_IMG_PREVIEW_SIZE_TABLET_SMA, DIP_IMG_PREVIEW_SIZE_SMARTPHONE);
        // Width is fixed, and the height fills the tile minus both margins: a 108 px tile with 12
        // px margins gives an 84 px tall preview.
        mImagePreview.measure(MeasureSpec.makeMeasureSpec(imageSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h - padding - padding, MeasureSpec.EXACTLY));

        // right button

        int nibWidth = UIProperties.dipToPix(DIP_BTN_OPTIONS_SIZE);
        mRightButton.measure(MeasureSpec.makeMeasureSpec(nibWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(nibWidth, MeasureSpec.EXACTLY));

        // h1,h2,h3
        int textWidth = w - imageSize - padding - padding - padding - padding;
        // Text lines are measured at their natural height.
        int wrapContent = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        mTextH1.measure(MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.EXACTLY), wrapContent);
        mTextH2.measure(MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.EXACTLY), wrapContent);
        mTextH3.measure(MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.EXACTLY), wrapContent);
        // The indicator is measured only when shown, and onLayout skips it under the same
        // condition.
        if (mOnlineStatusIndicator.getVisibility() != GONE)
            mOnlineStatusIndicator.measure(MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.EXACTLY), wrapContent);

        // separator
        mSeparator.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(UIProperties.dipToPix(DIP_SEP_SIZE), MeasureSpec.EXACTLY));
        // The progress background is measured to cover the whole tile.
        mBackgroundProgress.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));

        setMeasuredDimension(w, h);
    }

    /**
     * Places each child at its measured size: the background over the whole tile, the preview at
     * the margin, the text column right of the preview, the indicator below the third line, the
     * button in the top-right corner and the separator along the bottom edge.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int padding = UIProperties.dipToPix(DIP_INNER_PADDING);

        // background progress
        mBackgroundProgress.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());

        // image
        mImagePreview.layout(padding, padding, padding + mImagePreview.getMeasuredWidth(), padding + mImagePreview.getMeasuredHeight());



        // depending on text mode, adjust h1, h2, h3
        TextLayoutKind textLayoutKind = determineTextLayoutKind();
        // H1_H2_H3 stacks the three lines from the top margin. H1_H3 places the title one margin
        // below the preview top and aligns the third line's bottom with the preview bottom, since
        // the two paddings cancel.
        switch (textLayoutKind) {
            case H1_H2_H3:
                l = mImagePreview.getRight() + padding;
                mTextH1.layout(l, padding, l + mTextH1.getMeasuredWidth(), padding + mTextH1.getMeasuredHeight());

                t = mTextH1.getBottom();
                mTextH2.layout(l, t, l + mTextH2.getMeasuredWidth(), t + mTextH2.getMeasuredHeight());

                t = mTextH2.getBottom();
                mTextH3.layout(l, t, l + mTextH3.getMeasuredWidth(), t + mTextH3.getMeasuredHeight());
                break;
            case H1_H3:
                l = mImagePreview.getRight() + padding;
                t = mImagePreview.getTop() + padding;
                mTextH1.layout(l, t, l + mTextH1.getMeasuredWidth(), t + mTextH1.getMeasuredHeight());

                t = mImagePreview.getBottom() - padding - mTextH3.getMeasuredHeight() + padding;
                mTextH3.layout(l, t, l + mTextH3.getMeasuredWidth(), t + mTextH3.getMeasuredHeight());
                break;
            default:
                throw new Panic();
        }

        // Reuses l from the switch, so the indicator shares the text column's left edge.
        if (mOnlineStatusIndicator.getVisibility() != GONE) {
            t = mTextH3.getBottom();
            mOnlineStatusIndicator.layout(l, t, l + mOnlineStatusIndicator.getMeasuredWidth(), t + mOnlineStatusIndicator.getMeasuredHeight());

        }


        // right button
        l = getMeasuredWidth() - mRightButton.getMeasuredWidth();
        t = 0;
        // The button sits flush in the top-right corner, with no margin.
        mRightButton.layout(l, t, l + mRightButton.getMeasuredWidth(), t + mRightButton.getMeasuredHeight());

        // separator
        t = getMeasuredHeight() - mSeparator.getMeasuredHeight();
        // The separator is a 1 dip strip across the full width at the bottom edge.
        mSeparator.layout(0, t, mSeparator.getMeasuredWidth(), t + mSeparator.getMeasuredHeight());
    }

    /**
     * Without a model, selection toggles the right button: hidden when selected and visible
     * otherwise. With a model, selection leaves the button to updateButtonState.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (getModel() == null) {
            mRightButton.setVisibility(selected ? INVISIBLE : VISIBLE);
        }
    }


    /**
     * Uses the two-line layout whenever mTextH2 holds no text.
     */
    private TextLayoutKind determineTextLayoutKind() {
        if (mTextH2.getText().length() == 0) {
            return TextLayoutKind.H1_H3;
        }

        return TextLayoutKind.H1_H2_H3;
    }

    /**
     * Rebuilds the indicator on each call. OS_NONE hides it; any other state adds a colored dot
     * and a one-line label. The dot is yellow for OS_UNKNOWN, green for OS_UP_TO_DATE and red for
     * every other state.
     */
    public void setOnlineState(OnlineState onlineState) {
        mOnlineStatusIndicator.removeAllViews();
        if (onlineState == OnlineState.OS_NONE) {
            mOnlineStatusIndicator.setVisibility(GONE);
            return;
        }
        mOnlineStatusIndicator.setVisibility(VISIBLE);
        mOnlineStatusIndicator.setGravity(Gravity.FILL_VERTICAL);
        mOnlineStatusIndicator.setBaselineAligned(false);
        // Dot diameter of 8 dip; the dot view gets that width and the full height of the row.
        int size = UIProperties.dipToPix(8);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(size, LinearLayout.LayoutParams.MATCH_PARENT);
        params1.gravity = Gravity.CENTER;
        mOnlineStatusIndicator.addView(new View(getContext()) {
            Paint paint = new Paint();

            {
                switch (onlineState) {
                    case OS_UNKNOWN:
                        paint.setColor(Color.argb(255, 192, 192, 0));
                        break;
                    case OS_UP_TO_DATE:
                        paint.setColor(Color.argb(255, 0, 192, 0));
                        break;
                    default:
                        paint.setColor(Color.argb(255, 192, 0, 0));
                        break;
                }
            }

            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                // Centers the dot: l is half the spare height, and the oval is shifted down by
                // l/4. Example: a 40 px clip and 16 px size give l = 12, so the oval runs from
                // top+15 to bottom-9 and is 16 px tall.
                Rect bounds = canvas.getClipBounds();
                int l = (bounds.height() - size) / 2;
                canvas.drawArc(new RectF(bounds.left, bounds.top + l + l / 4, bounds.right, bounds.bottom - l + l / 4), 0, 360, true, paint);
            }
        }, params1);


        FittingTextView textView = new FittingTextView(getContext());
        textView.setFontSize(6.f, 13.f, 13.f);
        textView.setSingleLine();
        textView.setPadding(UIProperties.GetPadding(), 0, 0, 0);
        textView.setTextColor(getContext().getResources().getColor(R.color.text_light));
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.TOP);
        // OS_NONE never reaches this switch because of the early return above.
        switch (onlineState) {


            case OS_UNKNOWN:
                textView.setText(getContext().getResources().getText(R.string.online_projects_state_unkown));
                break;
            case OS_UP_TO_DATE:
                textView.setText(getContext().getResources().getText(R.string.online_projects_state_up_to_date));
                break;
            case OS_LOCAL_AHEAD:
                textView.setText(getContext().getResources().getText(R.string.online_projects_state_local_ahead));
                break;
            case OS_LOCAL_BEHIND:
                textView.setText(getContext().getResources().getText(R.string.online_projects_state_local_behind));
                break;
            case OS_LOCAL_BRANCH:
                textView.setText(getContext().getResources().getText(R.string.online_projects_state_branch));
                break;
            case OS_NONE:
                break;
        }

        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params2.gravity = Gravity.TOP;

        mOnlineStatusIndicator.addView(textView, params2);
    }

    /**
     * Instance shortcut; subclasses can override it to change the description line.
     */
    protected String getProjectDescription(DTO dto) {
        return getProjectDescription(getContext(), dto);
    }

    /**
     * Builds the description line. For projects with articles, the categories of the first article
     * are checked, and the first of four material categories found gives a fixed product label.
     * Otherwise gift projects show the editor name of the first article or fall back to the
     * display name. Photo-print projects show the type name with a matt or glossy suffix, and all
     * other types show the localized type name.
     */
    public static String getProjectDescription(Context context, DTO dto) {
        DTArticles.CWArticles cwArticles = dto.get(DTArticles.class, DTArticles.CWArticles.empty());

        //check for hard foam, resin-glass and metal project
        if (!cwArticles.getArticles().isEmpty()) {
            // The context must be this activity type whenever articles exist, because the cast is
            // the only way used here to reach the resource module.
            AbsActivityCewe absActivity = (AbsActivityCewe) context;
            CWMResources module = absActivity.getWDYApplication().getCEWEModuleManager().getModule(CWMResources.class);
            CWResources ceweResources = module.getFactory();
            try {
                // A non-numeric article id skips the material check and falls through to the
                // type-based description.
                int articleID = Integer.parseInt(cwArticles.getArticles().get(0).getId());
                List<ArticleCategory> categories = ceweResources.getArticleProvider().getArticleCategories(articleID);
                for (ArticleCategory category : categories) {
                    // Non-material categories and unlisted material categories are skipped; the
                    // first listed material returns at once.
                    if (ArticleCategory.isMaterialCategory(category))
                        switch (category) {
                            case MaterialAcrylGlass:
                                return context.getResources().getString(R.string.pl_product_acryl_glass_print);
                            case MaterialHardFoam:
                                return context.getResources().getString(R.string.pl_product_hard_foam_print);
                            case MaterialAluDibond:
                                return context.getResources().getString(R.string.pl_product_alu_dibond_print);
                            case MaterialSelfAdhesive:
                                return context.getResources().getString(R.string.pl_product_self_adhesive_print);
                            default:
                                continue;

                        }
                }
            } catch (EntityNotFoundException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                //ignore
            }
        }

        String description = "";
        // A missing type id is passed to fromId as an empty string.
        PhotoworldProjectType projectType = PhotoworldProjectType.fromId(dto.get(DTProjectType.class, ""));
        String typeName = UtilProject.getLocalizedProjectType(context, projectType);
        // For gifts, a failed editor name lookup falls back to the display name, or to "not
        // specified" when none is stored.
        if (projectType.equals(PhotoworldProjectType.GIFT)) {
            if (!cwArticles.getArticles().isEmpty()) {
                int articleID = Integer.parseInt(cwArticles.getArticles().get(0).getId());
                try {
                    CWResources res = AbsApplicationCewe.getCeweResources(context);
                    return res.getArticleProvider().getArticleById(articleID).getEditorName();
                } catch (InterruptedException | EntityNotFoundException e) {
                    e.printStackTrace();
                }
            }
            description = dto.get(DTDisplayName.class, "not specified");

        } else if (projectType.equals(PhotoworldProjectType.PHOTODESK_XTCI)) {
            description = typeName;
            // The paper suffix is added only when the type name differs from the default
            // photo-print name; an unset paper type counts as glossy.
            if (!description.equals(ProductData.getDefaultPhotoprintProductName(context))) {
                DTPhotoPaperType.PhotoPaperType paperType = dto.get(DTPhotoPaperType.class, DTPhotoPaperType.PhotoPaperType.GLOSSY);
                if (DTPhotoPaperType.PhotoPaperType.MATT.equals(paperType)) {
                    description += " " + context.getResources().getString(R.string.mat);
                } else {
                    description += " " + context.getResources().getString(R.string.glossy);
                }
            }
        } else
            description = typeName;
        return description;
    }

    /**
     * Asks for confirmation in a no/yes dialog that names the project, and showWarning picks the
     * alternative message text. Only yes deletes, and only the primary id, passing true as the
     * second argument.
     */
    protected void onDelete(boolean showWarning) {
        DTO dto = getModel().getDTO();
        String name = dto.get(DTDisplayName.class, "");
        String msg;
        if (showWarning) {
            msg = getContext().getString(R.string.pm_msg_reallydelete_on_cewe_myphotos, name);
        } else {
            msg = getContext().getString(R.string.pm_msg_reallydelete, name);
        }
        DialogBuilderFactory.showNoYesDialog(getContext(), null, TextRes.from(msg), (Dialog dialogInstance) -> {
            dialogInstance.dismiss();

        }, (Dialog dialogInstance) -> {
            dialogInstance.dismiss();
            getServiceProjects().delete(getPrimaryProjectId(), true);

        });

    }

    /**
     * Chooses the placeholder icon: the error icon when the health status is DAMAGED, and the
     * image icon otherwise, including when no status is stored, since that defaults to OK.
     */
    protected int getImageMissingRes() {
        boolean error = getModelDTO().get(DTProjectHealthStatus.class).get(DTProjectHealthStatus.ProjectHealthStatus.OK) == DTProjectHealthStatus.ProjectHealthStatus.DAMAGED;
        return error == true ? R.drawable.ic_error_outline_black_48dp : R.drawable.ic_crop_original_black_48dp;

    }

    /**
     * Whether the second line has text decides between these two layouts.
     */
    private static enum TextLayoutKind {
        H1_H2_H3,
        H1_H3
    }

    /**
     * Fills a rectangle from the left edge in proportion to mProgress, read as a percent from 0 to
     * 100.
     */
    private class ViewBackgroundProgress extends View {
        private float mProgress = 0;
        private Paint mPaint = new Paint();

        public ViewBackgroundProgress(Context context) {
            super(context);
            mPaint.setColor(context.getResources().getColor(R.color.listview_selector_light));
            setWillNotDraw(false);
        }

        public void setProgress(float progress) {
            this.mProgress = progress;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Example: progress 25 on a 400 px wide tile fills the leftmost 100 px.
            canvas.drawRect(0, 0, mProgress / 100 * canvas.getWidth(), canvas.getHeight(), mPaint);
        }
    }

    /**
     * States shown by the indicator; OS_NONE hides it, and the others pick the dot color and
     * label.
     */
    enum OnlineState {
        OS_NONE,
        OS_UNKNOWN,
        OS_LOCAL_BRANCH,
        OS_LOCAL_AHEAD,
        OS_LOCAL_BEHIND,
        OS_UP_TO_DATE,
    }
}
