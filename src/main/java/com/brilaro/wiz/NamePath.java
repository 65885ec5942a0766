package com.brilaro.wiz;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import std.datasource.abstractions.dao.Path;

/**
 * The path of an entry in a tree, as the names from the root down; the empty path is the root.
 */
public final class NamePath {
    private final List<Name> names;

    private NamePath(List<Name> names) {
        this.names = names;
    }

    public static NamePath fromPath(Path path) {
        List<Name> names = new ArrayList<>(path.getSegmentCount());
        for (int i = 0; i < path.getSegmentCount(); i++) {
            names.add(new Name(path.getSegment(i)));
        }
        return new NamePath(Collections.unmodifiableList(names));
    }

    public int size() {
        return names.size();
    }

    public Name get(int index) {
        return names.get(index);
    }

    public Name getLast() {
        return names.get(names.size() - 1);
    }

    /**
     * The path without its last name; the root's parent is the root.
     */
    public NamePath getParent() {
        if (names.isEmpty()) {
            return this;
        }
        return new NamePath(names.subList(0, names.size() - 1));
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Name name : names) {
            sb.append('/').append(name);
        }
        return sb.length() == 0 ? "/" : sb.toString();
    }
}
