package de.brilaro.ds.mediastore;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import std.Result;
import std.datasource.DS;
import std.datasource.DTO;
import std.datasource.abstractions.dao.DTDisplayName;
import std.datasource.abstractions.dao.DTEntryType;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTLocalFile;
import std.datasource.abstractions.dao.DTParentId;
import std.datasource.abstractions.dao.DTPixelRotatedDimension;
import std.datasource.abstractions.dao.DTRepresentatives;
import std.datasource.abstractions.dao.DTTakenAt;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.ds.DSQuery;

@RunWith(RobolectricTestRunner.class)
public class DataSourceMediaStoreTest {

    /**
     * The device's media store: a table of files, queried as the platform's provider is.
     */
    public static class DeviceMediaStore extends ContentProvider {
        /**
         * A null path gives SQLiteDatabase.create an in-memory database, so each provider a test
         * sets up starts with an empty files table.
         */
        private SQLiteDatabase mDb;

        @Override
        public boolean onCreate() {
            mDb = SQLiteDatabase.create(null);
            mDb.execSQL("create table files (_id integer primary key, _data text, bucket_id text, bucket_display_name text,"
                    + " media_type integer, datetaken integer, date_modified integer, _size integer, width integer,"
                    + " height integer, orientation integer)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The uri is ignored, so every query goes to the one files table with the caller's
            // projection, selection and sort order, and with no grouping or having clause.
            return mDb.query("files", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row id becomes the last path segment; SQLiteDatabase.insert gives -1 when
            // the row can't be written, and that would then be the segment.
            return Uri.withAppendedPath(uri, String.valueOf(mDb.insert("files", null, values)));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Deletes and updates change nothing and report zero affected rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes the file's own name as its content, so its size is the name's length and its first
     * bytes begin the name (beach.jpg starts with "be"), then inserts its row straight into the
     * provider.
     */
    private void add(DeviceMediaStore store, File file, String bucket, int mediaType, long takenAt, int width, int height, int orientation) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(file.getName().getBytes());
        }
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        // The bucket id is the hash of the lower-cased parent path, stored as text, so files in
        // one folder share one bucket.
        values.put("bucket_id", String.valueOf(file.getParent().toLowerCase().hashCode()));
        values.put("bucket_display_name", bucket);
        values.put("media_type", mediaType);
        values.put("datetaken", takenAt);
        // datetaken is in milliseconds and date_modified in seconds, so 1_700_000_000_000 becomes
        // 1_700_000_000.
        values.put("date_modified", takenAt / 1000);
        values.put("_size", file.length());
        values.put("width", width);
        values.put("height", height);
        values.put("orientation", orientation);
        store.insert(android.provider.MediaStore.Files.getContentUri("external"), values);
    }

    private static String name(DTO dto) {
        return dto.get(DTDisplayName.class).get();
    }

    @Test
    public void listsTheDevicesPhotosByFolder() throws IOException {
        // It is registered under the authority "media", the MediaStore authority, so MediaStore
        // uris resolved through the application reach this provider.
        DeviceMediaStore store = Robolectric.setupContentProvider(DeviceMediaStore.class, "media");
        File camera = tmp.newFolder("DCIM", "Camera");
        File downloads = tmp.newFolder("Download");
        // The media types follow MediaStore: 1 is an image, 3 a video and 2 audio. The orientation
        // of 90 here is what the rotated-dimension check below relies on.
        add(store, new File(camera, "beach.jpg"), "Camera", 1, 1_700_000_000_000L, 4000, 3000, 90);
        add(store, new File(camera, "party.mp4"), "Camera", 3, 1_700_100_000_000L, 1920, 1080, 0);
        add(store, new File(downloads, "flyer.png"), "Download", 1, 1_600_000_000_000L, 800, 600, 0);
        add(store, new File(downloads, "song.mp3"), "Download", 2, 1_650_000_000_000L, 0, 0, 0);

        DataSourceMediaStore mediaStore = new DataSourceMediaStore(RuntimeEnvironment.getApplication());

        // the root holds one folder per bucket, in the order of their first photos
        List<DTO> folders = DS.list(mediaStore, Id.createEmpty(mediaStore.getId())).get();
        // Download comes first because its oldest photo, flyer.png at 1_600_000_000_000, is older
        // than anything in Camera at 1_700_000_000_000.
        assertEquals(2, folders.size());
        assertEquals("Download", name(folders.get(0)));
        DTO cameraFolder = folders.get(1);
        assertEquals("Camera", name(cameraFolder));
        assertEquals(DTEntryType.EntryType.Directory, cameraFolder.get(DTEntryType.class).get());
        assertEquals(camera, cameraFolder.get(DTLocalFile.class).get());
        // Camera's two representatives are the image and the video.
        assertEquals(2, cameraFolder.get(DTRepresentatives.class).get().size());
        // audio is no photo
        assertEquals(1, folders.get(0).get(DTRepresentatives.class).get().size());

        Id cameraId = cameraFolder.get(DTId.class).get();
        List<DTO> media = DS.list(mediaStore, cameraId).get();
        assertEquals(2, media.size());
        DTO beach = media.get(0);
        assertEquals("beach.jpg", name(beach));
        assertEquals(new File(camera, "beach.jpg"), beach.get(DTLocalFile.class).get());
        assertEquals(cameraId, beach.get(DTParentId.class).get());
        assertEquals(Long.valueOf(1_700_000_000_000L), beach.get(DTTakenAt.class).get());
        // turned by 90 degrees, so shown upright
        assertEquals(new DTPixelRotatedDimension.Dimension(3000, 4000), beach.get(DTPixelRotatedDimension.class).get());
        // The video has orientation 0, so its width and height stay as stored.
        assertEquals(new DTPixelRotatedDimension.Dimension(1920, 1080), media.get(1).get(DTPixelRotatedDimension.class).get());

        // a medium is found again by its id, and its content is read
        Id beachId = beach.get(DTId.class).get();
        // Looking the id up again must give a DTO equal to the listed one.
        assertEquals(beach, DS.get(mediaStore, beachId).get());
        // The reader takes the first two bytes of the file, and add filled the file with its own
        // name.
        Result<String, ?> content = DS.read(mediaStore, beachId, in -> Result.ok(new String(new byte[]{(byte) in.read(), (byte) in.read()})));
        assertEquals("be", content.get());
    }

    @Test
    public void listsThePhotosOfATimeSpanNewestFirst() throws IOException {
        DeviceMediaStore store = Robolectric.setupContentProvider(DeviceMediaStore.class, "media");
        File camera = tmp.newFolder("DCIM", "Camera");
        add(store, new File(camera, "old.jpg"), "Camera", 1, 1_600_000_000_000L, 800, 600, 0);
        add(store, new File(camera, "new.jpg"), "Camera", 1, 1_700_000_000_000L, 800, 600, 0);

        // The filter admits every positive time stamp, so both photos pass and only the descending
        // sort on DTTakenAt decides which comes first.
        DSQuery.Query newestFirst = DSQuery.Query.create(DSQuery.ProjectionBuilder.all(),
                DSQuery.FilterBuilder.declare().where(DTTakenAt.class).isLargerThan(0L).and().where(DTTakenAt.class).isSmallerThan(Long.MAX_VALUE).finish(),
                DSQuery.SortingBuilder.declare().sortBy(DTTakenAt.class, DSQuery.SortingDirection.Descending).finish());
        List<DTO> media = DS.list(new DataSourceMediaStore(RuntimeEnvironment.getApplication()), newestFirst).get();
        assertEquals("new.jpg", name(media.get(0)));
    }
}
