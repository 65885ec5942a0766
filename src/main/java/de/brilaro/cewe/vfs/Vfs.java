/*
 * Static entry point to a native file-system layer. It holds long error codes, native factories
 * returning FileSystem handles (getDefault, newChroot over another FileSystem and a path,
 * newSynology), mount, and helpers that read a code from an Exception. Private proxy classes wrap
 * an int refnum so native objects can be used through the Blob, Entry, FileSystem,
 * ResourceListener and ResultSet interfaces. Other classes call touch() so that this class is
 * loaded before they run.
 */
package de.brilaro.cewe.vfs;

import de.brilaro.cewe.std.Box;
import de.brilaro.cewe.std.Context;
import de.brilaro.cewe.std.Slice;
import de.brilaro.cewe.std.Std;
import de.brilaro.cewe.std.StrSlice;

import go.Seq;

public abstract class Vfs {
	/**
	 * Error codes of the long type that getErrCode returns and isErr takes. Names known from POSIX
	 * use the Linux errno numbers, for example ENOENT 2 and EACCES 13, and EOK is 0. The codes 248
	 * to 255 (EOF, ETXINVALID, EITINVALID, EINISOL, EAEXP, ENOMP, EUNATTR, EUNKOWN) lie outside
	 * that list.
	 */
	public static final long EINISOL = 251L;

	public static final long EOVERFLOW = 75L;

	public static final long ECOMM = 70L;

	public static final long ENODEV = 19L;

	public static final long ENOMEM = 12L;

	public static final long ENOPROTOOPT = 92L;

	public static final long ETIMEDOUT = 110L;

	public static final long ENFILE = 23L;

	public static final long EPROTO = 71L;

	public static final long ENOTDIR = 20L;

	public static final long EHOSTDOWN = 112L;

	public static final long ENETUNREACH = 101L;

	public static final long ESRCH = 3L;

	public static final long EEXIST = 17L;

	public static final long EADDRINUSE = 98L;

	public static final long ELOOP = 40L;

	public static final long ENAMETOOLONG = 36L;

	public static final long EBUSY = 16L;

	public static final long EDQUOT = 122L;

	public static final long EISDIR = 21L;

	public static final long ENETDOWN = 100L;

	public static final long EINVAL = 22L;

	public static final long ENODATA = 61L;

	public static final long ECONNRESET = 104L;

	public static final long EROFS = 30L;

	public static final long EITINVALID = 250L;

	public static final long ETXINVALID = 249L;

	public static final long EIO = 5L;

	public static final long EADDRNOTAVAIL = 99L;

	public static final long ENXIO = 6L;

	public static final long ENOSYS = 38L;

	public static final long EALREADY = 114L;

	public static final long ENETRESET = 102L;

	public static final long ENOSPC = 28L;

	public static final long EILSEQ = 84L;

	public static final long EACCES = 13L;

	public static final long ENOTEMPTY = 39L;

	public static final long ENOTUNIQ = 76L;

	public static final long EMFILE = 24L;

	public static final long ENOENT = 2L;

	public static final long EAGAIN = 11L;

	public static final long ECHILD = 10L;

	public static final long EBADF = 9L;

	public static final long EAEXP = 252L;

	public static final long EREMOTEIO = 121L;

	/**
	 * EOF here is the code 248, not the -1 that java.io stream reads return.
	 */
	public static final long EOF = 248L;

	public static final long ENOMP = 253L;

	public static final long EFBIG = 27L;

	public static final long EOK = 0L;

	public static final long EUNKOWN = 255L;

	public static final long EPERM = 1L;

	public static final long ENOTBLK = 15L;

	public static final long EUNATTR = 254L;

	public static final long EINTR = 4L;

	public static final long ENOLCK = 37L;

	public static final long ECONNABORTED = 103L;

	public static final long EXDEV = 18L;

	public static final long EREMOTE = 66L;

	public static final long ECONNREFUSED = 111L;

	public static final long EDEADLK = 35L;

	public static final long EHOSTUNREACH = 113L;

	public static final long EPROTONOSUPPORT = 93L;

	public static native FileSystem getDefault();

	/**
	 * Returns the long code for err, to compare with the constants above.
	 */
	public static native long getErrCode(Exception err);

	/**
	 * Reports as a boolean whether err carries the given code, instead of returning the number as
	 * getErrCode does.
	 */
	public static native boolean isErr(Exception err, long code);

	public static native void mount(String path, FileSystem f);

	public static native FileSystem newChroot( FileSystem fs,  String path);

	public static native FileSystem newSynology();

	public static void touch() {
		// Do nothing. Calling this function ensures the class is initialized properly.
	}

	public static native long unportableCharacter(String c);

	/**
	 * Called only from the static block below, after Seq and Std have been initialized.
	 */
	private static native void _init();

	static {
		// Seq and Std are touched first so their classes are initialized before the native _init
		// runs for this one.
		Seq.touch();
		Std.touch();
		_init();
	}

	/**
	 * With the class abstract and its constructor private, Vfs is never instantiated, and only its
	 * static members are used.
	 */
	private Vfs() {} // uncallable

	/**
	 * Wraps a native Blob by its refnum, and every Blob method is native. The constructor
	 * registers the wrapper with Seq.trackGoRef. incRefnum records one more reference through
	 * Seq.incGoRef and returns the same refnum.
	 */
	private static final class proxyBlob implements Seq.Proxy, Blob {
		private final int refnum;

		@Override
		public final int incRefnum() {
			Seq.incGoRef(refnum, this);
			return refnum;
		}

		proxyBlob(int refnum) {
			this.refnum = refnum;
			Seq.trackGoRef(refnum, this);
		}

		public native void close() throws Exception;

		public native long read( byte[] b) throws Exception;

		public native long readAt( byte[] b, long off) throws Exception;

		public native int readSlice( byte[] b, int offset, int len) throws Exception;

		public native long seek( long offset, long whence) throws Exception;

		public native long write( byte[] b) throws Exception;

		public native long writeAt( byte[] b, long off) throws Exception;
	}

	/**
	 * Same refnum wrapping as proxyBlob, for Entry.
	 */
	private static final class proxyEntry implements Seq.Proxy, Entry {
		private final int refnum;

		@Override
		public final int incRefnum() {
			Seq.incGoRef(refnum, this);
			return refnum;
		}

		proxyEntry(int refnum) {
			this.refnum = refnum;
			Seq.trackGoRef(refnum, this);
		}

		public native boolean isDir();

		public native String name();

		public native Box sys();
	}

	/**
	 * Same refnum wrapping as proxyBlob, for FileSystem, with every interface method native.
	 */
	private static final class proxyFileSystem implements Seq.Proxy, FileSystem {
		private final int refnum;

		@Override
		public final int incRefnum() {
			Seq.incGoRef(refnum, this);
			return refnum;
		}

		proxyFileSystem(int refnum) {
			this.refnum = refnum;
			Seq.trackGoRef(refnum, this);
		}

		public native long addListener( Context ctx, String path,  ResourceListener l) throws Exception;

		public native Context begin( Context ctx,  String intent, Box sys) throws Exception;

		public native void close() throws Exception;

		public native void commit(Context ctx) throws Exception;

		public native Box connect( Context ctx, String path, Box sys) throws Exception;

		public native void delete( Context ctx, String path) throws Exception;

		public native void disconnect(Context ctx,  String path) throws Exception;

		public native void fireEvent( Context ctx, String path, Box context) throws Exception;

		public native void hardLink( Context ctx, String name, String newPath) throws Exception;

		public native Box invoke( Context ctx, String name, Slice args) throws Exception;

		public native void mkBucket( Context ctx, String path, Box ctx2) throws Exception;

		public native Blob open(Context ctx, String path, long mode, Box ctx2) throws Exception;

		public native Entry readAttrs( Context ctx, String path, Box cwd) throws Exception;

		public native ResultSet readBucket( Context ctx, String path, Box sys) throws Exception;

		public native StrSlice readForks(Context ctx,  String path) throws Exception;

		public native void refLink( Context ctx, String name, String newPath) throws Exception;

		public native void removeListener(Context ctx, long watchId) throws Exception;

		public native void rename( Context ctx, String name, String newPath) throws Exception;

		public native void rollback(Context ctx) throws Exception;

		public native String string();

		public native void symLink( Context ctx, String name, String newPath) throws Exception;

		public native Entry writeAttrs( Context ctx, String path, Box attrs) throws Exception;
	}

	/**
	 * Same refnum wrapping as proxyBlob, for ResourceListener.
	 */
	private static final class proxyResourceListener implements Seq.Proxy, ResourceListener {
		private final int refnum;

		@Override
		public final int incRefnum() {
			Seq.incGoRef(refnum, this);
			return refnum;
		}

		proxyResourceListener(int refnum) {
			this.refnum = refnum;
			Seq.trackGoRef(refnum, this);
		}

		public native void onEvent( String name,   Box ctx) throws Exception;
	}

	/**
	 * Same refnum wrapping as proxyBlob, for ResultSet.
	 */
	private static final class proxyResultSet implements Seq.Proxy, ResultSet {
		private final int refnum;

		@Override
		public final int incRefnum() {
			Seq.incGoRef(refnum, this);
			return refnum;
		}

		proxyResultSet(int refnum) {
			this.refnum = refnum;
			Seq.trackGoRef(refnum, this);
		}

		public native long len();

		public native void next(Context ctx) throws Exception;

		public native long pages();

		public native Entry readAttrs(long index, Box cwd);

		public native Box sys();

		public native long total();
	}
}
