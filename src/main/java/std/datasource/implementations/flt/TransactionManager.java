/*
 * Appends a binary record for each `Transaction` to `tmp/.wdylog` in the root that contains
 * `rootPath`. The constructor opens the file positioned at its end. `pushTransaction` writes
 * records one at a time, `commit` forces them to storage and closes the file, and `destroy` only
 * closes it. After a close, further pushes fail inside `pushTransaction` and are printed. Failures
 * are printed rather than thrown.
 */
package std.datasource.implementations.flt;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;

import std.datasource.abstractions.dao.Path;

public class TransactionManager extends FLTManager {
    protected static final String WDY_LOG_FILE = ".wdylog";
    /**
     * Encoded with the platform default charset, as are the paths below.
     */
    private static final byte[] NEW_LINE_BYTES = "\n".getBytes();
    /**
     * Stays null when the constructor could not open the log.
     */
    RandomAccessFile fileHandler = null;


    /**
     * Any failure is only printed. fileHandler then stays null, and later pushes print that the
     * log is not open.
     */
    public TransactionManager(Path rootPath, List<Path> mTransactionsRoots) {
        wdyFileStr = WDY_LOG_FILE;
        this.rootPath = rootPath;
        this.mTransactionsRoots = mTransactionsRoots;

        try {
            // When no root contains `rootPath`, `getWdyFile` calls `join` on null, and that
            // `NullPointerException` is not one of the caught types. The tmp folder is not created
            // here, so a missing folder ends in `FileNotFoundException`.
            File file = getWdyFile(getNextTransactionRoot(rootPath, mTransactionsRoots));
            // The length is read before opening, and the seek makes new records follow the
            // existing ones instead of overwriting them from offset 0. A missing file has length
            // 0.
            long length = file.length();
            fileHandler = new RandomAccessFile(file, "rw");
            fileHandler.seek(length);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (RootNotUniqueException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Synchronized so that records from concurrent callers don't interleave. Layout: 1-byte id,
     * 8-byte millisecond time, 2-byte length and source bytes, 2-byte length and destination
     * bytes, a newline, then a 4-byte int total. Example: source "a/b" with no destination gives
     * 1+8+2+3+2+0+1 = 17, then the int 17, for 21 bytes in all.
     */
    public synchronized void pushTransaction(Transaction transaction) {
        try {
            if (fileHandler == null) {
                throw new IOException("the transaction log could not be opened");
            }

            int entrySize = 0;
            fileHandler.writeByte(transaction.getFileOperation().getId());
            entrySize += 1;
            fileHandler.writeLong(transaction.getDate().getTime());
            entrySize += Long.BYTES;

            // The source path must be non-null. A null path, as in NONE, throws
            // `NullPointerException`, which the `IOException` catch does not handle.
            byte[] pathFromBytes = transaction.getPathFrom().toString().getBytes();
            // `writeChar` keeps only the low 16 bits, so a length above 65535 is stored modulo
            // 65536.
            fileHandler.writeChar(pathFromBytes.length);
            entrySize += Character.BYTES;
            fileHandler.write(pathFromBytes);
            entrySize += pathFromBytes.length;

            byte[] pathToBytes = "".getBytes();
            if (transaction.getPathTo() != null) {
                pathToBytes = transaction.getPathTo().toString().getBytes();
            }
            fileHandler.writeChar(pathToBytes.length);
            entrySize += Character.BYTES;
            fileHandler.write(pathToBytes);
            entrySize += pathToBytes.length;
            fileHandler.write(NEW_LINE_BYTES);
            entrySize += NEW_LINE_BYTES.length;
            // The count excludes this int, so a record starts `entrySize + 4` bytes before its
            // end.
            fileHandler.writeInt(entrySize);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * `sync` forces the written bytes to the storage device before the close. A null `fileHandler`
     * throws `NullPointerException`, which the `Throwable` branch turns into false.
     */
    public boolean commit() {
        boolean b = true;
        try {
            fileHandler.getFD().sync();
            destroy();
        } catch (IOException e) {
            e.printStackTrace();
            b = false;
        } catch (Throwable throwable) {
            // Errors other than IOException are printed and return false.
            throwable.printStackTrace();
            b = false;
        }
        return b;
    }

    /**
     * Close errors are ignored. The field keeps its closed handle, so later writes throw
     * `IOException`.
     */
    public void destroy() {
        if (fileHandler != null)
            try {
                fileHandler.close();
            } catch (IOException e) {
            }
    }

    /**
     * Closes the log if the object is collected without a `commit` or `destroy` call.
     */
    @Override
    protected void finalize() throws Throwable {
        destroy();
    }
}
