/*
 * Runs the default VFS data source against the temporary folder through the static DS helpers and
 * a data source pool. The first test makes folders, writes, reads, copies, lists, runs an emulated
 * sorted child query and deletes. It checks both the real files and the errs a deleted path gives.
 * The second test deletes a file by its id through a pool. Every path is built from the temporary
 * root, which the rule removes after each test.
 */
package std.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import std.Result;
import std.concurrent.Progress;
import std.datasource.abstractions.dao.DTDisplayName;
import std.datasource.abstractions.dao.DTEntryType;
import std.datasource.abstractions.dao.DTLocalFile;
import std.datasource.abstractions.dao.Path;
import std.datasource.abstractions.ds.DSQuery;
import std.datasource.cts.queries.Queries;
import std.datasource.cts.queries.QueryByFilterIdChildrenSortLastModAsc;

@RunWith(RobolectricTestRunner.class)
public class LocalFileSystemTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Collects each entry's display name in list order.
     */
    private static List<String> names(List<DTO> dtos) {
        List<String> names = new ArrayList<>();
        for (DTO dto : dtos) {
            names.add(dto.get(DTDisplayName.class).get());
        }
        return names;
    }

    /**
     * Ignores every progress event and never reports an interrupt, so an emulated query runs to
     * the end.
     */
    private static final Progress<AsyncIterator.DataSourceQueryEmulationEvent> NO_PROGRESS = new Progress<AsyncIterator.DataSourceQueryEmulationEvent>() {
        @Override
        public void publishProgress(AsyncIterator.DataSourceQueryEmulationEvent progress) {
        }

        @Override
        public boolean isInterrupted() {
            return false;
        }
    };

    @Test
    public void foldersAndFilesThroughTheStaticApi() {
        DataSource fs = VFS.getDefault();
        Path root = Path.fromFile(tmp.getRoot());
        Path album = Path.createChild(root, "photos", "2024");

        // mkdirs creates both photos and photos/2024 in one call.
        assertTrue(DS.mkdirs(fs, album).isOk());
        assertTrue(new File(tmp.getRoot(), "photos/2024").isDirectory());

        Path first = Path.createChild(album, "first.txt");
        assertTrue(DS.writeUTF8(fs, first, "one").isOk());
        assertEquals("one", DS.readUTF8(fs, first).get());

        // a file in a folder that does not exist yet gets its folder
        Path later = Path.createChild(root, "later", "second.txt");
        assertTrue(DS.writeUTF8(fs, later, "two").isOk());
        assertEquals("two", DS.readUTF8(fs, later).get());

        Path copy = Path.createChild(album, "copy.txt");
        // The copy reports the bytes copied: three for the UTF-8 text one.
        assertEquals(Long.valueOf(3), DS.copyBlob(fs, first, fs, copy).get());
        assertTrue(DS.mkdirs(fs, Path.createChild(album, "sub")).isOk());

        List<DTO> listed = DS.list(fs, album).get();
        // The three entries are first.txt, copy.txt and sub; second.txt lies under later, not in
        // the album.
        assertEquals(3, listed.size());
        for (DTO dto : listed) {
            boolean folder = dto.get(DTDisplayName.class).get().equals("sub");
            assertEquals(folder ? DTEntryType.EntryType.Directory : DTEntryType.EntryType.Regular, dto.get(DTEntryType.class).get());
            // Each listed entry carries the local file behind it, inside the temporary folder.
            assertTrue(dto.get(DTLocalFile.class).get().getPath().startsWith(tmp.getRoot().getPath()));
        }

        // the local file system does not run sorted queries itself: they are emulated, and
        // entries that all have a display name are ordered by it
        DSQuery.Query sorted = Queries.getMaster(QueryByFilterIdChildrenSortLastModAsc.class)
                .create(DSQuery.ProjectionBuilder.all(), album.toId(fs.getId()));
        // The emulator wraps a query for all properties of the album's children, with the album
        // addressed by its id in this data source.
        DataSourceQueryEmulator emulator = new DataSourceQueryEmulator(fs, sorted);
        assertTrue(emulator.isQueryEmulated());
        List<String> expected = new ArrayList<>();
        expected.add("copy.txt");
        expected.add("first.txt");
        expected.add("sub");
        assertEquals(expected, names(emulator.queryEntireList(NO_PROGRESS, null).get()));

        assertTrue(DS.delete(fs, first).isOk());
        assertFalse(new File(tmp.getRoot(), "photos/2024/first.txt").exists());
        Result<String, DSErr> gone = DS.readUTF8(fs, first);
        assertEquals(DSErr.DSErrType.ResourceNotFound, gone.getErr().getType());
        // The err from a failed read carries the path it was asked for.
        assertEquals(first, DS.read(fs, first, in -> Result.ok(in.read())).getErr().getPath().get());
        // Looking the entry up fails the same way once the file is gone.
        assertEquals(DSErr.DSErrType.ResourceNotFound, DS.get(fs, first).getErr().getType());
    }

    @Test
    public void deleteByIdThroughAPool() {
        DataSource fs = VFS.getDefault();
        Path file = Path.createChild(Path.fromFile(tmp.getRoot()), "gone.txt");
        assertTrue(DS.writeUTF8(fs, file, "x").isOk());
        // The delete by id goes through a pool created over the file system, and the id is built
        // from the path and the data source's id.
        assertTrue(DS.delete(DataSourcePool.create(fs), file.toId(fs.getId())).isOk());
        assertFalse(new File(tmp.getRoot(), "gone.txt").exists());
    }
}
