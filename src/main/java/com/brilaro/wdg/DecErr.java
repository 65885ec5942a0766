/*
 * Error value for decoding failures, carrying a DecErrType and optionally the Id and data source
 * id of the item that failed. Instances come from a constructor, fromDataSource or mapThrowable.
 * enrichErr attaches the item afterwards and returns the same instance, so it can be chained onto
 * creation.
 */
package com.brilaro.wdg;

import de.brilaro.core.lang.OutOfMemoryRuntimeException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import std.Err;
import std.Lang;
import std.Optional;
import std.datasource.DSErr;
import std.datasource.abstractions.dao.Id;

public final class DecErr extends Err<DecErrType> {
    /**
     * Set through setDataSourceId, which enrichErr calls with the Id's own data source id.
     */
    private String mDataSourceId;
    private Id mId;

    public DecErr(DecErrType error) {
        super(error);
    }

    public DecErr(DecErrType error, Err<?> detail) {
        super(error, detail);
    }

    public DecErr(DecErrType error, Throwable t) {
        super(error, t);
    }

    public DecErr(DecErrType error, String detailMessage) {
        super(error, detailMessage);
    }

    public static DecErr fromDataSource(DSErr err) {
        return new DecErr(DecErrType.DataSource, err);
    }

    /**
     * Wraps each element in order, one DecErr per DSErr; an empty list gives an empty list.
     */
    public static List<DecErr> fromDataSource(List<DSErr> errs) {
        List<DecErr> res = new ArrayList<>();
        for (DSErr err : errs) {
            res.add(fromDataSource(err));
        }
        return res;
    }

    public Optional<Id> getId() {
        // mId is wrapped as it stands; it stays unset until setId or enrichErr runs.
        return Optional.some(mId);
    }

    public void setDataSourceId(String dataSourceId) {
        mDataSourceId = dataSourceId;
    }

    public void setId(Id id) {
        mId = id;
    }


    /**
     * Attaches the given id and its data source id to this error, if the id is not null.
     */
    public DecErr enrichErr(Id other) {
        if (other != null) {
            setId(other);
            setDataSourceId(other.getDataSourceId());
        }
        return this;
    }

    public static DecErr mapThrowable(Throwable e) {
        // Handlers map out-of-memory errors and exceptions to OutOfMemory, IOException to a
        // DataSource error built by DSErr.auto, DecodingException to Corrupted, and anything
        // unmatched to Corrupted as well; each handler wraps the original e, not the matched x.
        return Lang.matchTrace(
                e,
                Lang.unmatched(x -> new DecErr(DecErrType.Corrupted, e)),
                Lang.is(OutOfMemoryError.class, x -> new DecErr(DecErrType.OutOfMemory, e)),
                Lang.is(OutOfMemoryRuntimeException.class, x -> new DecErr(DecErrType.OutOfMemory, e)),
                Lang.is(IOException.class, x -> DecErr.fromDataSource(DSErr.auto(e))),
                Lang.is(DecodingException.class, x -> new DecErr(DecErrType.Corrupted, e))
        );
    }

}
