/*
 * Verifies every pack file whose name does not start with "." and collects the hashes of the sound
 * nodes. It then uses NodeWalker to check that each root commit is among those hashes and to count
 * the nodes it reaches. A damaged or unreadable pack, a missing root or an IOException from the
 * walker makes check return false. Messages go to the PrintOut, which by default drops them.
 */
package com.brilaro.wiz.fsck;

import com.brilaro.wiz.Hash;
import com.brilaro.wiz.Options;

import io.Files;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Checks a repository folder: its pack files (see {@link Verifier}), that the heads, tags and
 * tag lists name commits that are there, and how many nodes they reach.
 */
public final class WizCheck {
    private final Options options;
    private final File folder;
    /**
     * Drops every message until setPrintOut replaces it.
     */
    private Verifier.PrintOut out = new Verifier.PrintOut() {
        @Override
        public void verbose(Object msg, Object... args) {
        }

        @Override
        public void warn(Object msg, Object... args) {
        }

        @Override
        public void err(Object msg, Object... args) {
        }
    };

    public WizCheck(Options options, File folder) {
        this.options = options;
        this.folder = folder;
    }

    public void setPrintOut(Verifier.PrintOut out) {
        this.out = out;
    }

    /**
     * @return true if nothing is damaged or missing
     */
    public boolean check() {
        out.verbose("checking {}", folder);
        boolean sound = true;
        Set<Hash> found = new HashSet<>();
        for (File file : Files.listRecursive(new File(folder, "packs"))) {
            // Files whose names start with "." are skipped here, although NodeWalker reads every
            // file under "packs".
            if (file.isFile() && !file.getName().startsWith(".")) {
                // Both -1 for an unreadable file and any positive count of damaged nodes make the
                // result false, and &= keeps it false.
                sound &= Verifier.verifyPackFile(options, file, found, out) == 0;
            }
        }
        try {
            NodeWalker walker = new NodeWalker(options, folder);
            List<Hash> roots = walker.getRoots();
            for (Hash root : roots) {
                // A root also counts as missing when its pack holds it but the node failed
                // verification.
                if (!found.contains(root)) {
                    sound = false;
                    out.err("a head or tag names the missing commit {}", root);
                }
            }
            final int[] reached = {0};
            // The visitor always returns true, so the walk covers everything reachable. Children
            // that no pack indexes are skipped by the walk and so not counted.
            walker.trace(roots, visit -> {
                reached[0]++;
                return true;
            }, null);
            // For example, 900 of 1000 means 100 sound nodes are not reached from any head or tag.
            out.verbose("{} of {} nodes are reached from {} heads and tags", reached[0], found.size(), roots.size());
        } catch (IOException e) {
            // The roots were checked before the walk, so errors reported for them stand even when
            // the walk fails.
            sound = false;
            out.err("the heads and tags of {} cannot be followed: {}", folder, e);
        }
        if (sound) {
            out.verbose("no damage found");
        } else {
            out.warn("the repository {} is damaged", folder);
        }
        return sound;
    }
}
