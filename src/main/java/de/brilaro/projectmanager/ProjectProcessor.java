package de.brilaro.projectmanager;

import de.brilaro.core.json.JSONObject;

import std.Result;
import std.datasource.DSErr;
import std.datasource.DataSourceTransaction;

/**
 * A ProjectProcessor works upon a project, might scrape something out of its values or writes
 * new values, maybe even implement migrations. Moreover, every project processor shall be able to
 * describe itself.
 */
public interface ProjectProcessor<T> {
    /**
     * Called to apply the processor, you have to provide an implementation.
     *
     * @param tx is the complete DataSourceTransaction for the project
     */
    Result<T, DSErr> apply(DataSourceTransaction tx);

    /**
     * Describes the instance, so that someone can replay the project processor somewhere.
     * Note, that you should exclude any sensitive data from the {@link JSONObject} which you
     * should store into the project.
     */
    JSONObject describe();
}
