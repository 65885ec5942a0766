package de.brilaro.cewe.applib.core.service.projects;

import de.brilaro.cewe.applib.core.sources.DataSourceHashResources;
import de.brilaro.cewe.cmp2.compat.ISession;
import de.brilaro.cewe.cmp2.projects.CMPProject;
import de.brilaro.cewe.project.CWWorkspace;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.core.json.JSONObject;

import java.util.UUID;

import std.Optional;
import std.Result;
import std.concurrent.Progress;
import std.datasource.DSErr;
import std.datasource.DataSourcePool;

/**
 * One job of the {@link ServiceProjects} queue, on one project. It reports its state and progress
 * on the project's broadcasting bus, and a restorable job writes itself as JSON ("type" is the
 * name of its {@link QueueJobKind}).
 */
public abstract class ProjectJob {

    /**
     * Where the photos of a project live after a transfer: CLOUD_STYLE points the model at the
     * CMP photos, LOCAL_STYLE keeps local hash resources.
     */
    enum OnlineResourceMode {
        CLOUD_STYLE,
        LOCAL_STYLE
    }

    private final ServiceProjects mParent;
    private final String mJobId;
    private final String mProjectId;
    private volatile boolean mCanceled;
    private volatile QueueJobStatus mStatus = QueueJobStatus.UNKOWN;
    private volatile float mProgress;
    private boolean mForceLock;
    private final ProgressContext mProgressContext = new ProgressContext();

    /**
     * The job's progress, from 0 to 1, on the project's bus; a cancelled job counts as
     * interrupted.
     */
    final class ProgressContext implements Progress<Float> {
        @Override
        public boolean isInterrupted() {
            return isCanceled();
        }

        @Override
        public void publishProgress(Float value) {
            mProgress = value;
            getBus().onProgress(getProjectId(), getKind(), value);
        }

        public void publishProgress(float value) {
            publishProgress(Float.valueOf(value));
        }
    }

    ProjectJob(ServiceProjects parent, String projectId) {
        this(parent, UUID.randomUUID().toString(), projectId);
    }

    ProjectJob(ServiceProjects parent, String jobId, String projectId) {
        mParent = parent;
        mJobId = jobId;
        mProjectId = projectId;
    }

    /**
     * Runs the job on the queue's thread; a failure or a cancel ends it with an exception.
     */
    public abstract void process() throws ProcessingException;

    public abstract QueueJobKind getKind();

    /**
     * @return the job as restorable JSON, or null if it is not restored on the next start
     */
    abstract JSONObject toJson();

    /**
     * Rebuilds a job that {@link #toJson()} wrote; none for anything else.
     */
    static Optional<? extends ProjectJob> parse(ServiceProjects parent, JSONObject json) {
        if (json == null) {
            return Optional.none();
        }
        String type = json.optString("type", "");
        if (QueueJobKind.PUSH.name().equals(type)) {
            return ProjectJobPush.parse(parent, json);
        } else if (QueueJobKind.PULL.name().equals(type)) {
            return ProjectJobPull.parse(parent, json);
        } else if (QueueJobKind.RENAME.name().equals(type)) {
            return ProjectJobRename.parse(parent, json);
        } else if (QueueJobKind.RESTORE.name().equals(type)) {
            return ProjectJobRestore.parse(parent, json);
        } else if (QueueJobKind.DELETE.name().equals(type)) {
            return ProjectJobDelete.parse(parent, json);
        } else if (QueueJobKind.CLONE.name().equals(type)) {
            return ProjectJobClone.parse(parent, json);
        }
        return Optional.none();
    }

    public String getJobId() {
        return mJobId;
    }

    public String getProjectId() {
        return mProjectId;
    }

    /**
     * @return the state the job last reported
     */
    public QueueJobStatus getStatus() {
        return mStatus;
    }

    /**
     * @return the progress the job last reported, from 0 to 1
     */
    public float getProgress() {
        return mProgress;
    }

    public boolean isCanceled() {
        return mCanceled;
    }

    public void setCanceled(boolean canceled) {
        mCanceled = canceled;
    }

    boolean isForceLock() {
        return mForceLock;
    }

    void setForceLock(boolean forceLock) {
        mForceLock = forceLock;
    }

    ServiceProjects getParent() {
        return mParent;
    }

    CWWorkspace getWorkspace() {
        return mParent.getWorkspace();
    }

    CWResources getCwResources() {
        return mParent.getCwResources();
    }

    int getKeyaccount() {
        return mParent.getKeyaccount();
    }

    DataSourcePool getPool() {
        return mParent.getPool();
    }

    ISession getCMP() throws ProcessingException {
        return mParent.getCMP();
    }

    DataSourceHashResources getHashResources() {
        return (DataSourceHashResources) getPool().getDataSource(DataSourceHashResources.ID).get();
    }

    OnlineResourceMode getOnlineResourceMode() {
        return OnlineResourceMode.CLOUD_STYLE;
    }

    /**
     * Takes the remote project's lock away from whoever holds it, so that a forced job can go on.
     */
    void deleteLock(String remoteProjectId) throws ProcessingException {
        ISession cmp = getCMP();
        Result<CMPProject, DSErr> project = cmp.getProject(remoteProjectId);
        if (project.hasErr()) {
            throw new ProcessingException("failed to get remote project " + remoteProjectId, project.getErr().asException());
        }
        Result<?, DSErr> lock = cmp.forceLock(project.get()).flatMap(cmp::deleteLock);
        if (lock.hasErr()) {
            throw new ProcessingException("failed to remove the lock of " + remoteProjectId, lock.getErr().asException());
        }
    }

    /**
     * The queue runs one job at a time, so the jobs queued before this one are done here; a job
     * cancelled meanwhile ends now.
     */
    void waitOrCancel() throws ProcessingException {
        if (isCanceled()) {
            throw new ProcessingException("job " + getJobId() + " has been cancelled");
        }
    }

    ProgressContext getProgressContext() {
        return mProgressContext;
    }

    private ServiceProjectProgress getBus() {
        return mParent.getBroadcastBus(getProjectId());
    }

    void notifyWait() {
        mStatus = QueueJobStatus.WAIT;
        getBus().onStatusChanged(getProjectId(), getKind(), QueueJobStatus.WAIT);
    }

    void notifyProcessing() {
        mStatus = QueueJobStatus.PROCESSING;
        getBus().onStatusChanged(getProjectId(), getKind(), QueueJobStatus.PROCESSING);
    }

    void notifySuccess() {
        mStatus = QueueJobStatus.SUCCESS;
        getBus().onStatusChanged(getProjectId(), getKind(), QueueJobStatus.SUCCESS);
    }

    void notifyCancel() {
        mStatus = QueueJobStatus.CANCELLED;
        getBus().onStatusChanged(getProjectId(), getKind(), QueueJobStatus.CANCELLED);
    }

    void notifyFail(Throwable t) {
        mStatus = QueueJobStatus.FAILED;
        getBus().onStatusChanged(getProjectId(), getKind(), QueueJobStatus.FAILED);
    }
}
