/*
 * Runs the storage migration end to end between two temporary folders wrapped as IOFileSystem
 * instances. A project under the old folder's "wiz" tree is copied into the new folder. The done
 * marker and the index file are then checked in the new folder. The Robolectric shadow replaces
 * the free-space query, so the migration sees the host disk's usable space instead of zero.
 */
package de.brilaro.cewe.applib.core.sdk30.migration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.storage.StorageManager;

import de.brilaro.android.abstractfile.impl.IOFileSystem;
import de.brilaro.cewe.applib.core.sdk30.migration.file.MigrationDoneMarkerFile;
import de.brilaro.cewe.applib.core.sdk30.migration.util.MigrationProgress;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStorageManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SDK30MigrationTest.ShadowFreeStorage.class)
public class SDK30MigrationTest {

    /** The device's free storage is the host disk's (Robolectric's storage service answers 0 bytes). */
    @Implements(StorageManager.class)
    public static class ShadowFreeStorage extends ShadowStorageManager {
        @Implementation
        protected long getAllocatableBytes(UUID uuid) {
            // Returns the usable space of the JVM temp directory, the disk that TemporaryFolder
            // writes to, whatever volume UUID is asked for.
            return new File(System.getProperty("java.io.tmpdir")).getUsableSpace();
        }
    }

    /**
     * Fresh folders for each test, deleted afterwards, so copied files never carry over between
     * runs.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The projects (under "wiz") of the old shared folder are copied into the app's own folder, file
     * by file with their hashes checked; the migration is then marked done and its index removed.
     */
    @Test
    public void projectsAreCopiedAndTheMigrationIsMarkedDone() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File oldDir = tmp.newFolder("old");
        File newDir = tmp.newFolder("new");
        byte[] photo = {1, 2, 3, 4};
        // mkdirs creates wiz/p1 together with its res subfolder, so both writes below find their
        // parent folders.
        new File(oldDir, "wiz/p1/res").mkdirs();
        Files.write(new File(oldDir, "wiz/p1/project.json").toPath(), "{}".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(oldDir, "wiz/p1/res/a.jpg").toPath(), photo);
        IOFileSystem newFs = new IOFileSystem(newDir);
        // The marker is checked absent first, so its presence at the end comes from this migration
        // run.
        assertFalse(MigrationDoneMarkerFile.exists(context, newFs));

        new SDK30Migration<>(context, new IOFileSystem(oldDir), newFs).runMigration(new MigrationProgress(), true);

        // Both files, binary and text, are compared byte for byte at the same relative paths,
        // which shows the content arrived unchanged.
        assertArrayEquals(photo, Files.readAllBytes(new File(newDir, "wiz/p1/res/a.jpg").toPath()));
        assertArrayEquals("{}".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(new File(newDir, "wiz/p1/project.json").toPath()));
        assertTrue(MigrationDoneMarkerFile.exists(context, newFs));
        // The index file is expected to be gone from the new folder's root once the run finishes.
        assertFalse(new File(newDir, SDK30Migration.INDEX_FILE_NAME).exists());
    }
}
