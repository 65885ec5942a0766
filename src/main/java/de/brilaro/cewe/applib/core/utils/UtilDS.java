package de.brilaro.cewe.applib.core.utils;

import de.brilaro.android.sourcemanager.ISourceManager;
import de.brilaro.android.sourcemanager.SourceManager;

import std.Err;
import std.Lang;
import std.Optional;
import std.datasource.DSErr;
import std.datasource.DataSource;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.ds.DSBlobLocator;

public final class UtilDS {
    private UtilDS() {
    }

    /**
     * True when a missing resource is anywhere in the error's trace; false for no error.
     */
    public static boolean isFileNotFoundError(Err<?> err) {
        if (err == null) {
            return false;
        }
        return Lang.matchTrace(err, Lang.unmatched(e -> false),
                Lang.is(DSErr.class, DSErr.DSErrType.ResourceNotFound, dsErr -> true));
    }

    /**
     * True when the source of the id locates single files (blobs), where files go missing one by
     * one.
     */
    public static boolean hasDataSourceBlobLocator(Id id) {
        Optional<ISourceManager.ISource> source = SourceManager.get().guessSourceByDataSourceId(id.getDataSourceId());
        return source.isPresent() && source.get().getDataSource()
                .execute(DataSource.IsolationLevel.None, tx -> tx.getAbstraction(DSBlobLocator.class)).isOk();
    }

    public static boolean isSameDataSource(Id id, Id other) {
        return id.getDataSourceId().equals(other.getDataSourceId());
    }
}
