/*
 * Presents a photo bucket, a list of ids that point into other data sources, as a data source with
 * one virtual root directory. The constructor fixes the capabilities that transactions report
 * through their query abstraction. The bucket is set after construction through setPhotoBucket.
 * Until then every execute call fails with ResourceNotFound. Each execute call wraps the bucket
 * current at that moment in a new DataSourcePhotoBucketTransaction and passes it to the caller's
 * function.
 */
package de.brilaro.cewe.applib.core.photobucket;

import de.brilaro.cewe.applib.core.ui.views.filepicker.PhotoBucket;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import std.Function;
import std.Result;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DataSource;
import std.datasource.DataSourceTransaction;
import std.datasource.abstractions.dao.DTEntryType;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTLastMod;
import std.datasource.abstractions.dao.DTParentId;
import std.datasource.abstractions.dao.DTRevision;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.ds.DSIdRead;
import std.datasource.cts.Capabilities;
import std.datasource.cts.Capabilities.Cap;
import std.datasource.cts.Capabilities.CapabilitiesBuilder;
import std.datasource.cts.queries.Queries;
import std.datasource.cts.queries.QueryByFilterId;
import std.datasource.cts.queries.QueryByFilterIdChildren;

public class DataSourcePhotoBucket implements DataSource
{
   public final static String          ID      = "PhotoBucket";
   /**
    * Empty id in this source's namespace; transactions compare query ids and parent ids against it
    * to decide whether the virtual root directory is meant.
    */
   public final static Id              ROOT_ID = Id.createEmpty(ID);

   /**
    * Built once in the constructor and returned unchanged; the transaction's DSQuery hands it out
    * as its capabilities.
    */
   private final Capabilities          mCapabilities;
   /**
    * Null until setPhotoBucket is called, and execute refuses to run while it is null.
    */
   private PhotoBucket                 mBucket;
   private boolean                     mUseInternalCache;
   private Map<Id, DTO>                mDTOCache      = new ConcurrentHashMap<>();

   public DataSourcePhotoBucket(boolean useInternalCache)
   {
      mUseInternalCache = useInternalCache;

      //@formatter:off
      mCapabilities = 
            CapabilitiesBuilder.declare()
                               .addQuery(Cap.guaranteed(Queries.<QueryByFilterId>getMaster(QueryByFilterId.class)))
                               .addQuery(Cap.guaranteed(Queries.<QueryByFilterIdChildren>getMaster(QueryByFilterIdChildren.class)))
            
                               .addIsolation(Cap.guaranteed(IsolationLevel.Default))
                               .addIsolation(Cap.guaranteed(IsolationLevel.Best))
                               
                               .addAbstraction(Cap.guaranteed(DSIdRead.class))
                               
                               .addProjection(Cap.guaranteed(DTId.class))
                               .addProjection(Cap.guaranteed(DTParentId.class))
                               .addProjection(Cap.guaranteed(DTLastMod.class))
                               .addProjection(Cap.guaranteed(DTEntryType.class))
                               .addProjection(Cap.guaranteed(DTRevision.class))
                               .create();
      //@formatter:on

   }

   public DataSourcePhotoBucket()
   {
      this(true);
   }


   public Capabilities getCapabilities()
   {
      return mCapabilities;
   }

   @Override
   public <T> Result<T, DSErr> execute(IsolationLevel isolationLevel, Function<Result<T, DSErr>, DataSourceTransaction> transactionFunc)
   {
      // Read once into a local so that the null check and the transaction use the same bucket even
      // if setPhotoBucket runs in between.
      PhotoBucket bucket = mBucket;
      if (bucket == null)
      {
         return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound, "No bucket available"));
      }
      // Whatever the caller's function returns is passed straight back; this method adds no commit
      // or rollback step.
      return transactionFunc.apply(new DataSourcePhotoBucketTransaction(this, isolationLevel, bucket));
   }

   public void setPhotoBucket(PhotoBucket bucket)
   {
      mBucket = bucket;
   }

   public PhotoBucket getBucket()
   {
      return mBucket;
   }

   @Override
   public String getId()
   {
      return ID;
   }

}
