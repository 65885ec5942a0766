package com.brilaro.wiz.tree;

/**
 * What a tree entry points at: a sub tree or a blob. The id is stored in trees and stage files.
 */
public enum TreeEntryType {
    Tree(0), Blob(1);

    private final int id;

    TreeEntryType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public static TreeEntryType fromId(int id) {
        for (TreeEntryType t : values()) {
            if (t.id == id) {
                return t;
            }
        }
        throw new IllegalArgumentException("unknown tree entry type " + id);
    }
}
