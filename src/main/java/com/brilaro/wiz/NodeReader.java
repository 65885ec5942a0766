package com.brilaro.wiz;

import com.brilaro.wiz.node.RawNode;
import com.brilaro.wiz.node.StatNode;

import java.io.IOException;

/**
 * Reads nodes by their hash. The methods return null for a hash that the reader does not hold.
 */
public interface NodeReader {
    NodeType getType(Hash key) throws IOException;

    Node readNode(Hash key) throws IOException;

    StatNode readStat(Hash key, StatNode dst) throws IOException;

    RawNode readRaw(Hash key, RawNode dst) throws IOException;
}
