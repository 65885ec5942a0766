/*
 * Runs project operations (push, pull, rename, restore, delete, clone, export, import) one at a
 * time and stores each queued job as JSON so it can be restored on the next start. Each job goes
 * through addJob into a wait queue. One single-thread loop marks it waiting and moves it to the
 * processing queue, and a second single-thread loop runs it, publishes progress and success, and
 * deletes its stored JSON. A job that fails is kept in mFailedJobs, one record per project id, so
 * it can be retried, cancelled or inspected by job id or project id. destroy ends the processing
 * loop by queuing a TERMINATE sentinel.
 */
package de.brilaro.cewe.applib.core.service.projects;

import android.content.Context;

import com.brilaro.wiz.connector.datasource.WIZDataSource;
import com.brilaro.wiz.exception.LockException;
import com.brilaro.wiz.exception.PullException;
import com.brilaro.wiz.remote.RemoteStatus;

import de.brilaro.android.abstractfile.contracts.IFile;
import de.brilaro.android.core.ui.dialogs.WaitingDialog;
import de.brilaro.android.sourcemanager.ISourceManager;
import de.brilaro.android.sourcemanager.SM;
import de.brilaro.cewe.applib.core.sources.Common;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.cmp2.account.session.CMPSession;
import de.brilaro.cewe.cmp2.compat.ISession;
import de.brilaro.cewe.cmp2.projects.CMPNewProject;
import de.brilaro.cewe.cmp2.projects.CMPProject;
import de.brilaro.cewe.project.CWWorkspace;
import de.brilaro.cewe.project.DTRemoteProjectId;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.resources.CWResourcesFactory;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.cewe.xtci.XTCIClientData;
import de.brilaro.cewe.xtci.XTCIService;
import de.brilaro.core.json.JSONException;
import de.brilaro.core.json.JSONObject;
import de.brilaro.core.mbus.MessageBusFactory;
import de.brilaro.ds.cmp.DataSourceCeweMyPhotos;
import de.brilaro.shoppingcart.Cart;
import de.brilaro.wiz.CMPRemotePackRepository;

import io.Files;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.LoggerFactory;

import std.Destroyable;
import std.Optional;
import std.Panic;
import std.Result;
import std.concurrent.AsyncErr;
import std.concurrent.Exec;
import std.concurrent.Executor;
import std.concurrent.Task;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DataSource;
import std.datasource.DataSourcePool;
import std.datasource.VFS;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTPath;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;
import std.datasource.abstractions.dao.Snapshot;

public class ServiceProjects implements Destroyable {

    /**
     * Bus id on which every successfully processed job is announced, whatever its project, unlike
     * the per-project "srp/" ids.
     */
    public static final String ANY_JOB_SUCCESS_BUSID = "any_success";

    private final CWWorkspace mWorkspace;
    private final Cart mCart;
    /**
     * Directory-backed data source under tmpDir/unix that holds one JSON file per queued job at
     * jobs/<jobId>.
     */
    private final DataSource mQueueStorage;
    /**
     * Jobs ready to run; only the processing loop takes from it, so jobs run in the order they
     * arrive here.
     */
    private final BlockingQueue<ProjectJob> mProjectJobs;
    /**
     * Entry queue filled by addJob and drained by the wait loop, which forwards each job to
     * mProjectJobs.
     */
    private final BlockingQueue<ProjectJob> mProjectJobsToWait;
    private final Executor mExecutor;
    private final Executor mWaitExecutor;
    /**
     * The job the processing loop is running, or null between jobs; other threads copy it into a
     * local before checking it.
     */
    private ProjectJob mCurrentJob;
    private volatile boolean mShutdown;
    /**
     * Failure records guarded by their own monitor; notifyFail keeps at most one record per
     * project id.
     */
    private final List<FailedJob> mFailedJobs;
    private final static String DIR_JOBS = "jobs";
    private XTCIService mXtciService;
    private Context mContext;

    public ServiceProjects(CWWorkspace workspace, Cart cart, File tmpDir
            , XTCIService xtciService, Context context) {
        // The job store lives in a "unix" subdirectory of tmpDir; if it cannot be created,
        // construction fails with a Panic.
        File cacheDir = new File(tmpDir, "unix");
        mWorkspace = workspace;
        mCart = cart;
        mProjectJobs = new LinkedBlockingQueue<>();
        mProjectJobsToWait = new LinkedBlockingQueue<>();
        mExecutor = Exec.newFixedThreadPool(1, "central project queue", 1);
        mWaitExecutor = Exec.newFixedThreadPool(1, "notify wait executor", 1);

        mFailedJobs = new ArrayList<>();
        mXtciService = xtciService;
        mContext = context;

        try {
            Files.mkdirs(cacheDir);
        } catch (Files.AccessDeniedException e) {
            throw new Panic(e);
        }
        // Restoring is queued on mExecutor before the processing loop task is created on the same
        // one-thread pool.
        mQueueStorage = VFS.subDataSource("ServiceProjects.QueueStorage", cacheDir).get();

        // Restored jobs are re-added without being rewritten, because their JSON files are already
        // on disk.
        restoreQueueAsync();

        // jobs pass through the wait queue before they reach the processing queue
        Task.create(mWaitExecutor, () -> {
            while (!mShutdown) {
                try {
                    // Blocks until a job arrives; an interrupt stops this loop by setting
                    // mShutdown.
                    ProjectJob projectJob = mProjectJobsToWait.take();
                    projectJob.notifyWait();
                    Thread.sleep(10);
                    mProjectJobs.offer(projectJob);
                } catch (InterruptedException e) {
                    mShutdown = true;
                    LoggerFactory.getLogger(getClass()).warn("notify wait failed: ", e);
                }
            }
            return Result.none();
        }).logErr();

        // Processing loop: takes one job at a time, runs it, and routes each outcome to success,
        // cancel or failure handling.
        Task.create(mExecutor, () -> {
            try {
                while (!mShutdown) {
                    try {
                        ProjectJob projectJob = mProjectJobs.take();
                        // Published so that getProjectJob, isSafeToModify, cancel and cancelAll
                        // can see the running job.
                        mCurrentJob = projectJob;
                        try {
                            // The sentinel queued by destroy stops the loop here before any
                            // notification or processing happens.
                            if (projectJob.getKind() == QueueJobKind.TERMINATE) {
                                mShutdown = true;
                                continue;
                            }
                            projectJob.notifyProcessing();
                            // Progress is forced to 0 before and 1 after process(), so listeners
                            // always see the start and end, whatever the job reports itself.
                            projectJob.getProgressContext().publishProgress(0);
                            projectJob.process();
                            projectJob.getProgressContext().publishProgress(1);
                            projectJob.notifySuccess();
                            // Besides the job's own notifications, every success is also published
                            // on the ANY_JOB_SUCCESS_BUSID bus.
                            getProjectSuccessBroadcast().onStatusChanged(projectJob.getProjectId(), projectJob.getKind(), QueueJobStatus.SUCCESS);
                            // The stored JSON is deleted only after success and on a background
                            // executor, so the next job is not held up; failed jobs keep their
                            // file and are restored on the next start.
                            Task.create(Exec.inMainBackground(), () -> {
                                DS.delete(mQueueStorage, Path.create(DIR_JOBS, projectJob.getJobId())).logErr();
                                return Result.none();
                            });
                        } catch (InterruptProcessingException e) {
                            mShutdown = true;
                        } catch (Throwable t) {
                            // Cancellation only changes how a thrown error is reported: a job
                            // flagged by cancel or cancelAll gets notifyCancel instead of a
                            // failure record.
                            if (projectJob.isCanceled()) {
                                LoggerFactory.getLogger(getClass()).warn("job has been cancelled: ", t);
                                projectJob.notifyCancel();
                            } else {
                                LoggerFactory.getLogger(getClass()).warn("job has failed: ", t);
                                notifyFail(projectJob, t);
                            }
                        } finally {
                            // Cleared on every path, including the TERMINATE continue, so a
                            // finished job is never reported as current.
                            mCurrentJob = null;
                        }
                    } catch (InterruptedException e) {
                        mShutdown = true;
                    }
                }
            } finally {
                LoggerFactory.getLogger(getClass()).info("shutdown projects queue");
            }
            return Result.none();
        }).logErr();
    }

    Context getContext() {
        return mContext;
    }

    /**
     * Records a failure and then notifies the job. Any earlier record for the same project id is
     * removed first, so a second failure of project "p1" replaces the first. Iteration runs over a
     * copy so removal cannot disturb it.
     */
    private void notifyFail(ProjectJob job, Throwable t) {
        synchronized (mFailedJobs) {
            ArrayList<FailedJob> failedJobs = new ArrayList<>(mFailedJobs);
            for (FailedJob failedJob : failedJobs) {
                if (failedJob.getLocalOrRemoteId().equals(job.getProjectId())) {
                    mFailedJobs.remove(failedJob);
                }
            }
            // The job's JSON is captured now so replay and cancel can later rebuild a fresh job
            // from it.
            mFailedJobs.add(new FailedJob(t, job.getProjectId(), job.getJobId(), job.toJson()));
        }
        job.notifyFail(t);
    }

    /**
     * Reads every file under jobs/ in the job store, parses it into a job, and queues it again.
     * Push and pull jobs also restart the transfer foreground service. A file that cannot be read,
     * is not valid JSON, or that ProjectJob.parse rejects is deleted, so it is not retried at
     * every start.
     */
    private void restoreQueueAsync() {
        Task.create(mExecutor, () -> {
            Path path = Path.create(DIR_JOBS);
            Result<List<DTO>, DSErr> listRes = DS.list(mQueueStorage, path).logErr();
            if (listRes.isOk()) {
                LoggerFactory.getLogger(getClass()).info("restoring {} jobs", listRes.get().size());
                for (DTO v : listRes.get()) {
                    // assertOk assumes every listed entry carries a path.
                    Result<Path, DSErr> projectJobPathRes = v.get(DTPath.class).assertOk();
                    Path projectJobPath = projectJobPathRes.get();
                    Result<String, DSErr> projectJobJsonRes = DS.readUTF8(mQueueStorage, projectJobPath).logErr();
                    if (projectJobJsonRes.isOk()) {
                        String projectJobJson = projectJobJsonRes.get();
                        try {
                            JSONObject jsonObject = new JSONObject(projectJobJson);
                            Optional<? extends ProjectJob> projectJob = ProjectJob.parse(this, jsonObject);
                            if (projectJob.isPresent()) {
                                LoggerFactory.getLogger(getClass()).info("restored {}", jsonObject);
                                if (QueueJobKind.PUSH.equals(projectJob.get().getKind())
                                        || QueueJobKind.PULL.equals(projectJob.get().getKind())) {
                                    CMPTransferForegroundService.startForegroundService(getContext()
                                            , getBroadcastingId(projectJob.get().getProjectId()), projectJob.get().getKind());
                                }
                                // restorable is false because the job's file already exists under
                                // its job id.
                                addJob(projectJob.get(), false);
                            } else {
                                LoggerFactory.getLogger(getClass()).warn("cannot restore job", projectJobPath);
                                DS.delete(mQueueStorage, projectJobPath).logErr();
                            }
                        } catch (JSONException e) {
                            LoggerFactory.getLogger(getClass()).warn("failed to read json restore-job-config", e);
                            DS.delete(mQueueStorage, projectJobPath).logErr();
                        }
                    } else {
                        DS.delete(mQueueStorage, projectJobPath).logErr();
                    }
                }
            }
            return Result.none();
        }).logErr();
    }

    /**
     * The key account comes from the workspace resources' article provider; an
     * EntityNotFoundException is turned into a Panic, not returned.
     */
    int getKeyaccount() {
        try {
            return getCwResources().getArticleProvider().getKeyaccount();
        } catch (EntityNotFoundException e) {
            throw new Panic(e);
        }
    }

    CWResources getCwResources() {
        return getWorkspace().getCWResources();
    }

    /**
     * Returns a publisher on the project's own bus id, for example "srp/p1" for project "p1".
     */
    public ServiceProjectProgress getBroadcastBus(String projectId) {
        return MessageBusFactory.getStandardBroadcastingBus().publish(getBroadcastingId(projectId), ServiceProjectProgress.class);
    }

    public ServiceProjectProgress getProjectSuccessBroadcast() {
        return MessageBusFactory.getStandardBroadcastingBus().publish(ANY_JOB_SUCCESS_BUSID, ServiceProjectProgress.class);
    }

    Cart getCart() {
        return mCart;
    }

    public CWWorkspace getWorkspace() {
        return mWorkspace;
    }

    /**
     * Builds the per-project bus id by prefixing "srp/": project id "42" gives "srp/42".
     */
    public static String getBroadcastingId(String projectId) {
        return "srp/" + projectId;
    }

    /**
     * Uses only the last segment of the id, so ids that end in the same segment share one bus.
     */
    public static String getBroadcastingId(Id projectId) {
        return getBroadcastingId(projectId.getLastSegment());
    }

    /**
     * Queues an upload of a local project. The transfer foreground service is started for the
     * project's bus id before the job is queued.
     */
    public void push(String projectId, CWResourcesFactory factory, File mcfCacheDirectory
            , boolean ppmEnabled, CMPNewProject.OpsOrderData opsOrderData, CMPSession uploadSession, Collection<String> requiredSources
            , XTCIClientData clientData) {
        ProjectJobPush pushJob = new ProjectJobPush(this, projectId, factory, mcfCacheDirectory, ppmEnabled, opsOrderData
                , uploadSession, requiredSources, clientData);
        CMPTransferForegroundService.startForegroundService(getContext(), getBroadcastingId(projectId), pushJob.getKind());
        // The job is marked waiting here, again in addJob, and once more when the wait loop takes
        // it.
        pushJob.notifyWait();
        addJob(pushJob);
    }

    /**
     * Queues a download of a remote project and starts the transfer foreground service for it
     * first; like push, it is persisted and restorable.
     */
    public void pull(String remoteProjectId) {
        CMPTransferForegroundService.startForegroundService(getContext(), getBroadcastingId(remoteProjectId), QueueJobKind.PULL);
        addJob(new ProjectJobPull(this, remoteProjectId));
    }

    public void rename(String localProjectId, String newName) {
        addJob(new ProjectJobRename(this, localProjectId, newName));
    }

    public void restore(String localProjectId, Snapshot snapshot) {
        addJob(new ProjectJobRestore(this, localProjectId, snapshot));
    }

    /**
     * idOfWhatever is passed to the delete job as its project id, so later lookups by project id
     * match this value.
     */
    public void delete(String idOfWhatever, boolean waitForCancel) {
        addJob(new ProjectJobDelete(this, idOfWhatever, waitForCancel));
    }

    public void clone(String localProjectId, Optional<String> prefixForClonedProject) {
        addJob(new ProjectJobClone(this, localProjectId, prefixForClonedProject));
    }

    public void export(Context ctx, String localProjectId, IFile safFileUri, boolean excludingExternalDataSources) {
        addJob(new ProjectJobExport(ctx, this, localProjectId, safFileUri, excludingExternalDataSources));
    }

    public void importAll() {
        addJob(new ProjectJobImportAll(this));
    }

    /**
     * Fetches one remote project through the current CMP session; a missing source or session
     * becomes a ServiceUnavailable error, not an exception.
     */
    public Result<CMPProject, DSErr> getRemoteProject(String id) {
        try {
            return getCMP().getProject(id);
        } catch (ProcessingException e) {
            return Result.err(new DSErr(DSErr.DSErrType.ServiceUnavailable, "myphotos is not configured"));
        }
    }

    /**
     * Entry point for new jobs, which are always persisted so they survive a restart.
     */
    private void addJob(ProjectJob projectJob) {
        addJob(projectJob, true);
    }

    /**
     * Marks the job waiting and puts it on the wait queue at once, then writes its JSON in the
     * background. Jobs whose toJson returns null are never persisted. If the app stops before the
     * write finishes, the job is not restored.
     */
    private void addJob(ProjectJob projectJob, boolean restorable) {
        projectJob.notifyWait();
        mProjectJobsToWait.offer(projectJob);
        if (restorable) {
            Task.create(Exec.inMainBackground(), () -> {
                JSONObject jsonObject = projectJob.toJson();
                if (jsonObject != null) {
                    String json = jsonObject.toString();
                    DS.writeUTF8(mQueueStorage, Path.create(DIR_JOBS, projectJob.getJobId()), json).logErr();
                    LoggerFactory.getLogger(getClass()).info("saved {}", jsonObject);
                }
                return Result.none();
            });
        }
    }


    /**
     * Looks first in the processing queue and then at the running job, and returns the first whose
     * job id or project id matches. Jobs still in the wait queue are not examined.
     */
    public Optional<ProjectJob> getProjectJob(String primaryProjectId) {
        for (ProjectJob projectJob : mProjectJobs) {
            if (applies(projectJob, primaryProjectId)) {
                return Optional.some(projectJob);
            }
        }
        ProjectJob currentJob = mCurrentJob;
        if (currentJob != null) {
            if (applies(currentJob, primaryProjectId)) {
                return Optional.some(currentJob);
            }
        }
        return Optional.none();
    }


    /**
     * Lists remote projects on the low-priority executor. A missing CMP session and a failed
     * listing both end the task with a Failed AsyncErr, and errors are also logged.
     */
    public Task<List<CMPProject>> listRemoteProjects() {
        Task<List<CMPProject>> task = Task.create(Exec.inLowPriority(), () -> {
            Result<List<CMPProject>, DSErr> remoteProjects = null;
            try {
                remoteProjects = getCMP().getProjects();
            } catch (ProcessingException e) {
                return Result.err(new AsyncErr(AsyncErr.AsyncErrType.Failed, e));
            }
            if (remoteProjects.hasErr()) {
                return Result.err(new AsyncErr(AsyncErr.AsyncErrType.Failed, remoteProjects.getErr()));
            }
            return Result.ok(remoteProjects.get());
        });
        task.logErr();
        return task;
    }

    /**
     * Returns the remote status of the given project regarding CMP.
     *
     * @param project must be a local dto
     */
    public Task<RemoteStatus> compareWithRemote(DTO project) {
        // A project that has no remote project id gets a default "master" status with empty lists,
        // without opening anything.
        return Task.create(Exec.inLowPriority(), () -> {

                    String projectId = project.get(DTId.class).get().getLastSegment();
                    String remoteProjectUuid = project.get(DTRemoteProjectId.class, null);
                    if (remoteProjectUuid == null) {
                        return Result.ok(new RemoteStatus("master", null, new ArrayList<>(), null, new ArrayList<>(), new ArrayList<>(), new ArrayList<>()));
                    }

                    // The local project data source must be a WIZDataSource, because it is cast
                    // below to reach its repository.
                    Result<DataSource, DSErr> dataSourceRes = getWorkspace().loadProjectDataSource(projectId);
                    if (dataSourceRes.hasErr()) {
                        return Result.err(new AsyncErr(AsyncErr.AsyncErrType.Failed, dataSourceRes.getErr()));
                    }
                    Result<CMPRemotePackRepository, DSErr> remoteRepoRes = null;
                    try {
                        remoteRepoRes = CMPRemotePackRepository.open(getCMP(), remoteProjectUuid, null);
                    } catch (ProcessingException e) {
                        return Result.err(new AsyncErr(AsyncErr.AsyncErrType.Failed, e));
                    }
                    if (remoteRepoRes.hasErr()) {
                        return Result.err(new AsyncErr(AsyncErr.AsyncErrType.Failed, remoteRepoRes.getErr()));
                    }

                    WIZDataSource dataSource = (WIZDataSource) dataSourceRes.get();
                    try {
                        // Only the first entry of the returned status list is used; an empty list
                        // falls through to the same default "master" status as an unlinked
                        // project.
                        List<RemoteStatus> remoteStatus = dataSource.getWiz().getRemoteStatus(remoteRepoRes.get(), false);
                        if (remoteStatus.size() > 0) {
                            return Result.ok(remoteStatus.get(0));
                        }
                    } catch (PullException | LockException e) {
                        return Result.err(new AsyncErr(AsyncErr.AsyncErrType.Failed, e));
                    }
                    return Result.ok(new RemoteStatus("master", null, new ArrayList<>(), null, new ArrayList<>(), new ArrayList<>(), new ArrayList<>()));
                }
        );
    }

    /**
     * @param idOfWhatever can be primaryId or jobId
     */
    public void retry(String idOfWhatever) {
        // Runs behind a waiting dialog on the current activity. Only the first matching record is
        // retried; it is removed and replayed with user interaction allowed, so a push job first
        // brings its required sources online.
        WaitingDialog.forRunnable(UIController.getInstance(null).getActivity(), false, null, () -> {
            synchronized (mFailedJobs) {
                for (FailedJob failedJob : mFailedJobs) {
                    if (applies(failedJob, idOfWhatever)) {
                        // Removing while iterating is followed directly by break, so the loop
                        // never advances after the change.
                        mFailedJobs.remove(failedJob);
                        failedJob.replay(this, true);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Replays every failed job without user interaction. It iterates over a copy because each
     * record is removed from mFailedJobs as it is replayed.
     */
    public void retryAll() {
        synchronized (mFailedJobs) {
            ArrayList<FailedJob> failedJobs = new ArrayList<>(mFailedJobs);
            for (FailedJob failedJob : failedJobs) {
                mFailedJobs.remove(failedJob);
                failedJob.replay(this, false);
            }
        }
    }

    /**
     * True when a failure record matches by job id or project id, which is exactly when retry has
     * something to replay.
     */
    public boolean isRetryable(String idOfWhatever) {
        // contains failed
        synchronized (mFailedJobs) {
            for (FailedJob failedJob : mFailedJobs) {
                if (applies(failedJob, idOfWhatever)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A project counts as modifiable only when no queued job, no running job and no failure record
     * matches the id, so a failed project stays blocked until it is retried or cancelled.
     */
    public boolean isSafeToModify(String idOfWhatever) {
        for (ProjectJob projectJob : mProjectJobs) {
            if (applies(projectJob, idOfWhatever)) {
                return false;
            }
        }
        ProjectJob currentJob = mCurrentJob;
        if (currentJob != null) {
            if (applies(currentJob, idOfWhatever)) {
                return false;
            }
        }
        synchronized (mFailedJobs) {
            for (FailedJob failedJob : mFailedJobs) {
                if (applies(failedJob, idOfWhatever)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Flags every queued job and the running job as cancelled and deletes their stored JSON.
     * Unlike cancel, queued jobs are only flagged, not removed, and failure records are left
     * alone.
     */
    public void cancelAll() {
        for (ProjectJob projectJob : mProjectJobs) {
            DS.delete(mQueueStorage, Path.create(DIR_JOBS, projectJob.getJobId())).logErr();
            projectJob.setCanceled(true);
        }
        ProjectJob currentJob = mCurrentJob;
        if (currentJob != null) {
            DS.delete(mQueueStorage, Path.create(DIR_JOBS, currentJob.getJobId())).logErr();
            currentJob.setCanceled(true);
        }
    }

    /**
     * @param idOfWhatever idOfWhatever can either be jobId or projectId
     */
    public void cancel(String idOfWhatever) {
        // The running job cannot be pulled out of the loop; it is only flagged and its file
        // deleted, so the flag takes effect only if process() throws.
        ProjectJob currentJob = mCurrentJob;
        if (currentJob != null) {
            if (applies(currentJob, idOfWhatever)) {
                DS.delete(mQueueStorage, Path.create(DIR_JOBS, currentJob.getJobId())).logErr();
                currentJob.setCanceled(true);
            }
        }
        // Only the first matching queued job is removed and notified as cancelled.
        for (ProjectJob projectJob : mProjectJobs) {
            if (applies(projectJob, idOfWhatever)) {
                mProjectJobs.remove(projectJob);
                DS.delete(mQueueStorage, Path.create(DIR_JOBS, projectJob.getJobId())).logErr();
                projectJob.notifyCancel();
                break;
            }
        }
        synchronized (mFailedJobs) {
            for (FailedJob failedJob : mFailedJobs) {
                if (applies(failedJob, idOfWhatever)) {
                    DS.delete(mQueueStorage, Path.create(DIR_JOBS, failedJob.getJobId())).logErr();
                    mFailedJobs.remove(failedJob);
                    // The failed job instance is gone, so a fresh one is parsed from the stored
                    // JSON just to deliver the cancel notification; if parsing fails, no
                    // notification is sent.
                    Optional<? extends ProjectJob> projectJobOptional = ProjectJob.parse(this, failedJob.getSerializedJob());
                    if (projectJobOptional.asNullable() != null) {
                        projectJobOptional.asNullable().notifyCancel();
                    }
                    break;
                }
            }
        }
    }


    /**
     * Returns the throwable of the first matching failure record; because notifyFail replaces
     * older records per project, this is the latest failure for that project.
     */
    public Optional<Throwable> getLastFailure(String idOfWhatever) {
        synchronized (mFailedJobs) {
            for (FailedJob failJob : mFailedJobs) {
                if (applies(failJob, idOfWhatever)) {
                    return Optional.some(failJob.getFailure());
                }
            }
        }
        return Optional.none();
    }

    /**
     * Sets the flag on every matching record, unlike retry and cancel, which stop at the first
     * match.
     */
    public void forceLock(String idOfWhatever) {
        synchronized (mFailedJobs) {
            for (FailedJob failedJob : mFailedJobs) {
                if (applies(failedJob, idOfWhatever)) {
                    failedJob.setForceLock(true);
                }
            }
        }
    }

    /**
     * A record matches when the id equals either its job id or its project id: for job "j1" on
     * project "p1", both "j1" and "p1" match.
     */
    private boolean applies(FailedJob failedJob, String idOfWhatever) {
        return failedJob.getJobId().equals(idOfWhatever) || failedJob.getLocalOrRemoteId().equals(idOfWhatever);
    }

    /**
     * Same matching rule as for failure records, applied to a live job.
     */
    private boolean applies(ProjectJob job, String idOfWhatever) {
        return job.getJobId().equals(idOfWhatever) || job.getProjectId().equals(idOfWhatever);
    }

    /**
     * Holds what is needed to report and replay a failed job: the error, the ids used for
     * matching, and the job's JSON taken at failure time.
     */
    private static class FailedJob {

        private final Throwable failure;
        private final String localOrRemoteId;
        private final String jobId;
        private final JSONObject serializedJob;

        FailedJob(Throwable failure, String localOrRemoteId, String jobId, JSONObject serializedJob) {
            this.failure = failure;
            this.localOrRemoteId = localOrRemoteId;
            this.jobId = jobId;
            this.serializedJob = serializedJob;
        }

        Throwable getFailure() {
            return failure;
        }

        String getJobId() {
            return jobId;
        }

        String getLocalOrRemoteId() {
            return localOrRemoteId;
        }

        JSONObject getSerializedJob() {
            return serializedJob;
        }

        /**
         * Rebuilds the job from its JSON; if parsing fails, nothing is queued, and since callers
         * have already removed the record, the retry is dropped. The foreground service is
         * restarted, and the job is added with restorable false because its file was never deleted
         * after the failure.
         */
        void replay(ServiceProjects parent, boolean allowUserInteraction) {
            Optional<? extends ProjectJob> projectJobOptional = ProjectJob.parse(parent, getSerializedJob());
            if (projectJobOptional.isPresent()) {
                if (allowUserInteraction && projectJobOptional.asNullable() instanceof ProjectJobPush) {
                    ProjectJobPush pushJob = (ProjectJobPush) projectJobOptional.asNullable();
                    pushJob.bringRequiredSourcesOnline();
                }
                ProjectJob projectJob = projectJobOptional.get();
                CMPTransferForegroundService.startForegroundService(parent.getContext()
                        , ServiceProjects.getBroadcastingId(projectJob.getProjectId()), projectJob.getKind());
                parent.addJob(projectJob, false);
            }
        }

        /**
         * Writes the flag into the in-memory JSON that replay parses; the copy on disk is not
         * updated.
         */
        void setForceLock(boolean forceLock) {
            getSerializedJob().put("forceLock", forceLock);
        }
    }

    /**
     * Looks up the source registered as "SourceCWCloud", casts its data source and returns its
     * session. A missing source or an error while getting the session is thrown as
     * ProcessingException, with the session error attached as the cause.
     */
    public ISession getCMP() throws ProcessingException {
        Optional<ISourceManager.ISource> source = SM.get().getSourceBySourceId("SourceCWCloud");

        if (!source.isPresent()) {
            throw new ProcessingException("CMP datasource is missing");
        }

        Result<ISession, DSErr> session = ((DataSourceCeweMyPhotos) source.get().getDataSource()).getSession();
        if (session.hasErr()) {
            throw new ProcessingException("CMP session is not available", session.getErr().asException());
        }
        return session.get();
    }

    DataSourcePool getPool() {
        return getWorkspace().getGlobalPool();
    }

    /**
     * Scans the project for the online sources it needs and tries to bring them online, then runs
     * exactly one of whenDone or onCancel. The method is synchronized, so these calls run one
     * after another.
     */
    public synchronized void bringDataSourcesOnline(Runnable whenDone, Runnable onCancel, String projectId, Context context
            , Collection<String> outRequiredSources, String... sourcesIdsToExclude) {
        Result<? extends Collection<String>, DSErr> onlineRequSourceIdsRes = Common.scanProjectForOnlineSources(getWorkspace(), projectId);
        if (onlineRequSourceIdsRes.hasErr()) {
            onCancel.run();
            return;
        }

        if (outRequiredSources != null) {
            // Receives the full scanned list, including any ids that are excluded below.
            outRequiredSources.addAll(onlineRequSourceIdsRes.get());
        }

        ArrayList<String> onlineRequSourceIds = new ArrayList<>(onlineRequSourceIdsRes.get());
        // cwcloud source goes before all others
        onlineRequSourceIds.remove("cwcloud");
        onlineRequSourceIds.add(0, "cwcloud");

        for (String exclude : sourcesIdsToExclude) {
            onlineRequSourceIds.remove(exclude);
        }

        if (Common.bringSourcesOnline(context, onlineRequSourceIds).isOk()) {
            whenDone.run();
        } else {
            onCancel.run();
        }
    }

    @Override
    public void destroy() {
        // The sentinel goes straight into the processing queue, skipping the wait queue, so a
        // blocked take() in the processing loop wakes and ends the loop.
        mShutdown = true;
        // Uses an empty project id and a null toJson, so the sentinel is never persisted or
        // matched by a real project id.
        mProjectJobs.offer(new ProjectJob(this, "") {

            @Override
            public void process() throws ProcessingException {
                throw new InterruptProcessingException();
            }

            @Override
            public QueueJobKind getKind() {
                return QueueJobKind.TERMINATE;
            }

            @Override
            JSONObject toJson() {
                return null;
            }
        });
    }

    public XTCIService getXtciService() {
        return mXtciService;
    }

    /**
     * Thrown by a job to stop the processing loop without reporting a failure.
     */
    private static class InterruptProcessingException extends ProcessingException {

    }

}
