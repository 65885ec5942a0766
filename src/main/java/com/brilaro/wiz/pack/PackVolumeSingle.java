/*
 * Stages nodes in a single file named "pack" inside the target directory, written through one
 * PackFileWriter, and serves reads of those nodes from that same writer. Blob writes go through a
 * BlobWriter that is given both the caller's database and the staged pack as its reader. On close
 * the writer appends its index. The file is then deleted if no node was written, or otherwise
 * renamed to the string form of the running hash over all written node hashes. Write and read
 * methods require the volume to be open, while getPacks works only after a close that left a
 * non-empty pack.
 */
package com.brilaro.wiz.pack;

import com.brilaro.wiz.BlobWriter;
import com.brilaro.wiz.Hash;
import com.brilaro.wiz.Node;
import com.brilaro.wiz.NodeReader;
import com.brilaro.wiz.NodeReaderDelegate;
import com.brilaro.wiz.NodeType;
import com.brilaro.wiz.Options;
import com.brilaro.wiz.node.BufferedNode;
import com.brilaro.wiz.node.NodeCommit;
import com.brilaro.wiz.node.NodeTree;
import com.brilaro.wiz.node.RawNode;
import com.brilaro.wiz.node.StatNode;
import com.brilaro.wiz.tree.Tree;

import io.Files;
import io.Streams;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.LoggerFactory;

import std.Destroyable;
import std.ExceptionalFunction;
import std.Panic;

/**
 * Implements a volume writer for a single pack file. On close, the index is written to the pack.
 * A pack file is always append only, with an index at the end. An empty pack is deleted on close.
 * <p/>
 * The name of the pack file will be the hash over the hashes of all nodes written into the pack.
 */
public final class PackVolumeSingle implements VolumeLocal, Destroyable {

	private final File base;
	private final Options options;
	private final PackFileWriter pack;
	private final NodeReader existingNodes;
	private final File packFile;
	private boolean closed;
	private File dstFile;
	private final File root;

	public PackVolumeSingle(Options options, NodeReader database, File target) throws IOException {
		this.base = target;
		this.root = target;
		Files.mkdirs(target);
		this.options = options;
		packFile = new File(base, "pack");
		// The stage mode only picks how the same pack file is opened: IN_MEMORY uses RWA, ON_DISK
		// uses RW and MMAP uses RWMP. Any other mode panics.
		switch (options.getStageMode()) {
			case IN_MEMORY:
				pack = PackFileWriter.create(options, packFile, Streams.OpenMode.RWA);
				break;
			case ON_DISK:
				pack = PackFileWriter.create(options, packFile, Streams.OpenMode.RW);
				break;
			case MMAP:
				pack = PackFileWriter.create(options, packFile, Streams.OpenMode.RWMP);
				break;
			default:
				throw new Panic();
		}
		// Reads made while writing blobs can then resolve hashes from the database as well as from
		// nodes already staged in this pack.
		existingNodes = NodeReaderDelegate.create(database, pack);
	}

	private void checkState() {
		if (closed) {
			throw new IllegalStateException("already closed");
		}
	}

	@Override
	public List<File> getPacks() {
		// dstFile is set only by a close that kept the pack, so this also panics after closing an
		// empty volume.
		if (dstFile == null) {
			throw new Panic("not yet completed");
		}

		List<File> packs = new ArrayList<>(1);
		packs.add(dstFile);
		return packs;
	}

	@Override
	public <R> BlobWriter.StreamInfo<R> putBlob(ExceptionalFunction<R, OutputStream, IOException> writer) throws IOException {
		checkState();

		// A new BlobWriter is built for each blob and writes its nodes into this pack.
		BlobWriter blobWriter = new BlobWriter(options, existingNodes, pack);
		return blobWriter.writeStream(writer);
	}

	@Override
	public boolean deleteBlob(Hash checksum) throws IOException {
		checkState();
		// Only the index entry is flagged, and the flag reaches the file when the index is written
		// on close. Returns false when the hash was never written to this pack.
		return pack.setDeleted(checksum, true) != null;
	}

	@Override
	public NodeCommit writeCommit(NodeCommit.Commit commit) throws IOException {
		checkState();
		return pack.writeCommit(commit);
	}

	@Override
	public NodeTree writeTree(Tree tree) throws IOException {
		checkState();
		return pack.writeTree(tree);
	}

	@Override
	public <N extends Node> N writeNode(BufferedNode<N> bufferedNode) throws IOException {
		checkState();
		return pack.writeNode(bufferedNode);
	}

	@Override
	public NodeType getType(Hash checksum) throws IOException {
		checkState();
		return pack.getType(checksum);
	}


	@Override
	public Node readNode(Hash checksum) throws IOException {
		checkState();
		return pack.readNode(checksum);
	}

	@Override
	public StatNode readStat(Hash checksum, StatNode statNode) throws IOException {
		checkState();
		return pack.readStat(checksum, statNode);
	}

	@Override
	public RawNode readRaw(Hash checksum, RawNode reusableRaw) throws IOException {
		checkState();
		return pack.readRaw(checksum, reusableRaw);
	}

	@Override
	public void destroy() {
		try {
			close();
		} catch (IOException e) {
			LoggerFactory.getLogger(PackVolumeSingle.class).warn("failed to close: ", e);
		}
	}

	@Override
	public void flush() throws IOException {
		// nothing to flush, the index is written on close
	}

	@Override
	public void close() throws IOException {
		options.getProfiler().start(PackVolumeSingle.class, "close()");
		try {
			if (closed) {
				return;
			}

			// Taken before the pack is closed. Writing the index does not feed this hash, so the
			// file name depends only on the nodes written.
			Hash pvh = pack.getCurrentHash();

			// Set before pack.close, so any later close or destroy returns at the check above.
			closed = true;
			// Counted before closing, because the index is written even for an empty pack.
			boolean isEmpty = pack.getNodeCount() == 0;
			pack.close();

			if (isEmpty) {
				if (!packFile.delete()) {
					Files.delete(packFile);
				}
			} else {
				File targetFile = new File(base, pvh.toString());
				Files.move(packFile, targetFile, Files.MoveOption.MoveOrDiscard);
				dstFile = targetFile;
			}
		} finally {
			options.getProfiler().stop();
		}
	}
}
