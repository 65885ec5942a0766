package com.brilaro.wiz.pack;

import com.brilaro.wiz.BlobWriter;
import com.brilaro.wiz.Hash;
import com.brilaro.wiz.NamePath;
import com.brilaro.wiz.Node;
import com.brilaro.wiz.node.NodeCommit;
import com.brilaro.wiz.tree.MergeTree;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.slf4j.LoggerFactory;

import std.ExceptionalFunction;
import std.Panic;

/**
 * UnionStage provides a convenient way to work on a particular Stage by
 * reading all of the trees stateless and commits with automatic tree merges.
 * For example, a stage may hold a HierarchicalTree as well as a RelationalTree.
 * Reading is based on the Last-Modified-Wins rule. So, if the parent is modified after the
 * child, still only the parent and all of its children are visible.
 * Writing may also touch all of these things, but are not committed. Writing basically
 * forwards to the backing stage by not remembering the state.
 * <p>
 * Transitive move operations however, are totally harmless.
 * <p>
 * Note, that this is not a thread safe operation. You are not allowed to change the base commit clone.
 * If you want to persist the stuff in the staging area, just call save manually.
 */
public class UnionStage {
    /**
     * Is merged on demand with the current staging area tree.
     * Usually, the stage is just a buffer of memory.
     * The currentTree is vital for every operation
     */
    private final MergeTree currentTree;


    /**
     * Every write, delete and mkdir goes straight to this stage; the union only tracks when a
     * merge is due.
     */
    private final Stage stage;

    private final long baseTimestamp;
    /**
     * Updated on every merge of the stage tree and otherwise equal to baseTimestamp.
     */
    private long lastModTimestamp;

    /**
     * Set once anything has been changed through this union.
     */
    private boolean modified;

    /**
     * Set by each modifying call, so the merge runs lazily on the next getCurrentTree.
     */
    private boolean needTreeMerge;

    /**
     * Creates a new union stage, based on a stage which has not been committed yet.
     * However, it does not mean, that no commits are incorporated. There may also be a selection of
     * multiple commits, but those where stored somehow for the current stage object.
     *
     * @param lastCommit may totally be empty (actually empty on an empty repository)
     */
    public UnionStage(Stage stage, NodeCommit.Commit lastCommit, NodeCommit.TreeKind treeKind) throws IOException {
        this.stage = stage;

        switch (treeKind) {
            case HIERARCHICAL:
                // A commit without a tree of the requested kind starts from an empty tree, just
                // like a missing commit.
                if (lastCommit != null && lastCommit.getTree() != null) {
                    currentTree = MergeTree.load(stage.getRepository().getReader(), lastCommit, treeKind);
                } else {
                    currentTree = MergeTree.createEmpty();
                }
                break;
            case RELATIONAL:
                if (lastCommit != null && lastCommit.getRelationalTree() != null) {
                    currentTree = MergeTree.load(stage.getRepository().getReader(), lastCommit, treeKind);
                } else {
                    currentTree = MergeTree.createEmpty();
                }
                break;
            default:
                throw new Panic();
        }
        // Without a commit, construction time serves as the base time.
        baseTimestamp = lastCommit != null ? lastCommit.getTime() : System.currentTimeMillis();
        lastModTimestamp = baseTimestamp;
        needTreeMerge = true;
    }

    /**
     * Returns true if at least one file has been changed.
     */
    public boolean isModified() {
        return modified;
    }

    /**
     * Returns the current tree, which inherits all changes from the
     * underlying last commit as well as the current stage changes.
     * Centralizing the mechanics here, simply avoids a lot of merges and easifies everything.
     * If a merge was needed, it is merged in immediately.
     */
    public MergeTree getCurrentTree() throws IOException {
        if (needTreeMerge) {
            mergeStageTreeIntoCurrentTree();
        }
        return currentTree;
    }


    private void mergeStageTreeIntoCurrentTree() throws IOException {
        MergeTree stageTree = stage.getTree();
        // Merges the whole stage tree each time, not only the latest change.
        currentTree.getRoot().mergeTree(stageTree.getRoot());
        needTreeMerge = false;

        lastModTimestamp = System.currentTimeMillis();
    }

    /**
     * Flags the union as changed, which also schedules the merge; delete counts as a change even
     * if nothing was at the path.
     */
    private void modified() {
        needTreeMerge = true;
        modified = true;

    }

    public long getBaseTimestamp() {
        return baseTimestamp;
    }

    /**
     * Writes a new stream to the path, ensuring to remove an existing file (if any).
     * A change in the union is not instantly visible in the stage. However, a commit
     * will operate on this.
     */
    public <R> BlobWriter.StreamInfo<R> write(NamePath path, ExceptionalFunction<R, OutputStream, IOException> writeFun) throws IOException {
        modified();
        return stage.putBlob(path, writeFun);
    }

    /**
     * Removes the entire file or directory.
     */
    public void delete(NamePath path) throws IOException {
        modified();
        stage.remove(path);
    }

    /**
     * Ensuring to create the given subpath if necessary
     */
    public void mkDirs(NamePath path) throws IOException {
        modified();
        stage.putDir(path);
    }

    /**
     * The moving of blobs has to merge the stage state with the current one.
     * Stale references to trees would immediately lead to false results later.
     * However, this operation do not perform an actual merge on the underlying tree
     * but rather learn the knowledge of the changes. A simple one, which would
     * not be affected by a commit, would be a simple rename or move. All other
     * things would make a stronger run of knowledge necessary, like single
     * add/remove or add+rm_over_all_parts_of_src for a move.
     */
    public void move(NamePath src, NamePath dst, boolean overwrite) throws IOException {
        // Passes the merged tree, so the source may be an entry staged earlier through this union.
        stage.move(getCurrentTree(), src, dst, overwrite);
        modified();
        // Merges right away so that the moved entries show up in the current tree without waiting
        // for a lazy merge.
        mergeStageTreeIntoCurrentTree();
    }

    /**
     * A file can be read from the union of the underlying last commit and the current
     * staging area.
     */
    public <R> BlobWriter.StreamInfo<R> read(NamePath path, ExceptionalFunction<R, InputStream, IOException> readFun) throws IOException {
        // we first go for the stage
        Hash stageHash = stage.getBlobHash(path);
        // A staged hash takes precedence; a deleted stage entry can still return a hash here.
        if (stageHash != null) {
            return stage.getBlob(stageHash, readFun);
        }
        // nothing there, now go for the underlying tree

        MergeTree.TreeNode tn = getCurrentTree().getRoot().getFromTree(path);
        MergeTree.TreeNodeBlob blob;
        if (tn == null) {
            return null;
        }

        if (!(tn instanceof MergeTree.TreeNodeBlob)) {
            LoggerFactory.getLogger(UnionStage.class).warn("tried to read the directory '{}' as a blob", path);
            return null;
        }
        blob = (MergeTree.TreeNodeBlob) tn;

        Hash blobHash = blob.getBlob();
        // Resolved from either the stage or the repository, so a blob that exists only in the stage
        // is found as well.
        BlobWriter.StreamInfo<R> res = stage.getBlob(blobHash, readFun);
        if (res == null) {
            LoggerFactory.getLogger(UnionStage.class).warn("tried to read a known entry '{}' which refers to the missing blob '{}'", path, blobHash);

        }
        return res;

    }

    /**
     * Reads a blob by its hash, resolved from either the stage or the repository.
     * It can be used to read diverse blob information aside from
     * the currently staged and resolved blobs. This may be necessary, if a blob node implies size or
     * forks for example or if the nodes should be dumped for whatever reason.
     */
    public <R> BlobWriter.StreamInfo<R> read(Hash blob, ExceptionalFunction<R, InputStream, IOException> readFun) throws IOException {
        // Uses the unified reader, so both staged and repository blobs can be resolved.
        return stage.getBlob(blob, readFun);
    }

    /**
     * Resolves the given hash in an node instance.
     * This is a non-resolved stateless operation.
     * Returns null if not available either in the stage area or globally.
     */
    public Node getNode(Hash hash) throws IOException {
        // Returns null when the hash is found neither in the stage nor in the repository.
        return stage.getUnifiedReader().readNode(hash);
    }


}
