/*
 * Indexes every non-deleted node hash to the pack file that lists it, by reading each file found
 * recursively under "packs". getRoots gathers the commit hashes named by heads, tags and tag
 * lists. trace walks from those roots with the map: it finds each node's pack, reads the node and
 * queues the hashes the node refers to. Pack readers are opened on first use, one per pack, and
 * all of them are closed when the walk ends.
 */
package com.brilaro.wiz.fsck;

import com.brilaro.wiz.Hash;
import com.brilaro.wiz.Node;
import com.brilaro.wiz.Options;
import com.brilaro.wiz.node.NodeBlob;
import com.brilaro.wiz.node.NodeCommit;
import com.brilaro.wiz.node.NodeHashList;
import com.brilaro.wiz.node.NodeIndex;
import com.brilaro.wiz.node.NodeTree;
import com.brilaro.wiz.pack.PackFileReader;
import com.brilaro.wiz.root.Head;
import com.brilaro.wiz.root.Tag;
import com.brilaro.wiz.root.TagList;

import io.Files;

import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import std.ExceptionalFunction;
import std.concurrent.Progress;

/**
 * Walks the nodes that the heads, tags and tag lists of a repository folder reach: commits with
 * their parents and trees, the blobs of the trees and the hash lists and blocks of the blobs.
 */
public final class NodeWalker {
    private final Options options;
    private final File folder;
    /**
     * If two packs index the same hash, the file read later wins. Hashes marked deleted are left
     * out, so the walk treats them as absent.
     */
    private final Map<Hash, File> packOf = new HashMap<>();

    public NodeWalker(Options options, File folder) throws IOException {
        this.options = options;
        this.folder = folder;
        for (File file : Files.listRecursive(new File(folder, "packs"))) {
            if (file.isFile()) {
                for (NodeIndex.IndexEntry entry : NodeIndex.read(options, file)) {
                    if (!entry.isDeleted()) {
                        packOf.put(entry.getHash(), file);
                    }
                }
            }
        }
    }

    /**
     * The commits that heads, tags and tag lists name.
     */
    public List<Hash> getRoots() throws IOException {
        // Duplicates are kept, for example a head and a tag naming the same commit; the seen set
        // in trace absorbs them.
        List<Hash> roots = new ArrayList<>();
        File heads = new File(folder, "heads");
        for (String name : Head.getHeads(heads)) {
            roots.add(Head.read(heads, name).getCommit());
        }
        File tags = new File(folder, "tags");
        for (String name : Tag.getTags(tags)) {
            roots.add(Tag.read(tags, name).getCommit());
        }
        File tagLists = new File(folder, "taglists");
        for (String name : TagList.getTagLists(tagLists)) {
            for (Tag tag : TagList.read(tagLists, name).getTags()) {
                roots.add(tag.getCommit());
            }
        }
        return roots;
    }

    /**
     * Hands each reachable node once to the visitor, until it returns false. Nodes that no pack
     * holds are skipped.
     */
    public void trace(List<Hash> roots, ExceptionalFunction<Boolean, Visit, IOException> visitor, Progress<Float> progress) throws IOException {
        // Visits each hash once, even when trees share blobs or commits share parents.
        Set<Hash> seen = new HashSet<>();
        // Used mostly as a stack: pop and push both work at the front, so the walk is depth first.
        // addChildren appends parents at the back with addAll, so they are explored after
        // everything pushed before them.
        Deque<Hash> todo = new ArrayDeque<>(roots);
        Map<File, PackFileReader> readers = new HashMap<>();
        try {
            while (!todo.isEmpty()) {
                Hash hash = todo.pop();
                File pack = packOf.get(hash);
                // A hash that no pack indexes is skipped without calling the visitor or reporting
                // anything.
                if (hash == null || pack == null || !seen.add(hash)) {
                    continue;
                }
                // The visitor sees the node before it is read, so returning false stops the walk
                // without reading that node; the finally block still closes the readers.
                if (!visitor.apply(new Visit(hash, pack))) {
                    return;
                }
                PackFileReader reader = readers.get(pack);
                if (reader == null) {
                    reader = PackFileReader.open(options, pack);
                    readers.put(pack, reader);
                }
                // An IOException from reading the node ends the whole walk.
                addChildren(reader.readNode(hash), todo);
                if (progress != null) {
                    // Fraction of indexed nodes seen, for example 250 of 1000 gives 0.25. It
                    // reaches 1 only if every indexed node is reachable. With no indexed nodes,
                    // every lookup fails and this line is never reached.
                    progress.publishProgress(seen.size() / (float) packOf.size());
                }
            }
        } finally {
            for (PackFileReader reader : readers.values()) {
                reader.close();
            }
        }
    }

    /**
     * Commit: its tree, its optional relational tree and its parents. Tree: each entry's object,
     * optional attributes and optional forks. Blob: its optional root node. Hash list: its
     * children. Any other node kind refers to nothing.
     */
    private static void addChildren(Node node, Deque<Hash> todo) {
        if (node instanceof NodeCommit) {
            NodeCommit.Commit commit = ((NodeCommit) node).getCommit();
            todo.push(commit.getTree());
            if (commit.getRelationalTree() != null) {
                todo.push(commit.getRelationalTree());
            }
            // addAll appends the parents at the back, unlike the pushes above.
            todo.addAll(commit.getParents());
        } else if (node instanceof NodeTree) {
            ((NodeTree) node).getTree().visit(entry -> {
                todo.push(entry.getObject());
                if (entry.getAttributes() != null) {
                    todo.push(entry.getAttributes());
                }
                if (entry.getForks() != null) {
                    todo.push(entry.getForks());
                }
                return true;
            });
        } else if (node instanceof NodeBlob) {
            if (((NodeBlob) node).getRootNode() != null) {
                todo.push(((NodeBlob) node).getRootNode());
            }
        } else if (node instanceof NodeHashList) {
            for (Hash child : (NodeHashList) node) {
                todo.push(child);
            }
        }
    }

    /**
     * A reached node and the pack file that holds it.
     */
    public static final class Visit {
        private final Hash hash;
        private final File packFile;

        Visit(Hash hash, File packFile) {
            this.hash = hash;
            this.packFile = packFile;
        }

        public Hash getHash() {
            return hash;
        }

        public File getPackFile() {
            return packFile;
        }
    }
}
