/*
 * Adapts an iterator of VFS directory entries to the data source's DTO iterator. Each read of the
 * current position builds a fresh DTO from the entry there, while position, size hint and their
 * errors come straight from the wrapped entries. Revalidation keeps the data source id and parent
 * path, so the ids built before and after it match.
 */
package de.brilaro.go.datasource;

import android.content.Context;

import de.brilaro.cewe.vfs.Entry;

import std.Result;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DTOBuilder;
import std.datasource.Iterator;
import std.datasource.abstractions.dao.DTDisplayName;
import std.datasource.abstractions.dao.DTEntryType;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTParentId;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;

/**
 * The entries of one VFS directory as DTOs: id and parent id from the directory's path and the
 * entry's name, the entry type and the name to show. Moving and validity are the entries'.
 */
class DTOIterator implements Iterator<DTO> {
    private final String dataSourceId;
    private final Context context;
    private final Path parent;
    private final Iterator<Entry> entries;

    DTOIterator(String dataSourceId, Context context, Path parent, Iterator<Entry> entries) {
        this.dataSourceId = dataSourceId;
        this.context = context;
        this.parent = parent;
        this.entries = entries;
    }

    @Override
    public Result<DTO, DSErr> getCurrent() {
        // The child id joins the parent path and the entry name, e.g. entry "b" listed under "/a"
        // gives the path "/a/b"; any entry that is not a directory is typed Regular.
        return entries.getCurrent().map(entry -> DTOBuilder.define(dataSourceId)
                .put(DTId.class, new DTId(Id.create(dataSourceId, Path.createChild(parent, entry.name()))))
                .put(DTParentId.class, new DTParentId(Id.create(dataSourceId, parent)))
                .put(DTEntryType.class, new DTEntryType(entry.isDir() ? DTEntryType.EntryType.Directory : DTEntryType.EntryType.Regular))
                .put(DTDisplayName.class, new DTDisplayName(entry.name()))
                .create());
    }

    @Override
    public Result<Long, DSErr> getSizeHint() {
        return entries.getSizeHint();
    }

    @Override
    public Result<Long, DSErr> move(long position) {
        return entries.move(position);
    }

    @Override
    public Result<Iterator<DTO>, DSErr> revalidate() {
        // The revalidated entry iterator is wrapped again, so reads after revalidation still yield
        // DTOs rather than raw entries.
        return entries.revalidate().map(valid -> new DTOIterator(dataSourceId, context, parent, valid));
    }
}
