package de.brilaro.ds.acd;

import de.brilaro.acd.ACDErr;
import de.brilaro.acd.File;
import de.brilaro.acd.Folder;
import de.brilaro.acd.MetaData;
import de.brilaro.acd.Node;
import de.brilaro.acd.NodeList;

import std.Callable;
import std.Result;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DTOBuilder;
import std.datasource.Iterator;
import std.datasource.abstractions.dao.DTEntryType;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTLastMod;
import std.datasource.abstractions.dao.DTParentId;
import std.datasource.abstractions.dao.DTParentPath;
import std.datasource.abstractions.dao.DTPath;
import std.datasource.abstractions.dao.DTRevision;
import std.datasource.abstractions.dao.DTTakenAt;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;

/**
 * Iterates the children of an ACD folder node. The node is looked up (and its children listed)
 * on construction; revalidate looks it up again.
 */
class NodeListIterator implements Iterator<DTO> {
	private final Callable<Result<Node, ACDErr>> mNode;
	private final NodeList mChildren;
	/** -1: no current entry until move selects one. */
	private long mPosition = -1;

	NodeListIterator(Callable<Result<Node, ACDErr>> node) throws NodeListIteratorException {
		mNode = node;
		Result<NodeList, DSErr> children = DataSourceACD.mapErr(((Folder) lookup(node)).getChildren());
		if (children.hasErr()) {
			throw new NodeListIteratorException(children.getErr());
		}
		mChildren = children.get();
	}

	static Node lookup(Callable<Result<Node, ACDErr>> node) throws NodeListIteratorException {
		Result<Node, DSErr> r = DataSourceACD.mapErr(node.call());
		if (r.hasErr()) {
			throw new NodeListIteratorException(r.getErr());
		}
		return r.get();
	}

	@Override
	public Result<DTO, DSErr> getCurrent() {
		if (mPosition == -1) {
			return Result.err(new DSErr(DSErr.DSErrType.NoData));
		}
		Result<Node, DSErr> child = DataSourceACD.mapErr(mChildren.get((int) mPosition));
		if (child.hasErr()) {
			return Result.castErr(child);
		}
		return nodeAsDTO(child.get());
	}

	@Override
	public Result<Long, DSErr> getSizeHint() {
		return Result.ok((long) mChildren.getSize());
	}

	@Override
	public Result<Long, DSErr> move(long offset) {
		// clamped to the list; returns the distance actually moved
		long newPos = Math.min(mChildren.getSize() - 1, Math.max(0, mPosition + offset));
		long diff = Math.abs(newPos - mPosition);
		mPosition = newPos;
		return Result.ok(diff);
	}

	@Override
	public Result<Iterator<DTO>, DSErr> revalidate() {
		try {
			return Result.ok(new NodeListIterator(mNode));
		} catch (NodeListIteratorException e) {
			return Result.err(e.getErr());
		}
	}

	/**
	 * The entry of a node: its id is its path (the last segment is the ACD node id), the parent is
	 * the path without that segment (the root is the empty id).
	 */
	static Result<DTO, DSErr> nodeAsDTO(Node node) {
		Path path = node.getPath();
		Path parentPath = path.getParent().isPresent() ? path.getParent().get() : Path.getRoot();
		DTOBuilder builder = DTOBuilder.define("acd")
			.put(DTId.class, new DTId(path.toId("acd")))
			.put(DTPath.class, new DTPath(path))
			.put(DTParentId.class, new DTParentId(parentPath.toId("acd")))
			.put(DTParentPath.class, new DTParentPath(parentPath))
			.put(DTRevision.class, new DTRevision(String.valueOf(node.getVersion())))
			.put(DTLastMod.class, new DTLastMod(node.getLastModifiedAt()));
		if (node.getKind() == Node.NodeKind.FILE) {
			builder.put(DTEntryType.class, new DTEntryType(DTEntryType.EntryType.Regular));
			Result<MetaData, ACDErr> meta = ((File) node).getMetaData();
			if (meta.isOk() && meta.get().getExif().isPresent()) {
				builder.put(DTTakenAt.class, new DTTakenAt(meta.get().getExif().get().getDateTimeOriginal()));
			}
		} else {
			builder.put(DTEntryType.class, new DTEntryType(DTEntryType.EntryType.Directory));
		}
		return Result.ok(builder.create());
	}
}
