/*
 * Chains several NodeReader instances into one that asks them in the given order and returns the
 * first non-null answer, so a node held by two readers is served by the earlier one. The second
 * factory builds a VolumeLocal whose write, blob, flush and close calls go to one volume while
 * every read goes to a separate reader.
 */
package com.brilaro.wiz;

import com.brilaro.wiz.node.BufferedNode;
import com.brilaro.wiz.node.NodeCommit;
import com.brilaro.wiz.node.NodeTree;
import com.brilaro.wiz.node.RawNode;
import com.brilaro.wiz.node.StatNode;
import com.brilaro.wiz.pack.VolumeLocal;
import com.brilaro.wiz.tree.Tree;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import std.ExceptionalFunction;

/**
 * Joins readers: a node is read from the first reader that holds it.
 */
public final class NodeReaderDelegate implements NodeReader {
    /**
     * Searched front to back by every lookup; the order decides which reader answers when several
     * hold the same key.
     */
    private final NodeReader[] readers;

    private NodeReaderDelegate(NodeReader[] readers) {
        this.readers = readers;
    }

    public static NodeReader create(NodeReader... readers) {
        // The varargs array is cloned, so a caller that later changes its own array does not
        // change the chain. With no readers, every lookup returns null.
        return new NodeReaderDelegate(readers.clone());
    }

    /**
     * A volume that writes into the given one and reads through the given reader (which should
     * cover the volume too).
     */
    public static VolumeLocal create(Options options, VolumeLocal volume, NodeReader reader) {
        // Nothing is cached here: reads never touch the volume, so a node the volume writes can be
        // read back only if the given reader sees the volume's contents.
        return new VolumeLocal() {
            @Override
            public List<File> getPacks() {
                return volume.getPacks();
            }

            @Override
            public <R> BlobWriter.StreamInfo<R> putBlob(ExceptionalFunction<R, OutputStream, IOException> callback) throws IOException {
                return volume.putBlob(callback);
            }

            @Override
            public NodeTree writeTree(Tree tree) throws IOException {
                return volume.writeTree(tree);
            }

            @Override
            public boolean deleteBlob(Hash blob) throws IOException {
                return volume.deleteBlob(blob);
            }

            @Override
            public <N extends Node> N writeNode(BufferedNode<N> node) throws IOException {
                return volume.writeNode(node);
            }

            @Override
            public NodeCommit writeCommit(NodeCommit.Commit commit) throws IOException {
                return volume.writeCommit(commit);
            }

            @Override
            public void close() throws IOException {
                volume.close();
            }

            @Override
            public void flush() throws IOException {
                volume.flush();
            }

            @Override
            public NodeType getType(Hash key) throws IOException {
                return reader.getType(key);
            }

            @Override
            public Node readNode(Hash key) throws IOException {
                return reader.readNode(key);
            }

            @Override
            public StatNode readStat(Hash key, StatNode dst) throws IOException {
                return reader.readStat(key, dst);
            }

            @Override
            public RawNode readRaw(Hash key, RawNode dst) throws IOException {
                return reader.readRaw(key, dst);
            }
        };
    }

    @Override
    public NodeType getType(Hash key) throws IOException {
        // A null from one reader means it lacks the key, so the loop moves on; null after the last
        // reader means no reader holds it.
        for (NodeReader reader : readers) {
            NodeType type = reader.getType(key);
            if (type != null) {
                return type;
            }
        }
        return null;
    }

    @Override
    public Node readNode(Hash key) throws IOException {
        for (NodeReader reader : readers) {
            Node node = reader.readNode(key);
            if (node != null) {
                return node;
            }
        }
        return null;
    }

    @Override
    public StatNode readStat(Hash key, StatNode dst) throws IOException {
        for (NodeReader reader : readers) {
            // The same dst is offered to each reader in turn, and the first non-null result is
            // returned as it is.
            StatNode node = reader.readStat(key, dst);
            if (node != null) {
                return node;
            }
        }
        return null;
    }

    @Override
    public RawNode readRaw(Hash key, RawNode dst) throws IOException {
        for (NodeReader reader : readers) {
            RawNode node = reader.readRaw(key, dst);
            if (node != null) {
                return node;
            }
        }
        return null;
    }
}
