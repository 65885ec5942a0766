/*
 * Walks a directory listing one entry at a time and fetches result-set pages lazily: each page's
 * entries are appended to a growing cache, and the result set is advanced only when the cursor
 * needs an index beyond the cache. The cursor starts before the first entry and is clamped to the
 * cached range when moved.
 */
package de.brilaro.go.datasource;

import de.brilaro.cewe.std.Context;
import de.brilaro.cewe.vfs.Entry;
import de.brilaro.cewe.vfs.ResultSet;
import de.brilaro.cewe.vfs.Vfs;

import java.util.ArrayList;
import java.util.List;

import std.None;
import std.Result;
import std.datasource.DSErr;
import std.datasource.Iterator;

public class PagedEntryIterator implements Iterator<Entry> {
    private final Context context;
    private final ResultSet page;
    private final String dataSourceId;
    private final List<Entry> cache = new ArrayList<>();
    private boolean isEOF;
    /**
     * -1 means before the first entry; valid positions run from 0 to cache.size() - 1.
     */
    private long currentIndex = -1;

    public PagedEntryIterator(Context context, ResultSet page, String dataSourceId) {
        this.context = context;
        this.page = page;
        this.dataSourceId = dataSourceId;
    }


    @Override
    public Result<Entry, DSErr> getCurrent() {
        long idx = this.currentIndex;
        if (idx < 0) {
            return Result.err(new DSErr(DSErr.DSErrType.NoData, "cursor is still before the first entry"));
        }

        Result<None, DSErr> load = this.ensureCacheUntil(idx);
        if (load.hasErr()) {
            return Result.err(load.getErr());
        }

        if (this.currentIndex >= this.cache.size()) {
            return Result.err(new DSErr(DSErr.DSErrType.NoData));
        }

        return Result.ok(this.cache.get((int) this.currentIndex));
    }

    /**
     * Exact once every page has been read, otherwise the total the result set reports.
     */
    @Override
    public Result<Long, DSErr> getSizeHint() {
        if (this.isEOF) {
            return Result.ok((long) this.cache.size());
        }
        return Result.ok(this.page.total());
    }

    /**
     * Returns the steps actually taken, clamped at both ends. From -1 with 5 entries, move(1)
     * lands on 0 and returns 1; from 3 with 5 entries and no more pages, move(10) stops at 4 and
     * returns 1; from 2, move(-5) stops at 0 and returns 2. On an empty listing, move(1) leaves
     * the cursor at -1 and returns 0.
     */
    @Override
    public Result<Long, DSErr> move(long amount) {
        long movement = this.currentIndex;
        long nextIdx = this.currentIndex + amount;
        if (nextIdx < 0) {
            nextIdx = 0;
        } else {
            movement = 0;
        }
        Result<None, DSErr> load = this.ensureCacheUntil(nextIdx);
        if (load.hasErr()) {
            return Result.err(load.getErr());
        }

        if (nextIdx >= this.cache.size()) {
            movement = movement + ((this.cache.size() - 1) - this.currentIndex);
            nextIdx = this.cache.size() - 1;
        } else if (this.currentIndex + amount >= 0) {
            movement = Math.abs(amount);
        }

        this.currentIndex = nextIdx;
        return Result.ok(movement);
    }

    /**
     * Only rewinds the cursor; cached entries and the end flag are kept, so iteration restarts
     * over the loaded pages without reading them again.
     */
    @Override
    public Result<Iterator<Entry>, DSErr> revalidate() {
        this.currentIndex = -1;
        return Result.ok(this);
    }

    private Result<None, DSErr> ensureCacheUntil(long idx) {
        while (idx >= this.cache.size()) {
            if (this.isEOF) {
                break;
            }

            // The current page is copied before next() is called, so the page handed to the
            // constructor is cached too.
            this.loadPageDataIntoCache();

            try {
                this.page.next(this.context);
            } catch (Exception e) {
                // error 248 marks that there are no further pages
                if (!Vfs.isErr(e, 248L)) {
                    return Result.err(FileSystemDataSource.auto(e, this.dataSourceId));
                }

                this.isEOF = true;
                break;
            }

        }
        return Result.none();
    }

    private void loadPageDataIntoCache() {
        for (long i = 0; i < this.page.len(); i++) {
            Entry entry = this.page.readAttrs(i, null);
            this.cache.add(entry);
        }

    }
}
