package de.brilaro.projectmanager;

import de.brilaro.core.json.JSONObject;

import java.util.UUID;

import std.Destroyable;
import std.Lang;
import std.Result;
import std.ThreadSafe;
import std.datasource.DSErr;
import std.datasource.DataSource;
import std.datasource.abstractions.ds.DSTransactionCreateTag;
import std.datasource.abstractions.ds.DSTransactionUpdateMessage;

public final class Project implements Destroyable {
    private final String mId;
    private final DataSource mProject;
    private final DataSource mTmp;

    private Project(String id, DataSource project, DataSource tmp) {
        mId = id;
        mProject = project;
        mTmp = tmp;
    }

    public static Project create(String id, DataSource project, DataSource tmp) {
        return new Project(id, project, tmp);
    }

    /**
     * Returns the id of this project. For the file based variant, this is its directory name.
     */
    public String getId() {
        return mId;
    }


    /**
     * Returns the main project data source. Note, that the root is a storage root and not a project
     * directory.
     */
    public DataSource getData() {
        return mProject;
    }

    /**
     * Offers a data source which is backed by the project and is meant for temporary data only.
     */
    public DataSource getTmp() {
        return mTmp;
    }


    /**
     * Applies the given project processor upon this project.
     *
     * @param doSerializedAccess if true, the processor name, time and description are stored as a tag.
     * @see {@link #run(ProjectProcessor)}.
     */
    public <T> Result<T, DSErr> run(ProjectProcessor<T> processor, boolean doSerializedAccess) {
        return getData().execute(DataSource.IsolationLevel.Best, tx -> {

            // register a commit message
            tx.getAbstraction(DSTransactionUpdateMessage.class)
                    .ifOk(dsTransactionUpdateMessage -> dsTransactionUpdateMessage.setMessage(processor.getClass().getName()));

            // store the processor name and configuration permanently
            if (doSerializedAccess) {
                JSONObject o = new JSONObject();
                o.put("type", processor.getClass().getName());
                o.put("time", System.currentTimeMillis());
                o.put("desc", processor.describe());
                tx.getAbstraction(DSTransactionCreateTag.class)
                        .ifOk(dsTransactionCreateTag -> dsTransactionCreateTag.setTag(UUID.randomUUID().toString(), o.toString()));
            }

            // processors which are not thread safe are serialized upon their instance
            if (processor instanceof ThreadSafe) {
                return processor.apply(tx);
            }
            // Processors that do not implement ThreadSafe are locked on their own instance, so one
            // instance never runs twice at the same time across projects.
            synchronized (processor) {
                return processor.apply(tx);
            }
        });
    }


    /**
     * Destroys both data sources, the project data first and then the temporary one.
     */
    @Override
    public void destroy() {
        Lang.destroy(mProject);
        Lang.destroy(mTmp);
    }

    /**
     * Applies the given processor without storing a tag.
     */
    public <T> Result<T, DSErr> run(ProjectProcessor<T> processor) {
        return run(processor, false);
    }

}
