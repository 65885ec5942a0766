package de.brilaro.ds.acd;

import de.brilaro.acd.ACDErr;
import de.brilaro.acd.Node;

import std.Callable;
import std.Result;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.Iterator;

/**
 * Iterator without entries for a node that has no children (a file). The node is looked up on
 * construction, so a failed lookup throws instead.
 */
class EmptyIterator implements Iterator<DTO> {
	private final Callable<Result<Node, ACDErr>> mNode;

	EmptyIterator(Callable<Result<Node, ACDErr>> node) throws NodeListIteratorException {
		mNode = node;
		NodeListIterator.lookup(node);
	}

	@Override
	public Result<DTO, DSErr> getCurrent() {
		return Result.err(new DSErr(DSErr.DSErrType.NoData));
	}

	@Override
	public Result<Long, DSErr> getSizeHint() {
		return Result.ok(0L);
	}

	@Override
	public Result<Long, DSErr> move(long position) {
		return Result.ok(0L);
	}

	@Override
	public Result<Iterator<DTO>, DSErr> revalidate() {
		try {
			return Result.ok(new EmptyIterator(mNode));
		} catch (NodeListIteratorException e) {
			return Result.err(e.getErr());
		}
	}
}
