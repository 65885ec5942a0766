package com.brilaro.wiz;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

import std.ByteArray;
import std.HashCalculator;
import std.Hashable;

/**
 * The hash of a node, which is its key in the packs. Equal bytes are equal hashes; the text form is
 * lower case hex; hashes are ordered by their unsigned bytes.
 */
public final class Hash implements ByteArray, Hashable, Comparable<Hash> {
    private final byte[] bytes;

    /**
     * Takes the array as it is; it must not be changed afterwards.
     */
    public Hash(byte[] bytes) {
        this.bytes = bytes;
    }

    public static Hash copy(byte[] bytes) {
        return new Hash(bytes.clone());
    }

    /**
     * The hash of no input in the repository's algorithm.
     */
    public static Hash createEmpty(Options options) {
        try {
            return new Hash(options.getHashAlgorithm().getInstance().digest());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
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
    public void hash(HashCalculator calculator) {
        calculator.update(bytes);
    }

    @Override
    public int compareTo(Hash o) {
        for (int i = 0; i < bytes.length && i < o.bytes.length; i++) {
            int c = (bytes[i] & 0xff) - (o.bytes[i] & 0xff);
            if (c != 0) {
                return c;
            }
        }
        return bytes.length - o.bytes.length;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Hash && Arrays.equals(bytes, ((Hash) o).bytes);
    }

    @Override
    public int hashCode() {
        // the bytes of a hash are evenly spread already: the first four make a non-negative int
        int h = 0;
        for (int i = 0; i < 4 && i < bytes.length; i++) {
            h = (h << 8) | (bytes[i] & 0xff);
        }
        return h & Integer.MAX_VALUE;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
