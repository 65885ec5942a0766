package com.brilaro.wiz.node;

import com.brilaro.wiz.Hash;
import com.brilaro.wiz.NodeType;
import com.brilaro.wiz.Options;

import io.Streams;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import std.HashCalculator;
import std.Lang;
import std.Panic;

/**
 * Body is just hashes back to back with no count; the count comes from the data length.
 */
public final class NodeHashList extends AbsNode implements Iterable<Hash> {
    private Hash[] children;

    NodeHashList() {
    }

    /**
     * Takes the array as given, without copying.
     */
    void initHashList(Hash[] children) {
        this.children = children;
    }

    @Override
    public Iterator<Hash> iterator() {
        return Arrays.asList(children).iterator();
    }

    @Override
    protected void onRead(DataInput dataInput, int dataLength) throws IOException {
        int hashSize = getOptions().getHashAlgorithm().getSize();
        // Example: 96 bytes with 32-byte hashes gives 3 entries; 100 bytes leaves 4 extra and is
        // rejected.
        int len = dataLength / hashSize;
        int extra = dataLength % hashSize;
        if (extra != 0) {
            throw new Panic("hash list corrupted: " + len + " hashes -> extra bytes: " + extra);
        }

        Hash[] children = new Hash[len];
        for (int i = 0; i < len; i++) {
            byte[] tmp = new byte[hashSize];
            dataInput.readFully(tmp);
            children[i] = new Hash(tmp);
        }
        this.children = children;
    }

    @Override
    protected void onWrite(DataOutput dataOutput) throws IOException {
        for (Hash h : children) {
            Streams.writeBytes(dataOutput, h);
        }
    }

    /**
     * Returns the amount of contained children
     *
     * @return amount of contained children
     */
    public int getChildren() {
        return children.length;
    }

    /**
     * returns the hash of the child with the given index starting with 0. Index out of range exception for indices outside 0..n-1.
     *
     * @param index range 0..n-1
     * @return the selected child
     */
    public Hash getChild(int index) throws IndexOutOfBoundsException {
        return children[index];
    }

    /**
     * Creates the hash for the hash list.
     *
     * @param hashes the hashes of the list
     * @return the computed hash for the hash list
     */
    public static Hash calculateHash(Options options, List<Hash> hashes) { //TODO just take hashes instead
        // Hash covers the node type, every child hash in order, then the total byte length of the
        // children, so order and count both change the result.
        HashCalculator h = Lang.getHashCalculator(options.getHashAlgorithm());

        h.update(NodeType.HashList);

        int dataLen = 0;
        for (int i = 0; i < hashes.size(); i++) {
            Hash next = hashes.get(i);
            h.update(next);
            // Example: three 32-byte hashes give dataLen 96.
            dataLen += next.size();
        }

        h.update(dataLen);//TODO would saving the height be sufficient? This length value is redundant information

        byte[] raw = h.getHashBytes();

        return new Hash(raw);
    }


}
