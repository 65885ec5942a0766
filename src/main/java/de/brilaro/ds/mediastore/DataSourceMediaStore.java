/*
 * Exposes the device media store as a DataSource. The constructor builds a MediaStore from the
 * Android Context and declares the supported queries, isolation levels, abstractions and
 * projections; the location projection is declared only below Android Q. execute hands the
 * caller's function one shared transaction object. That transaction reads getMediaStore,
 * getCapabilities and getId back from this class, and the capabilities are fixed once construction
 * finishes.
 */
package de.brilaro.ds.mediastore;

import android.content.Context;
import android.os.Build;

import std.Function;
import std.Result;
import std.datasource.DSErr;
import std.datasource.DataSource;
import std.datasource.DataSourceTransaction;
import std.datasource.abstractions.dao.DTBlobSize;
import std.datasource.abstractions.dao.DTDisplayName;
import std.datasource.abstractions.dao.DTEntryType;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTLastMod;
import std.datasource.abstractions.dao.DTLocalFile;
import std.datasource.abstractions.dao.DTParentId;
import std.datasource.abstractions.dao.DTPixelRotatedDimension;
import std.datasource.abstractions.dao.DTRevision;
import std.datasource.abstractions.dao.DTTakenAt;
import std.datasource.abstractions.ds.DSIdMirroredLocalFileSystem;
import std.datasource.abstractions.ds.DSIdRead;
import std.datasource.cts.Capabilities;
import std.datasource.cts.Capabilities.CapabilitiesBuilder;
import std.datasource.cts.queries.Queries;
import std.datasource.cts.queries.QueryByFilterId;
import std.datasource.cts.queries.QueryByFilterIdChildren;
import std.datasource.cts.queries.QueryByFilterIdChildrenSortDisplayNameAsc;
import std.datasource.cts.queries.QueryByFilterIdChildrenSortDisplayNameDsc;
import std.datasource.cts.queries.QueryByFilterTimeIntervalSortTakenAtAsc;
import std.datasource.cts.queries.QueryByFilterTimeIntervalSortTakenAtDsc;
import std.datasource.cts.queries.QueryGroupingYear;

import static std.datasource.cts.Capabilities.Cap.guaranteed;
import static std.datasource.cts.Capabilities.Cap.optional;

public class DataSourceMediaStore implements DataSource {
    private final Capabilities capabilities;
    private final MediaStore mediaStore;
    public DataSourceMediaStore(Context context){
        mediaStore = new MediaStore(context);
       // Every entry is declared guaranteed except the DTLocalFile projection, which is optional
       // and carries its reason text so callers can learn why it may be missing.
       CapabilitiesBuilder builder = CapabilitiesBuilder.declare()
               .addQuery(guaranteed(Queries.getMaster(QueryByFilterId.class)))
               .addQuery(guaranteed(Queries.getMaster(QueryByFilterIdChildren.class)))
               .addQuery(guaranteed(Queries.getMaster(QueryByFilterIdChildrenSortDisplayNameAsc.class)))
               .addQuery(guaranteed(Queries.getMaster(QueryByFilterIdChildrenSortDisplayNameDsc.class)))
               .addQuery(guaranteed(Queries.getMaster(QueryByFilterTimeIntervalSortTakenAtAsc.class)))
               .addQuery(guaranteed(Queries.getMaster(QueryByFilterTimeIntervalSortTakenAtDsc.class)))
                .addQuery(guaranteed(Queries.getMaster(QueryGroupingYear.class)))
               .addIsolation(guaranteed(IsolationLevel.None))
               .addIsolation(guaranteed(IsolationLevel.Default))
               .addAbstraction(guaranteed(DSIdRead.class))
               .addAbstraction(guaranteed(DSIdMirroredLocalFileSystem.class))
               .addProjection(guaranteed(DTId.class))
               .addProjection(guaranteed(DTParentId.class))
               .addProjection(guaranteed(DTEntryType.class))
               .addProjection(guaranteed(DTLastMod.class))
               .addProjection(guaranteed(DTRevision.class))
               .addProjection(guaranteed(DTDisplayName.class))
               .addProjection(guaranteed(DTBlobSize.class))
               .addProjection(guaranteed(DTPixelRotatedDimension.class))
               .addProjection(guaranteed(DTTakenAt.class))
               .addProjection(optional(DTLocalFile.class,"Only available for Images and Videos, not for Buckets or Audio."));

       // On API 28, for example, DTLocation is added to the projections; on API 29 and above it is
       // left out, so queries there cannot rely on it.
       if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
           //Location projection is only offered below Android Q
           builder.addProjection(guaranteed(DTLocation.class));
       }
       capabilities = builder.create();
    }

    @Override
    public <T> Result<T, DSErr> execute(IsolationLevel level, Function<Result<T, DSErr>, DataSourceTransaction> func) {
        // None and Default receive the same transaction with no extra setup or commit, so they
        // behave identically here. Any other level is rejected with an invalid-isolation error and
        // the function is never run.
        if(level == IsolationLevel.None){
            return func.apply(transaction);
        }
        if(level == IsolationLevel.Default){
            return func.apply(transaction);
        }
        return Result.err(DSErr.invalidIsolationLevel(level));
    }

    /**
     * One transaction instance is created per data source and reused by every execute call. Field
     * initializers run before the constructor body, so it receives this before mediaStore and
     * capabilities are assigned. That order works because the transaction only stores the
     * reference and looks those values up on each call.
     */
    private final DataSourceMediaStoreTransaction transaction = new DataSourceMediaStoreTransaction(this);

    public Capabilities getCapabilities(){
        return capabilities;
    }

    @Override
    public String getId() {
        // The transaction attaches this id to protocol and I/O errors so their origin can be told
        // apart.
        return "mediastore";
    }

    public MediaStore getMediaStore() {
        return mediaStore;
    }
}
