// Part of the stand-in for the Go VFS behind de.brilaro.cewe.vfs.Vfs (gomobile binding, library
// not available): the default file system is a table of mounted file systems, a chroot passes
// calls on below its root, and a Synology NAS (a sign-in network service) cannot be reached here,
// so connecting to it fails as a down host does.
package de.brilaro.cewe.vfs;

import de.brilaro.cewe.std.Box;
import de.brilaro.cewe.std.Context;
import de.brilaro.cewe.std.Slice;
import de.brilaro.cewe.std.StrSlice;

import java.util.Map;
import java.util.TreeMap;

final class GoFileSystem implements FileSystem {
    /** An error of the Go side, with its errno-like code from Vfs. */
    static final class VfsException extends Exception {
        final long code;

        VfsException(long code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static final class Target {
        final FileSystem fs;
        final String path;

        Target(FileSystem fs, String path) {
            this.fs = fs;
            this.path = path;
        }
    }

    private final String name;
    private final Map<String, FileSystem> mounts; // default file system
    private final FileSystem base;                // chroot
    private final String root;

    private GoFileSystem(String name, Map<String, FileSystem> mounts, FileSystem base, String root) {
        this.name = name;
        this.mounts = mounts;
        this.base = base;
        this.root = root;
    }

    static GoFileSystem createDefault() {
        return new GoFileSystem("default", new TreeMap<>(), null, null);
    }

    static GoFileSystem createChroot(FileSystem base, String root) {
        return new GoFileSystem("chroot(" + root + ")", null, base, root);
    }

    static GoFileSystem createSynology() {
        return new GoFileSystem("synology", null, null, null);
    }

    synchronized void mount(String path, FileSystem fs) {
        mounts.put(path, fs);
    }

    private synchronized Target target(String path) throws VfsException {
        if (base != null) {
            return new Target(base, (root + "/" + path).replaceAll("/+", "/"));
        }
        if (mounts == null) {
            throw new VfsException(Vfs.EHOSTDOWN, "the Synology NAS cannot be reached");
        }
        String best = null;
        for (String m : mounts.keySet()) {
            if ((path.equals(m) || path.startsWith(m.endsWith("/") ? m : m + "/")) && (best == null || m.length() > best.length())) {
                best = m;
            }
        }
        if (best == null) {
            throw new VfsException(Vfs.ENOENT, "nothing mounted at " + path);
        }
        String rest = path.substring(best.length());
        return new Target(mounts.get(best), rest.isEmpty() ? "/" : rest);
    }

    @Override
    public long addListener(Context ctx, String path, ResourceListener listener) throws Exception {
        Target t = target(path);
        return t.fs.addListener(ctx, t.path, listener);
    }

    @Override
    public Context begin(Context ctx, String intent, Box sys) throws Exception {
        return ctx;
    }

    @Override
    public void close() {
    }

    @Override
    public void commit(Context ctx) {
    }

    @Override
    public Box connect(Context ctx, String path, Box sys) throws Exception {
        Target t = target(path);
        return t.fs.connect(ctx, t.path, sys);
    }

    @Override
    public void delete(Context ctx, String path) throws Exception {
        Target t = target(path);
        t.fs.delete(ctx, t.path);
    }

    /** On the default file system this unmounts path. */
    @Override
    public void disconnect(Context ctx, String path) throws Exception {
        if (mounts != null) {
            synchronized (this) {
                if (mounts.remove(path) == null) {
                    throw new VfsException(Vfs.ENOENT, "nothing mounted at " + path);
                }
            }
            return;
        }
        Target t = target(path);
        t.fs.disconnect(ctx, t.path);
    }

    @Override
    public void fireEvent(Context ctx, String path, Box context) throws Exception {
        Target t = target(path);
        t.fs.fireEvent(ctx, t.path, context);
    }

    @Override
    public void hardLink(Context ctx, String name, String newPath) throws Exception {
        throw new VfsException(Vfs.ENOSYS, "hard links are not supported");
    }

    @Override
    public Box invoke(Context ctx, String name, Slice args) throws Exception {
        throw new VfsException(Vfs.ENOSYS, name + " is not supported");
    }

    @Override
    public void mkBucket(Context ctx, String path, Box sys) throws Exception {
        Target t = target(path);
        t.fs.mkBucket(ctx, t.path, sys);
    }

    @Override
    public Blob open(Context ctx, String path, long flags, Box sys) throws Exception {
        Target t = target(path);
        return t.fs.open(ctx, t.path, flags, sys);
    }

    @Override
    public Entry readAttrs(Context ctx, String path, Box cwd) throws Exception {
        Target t = target(path);
        return t.fs.readAttrs(ctx, t.path, cwd);
    }

    @Override
    public ResultSet readBucket(Context ctx, String path, Box sys) throws Exception {
        Target t = target(path);
        return t.fs.readBucket(ctx, t.path, sys);
    }

    @Override
    public StrSlice readForks(Context ctx, String path) throws Exception {
        Target t = target(path);
        return t.fs.readForks(ctx, t.path);
    }

    @Override
    public void refLink(Context ctx, String name, String newPath) throws Exception {
        throw new VfsException(Vfs.ENOSYS, "reference links are not supported");
    }

    @Override
    public void removeListener(Context ctx, long watchId) {
    }

    @Override
    public void rename(Context ctx, String name, String newPath) throws Exception {
        Target from = target(name), to = target(newPath);
        if (from.fs != to.fs) {
            throw new VfsException(Vfs.EXDEV, "rename across file systems");
        }
        from.fs.rename(ctx, from.path, to.path);
    }

    @Override
    public void rollback(Context ctx) {
    }

    @Override
    public String string() {
        return name;
    }

    @Override
    public void symLink(Context ctx, String name, String newPath) throws Exception {
        throw new VfsException(Vfs.ENOSYS, "symbolic links are not supported");
    }

    @Override
    public Entry writeAttrs(Context ctx, String path, Box attrs) throws Exception {
        Target t = target(path);
        return t.fs.writeAttrs(ctx, t.path, attrs);
    }
}
