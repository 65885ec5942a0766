/*
 * Declares a path-based file system in which every method except close and string takes a Context
 * first. The return types link calls: open yields a Blob, readAttrs and writeAttrs an Entry,
 * readBucket a ResultSet, and addListener a long id that removeListener takes back as watchId.
 * begin takes a Context and returns another, the same type that commit and rollback accept. All
 * methods but string declare Exception.
 */
package de.brilaro.cewe.vfs;

import de.brilaro.cewe.std.Box;
import de.brilaro.cewe.std.Context;
import de.brilaro.cewe.std.Slice;
import de.brilaro.cewe.std.StrSlice;

public interface FileSystem {
	long addListener( Context ctx, String path, ResourceListener listener) throws Exception;

	Context begin( Context ctx,  String intent, Box sys) throws Exception;

	void close() throws Exception;

	void commit(Context ctx) throws Exception;

	Box connect( Context ctx, String path, Box sys) throws Exception;

	void delete( Context ctx, String path) throws Exception;

	void disconnect(Context ctx, String path) throws Exception;

	void fireEvent( Context ctx, String path, Box context) throws Exception;

	void hardLink( Context ctx, String name, String newPath) throws Exception;

	Box invoke( Context ctx, String name, Slice args) throws Exception;

	void mkBucket( Context ctx, String path, Box sys) throws Exception;

	Blob open( Context ctx, String path, long flags, Box sys) throws Exception;

	Entry readAttrs( Context ctx, String path, Box cwd) throws Exception;

	ResultSet readBucket( Context ctx, String path, Box sys) throws Exception;

	StrSlice readForks(Context ctx,  String path) throws Exception;

	void refLink( Context ctx, String name, String newPath) throws Exception;

	void removeListener(Context ctx, long watchId) throws Exception;

	void rename( Context ctx, String name, String newPath) throws Exception;

	void rollback(Context ctx) throws Exception;

	String string();

	void symLink( Context ctx, String name, String newPath) throws Exception;

	Entry writeAttrs( Context ctx, String path, Box attrs) throws Exception;
}
