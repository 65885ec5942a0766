package std.datasource.implementations;

import de.brilaro.core.json.JSONException;
import de.brilaro.core.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import std.ExceptionalFunction;
import std.HashCalculator;
import std.Lang;
import std.None;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DSHandle;
import std.datasource.DTO;
import std.datasource.DTOFactory;
import std.datasource.DataSource;
import std.datasource.DataSourcePool;
import std.datasource.DelegateDataSourcePool;
import std.datasource.Iterator;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;
import std.datasource.abstractions.ds.DSIteratorSerializer;
import std.datasource.abstractions.ds.DSQuery;

/**
 * Caches what other data sources deliver in a cache data source (such as VFS.getCache()): DTOs
 * (as the JSON of DTOFactory), query results (through the source's DSIteratorSerializer) and
 * blobs. Everything lies below "dscache/&lt;hash of the data source id&gt;/&lt;element&gt;/&lt;hash of the
 * key&gt;", so one data source's entries can be dropped at once. DTOs are also kept in memory, per
 * cache, the most recently used first.
 */
public class DataSourceCache {

    public enum CacheElement {
        DTO, Iterator, Blob
    }

    /**
     * The kinds of authentication data that are kept for a data source.
     */
    public enum AuthenticationMethod {
        AuthDataServerToken, AuthDataToken, OAuth2
    }

    private static final String ROOT = "dscache";
    private static final int MEMORY_ENTRIES = 2048;
    private static final Map<String, Map<Id, DTO>> sMemory = new HashMap<>();
    // the cache's files are written one at a time: two writes of one entry at once (one photo
    // read twice at once) fail in VFSUnix.write, whose second rename aside finds no file
    private static final Object sWrites = new Object();

    private final DataSource mDataSource;

    public DataSourceCache(DataSource cache) {
        mDataSource = cache;
    }

    public DataSource getDataSource() {
        return mDataSource;
    }

    public static Path getCachePath(Id id, CacheElement element) {
        return getCachePath(id.getDataSourceId(), element, Lang.getHash(id));
    }

    private static Path getCachePath(String dataSourceId, CacheElement element, String key) {
        return Path.create(ROOT, hash(dataSourceId), element.name(), key);
    }

    private static String hash(String text) {
        HashCalculator hc = Lang.getHashCalculator();
        hc.update(text);
        return hc.getHash();
    }

    private static Map<Id, DTO> memory(DataSource cache) {
        synchronized (sMemory) {
            Map<Id, DTO> map = sMemory.get(cache.getId());
            if (map == null) {
                map = new LinkedHashMap<Id, DTO>(16, 0.75f, true) {
                    @Override
                    protected boolean removeEldestEntry(Map.Entry<Id, DTO> eldest) {
                        return size() > MEMORY_ENTRIES;
                    }
                };
                sMemory.put(cache.getId(), map);
            }
            return map;
        }
    }

    public static Result<DTO, DSErr> putDTO(DataSource cache, DTO dto) {
        return putDTO(cache, dto, true);
    }

    /**
     * The DTO is found again by its DTId. With persist false it is kept in memory only.
     */
    @SuppressWarnings("unchecked")
    public static Result<DTO, DSErr> putDTO(DataSource cache, DTO dto, boolean persist) {
        Result<Id, DSErr> id = dto.get(DTId.class);
        if (id.hasErr()) {
            return Result.castErr(id);
        }
        Map<Id, DTO> memory = memory(cache);
        synchronized (memory) {
            memory.put(id.get(), dto);
        }
        if (!persist) {
            return Result.ok(dto);
        }
        String json = DTOFactory.getFactory().toJson(dto).toString();
        synchronized (sWrites) {
            return DS.writeUTF8(cache, getCachePath(id.get(), CacheElement.DTO), json).map(new DataSourceCachePutDTOFunction(dto));
        }
    }

    /**
     * Answers from the cache alone: from memory, else from the cache data source. An entry that
     * was never put gives ResourceNotFound.
     */
    public static Result<DTO, DSErr> getDTO(DataSource cache, Id id) {
        if (cache == null) {
            return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound, "no cache for " + id));
        }
        Map<Id, DTO> memory = memory(cache);
        synchronized (memory) {
            DTO dto = memory.get(id);
            if (dto != null) {
                return Result.ok(dto);
            }
        }
        Result<String, DSErr> json = DS.readUTF8(cache, getCachePath(id, CacheElement.DTO));
        if (json.hasErr()) {
            json.getErr().setId(id);
            return Result.castErr(json);
        }
        DTO dto;
        try {
            dto = DTOFactory.getFactory().fromJson(new JSONObject(json.get()));
        } catch (JSONException e) {
            return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound, "unreadable cache entry for " + id, e));
        }
        synchronized (memory) {
            memory.put(id, dto);
        }
        return Result.ok(dto);
    }

    /**
     * Like getDTO(cache, id): the handle is where the id comes from, and updateId fetches it from
     * there.
     */
    public static Result<DTO, DSErr> getDTO(DataSource cache, DSHandle handle, Id id) {
        return getDTO(cache, id);
    }

    /**
     * Fetches the entry from the handle, not from a pool's cache, and puts it into the cache. If
     * it differs from the cached DTO, the cached blob of the entry is dropped.
     */
    public static Result<DTO, DSErr> updateId(DataSource cache, DSHandle handle, Id id) {
        Result<DTO, DSErr> fresh = fetch(handle, id);
        if (fresh.hasErr()) {
            return fresh;
        }
        Result<DTO, DSErr> cached = getDTO(cache, id);
        if (cached.isOk() && !cached.get().equals(fresh.get())) {
            Result<None, DSErr> deleted = DS.delete(cache, getCachePath(id, CacheElement.Blob));
            if (deleted.hasErr()) {
                return Result.castErr(deleted);
            }
        }
        return putDTO(cache, fresh.get());
    }

    private static Result<DTO, DSErr> fetch(DSHandle handle, Id id) {
        if (handle instanceof DelegateDataSourcePool) {
            handle = ((DelegateDataSourcePool) handle).getDataSourcePool();
        }
        if (handle instanceof DataSourcePool) {
            return ((DataSourcePool) handle).get(id.getDataSourceId()).flatMap(ds -> DS.get(ds, id));
        }
        return DS.get(handle, id);
    }

    /**
     * Stores the entries of a query's result through the data source's DSIteratorSerializer.
     */
    public static Result<None, DSErr> putIterator(DataSource cache, DataSource dataSource, DSQuery.Query query, Iterator<DTO> iterator) {
        Result<JSONObject, DSErr> json = DS.executeTransaction(dataSource, DataSource.IsolationLevel.None, tx ->
                tx.getAbstraction(DSIteratorSerializer.class).flatMap(serializer -> serializer.marshal(iterator, (dto, obj) -> Result.none())));
        return json.flatMap(obj -> DS.writeUTF8(cache, getCachePath(dataSource.getId(), CacheElement.Iterator, Lang.getHash(query)), obj.toString()));
    }

    /**
     * The stored result of the query, restored by the data source; revalidate it before trusting
     * it.
     */
    public static Result<Iterator<DTO>, DSErr> getIterator(DataSource cache, DataSource dataSource, DSQuery.Query query) {
        Result<String, DSErr> json = DS.readUTF8(cache, getCachePath(dataSource.getId(), CacheElement.Iterator, Lang.getHash(query)));
        return json.flatMap(text -> DS.executeTransaction(dataSource, DataSource.IsolationLevel.None, tx ->
                tx.getAbstraction(DSIteratorSerializer.class).flatMap(serializer -> serializer.unmarshal(new JSONObject(text)))));
    }

    public static <T> Result<T, DSErr> readBlob(DataSource cache, Id id, ExceptionalFunction<Result<T, DSErr>, InputStream, IOException> io) {
        return DS.read(cache, getCachePath(id, CacheElement.Blob), io);
    }

    public static <T> Result<T, DSErr> writeBlob(DataSource cache, Id id, ExceptionalFunction<Result<T, DSErr>, OutputStream, IOException> io) {
        return DS.write(cache, getCachePath(id, CacheElement.Blob), io);
    }

    /**
     * Drops everything cached for the data source, so that it is fetched again.
     */
    public static Result<Object, DSErr> forceRevalidate(DataSource cache, String dataSourceId) {
        Map<Id, DTO> memory = memory(cache);
        synchronized (memory) {
            memory.keySet().removeIf(id -> id.getDataSourceId().equals(dataSourceId));
        }
        return DS.delete(cache, Path.create(ROOT, hash(dataSourceId))).map(none -> none);
    }

    /**
     * Drops everything this cache holds.
     */
    public static Result<None, DSErr> clear(DataSource cache) {
        Map<Id, DTO> memory = memory(cache);
        synchronized (memory) {
            memory.clear();
        }
        return DS.delete(cache, Path.create(ROOT));
    }
}
