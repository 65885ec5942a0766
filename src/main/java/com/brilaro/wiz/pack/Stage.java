package com.brilaro.wiz.pack;

import com.brilaro.wiz.BlobReader;
import com.brilaro.wiz.BlobWriter;
import com.brilaro.wiz.Hash;
import com.brilaro.wiz.Name;
import com.brilaro.wiz.NamePath;
import com.brilaro.wiz.Node;
import com.brilaro.wiz.NodeReader;
import com.brilaro.wiz.NodeReaderDelegate;
import com.brilaro.wiz.NodeType;
import com.brilaro.wiz.Wiz;
import com.brilaro.wiz.exception.ChecksumMismatchException;
import com.brilaro.wiz.exception.NodeNotFoundException;
import com.brilaro.wiz.exception.NotUniqueException;
import com.brilaro.wiz.exception.WrongNodeTypeException;
import com.brilaro.wiz.node.NodeBlob;
import com.brilaro.wiz.node.NodeCommit;
import com.brilaro.wiz.tree.MergeTree;
import com.brilaro.wiz.tree.MergeTree.TreeNode;
import com.brilaro.wiz.tree.MergeTree.TreeNodeBlob;
import com.brilaro.wiz.tree.MergeTree.TreeNodeDir;
import com.brilaro.wiz.tree.MergeTree.TreeNodeDirEager;
import com.brilaro.wiz.tree.TreeEntryType;

import de.brilaro.core.json.JSONObject;

import io.Base16;
import io.Files;
import io.Streams;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.LoggerFactory;

import std.Destroyable;
import std.ExceptionalFunction;
import std.None;
import std.Panic;
import std.ThreadSafe;

/**
 * The index is similar to the stage spec of git. It is an unstable area, which is
 * backed by one or more immutable volumes and on top of which represents a read-write
 * area of a tree at a particular point in time. Thus, the stage index is derived from a particular
 * base HEAD commit state (which may have been NULL). Every path is represented in a single node.
 * Writing to the stage index does actually only change one particular stage (or entry) index (internally).
 * Other index stages still keep same. This also means, that the index aggregates all stages and resolves
 * paths to their newest head stage.
 * <p>
 * Furthermore, the stage area also is in charge of committing and writing tree objects. It just depends on the
 * particular underlying VolumeAllocator instance to decide where to keep the new tree, commit and blob nodes.
 * This way, a stage may be processed in memory, using the memory volume or directly persisted to disk or network.
 * This interface is thread safe, however, only one surface should deal with files.
 */
public final class Stage implements Destroyable, ThreadSafe {
    /**
     * Owner of the reader, options, pack logger and target folder; committed packs are moved under
     * its "packs" folder.
     */
    private final Wiz repository;
    private final VolumeAllocator allocator;
    private final File fileTree;
    private final Object methodLock;

    private VolumeLocal dstVolume;

    /**
     * is a tree hints describing the changes [<addition,deletions>]+
     */
    private MergeTree currentTree;
    /**
     * Read-only view over currentTree, handed out by getTree; it is rebuilt together with
     * currentTree and cleared by discard.
     */
    private MergeTree currentReadOnly; // instance guard, even if the caller changes currentTree internally, like diff
    private boolean destroyed;
    /**
     * Created lazily; getVolume replaces it with a reader that also covers the freshly allocated
     * volume.
     */
    private NodeReader unifiedReader;

    /**
     * Factory for fresh or new Stages. For example, a new Volume may represent the backing
     * file for a persistent stage or a memory volume for stages with exclusive blob scope.
     */
    public interface VolumeAllocator {
        VolumeLocal allocate() throws IOException;

        boolean isEmpty();


        /**
         * Must provide a folder, which must not yet exist.
         * Will be used to deploy the tree state and other information.
         */
        File getFolder();
    }

    /**
     * Only computes the tree file path; no volume is allocated and nothing on disk is read until
     * an operation needs it.
     */
    private Stage(Wiz repository, VolumeAllocator allocator) {
        this.repository = repository;
        this.allocator = allocator;
        fileTree = new File(allocator.getFolder(), "tree.json");
        methodLock = new Object(); //guard for DestroyableResource#destroy
    }

    public Wiz getRepository() {
        return repository;
    }

    /**
     * Opens or creates a new Stage.
     */
    public static Stage open(Wiz wiz, VolumeAllocator allocator) {
        return new Stage(wiz, allocator);
    }

    /**
     * Initializes the stage in a non-destructive way.
     */
    private MergeTree getCurrentTree() throws IOException {
        // Loads lazily: a previously saved tree.json is restored, otherwise the stage starts from
        // an empty tree.
        if (currentTree == null) {
            if (fileTree.exists()) {
                currentTree = Streams.readFile(fileTree, inputStream -> {
                    JSONObject jsonObject = JSONObject.read(inputStream);
                    // Restoring needs the unified reader, which may allocate the volume when the
                    // allocator is not empty.
                    return MergeTree.fromJson(getUnifiedReader(), jsonObject);
                });
            } else {
                currentTree = MergeTree.createEmpty();
            }
            currentReadOnly = MergeTree.unmodifiable(currentTree);
        }

        return currentTree;
    }

    /**
     * The unified reader searches for stuff from Stage (VolumeLocal) and Repository (Hive).
     * It is therefore necessary to 'open' the stage, to use this for example for tree merges.
     * In practice not every stage actually needs it. Just create it on demand.
     */
    public NodeReader getUnifiedReader() throws IOException {
        if (unifiedReader == null) {
            // An empty allocator has nothing staged yet, so only the repository reader is wrapped
            // and no volume is allocated.
            if (allocator.isEmpty()) {
                unifiedReader = NodeReaderDelegate.create(repository.getReader());
            } else {
                unifiedReader = NodeReaderDelegate.create(repository.getReader(), getVolume());
            }
        }

        return unifiedReader;
    }


    /**
     * Allocating the volume also swaps unifiedReader, so nodes written to the new volume become
     * readable through the stage.
     */
    private VolumeLocal getVolume() throws IOException {
        if (dstVolume == null) {
            VolumeLocal local = allocator.allocate();
            // The reader must exist before the volume wrapper is built, because that wrapper is
            // given this reader.
            unifiedReader = NodeReaderDelegate.create(repository.getReader(), local);
            dstVolume = NodeReaderDelegate.create(repository.getOptions(), local, unifiedReader);

        }

        return dstVolume;
    }

    private void checkState() {
        if (destroyed) {
            throw new IllegalStateException("already destroyed");
        }
    }

    /**
     * Removes the given path or subtree in the current stage
     */
    public void remove(NamePath path) throws IOException {
        synchronized (methodLock) {
            checkState();
            // The memory tree is updated first; the returned node tells which blob, fork and
            // attribute hashes to drop from the volume.
            TreeNode treeNode = deleteFromMemoryTree(path);
            removeRecursivePhysically(treeNode);
        }

    }

    /**
     * A null node means nothing was staged at the path, so there is nothing to delete physically.
     */
    private void removeRecursivePhysically(TreeNode treeNode) throws IOException {
        if (treeNode == null) {
            return;
        }

        if (treeNode instanceof TreeNodeBlob) {
            TreeNodeBlob tn = (TreeNodeBlob) treeNode;
            deletePhysically(tn.getBlob());
            deletePhysically(tn.getForks());
            deletePhysically(tn.getAttributes());
        } else {
            ((TreeNodeDir) treeNode).forEach(MergeTree.MergeTreeVisitOption.DeepAll, tn -> {
                if (tn instanceof TreeNodeBlob) {
                    TreeNodeBlob blob = (TreeNodeBlob) tn;
                    deletePhysically(blob.getBlob());
                    deletePhysically(blob.getForks());
                    deletePhysically(blob.getAttributes());
                }
                return true;
            });
        }
    }

    /**
     * Any previous entry at the path is removed first, so a directory there is replaced by the new
     * blob rather than merged.
     */
    public <R> BlobWriter.StreamInfo<R> putBlob(NamePath path, ExceptionalFunction<R, OutputStream, IOException> callback) throws IOException {
        synchronized (methodLock) {
            checkState();
            remove(path);

            VolumeLocal volume = getVolume();
            BlobWriter.StreamInfo<R> res = volume.putBlob(callback);
            // Only the hash is recorded; forks and attributes of the new entry start as null.
            setBlobIntoMemoryTree(path, res.getNode().getHash(), false, true);
            return res;
        }

    }

    /**
     * Returns the blob hash of the current stage.
     */
    public Hash getBlobHash(NamePath path) throws IOException, WrongNodeTypeException {
        synchronized (methodLock) {
            checkState();
            // search based on the current tree, do not search a particular stage
            TreeNode node = getCurrentTree().getRoot().getFromTree(path);
            if (node == null) {
                return null;
            }

            if (node instanceof TreeNodeBlob) {
                TreeNodeBlob b = (TreeNodeBlob) node;
                return b.getBlob();
            }

            throw new WrongNodeTypeException(TreeEntryType.Blob, TreeEntryType.Tree);
        }

    }

    /**
     * Returns the stream size which was encoded on the Node. The input stream might be encoded,
     * so this may not reflect the raw stream size. This kind of operation should actually
     * be avoided internally and may result to undefined internal behavior, because this way you
     * basically reveal internal implementation details back to the client.
     */
    public Long getBlobSize(Hash hash) throws IOException, WrongNodeTypeException {
        synchronized (methodLock) {
            checkState();
            Node n = getUnifiedReader().readNode(hash);
            if (n == null) {
                return null;
            }

            if (n instanceof NodeBlob) {
                NodeBlob b = (NodeBlob) n;
                return b.getStreamSize();
            }

            // Only blob nodes carry a stream size; any other node type at this hash is rejected.
            throw new WrongNodeTypeException(NodeType.Blob, n.getType());
        }
    }

    /**
     * Moves the path (or subtree) to the destination.
     * This is an expensive operation in any case.
     */
    public void move(MergeTree thisTree, NamePath src, NamePath dst, boolean overwrite) throws IOException, NodeNotFoundException, NotUniqueException {
        // The given tree, not the stage, supplies the source; entries added only to the stage
        // since then cannot be moved.
        synchronized (methodLock) {
            checkState();
            if (src.size() == 0 || dst.size() == 0) {
                throw new NodeNotFoundException("cannot move root node");
            }

            // ignore current staging changes. it is not allowed to move/copy stuff
            // which is currently not part of the immutable state
            TreeNode thisTreeNode = thisTree.getRoot().getFromTree(src);
            if (thisTreeNode == null) {
                throw new NodeNotFoundException("the src node is not found in the given tree: " + src);
            }

            TreeNode existingDst = thisTree.getRoot().getFromTree(dst);
            if (!overwrite && existingDst != null && !existingDst.isDeleted()) {
                throw new NotUniqueException("the dst node already exists: " + dst);
            }

            // if something was there, forget it, do not perform tree merges at this point.
            remove(src);
            // The destination is cleared; overwrite has already been checked above.
            remove(dst);


            // Creates any missing parents of dst and revives them if marked deleted; an empty
            // parent path returns the root itself.
            TreeNodeDir currentDstDirectory = setDirIntoMemoryTree(dst.getParent(), false, true);

            // The source subtree is cloned under the destination's last name, and the hashes are
            // reused rather than copied.
            currentDstDirectory.putEntry(thisTreeNode.clone(dst.getLast()));
        }
    }

    /**
     * Resolves the given hash as a blob.
     */
    public <R> BlobWriter.StreamInfo<R> getBlob(Hash hash, ExceptionalFunction<R, InputStream, IOException> callback) throws IOException, NodeNotFoundException, ChecksumMismatchException, WrongNodeTypeException {
        synchronized (methodLock) {
            checkState();

            return new BlobReader(repository.getOptions(), getUnifiedReader()).readStream(hash, callback);
        }

    }


    /**
     * Creates an empty directory at the given path.
     * Overwrites an existing file, if not a dir and marks any directories as deleted which
     * do not yet exist.
     */
    public void putDir(NamePath path) throws IOException {
        synchronized (methodLock) {
            checkState();
            TreeNode node = getCurrentTree().getRoot().getFromTree(path);
            // A blob or a missing entry is replaced by a fresh empty directory; an existing
            // directory is only undeleted, keeping its children.
            if (!(node instanceof TreeNodeDir)) {
                remove(path);
                setDirIntoMemoryTree(path, false, true);
            } else {
                node.setDeleted(false);
            }
        }
    }

    /**
     * Returns the current plain in-memory - may be a lazy loaded or fully loaded - tree hint containing
     * all what the caller has previously done using operations like write, delete, move.
     * Altough this operation does not yield to any peristence layer, it does not imply that the memory tree
     * itself is thread safe. Therefore, a read-only instances is returned. However, state changes to the read-only
     * tree still perform the operations but ignore changes.
     */
    public MergeTree getTree() throws IOException {
        // This check runs outside the lock, so a concurrent destroy can still slip in before the
        // lock is taken.
        checkState();
        synchronized (methodLock) {
            getCurrentTree();
            return currentReadOnly;
        }
    }

    /**
     * Does one of the selected options
     */
    public enum OnCommitOption {
        DiscardOnSuccess,
        Keep
    }

    /**
     * Commits the objects in the index based on the particular head commit (empty for an initial commit).
     * <p>
     * If all operations of this code succeeded locally, the OnCommitOption takes into account, how to deal
     * with the nodes of this stage. The file system resources in the index are still maintained until the stage is destroyed.
     */
    public NodeCommit commit(long creatorInMillis,
                             List<Hash> parents,
                             String message,
                             Hash hierarchicalTree,
                             Hash metaTree,
                             Stage.OnCommitOption postAction) throws IOException {
        // Writes a commit for trees that were already built; no merge happens here and checkState
        // is not called.
        synchronized (methodLock) {

            NodeCommit.Commit c = NodeCommit.Commit.create(creatorInMillis,
                    parents,
                    hierarchicalTree,
                    metaTree,
                    message);
            // The commit must be written before the volume is closed, because getPacks
            // stays empty until close.
            NodeCommit commit = getVolume().writeCommit(c);

            // deregister volume
            getVolume().close();

            List<File> packFiles = new ArrayList<>();
            // rename everything
            for (File file : getVolume().getPacks()) {
                // create directory, if not exists
                File dst = getFanoutFile(new File(repository.getFolder(), "packs"), file.getName());

                // Pack file names are hex hashes; "ab12..." goes to packs/ab/12..., and the name
                // is decoded back into the logged hash.
                Files.move(file, dst, Files.MoveOption.MoveOrDiscard);
                repository.getOptions()
                        .getPackLogger()
                        .addPack(new Hash(Base16.decode(file.getName())), dst.length());
                packFiles.add(dst);
            }

            // Called only once every pack has been moved, so the repository sees the complete set
            // together.
            repository.notifyChanges(packFiles);

            switch (postAction) {
                case DiscardOnSuccess:
                    discard();
                    break;
                case Keep:
                    break;
                default:
                    throw new Panic();
            }

            return commit;
        }
    }

    /**
     * Commits the objects in the index. If the commit was created, the given MergeTree is used to merge
     * the current (and still unchanged) state in a unified way. If the commit could be generated, the
     * cache is also notified of all previously written nodes and packs. Finally, the stage is instantly
     * destroyed to avoid further usage. Nevertheless, the postAction may decide to discard the
     * stage otherwise.
     */

    public NodeCommit commit(long unixTimeInMillis,
                             List<Hash> parents,
                             String message,
                             MergeTree mergeTree,
                             Stage.OnCommitOption postAction) throws IOException {
        this.repository.getOptions().getProfiler().start(Stage.class,"commit(long,List<Hash>,String,MergeTree,OnCommitOption)");
        try {
        // The repository profiler brackets the whole method; every start below is paired with a
        // stop in a finally block.
        synchronized (methodLock) {
            checkState();
            NodeCommit commit;
            this.repository.getOptions().getProfiler().start(getClass(), "->destroy");
            try {
                // The merge tree writes its trees and the commit into this stage's volume.
                commit = mergeTree.commit(getVolume(), unixTimeInMillis, parents, message);
                // Should always be a cache MISS
                this.repository.getOptions().getARC().offer(commit);
                // deregister volume
                getVolume().close();
            } finally {
                this.repository.getOptions().getProfiler().stop();
            }


            this.repository.getOptions().getProfiler().start(getClass(), "->rename");
            List<File> packFiles;
            try {
                packFiles = new ArrayList<>();
                // rename everything
                for (File file : getVolume().getPacks()) {
                    // create directory, if not exists
                    File dst = getFanoutFile(new File(repository.getFolder(), "packs"), file.getName());
                    Files.move(file, dst, Files.MoveOption.MoveOrDiscard);
                    repository.getOptions()
                            .getPackLogger()
                            .addPack(new Hash(Base16.decode(file.getName())), dst.length());
                    packFiles.add(dst);
                }
            } finally {
                this.repository.getOptions().getProfiler().stop();
            }
            repository.notifyChanges(packFiles);

            switch (postAction) {
                case DiscardOnSuccess:
                    discard();
                    break;
                case Keep:
                    break;
                default:
                    throw new Panic();
            }

            return commit;

        }} finally {
            this.repository.getOptions().getProfiler().stop();
        }
    }


    /**
     * Splits the name into a fanout directory made of its first two characters
     * and a file named by the remaining characters.
     */
    static File getFanoutFile(File parent, String name) {
        // Requires the name to have at least two characters; "abcd" maps to parent/ab/cd.
        File fanoutDir = new File(parent, name.substring(0, 2));

        return new File(fanoutDir, name.substring(2));
    }


    /**
     * Saves the changes to the underlying medium (if any).
     */
    public void save() throws IOException {
        synchronized (methodLock) {
            checkState();
            // A tree that was never loaded has no changes, so nothing is written and no volume is
            // allocated.
            if (currentTree != null) {
                Streams.writeFile(fileTree, os -> {
                    JSONObject json = getCurrentTree().toJson();
                    json.write(os);
                    return None.NIL;
                });

                // The tree file is written before the volume is flushed.
                getVolume().flush();
            }
        }
    }

    @Override
    public void destroy() {
        destroy(true);
    }

    /**
     * The stage is never marked destroyed here, so checkState still passes afterwards; only
     * discard sets the flag.
     */
    private void destroy(boolean save) {
        synchronized (methodLock) {
            if (!destroyed) {
                try {
                    try {
                        if (save) {
                            save();
                        }
                    } finally {
                        // The volume is closed even when saving fails; either failure is only
                        // logged, never thrown.
                        if (dstVolume != null) {

                            dstVolume.close();
                        }
                    }
                } catch (Exception e) {
                    LoggerFactory.getLogger(getClass()).warn("failed to destroy: ", e);
                }
            }
        }
    }


    @Override
    protected void finalize() throws Throwable {
        try {
            if (!destroyed) {
                LoggerFactory.getLogger(getClass()).warn("you should destroy the stage, otherwise you may notice data loss");
            }
        } finally {
            super.finalize();
        }
    }

    /**
     * Removes the stage in a hard way. All current objects are stale.
     */
    public void discard() throws IOException {
        repository.getOptions().getProfiler().start(Stage.class,"discard()");
        try {
        synchronized (methodLock) {
            destroyed = true;
            if (dstVolume != null) {
                dstVolume.close();
            }


            // Falls back to Files.delete when File.delete fails, for example on a folder that is
            // not empty.
            if (!allocator.getFolder().delete()) {
                Files.delete(allocator.getFolder());
            }
            // References are cleared so that later getters cannot hand out the closed volume or
            // stale trees.
            dstVolume = null;
            currentTree = null;
            currentReadOnly = null;
            unifiedReader = null;
        }} finally {
            repository.getOptions().getProfiler().stop();
        }
    }

    /**
     * A null hash, such as missing forks or attributes, is skipped.
     */
    private void deletePhysically(Hash hash) throws IOException {
        if (hash == null) {
            return;
        }

        // we will for the first time not check for missing references or what ever
        // and expect that the client knows when to quit

        getVolume().deleteBlob(hash);
    }

    /**
     * Ensures that the parents for the given path exist. It marks new elements as deleted, if creating every or some element for a new empty blob or dir.
     */
    private TreeNodeDir ensureParent(NamePath path, boolean markDeleted, boolean revive) throws IOException {
        // Walks every element except the last and returns the directory that should hold it; an
        // empty path returns the root.
        TreeNodeDir dir = getCurrentTree().getRoot();

        for (int i = 0; i < path.size() - 1; i++) { //not the last element is the file
            Name pe = path.get(i);
            TreeNode entry = dir.getChild(pe);

            // A missing parent gets a new directory, and with markDeleted it is created as a
            // deleted, transient placeholder.
            if (entry == null) {
                entry = new TreeNodeDirEager(pe);
                dir.putEntry(entry);

                if (markDeleted) {
                    entry.setDeleted(true);
                    entry.setState(MergeTree.State.TRANSIENT);
                }

            } else {
                // A blob in the way of a parent is replaced by a new directory, discarding that
                // blob entry.
                if (!(entry instanceof TreeNodeDir)) {
                    entry = new TreeNodeDirEager(pe);
                    dir.putEntry(entry);
                }
            }

            // Runs for new and existing parents alike, so writing below a deleted directory makes
            // it visible again.
            if (revive) {
                entry.setDeleted(false);
            }
            dir = (TreeNodeDir) entry;
        }

        return dir;
    }

    private TreeNodeBlob setBlobIntoMemoryTree(NamePath path, Hash blob, boolean markDeleted, boolean revive) throws IOException {
        TreeNodeDir dirNode = ensureParent(path, markDeleted, revive);

        // Replaces any existing child with the same name in the parent directory.
        TreeNodeBlob blobNode = TreeNodeBlob.createBlob(path.getLast(), blob, null, null);
        dirNode.putEntry(blobNode);
        return blobNode;
    }

    private TreeNodeDir setDirIntoMemoryTree(NamePath path, boolean markDeleted, boolean revive) throws IOException {
        TreeNodeDir dirNode = ensureParent(path, markDeleted, revive);
        if (path.size() == 0) {
            return dirNode;
        }
        TreeNodeDirEager e = new TreeNodeDirEager(path.getLast());
        dirNode.putEntry(e);


        return e;
    }

    /**
     * Returns the node whose stored hashes should be dropped physically, or null when there are
     * none.
     */
    private TreeNode deleteFromMemoryTree(NamePath path) throws IOException {
        TreeNodeDir dir = getCurrentTree().getRoot();

        for (int i = 0; i < path.size() - 1; i++) { //not the last element is the file
            Name pe = path.get(i);


            TreeNode tn = dir.getChild(pe);
            // A missing parent means nothing exists below it; a deleted placeholder entry records
            // the removal and null is returned.
            if (tn == null) {
                // it does not matter if its there or not
                TreeNodeBlob ne = setBlobIntoMemoryTree(path, Hash.createEmpty(repository.getOptions()), true, false);
                ne.setDeleted(true);
                return null;
            } else {
                if (tn instanceof TreeNodeDir) {
                    dir = (TreeNodeDir) tn;
                } else if (tn instanceof TreeNodeBlob && tn.isDeleted()) {
                    // delete us
                    dir.remove(tn.getName());
                    TreeNodeDirEager ne = new TreeNodeDirEager(pe);
                    dir.putEntry(ne);
                    ne.setDeleted(true);
                    dir = ne;
                } else {
                    // A live blob in the middle of the path cannot be descended into.
                    throw new NodeNotFoundException("the path does not exist: " + path + " -> [" + i + "](" + pe + ") is not a directory");
                }
            }
        }

        TreeNode tn = dir.getChild(path.getLast());
        // Records a deleted placeholder with the empty hash; the caller then asks the volume to
        // delete that empty hash.
        if (tn == null) {
            TreeNode ne = setBlobIntoMemoryTree(path, Hash.createEmpty(repository.getOptions()), true, false);
            ne.setDeleted(true);
            return ne;

        }

        // The entry stays in the tree, flagged as deleted, so the deletion itself is recorded.
        dir.markDeleted(path.getLast(), true);
        return tn;

    }

}
