// Stand-in for the Go VFS behind de.brilaro.cewe.vfs.Vfs (gomobile binding, library not
// available); see GoFileSystem.
package de.brilaro.cewe.vfs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "de.brilaro.cewe.vfs.Vfs")
public class ShadowVfs {
    private static GoFileSystem defaultFs = GoFileSystem.createDefault();

    @Implementation
    protected static void _init() {
    }

    @Implementation
    protected static synchronized FileSystem getDefault() {
        return defaultFs;
    }

    @Implementation
    protected static void mount(String path, FileSystem f) {
        ((GoFileSystem) getDefault()).mount(path, f);
    }

    @Implementation
    protected static FileSystem newChroot(FileSystem fs, String path) {
        return GoFileSystem.createChroot(fs, path);
    }

    @Implementation
    protected static FileSystem newSynology() {
        return GoFileSystem.createSynology();
    }

    @Implementation
    protected static long getErrCode(Exception err) {
        return err instanceof GoFileSystem.VfsException ? ((GoFileSystem.VfsException) err).code : Vfs.EUNKOWN;
    }

    @Implementation
    protected static boolean isErr(Exception err, long code) {
        return getErrCode(err) == code;
    }
}
