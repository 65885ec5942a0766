/*
 * Serves the MaicEvents datasource on top of a mediastore transaction. The root and event ids are
 * answered from the events that MaicService reports, while every other id is treated as a media id
 * and resolved by re-querying the mediastore. getAbstraction hands out a DSQuery whose withEntries
 * routes by-id queries to get and children queries to getForParent. Those two return an
 * AskMediaStore error carrying ids whenever mediastore data is needed; withEntries catches it and
 * calls askMediaStore. That method enriches each mediastore DTO with its maic id and parent event
 * and stores it in the source's internal cache, which it also checks first on later calls.
 */
package de.brilaro.cewe.applib.core.maic.service.datasource;

import android.content.Context;

import de.brilaro.cewe.applib.core.maic.service.MaicService;
import de.brilaro.cewe.applib.core.maic.service.model.MaicEvent;
import de.brilaro.cewe.applib.core.maic.service.model.MaicMedia;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import std.Collections;
import std.ExceptionalFunction;
import std.Function;
import std.Lang;
import std.Optional;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DTOBuilder;
import std.datasource.DataSourceTransaction;
import std.datasource.Iterator;
import std.datasource.abstractions.dao.DTDisplayName;
import std.datasource.abstractions.dao.DTEntryType;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTLastMod;
import std.datasource.abstractions.dao.DTParentId;
import std.datasource.abstractions.dao.DTRepresentatives;
import std.datasource.abstractions.dao.DTRevision;
import std.datasource.abstractions.dao.DTTakenAt;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.ds.DSIdMirroredLocalFileSystem;
import std.datasource.abstractions.ds.DSIdRead;
import std.datasource.abstractions.ds.DSQuery;
import std.datasource.cts.Capabilities;
import std.datasource.cts.queries.Queries;
import std.datasource.cts.queries.QueryByFilterId;
import std.datasource.cts.queries.QueryByFilterIdChildren;

public class DataSourceMaicEventsTransaction implements DataSourceTransaction {
    /**
     * Owning datasource, used for its capabilities and for its internal DTO cache in
     * askMediaStore.
     */
    private DataSourceMaicEvents source;
    /**
     * Underlying mediastore transaction to which every abstraction request is delegated before
     * being wrapped.
     */
    private DataSourceTransaction transaction;
    private Context context;

    public DataSourceMaicEventsTransaction(Context context, DataSourceMaicEvents source, DataSourceTransaction other) {
        this.source = source;
        transaction = other;
        this.context = context;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> Result<T, DSErr> getAbstraction(Class<T> abstractionType) {
        // The returned DSQuery reports this datasource's capabilities but keeps the mediastore's
        // DSQuery so askMediaStore can query it for media entries.
        if (abstractionType == DSQuery.class) {
            Result<T, DSErr> res = transaction.getAbstraction(abstractionType);
            if (res.isOk()) {
                DSQuery dsQuery = (DSQuery) res.get();
                // The anonymous DSQuery is not statically a T, so the result is cast through the
                // raw Result type.
                res = (Result<T, DSErr>) (Result) Result.ok(new DSQuery() {
                    @Override
                    public Result<Capabilities, DSErr> getCapabilities() {
                        return Result.ok(source.getCapabilities());
                    }

                    @Override
                    public <T> Result<T, DSErr> withEntries(
                            Query query,
                            Function<Result<T, DSErr>, Iterator<DTO>> accessor) {
                        return DataSourceMaicEventsTransaction.this.withEntries(query, accessor, dsQuery);
                    }
                });
            }
            return res;
        } else if (abstractionType == DSIdRead.class || abstractionType == DSIdMirroredLocalFileSystem.class) {
            Result<T, DSErr> res2 = transaction.getAbstraction(abstractionType);
            if (!res2.isOk()) {
                return res2;
            }
            T originalImpl = res2.get();
            // If the mediastore returns an implementation of neither interface, control falls
            // through to the invalidAbstraction error below.
            if (originalImpl instanceof DSIdRead) {
                return (Result<T, DSErr>) (Result) Result.ok(new DSIdRead() {
                    @Override
                    public <RES_TYPE> Result<RES_TYPE, DSErr> read(Id id, ExceptionalFunction<Result<RES_TYPE, DSErr>, InputStream, IOException> streamConsumer) {
                        return ((DSIdRead) originalImpl).read(wrap(id), streamConsumer);
                    }
                });
            } else if (originalImpl instanceof DSIdMirroredLocalFileSystem) {
                return (Result<T, DSErr>) (Result) Result.ok(new DSIdMirroredLocalFileSystem() {
                    @Override
                    public Result<File, DSErr> getLocalFile(Id id) {
                        return ((DSIdMirroredLocalFileSystem) originalImpl).getLocalFile(wrap(id));
                    }
                });
            }
        }
        // Every other abstraction type is rejected, even when the mediastore would support it.
        return Result.err(DSErr.invalidAbstraction(abstractionType));
    }

    /**
     * This should only be called to retrieve any events (folder / directory) and all media objects for a specific event
     * @param query
     * @param accessor
     * @param originalImpl
     * @param <T>
     * @return
     */
    private <T> Result<T, DSErr> withEntries(DSQuery.Query query, Function<Result<T, DSErr>, Iterator<DTO>> accessor, DSQuery originalImpl) {
        // The by-id form is tested first, so a query that matches it never reaches the children
        // branch.
        final Optional<QueryByFilterId.QueryByFilterIdAccess> queryByFilterId = Queries.getMaster(QueryByFilterId.class).apply(query);
        if (queryByFilterId.isPresent()) {
            Result<Iterator<DTO>, DSErr> res = get(queryByFilterId.get().getId());
            if (res.isOk()) {
                Iterator<DTO> it = res.get();
                try {
                    return accessor.apply(it);

                } finally {
                    if (res.isOk()) {
                        Lang.destroy(res.get());
                    }
                }
            } else {
                final DSErr err = res.getErr();
                // AskMediaStore means the id is neither root nor event; the parent is passed as
                // null so askMediaStore looks up the owning event itself.
                if (err instanceof AskMediaStore) {
                    Result<Iterator<DTO>, DSErr> subRes = askMediaStore(((AskMediaStore) err).ids, null, query, originalImpl);
                    if (subRes.isOk()) {
                        return accessor.apply(subRes.get());
                    }
                    return Result.err(subRes.getErr());
                }
                return Result.err(err);
            }
        }

        final Optional<QueryByFilterIdChildren.QueryByFilterIdChildrenAccess> queryByFilterIdChilds =
                Queries.getMaster(QueryByFilterIdChildren.class).apply(query);
       /*
        * We are sure, that if our events should be filtered / searched (e.g. by name, extension and so on) we directly
        * ask the mediastore in order to retrieve its MediaDTOs.
        */
        if (queryByFilterIdChilds.isPresent()) {
            // The children form is handled only after the by-id form has not matched.
            Result<Iterator<DTO>, DSErr> res = getForParent(queryByFilterIdChilds.get().getParentId());
            if (res.isOk()) {
                Iterator<DTO> it = res.get();
                try {
                    return accessor.apply(it);

                } finally {
                    if (res.isOk()) {
                        Lang.destroy(res.get());
                    }
                }
            } else {
                final DSErr err = res.getErr();
                if (err instanceof AskMediaStore) {
                    // The queried parent is passed on, so each media entry is tagged with this
                    // event without searching all events.
                    Result<Iterator<DTO>, DSErr> subRes = askMediaStore(((AskMediaStore) err).ids, queryByFilterIdChilds.get().getParentId(), query, originalImpl);
                    if (subRes.isOk()) {
                        return accessor.apply(subRes.get());
                    }
                    return Result.err(subRes.getErr());
                }
                return Result.err(err);
            }
        }
        // Queries of any other shape fail with invalidQuery.
        return Result.err(DSErr.invalidQuery(query));
    }

    /**
     * This should be called, if our events should be filtered / searched. In order to fulfill this operation
     * we ask the medistore of every given id. These will provide as regualar DTO objects.
     *
     * @param childs
     * @param parentId
     * @param query
     * @param originalImpl
     * @return
     */
    private Result<Iterator<DTO>, DSErr> askMediaStore(
            List<Id> childs,
            Id parentId,
            final DSQuery.Query query,
            final DSQuery originalImpl) {
        // Entries are collected in the order of childs, mixing cached DTOs and freshly enriched
        // ones.
        List<DTO> result = new ArrayList<>();
        for (Id supplier : childs) {
            // The cache is keyed by the maic-form id; getDTO returns null when the internal cache
            // is disabled, so every id then goes to the mediastore.
            DTO dto = source.getDTO(supplier);
            if (dto != null) {
                result.add(dto);
            } else {
                // The mediastore stores the entry under the wrapped id, so the filter matches on
                // that form.
                DSQuery.Filter idFilter = DSQuery.FilterBuilder.declare()
                        .where(DTId.class)
                        .is(wrap(supplier))
                        .finish();

                // The caller's projection, sorting, grouping, limit and page size are kept, and
                // only the filter is replaced by the single-id filter.
                DSQuery.Query internalQuery = DSQuery.Query.create(                        //
                        query.getProjection(),                    //
                        idFilter, //
                        query.getSorting(),                //
                        query.getGrouping(),                   //
                        query.getLimit(),                      //
                        query.getPageSize()                    //
                );
                Result<List<DTO>, DSErr> ress = originalImpl.withEntries(internalQuery, dtoIterator -> {
                    List<DTO> res = new ArrayList<>();
                    // The iterator is drained one step at a time until move fails or reports no
                    // movement; entries whose getCurrent fails are skipped rather than aborting.
                    while (true) {
                        Result<Long, DSErr> mov = dtoIterator.move(1);
                        if (!mov.isOk() || mov.get() <= 0) {
                            return Result.ok(res);
                        }
                        Result<DTO, DSErr> current = dtoIterator.getCurrent();
                        if (current.isOk()) {
                            DTO next = current.get();
                            res.add(next);
                        }
                    }
                });

                // A failure for one id aborts the whole call and discards the entries already
                // collected.
                if (!ress.isOk()) {
                    return Result.err(ress.getErr());
                }

                // enrich dtos
                // there might be a lot of mediastore ids instead of a few based on the estimation, that a few nr. of dtos will
                // be retrieved if the query is not a wildcard
                for (DTO dto1 : ress.get()) {
                    Id dsId = unwrap(dto1.get(DTId.class).get());

                    // parentId is the method parameter, so the first parent found stays set for
                    // all later DTOs and ids in this call. A ResourceNotFound is tolerated and
                    // leaves it null, while other errors, such as ServiceUnavailable from events,
                    // are returned.
                    if (parentId == null) {
                        Result<Id, DSErr> res = findParent(dsId, context);
                        if (res.isOk()) {
                            parentId = res.get();
                        } else if (!res.getErr().getType().equals(DSErr.DSErrType.ResourceNotFound)) {
                            return Result.err(res.getErr());
                        }
                    }

                    DTO enriched = enrich(dto1, dsId, parentId);
                    // Caching the enriched DTO lets a later askMediaStore call for the same id
                    // take the shortcut at the cache lookup.
                    source.putDTO(enriched);
                    result.add(enriched);
                }
            }
        }

        // The raw List cast lets DS.iteratorFrom accept the list of DTOs.
        return Result.ok(DS.iteratorFrom((List) result));
    }

    private static Id wrap(Id id) {
        return DataSourceMaicEvents.wrap(id);
    }

    private static Id unwrap(Id id) {
        return DataSourceMaicEvents.unwrap(id);
    }

    private static Id toId(MaicEvent event) {
        return DataSourceMaicEvents.createEventId(event);
    }

    /**
     * Returns the semantic event id from a given qualified event mediastore
     *
     * @param id
     * @return
     */
    protected static String eventIdFromId(Id id) {
        // The prefix is stripped from the first segment. For example, the segment "MaicEvents::42"
        // yields "42", which is compared with MaicEvent.getId.
        return id.getSegment(0).replace(DataSourceMaicEvents.EVENT_ID_PREFIX, "");
    }

    private static boolean isRoot(Id id) {
        // ROOT_ID is the empty id carrying the MaicEvents datasource id.
        return DataSourceMaicEvents.ROOT_ID.equals(id);
    }

    /**
     * Indicates if a given qualified id denotes a maic event
     *
     * @param id
     * @return
     */
    private static boolean isEvent(Id id) {
        // An id with no segments can never be an event.
        if (id == null || id.getSegmentCount() == 0) {
            return false;
        }
        return id.getSegment(0).startsWith(DataSourceMaicEvents.EVENT_ID_PREFIX);
    }

    /**
     * The main retrieval method for a given id
     *
     * @param id The id to resolve DTOs
     * @return
     */
    private Result<Iterator<DTO>, DSErr> get(Id id) {
        // The root resolves to a single directory DTO with no parent, revision or display name.
        if (isRoot(id)) {

            List<DTO> result = new ArrayList<>();
            DTO dto = DTOBuilder.define(DataSourceMaicEvents.ID)
                    .put(DTId.class, new DTId(Id.createEmpty(DataSourceMaicEvents.ID)))
                    .put(DTEntryType.class, new DTEntryType(DTEntryType.EntryType.Directory))
                    .create();
            result.add(dto);
            return Result.ok(DS.iteratorFrom((List) result));

        } else if (isEvent(id)) {
           /*
            * A mediastore id is qualified for a singular event, hence we load this
            * event and invoke in order to prepare the necessary metadata
            */
            Result<List<MaicEvent>, DSErr> eventsRes = events(context);
            if (eventsRes.hasErr()) {
                return Result.err(eventsRes.getErr());
            }

            // The event is found by a linear scan over the filtered events, so an event hidden by
            // topEventsOnly also yields ResourceNotFound.
            MaicEvent eventResult = null;
            String eventId = eventIdFromId(id);
            for (MaicEvent e : eventsRes.get()) {
                if (eventId.equals(e.getId())) {
                    eventResult = e;
                    break;
                }
            }
            if (eventResult == null) {
                return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound));
            }

            List<DTO> result = new ArrayList<>();
            Result<DTO, DSErr> e = dto(eventResult, context);
            if (e.hasErr()) {
                return Result.err(e.getErr());
            }
            result.add(e.get());
            return Result.ok(DS.iteratorFrom((List) result));
        } else {
            // Any other id is taken as a single media id and deferred to the mediastore through
            // withEntries.
            List<Id> l = new ArrayList<>();
            l.add(id);
            return Result.err(new AskMediaStore(l));
        }
    }

    /**
     * Returns all events for the root, or all media objects of a specified event (not a second hierarchy units)
     *
     * @param id
     * @return
     */
    private Result<Iterator<DTO>, DSErr> getForParent(Id id) {
        // For the root, one directory DTO is built per event, and the first failing dto call
        // aborts the whole listing.
        if (isRoot(id)) {
            // get all events
            Result<List<MaicEvent>, DSErr> eventsRes = events(context);
            if (eventsRes.hasErr()) {
                return Result.err(eventsRes.getErr());
            }

            List<DTO> result = new ArrayList<>();
            for (MaicEvent e : eventsRes.get()) {
                Result<DTO, DSErr> r = dto(e, context);
                if (r.hasErr()) {
                    return Result.err(r.getErr());
                }
                result.add(r.get());
            }
            return Result.ok(DS.iteratorFrom((List) result));
        } else if (isEvent(id)) {
            // get all media objects for specific event
            Result<List<MaicEvent>, DSErr> eventsRes = events(context);
            if (eventsRes.hasErr()) {
                return Result.err(eventsRes.getErr());
            }

            MaicEvent eventResult = null;
            String eventId = eventIdFromId(id);
            for (MaicEvent e : eventsRes.get()) {
                if (eventId.equals(e.getId())) {
                    eventResult = e;
                    break;
                }
            }
            if (eventResult == null) {
                return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound));
            }

            // An event's children are its media ids, resolved later by askMediaStore with this
            // event as parent.
            return Result.err(new AskMediaStore(Collections.map(eventResult.getMedia(),
                    m -> m.getId())));
        }
        // ohne_event
        return Result.ok(DS.iteratorFrom(new ArrayList<>()));
    }

    /**
     * Retrieves the DTO object for a given event and stores all necessary dto entries. The revision
     * is the event's id.
     *
     * @param event The maic event
     * @return
     */
    private static Result<DTO, DSErr> dto(MaicEvent event, Context context) {
        // The event id doubles as the revision; the start date becomes taken-at, the end date
        // last-modified, and the parent is always the root.
        DTOBuilder builder = DTOBuilder.define(DataSourceMaicEvents.ID)
                .put(DTId.class, new DTId(toId(event)))
                .put(DTParentId.class, new DTParentId(Id.createEmpty(DataSourceMaicEvents.ID)))
                .put(DTEntryType.class, new DTEntryType(DTEntryType.EntryType.Directory))
                .put(DTRevision.class, new DTRevision(event.getId()))
                .put(DTTakenAt.class, new DTTakenAt(event.getStartDate().getTime()))
                .put(DTLastMod.class, new DTLastMod(event.getEndDate().getTime()));


        // The display name is only set while MAIC is enabled; naming can be interrupted, which
        // turns into an error result.
        if (MaicService.isMaicEnabled(context)) {
            try {
                builder.put(DTDisplayName.class, new DTDisplayName(MaicService.getInstance(context).name(event)));
            } catch (InterruptedException e) {
                return Result.err(DSErr.auto(e));
            }
        }

        // At most one representative is attached, namely the event's representative image.
        if (event.getRepresentativeImage() != null) {
            Id repId = event.getRepresentativeImage();
            List<Id> l = new ArrayList<>();
            l.add(repId);
            builder.put(DTRepresentatives.class, new DTRepresentatives(l));
        }
        DTO dto = builder.create();
        return Result.ok(dto);
    }

    /**
     * Converts the mediastore dto to a maic event media dto by replacing its id and attaching the parent event.
     *
     * @param src      The original DTO from the mediastore
     * @param media    The id of the maic media object
     * @param parentId The maic event to which the given mediastore object belongs
     */
    public static DTO enrich(DTO src, Id media, Id parentId) {
        // All fields are copied from the mediastore DTO, and only the id, parent and revision are
        // overwritten.
        DTOBuilder builder = DTOBuilder.define(src)
                .put(DTId.class, new DTId(media));
        // The revision gains the event suffix. For example, revision "r7" with parent
        // "MaicEvents::42" becomes "r7_42", and without a parent "r7_NoParentEvent". A missing
        // revision starts from "", giving "_42".
        String s = src.get(DTRevision.class, "");

        if (parentId != null) {
            builder.put(DTParentId.class, new DTParentId(parentId));
            s += "_" + eventIdFromId(parentId);
        } else {
            // still ambuigous
            s += "_NoParentEvent";
        }
        builder.put(DTRevision.class, new DTRevision(s));
        return builder.create();
    }

    /**
     * Sequentially searches every category (event) for the media object.
     * <p>
     * This method uses an overhead of [0*N/2...N/2*N] sequences for N defined maic events.
     * Be aware to filter possible candidates.
     *
     * @return
     */
    protected static Result<Id, DSErr> findParent(Id id, Context context) {
        // Every media list of every event is scanned, and the first event containing the id wins.
        // The id is compared in its maic form, as askMediaStore passes it unwrapped.
        Result<List<MaicEvent>, DSErr> events = events(context);
        if (events.hasErr()) {
            return Result.err(events.getErr());
        }
        for (MaicEvent e : events.get()) {
            for (MaicMedia r : e.getMedia()) {
                if (id.equals(r.getId())) {
                    return Result.ok(toId(e));
                }
            }
        }
        return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound));
    }

    /**
     * Returns the events which are currently defined, respecting the {@link MaicService#showTopEventsOnly()} value
     *
     * @return
     */
    private static Result<List<MaicEvent>, DSErr> events(Context context) {
        // When MAIC is disabled, every lookup (get, getForParent and findParent) fails with
        // ServiceUnavailable.
        if (!MaicService.isMaicEnabled(context)) {
            return Result.err(new DSErr(DSErr.DSErrType.ServiceUnavailable));
        }
        try {
            List<MaicEvent> eventsRes = Arrays.asList(MaicService.getInstance(context).getEvents());
            List<MaicEvent> result;

            result = new ArrayList<>();
            // With top events only, events that are not meaningful are dropped; this filter
            // applies to every caller of events alike.
            boolean topEventsOnly = MaicService.getInstance(context).showTopEventsOnly();
            for (MaicEvent e : eventsRes) {
                if (topEventsOnly) {
                    if (e.isMeaningful()) {
                        result.add(e);
                    }
                } else {
                    result.add(e);
                }
            }
            return Result.ok(result);
        } catch (InterruptedException e) {
            return Result.err(DSErr.auto(e));
        }
    }

    /**
     * This is a control signal rather than a real failure: it carries maic-form media ids from get
     * and getForParent to withEntries, which replaces it with an askMediaStore lookup.
     */
    private class AskMediaStore extends DSErr {
        public List<Id> ids;

        public AskMediaStore(List<Id> ids) {
            super(DSErrType.QueryNotSupported);
            this.ids = ids;
        }
    }

}
