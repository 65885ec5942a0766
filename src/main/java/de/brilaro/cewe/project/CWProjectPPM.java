package de.brilaro.cewe.project;

import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.wdyppm.v1.ProjectResourceAccess;
import de.brilaro.projectmanager.Project;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import std.Function;
import std.None;
import std.Optional;
import std.Result;
import std.concurrent.Progress;
import std.datasource.DSErr;
import std.datasource.DataSource;
import std.datasource.DataSourcePool;
import std.datasource.DataSourceTransaction;
import std.datasource.abstractions.dao.Id;

/**
 * Base class of the projects whose model is a page document ({@link ProjectDocument}), stored as
 * XML in "project.ppm".
 */
public abstract class CWProjectPPM<Type extends ProjectDocument> extends CWProject<Type> {

    public static final String PROJECT_FILE = "project.ppm";

    @Override
    public Result<None, DSErr> saveModel(Optional<Type> model, DataSourceTransaction tx) {
        return saveXMLModel(model, tx, PROJECT_FILE);
    }

    /**
     * Copies every resource of the document that the target cannot resolve into the target
     * project and writes the document, pointing at the copies, as the target's model. The model
     * of this project is left as it was.
     */
    @Override
    public Result<None, DSErr> exportProjectDocument(Project targetProject, Progress<Float> progress, Collection<String> whitelist) {
        Optional<Type> model = getModel();
        if (!model.isPresent()) {
            return Result.none();
        }
        DataSourcePool srcPool = getDSPool();
        DataSourcePool newPool = DataSourcePool.create(getData(), targetProject.getData());
        DataSourcePool destPool = getCWResources().getVFSPool();
        Function<String, Id> mapper = CWProject.createDefaultIdMapper();

        synchronized (model.get()) {
            List<ProjectResourceAccess.ResourceHolder> resources = model.get().getResources();
            List<Id> oldIds = new ArrayList<>(resources.size());
            for (ProjectResourceAccess.ResourceHolder holder : resources) {
                oldIds.add(holder.getId());
            }
            try {
                return targetProject.getData().execute(DataSource.IsolationLevel.Best, tx -> {
                    for (int i = 0; i < resources.size(); i++) {
                        resources.get(i).setId(transferVDO(oldIds.get(i), srcPool, newPool, destPool, tx, whitelist, mapper));
                        if (progress != null) {
                            progress.publishProgress((i + 1f) / resources.size());
                        }
                    }
                    return saveModel(model, tx);
                });
            } finally {
                for (int i = 0; i < resources.size(); i++) {
                    resources.get(i).setId(oldIds.get(i));
                }
            }
        }
    }

    /**
     * Adds the data source of every resource of the document, after the given replacements.
     *
     * @return false if there is no model
     */
    @Override
    public boolean gatherDataSourceIds(Collection<String> intoResult, Function<Id, Id> replacements) {
        if (!getModel().isPresent()) {
            return false;
        }
        for (ProjectResourceAccess.ResourceHolder holder : getModel().get().getResources()) {
            Id id = holder.getId();
            if (id != null && replacements != null) {
                id = replacements.apply(id);
            }
            if (id != null && !intoResult.contains(id.getDataSourceId())) {
                intoResult.add(id.getDataSourceId());
            }
        }
        return true;
    }
}
