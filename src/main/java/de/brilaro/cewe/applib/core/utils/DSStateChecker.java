package de.brilaro.cewe.applib.core.utils;

import java.util.HashMap;
import java.util.Map;

import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DataSourcePool;
import std.datasource.abstractions.dao.Id;

/**
 * The known state of the files a screen shows: the error of each id (null when it was found), as
 * the renderers and error providers set it, else looked up in the data source once.
 */
public final class DSStateChecker {
    private static final DSStateChecker sInstance = new DSStateChecker();

    private final Map<Id, Throwable> mErrors = new HashMap<>();

    public static DSStateChecker get() {
        return sInstance;
    }

    /**
     * The known error of the id, or, when its state isn't known yet, the error of looking it up.
     */
    public Throwable getOrUpdate(DataSourcePool dsp, Id id) {
        synchronized (mErrors) {
            if (mErrors.containsKey(id)) {
                return mErrors.get(id);
            }
        }
        Result<DTO, DSErr> dto = DS.get(dsp, id);
        Throwable err = dto.hasErr() ? dto.getErr().asException() : null;
        setError(id, err);
        return err;
    }

    public void setError(Id id, Throwable err) {
        synchronized (mErrors) {
            mErrors.put(id, err);
        }
    }

    public void clear() {
        synchronized (mErrors) {
            mErrors.clear();
        }
    }
}
