/*
 * Pairs a VFSSubPath with an enclosing DSPathTransactionRoot and holds both as final fields, with
 * no behavior of its own.
 */
package std.datasource.implementations;

import std.datasource.abstractions.ds.DSPathTransactionRoot;

public final class VFSSubPathTransactionRoot
implements DSPathTransactionRoot {

	public final VFSSubPath path;
	public final DSPathTransactionRoot root;
	
	public VFSSubPathTransactionRoot(VFSSubPath path, DSPathTransactionRoot root) {
		this.path = path;
		this.root = root;
	}
	
}
