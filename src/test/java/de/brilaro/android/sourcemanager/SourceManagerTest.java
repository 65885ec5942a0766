/*
 * Registers three sources with a fresh source manager and checks how they are listed and that each
 * source's data source can be resolved in the pool. It then browses the local folder source from
 * its root, through external storage, down to one empty jpg in Pictures. Two helpers turn the
 * listed DTOs into display names and pick one out by name.
 */
package de.brilaro.android.sourcemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.brilaro.android.sourcemanager.BaseSources.SourceAlbums;
import de.brilaro.android.sourcemanager.BaseSources.SourceCameraRoll;
import de.brilaro.android.sourcemanager.BaseSources.SourceExplorer;
import std.datasource.DS;
import std.datasource.DTO;
import std.datasource.abstractions.dao.DTDisplayName;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;

@RunWith(RobolectricTestRunner.class)
public class SourceManagerTest {

    /**
     * Display names in listing order; a DTO without a display name contributes null.
     */
    private static List<String> names(List<DTO> dtos) {
        List<String> names = new ArrayList<>();
        for (DTO dto : dtos) {
            names.add(dto.get(DTDisplayName.class, null));
        }
        return names;
    }

    /**
     * Returns the first child whose display name equals name; if there is none, the failure
     * message lists every name that was found.
     */
    private static DTO child(List<DTO> children, String name) {
        for (DTO dto : children) {
            if (name.equals(dto.get(DTDisplayName.class, null))) {
                return dto;
            }
        }
        throw new AssertionError(name + " not in " + names(children));
    }

    /** The source manager is made once per app run (an earlier test's app start may have made it): start without one. */
    @Before
    public void forgetSourceManager() throws ReflectiveOperationException {
        java.lang.reflect.Field field = SourceManager.class.getDeclaredField("sSourceManager");
        field.setAccessible(true);
        field.set(null, null);
    }

    @Test
    public void sourcesAreListedAndTheLocalFolderSourceBrowses() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        // mkdirs returns false when the folder already exists, so isDirectory covers a folder left
        // by an earlier run.
        File pictures = new File(Environment.getExternalStorageDirectory(), "Pictures");
        assertTrue(pictures.mkdirs() || pictures.isDirectory());
        // An empty file is enough, because only names are checked.
        new FileOutputStream(new File(pictures, "beach.jpg")).close();

        ISourceManager manager = SourceManager.init();
        manager.addSource(new SourceExplorer());
        manager.addSource(new SourceCameraRoll(context));
        manager.addSource(new SourceAlbums(context));

        // listed in their preferred order, each with its data source in the pool
        List<String> ids = new ArrayList<>();
        for (ISourceManager.ISource source : manager.getSources()) {
            ids.add(source.getId());
            // The id of each source's data source must be resolvable through the shared pool from
            // getDSP.
            assertTrue(SourceManager.getDSP().canResolve(source.getDataSource().getId()));
        }
        assertEquals(3, ids.size());
        // The explorer was added first but is listed third, so the listing order is not the order
        // of addSource calls.
        assertEquals("SourceExplorer", ids.get(2));

        // the local folder source browses down to the photo
        ISourceManager.ISource explorer = manager.getSourceBySourceId("SourceExplorer").get();
        Id root = explorer.getRootDirectory();
        // the root holds the device's storage roots
        assertTrue(DS.list(explorer.getDataSource(), root).get().size() > 0);
        // Builds the id of the external storage directory within the explorer's data source
        // directly, instead of walking there from the root.
        Id storage = Id.create(explorer.getDataSource().getId(), Path.fromFile(Environment.getExternalStorageDirectory()));
        DTO folder = child(DS.list(explorer.getDataSource(), storage).get(), "Pictures");
        // Pictures must hold exactly the one file created above.
        assertEquals(List.of("beach.jpg"), names(DS.list(explorer.getDataSource(), folder.get(DTId.class).get()).get()));
    }
}
