package de.brilaro.ds.cmp;

import java.util.Collections;
import java.util.List;

import std.Result;
import std.Supplier;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.Iterator;

/**
 * Iterates over the items of one cloud call (a list of photos or albums), each turned into a DTO
 * by {@link #asDTO}. The list is fetched by {@link #revalidate()}, which hands back this iterator
 * positioned before the first item, or the error of the call.
 */
abstract class CMPBaseIterator<T> implements Iterator<DTO> {
    private final Supplier<Result<List<T>, DSErr>> mLoader;
    private List<T> mItems = Collections.emptyList();
    private long mPosition = -1;

    CMPBaseIterator(Supplier<Result<List<T>, DSErr>> loader) {
        mLoader = loader;
    }

    protected abstract Result<DTO, DSErr> asDTO(T item);

    @Override
    public Result<DTO, DSErr> getCurrent() {
        if (mPosition < 0 || mPosition >= mItems.size()) {
            return Result.err(new DSErr(DSErr.DSErrType.NoData));
        }
        return asDTO(mItems.get((int) mPosition));
    }

    @Override
    public Result<Long, DSErr> getSizeHint() {
        return Result.ok((long) mItems.size());
    }

    @Override
    public Result<Long, DSErr> move(long offset) {
        long newPos = Math.min(mItems.size() - 1, Math.max(0, mPosition + offset));
        long moved = Math.abs(newPos - mPosition);
        mPosition = newPos;
        return Result.ok(moved);
    }

    @Override
    public Result<Iterator<DTO>, DSErr> revalidate() {
        Result<List<T>, DSErr> r = mLoader.get();
        if (r.hasErr()) {
            return Result.castErr(r);
        }
        mItems = r.get();
        mPosition = -1;
        return Result.ok(this);
    }
}
