package com.brilaro.wiz.pack;

import com.brilaro.wiz.Hash;
import com.brilaro.wiz.Node;
import com.brilaro.wiz.NodeReader;
import com.brilaro.wiz.NodeType;
import com.brilaro.wiz.NodeWriter;
import com.brilaro.wiz.Options;
import com.brilaro.wiz.exception.ChecksumMismatchException;
import com.brilaro.wiz.node.BufferedNode;
import com.brilaro.wiz.node.FactoryNodes;
import com.brilaro.wiz.node.NodeBlob;
import com.brilaro.wiz.node.NodeCommit;
import com.brilaro.wiz.node.NodeHashList;
import com.brilaro.wiz.node.NodeIndex;
import com.brilaro.wiz.node.NodeTree;
import com.brilaro.wiz.node.NodeWizMeta;
import com.brilaro.wiz.node.RawNode;
import com.brilaro.wiz.node.StatNode;
import com.brilaro.wiz.tree.Tree;

import io.RandomAccess;
import io.Streams;

import java.io.File;
import java.io.IOException;
import java.util.List;

import std.BinaryArrayList;
import std.HashCalculator;
import std.Lang;

/**
 * The PackFileWriter writes nodes sequentially into a pack file. The writer only keeps track of the index and
 * of a running hash over the hashes of the written nodes.
 * <h2>Format</h2>
 * <ul>
 * <li>[4 byte] magic bytes <code>{'p','a','c','k'}</code></li>
 * <li>[4 byte] int32 file version (1)</li>
 * <li>the written nodes</li>
 * <li>the index, written on close</li>
 * </ul>
 */
public final class PackFileWriter implements NodeWriter, NodeReader {

	static final byte[] MAGIC = {'p', 'a', 'c', 'k'};

	private final RandomAccess file;
	private final Options options;
	private final BinaryArrayList<NodeIndex.IndexEntry> index; // index of all nodes written to this pack
	private boolean append;
	private final FactoryNodes nodes;
	/**
	 * Mirrors the file position after the last complete write. Reads restore the position to this
	 * value, so it has to be updated after every write.
	 */
	private long fileOffset;
	private final PackFileHashCalculator packFileHashCalculator;
	private boolean finished; // internal flag after writeIndex-call

	/**
	 * A null index means a fresh pack; a non-null index means appending, where the old on-disk
	 * index is cut off before the first write.
	 */
	private PackFileWriter(Options options, RandomAccess file, PackFileHashCalculator packFileHashCalculator, BinaryArrayList<NodeIndex.IndexEntry> index) throws IOException {
		this.options = options;
		this.file = file;
		this.index = index == null ? NodeIndex.createEmpty() : index;
		this.append = index != null;
		this.nodes = new FactoryNodes(options);
		this.fileOffset = file.getPosition();
		this.packFileHashCalculator = packFileHashCalculator;
	}

	public long getCount() {
		return index.size();
	}

	public long getSize() {
		return fileOffset;
	}

	/**
	 * Creates a new pack file by opening the given file as RW.
	 */
	public static PackFileWriter create(Options options, File file) throws IOException {
		return create(options, file, Streams.OpenMode.RW);
	}

	/**
	 * Creates a new pack file by opening it with the given openMode. An existing file is overwritten.
	 *
	 * @param mode the mode to open the file with
	 */
	public static PackFileWriter create(Options options, File file, Streams.OpenMode mode) throws IOException {
		// delete() also returns false when the file does not exist, so only a file that is still
		// there after a failed delete counts as an error.
		if (!file.delete() && file.exists()) { // only return false if the file does exists, otherwise its ok
			throw new IOException("file cannot be overwritten: " + file);
		}
		RandomAccess raf = Streams.openRandomAccessFile(file, mode);
		try {
			// file is new: so simply write
			raf.write(MAGIC);
			raf.writeInt(1); // version
			PackFileHashCalculator packFileHashCalculator = PackFileHashCalculator.createPack(options);
			BinaryArrayList<NodeIndex.IndexEntry> index = null;
			return new PackFileWriter(options, raf, packFileHashCalculator, index);
		} catch (IOException e) {
			// unrecoverable state, so try to close if possible
			raf.close();
			throw e;
		}
	}

	/**
	 * Opens an existing pack file and returns the writer.
	 */
	public static PackFileWriter append(Options options, File file) throws IOException {
		RandomAccess raf = Streams.openRandomAccessFile(file, Streams.OpenMode.RW);
		try {
			NodeIndex index = NodeIndex.read(options, raf);
			// Append first reads the index, then positions at the start of the old index, so new
			// nodes overwrite it once checkWriteStatus truncates there.
			NodeIndex.seekToStartOfIndex(options, raf); // positions us at the start of the index
			raf.seek(-1, RandomAccess.Origin.SEEK_CUR); // the index node's type byte lies before that position

			// now continue the HC
			Hash lastHash = index.getEntriesHash();
			// The running hash is resumed from the hash stored with the old index, so the pack
			// hash covers old and new nodes as one chain.
			PackFileHashCalculator packFileHashCalculator = PackFileHashCalculator.continuePack(options, lastHash);
			return new PackFileWriter(options, raf, packFileHashCalculator, index.asList());
		} catch (IOException e) {
			// unrecoverable state, so try to close if possible
			raf.close();
			throw e;
		}
	}

	private void addIndex(Node node, long offset) {
		index.putElement(new NodeIndex.IndexEntry(node.getHash(), node.getType(), offset, false));
		packFileHashCalculator.add(node.getHash());
	}

	private void addIndex(byte[] hash, NodeType nodeType, long offset) {
		final Hash hash1 = Hash.copy(hash);
		index.putElement(new NodeIndex.IndexEntry(hash1, nodeType, offset, false));
		packFileHashCalculator.add(hash1);
	}

	private void checkWriteStatus() throws IOException {
		if (finished) {
			throw new IOException("already finished");
		}

		// On the first write or read after append, the file is truncated at the current position,
		// which is where the old index began. This happens only once.
		if (append) {
			file.truncate(file.getPosition()); // drop the old index, continue writing at its start
			append = false;
		}
	}

	public long getNodeCount() {
		return index.size();
	}

	public Node write(final Node node) throws IOException, ChecksumMismatchException {
		checkWriteStatus();
		// The offset is taken before writing, because the index entry must point at the start of
		// the node.
		long offset = fileOffset;
		Hash checksum = node.getHash();
		Node written = nodes.writeNode(file, node);
		fileOffset = file.getPosition();

		// With validation on, the written node's hash must match the caller's; otherwise the node
		// is already in the file but gets no index entry.
		if (options.isValidateBlobChecksums()) {
			if (!written.getHash().equals(checksum)) {
				throw new ChecksumMismatchException(checksum, written.getHash());
			}
		}

		addIndex(node, offset);
		// Returns the given node, not the one produced by the writer.
		return node;
	}

	/**
	 * Efficiently writes the given {@link com.brilaro.wiz.node.BufferedNode}, so no additional conversion is required.
	 * The given buffered node must be written to the underlying medium. There is no guarantee to fail on errors or
	 * produce an inconsistent state. If this really matters, bypass the buffer efficiency and write via {@link #write(Node)}.
	 *
	 * @return the wrapped node instance.
	 */
	@Override
	public <N extends Node> N writeNode(BufferedNode<N> bn) throws IOException {
		checkWriteStatus();
		final long offset = fileOffset;
		bn.writeTo(file);
		fileOffset = file.getPosition();
		addIndex(bn.getNode(), offset);
		return bn.getNode();
	}

	/**
	 * Writes the given range of the buffer as an embedded {@link com.brilaro.wiz.node.NodeBlob}.
	 */
	@Override
	public NodeBlob writeBlob(byte[] buffer, int offset, int length) throws IOException {
		checkWriteStatus();
		final long nodeOffset = fileOffset;
		NodeBlob blob = nodes.writeBlobEmbedded(file, buffer, offset, length);
		fileOffset = file.getPosition();
		addIndex(blob, nodeOffset);
		return blob;
	}

	@Override
	public NodeBlob writeBlob(final Hash checksum, final long srcOffset, final Hash srcHash) throws IOException {
		checkWriteStatus();
		long nodeOffset = fileOffset;
		NodeBlob blob = nodes.writeBlobReference(file, checksum, srcOffset, srcHash);
		fileOffset = file.getPosition();
		addIndex(blob, nodeOffset);
		return blob;
	}

	@Override
	public NodeHashList writeHashList(List<Hash> hashList) throws IOException {
		checkWriteStatus();
		final long nodeOffset = fileOffset;
		NodeHashList hl = nodes.writeHashList(file, hashList);
		fileOffset = file.getPosition();
		addIndex(hl, nodeOffset);
		return hl;
	}

	public NodeCommit writeCommit(NodeCommit.Commit commit) throws IOException {
		checkWriteStatus();
		final long nodeOffset = fileOffset;
		NodeCommit commit2 = nodes.writeCommit(file, commit);
		fileOffset = file.getPosition();
		addIndex(commit2, nodeOffset);
		return commit2;
	}

	public NodeTree writeTree(Tree tree) throws IOException {
		checkWriteStatus();
		final long nodeOffset = fileOffset;
		NodeTree tree1 = nodes.writeTree(file, tree);
		fileOffset = file.getPosition();
		addIndex(tree1, nodeOffset);
		return tree1;
	}

	public void writeRaw(RawNode node) throws IOException {
		checkWriteStatus();
		final long nodeOffset = fileOffset;
		nodes.writeRaw(file, node);
		fileOffset = file.getPosition();
		// Raw nodes carry only hash bytes, so the hash is copied for the index entry and the
		// running hash.
		addIndex(node.getHash(), node.getType(), nodeOffset);

	}

	public NodeWizMeta writeWizMeta(NodeWizMeta.WizMeta wizMeta) throws IOException {
		checkWriteStatus();
		final long nodeOffset = fileOffset;
		NodeWizMeta wizMeta2 = nodes.writeWizMeta(file, wizMeta);
		fileOffset = file.getPosition();
		addIndex(wizMeta2, nodeOffset);
		return wizMeta2;
	}


	@Override
	public NodeType getType(Hash hash) throws IOException {
		checkWriteStatus();
		NodeIndex.IndexEntry temp = index.getElement(NodeIndex.IndexEntry.query(hash));
		if (temp == null) {
			return null;
		}
		return temp.getType();
	}

	@Override
	public Node readNode(Hash hash) throws IOException {
		checkWriteStatus();
		NodeIndex.IndexEntry temp = index.getElement(NodeIndex.IndexEntry.query(hash));
		if (temp == null) {
			return null;
		}
		// The position is saved from fileOffset, so a read leaves the file at the end of the
		// written data even if parsing throws.
		final long oldPos = fileOffset;
		try {
			file.setPosition(temp.getOffset());
			return nodes.parse(file);
		} finally {
			file.setPosition(oldPos);
		}
	}

	@Override
	public StatNode readStat(Hash hash, StatNode statNode) throws IOException {
		checkWriteStatus();
		NodeIndex.IndexEntry temp = index.getElement(NodeIndex.IndexEntry.query(hash));
		if (temp == null) {
			return null;
		}
		final long oldPos = fileOffset;
		try {
			file.setPosition(temp.getOffset());
			return nodes.parseStat(file, statNode);
		} finally {
			file.setPosition(oldPos);
		}
	}

	@Override
	public RawNode readRaw(Hash hash, RawNode reusableRaw) throws IOException {
		checkWriteStatus();
		NodeIndex.IndexEntry temp = index.getElement(NodeIndex.IndexEntry.query(hash));
		if (temp == null) {
			return null;
		}
		final long oldPos = fileOffset;
		try {
			file.setPosition(temp.getOffset());
			return nodes.parseRaw(file, reusableRaw);
		} finally {
			file.setPosition(oldPos);
		}
	}

	/**
	 * Sets (or resets) the deleted flag for the given hash and returns the now current index entry. The index update is
	 * only written back on close. Changing this flag does not remove the actual data from the pack file.
	 */
	public NodeIndex.IndexEntry setDeleted(Hash hash, boolean isDeleted) throws IOException {
		checkWriteStatus();
		NodeIndex.IndexEntry current = index.getElement(NodeIndex.IndexEntry.query(hash));
		if (current == null) {
			return null; // nothing present
		}
		// putElement replaces the entry with the same hash; the data stays in the file and only
		// the index flag changes.
		NodeIndex.IndexEntry next = current.setDeleted(isDeleted);
		index.putElement(next);
		return next;
	}

	private void writeIndex() throws IOException {
		// The index is appended after the last node together with the running hash. It is written
		// only once, because later writes fail once finished is set.
		checkWriteStatus();
		Hash lastHash = packFileHashCalculator.getCurrentHash(); // write back the calculated HC over the hashes
		nodes.writeIndex(file, lastHash, index, FactoryNodes.ArrayOption.Reference);
		finished = true;
	}

	/**
	 * Returns the hash which is tracked over all nodes written so far.
	 */
	public Hash getCurrentHash() {
		return packFileHashCalculator.getCurrentHash();
	}

	public void close() throws IOException {
		// The file is closed even if writing the index or fsync fails.
		options.getProfiler().start(PackFileWriter.class, "close()");
		try {
			writeIndex();
			if (options.isFsync()) {
				file.sync();
			}
			fileOffset = file.getPosition();
		} finally {
			options.getProfiler().stop();
			file.close();
		}
	}

	/// An unsynchronized hash calculator for the pack.
	public static final class PackFileHashCalculator {

		private final HashCalculator hc;
		private byte[] lastHash;


		private PackFileHashCalculator(Options options, byte[] lastHash) {
			this.hc = Lang.getHashCalculator(options.getHashAlgorithm());
			this.lastHash = lastHash;
		}

		/**
		 * Creates a new pack file hash calculator, starting with the hash of no input.
		 */
		public static PackFileHashCalculator createPack(Options options) {
			// Starts from the digest of empty input, so an empty pack still has a defined hash.
			byte[] lastHash = Lang.getHashCalculator(options.getHashAlgorithm()).getHashBytes();
			return new PackFileHashCalculator(options, lastHash);
		}

		public static PackFileHashCalculator continuePack(Options options, Hash lastHash) {
			// Copies the hash byte by byte into a fresh array, so the calculator does not share
			// storage with the given Hash.
			byte[] temp = new byte[Lang.castInt(lastHash.size())];
			for (int i = 0; i < temp.length; i++) {
				temp[i] = lastHash.get(i);
			}
			return new PackFileHashCalculator(options, temp);
		}

		public void add(Hash hash) {
			// Each step hashes the previous result followed by the new node hash, so the final
			// value depends on every hash and on their order.
			hc.update(lastHash); // cumulate previous AND current -> that change of order makes it hard to tamper the infos.
			hc.update(hash);
			lastHash = hc.getHashBytes();
		}

		public Hash getCurrentHash() {
			return new Hash(lastHash);
		}
	}
}
