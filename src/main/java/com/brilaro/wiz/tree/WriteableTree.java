package com.brilaro.wiz.tree;

import std.BinaryArrayList;

/**
 * A tree that is filled entry by entry before it is written; entries stay ordered by name.
 */
public final class WriteableTree extends Tree {
    private WriteableTree(BinaryArrayList<TreeEntry> entries) {
        super(entries);
    }

    public static WriteableTree createMutable() {
        return new WriteableTree(new BinaryArrayList<TreeEntry>(0, ENTRY_COMPARATOR));
    }

    /**
     * Adds the entry, replacing one of the same name.
     */
    public void putEntry(TreeEntry entry) {
        getEntriesInternal().putElement(entry);
    }
}
