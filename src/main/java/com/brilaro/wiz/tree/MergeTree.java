/*
 * Keeps an editable directory tree of nodes over stored trees that are read through a NodeReader.
 * The root is a TreeNodeDir. A stored subtree becomes a TreeNodeDirLazy, which reads its NodeTree
 * only when its children are first requested, and a new directory is a TreeNodeDirEager. Edits
 * (putEntry, remove, markDeleted, mergeTree) set modification flags and DELETED states.
 * writeNodeTree then writes directories bottom up, skipping deleted entries and reusing the stored
 * hash of an unmodified lazy directory, and commit records the resulting root hash. toJson and
 * fromJson carry the whole node state, including hashes of unloaded lazy directories.
 */
package com.brilaro.wiz.tree;

import com.brilaro.wiz.Hash;
import com.brilaro.wiz.Name;
import com.brilaro.wiz.NamePath;
import com.brilaro.wiz.NodeReader;
import com.brilaro.wiz.exception.NodeNotFoundException;
import com.brilaro.wiz.exception.WrongNodeTypeException;
import com.brilaro.wiz.node.NodeCommit;
import com.brilaro.wiz.node.NodeTree;
import com.brilaro.wiz.pack.VolumeWriteable;

import de.brilaro.core.json.JSONArray;
import de.brilaro.core.json.JSONObject;

import io.Base16;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import std.BinaryArrayList;
import std.ExceptionalFunction;
import std.Lang;
import std.Panic;

/**
 * A merge tree keeps track of alterations (added blobs, sub trees and deletions) on top of a commit tree. The
 * alterations can be written back as a new tree or committed.
 * <p>
 * Entries are ordered by a byte-wise comparison of their names.
 */
public final class MergeTree {
	/**
	 * Orders nodes by a byte-wise comparison of their names only, so a TreeNodeDummy key finds a
	 * child of any type with the same name; if either side is null it returns -1 without
	 * comparing.
	 */
	static final Comparator<TreeNode> ENTRY_COMPARATOR = (a, b) -> {
		if (a == null || b == null) {
			return -1;
		} else {
			return Lang.memcmp(a.getName(), b.getName());
		}
	};

	private final TreeNodeDir mRoot;
	/**
	 * Read by isModifiable, which nodes consult through their parent-tree link when one is set.
	 */
	private final boolean mModifiable;

	private MergeTree(final TreeNodeDir root, boolean modifiable) {
		mRoot = root;
		mModifiable = modifiable;
	}

	/**
	 * Creates an empty, mutable tree with no children.
	 *
	 * @return an empty mutable tree
	 */
	public static MergeTree createEmpty() {
		return new MergeTree(new TreeNodeDirEager(Name.empty()), true);
	}

	/**
	 * For an unmodified lazy root this returns the stored hash without writing anything; otherwise
	 * each modified or eager directory beneath the root is written.
	 */
	public Hash writeNodeTree(VolumeWriteable volumeWriteable) throws IOException {
		return mRoot.writeNodeTree(volumeWriteable);
	}

	/**
	 * Writes this tree and a commit referring to it.
	 *
	 * @param nodeIO    the writer.
	 * @param timestamp the timestamp for the commit
	 * @param parents   the commit parents in the distributed graph
	 * @param message   the optional message
	 * @return the written commit
	 */
	public NodeCommit commit(VolumeWriteable nodeIO, long timestamp, List<Hash> parents, String message) throws IOException {
		// The tree must be written first because the commit refers to its hash.
		Hash tree = writeNodeTree(nodeIO);
		return nodeIO.writeCommit(NodeCommit.Commit.create(timestamp, parents, tree, message));
	}

	public JSONObject toJson() {
		JSONObject jsonObject = new JSONObject();
		mRoot.toJson(jsonObject);
		return jsonObject;
	}

	/**
	 * The root JSON must describe a directory, otherwise the cast fails; the result is modifiable
	 * whatever the serialized tree was.
	 */
	public static MergeTree fromJson(NodeReader nodeIO, JSONObject jsonObject) {
		return new MergeTree((TreeNodeDir) TreeNode.fromJSON(nodeIO, jsonObject), true);
	}

	/**
	 * Returns the same instance when already read-only; otherwise a new wrapper around the same
	 * root nodes, so edits made through the original tree stay visible through it.
	 */
	public static MergeTree unmodifiable(MergeTree tree) {
		if (!tree.isModifiable()) {
			return tree;
		}
		return new MergeTree(tree.getRoot(), false);
	}

	public boolean isModifiable() {
		return mModifiable;
	}

	/**
	 * Selects which tree hash of the commit becomes the lazy root; nothing is read from storage
	 * until children are requested, and an unknown kind raises Panic.
	 */
	public static MergeTree load(NodeReader nodeIO, NodeCommit.Commit commit, NodeCommit.TreeKind treeKind) throws IOException {
		TreeNodeDir root;
		switch (treeKind) {
			case HIERARCHICAL:
				root = loadTree(nodeIO, commit.getTree());
				break;
			case RELATIONAL:
				root = loadTree(nodeIO, commit.getRelationalTree());
				break;
			default:
				throw new Panic();
		}

		return new MergeTree(root, true);
	}


	@Deprecated
	public static MergeTree load(NodeReader nodeIO, NodeCommit.Commit commit) throws IOException {
		return load(nodeIO, commit, NodeCommit.TreeKind.HIERARCHICAL);

	}


	/**
	 * A null hash raises Panic; the root has an empty name and no attributes or forks, and reading
	 * is deferred.
	 */
	public static TreeNodeDir loadTree(NodeReader nodeReader, Hash lazyTreeHash) throws IOException {
		if (lazyTreeHash == null) {
			throw new Panic();
		}

		return new TreeNodeDirLazy(nodeReader, lazyTreeHash, Name.empty(), null, null);
	}

	public TreeNodeDir getRoot() {
		return mRoot;
	}

	/**
	 * Turns the raw entries of a stored tree into the sorted node list used by a lazy directory.
	 */
	private static BinaryArrayList<TreeNode> convert(final NodeReader nodeReader, final BinaryArrayList<TreeEntry> src) {
		return LazyBinaryConverterList.wrap(nodeReader, src);
	}

	public static final class TreeNodeDirEager extends TreeNodeDir {
		/**
		 * Always present, so an eager directory counts as populated and is always rewritten by
		 * writeNodeTree.
		 */
		private final BinaryArrayList<TreeNode> mChildren;

		@Override
		protected BinaryArrayList<TreeNode> getChildrenInternal() {
			return mChildren;
		}

		@Override
		protected boolean isPopulated() {
			return true;
		}

		/**
		 * The given list is stored as it is; it must already be ordered by ENTRY_COMPARATOR for
		 * name lookups to work.
		 */
		public TreeNodeDirEager(Name name, BinaryArrayList<TreeNode> children, Hash attributes, Hash forks) {
			super(name, TreeEntryType.Tree, attributes, forks);
			mChildren = children;
		}

		public TreeNodeDirEager(Name name) {
			super(name, TreeEntryType.Tree, null, null);
			mChildren = new BinaryArrayList<>(0, ENTRY_COMPARATOR);
		}

		@Override
		public TreeNode clone(Name name) {
			// Builds a new list from the children with the same comparator, but the child nodes
			// themselves are not cloned and stay shared with this directory.
			return new TreeNodeDirEager(name, new BinaryArrayList<TreeNode>(mChildren, ENTRY_COMPARATOR), getAttributes(), getForks());
		}

	}

	/**
	 * Directory backed by a stored tree hash; mChildren stays null until getChildrenInternal reads
	 * and converts the stored NodeTree.
	 */
	static final class TreeNodeDirLazy extends TreeNodeDir {
		private final Hash mTree;
		private final NodeReader mStorage;
		/**
		 * Null means not yet loaded; once loaded, edits go to this list and mTree is no longer
		 * updated.
		 */
		private BinaryArrayList<TreeNode> mChildren;

		TreeNodeDirLazy(final NodeReader storage, final Hash tree, final Name name, final Hash attributes, final Hash forks) {
			super(name, TreeEntryType.Tree, attributes, forks);
			mTree = tree;
			mStorage = storage;
		}

		@Override
		public boolean isModified() throws IOException {
			// ensure that we only populate by demand. If no children call has happened, we are all set, we do not
			// touch the lazy tree yet.
			if (hasModifiedFlag()) {
				return true;
			}

			// An unloaded directory cannot have modified children, so this returns early and
			// avoids the storage read that super.isModified would trigger by iterating children.
			if (mChildren == null) {
				return false;
			}

			return super.isModified();
		}

		@Override
		public TreeNode clone(Name name) {

			// The clone shares storage and hash; if this directory is loaded, the clone gets its
			// own list of the same child nodes, otherwise it loads independently on demand.
			TreeNodeDirLazy l = new TreeNodeDirLazy(mStorage, mTree, name, getAttributes(), getForks());
			if (mChildren != null) {
				l.mChildren = new BinaryArrayList<>(mChildren, ENTRY_COMPARATOR);
			}
			return l;
		}

		@Override
		public String getRevision() {
			// While unloaded the revision is the stored hash string; once loaded it falls back to
			// the base, hash-code-based revision.
			if (mChildren == null) {
				return mTree.toString();
			} else {
				return super.getRevision();
			}
		}

		/**
		 * Returns the stored hash only while unloaded; after loading it returns null, so callers
		 * never take it as describing the loaded children.
		 */
		Hash getLazyTreeHash() {
			if (mChildren != null) {
				return null;
			}
			return mTree;
		}

		@Override
		protected boolean isPopulated() {
			return mChildren != null;
		}

		@Override
		protected BinaryArrayList<TreeNode> getChildrenInternal() throws IOException {
			if (mChildren == null) {
				// The cast assumes the hash names a tree node; a missing node becomes
				// NodeNotFoundException, and the converted list is cached so storage is read only
				// once.
				NodeTree nodeTree = (NodeTree) mStorage.readNode(mTree);
				if (nodeTree == null) {
					throw new NodeNotFoundException(mTree);
				}
				mChildren = convert(mStorage, nodeTree.getTree().getEntriesInternal());
			}
			return mChildren;
		}

		@Override
		Hash writeNodeTree(VolumeWriteable volumeWriteable) throws IOException {
			// An unmodified directory, including one never loaded, keeps its stored hash and
			// writes nothing.
			if (isModified()) {
				return super.writeNodeTree(volumeWriteable);
			} else {
				return mTree;
			}
		}
	}


	/**
	 * Base for directories: lookup, traversal, editing and writing over a sorted child list that
	 * each subclass supplies.
	 */
	public static abstract class TreeNodeDir extends TreeNode {

		private TreeNodeDir(final Name name, TreeEntryType type, final Hash attributes, final Hash forks) {
			super(name, type, attributes, forks);
		}

		@Override
		public boolean isModified() throws IOException {
			// The node's own flag is checked first; then any child reporting modified, which
			// recurses into subdirectories. Iterating the children loads a lazy directory.
			if (super.isModified()) {
				return true;
			}
			for (TreeNode n : getChildrenInternal()) {
				if (n.isModified()) {
					return true;
				}
			}

			return false;
		}

		/**
		 * Resolves every segment but the last as a directory. For a/b/c it resolves a and then b,
		 * and returns child c of b. It returns null if any segment is missing and throws
		 * WrongNodeTypeException if a/ or b/ is a blob; an empty path returns this node.
		 */
		public TreeNode getFromTree(NamePath path) throws IOException, WrongNodeTypeException {
			if (path.size() == 0) {
				return this;
			}

			TreeNodeDir dir = this;
			for (int i = 0; i < path.size() - 1; i++) {
				TreeNode child = dir.getChild(path.get(i));
				if (child == null) {
					return null;
				}

				if (!(child instanceof TreeNodeDir)) {
					throw new WrongNodeTypeException(TreeEntryType.Tree, child.getType());
				}
				dir = (TreeNodeDir) child;
			}

			return dir.getChild(path.getLast());
		}


		/**
		 * All and IgnoreUnpopulated visit direct children only and stop when fn returns false;
		 * IgnoreUnpopulated visits nothing if this directory is not loaded, while All loads it.
		 * The deep options walk the whole subtree.
		 */
		public void forEach(final MergeTreeVisitOption option, final ExceptionalFunction<Boolean, TreeNode, IOException> fn) throws IOException {
			switch (option) {
				case All:
					break;
				case IgnoreUnpopulated:
					if (!isPopulated()) {
						return;
					}
					break;
				case DeepAll:
					visitRecursive(this, false, fn);
					return;
				case DeepIgnoreUnpopulated:
					visitRecursive(this, true, fn);
					return;
				default:
					throw new Panic();
			}

			for (TreeNode s : getChildrenInternal()) {
				if (!fn.apply(s)) {
					break;
				}
			}
		}

		/**
		 * Returns a separate list of the children, loading a lazy directory first.
		 */
		public List<TreeNode> getChildren() throws IOException {
			//TODO this looks super expensive
			return new ArrayList<>(getChildrenInternal());
		}

		/**
		 * Pre-order walk that passes each child to fn before descending into it; deleted nodes are
		 * visited too. A false from fn returns false through every level, ending the whole walk.
		 * With ignoreUnpopulated, an unloaded directory is itself passed to fn, but its children
		 * are skipped.
		 */
		private static boolean visitRecursive(final TreeNodeDir node, final boolean ignoreUnpopulated, final ExceptionalFunction<Boolean, TreeNode, IOException> fn) throws IOException {
			if (ignoreUnpopulated && !node.isPopulated()) {
				return true;
			}

			for (TreeNode e : node.getChildrenInternal()) {
				if (!fn.apply(e)) {
					return false;
				}
				// The cast relies on every node of type Tree being a TreeNodeDir.
				if (e.getType() == TreeEntryType.Tree && !visitRecursive((TreeNodeDir) e, ignoreUnpopulated, fn)) {
					return false;
				}
			}

			return true;
		}

		abstract protected BinaryArrayList<TreeNode> getChildrenInternal() throws IOException;

		abstract protected boolean isPopulated();

		/**
		 * Builds a new tree from the non-deleted children, with blobs keeping their hash,
		 * attributes and forks. Each subdirectory is written first so its hash can go into the
		 * entry; unmodified lazy subdirectories return their stored hash.
		 */
		Hash writeNodeTree(VolumeWriteable volumeWriteable) throws IOException {
			WriteableTree writeableTree = WriteableTree.createMutable();
			for (TreeNode e : getChildrenInternal()) {
				if (e.isDeleted()) {
					continue;
				}
				switch (e.getType()) {
					case Blob:
						TreeNodeBlob b = (TreeNodeBlob) e;
						writeableTree.putEntry(TreeEntry.createBlob(b.getName(), b.getBlob(), b.getAttributes(), b.getForks()));
						break;
					case Tree:
						TreeNodeDir d = (TreeNodeDir) e;
						Hash dirHash = d.writeNodeTree(volumeWriteable);
						writeableTree.putEntry(TreeEntry.createTree(e.getName(), dirHash, d.getAttributes(), d.getForks()));
						break;
					default:
						throw new Panic();

				}
			}

			// Written only after all subdirectories, so their hashes already exist.
			NodeTree nodeTree = volumeWriteable.writeTree(writeableTree);
			return nodeTree.getHash();
		}

		/**
		 * Applies the children of src onto this directory. A deleted node marks the same-named
		 * local child deleted, and is ignored if there is none. A blob is put in place. A
		 * directory is added if absent, unless TRANSIENT; it replaces a local blob and is merged
		 * recursively into a local directory. The nodes of src are inserted as they are, not
		 * cloned.
		 */
		public void mergeTree(final TreeNodeDir src) throws IOException {
			for (TreeNode n : src.getChildrenInternal()) {
				if (n.isDeleted()) {
					markDeleted(n.getName(), true);
					continue;
				}
				switch (n.getType()) {
					case Blob:
						putEntry(n);
						break;
					case Tree:
						TreeNode existingChild = getChild(n.getName());
						if (existingChild == null) {
							// A transient directory that does not exist here is not added.
							if (n.getState() == State.TRANSIENT) {
								break;
							}
							putEntry(n);
						} else {
							switch (existingChild.getType()) {
								case Blob:
									putEntry(n);
									break;
								case Tree:
									// Two unmodified lazy directories with the same stored hash
									// have identical content, so the merge is skipped without
									// loading either from storage.
									if (existingChild instanceof MergeTree.TreeNodeDirLazy && n instanceof MergeTree.TreeNodeDirLazy) {
										MergeTree.TreeNodeDirLazy l1 = (MergeTree.TreeNodeDirLazy) existingChild;
										MergeTree.TreeNodeDirLazy l2 = (MergeTree.TreeNodeDirLazy) n;
										if (!l1.isModified() && !l2.isModified() && l1.mTree.equals(l2.mTree)) {
											break;
										}
									}
									((TreeNodeDir) existingChild).mergeTree((TreeNodeDir) n);

									break;
								default:
									throw new Panic();
							}

						}
						break;
					default:
						throw new Panic();

				}
			}
		}


		/**
		 * Throws if not modifiable; the directory's own flag is set before insertion, and the
		 * position follows ENTRY_COMPARATOR.
		 */
		public void putEntry(final TreeNode node) throws IOException {
			if(!isModifiable()){
				throw new UnsupportedOperationException();
			}
			setModified(true);
			getChildrenInternal().putElement(node);
		}

		public TreeNode remove(Name name) throws UnsupportedOperationException, IOException {
			return remove(new TreeNodeDummy(name));
		}


		/**
		 * Marks the given child deleted and tracks the modification.
		 *
		 * @throws UnsupportedOperationException if the tree is not modifiable
		 */
		public void markDeleted(Name name, boolean isDeleted) throws UnsupportedOperationException, IOException {
			// Does not set this directory's own flag; setDeleted flags the child, and isModified
			// finds it through the children. A name with no child is silently ignored.
			if(!isModifiable()){
				throw new UnsupportedOperationException();
			}
			TreeNodeDummy dummy = new TreeNodeDummy(name);
			TreeNode n = getChildrenInternal().getElement(dummy);
			if (n != null) {
				n.setDeleted(isDeleted);
			}

		}

		/**
		 * Removes the child which compares equal to the search argument.
		 *
		 * @return the element which matches the search argument, removed
		 */
		public TreeNode remove(TreeNode search) throws UnsupportedOperationException, IOException {
			// Unlike markDeleted, the node leaves the list entirely, so writeNodeTree never sees
			// it; this directory is flagged modified instead.
			if (!isModifiable()) {
				throw new UnsupportedOperationException();
			}
			setModified(true);
			return getChildrenInternal().removeElement(search);
		}

		public TreeNode getChild(Name name) throws IOException {
			return getChildrenInternal().getElement(new TreeNodeDummy(name));
		}

	}

	/**
	 * This dummy node only serves as a search key for looking up children by name.
	 */
	private static final class TreeNodeDummy extends TreeNode {
		/**
		 * Only the name matters for the comparator; the type and null hashes are placeholders for
		 * a search key.
		 */
		TreeNodeDummy(Name name) {
			super(name, TreeEntryType.Blob, null, null);
		}

		@Override
		public TreeNode clone(Name name) {
			return new TreeNodeDummy(name);
		}
	}

	public static final class TreeNodeBlob extends TreeNode {
		private final Hash mBlob;

		private TreeNodeBlob(Name name, TreeEntryType type, Hash blob, Hash attributes, Hash forks) {
			super(name, type, attributes, forks);
			mBlob = blob;
		}

		@Override
		public TreeNode clone(Name name) {
			return new TreeNodeBlob(name, getType(), getBlob(), getAttributes(), getForks());
		}

		public static TreeNodeBlob createBlob(final Name name, final Hash blob, final Hash attributes, final Hash forks) {
			return new TreeNodeBlob(name, TreeEntryType.Blob, blob, attributes, forks);
		}

		/**
		 * The entry's object hash becomes the blob hash, and the type is always set to Blob.
		 */
		public static TreeNodeBlob createBlob(TreeEntry treeEntry) {
			return new TreeNodeBlob(treeEntry.getName(), TreeEntryType.Blob, treeEntry.getObject(), treeEntry.getAttributes(), treeEntry.getForks());
		}

		@Override
		public String getRevision() {
			// A blob's revision is its content hash string.
			return getBlob().toString();
		}

		public Hash getBlob() {
			return mBlob;
		}
	}

	/**
	 * Common node state: name, type, optional attribute and fork hashes, a State and a
	 * modification flag of its own.
	 */
	public abstract static class TreeNode {

		private Hash mAttributes;
		private Hash mForks;
		private final Name mName;
		private final TreeEntryType mType;

		/**
		 * UNKOWN by default; setDeleted switches between DELETED and UNKOWN, while TRANSIENT comes
		 * only from setState or JSON.
		 */
		private State mState = State.UNKOWN;
		private MergeTree mParentTree;
		private boolean mModified;

		private TreeNode(final Name name, TreeEntryType type, final Hash attributes, final Hash forks) {
			mAttributes = attributes;
			mName = name;
			mForks = forks;
			mType = type;
		}

		/**
		 * Tells whether a modification has occurred. This differs from {@link #isModifiable()}, which tells whether
		 * modifications are allowed at all.
		 */
		public boolean isModified() throws IOException {
			return mModified;
		}

		/**
		 * Returns only the own modification flag of this node, without looking at any children.
		 */
		protected boolean hasModifiedFlag() {
			return mModified;
		}

		protected void setModified(final boolean modified) {
			mModified = modified;
		}

		/**
		 * Fallback revision derived from the object's hash code; blobs and unloaded lazy
		 * directories override it with content hashes.
		 */
		public String getRevision() {
			return Integer.toString(hashCode());
		}

		public abstract TreeNode clone(Name name);

		/**
		 * Writes the name and any hashes as Base16, the type id and the state ordinal. A blob adds
		 * its hash. An unloaded lazy directory stores its tree hash as a string under nodesTree,
		 * and any other directory stores a recursive array of children there. The modification
		 * flag is not written.
		 */
		void toJson(final JSONObject jsonObject) {
			jsonObject.put("name", Base16.encode(mName));
			if (mAttributes != null) {
				jsonObject.put("attr", Base16.encode(mAttributes));
			}
			if (mForks != null) {
				jsonObject.put("fork", Base16.encode(mForks));
			}

			jsonObject.put("type", mType.getId());
			jsonObject.put("state", mState.ordinal());
			if (this instanceof TreeNodeBlob) {
				jsonObject.put("blob", Base16.encode(((TreeNodeBlob) this).getBlob()));
			} else if (this instanceof TreeNodeDirLazy && ((TreeNodeDirLazy) this).mChildren == null) {
				jsonObject.put("nodesTree", Base16.encode(((TreeNodeDirLazy) this).mTree));
			} else if (this instanceof TreeNodeDir) {
				// Any directory reaching here is eager or a loaded lazy one, so the list is
				// non-null.
				BinaryArrayList<TreeNode> children = this instanceof TreeNodeDirEager ? ((TreeNodeDirEager) this).mChildren : ((TreeNodeDirLazy) this).mChildren;
				JSONArray array = new JSONArray();
				for (TreeNode child : children) {
					JSONObject childJson = new JSONObject();
					child.toJson(childJson);
					array.put(childJson);
				}
				jsonObject.put("nodesTree", array);
			}

		}

		static TreeNode fromJSON(final NodeReader nodeReader, final JSONObject jsonObject) {
			Name name = new Name(Base16.decode(jsonObject.getString("name")), true);
			Hash attrs = null;
			if (jsonObject.has("attr")) {
				attrs = new Hash(Base16.decode(jsonObject.getString("attr")));
			}

			Hash forks = null;
			if (jsonObject.has("fork")) {
				forks = new Hash(Base16.decode(jsonObject.getString("fork")));
			}

			TreeEntryType type = TreeEntryType.fromId((byte) jsonObject.getInt("type"));
			// The state is restored by ordinal, so the declaration order of State must not change:
			// 0 is DELETED, 1 TRANSIENT, 2 UNKOWN.
			State state = State.values()[jsonObject.getInt("state")];

			TreeNode node;
			switch (type) {
				case Blob:
					Hash blob = new Hash(Base16.decode(jsonObject.getString("blob")));
					node = new TreeNodeBlob(name, type, blob, attrs, forks);
					break;
				case Tree:
					Hash hash = null;
					// "nodesTree" holds a hash string for a lazy tree; otherwise getJSONArray is
					// tried, which throws if there is no array either.
					if (jsonObject.has("nodesTree") && jsonObject.get("nodesTree") instanceof String) {
						hash = new Hash(Base16.decode(jsonObject.getString("nodesTree")));
					}

					if (hash == null) {
						JSONArray array = jsonObject.getJSONArray("nodesTree");
						// Children are wrapped in stored order, which toJson wrote from already
						// sorted child lists.
						ArrayList<TreeNode> heap = new ArrayList<>(array.length());

						for (int i = 0; i < array.length(); i++) {
							heap.add(fromJSON(nodeReader, array.getJSONObject(i)));
						}

						node = new TreeNodeDirEager(name, BinaryArrayList.wrap(heap, ENTRY_COMPARATOR), attrs, forks);
					} else {
						node = new TreeNodeDirLazy(nodeReader, hash, name, attrs, forks);
					}
					break;
				default:
					throw new Panic();

			}
			// The modification flag stays false; restored eager directories are still rewritten,
			// since only lazy ones skip writing when unmodified.
			node.mState = state;
			return node;
		}

		/**
		 * A node without a parent-tree link counts as modifiable.
		 */
		public boolean isModifiable() {
			if (mParentTree == null) {
				return true;
			} else {
				return mParentTree.isModifiable();
			}
		}

		public State getState() {
			return mState;
		}

		public void setState(State state) {
			mState = state;
		}


		/**
		 * Marks this node as intentionally deleted or undone that.
		 *
		 * @throws UnsupportedOperationException if the tree is not modifiable
		 */
		public void setDeleted(boolean deleted) throws UnsupportedOperationException {
			// Both directions set the modified flag; undeleting sets UNKOWN rather than any
			// earlier state such as TRANSIENT.
			if (!isModifiable()) {
				throw new UnsupportedOperationException();
			}

			mModified = true;
			if (deleted) {
				mState = State.DELETED;
			} else {
				mState = State.UNKOWN;
			}
		}

		public boolean isDeleted() {
			return mState == State.DELETED;
		}


		public Hash getForks() {
			return mForks;
		}

		public Hash getAttributes() {
			return mAttributes;
		}


		public Name getName() {
			return mName;
		}


		public TreeEntryType getType() {
			return mType;
		}


		public String toString() {
			return getType() + ": " + getName();
		}
	}

	public enum State {
		/** The node has been deleted or should be deleted. */
		DELETED,
		/** the node contains a transient revision */
		TRANSIENT,
		/** No validated state */
		UNKOWN
	}

	public enum MergeTreeVisitOption {
		/**
		 * Visit everything and are not shy to touch even not yet populated (and thus costly) lazy trees
		 */
		DeepAll,
		/**
		 * Visit everything recursively but assume, that unpopulated lazy trees are unlikely to be touched
		 */
		DeepIgnoreUnpopulated,

		/**
		 * Visit only the immediate sub children (which maybe are loaded lazily) even if they have not yet been
		 * populated.
		 */
		All,

		/**
		 * Assume, that unpopulated lazy trees are unlikely to be touched,
		 */
		IgnoreUnpopulated
	}

}
