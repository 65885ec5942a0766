/*
 * Makes the temporary folder a transaction root of a fresh VFSUnix, then writes "hi" through
 * DS.write inside a Serializable execute. The callback's value must come back from execute, and
 * the bytes must be on disk afterwards.
 */
package std.datasource.implementations;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DataSource;
import std.datasource.abstractions.dao.Path;

/**
 * Files written with serializable isolation inside a transaction root of the local file system.
 */
public class VFSUnixSerializableTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aWriteIntoAFreshTransactionRootWritesTheFile() throws Exception {
        VFSUnix vfs = new VFSUnix();
        // mTransactionsRoots is reached directly, which needs this test to sit in the same
        // package, and the root is added before any transaction starts.
        vfs.mTransactionsRoots.add(VFSUnix.createFromFile(tmp.getRoot()));
        File note = new File(tmp.getRoot(), "note.txt");
        Path path = VFSUnix.createFromFile(note);
        Result<String, DSErr> written = vfs.execute(DataSource.IsolationLevel.Serializable, tx -> DS.write(tx, path, out -> {
            out.write("hi".getBytes());
            return Result.ok("hi");
        }));
        assertEquals("hi", written.get());
        assertEquals("hi", new String(Files.readAllBytes(note.toPath())));
    }
}
