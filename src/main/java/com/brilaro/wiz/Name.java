package com.brilaro.wiz;

import java.io.DataOutput;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import std.ByteArray;

/**
 * The name of one tree entry, kept as its UTF-8 bytes; entries are ordered by comparing these
 * bytes.
 */
public final class Name implements ByteArray {
    private static final Name EMPTY = new Name(new byte[0], true);

    private final byte[] bytes;

    /**
     * @param wrap true takes the array as it is (it must not change afterwards), false copies it
     */
    public Name(byte[] bytes, boolean wrap) {
        this.bytes = wrap ? bytes : bytes.clone();
    }

    public Name(String name) {
        this(name.getBytes(StandardCharsets.UTF_8), true);
    }

    /**
     * The name of a root tree.
     */
    public static Name empty() {
        return EMPTY;
    }

    @Override
    public byte get(long index) throws IndexOutOfBoundsException {
        return bytes[(int) index];
    }

    @Override
    public long size() {
        return bytes.length;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.write(bytes);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Name && Arrays.equals(bytes, ((Name) o).bytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes);
    }

    @Override
    public String toString() {
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
