/*
 * Tests DataSourceCache on real files in a temporary folder. The first test follows one photo's
 * cache entry through several stages: absent at first, filled by a caching pool, read back by a
 * second source over the same folder, and given a blob. It then loses that blob when the file
 * changes and vanishes after forceRevalidate. The second test races four image checks of one photo
 * in each round and expects every check to succeed.
 */
package std.datasource.implementations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.brilaro.wdg.TestGraphics;

import de.brilaro.cewe.applib.core.ui.task.prjcheck.collector.internal.ImageChecker;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DataSource;
import std.datasource.DataSourcePool;
import std.datasource.VFS;
import std.datasource.abstractions.dao.DTBlobSize;
import std.datasource.abstractions.dao.DTLocalFile;
import std.datasource.abstractions.dao.DTRevision;
import std.datasource.abstractions.dao.Id;

@RunWith(RobolectricTestRunner.class)
public class DataSourceCacheTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes size zero bytes and replaces any earlier content, since the tests rely only on the
     * resulting length.
     */
    private static void write(File file, int size) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
    }

    /**
     * Gives in.available() on the cached blob stream, or the cache's error, which becomes
     * ResourceNotFound once the blob is dropped.
     */
    private static Result<Integer, DSErr> readBlob(DataSource cache, Id id) {
        return DataSourceCache.readBlob(cache, id, in -> Result.ok(in.available()));
    }

    @Test
    public void entriesAreFoundAgainUntilTheyAreInvalidated() throws IOException {
        DataSource fs = VFS.getDefault();
        File cacheFolder = tmp.newFolder("cache");
        DataSource cache = VFS.subDataSource("cache", cacheFolder).get();
        File photo = tmp.newFile("photo.jpg");
        write(photo, 10);
        Id id = VFS.wrap(photo);
        assertEquals(DSErr.DSErrType.ResourceNotFound, DataSourceCache.getDTO(cache, id).getErr().getType());

        // a pool with a cache puts what it fetches into the cache
        DataSourcePool pool = DataSourcePool.create(fs);
        pool.setCache(cache);
        DTO fetched = DS.get(pool, id).get();
        // The lookup given the pool must return exactly the DTO the pool fetched, which shows that
        // fetching stored it.
        assertEquals(fetched, DataSourceCache.getDTO(cache, pool, id).get());

        // the entry was written to the cache folder: another data source over it reads it back
        DataSource sameFolder = VFS.subDataSource("cache-again", cacheFolder).get();
        DTO read = DataSourceCache.getDTO(sameFolder, id).get();
        // The entry read back keeps the photo's local file, its 10-byte size and the revision of
        // the fetched DTO.
        assertEquals(photo, read.get(DTLocalFile.class).get());
        assertEquals(Long.valueOf(10), read.get(DTBlobSize.class).get());
        assertEquals(fetched.get(DTRevision.class).get(), read.get(DTRevision.class).get());

        // writeBlob passes the callback an output stream, and Result.none() from the callback
        // counts as success; the 10 bytes then read back as 10.
        assertTrue(DataSourceCache.writeBlob(cache, id, out -> {
            out.write(new byte[10]);
            return Result.none();
        }).isOk());
        assertEquals(Integer.valueOf(10), readBlob(cache, id).get());

        // an unchanged entry keeps its blob, a changed one drops it
        assertTrue(DataSourceCache.updateId(cache, pool, id).isOk());
        assertTrue(readBlob(cache, id).isOk());
        // The file grows to 20 bytes and its modification time moves 5 seconds on; setLastModified
        // is asserted because it can return false. The next updateId must report the new size and
        // drop the stale blob.
        write(photo, 20);
        assertTrue(photo.setLastModified(photo.lastModified() + 5000));
        assertEquals(Long.valueOf(20), DataSourceCache.updateId(cache, pool, id).get().get(DTBlobSize.class).get());
        assertEquals(Long.valueOf(20), DataSourceCache.getDTO(cache, id).get().get(DTBlobSize.class).get());
        assertEquals(DSErr.DSErrType.ResourceNotFound, readBlob(cache, id).getErr().getType());

        // everything of a data source goes at once
        assertTrue(DataSourceCache.forceRevalidate(cache, fs.getId()).isOk());
        assertEquals(DSErr.DSErrType.ResourceNotFound, DataSourceCache.getDTO(cache, id).getErr().getType());
    }

    @Test
    public void aPhotoCheckedFourTimesAtOnceIsReadEachTime() throws Exception {
        // the project check reads a photo placed on several pages at once (the cover and January)
        TestGraphics.init();
        VFS.getCache(); // made on the main thread, where its first call looks up the cache folder
        DataSourcePool pool = DataSourcePool.create(VFS.getDefault());
        pool.setCache(VFS.subDataSource("cache", tmp.newFolder("cache")).get());
        Id id = VFS.wrap(TestGraphics.redBlueJpeg(tmp.newFile("photo.jpg")));
        ExecutorService threads = Executors.newFixedThreadPool(4);
        for (int round = 0; round < 100; round++) {
            // The barrier has four parties and the pool has exactly four threads, so each round
            // releases all checks together; with fewer threads, await would block forever.
            CyclicBarrier together = new CyclicBarrier(4);
            Callable<Result<?, ?>> check = () -> {
                together.await();
                return ImageChecker.Companion.checkAccessAndGetImageDimensionFast(pool, id);
            };
            // invokeAll returns once all four calls finish, and the failure message names the
            // round and the failing result.
            for (Future<Result<?, ?>> done : threads.invokeAll(Collections.nCopies(4, check))) {
                assertTrue("round " + round + ": " + done.get(), done.get().isOk());
            }
        }
        threads.shutdown();
    }
}
