/*
 * Wraps a DataSource in small adapters: one for deleting and writing by path, one for reading by
 * id. Each call forwards to the DS helpers on the wrapped source. getDataSource exposes that
 * source, so handle dispatch can unwrap the adapter.
 */
package std.datasource;

import io.Streams;

import java.io.IOException;
import java.io.InputStream;

import std.ExceptionalFunction;
import std.None;
import std.Result;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;

class DSStatic12Access extends DSStatic11Text {
    public static AccessPath access(DataSource source) {
        return new DSAccessPathDataSource(source);
    }

    public static AccessId accessById(DataSource source) {
        return new DSAccessIdDataSource(source);
    }

    private static class DSAccessPathDataSource implements AccessPath, DelegateDataSource, DSHandleLocal {
        private final DataSource ds;

        public DSAccessPathDataSource(DataSource ds) {
            this.ds = ds;
        }

        @Override
        public Result<None, DSErr> delete(Path path) {
            return DS.delete(ds, path);
        }

        @Override
        public Result<Long, DSErr> write(Path path, InputStream is) {
            // The whole given stream is copied into the path, and the Long is the count from
            // Streams.transfer. The input stream is not closed here.
            return DS.write(ds, path, os -> Result.ok(Streams.transfer(is, os)));
        }

        @Override
        public DataSource getDataSource() {
            return ds;
        }
    }

    private static class DSAccessIdDataSource implements AccessId, DelegateDataSource {
        private final DataSource ds;

        public DSAccessIdDataSource(DataSource ds) {
            this.ds = ds;
        }

        @Override
        public <T> Result<T, DSErr> read(Id id,
                                         ExceptionalFunction<Result<T, DSErr>, InputStream, IOException> processor) {
            // The processor receives the blob stream for the id inside the read, and its result is
            // returned as it is.
            return DS.read(ds, id, processor);
        }

        @Override
        public DataSource getDataSource() {
            return ds;
        }
    }

}
