/*
 * Recovers what can still be read from a damaged repository into a fresh one. All readable, not
 * deleted nodes of every pack file under the source's packs folder are copied into one new pack,
 * which is renamed after its content hash and indexed through Wiz. That pack is then scanned for
 * the newest commit whose tree is present, and head master is set to it. Nodes that cannot be read
 * are logged and skipped; a failed write aborts the repair.
 */
package com.brilaro.wiz;

import com.brilaro.wiz.node.NodeCommit;
import com.brilaro.wiz.pack.PackFileReader;
import com.brilaro.wiz.pack.PackFileWriter;

import io.Base16;
import io.Files;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Collections;

import org.slf4j.LoggerFactory;

/**
 * Rebuilds a damaged repository into a new one: every node that can still be read from the pack
 * files of the damaged folder is copied into one pack file of the destination, and the heads are
 * set anew from the commits found. The damaged folder is only read.
 */
public final class Repair {

    public enum RepairMode {
        /**
         * All readable nodes are kept, so every state of the history that survived stays; the
         * head "master" points at the newest commit whose tree is readable.
         */
        FULL_HISTORY_REBUILD
    }

    private final File src;
    private final File dst;

    public Repair(File src, File dst) {
        this.src = src;
        this.dst = dst;
    }

    public void repair(Options options, RepairMode mode) throws IOException {
        File packs = new File(dst, "packs");
        Files.mkdirs(packs);
        // The leading dot keeps the unfinished pack out of Wiz.getPackFiles until it is renamed
        // below.
        File part = new File(packs, ".repair.part");
        PackFileWriter writer = PackFileWriter.create(options, part);
        Hash packHash;
        try {
            for (File file : Files.listRecursive(new File(src, "packs"))) {
                if (file.isFile() && !file.getName().startsWith(".")) {
                    try {
                        copyReadableNodes(options, file, writer);
                    } catch (UncheckedIOException failed) {
                        // A write failure leaves the visitor lambda as UncheckedIOException;
                        // unwrapping it turns it back into a checked IOException and stops the
                        // repair, unlike read failures, which copyReadableNodes only logs.
                        throw failed.getCause();
                    }
                }
            }
            packHash = writer.getCurrentHash();
        } finally {
            writer.close();
        }
        String name = Base16.encode(packHash);
        // Same layout as fetched pack files: the first two hex digits of the hash name the folder,
        // the rest names the file.
        File pack = new File(new File(packs, name.substring(0, 2)), name.substring(2));
        Files.mkdirs(pack.getParentFile());
        if (!part.renameTo(pack)) {
            throw new IOException("cannot move " + part + " to " + pack);
        }

        Wiz wiz = Wiz.createOrOpen(options, dst);
        try {
            wiz.notifyChanges(Collections.singletonList(pack));
            Hash newest = null;
            long newestTime = Long.MIN_VALUE;
            PackFileReader reader = PackFileReader.open(options, pack);
            try {
                final Hash[] found = new Hash[1];
                final long[] foundTime = {Long.MIN_VALUE};
                // Single-element arrays let the lambda update the best candidate. The strict
                // greater-than keeps the first of equal times, and a commit whose tree is absent
                // is passed over: with commits at times 100 (tree lost) and 90 (tree kept), the
                // head goes to 90.
                reader.forEach(e -> {
                    if (!e.isDeleted() && e.getType() == NodeType.Commit) {
                        NodeCommit.Commit commit = ((NodeCommit) reader.readNode(e.getHash())).getCommit();
                        if (commit.getTime() > foundTime[0] && reader.getType(commit.getTree()) != null) {
                            found[0] = e.getHash();
                            foundTime[0] = commit.getTime();
                        }
                    }
                    return VisitResult.Continue;
                });
                newest = found[0];
                newestTime = foundTime[0];
            } finally {
                reader.close();
            }
            if (newest == null) {
                throw new IOException("no readable commit in " + src);
            }
            LoggerFactory.getLogger(Repair.class).info("repaired {} into {}, head at {} ({})", src, dst, newest, newestTime);
            wiz.setHead("master", newest);
        } finally {
            wiz.close();
        }
    }

    private static void copyReadableNodes(Options options, File file, PackFileWriter writer) {
        try {
            PackFileReader reader = PackFileReader.open(options, file);
            try {
                reader.forEach(e -> {
                    // A node the writer already holds came from an earlier pack file, so a node
                    // present in several packs is written once.
                    if (e.isDeleted() || writer.getType(e.getHash()) != null) {
                        return VisitResult.Continue;
                    }
                    // markRead sets this only after readNode has returned. An IOException with the
                    // flag still false therefore came from reading, and the node is logged as
                    // lost. With the flag true it came from writer.write and is rethrown.
                    boolean[] read = {false};
                    try {
                        writer.write(markRead(reader.readNode(e.getHash()), read));
                    } catch (IOException damaged) {
                        if (read[0]) {
                            throw new UncheckedIOException(damaged);
                        }
                        LoggerFactory.getLogger(Repair.class).warn("node {} of {} is lost", e.getHash(), file, damaged);
                    }
                    return VisitResult.Continue;
                });
            } finally {
                reader.close();
            }
        } catch (IOException damaged) {
            // Opening or iterating this file failed: nodes already copied from it stay in the new
            // pack, the rest of the file is skipped, and the next file is tried.
            LoggerFactory.getLogger(Repair.class).warn("pack file {} cannot be read on", file, damaged);
        }
    }

    private static <T> T markRead(T node, boolean[] read) {
        read[0] = true;
        return node;
    }
}
