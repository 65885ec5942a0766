/*
 * Collects field results by class into a map and hands that map to a new DTO on create, after
 * which the builder starts over with no entries.
 */
package std.datasource;

import java.util.IdentityHashMap;
import java.util.Map;

import std.Result;
import std.datasource.abstractions.dao.Field;

public class DTOBuilder {
    /**
     * Stays null until the first put, putAll or create, so the map is allocated lazily.
     */
    private Map<Class<? extends Field>, Result<? extends Field, DSErr>> mTypes;
    private final String mId;

    private DTOBuilder(String id) {
        mId = id;
    }

    public static DTOBuilder define(String id) {
        return new DTOBuilder(id);
    }

    public static DTOBuilder define(DTO origin) {
        DTOBuilder builder = new DTOBuilder(origin.getDataSourceId());
        builder.ensureMap();
        builder.mTypes.putAll(origin.getInternalFields());
        return builder;
    }

    private void ensureMap() {
        if (mTypes == null) {
            // IdentityHashMap compares keys by reference, which suits Class objects.
            mTypes = new IdentityHashMap<>();
        }
    }

    public <T extends Field> DTOBuilder put(Class<T> type, T field) {
        ensureMap();
        // A null field removes any entry for the type instead of storing it.
        if (field == null) {
            mTypes.remove(type);
        } else {
            mTypes.put(type, Result.ok(field));
        }
        return this;
    }


    public <T extends Field> DTOBuilder putAll(DTO origin) {
        ensureMap();
        mTypes.putAll(origin.getInternalFields());
        return this;
    }

    public DTO create() {
        ensureMap();
        DTO dto = new DTO(mId, mTypes);
        // The DTO now owns the map. Dropping the reference means a later put allocates a fresh map
        // rather than changing the created DTO.
        mTypes = null;
        return dto;
    }
}
