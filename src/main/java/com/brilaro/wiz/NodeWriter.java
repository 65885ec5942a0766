/*
 * Declares the write side for nodes: a buffered node, a blob given either as raw bytes or as key
 * hash, size and data hash, and a list of hashes, each call returning the written node or throwing
 * IOException.
 */
package com.brilaro.wiz;

import com.brilaro.wiz.node.BufferedNode;
import com.brilaro.wiz.node.NodeBlob;
import com.brilaro.wiz.node.NodeHashList;

import java.io.IOException;
import java.util.List;

public interface NodeWriter {
    <N extends Node> N writeNode(BufferedNode<N> node) throws IOException;

    NodeBlob writeBlob(Hash keyHash, long blobSize, Hash dataHash) throws IOException;

    NodeBlob writeBlob(byte[] data, int off, int len) throws IOException;

    NodeHashList writeHashList(List<Hash> hashes) throws IOException;
}
