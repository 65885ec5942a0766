/*
 * Exposes a sub-directory of another data source as its own root by wrapping the delegate in a
 * pipe from PipedDataSourceBuilder. The constructor rejects delegates that do not guarantee path
 * and parent-path projections. It then maps DTPath and DTParentPath fields into the delegate by
 * combining them with mRoot through Path.merge, and back out by making them relative to mRoot.
 * Mkdir, delete, move, read and write are wrapped so each path argument is merged with mRoot
 * before forwarding, and execute runs each transaction on the resulting pipe.
 */
package std.datasource.implementations;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import std.ExceptionalFunction;
import std.Function;
import std.None;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DataSource;
import std.datasource.DataSourceTransaction;
import std.datasource.abstractions.dao.DTParentPath;
import std.datasource.abstractions.dao.DTPath;
import std.datasource.abstractions.dao.Path;
import std.datasource.abstractions.ds.DSPathDelete;
import std.datasource.abstractions.ds.DSPathMirroredLocalFileSystem;
import std.datasource.abstractions.ds.DSPathMkDir;
import std.datasource.abstractions.ds.DSPathMove;
import std.datasource.abstractions.ds.DSPathRead;
import std.datasource.abstractions.ds.DSPathTransactionRoot;
import std.datasource.abstractions.ds.DSPathWrite;
import std.datasource.cts.Capabilities;

import static std.datasource.cts.Capabilities.AvailabilityCategory.Guaranteed;

@Deprecated
public class VFSSubPath implements DataSource {

    public VFSSubPath(String id, DataSource subPathDelegate, Path root) {
        // verify capabilities
        final Capabilities cap = DS.getCapabilities(subPathDelegate).get();
        // Failing here with IllegalArgumentException keeps a delegate without guaranteed path
        // fields from ever being wrapped.
        if(!(cap.hasProjection(Guaranteed, DTPath.class) && cap.hasProjection(Guaranteed, DTParentPath.class) )) {
            throw new IllegalArgumentException("the given datasource does not support path or parentPath: " + subPathDelegate);
        }

        // build delegate
        mDelegateId = subPathDelegate.getId();
        this.mId = id;
        this.mRoot = root;
        final PipedDataSourceBuilder dsBuilder = PipedDataSourceBuilder.createPipe(subPathDelegate);

        // A caller's path is turned into the delegate's path under mRoot, and the matching out
        // mapping turns the delegate's paths back into paths relative to mRoot, so callers do not
        // see the root prefix.
        dsBuilder.pipeInField(DTPath.class, path -> Path.merge(mRoot, path));
        dsBuilder.pipeOutField(DTPath.class, path -> path.relativeTo(mRoot));

        dsBuilder.pipeInField(DTParentPath.class, path -> Path.merge(mRoot, path));
        dsBuilder.pipeOutField(DTParentPath.class, path -> path.relativeTo(mRoot));

        dsBuilder.pipeAbstraction(DSPathMkDir.class, p -> new DSPathMkDir(){
            @Override
            public Result<None, DSErr> createDirectory(Path path) {
                return p.createDirectory(Path.merge(mRoot, path));
            }
        });
        dsBuilder.pipeAbstraction(DSPathDelete.class, p -> new DSPathDelete() {
            @Override
            public Result<None, DSErr> delete(Path path) {
                return p.delete(Path.merge(mRoot, path));
            }
        });
        dsBuilder.pipeAbstraction(DSPathMove.class, p -> new DSPathMove() {
            @Override
            public Result<None, DSErr> move(Path sourceFile, Path targetFile, CopyOption... copyOptions) {
                // Source and target are each merged with mRoot on their own; copyOptions are
                // forwarded unchanged.
                return p.move(Path.merge(mRoot, sourceFile), Path.merge(mRoot, targetFile), copyOptions);
            }
        });
        dsBuilder.pipeAbstraction(DSPathRead.class, p -> new DSPathRead() {
            @Override
            public <Res> Result<Res, DSErr> read(Path file, ExceptionalFunction<Result<Res, DSErr>, InputStream, IOException> cont) {
                return p.read(Path.merge(mRoot, file), cont);
            }
        });
        dsBuilder.pipeAbstraction(DSPathWrite.class, p -> new DSPathWrite() {
            @Override
            public <Res> Result<Res, DSErr> write(Path file, ExceptionalFunction<Result<Res, DSErr>, OutputStream, IOException> cont) {
                return p.write(Path.merge(mRoot, file), cont);
            }
        });
        // The transaction root is passed on, paired with this sub path.
        dsBuilder.pipeAbstraction(DSPathTransactionRoot.class, p -> new VFSSubPathTransactionRoot(this, p));
        dsBuilder.pipeAbstraction(DSPathMirroredLocalFileSystem.class, p -> new DSPathMirroredLocalFileSystem(){
            // nothing to do.
        });

        mSubPathDelegate = dsBuilder.create();
    }

    private final DataSource mSubPathDelegate;
    private final String mId;
    private final String mDelegateId;
    private final Path mRoot;

    @Override
    public String getId() {
        // Callers see this wrapper's id rather than the delegate's id.
        return mId;
    }

    @Override
    public <T> Result<T, DSErr> execute(IsolationLevel isolationLevel, Function<Result<T, DSErr>, DataSourceTransaction> f) {
        // Runs f on the piped delegate, so the path mappings and wrapped abstractions registered
        // in the constructor apply to everything done inside the transaction.
        return mSubPathDelegate.execute(isolationLevel, f);
    }
}
