/*
 * Serves the content carried by an intent as a read-only data source transaction that answers
 * queries only through the DSQuery abstraction. The constructor fixes a capability set once, and
 * getAbstraction hands out an anonymous DSQuery bound to that set. Its withEntries method matches
 * a query against two shapes. Children of the root yield every content entry, and lookup by id
 * yields either the root entry or the one content entry with that id. Results go to the caller's
 * function as an iterator, and anything else comes back as an error.
 */
package de.brilaro.android.core.app2.intent.ds;

import de.brilaro.core.collections.Collections;
import de.brilaro.ds.mediastore.DataSourceMediaStore;

import std.Function;
import std.Optional;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DataSource;
import std.datasource.DataSourceTransaction;
import std.datasource.Iterator;
import std.datasource.abstractions.dao.DTBlobSize;
import std.datasource.abstractions.dao.DTDisplayName;
import std.datasource.abstractions.dao.DTEntryType;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTLastMod;
import std.datasource.abstractions.dao.DTRevision;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;
import std.datasource.abstractions.ds.DSPathId;
import std.datasource.abstractions.ds.DSQuery;
import std.datasource.cts.Capabilities;
import std.datasource.cts.queries.Queries;
import std.datasource.cts.queries.QueryByFilterId;
import std.datasource.cts.queries.QueryByFilterIdChildren;
import std.datasource.implementations.VFSUnix;

/**
 * This is a read-only transaction, which just uses the data from the intent and builds up some capabilities.
 */
class DataSourceIntentContentTransaction implements DataSourceTransaction {
    /**
     * Supplies both the flat content list and the root entry that queries are answered from.
     */
    private DataSourceIntentContent mDs;
    private VFSUnix mDsUnix;
    private DataSourceMediaStore mDsMediaStore;
    private final Capabilities mCapabilities;

    DataSourceIntentContentTransaction(DataSourceIntentContent ds, VFSUnix dsUnix, DataSourceMediaStore dsMediaStore) {
        mDs = ds;
        mDsUnix = dsUnix;
        mDsMediaStore = dsMediaStore;

        // Declares what callers may rely on, each marked guaranteed: the two query kinds handled
        // in withEntries, no isolation, path-based ids and six projections; getCapabilities
        // returns this same instance.
        mCapabilities = Capabilities.CapabilitiesBuilder.declare()
                .addQuery(Capabilities.Cap.guaranteed(Queries.getMaster(QueryByFilterId.class)))
                .addQuery(Capabilities.Cap.guaranteed(Queries.getMaster(QueryByFilterIdChildren.class)))
                .addIsolation(Capabilities.Cap.guaranteed(DataSource.IsolationLevel.None))
                .addAbstraction(Capabilities.Cap.guaranteed(DSPathId.class))

                .addProjection(Capabilities.Cap.guaranteed(DTId.class))
                .addProjection(Capabilities.Cap.guaranteed(DTLastMod.class))
                .addProjection(Capabilities.Cap.guaranteed(DTEntryType.class))
                .addProjection(Capabilities.Cap.guaranteed(DTDisplayName.class))
                .addProjection(Capabilities.Cap.guaranteed(DTBlobSize.class))
                .addProjection(Capabilities.Cap.guaranteed(DTRevision.class))
                .create();
    }


    @Override
    public <T> Result<T, DSErr> getAbstraction(Class<T> abstraction) {
        // Class identity check, so any abstraction other than DSQuery ends in the
        // invalidAbstraction error below.
        if (abstraction == DSQuery.class) {
            return Result.ok((T) new DSQuery() {
                @Override
                public Result<Capabilities, DSErr> getCapabilities() {
                    return Result.ok(mCapabilities);
                }

                @Override
                public <T> Result<T, DSErr> withEntries(Query query, Function<Result<T, DSErr>, Iterator<DTO>> fnTAfterProvisioning) {
                    Optional<QueryByFilterIdChildren.QueryByFilterIdChildrenAccess>
                            o =
                            Queries.getMaster(QueryByFilterIdChildren.class).apply(query);
                    // Children are only listed for the root, so the content forms a single flat
                    // level; a children query for another parent falls through to the id match and
                    // otherwise becomes invalid.
                    if (o.isPresent() && o.get().getParentId().toPath().equals(Path.getRoot())) {
                        return fnTAfterProvisioning.apply(DS.<DTO>iteratorFrom(mDs.getContent()));
                    }

                    Optional<QueryByFilterId.QueryByFilterIdAccess>
                            oId = Queries.getMaster(QueryByFilterId.class).apply(query);
                    if (oId.isPresent()) {
                        Id id = oId.get().getId();
                        if (id.toPath().equals(Path.getRoot())) {
                            return fnTAfterProvisioning.apply(DS.<DTO>iteratorFrom(Collections.asList(mDs.getRootDTO())));
                        } else {
                            // Linear scan comparing the requested id with each entry's DTId; the
                            // first match is returned alone, and an id with no match falls out to
                            // the invalid-query error.
                            for (DTO dto : mDs.getContent()) {
                                if (id.equals(dto.get(DTId.class).get())) {
                                    return fnTAfterProvisioning.apply(DS.<DTO>iteratorFrom(Collections.asList(dto)));
                                }
                            }
                        }
                    }
                    return Result.err(DSErr.invalidQuery(query));
                }
            });
        }
        return Result.err(DSErr.invalidAbstraction(abstraction));
    }
}
