/*
 * Holds query results as a list while keeping the query and the Dropbox data source. This lets
 * revalidation run the query again, and lets the iterator be saved to JSON and loaded back.
 */
package de.brilaro.dbx.vfs;

import de.brilaro.core.json.JSONArray;
import de.brilaro.core.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import std.Result;
import std.datasource.DSErr;
import std.datasource.DSStatic00PublicDeclarations;
import std.datasource.DTO;
import std.datasource.DTOFactory;
import std.datasource.DataSource;
import std.datasource.Iterator;
import std.datasource.abstractions.ds.DSIteratorSerializer;
import std.datasource.abstractions.ds.DSQuery;

class DbxListIterator extends DSStatic00PublicDeclarations.ListIterator<DTO> {
     DSQuery.Query mQuery;
     DataSourceDropbox mSource;

    DbxListIterator(DataSourceDropbox src, DSQuery.Query query, List<DTO> list) {
        super(list);
        this.mQuery = query;
        this.mSource = src;
    }

    @Override
    public Result<Iterator<DTO>, DSErr> revalidate() {
        // The base class check runs first, and any error it reports is returned unchanged without
        // touching the data source.
        Result<Iterator<DTO>, DSErr> revalidated = super.revalidate();
        if (revalidated.hasErr()) {
            return revalidated;
        }

        return mSource.execute(DataSource.IsolationLevel.None, t -> {

            // Runs mQuery again through the DSQuery abstraction with no isolation, and returns the
            // iterator passed to the callback as the revalidated one.
            return t.getAbstraction(DSQuery.class).ifOk(q -> q.withEntries(mQuery, i -> {

                return Result.ok(i);

            }));

        });
    }

    /**
     * Writes the query under "query" and each DTO's JSON under "entries" in list order. When an
     * interceptor is given, it receives each DTO and its JSON object before that object is added
     * to the array.
     */
    public JSONObject toJson(DSIteratorSerializer.DTOLoopInterceptor interceptor) {
        final JSONObject obj = new JSONObject();
        obj.put("query", mQuery.toJson().get());

        final JSONArray arr = new JSONArray();
        obj.put("entries", arr);

        for (DTO dto : mList) {
            JSONObject entryJson = DTOFactory.getFactory().toJson(dto);
            if (interceptor != null) {
                interceptor.onIntercept(dto, entryJson);
            }
            arr.put(entryJson);
        }
        return obj;
    }

    public static DbxListIterator fromJson(DataSourceDropbox src, JSONObject js) {
        DSQuery.Query q = DSQuery.Query.parse(js.getJSONObject("query")).get();
        JSONArray arr = js.getJSONArray("entries");
        // Entries are restored in the saved order and wrapped with the parsed query.
        List<DTO> li = new ArrayList<>(arr.length());

        for (int i = 0; i < arr.length(); i++) {
            li.add(DTOFactory.getFactory().fromJson(arr.getJSONObject(i)));
        }

        return new DbxListIterator(src, q, li);
    }
}
