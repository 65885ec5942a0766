/*
 * Builds small records (album title, item title, taken time and a source id) for photo entries of
 * a data source, stores them as JSON and pairs records from two sources by score. Records come
 * either from single ids through getPicasaFile or from a recursive directory walk in
 * getAllPicasaFiles. Both retry failed reads and ask abortOnFail whether a failure should stop the
 * run. Stored records are read back into a map keyed by picasaId or, failing that, by
 * googlePhotosId. findBestMatchIn uses matchScore to pick the candidate whose item title matches
 * and whose album and taken time come closest.
 */
package de.brilaro.googlephotosmigration;

import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.core.log.Log;
import de.brilaro.google.GoogleClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import std.Err;
import std.Function;
import std.Lang;
import std.None;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DSHandle;
import std.datasource.DTO;
import std.datasource.DataSource;
import std.datasource.DataSourcePool;
import std.datasource.Iterator;
import std.datasource.VFS;
import std.datasource.abstractions.dao.DTDisplayName;
import std.datasource.abstractions.dao.DTEntryType;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTParentId;
import std.datasource.abstractions.dao.DTTakenAt;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.ds.DSQuery;
import std.datasource.implementations.DataSourceCache;

public class PicasaPath {

    /**
     * JSON wrapper around a list of records; Gson reads and writes the single pathFile field, so a
     * stored file holds one object with that array.
     */
    public static class PicasaPathFile {
        Collection<PicasaPath> pathFile;

        public PicasaPathFile() {
            pathFile = new ArrayList<>();
        }

        public PicasaPathFile(Collection<PicasaPath> files) {
            this.pathFile = files;
        }


    }

    /**
     * Filled for google records by the mapper after a crawl, and for picasa records by copying the
     * id of their best match; stays null for a picasa record with no match.
     */
    String googlePhotosId;
    String albumTitle;
    String itemTitle;
    long takenAt;
    /**
     * JSON form of the entry id; serves as the record's key in the picasa map.
     */
    String picasaId;


    public PicasaPath(Id picasaId, String albumTitle, String itemTitle, long takenAt) {
        this.albumTitle = albumTitle;
        this.itemTitle = itemTitle;
        this.takenAt = takenAt;
        this.picasaId = picasaId.toJson();
    }

    public String getGooglePhotosId() {
        return googlePhotosId;
    }

    /**
     * Every failure, including runtime ones thrown by Gson, comes back as an IOException; the
     * writer is closed on both paths, which also closes out.
     */
    public static void writePicasaPaths(OutputStream out, Collection<PicasaPath> paths) throws IOException {
        try (JsonWriter writer = new JsonWriter(new OutputStreamWriter(out))) {
            GoogleClient.gson().toJson(new PicasaPathFile(paths), PicasaPathFile.class, writer);
        } catch (Throwable th) {
            throw new IOException(th);
        }
    }

    /**
     * Returns null for ids whose segment count is not two, so callers must skip null results. A
     * missing taken time becomes -1, and any failure while reading the ids or titles is wrapped in
     * a plain Exception.
     */
    public static PicasaPath makePicasaPath(DSHandle ds, DTO entry, DTO parent) throws Exception {
        try {
            //only ids with exactly two segments are mapped
            if (entry.get(DTId.class).get().getSegmentCount() != 2) {
                return null;
            }

            long takenAt = (long) entry.get(DTTakenAt.class, -1L);
            String itemTitle = entry.get(DTDisplayName.class).get();
            String albumTitle = parent.get(DTDisplayName.class).get();
            return new PicasaPath(entry.get(DTId.class).get(), albumTitle, itemTitle, takenAt);
        } catch (Throwable th) {
            throw new Exception(th);
        }
    }

    /**
     * Builds a TreeMap, so iteration follows key order. A record is keyed by picasaId when
     * present, else by googlePhotosId, and is dropped when both are null; with duplicate keys the
     * later record in the file wins. Only malformed JSON is turned into an IOException.
     */
    public static Map<String, PicasaPath> readPicasaPaths(InputStream in) throws IOException {
        try {
            PicasaPathFile pathFile = GoogleClient.gson().fromJson(new JsonReader(new InputStreamReader(in)), PicasaPathFile.class);
            Map<String, PicasaPath> result = new TreeMap<>();
            if (pathFile.pathFile != null) {
                for (PicasaPath path : pathFile.pathFile) {
                    if (path.picasaId != null) {
                        result.put(path.picasaId, path);
                    } else if (path.googlePhotosId != null) {
                        result.put(path.googlePhotosId, path);
                    }

                }
            }
            return result;
        } catch (JsonSyntaxException e) {
            throw new IOException(e);
        }
    }

    /**
     * Decides whether a failure that outlasted retrying should stop the whole run. For the google
     * source any error aborts except AbstractionNotAvailable. For other sources only channel,
     * service, authentication and permission errors abort, and anything else lets the caller skip
     * the entry. The first lambda is the answer when none of the listed DSErr types matches.
     */
    protected static boolean abortOnFail(String id, Throwable err) {
        boolean abort;
        if (id.equals("google")) {
            abort = Lang.matchTrace(err, e -> true,
                    Lang.is(DSErr.class, DSErr.DSErrType.AbstractionNotAvailable, e -> false));
        } else {
            abort = Lang.matchTrace(err, e -> false,
                    Lang.is(DSErr.class, DSErr.DSErrType.ChannelError, e -> true),
                    Lang.is(DSErr.class, DSErr.DSErrType.ServiceUnavailable, e -> true),
                    Lang.is(DSErr.class, DSErr.DSErrType.AuthenticationDenied, e -> true),
                    Lang.is(DSErr.class, DSErr.DSErrType.PermissionDenied, e -> true));
        }
        return abort;
    }

    /**
     * Fetches the entry and then its parent, and turns the pair into a record, or null when
     * makePicasaPath skips the id.
     */
    public static PicasaPath getPicasaFile(DataSourcePool ds, Id entry) throws Exception {
        int tryCnt = 0;
        while (true) {

            Result<DTO, DSErr> result = DS.get(ds, entry);

            try {
                Id parentId = result.get().get(DTParentId.class).get();
                Result<DTO, DSErr> parent = DS.get(ds, parentId);

                return makePicasaPath(ds, result.get(), parent.get());
            } catch (Throwable th) {
                // Interrupt.rethrow sees the failure before any retry is counted.
                Interrupt.rethrow(th);
                // tryCnt values 0, 1 and 2 sleep a second and loop again, so an entry is tried
                // four times. Only the fourth failure reaches abortOnFail, which either throws or
                // returns null to skip the entry.
                if (tryCnt++ < 3) {
                    Thread.sleep(1000);
                } else if (abortOnFail(entry.getDataSourceId(), th)) {
                    Log.e(PicasaPath.class, "giving up on error", th);
                    throw new Exception(th);
                } else {
                    return null;
                }

            }
        }
    }

    /**
     * Processes the ids in order and drops skipped ones; the first abort stops the whole batch and
     * discards the records already built.
     */
    public static List<PicasaPath> getPicasaFiles(DataSourcePool ds, List<Id> entriesId) throws Exception {
        List<PicasaPath> result = new ArrayList<>();
        for (Id id : entriesId) {
            try {
                PicasaPath picasaFile = getPicasaFile(ds, id);
                if (picasaFile != null) {
                    result.add(picasaFile);
                }
            } catch (Exception e) {
                throw e;
            }
        }
        return result;
    }


    /**
     * Walks the children of dir depth first. It adds a record for each regular entry and recurses
     * into each directory, passing that directory as the parent. The query selects only the
     * columns makePicasaPath reads, plus the entry type.
     */
    public static List<PicasaPath> getAllPicasaFiles(DataSourcePool ds, Id dir, DTO parent) throws Exception {
        List<PicasaPath> result = new ArrayList<>(64);


        DataSource view = ds.getDataSource(dir.getDataSourceId()).get();
        DSQuery.Query query = DSQuery.Query.create(DSQuery.ProjectionBuilder.select(DTId.class, DTParentId.class, DTEntryType.class, DTDisplayName.class, DTTakenAt.class),
                DSQuery.FilterBuilder.declare().where(DTParentId.class).is(dir).finish(), DSQuery.SortingBuilder.none());
        Function<Result<None, DSErr>, Iterator<DTO>> fn =
                iter -> {
                    // t marks the last time the iterator position was saved to the cache.
                    long t = System.currentTimeMillis();

                    nextEntry:
                    while (true) {
                        Result<Long, DSErr> movedBy = iter.move(1);

                        if (movedBy.hasErr()) {
                            DSErr err = movedBy.getErr();
                            if (abortOnFail(dir.getDataSourceId(), err.asException())) {
                                return Result.castErr(movedBy);
                            }
                        } else {
                            if (movedBy.get() > 0) {

                                // At most once a minute the current iterator is put into the cache
                                // under this view and query, so a later call with the same query
                                // can resume through getIterator and revalidate instead of
                                // starting over.
                                if (t + 60000 < System.currentTimeMillis()) {
                                    DataSourceCache.putIterator(VFS.getCache(), view, query, iter);
                                    t = System.currentTimeMillis();
                                }


                                Throwable failure = null;
                                // Each entry gets up to three attempts with a one second pause
                                // between them. A regular or directory entry leaves through
                                // continue nextEntry on success, so failure stays set only when
                                // the last attempt threw.
                                for (int retries = 0; retries < 3; retries++) {
                                    try {
                                        Result<DTO, DSErr> cur = iter.getCurrent();
                                        DTO entry = cur.get();

                                        DTEntryType.EntryType entryType = entry.get(DTEntryType.class).get();
                                        switch (entryType) {
                                            case Regular:
                                                PicasaPath picasaFile = makePicasaPath(ds, entry, parent);
                                                if (picasaFile != null) {
                                                    result.add(picasaFile);
                                                }
                                                continue nextEntry;
                                            // The recursive call builds its own list and adds it
                                            // only when it returns, so a retry after a failing
                                            // subtree walks that subtree again without adding
                                            // records twice.
                                            case Directory:
                                                //descend into the sub directory
                                                result.addAll(getAllPicasaFiles(ds, entry.get(DTId.class).get(), entry));
                                                continue nextEntry;
                                            default:
                                                // Other entry types count as handled; clearing
                                                // failure keeps an earlier failed attempt from being
                                                // reported.
                                                failure = null;
                                                break;
                                        }
                                    } catch (Throwable th) {
                                        failure = th;
                                        // An interrupt anywhere in the trace ends the walk at
                                        // once, without further retries.
                                        if (Interrupt.traceContainsInterrupt(th)) {
                                            Log.e(PicasaPath.class, "Stopping on interrupt");
                                            return Result.err(DSErr.auto(th));
                                        }
                                        Log.e(PicasaPath.class, "Error converting ", th);
                                        if (retries + 1 < 3) {
                                            Log.e(PicasaPath.class, "retrying after ", th);
                                            try {
                                                Thread.sleep(1000);
                                            } catch (InterruptedException e) {
                                                return Result.err(DSErr.auto(e));
                                            }
                                        }
                                    }
                                }
                                // No failure left, so the loop moves on to the next entry.
                                if (failure == null) {
                                    continue;
                                }
                                // A failure that abortOnFail does not treat as fatal is only
                                // logged and then falls through to the break below.
                                if (abortOnFail(dir.getDataSourceId(), failure)) {
                                    Log.e(PicasaPath.class, "giving up on error", failure);
                                    return Result.err(DSErr.auto(failure));
                                } else {
                                    Log.e(PicasaPath.class, "Ignoring error", failure);
                                }

                            }
                        }

                        // Reached when the iterator moves no further, when a move error is not
                        // fatal, or after an ignored entry error; each of these ends the walk of
                        // this directory.
                        break;
                    }
                    return Result.none();
                };

        try {
            // A cached iterator for the same view and query is revalidated and resumed; otherwise
            // a fresh query runs inside a transaction with the same callback.
            Result<Iterator<DTO>, DSErr> iterator = DataSourceCache.getIterator(VFS.getCache(), view, query);
            if (iterator.isOk()) {
                iterator = iterator.get().revalidate();
            }
            if (iterator.isOk()) {
                // assertOk makes an error result from the callback fail here, so it is handled by
                // the catch below.
                fn.apply(iterator.get()).assertOk();
            } else {
                Result<None, DSErr> res = DS.executeTransaction(view, DataSource.IsolationLevel.Default,
                        call -> call.getAbstraction(DSQuery.class).get().withEntries(query, fn));
                res.assertOk();
            }

            return result;
        } catch (Throwable th) {
            // Interrupts become a bare InterruptedException; other failures are logged and
            // wrapped.
            if (Interrupt.traceContainsInterrupt(th)) {
                throw new InterruptedException();
            }
            Log.e(PicasaPath.class, "Failed to gather files", th);
            throw new Exception(th);

        }

    }

    protected static int matchScore(PicasaPath a, PicasaPath b) {
        //a matching item title dominates, a matching album title comes next,
        //the closeness of the taken time only adds up to a million points

        long score = 1000000;
        // Example: taken times 250000 apart with both titles equal give 1000000 - 250000 +
        // 500000000 + 1000000000 = 1500750000. The largest possible score, 1501000000, still fits
        // in an int.
        long m = Math.abs(a.takenAt - b.takenAt);
        score = score - Math.min(m, 1000000);


        if (Objects.equals(a.albumTitle, b.albumTitle)) {
            score += 500000000;
        }

        if (Objects.equals(b.itemTitle, a.itemTitle)) {
            score += 1000000000;
        }
        return (int) score;

    }

    /**
     * Scores each candidate against this record and keeps the first one with the highest score; an
     * empty collection leaves best null.
     */
    public PicasaPath findBestMatchIn(Collection<PicasaPath> paths) {
        int s = Integer.MIN_VALUE;
        PicasaPath best = null;
        for (PicasaPath path : paths) {
            int score = matchScore(path, this);
            if (s < score) {
                s = score;
                best = path;
            }
        }

        //at least the item title has to match
        if (s < 1000000000) {
            // Without an item title match the score is at most 501000000, and with one it is at
            // least 1000000000, so this rejects every candidate whose item title differs.
            return null;
        }

        return best;

    }
}
