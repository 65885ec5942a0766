/*
 * Rewrites the pack files under a pack directory, using one of four strategies picked through
 * static factories. Three strategies merge: they list every regular file below the directory and
 * read its entries with PackFileReader. Each live node whose hash the writer does not yet hold is
 * copied, so a node found in several packs is written once. gcPackReachable instead copies only
 * the nodes reached by walking from the roots. Apart from the external target, finish renames the
 * written pack to a two-level fan-out path taken from its entries hash, optionally fsyncs the
 * directory and logs the pack. deletePackFile then removes each old source and logs its removal.
 */
package com.brilaro.wiz;

import com.brilaro.wiz.fsck.NodeWalker;
import com.brilaro.wiz.node.NodeIndex;
import com.brilaro.wiz.node.RawNode;
import com.brilaro.wiz.pack.OpenPackFileCache;
import com.brilaro.wiz.pack.PackFileReader;
import com.brilaro.wiz.pack.PackFileWriter;
import com.brilaro.wiz.remote.WizPackFile;

import io.Base16;
import io.Files;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import std.concurrent.Progress;

/**
 * Repack implements various approaches to repackage file pack formats.
 */
public abstract class Repack {
    /**
     * Joins all pack files into one file and removes the old ones.
     */
    public static Repack toSingleFile() {
        // Old sources are removed and nothing is excluded.
        return new SingleFile(true,null);
    }

    /**
     * The constructor copies the exclude list, so later changes made by the caller have no effect.
     */
    public static Repack toSingleFile(List<WizPackFile> exclude) {
        return new SingleFile(true,exclude);
    }

    public static Repack toSingleFileAppend() {
        return new SingleFileAppendToLargest(true);
    }

    /**
     * Writes to out, outside the fan-out layout. With append set, out is reused only if it already
     * exists as a regular file.
     */
    public static Repack toExternalFile(File out, boolean append) {
        return new SingleFileExternal(append, out);
    }

    public static Repack gcPackReachable() {
        return new GCPackReachable();
    }

    /**
     * See {@link #toExternalFile(File, boolean)}.
     */
    private static final class SingleFileExternal extends Repack {
        private final boolean append;
        private final File dest;

        SingleFileExternal(boolean append, File dest) {
            this.append = append;
            this.dest = dest;
        }

        @Override
        public List<File> apply(Options options, File packDir, Progress<Float> progress) throws IOException {
            List<File> toIndex = Files.listRecursive(packDir);

            // Every regular file below packDir is a source; directories from the recursive listing
            // are dropped.
            List<File> files = new ArrayList<>();
            for (File file : toIndex) {
                if (file.isFile()) {
                    files.add(file);
                }
            }

            PackFileWriter writer;
            // If append is set but dest is missing or not a file, a fresh pack is created instead.
            if (append && dest.isFile()) {
                writer = PackFileWriter.append(options, dest);
            } else {
                writer = PackFileWriter.create(options, dest);
            }
            try {

                // Sources are taken from the front of the list one at a time; each reader is
                // closed in its own finally, even when copying fails.
                while (files.size() > 0) {
                    final File nextFile = files.remove(0);
                    PackFileReader packFileReader = PackFileReader.open(options, nextFile);
                    final PackFileWriter rWriter = writer;
                    try {
                        // Skips entries marked deleted and entries whose hash the writer already
                        // reports a type for, so a node held by several sources is copied once,
                        // from the first source that has it.
                        packFileReader.forEach(e -> {
                            if (e.isDeleted()) {
                                return VisitResult.Continue;
                            }
                            if (rWriter.getType(e.getHash()) != null) {
                                // skip elements already written
                                return VisitResult.Continue;
                            }

                            rWriter.write(packFileReader.readNode(e.getHash()));
                            return VisitResult.Continue;
                        });
                    } finally {
                        packFileReader.close();
                    }
                }

            } finally {
                writer.close();
            }

            // The external file is not renamed, logged or returned, and the sources stay in place,
            // so the result is always empty.
            return Collections.emptyList();
        }
    }


    /**
     * See {@link #toSingleFileAppend()}.
     */
    private static final class SingleFileAppendToLargest extends Repack {
        private final boolean removeOld;

        SingleFileAppendToLargest(boolean removeOld) {
            this.removeOld = removeOld;
        }

        @Override
        public List<File> apply(Options options, File packDir, Progress<Float> progress) throws IOException {
            List<File> toIndex = Files.listRecursive(packDir);

            List<File> files = new ArrayList<>();
            File outFile = null;
            for (File file : toIndex) {
                if (file.isFile()) {
                    files.add(file);

                    // The longest file becomes the target, and on equal lengths the first one
                    // listed wins: lengths 10, 40, 40 pick the second file.
                    if (outFile == null || file.length() > outFile.length()) {
                        outFile = file;
                    }
                }
            }

            // Also returns early when there are no files, before outFile, which is then null, is
            // used.
            if (files.size() <= 1) {
                // nothing to do, only one file
                return Collections.emptyList();
            }

            // The target leaves the source list. dirty copies the rest before the loop empties
            // files, so the deletion step still sees every source.
            files.remove(outFile);
            List<File> dirty = new ArrayList<>(files);
            List<File> outFiles = new ArrayList<>();


            // New nodes are appended to the existing largest pack instead of being copied into a
            // new file.
            PackFileWriter writer = PackFileWriter.append(options, outFile);
            try {

                while (files.size() > 0) {
                    final File nextFile = files.remove(0);
                    PackFileReader packFileReader = PackFileReader.open(options, nextFile);
                    final PackFileWriter rWriter = writer;
                    try {
                        packFileReader.forEach(e -> {
                            if (e.isDeleted()) {
                                return VisitResult.Continue;
                            }
                            if (rWriter.getType(e.getHash()) != null) {
                                // skip elements already written
                                return VisitResult.Continue;
                            }

                            rWriter.write(packFileReader.readNode(e.getHash()));
                            return VisitResult.Continue;
                        });
                    } finally {
                        packFileReader.close();
                    }
                }

            } finally {
                writer.close();
                // After closing, finish renames the target to the fan-out path of its entries hash
                // and logs it; that path is the first entry of the result.
                File outFileRef = Repack.finish(options, packDir, outFile, writer);
                outFiles.add(outFileRef);
            }

            // Each former source is deleted, its removal is logged unless the file is hidden, and
            // the file is added to the result after the merged pack.
            if (removeOld) {
                for (File file : dirty) {
                    Repack.deletePackFile(options, file);
                    outFiles.add(file);
                }
            }


            return outFiles;
        }
    }

    /**
     * See {@link #toSingleFile()}.
     */
    private static final class SingleFile extends Repack {
        private final boolean removeOld;
        private final List<WizPackFile> exclude;

        SingleFile(boolean removeOld,List<WizPackFile> exclude) {
            this.removeOld = removeOld;
            // A null exclude list means nothing is excluded; otherwise the list is copied.
            if(exclude==null){
                this.exclude = Collections.emptyList();
            }else{
                this.exclude = new ArrayList<>(exclude);
            }
        }

        @Override
        public List<File> apply(Options options, File packDir, Progress<Float> progress) throws IOException {
            // all files in packDir except the excluded pack files
            final Set<File> forcedSkip = new TreeSet<>();
            for(WizPackFile f : exclude){
                // Each excluded pack id is mapped to its fan-out path: id ab12cd becomes
                // packDir/ab/12cd. A listed file is skipped only if it equals such a path.
                forcedSkip.add(getFanoutFile(packDir,f.getId()));
            }

            List<File> toIndex = Files.listRecursive(packDir);
            List<File> files = new ArrayList<>();
            for (File file : toIndex) {
                if (file.isFile() && !forcedSkip.contains(file)) {
                    files.add(file);
                }
            }

            // With zero or one remaining file, nothing is merged and nothing is deleted.
            if (files.size() <= 1) {
                // nothing to do, only one file
                return Collections.emptyList();
            }

            // use all files dirty
            List<File> dirty = new ArrayList<>(files);
            List<File> outFiles = new ArrayList<>();
            // The merged pack is first written under a random UUID name directly inside packDir;
            // finish later moves it to its fan-out path.
            File tmpFile = new File(packDir, UUID.randomUUID().toString());
            PackFileWriter writer = PackFileWriter.create(options, tmpFile);
            try {

                while (files.size() > 0) {
                    final File nextFile = files.remove(0);
                    PackFileReader packFileReader = PackFileReader.open(options, nextFile);
                    final PackFileWriter rWriter = writer;
                    try {
                        packFileReader.forEach(e -> {
                            if (e.isDeleted()) {
                                return VisitResult.Continue;
                            }
                            if (rWriter.getType(e.getHash()) != null) {
                                // skip elements already written
                                return VisitResult.Continue;
                            }

                            rWriter.write(packFileReader.readNode(e.getHash()));
                            return VisitResult.Continue;
                        });
                    } finally {
                        packFileReader.close();
                    }
                }

            } finally {
                try {
                    writer.close();
                    // A count of zero means no node was copied, so no pack is named or logged and
                    // the result does not start with a merged file.
                    if (writer.getCount() > 0) {
                        // The writer is passed, so this merged pack is added to the pack logger.
                        File outFileRef = Repack.finish(options, packDir, tmpFile, writer);
                        outFiles.add(outFileRef);
                    }
                } finally {
                    // The temporary path is passed to Files.delete whether or not finish moved the
                    // file away from it.
                    Files.delete(tmpFile);
                }
            }

            // Sources are deleted only after the merged pack has been moved into place. Each
            // deleted file follows the merged pack in the result.
            if (removeOld) {
                for (File file : dirty) {
                    // A source at the merged pack's path is the merged pack, so it stays.
                    if (!outFiles.isEmpty() && file.getAbsoluteFile().equals(outFiles.get(0).getAbsoluteFile())) {
                        continue;
                    }
                    Repack.deletePackFile(options, file);
                    outFiles.add(file);
                }
            }


            return outFiles;
        }
    }

    /**
     * See {@link #gcPackReachable()}.
     */
    private static final class GCPackReachable extends Repack {


        @Override
        public List<File> apply(Options options, File packDir, Progress<Float> progress) throws IOException {
            List<File> toIndex = Files.listRecursive(packDir);

            List<File> files = new ArrayList<>();
            for (File file : toIndex) {
                // Every regular file is collected before the walk, including packs that hold no
                // reachable node.
                if (file.isFile()) {
                    files.add(file);
                }
            }

            File tmpFile = new File(packDir, UUID.randomUUID().toString());
            // Node bytes are read through a cache of open pack files rooted at the parent of
            // packDir, the same root given to NodeWalker.
            OpenPackFileCache readerCache = new OpenPackFileCache(packDir.getParentFile(), options);
            PackFileWriter writer = PackFileWriter.create(options, tmpFile);
            try {
                // One RawNode serves every copy: each read overwrites it just before writeRaw is
                // called with it.
                RawNode rawNode = new RawNode();

                NodeWalker nodeWalker = new NodeWalker(options, packDir.getParentFile());
                // The walk starts from the walker's roots and reports through the given Progress;
                // the callback returns true for every node.
                nodeWalker.trace(nodeWalker.getRoots(), next -> {
                    // copy each reachable node only once
                    if (writer.getType(next.getHash()) == null) {
                        readerCache.readFromPackFile(next.getPackFile(), next.getHash(), rawNode);
                        writer.writeRaw(rawNode);
                    }

                    return true;
                }, progress);
            } finally {
                writer.close();
            }
            // Runs only after the writer closes normally; an exception during the walk skips
            // renaming, logging and all deletions.
            File outFile = Repack.finish(options, packDir, tmpFile, writer);


            // Every file listed before the rewrite, except one at the new pack's path, is deleted,
            // even when only some nodes were reachable.
            for (File file : files) {
                if (file.getAbsoluteFile().equals(outFile.getAbsoluteFile())) {
                    continue;
                }
                Repack.deletePackFile(options, file);
            }
            // The result holds every source listed before the walk, followed by the new pack.
            files.add(outFile);

            return files;
        }
    }

    static void deletePackFile(Options options, File file) throws Files.AccessDeniedException {
        // The file is deleted before anything is logged, so if Files.delete throws
        // AccessDeniedException the logger is not touched.
        Files.delete(file);

        if (!file.getName().startsWith(".")) { // hidden files are not logged
            // the hash is decoded from the fan-out path of the file
            options.getPackLogger().removePack(getHash(options, file));
        }
    }

    static File getFanoutFile(File packDir, String hash) {
        // Splits a hex hash into a two-character directory and a file name for the rest: "ab12cd"
        // gives packDir/ab/12cd. A hash shorter than two characters makes substring throw.
        File dir = new File(packDir, hash.substring(0, 2));
        return new File(dir, hash.substring(2));
    }

    static File finish(Options options, File packDir, File tmpFile, PackFileWriter writer) throws IOException {
        // The final name comes from the entries hash that NodeIndex reads back from the written
        // file, not from the temporary name.
        NodeIndex read = NodeIndex.read(options, tmpFile);
        File outFile = getFanoutFile(packDir, read.getEntriesHash().toString());
        Files.move(tmpFile, outFile, Files.MoveOption.MoveOrDiscard);
        // Fsyncing the parent directory makes the move durable when the fsync setting is on.
        if (options.isFsync()) {
            Files.fsync(outFile.getParentFile());
        }

        // A null writer skips logging. Otherwise the log records the writer's current hash and
        // size, not the entries hash used for the file name.
        if (writer != null) {
            options.getPackLogger().addPack(writer.getCurrentHash(), writer.getSize());
        }


        return outFile;
    }

    static Hash getHash(Options options, File file) {
        String selected = file.getParent();
        String fileName = file.getName();

        // Reverses getFanoutFile: the last two characters of the parent directory name plus the
        // file name are decoded as hex, so packDir/ab/12cd yields the bytes of ab12cd.
        return new Hash(Base16.decode(selected.substring(selected.length() - 2) + fileName));

    }

    /**
     * Applies the repack plan to the given directory containing the pack files.
     *
     * @return the files which have been written or deleted
     * @throws IOException
     */
    public abstract List<File> apply(Options options, File packDir, Progress<Float> progress) throws IOException;
}
