/*
 * Exposes one transaction over a Wiz repository as a data source, keeping every read, write,
 * delete, mkdir and move in a UnionStage that layers a staging area over the commit the
 * transaction started from. Callers reach each operation by asking getAbstraction for an interface
 * type; each returned object forwards to the private *Internal methods or to the owning
 * WIZDataSource. The query object builds DTO rows from the current merged tree, asking the stage
 * and then the committed store for blob sizes. Message, tag and time settings are only stored
 * here; package-level getters hand them out, with null strings turned into empty ones.
 */
package com.brilaro.wiz.connector.datasource;

import com.brilaro.wiz.BlobWriter;
import com.brilaro.wiz.Hash;
import com.brilaro.wiz.NamePath;
import com.brilaro.wiz.Wiz;
import com.brilaro.wiz.exception.NotUniqueException;
import com.brilaro.wiz.node.NodeCommit;
import com.brilaro.wiz.pack.Stage;
import com.brilaro.wiz.pack.UnionStage;
import com.brilaro.wiz.relational.WizDBTransaction;
import com.brilaro.wiz.root.Tag;
import com.brilaro.wiz.tree.MergeTree;
import com.brilaro.wiz.tree.TreeEntryType;

import io.Base16;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.LoggerFactory;

import std.ExceptionalFunction;
import std.Function;
import std.None;
import std.Optional;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DTOBuilder;
import std.datasource.DataSource;
import std.datasource.DataSourceTransaction;
import std.datasource.Iterator;
import std.datasource.abstractions.dao.DTBlobSize;
import std.datasource.abstractions.dao.DTDisplayName;
import std.datasource.abstractions.dao.DTEntryType;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTLastMod;
import std.datasource.abstractions.dao.DTParentId;
import std.datasource.abstractions.dao.DTParentPath;
import std.datasource.abstractions.dao.DTPath;
import std.datasource.abstractions.dao.DTRevision;
import std.datasource.abstractions.dao.DTSnapshot;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;
import std.datasource.abstractions.dao.Snapshot;
import std.datasource.abstractions.ds.DSIdCreate;
import std.datasource.abstractions.ds.DSIdDelete;
import std.datasource.abstractions.ds.DSIdMkDir;
import std.datasource.abstractions.ds.DSIdRead;
import std.datasource.abstractions.ds.DSIdSubSet;
import std.datasource.abstractions.ds.DSIdWrite;
import std.datasource.abstractions.ds.DSPathDelete;
import std.datasource.abstractions.ds.DSPathId;
import std.datasource.abstractions.ds.DSPathMkDir;
import std.datasource.abstractions.ds.DSPathMove;
import std.datasource.abstractions.ds.DSPathRead;
import std.datasource.abstractions.ds.DSPathSubSet;
import std.datasource.abstractions.ds.DSPathWrite;
import std.datasource.abstractions.ds.DSPathWriteFSync;
import std.datasource.abstractions.ds.DSQuery;
import std.datasource.abstractions.ds.DSTransactionCommitHook;
import std.datasource.abstractions.ds.DSTransactionCreateTag;
import std.datasource.abstractions.ds.DSTransactionReverseCommit;
import std.datasource.abstractions.ds.DSTransactionSupportsRollback;
import std.datasource.abstractions.ds.DSTransactionTime;
import std.datasource.abstractions.ds.DSTransactionUpdateMessage;
import std.datasource.cts.Capabilities;
import std.datasource.cts.queries.Queries;
import std.datasource.cts.queries.QueryByFilterId;
import std.datasource.cts.queries.QueryByFilterIdChildren;
import std.datasource.cts.queries.QueryByFilterPath;
import std.datasource.cts.queries.QueryByFilterPathChildren;
import std.datasource.cts.queries.QueryTransactionTags;
import std.datasource.implementations.VFSSubId;
import std.datasource.implementations.VFSSubPath;

/**
 * One transaction, bound to its parent data source, a stage and a starting commit; the abstraction
 * objects below all share the unionStage and the stored message, tag and time fields.
 */
public class WIZTransaction implements DataSourceTransaction {
    /**
     * Declares no body, so it only serves as a marker that getAbstraction can hand out when
     * rollback support is requested.
     */
    private final DSTransactionSupportsRollback mDSTransactionSupportsRollback = new DSTransactionSupportsRollback() {

    };
    /**
     * Has no body, so DSPathId must have no abstract methods; this instance is returned as it
     * stands.
     */
    private final DSPathId mDSPathId = new DSPathId() {

    };
    /**
     * Id-based reads convert the id to a path and share the same read path as mDSPathRead.
     */
    private final DSIdRead mDSIdRead = new DSIdRead() {
        @Override
        public <Res> Result<Res, DSErr> read(Id id, ExceptionalFunction<Result<Res, DSErr>, InputStream, IOException> readJob) {
            return readInternal(id.toPath(), readJob);
        }
    };
    private final DSPathRead mDSPathRead = new DSPathRead() {
        @Override
        public <Res> Result<Res, DSErr> read(Path path, ExceptionalFunction<Result<Res, DSErr>, InputStream, IOException> readJob) {
            return readInternal(path, readJob);
        }
    };
    /**
     * Only records the message; it is read back through getTransactionMessage, which maps an unset
     * message to an empty string.
     */
    private final DSTransactionUpdateMessage mDSTransactionMessage = new DSTransactionUpdateMessage() {
        @Override
        public Result<None, DSErr> setMessage(String msg) {
            mTransactionMessage = msg;
            return Result.none();
        }
    };
    /**
     * A null tag message is stored as an empty string, but the tag name is stored as given;
     * getTransactionTagName covers the null name case.
     */
    private final DSTransactionCreateTag mDSTransactionTag = new DSTransactionCreateTag() {
        @Override
        public Result<None, DSErr> setTag(String tagName, String message) {
            mTransactionTagMessage = message == null ? "" : message;
            mTransactionTagName = tagName;
            return Result.none();
        }
    };
    /**
     * The single write object serves both DSPathWrite and DSPathWriteFSync requests in
     * getAbstraction; it writes through the union stage like the id variant below.
     */
    private final DSPathWriteFSync mDSPathWrite = new DSPathWriteFSync() {
        @Override
        public <Res> Result<Res, DSErr> write(Path path, ExceptionalFunction<Result<Res, DSErr>, OutputStream, IOException> writeJob) {
            return writeInternal(path, writeJob);
        }
    };
    private final DSIdWrite mDSIdWrite = new DSIdWrite() {
        @Override
        public <Res> Result<Res, DSErr> write(Id id, ExceptionalFunction<Result<Res, DSErr>, OutputStream, IOException> writeJob) {
            return writeInternal(id.toPath(), writeJob);
        }
    };
    /**
     * Delete by path and by id both end in deleteInternal, with ids first converted to paths.
     */
    private final DSPathDelete mDSPathDelete = path -> deleteInternal(path);
    private final DSIdDelete mDSIdDelete = id -> deleteInternal(id.toPath());

    /**
     * Directory creation by path goes to createDirectoryInternal, which creates missing ancestors
     * through mkDirs.
     */
    private final DSPathMkDir mDSPathMkDir = path -> createDirectoryInternal(path);
    /**
     * Has no body, so it relies on DSIdMkDir having no abstract methods.
     */
    private final DSIdMkDir mDSIdMkDir = new DSIdMkDir() {
    };

    /**
     * Both paths and the copy options pass unchanged to moveInternal, which decides whether an
     * existing target may be replaced.
     */
    private final DSPathMove mDSPathMove = (path, path2, options) -> moveInternal(path, path2, options);

    /**
     * Answers queries against the current merged tree of this transaction, so staged but
     * uncommitted changes are visible in the results.
     */
    private final DSQuery mDSQuery = new DSQuery() {
        // Built once per transaction and returned as it stands by getCapabilities; it lists the
        // supported query kinds, isolation levels, abstraction types and row projections.
        private final Capabilities mCapabilities = Capabilities.CapabilitiesBuilder.declare()
            .addQuery(Capabilities.Cap.guaranteed(Queries.getMaster(QueryByFilterId.class)))
            .addQuery(Capabilities.Cap.guaranteed(Queries.getMaster(QueryByFilterIdChildren.class)))
            .addQuery(Capabilities.Cap.guaranteed(Queries.getMaster(QueryByFilterPath.class)))
            .addQuery(Capabilities.Cap.guaranteed(Queries.getMaster(QueryByFilterPathChildren.class)))
            .addQuery(Capabilities.Cap.guaranteed(Queries.getMaster(QueryTransactionTags.class)))

            .addIsolation(Capabilities.Cap.guaranteed(DataSource.IsolationLevel.None))
            .addIsolation(Capabilities.Cap.guaranteed(DataSource.IsolationLevel.Best))
            .addIsolation(Capabilities.Cap.guaranteed(DataSource.IsolationLevel.MVCC))
            .addIsolation(Capabilities.Cap.guaranteed(DataSource.IsolationLevel.RepeatableRead))
            .addIsolation(Capabilities.Cap.guaranteed(DataSource.IsolationLevel.Serializable))

            .addAbstraction(Capabilities.Cap.guaranteed(DSPathRead.class))
            .addAbstraction(Capabilities.Cap.guaranteed(DSPathMkDir.class))
            .addAbstraction(Capabilities.Cap.guaranteed(DSPathDelete.class))
            .addAbstraction(Capabilities.Cap.guaranteed(DSPathId.class))
            .addAbstraction(Capabilities.Cap.guaranteed(DSPathWrite.class))
            .addAbstraction(Capabilities.Cap.guaranteed(DSPathWriteFSync.class))
            .addAbstraction(Capabilities.Cap.guaranteed(DSIdCreate.class))
            .addAbstraction(Capabilities.Cap.guaranteed(DSIdRead.class))
            .addAbstraction(Capabilities.Cap.guaranteed(DSIdWrite.class))
            .addAbstraction(Capabilities.Cap.guaranteed(DSIdDelete.class))
            .addAbstraction(Capabilities.Cap.guaranteed(DSIdMkDir.class))
            .addAbstraction(Capabilities.Cap.guaranteed(DSPathMove.class))
            .addAbstraction(Capabilities.Cap.guaranteed(DSTransactionReverseCommit.class))
            .addAbstraction(Capabilities.Cap.guaranteed(DSTransactionCommitHook.class))
            .addAbstraction(Capabilities.Cap.guaranteed(DSTransactionCreateTag.class))
            .addAbstraction(Capabilities.Cap.guaranteed(DSTransactionUpdateMessage.class))
            .addAbstraction(Capabilities.Cap.guaranteed(DSTransactionSupportsRollback.class))
            .addAbstraction(Capabilities.Cap.guaranteed(DSWizDB.class))


            .addProjection(Capabilities.Cap.guaranteed(DTId.class))
            .addProjection(Capabilities.Cap.guaranteed(DTParentId.class))
            .addProjection(Capabilities.Cap.guaranteed(DTPath.class))
            .addProjection(Capabilities.Cap.guaranteed(DTParentPath.class))
            .addProjection(Capabilities.Cap.guaranteed(DTEntryType.class))
            .addProjection(Capabilities.Cap.guaranteed(DTRevision.class))
            .addProjection(Capabilities.Cap.guaranteed(DTDisplayName.class))
            .addProjection(Capabilities.Cap.guaranteed(DTBlobSize.class))
            .addProjection(Capabilities.Cap.guaranteed(DTLastMod.class))

            .create();

        @Override
        public Result<Capabilities, DSErr> getCapabilities() {
            return Result.ok(mCapabilities);
        }

        // A missing node and a node marked deleted are both treated as absent, so staged deletions
        // hide committed entries.
        private boolean isNil(MergeTree.TreeNode n) {
            return n == null || n.isDeleted();
        }

        private <T> Iterator<T> iteratorFrom(List<T> list) {
            return DS.iteratorFrom(list);
        }

        // Tries each known query kind in a fixed order and serves the first one that matches; a
        // query matching none gets an invalidQuery error, and any exception thrown along the way
        // becomes a DSErr.
        @Override
        public <T> Result<T, DSErr> withEntries(Query query, Function<Result<T, DSErr>, Iterator<DTO>> withIterator) {
            try {
                Optional<QueryByFilterId.QueryByFilterIdAccess> filterById = Queries.getMaster(QueryByFilterId.class).apply(query);
                if (filterById.isPresent()) {
                    // Resolves the id through its path in the merged tree, so a lookup for a
                    // single entry yields at most one row.
                    MergeTree.TreeNode n = getCurrentTree().getRoot().getFromTree(NamePath.fromPath(filterById.get().getId().toPath()));
                    // An id with no structural parent, such as the root, is reported as not found
                    // just like a missing entry, because the row needs a parent id.
                    if (isNil(n) || !filterById.get().getId().getStructuralParent().isPresent()) {
                        return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound, filterById.get().getId().toString()));
                    }
                    DTParentId parentId = new DTParentId(filterById.get().getId().getStructuralParent().get());

                    return withIterator.apply(
                        iteratorFrom(wrap(parentId, new DTParentPath(parentId.getValue().toPath()), query.getProjection(), n))
                    );
                }
                // Same as the id lookup but keyed by path; the parent id is built from the parent
                // path and the data source id.
                Optional<QueryByFilterPath.QueryByFilterPathAccess> filterByPath = Queries.getMaster(QueryByFilterPath.class).apply(query);
                if (filterByPath.isPresent()) {
                    MergeTree.TreeNode n = getCurrentTree().getRoot().getFromTree(NamePath.fromPath(filterByPath.get().getPath()));
                    if (isNil(n) || !filterByPath.get().getPath().getParent().isPresent()) {
                        return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound, filterByPath.get().getPath().toString()));
                    }
                    Path path = filterByPath.get().getPath();
                    Path parentPath = path.getParent().get();
                    // Here parent is still the WIZTransaction field, since the local parent
                    // variables of the later branches are not in scope.
                    DTParentId parentId = new DTParentId(Id.create(parent.getId(), parentPath));
                    return withIterator.apply(
                        iteratorFrom(wrap(parentId, new DTParentPath(parentPath), query.getProjection(), n))
                    );
                }

                // Lists the children of the entry with the given id; a missing parent or one that
                // is not a directory gives an empty iterator, not an error.
                Optional<QueryByFilterIdChildren.QueryByFilterIdChildrenAccess> filterByIdChildren = Queries.getMaster(QueryByFilterIdChildren.class).apply(query);
                if (filterByIdChildren.isPresent()) {
                    Id parentId = filterByIdChildren.get().getParentId();
                    MergeTree.TreeNode parent = getCurrentTree().getRoot().getFromTree(NamePath.fromPath(parentId.toPath()));
                    if (isNil(parent) || parent.getType() != TreeEntryType.Tree) {
                        return withIterator.apply(DS.iteratorFrom(Collections.<DTO>emptyList()));
                    }
                    return withIterator.apply(
                        iteratorFrom(wrap(new DTParentId(parentId), new DTParentPath(parentId.toPath()), query.getProjection(), ((MergeTree.TreeNodeDir) parent).getChildren()))
                    );
                }

                // Path-based child listing; it behaves like the id variant, with the parent id
                // derived from the path.
                Optional<QueryByFilterPathChildren.QueryByFilterPathChildrenAccess> filterByPathChildren = Queries.getMaster(QueryByFilterPathChildren.class).apply(query);
                if (filterByPathChildren.isPresent()) {
                    Path path = filterByPathChildren.get().getParentPath();
                    MergeTree.TreeNode parent = getCurrentTree().getRoot().getFromTree(NamePath.fromPath(path));
                    if (isNil(parent) || parent.getType() != TreeEntryType.Tree) {
                        return withIterator.apply(DS.iteratorFrom(Collections.<DTO>emptyList()));
                    }
                    // The qualified form is needed because the local variable parent, a tree node,
                    // shadows the data source field in this block.
                    DTParentId parentId = new DTParentId(Id.create(WIZTransaction.this.parent.getId(), path));

                    return withIterator.apply(
                        iteratorFrom(wrap(parentId, new DTParentPath(path), query.getProjection(), ((MergeTree.TreeNodeDir) parent).getChildren()))
                    );
                }

                // Tag listing ignores the tree entirely; any error from listSnapshotTags is passed
                // through with its type recast.
                if (Queries.getMaster(QueryTransactionTags.class).apply(query).isPresent()) {
                    Result<Iterator<DTO>, DSErr> res = listSnapshotTags();
                    if (res.isOk()) {
                        return withIterator.apply(res.get());
                    } else {
                        return Result.castErr(res);
                    }
                }
                return Result.err(DSErr.invalidQuery(query));
            } catch (Exception e) {
                return Result.err(DSErr.auto(e));
            }
        }

        // Varargs form used for single-node lookups; it turns the nodes into a list and delegates
        // to the list form.
        private List<DTO> wrap(DTParentId parentId, DTParentPath parentPath, DSQuery.Projection projection, MergeTree.TreeNode... nodes) throws IOException {
            return wrap(parentId, parentPath, projection, std.Collections.list(nodes));
        }

        // Turns nodes into rows, skipping deleted ones, so a directory with three children of
        // which one is deleted yields two rows.
        private List<DTO> wrap(DTParentId parentId, DTParentPath parentPath, DSQuery.Projection projection, List<MergeTree.TreeNode> nodes) throws IOException {
            List<DTO> res = new ArrayList<>(nodes.size());
            for (int i = 0; i < nodes.size(); i++) {
                MergeTree.TreeNode node = nodes.get(i);
                if (!node.isDeleted()) {
                    res.add(wrapNode(parentId, parentPath, projection, node));
                }
            }

            return res;
        }

        // Builds one row for a node; its id and path are the parent's id and path with the node
        // name appended as a child.
        private DTO wrapNode(DTParentId parentId, DTParentPath parentPath, DSQuery.Projection projection, MergeTree.TreeNode node) throws IOException {
            DTOBuilder b = DTOBuilder.define(parent.getId());
            b.put(DTId.class, new DTId(Id.createChild(parentId.getValue(), node.getName().toString())));
            b.put(DTParentId.class, parentId);
            b.put(DTPath.class, new DTPath(Path.createChild(parentPath.getValue(), node.getName().toString())));
            b.put(DTParentPath.class, parentPath);
            b.put(DTLastMod.class, new DTLastMod(0L));
            b.put(DTRevision.class, new DTRevision(node.getRevision()));
            // Blob nodes become regular entries and every other node becomes a directory entry.
            if (node instanceof MergeTree.TreeNodeBlob) {
                b.put(DTEntryType.class, new DTEntryType(DTEntryType.EntryType.Regular));
                MergeTree.TreeNodeBlob blobTreeNode = (MergeTree.TreeNodeBlob) node;
                // The blob size is only looked up when the projection is empty, meaning all
                // fields, or names DTBlobSize explicitly, which avoids store lookups for callers
                // that do not need it.
                if (projection.getProjections().isEmpty() || projection.getProjections().contains(DTBlobSize.class)) {
                    // staged blobs first, then the committed ones
                    Long size = stage.getBlobSize(blobTreeNode.getBlob());
                    if (size == null) {
                        size = getWiz().getReader().getBlobSize(blobTreeNode.getBlob());
                    }

                    // A blob found in neither the stage nor the committed store is reported with
                    // size 0 instead of failing the row.
                    if (size == null) {
                        size = 0L;
                    }

                    b.put(DTBlobSize.class, new DTBlobSize(size));
                }
            } else {
                b.put(DTEntryType.class, new DTEntryType(DTEntryType.EntryType.Directory));
            }
            b.put(DTDisplayName.class, new DTDisplayName(node.getName().toString()));
            b.put(DTLastMod.class, new DTLastMod(unionStage.getBaseTimestamp()));
            return b.create();
        }
    };
    /**
     * Moves the parent's head to an existing commit; the snapshot id is parsed as hexadecimal into
     * a hash and checked against the store before anything changes.
     */
    private final DSTransactionReverseCommit mDSTransactionReverseCommit = new DSTransactionReverseCommit() {
        @Override
        public Result<None, DSErr> reverseCommit(Snapshot commitId) {
            try {
                Hash hash = new Hash(Base16.decode(commitId.getId()));
                NodeCommit.Commit commit = getWiz().getReader().getCommit(hash);
                if (commit == null) {
                    return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound, "commit '" + commitId.getId() + "' not found"));
                }
                // Head is only updated after the commit lookup succeeds, so an unknown id leaves
                // the head untouched; listeners are then told using the snapshot's own fields.
                getWiz().setHead(parent.getHeadName(), hash);
                parent.notifyCommit(commitId.getId(), commitId.getName(), commitId.getTimestamp(), commitId.getMessage(), commitId.getKind());
                return Result.none();
            } catch (IOException e) {
                return Result.err(DSErr.auto(e));
            }

        }
    };
    /**
     * Hooks are registered on the parent data source, not on this transaction, so they are held by
     * the parent.
     */
    private final DSTransactionCommitHook mDSTransactionCommitHook = new DSTransactionCommitHook() {
        @Override
        public Result<None, DSErr> add(CommitHook commitHook) {
            parent.addCommitHook(commitHook);
            return Result.none();
        }
    };
    /**
     * Owning data source; supplies the Wiz repository, the data source id, the head name and
     * commit notifications.
     */
    private final WIZDataSource parent;
    /**
     * Merged view of the stage over the starting commit; every tree read and change of this
     * transaction goes through it.
     */
    private final UnionStage unionStage;
    /**
     * Staging area; also consulted directly for sizes of blobs written in this transaction.
     */
    private final Stage stage;
    private String mTransactionMessage;
    private String mTransactionTagMessage;
    private String mTransactionTagName;
    /**
     * Created on first DSWizDB request and cached for later ones.
     */
    private DSWizDB wizDB;
    /**
     * Null until DSTransactionTime.setTime is called; getTransactionTime returns it as is, null
     * included.
     */
    private Long overriddenTransactionTime;

    WIZTransaction(WIZDataSource parent, Stage stage, NodeCommit.Commit fromCommit) throws IOException {
        this.parent = parent;
        this.stage = stage;
        // The union stage overlays the stage on fromCommit's tree using the hierarchical tree
        // kind.
        this.unionStage = new UnionStage(stage, fromCommit, NodeCommit.TreeKind.HIERARCHICAL);
    }

    String getTransactionMessage() {
        return mTransactionMessage == null ? "" : mTransactionMessage;
    }

    String getTransactionTagName() {
        return mTransactionTagName == null ? "" : mTransactionTagName;
    }

    String getTransactionTagMessage() {
        return mTransactionTagMessage == null ? "" : mTransactionTagMessage;
    }

    Long getTransactionTime() {
        return overriddenTransactionTime;
    }

    /**
     * True when the union stage reports changes relative to the starting commit.
     */
    public boolean hasModifications() {
        return unionStage.isModified();
    }

    /**
     * Matches the requested interface by identity, so subclasses or sub-interfaces of these types
     * are not found and fall through to invalidAbstraction.
     */
    @Override
    public <T> Result<T, DSErr> getAbstraction(Class<T> aClass) {
        if (aClass == DSQuery.class) {
            return Result.ok((T) mDSQuery);
        }
        if (aClass == DSPathRead.class) {
            return Result.ok((T) mDSPathRead);
        }
        if (aClass == DSIdRead.class) {
            return Result.ok((T) mDSIdRead);
        }
        if (aClass == DSTransactionUpdateMessage.class) {
            return Result.ok((T) mDSTransactionMessage);
        }
        if (aClass == DSTransactionCreateTag.class) {
            return Result.ok((T) mDSTransactionTag);
        }
        if (aClass == DSTransactionSupportsRollback.class) {
            return Result.ok((T) mDSTransactionSupportsRollback);
        }
        if (aClass == DSPathWrite.class) {
            return Result.ok((T) mDSPathWrite);
        }
        if (aClass == DSPathWriteFSync.class) {
            return Result.ok((T) mDSPathWrite);
        }
        if (aClass == DSIdWrite.class) {
            return Result.ok((T) mDSIdWrite);
        }
        if (aClass == DSPathId.class) {
            return Result.ok((T) mDSPathId);
        }
        if (aClass == DSPathDelete.class) {
            return Result.ok((T) mDSPathDelete);
        }
        if (aClass == DSIdDelete.class) {
            return Result.ok((T) mDSIdDelete);
        }
        if (aClass == DSPathMkDir.class) {
            return Result.ok((T) mDSPathMkDir);
        }
        if (aClass == DSIdMkDir.class) {
            return Result.ok((T) mDSIdMkDir);
        }
        if (aClass == DSPathMove.class) {
            return Result.ok((T) mDSPathMove);
        }
        if (aClass == DSTransactionReverseCommit.class) {
            return Result.ok((T) mDSTransactionReverseCommit);
        }
        if (aClass == DSTransactionCommitHook.class) {
            return Result.ok((T) mDSTransactionCommitHook);
        }
        // Each subset request builds new VFS wrappers; the path is turned into an id under the
        // data source id, then wrapped as an id subset and a path subset.
        if (aClass == DSPathSubSet.class) {
            return Result.ok((T) new DSPathSubSet() {
                @Override
                public Result<DataSource, DSErr> subset(String name, Path path) {
                    // This parent is still the data source field, because the local parent on the
                    // next line is not yet in scope.
                    Id id = path.toId(parent.getId());
                    VFSSubId parent = new VFSSubId(name, WIZTransaction.this.parent, id);
                    VFSSubPath sub = new VFSSubPath(name, parent, path);
                    return Result.ok(sub);
                }
            });
        }
        if (aClass == DSIdSubSet.class) {
            return Result.ok((T) new DSIdSubSet() {
                @Override
                public Result<DataSource, DSErr> subset(String name, Id id) {
                    VFSSubId parent = new VFSSubId(name, WIZTransaction.this.parent, id);
                    VFSSubPath sub = new VFSSubPath(name, parent, id.toPath());
                    return Result.ok(sub);
                }
            });
        }
        if (aClass == DSTransactionTime.class) {
            return Result.ok((T) new DSTransactionTime() {
                @Override
                public Result<None, DSErr> setTime(long epochMillis) {
                    overriddenTransactionTime = epochMillis;
                    return Result.none();
                }
            });
        }
        // Created lazily from the union stage; if creation fails, wizDB stays null, so the next
        // request tries again.
        if (aClass == DSWizDB.class) {
            if (wizDB == null) {
                try {
                    WizDBTransaction t = WizDBTransaction.create(unionStage);
                    wizDB = () -> t;
                } catch (IOException e) {
                    return Result.err(DSErr.auto(e));
                }
            }
            return Result.ok((T) wizDB);
        }
        return Result.err(DSErr.invalidAbstraction(aClass));
    }

    /**
     * Package-level access to the merged tree for the owning data source.
     */
    MergeTree getTree() throws IOException {
        return getCurrentTree();
    }


    private MergeTree getCurrentTree() throws IOException {
        return unionStage.getCurrentTree();
    }

    /**
     * A null stream info from the union stage means no blob exists at the path, which is reported
     * as ResourceNotFound; otherwise the read job's own result is returned.
     */
    private <Res> Result<Res, DSErr> readInternal(Path path, ExceptionalFunction<Result<Res, DSErr>, InputStream, IOException> readJob) {
        try {
            BlobWriter.StreamInfo res = unionStage.read(NamePath.fromPath(path), readJob);
            if (res == null) {
                return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound, "a blob named '" + path + "' has not been found"));
            }

            // The stream info carries whatever the read job returned, which is the job's Result,
            // hence the unchecked cast.
            return (Result<Res, DSErr>) res.getValue();
        } catch (IOException e) {
            return Result.err(DSErr.auto(e));
        }
    }

    /**
     * Unlike reads, there is no not-found case here: the union stage creates the blob and the
     * write job's result is returned.
     */
    private <Res> Result<Res, DSErr> writeInternal(Path path, ExceptionalFunction<Result<Res, DSErr>, OutputStream, IOException> writeJob) {
        try {
            BlobWriter.StreamInfo info = unionStage.write(NamePath.fromPath(path), writeJob);
            return (Result<Res, DSErr>) info.getValue();

        } catch (IOException e) {
            return Result.err(DSErr.auto(e));
        }
    }

    /**
     * Deletion is staged in the union stage; only an IOException turns into an error.
     */
    private Result<None, DSErr> deleteInternal(Path path) {
        try {
            unionStage.delete(NamePath.fromPath(path));
            return Result.none();

        } catch (IOException e) {
            return Result.err(DSErr.auto(e));
        }

    }

    private Result<None, DSErr> createDirectoryInternal(Path path) {
        try {
            unionStage.mkDirs(NamePath.fromPath(path));
            return Result.none();
        } catch (IOException e) {
            return Result.err(DSErr.auto(e));
        }
    }

    /**
     * Replacing is allowed only when exactly one option is given and it is ReplaceExisting; with
     * no options, or with ReplaceExisting plus another option, replace is false.
     */
    private Result<None, DSErr> moveInternal(Path path, Path path2, DSPathMove.CopyOption... copyOptions) {
        try {

            boolean replace = copyOptions.length == 1 && copyOptions[0] == DSPathMove.StandardCopyOption.ReplaceExisting;
            unionStage.move(NamePath.fromPath(path), NamePath.fromPath(path2), replace);
            return Result.none();
        } catch (NotUniqueException e) {
            return Result.err(new DSErr(DSErr.DSErrType.NotUnique));
        } catch (IOException e) {
            return Result.err(DSErr.auto(e));
        }
    }

    private Wiz getWiz() {
        return parent.getWiz();
    }


    /**
     * Builds one snapshot row per repository tag, using the tagged commit's time as the snapshot
     * time.
     */
    private Result<Iterator<DTO>, DSErr> listSnapshotTags() {
        try {
            // All tags are loaded before any commit is read, so a failure reading the tag list or
            // any single tag fails the whole listing.
            List<String> names = getWiz().getTags();
            List<Tag> tags = new ArrayList<>(names.size());
            for (String name : names) {
                Tag tag = getWiz().getTag(name);
                tags.add(tag);
            }
            List<DTO> snapshots = new ArrayList<>(tags.size());
            for (Tag c : tags) {
                try {
                    NodeCommit.Commit commit = getWiz().getReader().getCommit(c.getCommit());
                    // Tags pointing to commits missing from the store are skipped instead of
                    // failing the listing.
                    if (commit == null) {
                        continue;
                    }
                    snapshots.add(
                        DTOBuilder.define(parent.getId())
                            .put(DTSnapshot.class, new DTSnapshot(Snapshot.create(c.getCommit().toString(), c.getName(), c.getMessage(), commit.getTime(), Snapshot.SnapshotKind.Tag)))
                            .create()
                    );

                } catch (IOException e) {
                    // A read error for one tag's commit is logged and that tag is left out, so the
                    // rest are still returned.
                    LoggerFactory.getLogger(getClass()).error("failed to load root: ", e);
                }
            }
            return Result.ok(DS.iteratorFrom(snapshots));
        } catch (IOException e) {
            return Result.err(DSErr.auto(e));
        }
    }
}
