package de.brilaro.zip64;

import java.util.List;

import std.Callable;
import std.Result;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.Iterator;

/**
 * Iterates over a List<DTO> which is given by the {@link #dataCallable}.
 * The list will be loaded with {@link #revalidate()}.
 */
public class DTOListIterator implements Iterator<DTO> {
    /**
     * -1 means "before the first element"; getCurrent fails until move is called with a positive
     * distance.
     */
    private long position = -1;
    private List<DTO> dataList;
    private Callable<Result<List<DTO>, DSErr>> dataCallable;

    public DTOListIterator(Callable<Result<List<DTO>, DSErr>> dataCallable){
        this.dataCallable = dataCallable;
        revalidate();
    }

    @Override
    public Result<Long, DSErr> getSizeHint() {
        // Before a successful load the size hint is 0 rather than an error.
        if(dataList == null){
            return Result.ok(0L);
        }
        return Result.ok((long) dataList.size());
    }

    @Override
    public Result<DTO, DSErr> getCurrent() {
        if(dataCallable == null){
            return Result.err(new DSErr(DSErr.DSErrType.ProtocolError, "No Data Callable"));
        }

        // Position is a long but the list is int-indexed; the bounds check makes the cast safe
        // from truncation only within list size.
        if(dataList != null && dataList.size() > position && position >= 0){
            return Result.ok(dataList.get((int) position));
        }
        return Result.err(new DSErr(DSErr.DSErrType.NoData, "empty list or out of bounds"));
    }

    @Override
    public Result<Long, DSErr> move(long distance) {
        // Zero distance, or no list, moves nothing and reports 0.
        long moveAmount = 0;
        if(dataList != null) {
            // Moving forwards.
            if (distance > 0) {
                long oldPosition = position;
                // Clamps to the last element: on a list of 3 at position -1, move(10) lands on 2
                // and reports 3.
                if (oldPosition + distance >= dataList.size()) {
                    // the new position is outside the list, go to end of List
                    position = dataList.size() - 1;
                } else {
                    position += distance;
                }
                // Reports the distance actually moved, which is smaller than requested when
                // clamped.
                moveAmount = position - oldPosition;
            }
            if (distance < 0) {
                long oldPosition = position;
                // Clamps to the first element, so a backward move can never return to -1; from 2,
                // move(-5) lands on 0 and reports -2.
                if (position + distance <= 0) {
                    // the new position is outside the list, go to beginning of List
                    position = 0;
                } else {
                    // The position is in the List, go to position + distance
                    position = position + distance;
                }
                // On an empty list a forward move sets position to -1 and a backward one to 0,
                // both out of range for getCurrent.
                moveAmount = position - oldPosition;
            }
        }

        return Result.ok(moveAmount);

    }

    @Override
    public Result<Iterator<DTO>, DSErr> revalidate() {
        if(dataCallable == null){
            return Result.err(new DSErr(DSErr.DSErrType.ProtocolError, "No Data Callable"));
        }
        // Reloads on every call; on failure the previous list and position are left untouched.
        Result<List<DTO>, DSErr> dataResult = dataCallable.call();
        if(dataResult.isOk()) {
            // A successful reload resets to before-first, so callers must move again before
            // reading.
            position = -1;
            this.dataList = dataResult.get();
            return  Result.ok(this);
        }
        return Result.err(dataResult.getErr());
    }
}
