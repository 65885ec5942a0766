/*
 * Builds a read-only data source over the app's compiled resource ids and root asset files,
 * identified as "andr". The constructor walks each given resource class by reflection and the root
 * of the AssetManager, builds one DTO per directory and per entry, and hands them to
 * DS.asDataSource, which serves listing and metadata. Each transaction from execute is wrapped in
 * MyTx, which answers DSIdRead itself by opening the raw resource or asset stream and passes every
 * other abstraction to the wrapped transaction.
 */
package com.brilaro.datasource.androidresource;

import android.content.Context;
import android.content.res.Resources;

import de.brilaro.core.concurrent.Forked;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import std.ExceptionalFunction;
import std.Function;
import std.Panic;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DTOBuilder;
import std.datasource.DataSource;
import std.datasource.DataSourceTransaction;
import std.datasource.abstractions.dao.DTDisplayName;
import std.datasource.abstractions.dao.DTEntryType;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTLastMod;
import std.datasource.abstractions.dao.DTParentId;
import std.datasource.abstractions.dao.DTRevision;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;
import std.datasource.abstractions.ds.DSIdRead;

public class DataSourceAndroidRes implements DataSource {
    /**
     * Used only when reading, to open raw resources and assets.
     */
    private final Context mContext;
    /**
     * Data source built once in the constructor from the discovered entries; execute runs every
     * transaction on it.
     */
    private final DataSource mSrc;

    /**
     * Creates an DataSource/DeviceFS-like based on the Resource class and Raw files inside the Project.
     * @param context
     * @param lastMod
     * @param rev
     * @param staticResClasses
     */
    public DataSourceAndroidRes(Context context, long lastMod, String rev, Class<?>... staticResClasses) {
        mContext = context;
        final DTLastMod dtLastMod = new DTLastMod(lastMod);
        final DTRevision dtRev = new DTRevision(rev);
        // Entries keyed by their Id, so a later put with the same Id replaces the earlier DTO;
        // jobs write concurrently, hence the synchronized blocks.
        final Map<Id, DTO> discovered = new HashMap<>();

        // the resources of each class are discovered concurrently
        List<Forked.Job> jobs = new ArrayList<>(8);
        for(final Class<?> clazz : staticResClasses){
            jobs.add(new Forked.Job() {
                @Override
                public void run() throws InterruptedException {
                    // The simple name of a nested class such as R.raw is "raw", so the directory
                    // Id becomes ("andr", "raw").
                    String classId = clazz.getSimpleName();
                    DTO dir = DTOBuilder.define(getId())
                            .put(DTId.class, new DTId(Id.create(getId(), classId)))
                            .put(DTParentId.class, new DTParentId(Id.create(getId())))
                            .put(DTEntryType.class, new DTEntryType(DTEntryType.EntryType.Directory))
                            .put(DTLastMod.class, dtLastMod)
                            .put(DTRevision.class, dtRev)
                            .create();
                    synchronized (discovered) {
                        discovered.put(dir.get(DTId.class, null), dir);
                    }
                    List<Forked.Job> jobs = new ArrayList<>(32);
                    for (final Field field : clazz.getFields()) {
                        // just simply handle resource ids
                        if (field.getType() == Integer.TYPE) {
                            jobs.add(new Forked.Job() {
                                @Override
                                public void run() {

                                    try {
                                        // Static field, so no instance is needed; two fields with
                                        // the same value in one class yield one Id, and whichever
                                        // job writes last keeps its display name.
                                        Id entryId = createResId(classId, field.getInt(null));
                                        DTO e = DTOBuilder.define(getId())
                                                .put(DTId.class, new DTId(entryId))
                                                .put(DTDisplayName.class, new DTDisplayName(field.getName()))
                                                .put(DTParentId.class, new DTParentId(dir.get(DTId.class, null)))
                                                .put(DTEntryType.class, new DTEntryType(DTEntryType.EntryType.Regular))
                                                .put(DTLastMod.class, dtLastMod)
                                                .put(DTRevision.class, dtRev)
                                                .create();
                                        synchronized (discovered) {
                                            discovered.put(entryId, e);
                                        }


                                    } catch (IllegalAccessException e) {
                                        throw new Panic(e);
                                    }
                                }

                            });

                        }

                    }

                    // The per-field jobs for this class run inside the class job.
                    Forked.forked(jobs, 4);
                }
            });

        }
        try {
            Forked.forked(jobs, 4);
        } catch (InterruptedException e) {
            // Restores the interrupt flag; the constructor then continues with whatever entries
            // were already put.
            Thread.currentThread().interrupt();
        }

        // The files at the root of the assets, ("andr", "asset", name), which the read opens from
        // the AssetManager, are entries too (a directory lists names, a file none).
        try {
            Id assetDirId = Id.create(getId(), "asset");
            discovered.put(assetDirId, DTOBuilder.define(getId())
                    .put(DTId.class, new DTId(assetDirId))
                    .put(DTParentId.class, new DTParentId(Id.create(getId())))
                    .put(DTEntryType.class, new DTEntryType(DTEntryType.EntryType.Directory))
                    .put(DTLastMod.class, dtLastMod)
                    .put(DTRevision.class, dtRev)
                    .create());
            for (String name : context.getAssets().list("")) {
                // A name whose listing is empty is treated as a file; names that list children are
                // not added.
                if (context.getAssets().list(name).length == 0) {
                    Id entryId = createAssetId(name);
                    discovered.put(entryId, DTOBuilder.define(getId())
                            .put(DTId.class, new DTId(entryId))
                            .put(DTDisplayName.class, new DTDisplayName(name))
                            .put(DTParentId.class, new DTParentId(Id.create(getId(), "asset")))
                            .put(DTEntryType.class, new DTEntryType(DTEntryType.EntryType.Regular))
                            .put(DTLastMod.class, dtLastMod)
                            .put(DTRevision.class, dtRev)
                            .create());
                }
            }
        } catch (IOException e) {
            throw new Panic(e);
        }

        // Takes a list copy of the map values as the entries of the data source.
        mSrc = DS.asDataSource(getId(),discovered.isEmpty() ?new ArrayList<>() : new ArrayList<>(discovered.values()));
    }

    @Override
    public <T> Result<T, DSErr> execute(IsolationLevel level, final Function<Result<T, DSErr>, DataSourceTransaction> function) {
        // Wraps each transaction before the caller's function sees it, so reads go through MyTx.
        return mSrc.execute(level, new Function<Result<T, DSErr>, DataSourceTransaction>() {
            @Override
            public Result<T, DSErr> apply(DataSourceTransaction dataSourceTransaction) {
                return function.apply(new MyTx(dataSourceTransaction));
            }
        });
    }

    public static Id createResId(String path, int res) {
        // Example: createResId("raw", 2131689472) gives Id ("andr", "raw", "2131689472"), the form
        // read parses back with Integer.parseInt.
        return Id.create("andr", path, Integer.toString(res));
    }

    public static Id createAssetId(String p) {
        // Ensures exactly one separator, so "logo.png" becomes "asset/logo.png" and "/logo.png"
        // gives the same Id.
        if (!p.startsWith("/")) {
            p = "/"+p;
        }
        final Path path = Path.parse("asset" + p).get();
        return  path.toId("andr");
    }

    @Override
    public String getId() {
        return "andr";
    }

    private class MyTx implements DataSourceTransaction {
        private final DSIdRead mRead = new DSIdRead() {
            @Override
            public <Res> Result<Res, DSErr> read(Id id, ExceptionalFunction<Result<Res, DSErr>, InputStream, IOException> f) {
                try {
                    // An Id needs a bucket segment and a name or number segment to be readable.
                    if (id.getSegmentCount() < 2) {
                        return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound));
                    }
                    String bucketName = id.getSegment(0);
                    InputStream in;
                    if (bucketName.equals("asset")) {
                        // Turns the Id into a path relative to the asset directory Id;
                        // substring(1) removes its first character, the leading slash, because
                        // AssetManager names are relative to the asset root, as listed in the
                        // constructor.
                        String p = id.relativeTo(DataSourceAndroidRes.this.getId(),
                                Id.create(DataSourceAndroidRes.this.getId(), "asset")).join("/");
                        in = mContext.getAssets().open(p.substring(1));
                    } else {
                        in = mContext.getResources().openRawResource(Integer.parseInt(id.getSegment(1)));
                    }
                    try {
                        // The stream is closed in the finally after f returns, so f must finish
                        // reading inside the call and must not keep the stream.
                        return f.apply(in);
                    } finally {
                        in.close();
                    }
                } catch (IOException | NumberFormatException | Resources.NotFoundException e) {
                    // A non-numeric segment, an unknown resource id, a missing asset or a failure
                    // while reading or closing all map to ResourceNotFound, with the cause
                    // attached.
                    return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound, e));
                }
            }
        };

        private final DataSourceTransaction mDelegate;

        MyTx(DataSourceTransaction delegate) {
            mDelegate = delegate;
        }

        @Override
        public <T> Result<T, DSErr> getAbstraction(Class<T> type) {
            // The cast holds because the requested type is exactly DSIdRead.class; any other
            // abstraction comes from the wrapped transaction.
            if (type == DSIdRead.class) {
                return Result.ok((T) mRead);
            }

            return mDelegate.getAbstraction(type);
        }
    }
}
