/*
 * Serializes file operations per path through a lock manager keyed by File: existence checks take
 * a read lock, while deletes, renames, directory creation and writes take write locks on the files
 * they touch. One shared instance is reached through getInstance, so all callers use the same lock
 * table. getParent reports a File's parent through getParentFile.
 */
package de.brilaro.core.io.files;

import de.brilaro.core.concurrent.ReentrantReadWriteLockManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Filesystem extends ReentrantReadWriteLockManager <File> {
    private static Filesystem sInstance;

    private Filesystem() {
    }

    protected File getParent(File item) {
        return item.getParentFile();
    }

    public static Filesystem getInstance() {
        // Created lazily on the first call; later calls return the same object.
        if (sInstance == null) sInstance = new Filesystem();
        return sInstance;
    }

    public boolean deleteRecursive(File file) {
        if (file == null) return false;
        // listFiles is null for a plain file, so the recursion stops there; children are deleted
        // first because a directory must be empty before File.delete succeeds, and their results
        // are ignored.
        File[] subfiles = file.listFiles();
        if (subfiles != null) {
            for (File subfile : subfiles) {
                deleteRecursive(subfile);
            }
        }
        lockWrite(file);
        try {
            return file.delete();
        } finally {
            unlockWrite(file);
        }
    }

    public boolean delete(File file) {
        lockWrite(file);
        try {
            return file.delete();
        } finally {
            unlockWrite(file);
        }
    }

    public boolean exists(File file) {
        lockRead(file);
        try {
            return file.exists();
        } finally {
            unlockRead(file);
        }
    }

    /**
     * Locks the two files in path order, so two renames in opposite directions on the same pair
     * take the locks in the same order.
     */
    public boolean rename(File fromFile, File toFile) {
        File first = fromFile.compareTo(toFile) <= 0 ? fromFile : toFile;
        File second = first == fromFile ? toFile : fromFile;
        lockWrite(first);
        try {
            lockWrite(second);
            try {
                // The nested finally blocks release the locks in reverse order of acquisition:
                // second, then first.
                return fromFile.renameTo(toFile);
            } finally {
                unlockWrite(second);
            }
        } finally {
            unlockWrite(first);
        }
    }

    public boolean mkDirs(File dir) {
        lockWrite(dir);
        try {
            // mkdirs returns false for a directory that already exists, so exists() turns that
            // case into success.
            if (dir.mkdirs() || dir.exists()) return true;
            return false;
        } finally {
            unlockWrite(dir);
        }
    }

    public void writeToFile(InputStream in, File to) throws IOException {
        if (in == null || to == null) throw new IllegalArgumentException();
        lockWrite(to);
        try {
            FileOutputStream out = new FileOutputStream(to);
            try {
                // FileOutputStream replaces any earlier content; bytes are copied in 32 KiB chunks
                // until read reports end of stream with -1, and the input stream is left open for
                // the caller.
                byte[] buffer = new byte[32768];
                while (true) {
                    int read = in.read(buffer);
                    if (read == -1) break;
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
        } finally {
            unlockWrite(to);
        }
    }
}
