package com.brilaro.wiz.pack;

import com.brilaro.wiz.BlobWriter;
import com.brilaro.wiz.Hash;
import com.brilaro.wiz.Node;
import com.brilaro.wiz.node.BufferedNode;
import com.brilaro.wiz.node.NodeCommit;
import com.brilaro.wiz.node.NodeTree;
import com.brilaro.wiz.tree.Tree;

import java.io.IOException;
import java.io.OutputStream;

import std.ExceptionalFunction;

/**
 * The StageVolume is a facility to deploy objects on varying mediums and scope and therefore
 * boils down to the same contract.
 * <p>
 * A VolumeLocal does not enforce data consistency. If you store a blob and delete it again, you may
 * even call flush. Notliing is yet physically written down. Both events cancel each other
 * before they even became an object in the physical world.
 * <p>
 * When calling commit() on a VolumeLocal, the provided callback has to provide the parent which is used
 * to calculate and configure the resulting commit object.
 * <p>
 * Furthermore, you should ALWAYS call close, however you should know, that
 * this might be the only chance or point, where you should recognize certain
 * exceptions implicating that the data *NOT* has been written and discarded.
 * <p>
 * Note, that a volume might not implicit return a blob, if it was
 * not overwritten or deleted. This behavior is subject to implementaiton details.
 */
public interface VolumeWriteable extends Volume {
    /**
     * Writes a blob into the volume instead of directly committing it to the hive.
     */
    <R> BlobWriter.StreamInfo<R> putBlob(ExceptionalFunction<R, OutputStream, IOException> callback) throws IOException;

    /**
     * Writes the given tree into the volume and returns the resulting tree node.
     */
    NodeTree writeTree(Tree tree) throws IOException;

    /**
     * Deletes the system references to the given blob if present.
     * Returns true if the blob was actually referenced or false
     * if not. Therefore, a false means, that this blob will not exist anymore
     * but it was unknown to us.
     */
    boolean deleteBlob(Hash blob) throws IOException;

    /**
     * Writes a node object. Although the original implementation writes nodes immediately it is not specified,
     * to avoid internal refactoring involving storage costs
     */
    <N extends Node> N writeNode(BufferedNode<N> node) throws IOException;

    /**
     * Stage closes the volume after this call so that the packs holding the commit are listed by
     * getPacks.
     */
    NodeCommit writeCommit(NodeCommit.Commit commit) throws IOException;

}
