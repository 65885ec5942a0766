/*
 * Checks that a zip-resource file system over an empty assets folder, which has no index, answers
 * both a read and a listing below its root with the ResourceNotFound error type.
 */
package de.brilaro.cewe.resources.provider.assetprovider;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DataSource;
import std.datasource.abstractions.dao.Path;

@RunWith(RobolectricTestRunner.class)
public class VFSReadZipResourcesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aDirectoryWithoutIndexFindsNothingBelowItsRoot() throws IOException {
        VFSReadZipResources vfs = new VFSReadZipResources(tmp.newFolder("assets"));

        // The read runs in a transaction with isolation None, while the listing below is called on
        // the data source directly; both must fail the same way.
        Result<Integer, DSErr> read = vfs.execute(DataSource.IsolationLevel.None,
                tx -> DS.read(tx, Path.create("fonts", "a.ttf"), in -> Result.ok(in.read())));
        assertEquals(DSErr.DSErrType.ResourceNotFound, read.getErr().getType());
        assertEquals(DSErr.DSErrType.ResourceNotFound, DS.list(vfs, Path.create("fonts")).getErr().getType());
    }
}
