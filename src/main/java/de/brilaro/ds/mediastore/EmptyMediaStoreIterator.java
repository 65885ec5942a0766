/*
 * An iterator with no entries: the size is 0, each move reports 0, getCurrent fails with NoData,
 * revalidate returns itself, and close does nothing. It can stand in wherever a MediaStoreIterator
 * is expected but no cursor exists.
 */
package de.brilaro.ds.mediastore;

import std.Result;
import std.datasource.DSErr;
import std.datasource.DSErr.DSErrType;
import std.datasource.DTO;
import std.datasource.Iterator;

public class EmptyMediaStoreIterator extends MediaStoreIterator {
    @Override
    public Result<Long, DSErr> getSizeHint() {
        return Result.ok((long)0);
    }
    @Override
    public Result<DTO, DSErr> getCurrent() {
       return Result.err(new DSErr(DSErrType.NoData));
    }
    @Override
    public Result<Long, DSErr> move(long deltaIdx) {
        return Result.ok((long)0);
    }
    @Override
    public Result<Iterator<DTO>, DSErr> revalidate() {
        return Result.ok(this);
    }

    @Override
    public void close() {
        return;
    }
}
