/*
 * Holds the field values loaded from one data source, keyed by field class. Each entry is a
 * Result, so a field that failed to load keeps its error. DTOBuilder assembles the map and hands
 * it over, and the getters read it without copying. A lookup yields a default, the stored Result,
 * or an AbstractionNotAvailable error when the class is absent. replaceFieldValue and removeField
 * copy the map and return a new DTO, leaving this one unchanged.
 */
package std.datasource;

import java.util.HashMap;
import java.util.Map;

import std.Collections;
import std.Function;
import std.Panic;
import std.Result;
import std.datasource.abstractions.dao.Field;
import std.datasource.abstractions.dao.ImmutableDataTransfer;

/**
 * DTO defines the bundle over Datasource connection and on loaded abstraction.
 * DTO is constant when it was loaded from Datasource and filling all abstractions
 * from a particular Datasource.
 */
public final class DTO {

    private final String mDataSourceId;
    private final Map<Class<? extends Field>, Result<? extends Field, DSErr>> mAbstractions;

    DTO(String id, Map<Class<? extends Field>, Result<? extends Field, DSErr>> abstractions) {
        mDataSourceId = id;
        mAbstractions = abstractions;
    }

    public static DTOBuilder define(String id) {
        return DTOBuilder.define(id);
    }

    public String getDataSourceId() {
        return mDataSourceId;
    }

    Map<Class<? extends Field>, Result<? extends Field, DSErr>> getInternalFields() {
        return mAbstractions;
    }

    /**
     * @param cls Abstraction field to search for.
     * @param <X> type of the field.
     * @param <T> abstraction type of field.
     * @param defaultResult default value if not found, or has error.
     * @return the value of the asking field.
     */
    public <X, T extends Field<X>> X get(Class<T> cls, X defaultResult) {
        // An absent class and a stored error both yield defaultResult, so callers cannot tell them
        // apart here; the Result-returning get keeps that distinction.
        Result<T, DSErr> result = (Result<T, DSErr>) mAbstractions.get(cls);
        if (result == null) {
            return defaultResult;
        } else if (result.hasErr()) {
            return defaultResult;
        } else {
            return result.get().getValue();
        }
    }

    /**
     * Unlike get, a stored error entry is returned as it is. Only an absent class produces a new
     * error, which names the class and this data source id.
     */
    public <T extends Field> Result<T, DSErr> getAbstraction(Class<T> cls) {
        Result<T, DSErr> result = (Result<T, DSErr>) mAbstractions.get(cls);
        if (result == null) {
            return Result.err(new DSErr(DSErr.DSErrType.AbstractionNotAvailable, cls.getName() + " for entry of '" + mDataSourceId + "'", false));
        } else {
            return result;
        }
    }

    public <X, T extends Field<X>> Result<X, DSErr> get(Class<T> cls) {
        Result<T, DSErr> result = (Result<T, DSErr>) mAbstractions.get(cls);

        if (result == null) {
            return Result.err(new DSErr(DSErr.DSErrType.AbstractionNotAvailable, cls.getName() + " for entry of '" + mDataSourceId + "'", false));
        } else if (result.hasErr()) {
            // An error Result holds no value, so reusing it under the value type X passes the
            // original error through unchanged.
            return (Result) result;
        } else {
            return Result.ok(result.get().getValue());
        }
    }

    /**
     * Works on a copy, so this DTO keeps its old entry. Absent or failed entries are copied over
     * untouched. An Ok entry must be an ImmutableDataTransfer, and the value returned by its
     * setValue replaces it. The returned DTO takes the id argument, not this DTO's id.
     */
    public <T, F extends Field<T>> DTO replaceFieldValue(String id, Class<F> cls, Function<T, T> replaceFunction) {
        Map<Class<? extends Field>, Result<? extends Field, DSErr>> map = new HashMap<>(mAbstractions);
        if (map.containsKey(cls)) {
            if (map.get(cls).isOk()) {
                Field<T> field = (Field) map.get(cls).get();
                if (field instanceof ImmutableDataTransfer) {
                    ImmutableDataTransfer<T> immutableDataTransfer = (ImmutableDataTransfer) field;
                    T apply = replaceFunction.apply(field.getValue());
                    immutableDataTransfer = immutableDataTransfer.setValue(apply);
                    map.put(cls, Result.ok(immutableDataTransfer));
                } else {
                    throw new Panic("only supporting ImmutableDataTransfer, but got: " + field);
                }
            }
        }
        return new DTO(id, map);
    }

    @SafeVarargs
    public final DTO removeField(Class<? extends Field<?>>... cls) {
        Map<Class<? extends Field>, Result<? extends Field, DSErr>> map = new HashMap<>(mAbstractions);
        for (Class<? extends Field<?>> aClass : cls) {
            map.remove(aClass);
        }
        return new DTO(mDataSourceId, map);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || DTO.class != o.getClass()) return false;

        DTO dto = (DTO) o;

        if (!mDataSourceId.equals(dto.mDataSourceId)) return false;
        return Collections.equals(mAbstractions, dto.mAbstractions);
    }

    @Override
    public int hashCode() {
        int result = mDataSourceId.hashCode();
        result = 31 * result + mAbstractions.hashCode();
        return result;
    }

    @Override
    public String toString() {
        // Each entry renders as SimpleName -> 'result' followed by a separator, including after
        // the last one. No entries give an empty string, and the order follows the map's
        // iteration.
        StringBuilder sb = new StringBuilder();

        for (Map.Entry<Class<? extends Field>, Result<? extends Field, DSErr>> entry : mAbstractions.entrySet()) {
            sb.append(entry.getKey().getSimpleName());
            sb.append(" -> '");
            sb.append(entry.getValue());
            sb.append("', ");
        }
        return sb.toString();
    }
}
