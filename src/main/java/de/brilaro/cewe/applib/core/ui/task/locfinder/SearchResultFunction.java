/*
 * Adapts a callback to a Function: each applied Result is handed, with the stored query, to the
 * search adapter and then returned unchanged so a chain can continue.
 */
package de.brilaro.cewe.applib.core.ui.task.locfinder;

import std.Function;
import std.Result;

public final class SearchResultFunction implements Function {
    public final AdapterLocationSearch search;
    public final LocationQuery query;

    public SearchResultFunction(AdapterLocationSearch search, LocationQuery query) {
        this.search = search;
        this.query = query;

    }

	@Override
    public final Object apply(Object arg) {
        Result result = (Result) arg;
        search._lambda$search$1$AdapterLocationSearch(query, result);

        return result;
    }
}
