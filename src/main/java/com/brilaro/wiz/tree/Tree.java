/*
 * Holds a sorted list of tree entries and its binary form: a long entry count, a table of one long
 * offset per entry, then the entries in order. read checks the count, skips the offset table and
 * reads the entries one after another.
 */
package com.brilaro.wiz.tree;

import com.brilaro.wiz.Options;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import std.BinaryArrayList;
import std.Function;
import std.Lang;

public class Tree {
	/**
	 * The same byte-wise name order that MergeTree uses for nodes.
	 */
	protected static final Comparator<TreeEntry> ENTRY_COMPARATOR = (a, b) -> Lang.memcmp(a.getName(), b.getName());
	private BinaryArrayList<TreeEntry> mEntries;

	Tree(BinaryArrayList<TreeEntry> entries) {
		mEntries = entries;
	}

	protected BinaryArrayList<TreeEntry> getEntriesInternal() {
		return mEntries;
	}

	/**
	 * Invokes the given consumer function with the contained entries. The function must return true until it has
	 * processed everything.
	 *
	 * @param f a functor which gets an entry until it returns false
	 */
	public void visit(final Function<Boolean, TreeEntry> f) {

		// Stops at the first entry for which f returns false.
		for (TreeEntry s : mEntries) {
			if (!f.apply(s)) {
				break;
			}
		}
	}

	public long size() {
		return mEntries.size();
	}

	public void write(final DataOutput dataOutput) throws IOException {
		int count = Lang.castInt(size());
		dataOutput.writeLong(count);
		// The first value is the end of the header and offset table, and each entry adds its
		// object hash size plus 2. For example, with two entries whose object sizes are 20 and 32,
		// it starts at 8 + 16 = 24 and writes 46 and 80.
		long offset = (count * Long.BYTES) + Long.BYTES;

		// write offset array
		for (TreeEntry treeEntry : mEntries) {
			offset += treeEntry.getObject().size() + 2L;
			dataOutput.writeLong(offset);
		}

		// write entries
		for (TreeEntry treeEntry : mEntries) {
			treeEntry.write(dataOutput);
		}
	}

	public static Tree read(final Options options, final DataInput dataInput) throws IOException {
		// Zero gives an empty tree before any further reading; a negative count is rejected.
		int count = Lang.castInt(dataInput.readLong());
		if (count == 0) {
			return new Tree(new BinaryArrayList<TreeEntry>(Collections.emptyList(), ENTRY_COMPARATOR));
		}

		if (count < 0) {
			throw new IOException("invalid tree entry count: " + count);
		}

		ArrayList<TreeEntry> list = new ArrayList<>();
		// Entries are read sequentially, so the offset table is skipped; a short skip raises
		// EOFException.
		int len = Lang.castInt(count * (long) Long.BYTES);
		if (dataInput.skipBytes(len) != len) {
			throw new EOFException();
		}

		for (int i = 0; i < count; i++) {
			list.add(TreeEntry.read(options, dataInput));
		}

		// Entries are wrapped in file order, so name lookups depend on the stored order being
		// sorted.
		return new Tree(BinaryArrayList.wrap(list, ENTRY_COMPARATOR));
	}
}
