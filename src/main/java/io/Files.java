/*
 * Static helpers over java.io.File that flush a file to storage, list or walk directory trees
 * parent-first, create and recursively delete directories, copy a file, and move with a chosen
 * fallback when File.renameTo fails. The class holds no state, and move builds its fallbacks from
 * mkdirs, delete and copyFile. Failures surface as IOException, often the nested
 * AccessDeniedException, except that fsync reports them as false and deleteOrSkip ignores them.
 */
package io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

import std.Procedure;

public final class Files {

    /**
     * FileChannel.force(true) asks the system to write both the file's content and its metadata to
     * storage. The stream is closed in finally even when force throws, and any IOException,
     * including a missing file, becomes false.
     */
    public static boolean fsync(File file) {
        try {
            FileInputStream inputStream = new FileInputStream(file);
            try {
                inputStream.getChannel().force(true);
            } finally {
                inputStream.close();
            }
            return true;
        } catch (IOException ignored) {
            return false;
        }
    }

    public static List<File> listRecursive(File dir) {
        ArrayList<File> files = new ArrayList<>();
        listRecursive(dir, files);
        return files;
    }

    /**
     * Adds each entry before descending into it, so a directory always precedes its contents.
     * listFiles returns null for a path that is not a readable directory, so such a subtree is
     * skipped without error, and siblings come in whatever order listFiles gives.
     */
    public static void listRecursive(File dir, List<File> target) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }

        for (File file : files) {
            target.add(file);
            if (file.isDirectory()) {
                listRecursive(file, target);
            }
        }
    }

    /**
     * Same parent-first traversal as listRecursive, but each entry goes straight to the consumer.
     */
    public static void walkRecursive(File dir, Procedure<File> consumer) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }

        for (File file : files) {
            consumer.apply(file);
            if (file.isDirectory()) {
                walkRecursive(file, consumer);
            }
        }
    }

    public static List<File> listChildren(File dir) throws IOException, Files.AccessDeniedException {
        final File[] files = dir.listFiles();
        // A null listing is split by cause: a regular file gives a plain IOException, and anything
        // else, including a path that does not exist, gives AccessDeniedException.
        if (files == null) {
            if (dir.isFile()) {
                throw new IOException("listing children on a file is not allowed: " + dir);
            }
            throw new Files.AccessDeniedException("cannot list children " + dir);
        }

        // Read-only view over the array, so add or set throw UnsupportedOperationException from
        // AbstractList.
        return new AbstractList<File>() {
            @Override
            public File get(int index) {
                return files[index];
            }

            @Override
            public int size() {
                return files.length;
            }

        };
    }

    public static void mkdirs(File directory) throws Files.AccessDeniedException {
        // File.mkdirs also returns false when the directory already exists, so an existing
        // directory counts as success. It throws only if the path is still not a directory, for
        // example when a regular file has that name.
        if (!directory.mkdirs() && !directory.isDirectory()) {
            throw new Files.AccessDeniedException("not possible to create " + directory);
        }
    }

    /**
     * Deletes depth-first. A false from File.delete is an error only if the path still exists, so
     * deleting a missing path does nothing. An unreadable directory throws before any of its
     * entries is touched.
     */
    public static void delete(File file) throws Files.AccessDeniedException {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files == null) {
                throw new Files.AccessDeniedException("no access to " + file);
            } else {
                for (File current : files) {
                    if (current.isDirectory()) {
                        delete(current);
                    }
                    // After the recursive call the subdirectory is already gone, so this delete
                    // returns false, but exists() is false and nothing is thrown.
                    if (!current.delete() && current.exists()) {
                        throw new Files.AccessDeniedException("cannot delete " + current);
                    }
                }
            }
        }

        if (!file.delete() && file.exists()) {
            throw new Files.AccessDeniedException("cannot delete " + file);
        }
    }

    /**
     * Best-effort delete that never throws for a failed delete. A directory whose child survives
     * stays too, because File.delete removes only empty directories.
     */
    public static void deleteOrSkip(File file) {
        if (!file.isDirectory()) {
            try {
                file.delete();
            } catch (Exception ignored) {

            }
            return;
        }

        File[] files = file.listFiles();
        if (files == null) {
            try {
                file.delete();
            } catch (Exception ignored) {

            }
        } else {
            for (File current : files) {
                // Files, and directories that cannot be listed, get one delete attempt, which for
                // a directory succeeds only if it is empty.
                if (!current.isDirectory() || current.listFiles() == null) {
                    try {
                        current.delete();
                    } catch (Exception ignored) {

                    }
                } else {
                    deleteOrSkip(current);
                }
            }
            // remove the directory itself once its children are gone
            try {
                file.delete();
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * FileOutputStream creates or truncates the target, and the nested finally blocks close the
     * input even when opening the output fails.
     */
    public static void copyFile(File source, File target) throws IOException {
        FileInputStream inputStream = new FileInputStream(source);
        try {
            FileOutputStream outputStream = new FileOutputStream(target);
            try {
                Streams.transfer(inputStream, outputStream);
            } finally {
                outputStream.close();
            }
        } finally {
            inputStream.close();
        }
    }

    public static void move(File source, File target, MoveOption moveOption) throws IOException {
        switch (moveOption) {
            case MoveOrReplace:
                moveOrReplace(source, target);
                break;

            case MoveOrIgnore:
                // If the rename fails but the target exists, nothing happens and the source stays.
                // Otherwise the source is copied and then deleted, and an IOException from either
                // step is rethrown as AccessDeniedException.
                if (!source.renameTo(target) && !target.exists()) {
                    try {
                        copyFile(source, target);
                        delete(source);
                    } catch (IOException suppress) {
                        throw new Files.AccessDeniedException("renaming not allowed: " + source + "->" + target, suppress);
                    }
                }
                break;

            case MoveOrDiscard:
                moveOrDiscard(source, target);
                break;
        }
    }

    private static void moveOrDiscard(File source, File target) throws IOException {
        // On failure the parents are created and the rename is retried. If it still fails but the
        // target exists, the source is deleted and the target is kept.
        if (!source.renameTo(target)) {
            mkdirs(target.getParentFile());
            if (!source.renameTo(target)) {
                if (!target.exists()) {
                    throw new IOException("unable to move " + source + "->" + target);
                }

                // File.delete is not recursive, so a source directory with contents makes this
                // throw.
                if (!source.delete() && source.exists()) {
                    throw new IOException("unable to delete " + source);
                }
            }
        }
    }

    private static void moveOrReplace(File source, File target) throws IOException {
        // File.renameTo can fail while the target exists, so the target is deleted recursively
        // first. Then the parents are created and the rename is retried, with copy plus delete of
        // the source as the last resort.
        if (!source.renameTo(target)) {
            delete(target);

            mkdirs(target.getParentFile());

            if (!source.renameTo(target)) {
                try {
                    copyFile(source, target);
                    delete(source);
                } catch (IOException suppress) {
                    throw new IOException("unable to move " + source + "->" + target, suppress);
                }
            }
        }
    }

    public enum MoveOption {
        MoveOrReplace,
        MoveOrIgnore,
        MoveOrDiscard,
    }

    /**
     * IOErr.fromException maps this type to IOErrType.AccessDenied.
     */
    public static class AccessDeniedException extends IOException {

        public AccessDeniedException() {

        }

        public AccessDeniedException(String message) {
            super(message);
        }

        public AccessDeniedException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
