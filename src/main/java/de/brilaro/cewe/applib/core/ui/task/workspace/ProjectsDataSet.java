/*
 * Keeps the current lists of local and remote project DTOs and refreshes them asynchronously,
 * reporting each step to registered listeners. Local projects are read from the workspace index on
 * a background thread. Remote projects come from a cloud source: it is first checked for being
 * online, and only then are the projects listed. Both results are delivered on the main thread.
 * Each refresh registers a pair of tags; onUpdateStop fires only after both tags have been
 * completed through checkStop, including the half that was skipped. The grouping methods count the
 * held projects by category or by health status for display.
 */
package de.brilaro.cewe.applib.core.ui.task.workspace;

import android.content.Context;

import de.brilaro.android.sourcemanager.ISourceManager;
import de.brilaro.android.sourcemanager.SM;
import de.brilaro.cewe.applib.core.service.projects.CFWAClientMetaInfo;
import de.brilaro.cewe.applib.core.service.projects.ServiceProjects;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend.ProjectType;
import de.brilaro.cewe.applib.core.utils.SimpleAuthCachProvider;
import de.brilaro.cewe.cmp2.projects.CMPProject;
import de.brilaro.core.collections.Arrays;
import de.brilaro.core.collections.Collections;
import de.brilaro.projectmanager.meta.DTProjectHealthStatus;
import de.brilaro.projectmanager.meta.DTProjectHealthStatus.ProjectHealthStatus;
import de.brilaro.projectmanager.meta.DTProjectStatus;
import de.brilaro.projectmanager.meta.DTProjectType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.LoggerFactory;

import std.Optional;
import std.Panic;
import std.Result;
import std.concurrent.AsyncErr;
import std.concurrent.Exec;
import std.concurrent.Task;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DataSource;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.ds.DSQuery;

public final class ProjectsDataSet {
    public enum RemoteState {
        UNKOWN,
        LOGGED_IN,
        NOT_LOGGED_IN,
        NO_INTERNET
    }

    /**
     * Grows by two per refresh, so the first refresh uses tags 0 and 1 and the next uses 2 and 3.
     */
    private int mLastTag;
    private RemoteState mRemoteState = RemoteState.UNKOWN;
    private final ServiceProjects mServiceProjects;
    private final List<PendingRefresh> mPendingRefreshes;
    private List<DTO> mLocalProjects = new ArrayList<>();
    private List<DTO> mRemoteProjects = new ArrayList<>();
    private final List<ProjectDataSetSourceListener> mListener = new ArrayList<>();
    /**
     * Its keys are the project type ids the workspace can model; inc ignores projects whose type
     * is not a key.
     */
    private final Map<String, ?> mSupportedProjectTypes;

    /**
     * Tracks one refresh as a local tag t0 and a remote tag t1. Completing a tag that belongs to
     * neither panics.
     */
    private static class PendingRefresh {
        private final int t0;
        private final int t1;
        private boolean doneT0;
        private boolean doneT1;

        PendingRefresh(int t0, int t1) {
            this.t0 = t0;
            this.t1 = t1;
        }

        void complete(int tag) {
            if (tag == t0) {
                doneT0 = true;
            } else if (tag == t1) {
                doneT1 = true;
            } else {
                throw new Panic();
            }
        }

        boolean isComplete() {
            return doneT0 && doneT1;
        }

        boolean contains(int tag) {
            return tag == t0 || tag == t1;
        }
    }

    public ProjectsDataSet(ServiceProjects serviceProjects) {
        this.mServiceProjects = serviceProjects;
        this.mSupportedProjectTypes = mServiceProjects.getWorkspace().getProjectModelKinds();
        this.mPendingRefreshes = new ArrayList<>();
    }

    public ServiceProjects getServiceProjects() {
        return mServiceProjects;
    }

    public interface ProjectDataSetSourceListener {

        void onUpdateStart();

        void onUpdateStop();

        void onUpdatedLocal(List<DTO> projects);

        void onUpdatedRemote(List<DTO> projects, RemoteState state);

    }

    public void addListener(ProjectDataSetSourceListener listener) {
        mListener.add(listener);
    }

    public void removeListener(ProjectDataSetSourceListener listener) {
        mListener.remove(listener);
    }

    /**
     * Stores the list itself rather than a copy, so listeners share the same instance that the
     * delete methods later modify.
     */
    private void setLocal(int tag, List<DTO> projects) {
        mLocalProjects = projects;
        for (ProjectDataSetSourceListener listener : mListener) {
            listener.onUpdatedLocal(mLocalProjects);
        }
        checkStop(tag);
    }

    private void setRemote(int tag, List<DTO> projects, RemoteState state) {
        mRemoteProjects = projects;
        mRemoteState = state;
        for (ProjectDataSetSourceListener listener : mListener) {
            listener.onUpdatedRemote(mRemoteProjects, state);
        }
        checkStop(tag);
    }

    /**
     * Completes the tag in the first pending refresh that holds it. A tag that was never
     * registered, or whose refresh was already removed, panics, so each tag must be completed
     * exactly once. The refresh is dropped and onUpdateStop is sent only when both of its tags are
     * done.
     */
    private void checkStop(int tag) {
        PendingRefresh pendingRefresh = null;
        for (PendingRefresh pr : mPendingRefreshes) {
            if (pr.contains(tag)) {
                pendingRefresh = pr;
                pr.complete(tag);
                break;
            }
        }
        if (pendingRefresh == null) {
            throw new Panic();
        }
        if (pendingRefresh.isComplete()) {
            mPendingRefreshes.remove(pendingRefresh);
            for (ProjectDataSetSourceListener listener : mListener) {
                listener.onUpdateStop();
            }
        }
    }

    /**
     * Matches the argument against the first segment of each remote id, the same rule
     * delete(String) uses for remote ids.
     */
    public boolean isRemoteProject(String localOrRemoteId) {
        for (DTO dst : mRemoteProjects) {
            Id id = dst.get(DTId.class, null);
            if (localOrRemoteId.equals(id.getSegment(0))) {
                return true;
            }
        }
        return false;
    }

    public List<DTO> getLocalProjects() {
        return mLocalProjects;
    }

    /**
     * Counts OK plus LOCKED local projects. groupByHealth seeds every status with 0, so the
     * unboxing here never meets a missing key.
     */
    public int getHealthyLocalProjectCount() {
        Map<ProjectHealthStatus, Integer> map = groupByHealth();
        int healthy = 0;
        healthy += map.get(ProjectHealthStatus.OK);
        healthy += map.get(ProjectHealthStatus.LOCKED);
        return healthy;
    }

    public List<DTO> getRemoteProjects() {
        return mRemoteProjects;
    }

    public RemoteState getRemoteState() {
        return mRemoteState;
    }

    /**
     * An id containing '-' is matched against the last segment of local ids; any other id is
     * matched against the first segment of remote ids. Only the first match is removed. If nothing
     * matches, nothing changes and no listener is told.
     */
    public void delete(String localOrRemoteId, boolean notifyListener) {
        if (localOrRemoteId.contains("-")) {
            //we assume a local id
            for (DTO dst : mLocalProjects) {
                Id id = dst.get(DTId.class).get();
                if (id.getLastSegment().equals(localOrRemoteId)) {
                    delete(id, notifyListener);
                    return;
                }
            }
            return;
        } else {
            for (DTO dst : mRemoteProjects) {
                Id id = dst.get(DTId.class).get();
                if (id.getSegment(0).equals(localOrRemoteId)) {
                    delete(id, notifyListener);
                    return;
                }
            }
            return;
        }
    }

    /**
     * Removes entries whose full id is equal from both lists. Listeners are told only when
     * something was removed and notifyListener is set, and each then gets a complete start, local,
     * remote, stop sequence.
     */
    public void delete(Id localOrRemoteId, boolean notifyListener) {
        boolean changed = false;
        changed |= Collections.removeIf(mLocalProjects, input -> localOrRemoteId.equals(input.get(DTId.class, null)));
        changed |= Collections.removeIf(mRemoteProjects, input -> localOrRemoteId.equals(input.get(DTId.class, null)));
        if (changed && notifyListener) {
            for (ProjectDataSetSourceListener listener : mListener) {
                listener.onUpdateStart();
                listener.onUpdatedLocal(mLocalProjects);
                listener.onUpdatedRemote(mRemoteProjects, mRemoteState);
                listener.onUpdateStop();
            }
        }
    }

    /**
     * Refresh the list of local and if logged in also the list of remote projects.
     */
    public void refresh(Context ctx) {
        refresh(ctx, true, true);
    }

    /**
     * Both tags are registered every time. The side that is not refreshed is completed at once, so
     * the pair can still finish. The last branch does not check withRemote, so passing false for
     * both still refreshes the remote list.
     */
    public void refresh(Context ctx, boolean withLocal, boolean withRemote) {
        for (ProjectDataSetSourceListener listener : mListener) {
            listener.onUpdateStart();
        }
        int localTag = mLastTag++;
        int remoteTag = mLastTag++;
        mPendingRefreshes.add(new PendingRefresh(localTag, remoteTag));
        if (withLocal && withRemote) {
            refreshLocal(localTag);
            refreshRemote(ctx, remoteTag);
        } else if (withLocal) {
            refreshLocal(localTag);
            checkStop(remoteTag);
        } else {
            checkStop(localTag);
            refreshRemote(ctx, remoteTag);
        }
    }

    /**
     * A TreeMap orders categories by declaration order. Categories with no matching project are
     * absent rather than 0.
     */
    public Map<ProjectCategory, Integer> groupBy() {
        Map<ProjectCategory, Integer> map = new TreeMap<>();
        for (DTO dto : mLocalProjects) {
            inc(map, dto);
        }
        for (DTO dto : mRemoteProjects) {
            inc(map, dto);
        }
        return map;
    }

    public Map<ProjectCategory, Integer> groupByLocal() {
        return groupByLocal(null);
    }

    /**
     * A non-null additional array acts as a filter; the projects must also pass inc's own checks.
     */
    public Map<ProjectCategory, Integer> groupByLocal(ProjectType[] additional) {
        Map<ProjectCategory, Integer> map = new TreeMap<>();
        for (DTO dto : mLocalProjects) {
            inc(map, dto, additional);
        }
        return map;
    }

    public Map<ProjectCategory, Integer> groupByRemote() {
        return groupByRemote(null);
    }

    public Map<ProjectCategory, Integer> groupByRemote(ProjectType[] additional) {
        Map<ProjectCategory, Integer> map = new TreeMap<>();
        for (DTO dto : mRemoteProjects) {
            inc(map, dto, additional);
        }
        return map;
    }

    /**
     * Every status is pre-seeded with 0 so callers can unbox any key. Projects without a health
     * status are not counted.
     */
    public Map<DTProjectHealthStatus.ProjectHealthStatus, Integer> groupByHealth() {
        Map<ProjectHealthStatus, Integer> map = new TreeMap<>();
        for (ProjectHealthStatus ty : ProjectHealthStatus.values()) {
            map.put(ty, 0);
        }
        for (DTO dto : mLocalProjects) {
            ProjectHealthStatus health = dto.get(DTProjectHealthStatus.class, null);
            if (health != null) {
                Collections.incrementAndGet(map, health);
            }
        }
        return map;
    }

    private void inc(Map<ProjectCategory, Integer> map, DTO dto) {
        inc(map, dto, null);
    }

    /**
     * A project without a type reads as "" and is dropped unless "" is a supported key. With
     * additional set, a project counts if any entry equals its type id. An entry of DAMAGED
     * instead matches a project whose health status is DAMAGED, once that status can be read. For
     * example, additional {DAMAGED} lets a damaged PHOTOBOOK project count under PHOTOBOOK. Types
     * or categories that cannot be resolved are skipped.
     */
    private void inc(Map<ProjectCategory, Integer> map, DTO dto, ProjectType[] additional) {
        String projectType = dto.get(DTProjectType.class, "");
        if (!mSupportedProjectTypes.containsKey(projectType)) {
            return;
        }
        Result<DTProjectHealthStatus, ?> health = dto.getAbstraction(DTProjectHealthStatus.class);
        if (additional != null && !Arrays.any(additional, input -> {
            if (input == ProjectType.DAMAGED && health.isOk()) {
                return health.get().getValue() == DTProjectHealthStatus.ProjectHealthStatus.DAMAGED;
            }
            return input.getId().equals(projectType);
        })) {
            return;
        }
        ProjectType type = ProjectType.fromId(projectType);
        ProjectCategory cat = ProjectCategory.fromType(type);
        if (type != null && cat != null) {
            Collections.incrementAndGet(map, cat);
        }
    }

    /**
     * If the online check fails, the result is NO_INTERNET. If the source reports that it is
     * offline, the result is NOT_LOGGED_IN; both results use an empty list. If the source is not
     * configured, the tag is completed but the remote list and state are kept.
     */
    private void refreshRemote(Context ctx, final int tag) {
        Optional<ISourceManager.ISource> cloudSource = SM.get().getSourceBySourceId("SourceCWCloud");
        if (cloudSource.isPresent()) {
            cloudSource.get().isOnline(new SimpleAuthCachProvider(ctx), true)
                    .whenDone(Exec.inMain(), result -> {
                        if (result.isOk()) {
                            if (!result.get()) {
                                setRemote(tag, (new ArrayList<>()), RemoteState.NOT_LOGGED_IN);
                            } else {
                                queryOnline(tag);
                            }
                        } else {
                            setRemote(tag, (new ArrayList<>()), RemoteState.NO_INTERNET);
                        }
                        return result;
                    });
        } else {
            LoggerFactory.getLogger(ProjectsDataSet.class).warn("the source {} has not been configured", "SourceCWCloud");
            checkStop(tag);
        }
    }

    /**
     * Keeps only projects that createOnlineDTO accepts and whose upload percent is exactly 100;
     * null counts as incomplete. If listing fails, the remote list is emptied and the state is
     * NO_INTERNET.
     */
    private void queryOnline(final int tag) {
        mServiceProjects.listRemoteProjects()
                .whenDone(Exec.inMain(), result -> {
                    if (result.logErr().isOk()) {
                        List<DTO> remoteDTOs = new ArrayList<DTO>(result.get().size());
                        for (CMPProject remote : result.get()) {
                            Optional<DTO> dto = CFWAClientMetaInfo.createOnlineDTO(remote);
                            if (dto.isPresent()) {
                                Integer percent = remote.getUploadPercent();
                                if (percent == null || percent != 100) {
                                    LoggerFactory.getLogger(ProjectsDataSet.class).info("ignoring {} @ {}%upload", remote.getId(), percent);
                                } else {
                                    remoteDTOs.add(dto.get());
                                }
                            }
                        }
                        setRemote(tag, remoteDTOs, RemoteState.LOGGED_IN);
                    } else {
                        setRemote(tag, (new ArrayList<>()), RemoteState.NO_INTERNET);
                    }
                    return result;
                }).logErr();

    }

    /**
     * Lists projects whose status is Normal and appends those whose health is DAMAGED. If the
     * DAMAGED query fails, it is ignored, but a failure of the index or of the Normal query fails
     * the whole task. The result is applied on the main thread.
     */
    private void refreshLocal(final int tag) {
        Task.create(Exec.inBackground(), () -> {
            Result<DataSource, DSErr> result = mServiceProjects.getWorkspace().getIndex();
            if (result.hasErr()) {
                return Result.<List<DTO>, AsyncErr>err(new AsyncErr(AsyncErr.AsyncErrType.Failed, result.getErr()));
            }
            DataSource index = result.get();
            Result<List<DTO>, DSErr> listResult = DS.list(index, DSQuery.Query.create(DSQuery.ProjectionBuilder.all(),
                    DSQuery.FilterBuilder.declare().where(DTProjectStatus.class).is(DTProjectStatus.ProjectStatus.Normal)
                            .finish(), DSQuery.SortingBuilder.none()));
            if (listResult.hasErr()) {
                return Result.err(new AsyncErr(AsyncErr.AsyncErrType.Failed, listResult.getErr()));
            }
            Result<List<DTO>, DSErr> damagedListResult = DS.list(index, DSQuery.Query.create(DSQuery.ProjectionBuilder.all(),
                    DSQuery.FilterBuilder.declare().where(DTProjectHealthStatus.class).is(ProjectHealthStatus.DAMAGED)
                            .finish(), DSQuery.SortingBuilder.none()));
            if (damagedListResult.isOk()) {
                listResult.get().addAll(damagedListResult.get());
            }
            return Result.ok(listResult.get());
        })
                .whenDone(Exec.inMain(), result -> {
                    if (result.logErr().isOk()) {
                        setLocal(tag, result.get());
                    } else {
                        // The local list stays as it was, but the tag is still completed.
                        checkStop(tag);
                    }
                    return Result.none();
                });
    }
}
