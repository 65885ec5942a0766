/*
 * Keeps an in-memory set of element ids for a project and persists it as JSON at the fixed path
 * "bucketlist" in the project's data source. Every read or change of the set synchronizes on
 * mElementList, including the file load and write. loadFromFile and writeToFile assert they are
 * off the main thread. loadFromFile replaces the in-memory set only on a successful read.
 * writeToFile serializes the whole set wrapped in PhotoBucketElementSet.
 */
package de.brilaro.cewe.applib.core.ui.views.filepicker;

import com.google.gson.Gson;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.cewe.project.CWProject;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import std.None;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DataSource;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;

/**
 * PhotoBucket class.
 */
public class PhotoBucket {
    // *********************************************************************************************
    // FIELDS
    // *********************************************************************************************
    /**
     * Current data source.
     */
    private DataSource mDataSource;

    /**
     * List of all photos in bucket.
     */
    final HashSet<PhotoBucketElement> mElementList;

    /**
     * Path of photobucket.
     */
    private Path mPhotobucketPath;

    /**
     * The set starts empty and is filled only by add or loadFromFile; the file path is the same
     * for every project.
     */
    public PhotoBucket(final CWProject<?> project) {
        this.mElementList = new HashSet<>();
        this.mPhotobucketPath = Path.create("bucketlist");
        this.mDataSource = project.getData();
    }

    // *********************************************************************************************
    // PUBLIC METHODS
    // *********************************************************************************************

    /**
     * Sets new project.
     *
     * @param project - CWProject
     */
    public void setProject(final CWProject<?> project) {
        // Only the data source changes; the in-memory elements are kept, so a following
        // writeToFile stores them in the new project's file unless loadFromFile runs first.
        this.mDataSource = project.getData();
    }

    /**
     * Loads all elements from json file.
     */
    public void loadFromFile() {
        main.assertNotInMain();
        synchronized (mElementList) {
            // A missing file returns early without clearing the set, so previously held elements
            // remain.
            if (!DS.exists(mDataSource, mPhotobucketPath).get()) {
                return;
            }

            Result<HashSet<PhotoBucketElement>, DSErr> result = DS.read(mDataSource, mPhotobucketPath, inputStream -> {
                try {
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    Gson gson = new Gson();
                    // Gson parses the wrapper object and its mElements are copied into a new set;
                    // if the JSON lacks mElements or is empty, the resulting NullPointerException
                    // is caught below.
                    HashSet<PhotoBucketElement> set = new HashSet<>((gson.fromJson(bufferedReader, PhotoBucketElementSet.class)).mElements);

                    bufferedReader.close();
                    inputStreamReader.close();

                    return Result.ok(set);
                } catch (Throwable ex) {
                    // Any parse or I/O failure becomes an error result instead of propagating out
                    // of the read callback.
                    return Result.err(DSErr.auto(ex));
                }
            });

            // On an error result the current set is left unchanged and the error is not passed to
            // the caller.
            if (result.isOk()) {
                // Clear and addAll run under the lock, so other threads never see a half-replaced
                // set.
                this.mElementList.clear();
                this.mElementList.addAll(result.get());
            }
        }
    }

    /**
     * Write bucket elements in a json file.
     */
    public Result<None, DSErr> writeToFile() {
        main.assertNotInMain();
        synchronized (mElementList) {
            // The lock is held for the whole write, so the set cannot change while Gson iterates
            // it.
            return DS.write(mDataSource, mPhotobucketPath, outputStream -> {
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream);
                BufferedWriter bufferedWriter = new BufferedWriter(outputStreamWriter);
                Gson gson = new Gson();
                gson.toJson(new PhotoBucketElementSet(mElementList), bufferedWriter);
                // Flushing pushes the buffered characters into outputStream before the callback
                // returns; the writers are not closed here.
                bufferedWriter.flush();

                return Result.ok(None.NIL);
            });
        }
    }

    /**
     * Adds bucket element.
     *
     * @param component Id of new element
     */
    public void add(final Id component) {
        synchronized (mElementList) {
            // A new wrapper is built per call, so duplicates are collapsed only according to
            // PhotoBucketElement's equals and hashCode.
            this.mElementList.add(new PhotoBucketElement(component));
        }
    }

    /**
     * Removes bucket element.
     *
     * @param component Id of remove element
     */
    public boolean remove(final Id component) {
        synchronized (mElementList) {
            // Removal uses a fresh instance, so it finds the stored element only through
            // PhotoBucketElement's equals and hashCode; returns false if nothing matched.
            return this.mElementList.remove(new PhotoBucketElement(component));
        }
    }

    /**
     * Returns a list of all elements in PhotoBucket.
     *
     * @return List of IDs
     */
    public List<Id> getIdList() {
        synchronized (mElementList) {
            // Returns a copy in HashSet iteration order, not insertion order, so callers may
            // modify it freely.
            ArrayList<Id> idList = new ArrayList<>();
            for (PhotoBucketElement element : mElementList) {
                idList.add(element.mElementId);
            }
            return idList;
        }
    }

    /**
     * Returns if Photobucket file exists.
     *
     * @return boolean
     */
    public Result<Boolean, DSErr> exists() {
        // Checks the file in the data source, not the in-memory set, and does not take the lock.
        return DS.exists(mDataSource, mPhotobucketPath);
    }

    /**
     * Adds a list of components.
     *
     * @param components List of Id
     */
    public void add(final List<Id> components) {
        // Holding the lock across the loop makes the batch atomic; the nested lock in add is
        // reentrant.
        synchronized (mElementList) {
            for (Id component : components) {
                this.add(component);
            }
        }
    }

    /**
     * Removes a list of components.
     *
     * @param components List of Id
     */
    public void remove(final List<Id> components) {
        synchronized (mElementList) {
            for (Id component : components) {
                // The per-element results are discarded, so ids that were not present are silently
                // ignored.
                this.remove(component);
            }
        }
    }
}
