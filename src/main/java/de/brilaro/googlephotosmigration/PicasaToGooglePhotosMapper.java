/*
 * Keeps two record maps, one for picasa entries and one for google entries, mirrored in two JSON
 * files under baseDir, and links each picasa record to a google id. Every update rereads both
 * files under the object's lock, merges in new records, reruns mergePathInfos to copy the best
 * match's google id into each picasa record, and writes both files back. A null map means nothing
 * has been loaded or gathered for that side yet. init must run before lookups see stored data, and
 * mapPicasaId answers only once a picasa record has a google id.
 */
package de.brilaro.googlephotosmigration;

import de.brilaro.core.collections.Arrays;
import de.brilaro.core.log.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.LoggerFactory;

import std.datasource.DataSourcePool;
import std.datasource.abstractions.dao.Id;

public class PicasaToGooglePhotosMapper {

    /**
     * Keyed by google id; null until loaded or gathered.
     */
    Map<String, PicasaPath> googlePhotosPaths;
    /**
     * Keyed by picasa id; null until loaded or gathered.
     */
    Map<String, PicasaPath> picasaPaths;
    File baseDir;
    DataSourcePool pool;

    public PicasaToGooglePhotosMapper(File baseDir, DataSourcePool pool) {
        this.baseDir = baseDir;
        this.pool = pool;
        gpFile(baseDir);
        picasaFile(baseDir);
    }

    public void init() {
        readPathFiles();
    }

    protected static File gpFile(File baseDir) {
        return new File(baseDir, "googlePhotos.paths");
    }

    protected static File picasaFile(File baseDir) {
        return new File(baseDir, "picasa.paths");
    }

    /**
     * A missing file leaves its map unchanged. An unreadable file is deleted and logged, and its
     * map also keeps its earlier value.
     */
    protected void readPathFiles() {
        File gpFile = gpFile(baseDir);
        File picasaFile = picasaFile(baseDir);

        try (FileInputStream in = new FileInputStream(gpFile)) {
            googlePhotosPaths = PicasaPath.readPicasaPaths(in);

        } catch (FileNotFoundException e) {
            //nothing stored yet
        } catch (IOException e) {
            gpFile.delete();
            Log.e(PicasaToGooglePhotosMapper.class, "error reading gp paths", e);

        }
        try (FileInputStream in = new FileInputStream(picasaFile)) {
            picasaPaths = PicasaPath.readPicasaPaths(in);
        } catch (FileNotFoundException e) {
            //nothing stored yet
        } catch (IOException e) {
            picasaFile.delete();
            Log.e(PicasaToGooglePhotosMapper.class, "error reading picasa paths", e);
        }
        mergePathInfos();

    }

    /**
     * Makes up to three attempts, each writing both files in full, with a one second pause after a
     * failure. A file whose write fails is deleted, so no half-written copy is read later. After
     * the third failure the method returns without throwing.
     */
    protected synchronized void writePathFiles() throws IOException {
        for (int i = 0; i < 3; i++) {
            try {
                try {
                    if (googlePhotosPaths != null) {
                        PicasaPath.writePicasaPaths(new FileOutputStream(gpFile(baseDir)), googlePhotosPaths.values());
                    }
                } catch (Throwable th) {
                    gpFile(baseDir).delete();
                    LoggerFactory.getLogger(getClass()).error("Error writing gp path!", th);
                    throw th;
                }

                try {
                    if (picasaPaths != null) {
                        PicasaPath.writePicasaPaths(new FileOutputStream(picasaFile(baseDir)), picasaPaths.values());
                    }
                } catch (Throwable th) {
                    picasaFile(baseDir).delete();
                    LoggerFactory.getLogger(getClass()).error("Error writing picasa path!", th);
                    throw th;
                }

                return;
            } catch (Throwable th) {
                Log.e(getClass(), th);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag for the caller.
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    /**
     * Removes already known ids from the caller's list, fetches the rest without holding the lock,
     * and then merges the results under the lock.
     */
    public void gatherPicasaPaths(List<Id> entriesId) throws Exception {
        synchronized (this) {
            //reload the stored paths first
            readPathFiles();

            if (picasaPaths != null) {
                //ensure to skip items which are already in paths
                for (int i = entriesId.size() - 1; i >= 0; i--) {
                    if (picasaPaths.get(entriesId.get(i).toString()) != null) {
                        entriesId.remove(i);
                    }
                }
            }
        }
        if (entriesId.isEmpty()) {
            return;
        }

        //this is the slow part, done without holding the lock
        List<PicasaPath> paths = PicasaPath.getPicasaFiles(pool, entriesId);

        synchronized (this) {
            // Merging into a copy means picasaPaths is replaced only once all new records are in.
            Map<String, PicasaPath> tmp = new TreeMap<>();
            //reload the stored paths before merging
            readPathFiles();
            if (picasaPaths != null) {
                tmp = new TreeMap<>(picasaPaths);
            }

            for (PicasaPath path : paths) {
                tmp.put(path.picasaId, path);
            }
            picasaPaths = tmp;
            mergePathInfos();
            writePathFiles();
        }


    }


    /**
     * Crawls the google source from its root id and stores each record under its google id.
     */
    public void gatherGooglePhotosPaths() throws Exception {
        Id id = Id.createEmpty("google");
        List<PicasaPath> allPicasaFiles = PicasaPath.getAllPicasaFiles(pool, id, null);

        Map<String, PicasaPath> paths = new TreeMap<>();
        for (PicasaPath path : allPicasaFiles) {
            // makePicasaPath fills picasaId, so the id moves to googlePhotosId here and picasaId
            // is cleared, which makes readPicasaPaths key these records by google id.
            path.googlePhotosId = path.picasaId;
            path.picasaId = null;
            paths.put(path.googlePhotosId, path);
        }
        synchronized (this) {
            //reload the stored paths before merging
            readPathFiles();
            if (googlePhotosPaths != null) {
                // New records replace stored ones with the same key; stored records not seen in
                // this crawl are kept.
                for (Map.Entry<String, PicasaPath> entry : paths.entrySet()) {
                    googlePhotosPaths.put(entry.getKey(), entry.getValue());
                }
            } else {
                googlePhotosPaths = paths;
            }

            mergePathInfos();
            writePathFiles();
        }
    }

    protected synchronized void mergePathInfos() {
        if (googlePhotosPaths != null && picasaPaths != null) {
            for (PicasaPath p : picasaPaths.values()) {

                // A record with no match keeps whatever google id it had before.
                PicasaPath bestMatch = p.findBestMatchIn(googlePhotosPaths.values());
                if (bestMatch != null) {
                    p.googlePhotosId = bestMatch.googlePhotosId;
                }
            }
        }
    }

    public synchronized PicasaPath getPicasaPath(Id entry) {
        if (picasaPaths == null) {
            return null;
        }
        return picasaPaths.get(entry.toString());
    }

    public boolean hasPicasaPaths() {
        return picasaPaths != null;
    }

    public boolean hasGooglePhotosPaths() {
        return googlePhotosPaths != null;
    }

    public boolean canMap() {
        return googlePhotosPaths != null && picasaPaths != null;
    }

    public synchronized Id mapPicasaId(Id entry) throws Exception {
        return mapPicasaId(entry, false);
    }

    /**
     * With retry set, a missing or unmatched record triggers a gather for that single entry. The
     * lock is already held, so gatherPicasaPaths runs its whole fetch under it.
     */
    public synchronized Id mapPicasaId(Id entry, boolean retry) throws Exception {
        if (picasaPaths == null) {
            return null;
        }
        PicasaPath path = picasaPaths.get(entry.toString());
        if (path == null || path.googlePhotosId == null) {
            if (retry) {
                gatherPicasaPaths(Arrays.asList(new Id[]{entry}));
                path = picasaPaths.get(entry.toString());
            }
            if (path == null || path.googlePhotosId == null) {
                return null;
            }
        }

        // The stored google id is parsed back into an Id.
        return Id.parse(path.googlePhotosId).get();
    }
}
