/*
 * Keeps previews in memory, keyed by the String hash of each source Id, and mirrors them to
 * preview files in one directory of the destination source. Construction forks a thread that lists
 * that directory, loads each file as a preview by its name and deletes any file that fails to
 * parse. Callers then look up, add, refresh or remove previews directly, or queue additions and
 * removals on a background executor. Every access to the map synchronizes on the map itself.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.previews.impl;

import com.brilaro.wdg.Dimension;

import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.previews.ImagePreview;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.previews.ImagePreviews;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.ThreadUtils;
import de.brilaro.core.concurrent.executors.ForkedExecutorService;
import de.brilaro.core.log.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;

import org.slf4j.LoggerFactory;

import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DataSource;
import std.datasource.DataSourcePool;
import std.datasource.DataSourceTransaction;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTLastMod;
import std.datasource.abstractions.dao.DTRevision;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;

public class ImagePreviewsImpl extends ImagePreviews {

    /**
     * TreeMap is not thread-safe, hence the lock around each access. A later preview whose hash is
     * equal replaces the earlier one.
     */
    private final Map<Integer, ImagePreview> mImagePreviews = new TreeMap<>();
    private Path mBaseDirectory;
    private Dimension mPreviewDimensions;
    private ExecutorService mExecutor;
    private DataSource mDestSource;
    private ThreadGroup mThreads = new ThreadGroup(ThreadUtils.getUppermostThreadGroup(), getClass().getName());

    public ImagePreviewsImpl(DataSource dest, Path previewsBasePath, Dimension previewDimensions) throws Exception {
        // Queued updates and removals run here, in the same thread group as the startup listing.
        mExecutor = new ForkedExecutorService(1, mThreads);
        mBaseDirectory = previewsBasePath;
        mPreviewDimensions = previewDimensions;
        mDestSource = dest;
        // The constructor holds signal while forking and releases it only inside wait, so notify
        // cannot fire early. The forked thread takes the map lock before notifying, so once the
        // constructor returns, any map access waits until gatherPreviews finishes.
        final Object signal = new Object();

        synchronized (signal) {
            Forked.forkInto(mThreads, new Runnable() {
                @Override
                public void run() {
                    try {
                        synchronized (mImagePreviews) {
                            synchronized (signal) {
                                signal.notify();
                            }
                            gatherPreviews();
                        }
                    } catch (Exception e) {
                        // A failed listing is only logged, and the store starts empty.
                        LoggerFactory.getLogger(getClass()).error("No listing", e);
                    }
                }
            });
            signal.wait();
        }

    }


    protected void gatherPreviews() throws Exception {
        //listing all previews
        Result<List<DTO>, DSErr> list = DS.list(mDestSource, mBaseDirectory);
        // A listing error aborts the whole scan; a single bad entry below does not.
        if (list.hasErr()) {
            throw new Exception(list.getErr().asException());
        }

        for (DTO o : list.get()) {
            try {
                // Only the file name is read; no image is decoded at startup.
                ImagePreview imagePreview = ImagePreview.getFromPreviewFile(this, o.get(DTId.class).get().toPath());
                if (imagePreview == null) {
                    throw new Exception("Preview acquisition failed");
                }

                synchronized (mImagePreviews) {
                    mImagePreviews.put(imagePreview.getHashOfURI(), imagePreview);
                }
            } catch (Exception e) {
                LoggerFactory.getLogger(getClass()).info("failed to gatherPreviews {}", e);
                // Any file that cannot become a preview is deleted from the directory.
                DS.delete(mDestSource, o.get(DTId.class).get()).logErr(); //purge
            }
        }
    }


    @Override
    public Path getBaseDirectory() {
        return mBaseDirectory;
    }


    @Override
    public List<ImagePreview> getAllPreviews() {
        synchronized (mImagePreviews) {
            // Returns a snapshot copy, so callers can iterate while the map changes.
            return new ArrayList<>(mImagePreviews.values());
        }
    }


    @Override
    public ImagePreview getPreviewOf(Id uri) {
        if (uri == null) {
            return null;
        }

        // Same hash expression as ImagePreviewImpl, so lookups match stored keys.
        int hashOfURI = uri.toString().hashCode();
        synchronized (mImagePreviews) {
            return mImagePreviews.get(hashOfURI);
        }
    }


    @Override
    public void removePreviewOf(Id uri) {
        try {
            Log.d(getClass(), "Removing preview of " + uri);
            if (uri == null) {
                return;
            }

            ImagePreview preview;

            int hashOfURI = uri.toString().hashCode();
            // The entry is removed under the lock and its file deleted afterwards; an unknown Id
            // leaves the directory untouched.
            synchronized (mImagePreviews) {
                preview = mImagePreviews.get(hashOfURI);
                mImagePreviews.remove(hashOfURI);
            }

            if (preview != null) {
                DS.delete(mDestSource, preview.getPreviewFile());
            }
        } catch (Throwable t) {
            LoggerFactory.getLogger(getClass()).info("failed to removePreviewOf {}", t);
        }
    }


    @Override
    public Dimension getMaxPreviewDimensions() {
        return mPreviewDimensions;
    }


    @Override
    public void addOrUpdatePreviewOf(DataSourceTransaction tx, DataSourcePool source, Id uri) {
        // An existing preview is refreshed in place and the method returns; only an unknown Id
        // creates a new preview.
        ImagePreview preview = getPreviewOf(uri);

        if (preview != null) {
            try {
                Result<DTO, DSErr> original = DS.get(source, uri);

                if (original != null) {
                    // Uses last-modified when present, else a value taken from the revision
                    // result. Any mismatch, older or newer, triggers regeneration.
                    long checkTime = original.get().get(DTLastMod.class).isOk() ? original.get().get(DTLastMod.class).get() : original.get().get(DTRevision.class).hashCode();
                    //date does not match, update preview
                    if (preview.getDate() != checkTime) {
                        // Rebuilds the same object in place, so its map entry needs no change.
                        preview.createNewPreview(tx, source, original.get().get(DTId.class).get());
                    }
                }
            } catch (Throwable t) {
                LoggerFactory.getLogger(getClass()).info("failed to removePreviewOf {}", t);
            }

            return;
        }

        //no preview found, creating new preview
        try {
            // The factory returns null on any failure, and then nothing is stored.
            preview = ImagePreview.createFromSourceVDO(this, tx, source, uri);

            if (preview != null) {
                synchronized (mImagePreviews) {
                    mImagePreviews.put(preview.getHashOfURI(), preview);
                }
            }
        } catch (Throwable t) {
            LoggerFactory.getLogger(getClass()).info("failed to addOrUpdatePreviewOf {}", t);
        }
    }


    @Override
    public void addOrUpdatePreviewOf(DataSourcePool src, Id uri) {
        // A null transaction makes the preview write run in its own transaction.
        addOrUpdatePreviewOf(null, src, uri);
    }

    @Override
    public void queuePreviewUpdate(final DataSourcePool source, final Id uri) {
        // Returns at once; the update runs later on mExecutor, and its failures are only logged
        // there.
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                addOrUpdatePreviewOf(source, uri);
            }
        });
    }


    @Override
    public void queuePreviewRemoval(final Id uri) {
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                removePreviewOf(uri);
            }
        });
    }


    @Override
    public void removePreview(ImagePreview preview) {
        try {
            synchronized (mImagePreviews) {
                mImagePreviews.remove(preview.getHashOfURI());
            }

            DS.delete(mDestSource, preview.getPreviewFile());
        } catch (Throwable t) {
            LoggerFactory.getLogger(getClass()).info("failed to removePreview {}", t);
        }
    }


    @Override
    public DataSource getPreviewSource() {
        return mDestSource;
    }

}
