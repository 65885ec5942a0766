package com.brilaro.wiz;

/**
 * A node of a pack: its hash (the key), its type and its stored size.
 */
public interface Node {
    Hash getHash();

    NodeType getType();

    long getSize();
}
