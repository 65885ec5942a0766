/*
 * Exposes a sub-tree of another data source under its own id by wrapping it in a pipe built with
 * PipedDataSourceBuilder. The constructor first checks that the delegate guarantees the id and
 * parent-path projections and the path-id abstraction. It then registers field mappings and
 * abstraction wrappers that merge incoming ids with the delegate's id and mRoot through Id.merge,
 * and make outgoing ids relative to this source's id and mRoot. The lambdas read mDelegateId, mId
 * and mRoot when they run, and all three are assigned before any lambda is registered.
 */
package std.datasource.implementations;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import std.ExceptionalFunction;
import std.Function;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DataSource;
import std.datasource.DataSourceTransaction;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTParentId;
import std.datasource.abstractions.dao.DTParentPath;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.ds.DSIdMirroredLocalFileSystem;
import std.datasource.abstractions.ds.DSIdMkDir;
import std.datasource.abstractions.ds.DSIdRead;
import std.datasource.abstractions.ds.DSIdWrite;
import std.datasource.abstractions.ds.DSPathId;
import std.datasource.cts.Capabilities;

import static std.datasource.cts.Capabilities.AvailabilityCategory.Guaranteed;

@Deprecated
public class VFSSubId implements DataSource {

    public VFSSubId(String id, DataSource subPathDelegate, Id root) {
        // verify capabilities
        final Capabilities cap = DS.getCapabilities(subPathDelegate).get();
        // Throws IllegalArgumentException at construction, so a delegate lacking these guaranteed
        // capabilities is rejected before any transaction can run against it.
        if(!(cap.hasProjection(Guaranteed, DTId.class) && cap.hasDataSourceAbstraction(Guaranteed, DSPathId.class)
                && cap.hasProjection(Guaranteed, DTParentPath.class))) {
            throw new IllegalArgumentException("the given datasource does not support path or parentPath: " + subPathDelegate);
        }

        // build delegate
        mDelegateId = subPathDelegate.getId();
        this.mId = id;
        this.mRoot = root;
        final PipedDataSourceBuilder dsBuilder = PipedDataSourceBuilder.createPipe(subPathDelegate);

        // Incoming ids are merged with the delegate's id and root; outgoing ids are made relative
        // to this source's id and root again.
        dsBuilder.pipeInField(DTId.class, path -> Id.merge(mDelegateId, mRoot, path));
        dsBuilder.pipeOutField(DTId.class, path -> path.relativeTo(mId, mRoot));

        // Parent ids are merged against the delegate's id, in the same way as DTId.
        dsBuilder.pipeInField(DTParentId.class, path -> Id.merge(mDelegateId, mRoot, path));
        dsBuilder.pipeOutField(DTParentId.class, path -> path.relativeTo(mId, mRoot));

        dsBuilder.pipeAbstraction(DSIdMkDir.class, p -> new DSIdMkDir(){
        });
        dsBuilder.pipeAbstraction(DSIdRead.class, p -> new DSIdRead() {
            @Override
            public <Res> Result<Res, DSErr> read(Id path, ExceptionalFunction<Result<Res, DSErr>, InputStream, IOException> cont) {
                // read, write and getLocalFile all turn the caller's relative id into the
                // delegate's full id before forwarding, and pass the continuation through
                // untouched.
                return p.read(Id.merge(mDelegateId, mRoot, path), cont);
            }
        });
        dsBuilder.pipeAbstraction(DSIdWrite.class, p -> new DSIdWrite() {
            @Override
            public <Res> Result<Res, DSErr> write(Id path, ExceptionalFunction<Result<Res, DSErr>, OutputStream, IOException> cont) {
                return p.write(Id.merge(mDelegateId, mRoot, path), cont);
            }
        });

        dsBuilder.pipeAbstraction(DSIdMirroredLocalFileSystem.class, p -> new DSIdMirroredLocalFileSystem(){
            @Override
            public Result<File, DSErr> getLocalFile(Id path) {
                return p.getLocalFile(Id.merge(mDelegateId, mRoot, path));
            }
        });

        mSubPathDelegate = dsBuilder.create();
    }

    private final DataSource mSubPathDelegate;
    private final String mId;
    private final String mDelegateId;
    private final Id mRoot;

    @Override
    public String getId() {
        // Returns this source's own id, not the delegate's; outgoing DTId values are made relative
        // to this id.
        return mId;
    }

    @Override
    public <T> Result<T, DSErr> execute(IsolationLevel isolationLevel, Function<Result<T, DSErr>, DataSourceTransaction> f) {
        // Every transaction runs on the piped delegate, so the id mappings registered in the
        // constructor apply to all reads and writes made inside f.
        return mSubPathDelegate.execute(isolationLevel, f);
    }
}
