package de.brilaro.cewe.applib.core.maic.service.datasource;

import android.content.Context;

import de.brilaro.android.sourcemanager.ISourceManager;
import de.brilaro.android.sourcemanager.SourceManager;
import de.brilaro.cewe.applib.core.maic.service.model.MaicEvent;
import de.brilaro.ds.mediastore.DTLocation;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import std.Function;
import std.Optional;
import std.Result;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DataSource;
import std.datasource.DataSourceTransaction;
import std.datasource.VFS;
import std.datasource.abstractions.dao.DTBlobSize;
import std.datasource.abstractions.dao.DTDisplayName;
import std.datasource.abstractions.dao.DTEntryType;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTLastMod;
import std.datasource.abstractions.dao.DTLocalFile;
import std.datasource.abstractions.dao.DTParentId;
import std.datasource.abstractions.dao.DTPixelRotatedDimension;
import std.datasource.abstractions.dao.DTRevision;
import std.datasource.abstractions.dao.DTTakenAt;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.ds.DSIdMirroredLocalFileSystem;
import std.datasource.abstractions.ds.DSIdRead;
import std.datasource.cts.Capabilities;
import std.datasource.cts.queries.Queries;
import std.datasource.cts.queries.QueryByFilterId;
import std.datasource.cts.queries.QueryByFilterIdChildren;
import std.datasource.implementations.DataSourceCache;

/**
 * Exposes MAIC events as directories under a single root, each listing mediastore media whose ids
 * are rewritten into this source's namespace. All transactions run inside a mediastore
 * transaction, so the mediastore must be registered for any call to succeed.
 */
public class DataSourceMaicEvents implements DataSource {

   /**
    * Prefix of the first id segment that marks an event id. The transaction tests for it with
    * startsWith and strips it with replace, so changing it breaks every id issued earlier.
    */
   public static final String EVENT_ID_PREFIX = "MaicEvents::";
   /**
    * the unique datasource name for {@link DataSource#getId()}
    */
   public static final String ID = "MaicEvents";

   /**
    * The unique root id (the empty id, but set to {@link #getId()})
    */
   public static final Id ROOT_ID = Id.createEmpty(ID);

   private final Capabilities mCapabilities;

   private DataSource mMediaStore;
   /**
    * Keyed by the DTId of each enriched DTO, which is the unwrapped id in this source's namespace.
    * ConcurrentHashMap because createMediaDTO can write from outside any transaction while queries
    * read.
    */
   private Map<Id, DTO> mDTOCache = new ConcurrentHashMap<>();

   /**
    * Stores whether this datasource should use an underlying DTO cache to speed up metadata
    * retrieval
    */
   private boolean mUseInternalCache;

   private Context context;

   /**
    * Creates a instance which uses its internal cache to speed up retrieval of metadata
    *
    * @param context
    */
   public DataSourceMaicEvents(Context context) {
      this(context, true);
   }

   /**
    * Creates the DS instance
    *
    * @param context
    * @param useInternalCache if set to true, this instance will use an underlying cache to speed up
    *                         metadata retrieval (only metadata, no files)
    */
   public DataSourceMaicEvents(Context context, boolean useInternalCache) {
      this.context = context;
      mUseInternalCache = useInternalCache;

      // DTParentId and DTLocalFile are declared optional. A media entry may have no known event,
      // and only images and videos have a local file.
      mCapabilities = Capabilities.CapabilitiesBuilder.declare().addQuery(Capabilities.Cap.guaranteed(
         Queries.getMaster(QueryByFilterId.class))).addQuery(Capabilities.Cap.guaranteed(
         Queries.getMaster(QueryByFilterIdChildren.class))).addIsolation(Capabilities.Cap.guaranteed(
         DataSource.IsolationLevel.None)).addIsolation(Capabilities.Cap.guaranteed(IsolationLevel.Default))
         .addAbstraction(Capabilities.Cap.guaranteed(DSIdRead.class))
         .addAbstraction(Capabilities.Cap.guaranteed(DSIdMirroredLocalFileSystem.class))
         .addProjection(Capabilities.Cap.guaranteed(DTId.class))
         .addProjection(Capabilities.Cap.optional(DTParentId.class, "dont know parent of image"))
         .addProjection(Capabilities.Cap.guaranteed(DTEntryType.class))
         .addProjection(Capabilities.Cap.guaranteed(DTLastMod.class))
         .addProjection(Capabilities.Cap.guaranteed(DTRevision.class))
         .addProjection(Capabilities.Cap.guaranteed(DTDisplayName.class))
         .addProjection(Capabilities.Cap.guaranteed(DTBlobSize.class))
         .addProjection(Capabilities.Cap.guaranteed(DTPixelRotatedDimension.class))
         .addProjection(Capabilities.Cap.guaranteed(DTLocation.class))
         .addProjection(Capabilities.Cap.guaranteed(DTTakenAt.class)).addProjection(
            Capabilities.Cap.optional(DTLocalFile.class, "Only available for Images and Videos, not for Buckets or Audio."))
         .create();
   }

   public Capabilities getCapabilities() {
      return mCapabilities;
   }

   @Override
   public <T> Result<T, DSErr> execute(DataSource.IsolationLevel isolationLevel,
                                       Function<Result<T, DSErr>, DataSourceTransaction> technologyTransactionFactory) {
      // The mediastore's transaction is the real one. This source only wraps it, so a failed
      // lookup fails the whole execute.
      Result<DataSource, DSErr> mediaStore = mediaStore();
      if (mediaStore.hasErr()) {
         return Result.err(mediaStore.getErr());
      }
      // Every abstraction request in the caller's transaction passes through
      // DataSourceMaicEventsTransaction, which maps ids back to the mediastore.
      return mediaStore.get().execute(isolationLevel,
         rtx -> technologyTransactionFactory.apply(
            new DataSourceMaicEventsTransaction(context, DataSourceMaicEvents.this, rtx)));
   }

   /**
    * Synchronized so concurrent callers don't race on the lazy field. Only a successful lookup is
    * kept, so a failure is retried on the next call rather than remembered.
    */
   private synchronized Result<DataSource, DSErr> mediaStore() {
      if (mMediaStore != null) {
         return Result.ok(mMediaStore);
      }

      Result<DataSource, DSErr> src = SourceManager.getDSP().get("mediastore");
      if (src.isOk()) {
         mMediaStore = src.get();
      }
      return src;
   }

   /**
    * Same id moved into the mediastore's namespace. Segments are untouched, so wrap and unwrap are
    * inverse only in the data source id.
    */
   public static Id wrap(Id datastoreId) {
      return datastoreId.setDataSourceId("mediastore");
   }

   public static Id unwrap(Id supplier) {
      return supplier.setDataSourceId(ID);
   }

   /**
    * Example: an event with id "42" gives the segment "MaicEvents::42" under data source
    * "MaicEvents".
    */
   public static Id createEventId(MaicEvent event) {
      return Id.create(ID, EVENT_ID_PREFIX + event.getId());
   }

   /**
    * Converts the media to maic event media
    * and further puts the converted media into cache if supported.
    *
    * @param event
    * @param mediastoreId
    * @return
    */
   public static Result<DTO, DSErr> createMediaDTO(MaicEvent event, Id mediastoreId) {
      // The mediastore's metadata is looked up by the wrapped id, but the enriched DTO gets the
      // unwrapped mediastoreId as its own id.
      Id mappedId = wrap(mediastoreId);

      Result<DTO, DSErr> dtoR = DataSourceCache.getDTO(VFS.getCache(), mappedId);
      if (dtoR.hasErr()) {
         return dtoR;
      }
      Id eventId = createEventId(event);

      DTO dto = DataSourceMaicEventsTransaction.enrich(dtoR.get(), mediastoreId, eventId);

      // Fills the cache of whichever registered instance is active, not a new one. If none is
      // registered, or it is another type, the DTO is only returned.
      Optional<ISourceManager.ISource> source = SourceManager.get().getSourceBySourceId(DataSourceMaicEvents.ID);
      if (source.isPresent()) {
         DataSource ds = source.get().getDataSource();
         if (ds instanceof DataSourceMaicEvents) {
            ((DataSourceMaicEvents) ds).putDTO(dto);
         }
      }
      return Result.ok(dto);
   }

   /**
    * As default this instance uses a cache for containing its metadata entries (the internal cache). Enabling this feature has
    * the benefit of a potential shortcut in retrieving metadata from the underlying mediastore.
    *
    * @return
    */
   public boolean isInternalCacheEnabled() {
      return mUseInternalCache;
   }

   /**
    * As default this instance uses a cache for containing its metadata entries (the internal cache). Enabling this feature has
    * the benefit of a potential shortcut in retrieving metadata from the underlying mediastore.
    */
   public void setInternalCache(boolean internalCache) {
      mUseInternalCache = internalCache;
   }

   /**
    * Returns the cached DTO for the given id if it exists. Only has an effect if this instance has the internalCache enabled
    *
    * @param id
    * @return
    */
   public DTO getDTO(Id id) {
      // With the cache disabled, entries stored earlier stay in the map but are never returned.
      if (!mUseInternalCache || id == null) {
         return null;
      }
      return mDTOCache.get(id);
   }

   /**
    * Adds the DTO into the internal cache. Do nothing if the given DTO is null or the internal cache ist disabled.
    *
    * @param dto
    */
   public void putDTO(DTO dto) {
      if (!mUseInternalCache || dto == null) {
         return;
      }
      // Assumes every DTO carries a DTId; get() on an absent one is not guarded here.
      mDTOCache.put(dto.get(DTId.class).get(), dto);
   }

   /**
    * Removes any entry from the internal cache
    */
   public void clearCache() {
      mDTOCache.clear();
   }

   public static String eventIdFromId(Id parent) {
      return DataSourceMaicEventsTransaction.eventIdFromId(parent);
   }

   /**
    * This method uses an overhead of [0*N/2...N/2*N] sequences for N defined maic events.
    * Be aware to filter possible candidates.
    *
    * @param media
    * @param context
    * @return
    */
   public static Result<Id, DSErr> eventFromId(Id media, Context context) {
      return DataSourceMaicEventsTransaction.findParent(media, context);
   }

   @Override
   public String getId() {
      return ID;
   }
}
