/*
 * Runs the MAIC job inside a full app start. A fake media-store provider offers 45 photos, and
 * AppHost starts the application. A worker thread then enables MAIC, reads its events, names the
 * first one and lists the root of the events data source. Meanwhile the test thread keeps settling
 * the host until the worker ends or 60 s pass. It then stops the host, rethrows any failure from
 * the worker, and expects one meaningful event of all 45 photos, named Munich and offered as a
 * single folder.
 */
package de.brilaro.cewe.applib.core.maic.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;

import de.brilaro.cewe.applib.core.maic.service.datasource.DataSourceMaicEvents;
import de.brilaro.cewe.applib.core.maic.service.model.MaicEvent;
import de.brilaro.cewe.cewefotowelt.ApplicationCeweFotowelt;
import de.brilaro.cewe.cewefotowelt.start.AppHost;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.abstractions.dao.DTDisplayName;

/**
 * The MAIC job: the photo library's photos are grouped into events, each event is named after the
 * town where its photos were taken and offered as a folder of the MAIC events source. It runs from
 * the app's start (see {@link AppHost}): the data sources come with the start-up chain.
 */
@RunWith(AppHost.StartRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = ApplicationCeweFotowelt.class, qualifiers = "w360dp-h640dp-mdpi")
public class MaicServiceTest {

    /**
     * The photo library: 45 camera photos taken in Munich within an hour, with size and place. From
     * Android 10 on the app reads no place from the media store: it reads it from the photo's EXIF.
     */
    public static class Library extends ContentProvider {
        /**
         * One map per photo, from column name to value; query projects these maps onto the
         * requested columns.
         */
        private final List<Map<String, Object>> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            // Photo i is taken i minutes after start, so the 45 photos span 44 minutes.
            long start = 1780308000000L; // 2026-06-01 10:00 UTC
            File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
            camera.mkdirs();
            for (int i = 0; i < 45; i++) {
                File photo = photoInMunich(new File(camera, "IMG_" + i + ".jpg"));
                Map<String, Object> row = new HashMap<>();
                // Ids run from 1 to 45, and every row shares bucket 7, named Camera.
                row.put("_id", (long) (i + 1));
                row.put("_data", photo.getAbsolutePath());
                row.put("_display_name", "IMG_" + i + ".jpg");
                row.put("bucket_id", 7L);
                row.put("bucket_display_name", "Camera");
                row.put("datetaken", start + i * 60_000L);
                // date_modified is in seconds, while datetaken stays in milliseconds.
                row.put("date_modified", (start + i * 60_000L) / 1000);
                row.put("media_type", 1);
                row.put("mime_type", "image/jpeg");
                row.put("width", 4000);
                row.put("height", 3000);
                row.put("orientation", 0);
                row.put("_size", 2_000_000L);
                row.put("latitude", 48.1374);
                row.put("longitude", 11.5755);
                rows.add(row);
            }
            return true;
        }

        /**
         * Writes a 40 by 30 JPEG and stores GPS degrees, minutes and seconds as EXIF rationals
         * matching the row's place. Latitude is 48 + 8/60 + 14.64/3600 ≈ 48.1374, and longitude is
         * 11 + 34/60 + 31.80/3600 ≈ 11.5755. The IOException is wrapped as unchecked because
         * onCreate cannot throw it.
         */
        private static File photoInMunich(File file) {
            try {
                try (OutputStream out = new FileOutputStream(file)) {
                    Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
                ExifInterface exif = new ExifInterface(file.getAbsolutePath());
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "48/1,8/1,1464/100");
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "11/1,34/1,3180/100");
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
                exif.saveAttributes();
                return file;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The requested projection becomes the cursor's columns. A projected column that a row
            // lacks gets null.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Map<String, Object> row : rows) {
                // Only a selection containing " _id like" filters: the last argument with '%'
                // removed must equal the row's id, so "%12%" keeps only row 12. Any other
                // selection, and the sort order, is ignored, and every row is returned.
                if (selection != null && selection.contains(" _id like") && args != null && args.length > 0
                        && !String.valueOf(row.get("_id")).equals(args[args.length - 1].replace("%", ""))) {
                    continue;
                }
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = row.get(projection[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        /**
         * Writes are accepted but change nothing: insert gives no URI, and delete and update
         * report zero rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void libraryEventsAreNamedAndOfferedAsSource() throws Exception {
        // The provider is registered before the app starts, so start-up sees this library.
        Robolectric.setupContentProvider(Library.class, "media");
        AppHost host = AppHost.start();
        // Waits up to 300 000 ms for the start-up chain to finish.
        host.awaitStart(300_000);
        Application app = RuntimeEnvironment.getApplication();
        AtomicReference<Object> outcome = new AtomicReference<>();
        // The job runs on its own thread, so the test thread stays free to advance the host
        // through settle(50) while it runs.
        Thread worker = new Thread(() -> {
            try {
                MaicService.setMaicEnabled(app, true);
                MaicService service = MaicService.getInstance(app);
                MaicEvent[] events = service.getEvents();
                Result<List<DTO>, DSErr> folders = DS.list(new DataSourceMaicEvents(app), DataSourceMaicEvents.ROOT_ID);
                // outcome receives either this array of events, the first event's name and the
                // folders, or the throwable that stopped the worker.
                outcome.set(new Object[] {events, service.name(events[0]), folders.get()});
            } catch (Throwable t) {
                outcome.set(t);
            }
        });
        worker.start();
        // Settles in 50 ms steps until the worker ends, for at most 60 s of real time.
        for (long end = System.currentTimeMillis() + 60_000; worker.isAlive() && System.currentTimeMillis() < end; ) {
            host.settle(50);
        }
        // The host is stopped before rethrowing and asserting, so a failing check leaves no
        // running host.
        host.stop();
        if (outcome.get() instanceof Throwable) {
            // The worker's throwable becomes the cause, which keeps its stack trace in the report.
            throw new AssertionError((Throwable) outcome.get());
        }
        Object[] result = (Object[]) outcome.get();
        MaicEvent[] events = (MaicEvent[]) result[0];
        assertEquals(1, events.length);
        // All 45 photos fall into the single event.
        assertEquals(45, events[0].getMedia().size());
        assertTrue(events[0].isMeaningful());
        assertEquals("Munich", result[1]); // the default locale is English
        @SuppressWarnings("unchecked")
        List<DTO> folders = (List<DTO>) result[2];
        // The events source offers exactly one folder, named like the event.
        assertEquals(1, folders.size());
        assertEquals("Munich", folders.get(0).get(DTDisplayName.class).get());
    }
}
