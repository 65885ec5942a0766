/*
 * Gives exclusive access to a transaction root through an OS file lock on `tmp/.wdylock`. The root
 * is resolved once, in the constructor. `lockRootDir` creates the lock file if needed, opens a
 * read-write channel and blocks until the lock is granted. `releaseRootDir` releases the lock and
 * closes the channel, and `finalize` calls it as a last resort. Lock failures come back as `DSErr`
 * results rather than exceptions.
 */
package std.datasource.implementations.flt;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.AsynchronousCloseException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.FileLockInterruptionException;
import java.nio.channels.NonWritableChannelException;
import java.nio.channels.OverlappingFileLockException;
import java.util.List;

import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.abstractions.dao.Path;

public class FileLockManager extends FLTManager {
    protected static final String WDY_LOCK_FILE = ".wdylock";
    private Path rootLockDir;
    private FileChannel channel;
    private FileLock lock;

    public FileLockManager(Path rootPath, List<Path> mTransactionsRoots) throws FLTManager.RootNotUniqueException {
        wdyFileStr = WDY_LOCK_FILE;
        this.rootPath = rootPath;
        this.mTransactionsRoots = mTransactionsRoots;
        // Null when no root contains `rootPath`, which `lockRootDir` reports as an unsupported
        // isolation level. An ambiguous root throws out of the constructor instead.
        rootLockDir = getNextTransactionRoot(rootPath, mTransactionsRoots);
    }

    public Result<Boolean, DSErr> lockRootDir() {
        Result<Boolean, DSErr> booleanDSErrResult = Result.ok(true);
        if (rootLockDir != null) {
            // The returned Result is not inspected. If the file could not be created, opening it
            // below fails with `FileNotFoundException`, which maps to `ChannelError`.
            createAndOrCheckWdyFile(rootLockDir, WDY_LOCK_FILE);
            File root = getWdyFile(rootLockDir);
            if (root != null) {
                // Lock the file
                try {
                    // Mode "rw" is required because `channel.lock()` takes an exclusive lock, and
                    // a read-only channel would raise `NonWritableChannelException`.
                    channel = new RandomAccessFile(root, "rw").getChannel();
                    if (channel != null) {
                        try {
                            // Blocks until no other process holds the lock.
                            // `OverlappingFileLockException` means this JVM already holds an
                            // overlapping lock on the file, for example after a second
                            // `lockRootDir` call or from another instance on the same root.
                            lock = channel.lock();
                        } catch (OverlappingFileLockException e) {
                            return Result.err(new DSErr(DSErr.DSErrType.ResourceLocked, e));
                        } catch (FileLockInterruptionException e) {
                            return Result.err(new DSErr(DSErr.DSErrType.ResourceLocked, e));
                        } catch (AsynchronousCloseException ae) {
                            return Result.err(new DSErr(DSErr.DSErrType.ChannelError, ae));
                        } catch (ClosedChannelException e) {
                            return Result.err(new DSErr(DSErr.DSErrType.ChannelError, e));
                        } catch (NonWritableChannelException ne) {
                            return Result.err(new DSErr(DSErr.DSErrType.ChannelError, ne));
                        } catch (IOException e) {
                            // These catches must come after the specific ones, since those are all
                            // `IOException` subclasses and Java rejects a catch that an earlier
                            // one already covers. Any other I/O failure is mapped by
                            // `DS.mapDSErr`.
                            return Result.err(DS.mapDSErr(e, "failed while trying to lock the channel of file " + root));
                        }
                    } else {
                        return Result.err(new DSErr(DSErr.DSErrType.ChannelError, "couldn't open channel for RAF"));
                    }
                } catch (FileNotFoundException e) {
                    return Result.err(new DSErr(DSErr.DSErrType.ChannelError, "lock file not found", e));
                }
            } else {
                return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound, "lock file not found"));
            }
        } else {
            return Result.err(new DSErr(DSErr.DSErrType.UnsupportedIsolationLevel,
                    "no root directory specified which is needed for isolation level serializable"));
        }
        // Reached only after the lock has been acquired.
        return booleanDSErrResult;
    }

    /**
     * The null checks let this run when `lockRootDir` failed before opening the channel or taking
     * the lock. The lock is released before its channel is closed.
     */
    public void releaseRootDir() throws IOException {
        // Release the lock - if it is not null!
        if (lock != null) {
            lock.release();
        }
        if (channel != null) {
            // Close the file
            channel.close();
        }
    }

    public Path getRootLockDir() {
        return rootLockDir;
    }


    /**
     * Releases the lock when the collector finalizes the object, in case `releaseRootDir` was
     * never called.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        releaseRootDir();
    }
}
