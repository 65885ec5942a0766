package com.brilaro.wiz.pack;

import com.brilaro.wiz.Hash;
import com.brilaro.wiz.Node;
import com.brilaro.wiz.NodeReader;
import com.brilaro.wiz.NodeType;
import com.brilaro.wiz.Options;
import com.brilaro.wiz.VisitResult;
import com.brilaro.wiz.node.FactoryNodes;
import com.brilaro.wiz.node.NodeIndex;
import com.brilaro.wiz.node.RawNode;
import com.brilaro.wiz.node.StatNode;

import io.RandomAccess;
import io.Streams;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import org.slf4j.LoggerFactory;

import std.ExceptionalFunction;
import std.ThreadSafe;

/**
 * A PackFileReader provides read access to a pack file and its index.
 */
public final class PackFileReader implements NodeReader, ThreadSafe {
	private final Options options;
	private final RandomAccess file;
	private final FactoryNodes nodes;
	private NodeIndex lazyIndex;

	private PackFileReader(Options options, RandomAccess file) {
		this.options = options;
		this.file = file;
		this.nodes = new FactoryNodes(options);
	}


	/**
	 * Attempts to open the given file and checks if it seems to be a pack file.
	 *
	 * @return true if it could successfully open it in unbuffered read mode and it does not throw any exception or panic
	 */
	public static boolean isPackFile(Options opts, File file) {
		// there is no pack file with fewer bytes than 20 bytes
		if (file.length() < 20) {
			return false;
		}

		try {
			PackFileReader reader = open(opts, file);
			try {
				// Loading the index is the actual format check; any exception or panic counts as
				// not a pack file.
				reader.getIndex();
			} finally {
				reader.close();
			}

			return true;
		} catch (Exception e) {
			LoggerFactory.getLogger(PackFileReader.class).warn("not a pack file {}: {}", file, e.getMessage());
			return false;
		}
	}

	/**
	 * Opens the pack file for read access
	 *
	 * @return the PackFileReader instance.
	 * @throws IOException
	 */
	public static PackFileReader open(Options opts, File file) throws IOException {
		RandomAccess rin = Streams.openRandomAccessFile(file, Streams.OpenMode.R);
		return new PackFileReader(opts, rin);
	}

	/**
	 * Hash sum over the entire entry index
	 *
	 * @return the hash sum of the index
	 * @throws IOException propagated from the underlying layer
	 */
	public Hash getEntriesHash() throws IOException {
		return getIndex().getEntriesHash();
	}

	/**
	 * Total amount of entries in this index
	 *
	 * @return the total amount of nodes, blobs, hashlists, keys,...
	 * @throws IOException propagated from the underlying layer
	 */
	public long getCount() throws IOException {
		return getIndex().getEntries();
	}

	/**
	 * Close the reader
	 *
	 * @throws IOException propagated from the underlying layer
	 */
	public void close() throws IOException {
		file.close();
		// Index access and file positioning share the nodes monitor, so clearing the index cannot
		// interleave with a read.
		synchronized (nodes) {
			lazyIndex = null;
		}
	}

	private NodeIndex getIndex() throws IOException {
		// The index is read once on first use and then kept until close.
		synchronized (nodes) {
			if (lazyIndex == null) {
				lazyIndex = NodeIndex.read(options, file);
			}
			return lazyIndex;
		}
	}

	@Override
	public NodeType getType(Hash key) throws IOException {
		NodeIndex.IndexEntry entry = getIndex().get(key);
		if (entry == null) {
			return null;
		}
		return entry.getType();
	}

	private final NodeReader internalDelegate = new NodeReader() {
		@Override
		public Node readNode(Hash key) throws IOException {
			// setPosition followed by parse on the shared file must happen under one lock, or
			// concurrent reads would move each other's position.
			synchronized (nodes) {
				NodeIndex.IndexEntry entry = getIndex().get(key);
				if (entry == null) {
					return null;
				}
				// do not count in any cache, which the option's ARC will do
				file.setPosition(entry.getOffset());

				return nodes.parse(file);
			}
		}

		@Override
		public StatNode readStat(Hash key, StatNode dst) throws IOException {
			synchronized (nodes) {
				NodeIndex.IndexEntry entry = getIndex().get(key);
				if (entry == null) {
					return null;
				}
				file.setPosition(entry.getOffset());

				return nodes.parseStat(file, dst);
			}
		}

		@Override
		public NodeType getType(Hash key) throws IOException {
			return PackFileReader.this.getType(key);
		}

		@Override
		public RawNode readRaw(Hash key, RawNode dst) throws IOException {
			synchronized (nodes) {
				NodeIndex.IndexEntry entry = getIndex().get(key);
				if (entry == null) {
					return null;
				}
				file.setPosition(entry.getOffset());

				return nodes.parseRaw(file, dst);
			}
		}
	};


	@Override
	public Node readNode(Hash key) throws IOException {
		// Whole nodes go through the shared ARC cache, which calls internalDelegate on a miss.
		return options.getARC().getNode(key, internalDelegate);
	}

	@Override
	public StatNode readStat(Hash key, StatNode dst) throws IOException {
		// Stat and raw reads skip the ARC and always parse from the file into dst.
		return internalDelegate.readStat(key, dst);
	}

	@Override
	public RawNode readRaw(Hash key, RawNode dst) throws IOException {
		return internalDelegate.readRaw(key, dst);
	}

	/**
	 * Iterates over all known entries and invokes the given callback until it returns Terminate.
	 */
	public void forEach(ExceptionalFunction<VisitResult, NodeIndex.IndexEntry, IOException> cb) throws IOException {
		Iterator<NodeIndex.IndexEntry> it = getIndex().iterator();
		while (it.hasNext()) {
			VisitResult apply = cb.apply(it.next());
			// Any result other than Terminate continues with the next entry.
			if (apply == VisitResult.Terminate) {
				return;
			}
		}
	}
}
