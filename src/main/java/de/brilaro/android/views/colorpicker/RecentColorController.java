/*
 * Keeps a most-recently-used list of up to five colors and stores it as JSON through a DataSource
 * at a given path. The constructor starts a background load whose result is merged into the list
 * on the main thread. addColor moves a color to the front and starts a background write of the
 * whole list. The same list is read by the background write tasks while they serialize it, so
 * main-thread edits and writes can overlap.
 */
package de.brilaro.android.views.colorpicker;

import de.brilaro.core.json.JSONObject;
import de.brilaro.property.DefineCollection;
import de.brilaro.property.Properties;
import de.brilaro.property.PropertyWrite;
import de.brilaro.property.SerializerErr;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.LoggerFactory;

import std.Err;
import std.Result;
import std.concurrent.Exec;
import std.concurrent.Task;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DataSource;
import std.datasource.abstractions.dao.Path;

public class RecentColorController {
    /**
     * Cap on the list length, kept by both addColor and the merge after loading.
     */
    private final int MAX_ENTRIES = 5;
    private Path mPersistFile;
    private List<Integer> mRecentColors = new ArrayList<>();
    private DataSource mDataSource;

    public RecentColorController(DataSource dataSource, Path filename) {
        mPersistFile = filename;
        mDataSource = dataSource;
        // Loading is asynchronous. Colors added before the main-thread callback runs stay in
        // front of the loaded ones.
        loadPersistedColors();
    }

    /**
     * Property schema used by Properties to map the list to and from JSON, in both the load and
     * the save path.
     */
    public interface CFGRecentColors {
        @DefineCollection
        PropertyWrite<List<Integer>> recentColors();
    }

    /**
     * Checks that the file exists, parses it as JSON, then maps it onto CFGRecentColors in the
     * background. Any failure produces an error result, which leaves the list unchanged.
     */
    private void loadPersistedColors() {
        Task.create(Exec.inBackground(), () -> {
            Result<JSONObject, DSErr> data;
            try {
                // A missing file is returned as its own error without logging, so a first run
                // stays quiet.
                Result exists = DS.get(mDataSource, mPersistFile);
                if (exists.hasErr()) {
                    return Result.err((DSErr) exists.getErr());
                }

                data = DS.read(mDataSource, mPersistFile, ((inputStream) -> {
                    try {
                        return Result.ok(JSONObject.read(inputStream));
                    } catch (Throwable t) {
                        return Result.err(DSErr.auto(t));
                    }
                }));

                if (data.hasErr()) {
                    // Wrapping the read error lets the catch below log it and turn it into a
                    // generic serializer error.
                    throw new IOException(data.getErr().asException());
                }
            } catch (IOException e) {
                LoggerFactory.getLogger(RecentColorController.class).warn("failed to load persisted colors", e);
                return Result.err(Err.fromEnum(SerializerErr.SerializerErrType.Unkown));
            }
            try {
                return Properties.read(CFGRecentColors.class, data.get());
            } catch (Exception e) {
                return Result.err(Err.fromEnum(SerializerErr.SerializerErrType.Unkown));
            }
        }).whenDone(Exec.inMain(), (result) -> {
            if (result.isOk()) {
                // Loaded colors are copied after any added before the load finished, skipping
                // duplicates, so later edits in addColor do not change the loaded property value.
                // Colors added before then were persisted without the loaded ones, so the merged
                // list is persisted again.
                boolean addedBeforeLoad = !mRecentColors.isEmpty();
                // Example: if A was added before loading and the file holds B, A, C, D, E, F, the
                // list becomes A, B, C, D, E; the duplicate A and the overflow F are dropped.
                for (Integer loaded : result.get().recentColors().get()) {
                    if (!mRecentColors.contains(loaded) && mRecentColors.size() < MAX_ENTRIES) {
                        mRecentColors.add(loaded);
                    }
                }
                if (addedBeforeLoad) {
                    persistRecentColors();
                }
            } else {
                // keep the colors added so far
            }
            return Result.noValue();
        });
    }

    /**
     * Builds a fresh CFGRecentColors from the current list, serializes it to JSON and overwrites
     * the file in a background task. Write errors are logged and not reported to the caller.
     */
    private void persistRecentColors() {
        Task.create(Exec.inBackground(), () -> {
            try {
                CFGRecentColors cfgRecentColors = Properties.autoImplement(CFGRecentColors.class);
                cfgRecentColors.recentColors().set(mRecentColors);

                Result<JSONObject, SerializerErr> serializerErrResult = Properties.write(CFGRecentColors.class, cfgRecentColors, JSONObject.class);

                Result res = DS.write(mDataSource, mPersistFile, (outputStream) -> {
                    // getBytes() without a charset uses the platform default encoding.
                    outputStream.write(serializerErrResult.get().toString().getBytes());
                    return Result.none();
                });
                if (res.hasErr()) {
                    throw new IOException(((DSErr) res.getErr()).asException());
                }
            } catch (IOException e) {
                LoggerFactory.getLogger(RecentColorController.class).warn("failed to save persisted colors", e);
            }

            return Result.noValue();
        });
    }

    /**
     * Keeps the list unique and newest-first. For example, adding F to A, B, C, D, E drops E and
     * gives F, A, B, C, D, while adding C gives C, A, B, D, E. Every call starts a new write.
     */
    public void addColor(int color) {
        // The removal below casts to Integer so the color is removed by value, not by index.
        if (mRecentColors.contains(color)) {
            // if present remove -> add front
            mRecentColors.remove((Integer) color);
        } else if (mRecentColors.size() >= MAX_ENTRIES) {
            // remove last
            mRecentColors.remove(mRecentColors.size() - 1);
        }
        // add to top
        mRecentColors.add(0, color);
        // persist
        persistRecentColors();
    }

    /**
     * Returns the internal list itself, so later addColor calls and the load merge show up in what
     * callers hold.
     */
    public List<Integer> getRecentColors() {
        return mRecentColors;
    }
}
