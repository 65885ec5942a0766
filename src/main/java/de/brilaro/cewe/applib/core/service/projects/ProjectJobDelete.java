package de.brilaro.cewe.applib.core.service.projects;

import de.brilaro.cewe.cmp2.compat.ISession;
import de.brilaro.cewe.cmp2.projects.CMPProject;
import de.brilaro.cewe.project.DTRemoteProjectId;
import de.brilaro.core.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import std.Optional;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DataSource;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.ds.DSQuery;

/**
 * Deletes a project: the id may be a local project id or the id of a remote (CMP) project. A
 * local id removes that project from the workspace and leaves its online copy ("Projects in your
 * online storage are not affected."); a remote id deletes the project on CMP and the local
 * projects linked to it.
 */
public class ProjectJobDelete extends ProjectJob {

    ProjectJobDelete(ServiceProjects parent, String idOfWhatever, boolean waitForCancel) {
        super(parent, idOfWhatever);
        if (waitForCancel) {
            // the queued and running jobs of the project are cancelled; this job runs after them
            parent.cancel(idOfWhatever);
        }
    }

    private ProjectJobDelete(ServiceProjects parent, String jobId, String projectId) {
        super(parent, jobId, projectId);
    }

    @Override
    public void process() throws ProcessingException {
        waitOrCancel();
        Result<DataSource, DSErr> eIndex = getWorkspace().getIndex();
        if (eIndex.hasErr()) {
            throw new ProcessingException("the index cannot be loaded", eIndex.getErr().asException());
        }
        List<DTO> index = DS.list(eIndex.get(), DSQuery.Query.create(DSQuery.ProjectionBuilder.all(), DSQuery.FilterBuilder.none(), DSQuery.SortingBuilder.none()))
                .getOrThrow(err -> new ProcessingException("the index cannot be listed", err.asException()));

        String remoteId = null;
        List<String> localIds = new ArrayList<>();
        for (DTO dto : index) {
            String localId = dto.get(DTId.class).get().getLastSegment();
            String dtoRemoteId = dto.get(DTRemoteProjectId.class, null);
            if (getProjectId().equals(localId)) { // the device's copy only: its online copy stays
                localIds.add(localId);
            } else if (getProjectId().equals(dtoRemoteId)) {
                localIds.add(localId);
                remoteId = dtoRemoteId;
            }
        }
        if (localIds.isEmpty()) {
            // no local project has this id: it is a remote project only
            remoteId = getProjectId();
        }

        for (String localId : localIds) {
            Result<?, DSErr> removed = getWorkspace().remove(localId);
            if (removed.hasErr()) {
                throw new ProcessingException("failed to delete project " + localId, removed.getErr().asException());
            }
        }
        getProgressContext().publishProgress(0.5f);

        if (remoteId != null) {
            ISession cmp = getCMP();
            Result<CMPProject, DSErr> remote = cmp.getProject(remoteId);
            if (remote.isErr(DSErr.DSErrType.ResourceNotFound)) {
                return;
            }
            Result<?, DSErr> deleted = remote.flatMap(cmp::delete);
            if (deleted.hasErr()) {
                throw new ProcessingException("failed to delete remote project " + remoteId, deleted.getErr().asException());
            }
        }
    }

    @Override
    public QueueJobKind getKind() {
        return QueueJobKind.DELETE;
    }

    @Override
    JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", getKind().name());
        jsonObject.put("localId", getProjectId());
        jsonObject.put("id", getJobId());
        return jsonObject;
    }

    static Optional<ProjectJobDelete> parse(ServiceProjects parent, JSONObject entry) {
        if (!entry.optString("type", "").equals(QueueJobKind.DELETE.name())) {
            return Optional.none();
        }
        return Optional.some(new ProjectJobDelete(parent, entry.getString("id"), entry.getString("localId")));
    }
}
