/*
 * Copies a local project and, when a name format is given, renames the copy through it. process
 * waits or cancels first, then copies the project through the workspace and releases the loaded
 * copy. With a format, it opens the copy's data source by id and, in one transaction, reads the
 * name and writes the formatted name. Last, it updates the index entry for the copy. toJson and
 * parse carry the job id, the project id and the optional format, so the job can be written out
 * and read back.
 */
package de.brilaro.cewe.applib.core.service.projects;

import de.brilaro.cewe.project.CWProject;
import de.brilaro.core.json.JSONObject;
import de.brilaro.projectmanager.Scrapers;

import std.Optional;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DataSource;
import std.datasource.DataSourceTransaction;

/**
 * Copies a local project. With a prefix, a format such as "Copy of %1$s", the copy is named
 * after the original through it; without one, the copy keeps the original's name.
 */
public class ProjectJobClone extends ProjectJob {
    /**
     * A String.format pattern applied with the original name as its only argument; none keeps the
     * copied name unchanged.
     */
    private final Optional<String> mPrefix;

    ProjectJobClone(ServiceProjects parent, String projectId, Optional<String> prefixForClonedProject) {
        super(parent, projectId);
        mPrefix = prefixForClonedProject;
    }

    /**
     * Used by parse to rebuild a job with its stored job id instead of a new one.
     */
    private ProjectJobClone(ServiceProjects parent, String jobId, String projectId, Optional<String> prefixForClonedProject) {
        super(parent, jobId, projectId);
        mPrefix = prefixForClonedProject;
    }

    @Override
    public void process() throws ProcessingException {
        waitOrCancel();
        Result<? extends CWProject<?>, DSErr> copy = getWorkspace().createCopy(getProjectId());
        if (copy.hasErr()) {
            throw new ProcessingException("failed to copy project " + getProjectId(), copy.getErr().asException());
        }
        // The id is read before destroy releases the loaded copy; the rename below reaches the
        // copy again through its data source, loaded by this id.
        String copyId = copy.get().getId();
        copy.get().destroy();
        if (mPrefix.isPresent()) {
            Result<DataSource, DSErr> eDS = getWorkspace().loadProjectDataSource(copyId);
            if (eDS.hasErr()) {
                throw new ProcessingException("failed to load the copy's datasource", eDS.getErr().asException());
            }
            // flatMap skips the write when the read fails. For example, the format "Copy of %1$s"
            // and the name "Holiday" give "Copy of Holiday".
            Result<?, DSErr> renamed = DS.executeTransaction(eDS.get(), DataSource.IsolationLevel.Default,
                    (DataSourceTransaction tx) -> Scrapers.readProjectName(tx)
                            .flatMap(name -> Scrapers.writeProjectName(tx, String.format(mPrefix.get(), name))));
            if (renamed.hasErr()) {
                throw new ProcessingException("failed to name the copy", renamed.getErr().asException());
            }
        }
        // An index error is only logged, so it does not fail a copy that already succeeded.
        getWorkspace().updateIndex(copyId).logErr();
    }

    @Override
    public QueueJobKind getKind() {
        return QueueJobKind.CLONE;
    }

    @Override
    JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", getKind().name());
        jsonObject.put("localId", getProjectId());
        jsonObject.put("id", getJobId());
        if (mPrefix.isPresent()) {
            jsonObject.put("prefix", mPrefix.get());
        }
        return jsonObject;
    }

    static Optional<ProjectJobClone> parse(ServiceProjects parent, JSONObject entry) {
        if (!entry.optString("type", "").equals(QueueJobKind.CLONE.name())) {
            return Optional.none();
        }
        // A missing "prefix" key gives null, which becomes none; this matches toJson, which writes
        // the key only when a format is present.
        String prefix = entry.optString("prefix", null);
        return Optional.some(new ProjectJobClone(parent, entry.getString("id"), entry.getString("localId")
                , prefix == null ? Optional.none() : Optional.some(prefix)));
    }
}
