/*
 * Forwards short static calls to the SourceManager singleton and to its static helpers, adding no
 * logic except the error conversion in getErrHandler.
 */
package de.brilaro.android.sourcemanager;

import android.content.Context;

import std.Err;
import std.Result;
import std.concurrent.Task;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DataSourcePool;
import std.datasource.abstractions.dao.Id;

/**
 * Short static access to the {@link SourceManager}.
 */
public class SM {

    public static DataSourcePool getDSP() {
        return SourceManager.get().getDataSourcePool();
    }

    public static Result<DTO, DSErr> getDTO(Id id) {
        return SourceManager.getDTO(id);
    }

    public static String getMostReadablePath(Id id) {
        return SourceManager.getMostReadablePath(id);
    }

    public static String guessMostReadableSourceAndPath(Context context, Id id) {
        return SourceManager.guessMostReadableSourceAndPath(context, id);
    }

    public static Task<IErrorHandler> getErrHandler(ContextProvider ctxp, Id id, Err err, ErrHandlerSettings conf) {
        // The Err is turned into an exception with asException because the manager method takes a
        // Throwable.
        return SourceManager.get().getErrHandler(ctxp, id, err.asException(), conf);
    }

    public static ISourceManager get() {
        return SourceManager.get();
    }

    public static Task<DTO> ensureDTO(ContextProvider ctxp, Id id, ErrHandlerSettings conf) {
        return SourceManager.ensureDTO(ctxp, id, conf);
    }
}
