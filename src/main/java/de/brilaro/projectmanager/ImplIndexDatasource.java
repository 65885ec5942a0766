package de.brilaro.projectmanager;

import de.brilaro.projectmanager.meta.DTProjectHealthStatus;
import de.brilaro.projectmanager.meta.DTProjectHealthStatus.ProjectHealthStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.LoggerFactory;

import std.Function;
import std.None;
import std.Optional;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DTOBuilder;
import std.datasource.DataSource;
import std.datasource.DataSourceTransaction;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTLocalFile;
import std.datasource.abstractions.dao.Field;
import std.datasource.abstractions.dao.Id;

/**
 * Index of a workspace for one {@link WorkspaceIndexBuilder.WorkspaceIndexDefinition}: one entry
 * per live project, id = project id, holding its folder, the fields its scrapers read from the
 * project and the project's health: OK when its files read (a missing file is no fault), LOCKED
 * when the repository is locked, DAMAGED when the repository can't be opened or a file can't be
 * read. The entries are queried like any DTO data source.
 */
class ImplIndexDatasource implements DataSource {
    private final ImplWizWorkspace mWorkspace;
    private final WorkspaceIndexBuilder.WorkspaceIndexDefinition mDefinition;
    private final Map<String, DTO> mEntries = new LinkedHashMap<>();

    ImplIndexDatasource(ImplWizWorkspace workspace, WorkspaceIndexBuilder.WorkspaceIndexDefinition definition) {
        mWorkspace = workspace;
        mDefinition = definition;
    }

    @Override
    public String getId() {
        return mDefinition.getId();
    }

    @Override
    public <T> Result<T, DSErr> execute(IsolationLevel isolationLevel, Function<Result<T, DSErr>, DataSourceTransaction> transaction) {
        List<DTO> snapshot;
        synchronized (mEntries) {
            snapshot = new ArrayList<>(mEntries.values());
        }
        return DS.asDataSource(getId(), snapshot).execute(isolationLevel, transaction);
    }

    /**
     * Scrapes every live project of the workspace anew.
     */
    Result<ImplIndexDatasource, DSErr> refresh() {
        synchronized (mEntries) {
            mEntries.clear();
        }
        return selectiveRefresh(mWorkspace.getProjects().getProjectsFolders(), true).ifOk(none -> Result.ok(this));
    }

    /**
     * Drops entries of projects which are gone and scrapes the given project folders; without
     * force, only those not indexed yet.
     */
    Result<None, DSErr> selectiveRefresh(List<File> changedOrAdded, boolean force) {
        synchronized (mEntries) {
            mEntries.keySet().removeIf(id -> !mWorkspace.getProjects().has(id).get());
        }
        for (File folder : changedOrAdded) {
            String id = folder.getName();
            boolean indexed;
            synchronized (mEntries) {
                indexed = mEntries.containsKey(id);
            }
            if (indexed && !force) {
                continue;
            }
            Result<Project, DSErr> project = mWorkspace.getProjects().get(id);
            if (project.hasErr()) {
                if (project.getErr().getType() != DSErr.DSErrType.ResourceNotFound) {
                    // a repository that can't be opened is listed by its health alone
                    LoggerFactory.getLogger(ImplIndexDatasource.class).warn("project {} can't be opened: {}", id, project.getErr());
                    put(id, DTO.define(getId()).put(DTId.class, new DTId(Id.create(getId(), id)))
                            .put(DTLocalFile.class, new DTLocalFile(folder))
                            .put(DTProjectHealthStatus.class, new DTProjectHealthStatus(health(project.getErr()))).create());
                }
                continue;
            }
            try {
                Result<None, DSErr> res = rebuild(project.get());
                if (res.hasErr()) {
                    return res;
                }
            } finally {
                project.get().destroy();
            }
        }
        return Result.none();
    }

    /**
     * Reads every field of the definition from the project and replaces its entry. A field whose
     * file is missing or unreadable is left out of the entry; the worst read gives the health.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    Result<None, DSErr> rebuild(Project project) {
        DTOBuilder builder = DTO.define(getId()).put(DTId.class, new DTId(Id.create(getId(), project.getId())))
                .put(DTLocalFile.class, new DTLocalFile(new File(mWorkspace.getDirProjects(), project.getId())));
        ProjectHealthStatus health = ProjectHealthStatus.OK;
        for (Scraper<?> scraper : mDefinition.getInternalDefinitions()) {
            Result<? extends Optional<? extends Field<?>>, DSErr> value = project.getData().execute(IsolationLevel.None, tx -> (Result) scraper.apply(tx));
            if (value.isOk() && value.get().isPresent()) {
                builder.put((Class) scraper.getSerializer().getType(), value.get().get());
            } else if (value.hasErr()) {
                LoggerFactory.getLogger(ImplIndexDatasource.class).debug("{} not indexed for {}: {}", scraper.getPath(), project.getId(), value.getErr());
                ProjectHealthStatus read = health(value.getErr());
                if (read.ordinal() > health.ordinal()) {
                    health = read;
                }
            }
        }
        put(project.getId(), builder.put(DTProjectHealthStatus.class, new DTProjectHealthStatus(health)).create());
        return Result.none();
    }

    /**
     * The health that a failed read tells: a missing file none, a locked repository LOCKED, any
     * other failure DAMAGED.
     */
    private static ProjectHealthStatus health(DSErr err) {
        switch (err.getType()) {
            case ResourceNotFound:
                return ProjectHealthStatus.OK;
            case ResourceLocked:
                return ProjectHealthStatus.LOCKED;
            default:
                return ProjectHealthStatus.DAMAGED;
        }
    }

    private void put(String projectId, DTO dto) {
        synchronized (mEntries) {
            mEntries.put(projectId, dto);
        }
    }

    void deleteIdsFromIndex(List<String> ids) {
        synchronized (mEntries) {
            for (String id : ids) {
                mEntries.remove(id);
            }
        }
    }
}
