/*
 * Runs one transaction over a photo bucket and offers three abstractions through getAbstraction.
 * DSQuery answers queries by id or by parent id. DSIdRead and DSIdMirroredLocalFileSystem forward
 * each id to the data source named in it, found through SourceManager, and use the same
 * abstraction in a transaction there. Only the root exists locally: get and getForParent return a
 * QueryOriginalSource error for every other id, and for the root's children, which are the
 * bucket's ids. withEntries catches that error and lets queryOriginalSource rerun the query on
 * each id's own data source, marking every result as a child of the root.
 */
package de.brilaro.cewe.applib.core.photobucket;

import de.brilaro.android.sourcemanager.SourceManager;
import de.brilaro.cewe.applib.core.ui.views.filepicker.PhotoBucket;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import std.ExceptionalFunction;
import std.Function;
import std.Lang;
import std.Optional;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DTOBuilder;
import std.datasource.DataSource;
import std.datasource.DataSource.IsolationLevel;
import std.datasource.DataSourceTransaction;
import std.datasource.Iterator;
import std.datasource.abstractions.dao.DTEntryType;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTParentId;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.ds.DSIdMirroredLocalFileSystem;
import std.datasource.abstractions.ds.DSIdRead;
import std.datasource.abstractions.ds.DSQuery;
import std.datasource.abstractions.ds.DSQuery.Filter;
import std.datasource.abstractions.ds.DSQuery.FilterBuilder;
import std.datasource.abstractions.ds.DSQuery.Query;
import std.datasource.cts.Capabilities;
import std.datasource.cts.queries.Queries;
import std.datasource.cts.queries.QueryByFilterId;
import std.datasource.cts.queries.QueryByFilterId.QueryByFilterIdAccess;
import std.datasource.cts.queries.QueryByFilterIdChildren;
import std.datasource.cts.queries.QueryByFilterIdChildren.QueryByFilterIdChildrenAccess;

public class DataSourcePhotoBucketTransaction implements DataSourceTransaction
{
   private DataSourcePhotoBucket source;
   private IsolationLevel        isolationLevel;
   private PhotoBucket           mBucket;

   
   public DataSourcePhotoBucketTransaction(DataSourcePhotoBucket source, IsolationLevel isolationLevel, PhotoBucket bucket)
   {
      this.source = source;
      this.isolationLevel = isolationLevel;
      this.mBucket = bucket;
   }

   @Override
   public <T> Result<T, DSErr> getAbstraction(final Class<T> abstraction)
   {
      if (abstraction == DSQuery.class)
      {
         //@formatter:off
         return Result.ok((T)new DSQuery()
         {
            
            @Override   
            public Result<Capabilities, DSErr> getCapabilities()
            {
               return Result.ok(source.getCapabilities());
            }
            
            @Override
            public <T> Result<T, DSErr> withEntries(Query query, Function<Result<T, DSErr>, Iterator<DTO>> consumer)
            {
               // Passes DSQuery.class along so that queryOriginalSource asks each child source's
               // transaction for the same query abstraction.
               return DataSourcePhotoBucketTransaction.this.withEntries(query, consumer, (Class) abstraction);
            }
         });  
         //@formatter:on
      }

      if (abstraction == DSIdRead.class)
      {
         //@formatter:off
         return Result.ok((T)new DSIdRead()
         {
            @Override
            public <Res> Result<Res, DSErr> read(Id id, ExceptionalFunction<Result<Res, DSErr>, InputStream, IOException> streamConsumer)
            {
               // The source is chosen by the data source id stored inside the requested id, so a
               // read of a bucket entry is served by the source that really holds it.
               DataSource dataSource = SourceManager.getDSP().get(id.getDataSourceId()).get();
               return dataSource.execute(isolationLevel, new Function<Result<Res, DSErr>, DataSourceTransaction>()
               {
                  @Override
                  public Result<Res, DSErr> apply(DataSourceTransaction transaction)
                  {
                     // The target transaction must offer DSIdRead too; anything else becomes an
                     // invalidAbstraction error instead of a cast failure.
                     T t1 = transaction.getAbstraction(abstraction).get();
                     if ( t1 instanceof DSIdRead)
                     {
                        return ((DSIdRead) t1).read(id, streamConsumer);
                     } else {
                        return Result.err(DSErr.invalidAbstraction(abstraction));
                     }

                  }
               });
            }
         });         
         //@formatter:on
      }

      if (abstraction == DSIdMirroredLocalFileSystem.class)
      {
         //@formatter:off
         return Result.ok((T)(DSIdMirroredLocalFileSystem)id ->
         {
            final DataSource dataSource = SourceManager.getDSP().get(id.getDataSourceId()).get();
            return dataSource.execute(isolationLevel, transaction ->
            {
               T t1 = transaction.getAbstraction(abstraction).get();
               if ( t1 instanceof DSIdMirroredLocalFileSystem)
               {
                  return ((DSIdMirroredLocalFileSystem) t1).getLocalFile(id);
               } else {
                  return Result.err(DSErr.invalidAbstraction(abstraction));
               }
            });
         });
         //@formatter:on
      }

      return Result.err(DSErr.invalidAbstraction(abstraction));
   }

   private <T> Result<T, DSErr> withEntries(Query query, Function<Result<T, DSErr>, Iterator<DTO>> consumer, Class<T> abstraction)
   {
      //try by commonly used filter by id
      {
         // The access object is present only when the query has the filter-by-id shape; otherwise
         // the parent-id form below is tried.
         Optional<QueryByFilterIdAccess> queryByFilterIdAccess = Queries.getMaster(QueryByFilterId.class).apply(query);
         if (queryByFilterIdAccess.isPresent())
         {

            Result<Iterator<DTO>, DSErr> res = get(queryByFilterIdAccess.get().getId());
            if (res.isOk())
            {
               // The finally block destroys the iterator once the consumer returns, also when the
               // consumer throws.
               try
               {
                  return consumer.apply(res.get());
               }
               finally
               {
                  if (res.isOk())
                  {
                     Lang.destroy(res.get());
                  }
               }
            }
            else
            {
               // handle capability exception
               if (res.getErr() instanceof QueryOriginalSource)
               {

                  // The original query is passed on so that its projection, sorting, grouping,
                  // limit and page size carry over to each child query.
                  Result<Iterator<DTO>, DSErr> entries = queryOriginalSource(((QueryOriginalSource) res.getErr()).ids, query, abstraction);
                  if (entries.isOk())
                  {
                     return consumer.apply(entries.get());
                  }
                  else
                  {
                     return Result.err(entries.getErr());
                  }
               }
               return Result.err(res.getErr());
            }
         }
      }

      //try by commonly used filter by parent id
      {
         // Same handling as the id branch, but for queries that filter on a parent id.
         Optional<QueryByFilterIdChildrenAccess> queryByFilterIdChildrenAccess = Queries.getMaster(QueryByFilterIdChildren.class).apply(query);
         if (queryByFilterIdChildrenAccess.isPresent())
         {
            Result<Iterator<DTO>, DSErr> res = getForParent(queryByFilterIdChildrenAccess.get().getParentId());
            if (res.isOk())
            {
               try
               {
                  return consumer.apply(res.get());
               }
               finally
               {
                  if (res.isOk())
                  {
                     Lang.destroy(res.get());
                  }
               }
            }
            else
            // handle capability exception
            {
               if (res.getErr() instanceof QueryOriginalSource)
               {

                  Result<Iterator<DTO>, DSErr> entries = queryOriginalSource(((QueryOriginalSource) res.getErr()).ids, query, abstraction);
                  if (entries.isOk())
                  {
                     return consumer.apply(entries.get());
                  }
                  else
                  {
                     return Result.err(entries.getErr());
                  }
               }

               return Result.err(res.getErr());
            }
         }
      }

      // Reached only when the query matches neither declared shape.
      return Result.err(DSErr.invalidQuery(query));
   }

   /**
    * Builds one query per id that keeps the original projection, sorting, grouping, limit and page
    * size but replaces the filter with DTId equal to that id. For bucket ids [a in source X, b in
    * source Y], X is queried with id == a and Y with id == b, and the results are concatenated in
    * bucket order.
    */
   private <T> Result<Iterator<DTO>, DSErr> queryOriginalSource(List<Id> childs, Query query, Class<T> abstraction)
   {
      //for each entry, the original query is now followed again
      List<DTO> entries = new ArrayList<>();
      // The first child whose query fails ends the whole call with that error, and entries
      // collected so far are dropped.
      for (Id e : childs)
      {
         //create query for original source

         //restrict query with filter by id for child
         //@formatter:off
         Filter filterById = 
               FilterBuilder.declare()
                            .where(DTId.class)
                            .is(e)
                            .finish();
         //@formatter:on

         //create query of same original query but on the other data source
         Query queryChild = Query.create(query.getProjection(), filterById, query.getSorting(), query.getGrouping(), query.getLimit(), query.getPageSize());

         //run the child query in a transaction of the child's own data source

         Result<List<DTO>, DSErr> execute = SourceManager.getDSP().get(e.getDataSourceId()).get().execute(isolationLevel, new Function<Result<List<DTO>, DSErr>, DataSourceTransaction>()
         {

            @Override
            public Result<List<DTO>, DSErr> apply(DataSourceTransaction transaction)
            {
               // The abstraction is the one withEntries received, DSQuery.class; a source without
               // it gets the generic error below.
               T t1 = transaction.getAbstraction(abstraction).get();
               if (t1 instanceof DSQuery)
               {
                  return ((DSQuery) t1).withEntries(queryChild, new Function<Result<List<DTO>, DSErr>, Iterator<DTO>>()
                  {
                     @Override
                     public Result<List<DTO>, DSErr> apply(Iterator<DTO> t)
                     {
                        List<DTO> entries = new ArrayList<>();
                        //add all entries to the list to preserve them over the exit of this method
                        for (;;)
                        {
                           // move(1L) steps forward one entry; the loop stops when the move fails
                           // or reports no step taken, and entries whose getCurrent fails are
                           // skipped.
                           Result<Long, DSErr> move = t.move(1L);
                           if (!move.isOk() || move.get() <= 0)
                           {
                              break;
                           }

                           Result<DTO, DSErr> current = t.getCurrent();
                           if (current.isOk())
                           {
                              entries.add(current.get());
                           }
                        }
                        
                        return Result.ok(entries);
                     }
                  });
               }
               else
               {
                  return Result.err(DSErr.auto(new Error("zonk")));
               }
            }
         });

         if (execute.isOk())
         {
            for (DTO dto : execute.get())
            {
               // Each result is rebuilt with DTParentId set to ROOT_ID, so it shows up as a child
               // of the bucket's root whatever its real parent is.
               entries.add(DTOBuilder.define(dto).put(DTParentId.class, new DTParentId(DataSourcePhotoBucket.ROOT_ID)).create());
            }
         }
         else
         {
            return Result.err(execute.getErr());
         }
      }
      // Returns the collected list, which the callback copied out of each child's iterator, as a
      // single iterator.
      return Result.ok(DS.iteratorFrom(entries));
   }

   private static boolean isRoot(Id id)
   {
      return DataSourcePhotoBucket.ROOT_ID.equals(id);
   }

   // by id 
   private Result<Iterator<DTO>, DSErr> get(Id id)
   {
      // A query for the root id gets one directory entry whose id is built the same way as
      // ROOT_ID.
      if (isRoot(id))
      {
         List<DTO> entries = new ArrayList<DTO>();

         entries.add( //
               //@formatter:off
                     DTOBuilder.define(DataSourcePhotoBucket.ID)
                               .put(DTId.class, new DTId(Id.createEmpty(DataSourcePhotoBucket.ID)))
                               .put(DTEntryType.class, new DTEntryType(DTEntryType.EntryType.Directory))
                               .create()
                     //@formatter:on
         );

         return Result.ok(DS.iteratorFrom(entries));

      }
      else
      {
         // Any other id is sent back as a one-element list. For example, get(x) gives
         // QueryOriginalSource([x]), so withEntries queries x's own source with id == x.
         List<Id> queryOriginalSource = new ArrayList<>();
         queryOriginalSource.add(id);
         return Result.err(new QueryOriginalSource(queryOriginalSource));
      }
   }


   // by parent id
   private Result<Iterator<DTO>, DSErr> getForParent(Id parent)
   {
      if (isRoot(parent))
      {
         // The children of the root are all ids in the bucket, copied into a new list before they
         // are handed on.
         ArrayList<Id> ids = new ArrayList<>(mBucket.getIdList());
         return Result.err(new QueryOriginalSource(ids));
      }
      else
      {
         // A non-root parent has no children here, so the query succeeds with an empty iterator.
         return Result.ok(DS.<DTO>iteratorFrom(new ArrayList<DTO>()));
      }
   }
   
   // signals that the given ids have to be queried at their original data sources
   private class QueryOriginalSource extends DSErr {
      /**
       * Ids that withEntries must query at their own data sources; each one becomes one child
       * query.
       */
      public List<Id> ids;

      public QueryOriginalSource(List<Id> ids)
      {
         // Typed as QueryNotSupported, and carries the ids in addition.
         super(DSErr.DSErrType.QueryNotSupported);
         this.ids = ids;
      }
      
   }
   
}
