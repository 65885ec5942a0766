package com.brilaro.wiz.fsck;

import com.brilaro.wiz.Hash;
import com.brilaro.wiz.Node;
import com.brilaro.wiz.Options;
import com.brilaro.wiz.VisitResult;
import com.brilaro.wiz.pack.PackFileReader;

import java.io.File;
import java.io.IOException;
import java.util.Set;

/**
 * Checks the pack files of a repository: each node must be readable and its content must match
 * the hash it is stored under.
 */
public final class Verifier {

    /**
     * Where a check writes what it finds; a message's "{}" are filled with the arguments in turn.
     */
    public interface PrintOut {
        void verbose(Object msg, Object... args);

        void warn(Object msg, Object... args);

        void err(Object msg, Object... args);
    }

    private Verifier() {
    }

    /**
     * Reads every node of the pack file and adds the hash of each sound one to found.
     *
     * @return the number of damaged nodes, or -1 if the file is no readable pack file
     */
    public static int verifyPackFile(Options options, File file, Set<Hash> found, PrintOut out) {
        final int[] damaged = {0};
        try {
            PackFileReader reader = PackFileReader.open(options, file);
            try {
                reader.forEach(e -> {
                    if (e.isDeleted()) {
                        return VisitResult.Continue;
                    }
                    try {
                        Node node = reader.readNode(e.getHash());
                        if (node == null || !e.getHash().equals(node.getHash())) {
                            damaged[0]++;
                            out.err("node {} in {} does not match its hash", e.getHash(), file);
                        } else {
                            found.add(e.getHash());
                        }
                    } catch (IOException ex) {
                        damaged[0]++;
                        out.err("node {} in {} cannot be read: {}", e.getHash(), file, ex);
                    }
                    return VisitResult.Continue;
                });
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            out.err("pack file {} cannot be read: {}", file, e);
            return -1;
        }
        out.verbose("pack file {}: {} damaged nodes", file, damaged[0]);
        return damaged[0];
    }
}
