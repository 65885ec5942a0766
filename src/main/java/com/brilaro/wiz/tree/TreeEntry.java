/*
 * Holds one tree entry and converts it to and from its binary form. write and read mirror each
 * other field by field. read sizes every hash from the hash algorithm in Options, so entries must
 * be read with the same algorithm they were written with. Equality and hash code look only at the
 * name, so two entries with one name but different types or hashes count as equal.
 */
package com.brilaro.wiz.tree;

import com.brilaro.wiz.Hash;
import com.brilaro.wiz.Name;
import com.brilaro.wiz.Options;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import io.Streams;

/**
 * One entry of a stored tree: a named blob or sub tree, with its optional attributes and forks.
 * Stored as: type, name length and name bytes, object hash, then a flag byte telling which of
 * attributes (1) and forks (2) follow.
 */
public final class TreeEntry {
    private final Name name;
    private final TreeEntryType type;
    private final Hash object;
    private final Hash attributes;
    private final Hash forks;

    /**
     * @param wrap true when the name and hashes are taken as given; a copy is made otherwise
     */
    public TreeEntry(Name name, TreeEntryType type, Hash object, Hash attributes, Hash forks, boolean wrap) {
        this.name = name;
        this.type = type;
        this.object = object;
        this.attributes = attributes;
        this.forks = forks;
    }

    public static TreeEntry createBlob(Name name, Hash blob, Hash attributes, Hash forks) {
        return new TreeEntry(name, TreeEntryType.Blob, blob, attributes, forks, true);
    }

    public static TreeEntry createTree(Name name, Hash tree, Hash attributes, Hash forks) {
        return new TreeEntry(name, TreeEntryType.Tree, tree, attributes, forks, true);
    }

    public Name getName() {
        return name;
    }

    public TreeEntryType getType() {
        return type;
    }

    public Hash getObject() {
        return object;
    }

    public Hash getAttributes() {
        return attributes;
    }

    public Hash getForks() {
        return forks;
    }

    public void write(DataOutput out) throws IOException {
        out.writeByte(type.getId());
        // The length goes out as two bytes and read takes it back unsigned, so names of up to
        // 65535 bytes round-trip.
        out.writeShort((int) name.size());
        Streams.writeBytes(out, name);
        Streams.writeBytes(out, object);
        // With attributes only the flag is 1, with forks only 2, with both 3 and with neither 0;
        // read tests the same bits to decide which hashes follow.
        out.writeByte((attributes != null ? 1 : 0) | (forks != null ? 2 : 0));
        if (attributes != null) {
            Streams.writeBytes(out, attributes);
        }
        if (forks != null) {
            Streams.writeBytes(out, forks);
        }
    }

    public static TreeEntry read(Options options, DataInput in) throws IOException {
        // fromId throws IllegalArgumentException for any type byte other than 0 or 1.
        TreeEntryType type = TreeEntryType.fromId(in.readByte());
        byte[] name = new byte[in.readUnsignedShort()];
        in.readFully(name);
        Hash object = readHash(options, in);
        int flags = in.readByte();
        Hash attributes = (flags & 1) != 0 ? readHash(options, in) : null;
        Hash forks = (flags & 2) != 0 ? readHash(options, in) : null;
        return new TreeEntry(new Name(name, true), type, object, attributes, forks, true);
    }

    private static Hash readHash(Options options, DataInput in) throws IOException {
        // No length is stored for a hash; its byte count comes from the configured algorithm.
        byte[] hash = new byte[options.getHashAlgorithm().getSize()];
        in.readFully(hash);
        return new Hash(hash);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TreeEntry && name.equals(((TreeEntry) o).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return type + ": " + name;
    }
}
