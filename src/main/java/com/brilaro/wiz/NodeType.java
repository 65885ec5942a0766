/*
 * Lists the node kinds, each with a numeric id and a one-byte prefix; hash adds only that prefix
 * to the calculator, so each kind contributes a different byte to any hash that includes it.
 */
package com.brilaro.wiz;

import std.HashCalculator;
import std.Hashable;

/**
 * Defines the maintained node types by wiz.
 */
public enum NodeType implements Hashable {
    Tree(0, new byte[]{'t'}),
    Commit(1, new byte[]{'c'}),
    Attributes(2, new byte[]{'a'}),
    Forks(3, new byte[]{'f'}),
    HashList(4, new byte[]{'h'}),
    Block(5, new byte[]{'b'}),
    Blob(6, new byte[]{'o'}),
    Index(7, new byte[]{'i'}),
    WizMeta(8,new byte[]{'w'});


    private static final NodeType[] VALUES = NodeType.values();

    private final int id;
    private final byte[] prefix;

    NodeType(int id, byte[] prefix) {
        this.id = id;
        this.prefix = prefix;
    }

    @Override
    public void hash(HashCalculator hashCalculator) {
        hashCalculator.update(prefix);
    }

    public static NodeType fromId(int id) throws IndexOutOfBoundsException {
        // The ids run 0 to 8 in declaration order, so indexing values() by id finds the matching
        // constant; any id outside that range throws ArrayIndexOutOfBoundsException. A new
        // constant's id must equal its position.
        return VALUES[id];
    }

    public int getId() {
        return id;
    }
}
