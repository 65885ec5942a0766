/*
 * Exposes a Picasa node, or the children of a folder node, as a cursor of DTO records for the
 * generic datasource layer. The iterator kind picks the mode: Self and SelfRoot yield the single
 * node, while Children fetches the folder's child list on first need and caches it. The position
 * starts at -1, so getCurrent fails with NoData until move has placed the cursor. nodeAsDTO turns
 * each node into a record with its encoded path, id, parent id, timestamps and photo metadata.
 * toJSon and fromJson persist the iterator state, and revalidate rebuilds it when the queried node
 * has a newer modification time.
 */
package de.brilaro.ds.picasa;

import com.brilaro.wdg.MetaTags;
import com.brilaro.wdg.ds.DTTypedExif;

import de.brilaro.core.json.JSONException;
import de.brilaro.core.json.JSONObject;
import de.brilaro.picasa.File;
import de.brilaro.picasa.Folder;
import de.brilaro.picasa.MetaData;
import de.brilaro.picasa.Node;
import de.brilaro.picasa.NodeList;
import de.brilaro.picasa.PicasaErr;
import de.brilaro.picasa.Session;

import std.Optional;
import std.Panic;
import std.Result;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DTOBuilder;
import std.datasource.Iterator;
import std.datasource.abstractions.dao.DTBlobSize;
import std.datasource.abstractions.dao.DTCreatedAt;
import std.datasource.abstractions.dao.DTDisplayName;
import std.datasource.abstractions.dao.DTEntryType;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTLastMod;
import std.datasource.abstractions.dao.DTParentId;
import std.datasource.abstractions.dao.DTPath;
import std.datasource.abstractions.dao.DTPixelRotatedDimension;
import std.datasource.abstractions.dao.DTRevision;
import std.datasource.abstractions.dao.DTTakenAt;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;

class NodeListIterator implements Iterator<DTO> {
    private final Node mNode; // may be null
    private final IteratorKind mKind;
    private NodeList mChildren; // may be null
    /**
     * -1 means before the first element; after a successful move it is a zero-based index into the
     * children, or 0 for the single-node kinds.
     */
    private long mChildrenPosition = -1;
    private Session mSession;
    // The iterator is bound to a specific query, identifying a specific node (or children collection).
    // If the query fails, an error is returned
    private String mQuery;
    // The iterator is revalidated using lastMod
    private long mLastModified;
    private Node.NodeKind mNodeKind;
    private String mNodeId;

    /**
     * Takes session, query, timestamp, kind and id from the node, so node must not be null here;
     * the children stay unfetched.
     */
    NodeListIterator(Node node, IteratorKind kind) {
        mNode = node;
        mKind = kind;
        mSession = node.getSession();
        mQuery = node.getQuery();
        mLastModified = node.getLastModifiedAt();
        mNodeKind = node.getKind();
        mNodeId = node.getId();

    }

    /**
     * Restores given state but always resets the position to -1, so a restored or revalidated
     * iterator must be moved again before reading.
     */
    NodeListIterator(Node node,
                     IteratorKind kind,
                     NodeList children,
                     Session session,
                     String query,
                     long lastModified,
                     Node.NodeKind nodeKind,
                     String nodeId) {
        mNode = node;
        mKind = kind;
        mChildren = children;
        mChildrenPosition = -1;
        mSession = session;
        mQuery = query;
        mLastModified = lastModified;
        mNodeKind = nodeKind;
        mNodeId = nodeId;
    }

    /**
     * Only the Children kind has a child list; the Self kinds panic. mNode is cast to Folder. A
     * failed fetch leaves mChildren null, so the next call tries again.
     */
    private Result<NodeList, DSErr> getChildren() {
        if (mKind == null) {
            return Result.err(new DSErr(DSErr.DSErrType.NoData));
        }

        switch (mKind) {
            case Self:
            case SelfRoot:
                throw new Panic();
            case Children:
                if (mChildren == null) {
                    Result<NodeList, PicasaErr> r = ((Folder) mNode).getChildren();
                    if (r.isOk()) {
                        mChildren = r.get();
                        return Result.ok(mChildren);
                    } else {
                        return Result.castErr(DataSourcePicasa.mapErr(r));
                    }
                } else {
                    return Result.ok(mChildren);
                }
            default:
                throw new Panic();
        }
    }

    /**
     * A null kind reports 0 and the Self kinds report 1. Children report the list size, which may
     * trigger the first fetch.
     */
    @Override
    public Result<Long, DSErr> getSizeHint() {
        if (mKind == null) {
            return Result.ok(0L);
        }

        switch (mKind) {
            case Self:
            case SelfRoot:
                return Result.ok(1L);
            case Children:
                return getChildren().ifOk((NodeList nodeList) -> Result.ok((long) nodeList.getSize()));
            default:
                throw new Panic();
        }
    }

    @Override
    public Result<DTO, DSErr> getCurrent() {
        if (mKind == null || mChildrenPosition == -1) {
            return Result.err(new DSErr(DSErr.DSErrType.NoData));
        }

        switch (mKind) {
            case Self:
            case SelfRoot:
                // A null parent id makes nodeAsDTO derive the parent itself.
                return nodeAsDTO(mNode, null, mKind);
            case Children:
                Result<NodeList, DSErr> r = getChildren();
                if (r.hasErr()) {
                    return Result.castErr(r);
                }
                NodeList nodeList = r.get();

                // The children's parent id is this iterator's node id, so each child record points
                // at the folder being listed.
                Result<Node, DSErr> r2 = DataSourcePicasa.mapErr(nodeList.get((int) mChildrenPosition));

                if (r2.hasErr()) {
                    return Result.castErr(r2);
                }

                return nodeAsDTO(r2.get(), mNodeId, mKind);
            default:
                throw new Panic();
        }
    }

    /**
     * Returns how many steps the cursor actually moved.
     */
    @Override
    public Result<Long, DSErr> move(long offset) {
        if (mKind == null) {
            return Result.ok(0L);
        }

        switch (mKind) {
            case Self:
            case SelfRoot:
                // The single node is reached only when the offset lands exactly on 0. For example,
                // a fresh iterator at -1 with move(1) gives 0 and returns 1; a second move(1)
                // gives 1 and returns 0 without moving.
                if (mChildrenPosition + offset != 0) {
                    // nothing to move
                    return Result.ok(0L);
                }
                mChildrenPosition = 0;
                return Result.ok(1L);
            case Children:
                Result<NodeList, DSErr> r = getChildren();
                if (r.hasErr()) {
                    return Result.castErr(r);
                }
                NodeList nodeList = r.get();
                // Clamps to the list bounds. With 3 children, position -1 and offset 5, newPos is
                // 4, then max(0, 4)=4, then min(2, 4)=2, so diff is |2-(-1)|=3. With an empty
                // list, min(-1, 0) keeps the position at -1 and the diff is 0.
                long newPos = mChildrenPosition + offset;
                newPos = Math.max(0, newPos);
                newPos = Math.min(nodeList.getSize() - 1, newPos);
                long diff = Math.abs(newPos - mChildrenPosition);
                mChildrenPosition = newPos;
                return Result.ok(diff);
            default:
                throw new Panic();
        }
    }

    @Override
    public Result<Iterator<DTO>, DSErr> revalidate() {
        // Re-runs the stored query. If the node was modified after the stored time, a new iterator
        // is built from it with unfetched children. Otherwise, and when there is no query, a copy
        // keeps the cached children. Both results start at position -1.
        if (mQuery != null) {
            Result<Node, PicasaErr> nodeResult = mSession.getNode(mQuery, mNodeKind);
            if (nodeResult.hasErr()) {
                return Result.err(DataSourcePicasa.mapErr(nodeResult).getErr());
            }

            if (nodeResult.get().getLastModifiedAt() > mLastModified) {
                return Result.ok(new NodeListIterator(nodeResult.get(), mKind));
            }
        }
        return Result.ok(new NodeListIterator(mNode, mKind,
                mChildren, mSession, mQuery, mLastModified, mNodeKind, mNodeId));
    }

    /**
     * Builds the DTO for a node. parentNodeId, when given, overrides the parent that would
     * otherwise be derived from the node itself.
     */
    static Result<DTO, DSErr> nodeAsDTO(Node node, String parentNodeId, IteratorKind kind) {

        Id dtoId;
        Path path;
        Id parentId = null;

        // The root gets an empty id and the root path and has no parent id.
        if (kind == IteratorKind.SelfRoot) {
            // if root node -> use id zero,
            dtoId = Id.createEmpty("picasa");
            path = Path.getRoot();
        } else {
            // pathes are special for picasa and encoded
            path = DataSourcePicasa.encodePicasaURL(node.getId());
            dtoId = path.toId("picasa");

            // Without a given parent, a photo's parent is its own id cut just before "photoid".
            // For example, "a/b/photoid/5" has lastIndexOf 4, and substring(0, 3) is "a/b". Photo
            // ids must therefore contain "photoid". Other kinds get the empty (root) id as parent.
            if (parentNodeId != null) {
                parentId = DataSourcePicasa.encodePicasaURL(parentNodeId).toId("picasa");
            } else {
                switch (node.getKind()) {
                    case PHOTO:
                        // truncate photoid part
                        parentId = DataSourcePicasa.encodePicasaURL(node.getId()
                                .substring(0, node.getId().lastIndexOf("photoid") - 1)).toId("picasa");
                        break;
                    default:
                        parentId = Id.createEmpty("picasa");
                        break;
                }
            }
        }

        DTOBuilder builder = DTO.define("picasa");

        builder.put(DTId.class, new DTId(dtoId));
        builder.put(DTPath.class, new DTPath(path));
        builder.put(DTDisplayName.class, new DTDisplayName(node.getName()));
        builder.put(DTRevision.class, new DTRevision(String.valueOf(node.getVersion())));
        builder.put(DTLastMod.class, new DTLastMod(node.getLastModifiedAt()));
        builder.put(DTCreatedAt.class, new DTCreatedAt(node.getCreatedAt()));

        if (parentId != null) {
            // all non root nodes have a parent node
            builder.put(DTParentId.class, new DTParentId(parentId));
        }

        // Photos are regular entries and albums and root are directories; any other kind gets no
        // entry type.
        switch (node.getKind()) {
            case PHOTO:
                builder.put(DTEntryType.class, new DTEntryType(DTEntryType.EntryType.Regular));
                File file = (File) node;
                Result<MetaData, PicasaErr> metaDataResult = file.getMetaData();

                // If the metadata fetch fails, size, EXIF and dimensions are left out, but the
                // record is still built.
                if (metaDataResult.isOk()) {
                    MetaData metaData = metaDataResult.get();
                    builder.put(DTBlobSize.class, new DTBlobSize(metaData.getSize()));

                    if (metaData.getExif().isPresent()) {
                        MetaTags.IExifRead exif = metaData.getExif().get();
                        builder.put(DTTakenAt.class, new DTTakenAt(exif.getDateTimeOriginal()));
                        builder.put(DTTypedExif.class, new DTTypedExif(new MetaTags.TypedExif(exif)));
                        builder.put(DTPixelRotatedDimension.class, new DTPixelRotatedDimension(new
                                DTPixelRotatedDimension.Dimension(exif.getImageWidth(), exif
                                        .getImageHeight())));
                    }

                    // Put after the EXIF values, so a non-EXIF dimension, when present, replaces
                    // the EXIF-derived one.
                    Optional<DTPixelRotatedDimension.Dimension> nonExifDim = metaData.getNonExifDimension();

                    if (nonExifDim.isPresent()) {
                        builder.put(DTPixelRotatedDimension.class, new DTPixelRotatedDimension(nonExifDim.get()));
                    }

                }

                // attach the thumbnail links of the photo
                try {
                    // A JSONException here only prints its stack trace; the record is still
                    // created without thumbnail links.
                    builder.put(DataSourcePicasa.DTPicasaThumbnailLinks.class, new DataSourcePicasa.DTPicasaThumbnailLinks(
                            new DataSourcePicasa.CPicasaThumbnailLinks(file)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case ALBUM:
            case ROOT:
                builder.put(DTEntryType.class, new DTEntryType(DTEntryType.EntryType.Directory));
                break;
        }

        return Result.ok(builder.create());
    }


    // extract all values of the iterator to be stored.
    public JSONObject toJSon() {
        // Kind and node kind are stored as enum ordinals, so reordering IteratorKind or
        // Node.NodeKind breaks stored iterators. mKind must not be null here, and the position is
        // not saved.
        JSONObject json = new JSONObject();
        json.put("kind", mKind.ordinal());
        if (mNode != null) {
            json.put("node", mNode.toJson());
        }

        if (mChildren != null) {
            json.put("children", mChildren.toJson());
        }

        json.put("query", mQuery);
        json.put("lastMod", mLastModified);
        json.put("nodeKind", mNodeKind.ordinal());
        json.put("nodeId", mNodeId);


        return json;
    }

    /**
     * Reverses toJSon. Node and children are optional; everything else is read from the keys
     * toJSon always writes. The position restarts at -1.
     */
    public static NodeListIterator fromJson(Session session, JSONObject json) {

        Node node = null;

        if (json.has("node")) {
            node = Node.fromJson(session, json.getJSONObject("node"));
        }

        IteratorKind kind = IteratorKind.values()[json.getInt("kind")];

        NodeList children = null;

        if (json.has("children")) {
            children = NodeList.fromJson(session, json.getJSONObject("children"));
        }

        String query = json.getString("query");
        long lastMod = json.getLong("lastMod");
        Node.NodeKind nodeKind = Node.NodeKind.values()[json.getInt("nodeKind")];
        String nodeId = json.getString("nodeId");

        return new NodeListIterator(node, kind, children, session, query, lastMod, nodeKind, nodeId);
    }

    /**
     * Declaration order matters because ordinals are persisted by toJSon.
     */
    enum IteratorKind {
        Self, SelfRoot, Children
    }
}
