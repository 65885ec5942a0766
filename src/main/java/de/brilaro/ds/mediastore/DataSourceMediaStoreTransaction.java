/*
 * Implements the read operations over the media store. getAbstraction hands out one of three fresh
 * anonymous objects (a query executor, a by-id stream reader or a local-file lookup), each of
 * which calls the owning data source's MediaStore. Every successful path obtains an iterator,
 * passes it to the caller's function or reads from it, and releases it in a finally block, so the
 * cursor is freed even when the function throws. MediaStore errors are turned into DSErr values by
 * wrapErr.
 */
package de.brilaro.ds.mediastore;

import java.io.File;
import java.io.FileInputStream;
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
import std.datasource.DSErr.DSErrType;
import std.datasource.DTO;
import std.datasource.DataSourceTransaction;
import std.datasource.Iterator;
import std.datasource.abstractions.dao.DTLocalFile;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;
import std.datasource.abstractions.ds.DSIdMirroredLocalFileSystem;
import std.datasource.abstractions.ds.DSIdRead;
import std.datasource.abstractions.ds.DSQuery;
import std.datasource.cts.Capabilities;
import std.datasource.cts.queries.Queries;
import std.datasource.cts.queries.QueryByFilterId;
import std.datasource.cts.queries.QueryByFilterIdChildren;
import std.datasource.cts.queries.QueryByFilterIdChildrenSortDisplayNameAsc;
import std.datasource.cts.queries.QueryByFilterIdChildrenSortDisplayNameDsc;
import std.datasource.cts.queries.QueryByFilterTimeIntervalSortTakenAt;
import std.datasource.cts.queries.QueryByFilterTimeIntervalSortTakenAtAsc;
import std.datasource.cts.queries.QueryByFilterTimeIntervalSortTakenAtDsc;

public class DataSourceMediaStoreTransaction implements DataSourceTransaction {
    private DataSourceMediaStore dataSource;

    public DataSourceMediaStoreTransaction(DataSourceMediaStore dataSource){
        this.dataSource = dataSource;
    }

    /**
     * Must only be called with an error result, since getErr is used without checking. InvalidId
     * and NotFound both become ResourceNotFound. NoCursor is converted through its exception.
     * Every other type becomes a ProtocolError tagged with this data source's id. T is
     * unconstrained because an error carries no value.
     */
    private <T> Result<T, DSErr> wrapErr(Result<T, MediaStoreError> result){
        switch (result.getErr().getType()){
            case InvalidId: case NotFound:
                return Result.err(new DSErr(DSErrType.ResourceNotFound,result.getErr()));
            case PermissionDenied:
                return Result.err(new DSErr(DSErrType.PermissionDenied,result.getErr()));
            case NoCursor:
                return Result.err(DSErr.auto(result.getErr().asException()));
            default:
                DSErr err = new DSErr(DSErrType.ProtocolError,result.getErr());
                err.setDataSourceId(dataSource.getId());
                return Result.err(err);
        }
    }

    @Override
    public <T> Result<T, DSErr> getAbstraction(Class<T> clazz) {
        T abstraction = null;
        Object temp;
        // Classes are compared by identity, so only these exact three classes match. An unknown
        // class leaves abstraction null and yields invalidAbstraction. Each call builds a new
        // object.
        if(clazz==DSIdRead.class){
            temp = DSIdRead();
            abstraction = (T) temp;
        }
        if(clazz==DSQuery.class){
            temp = createDSQuery();
            abstraction = (T) temp;
        }
        if(clazz == DSIdMirroredLocalFileSystem.class){
            temp = mirroredLocalFileSystem();
            abstraction = (T) temp;
        }
        return (abstraction == null) ? Result.err(DSErr.invalidAbstraction(clazz)) : Result.ok(abstraction);
    }

    private DSQuery createDSQuery(){
         return new DSQuery() {
             @Override
             public Result<Capabilities, DSErr> getCapabilities() {
                 return Result.ok(dataSource.getCapabilities());
             }

             @Override
             public <T> Result<T, DSErr> withEntries(Query q, Function<Result<T, DSErr>, Iterator<DTO>> func) {
                 // Query shapes are tried in a fixed order and the first whose master accepts q
                 // answers it. A plain id query goes to getMediaEntryForId, children queries go to
                 // getMediaEntriesForParentId, and time-interval queries go to
                 // getMediaEntriesIntervalSortTakenAt. A query that matches none of them ends in
                 // invalidQuery.
                 Optional<QueryByFilterId.QueryByFilterIdAccess> queryIdaccess = Queries.getMaster(QueryByFilterId.class).apply(q);
                 if(queryIdaccess.isPresent()){
                     List projections = q.getProjection().getProjections();
                     Result<Iterator<DTO>, MediaStoreError> result = dataSource.getMediaStore().getMediaEntryForId(queryIdaccess.get().getId(),projections,null);
                     // On an error result the function is never called; the MediaStore error is
                     // translated and cast to the caller's result type instead.
                     if(result.isOk()){
                         Iterator<DTO> iterator = result.get();
                         try{
                            return  func.apply(iterator);
                         }finally {
                             // This check always holds inside this branch. The iterator is
                             // destroyed after func returns or throws, so func must not keep it
                             // beyond its own return.
                             if(result.isOk()){
                                 Lang.destroy(result.get());
                             }
                         }
                    }else{
                         return Result.castErr(wrapErr(result));
                     }
                 }
                 Optional<QueryByFilterIdChildren.QueryByFilterIdChildrenAccess> queryIdChildrenaccess = Queries.getMaster(QueryByFilterIdChildren.class).apply(q);
                 if(queryIdChildrenaccess.isPresent()){
                     List projections = q.getProjection().getProjections();
                     // The two booleans are passed as false, false for the unsorted children query,
                     // true, false for display-name ascending and true, true for display-name descending.
                     Result<Iterator<DTO>, MediaStoreError> result = dataSource.getMediaStore().getMediaEntriesForParentId(queryIdChildrenaccess.get().getParentId(),projections,null,false, false);
                     if(result.isOk()){
                             try {
                                 return func.apply(result.get());
                             } finally {
                                 // Closing happens after func finishes, so any iterator func keeps
                                 // refers to a released cursor.
                                 UtilMediaStore.closeIterator(result.get());
                             }
                     }else{
                         return Result.castErr(wrapErr(result));
                     }
                 }

                 // The sort variants are read through the same children access type, so only the
                 // parent id and the two booleans differ between them.
                 Optional<QueryByFilterIdChildren.QueryByFilterIdChildrenAccess> queryOrderAsc = Queries.getMaster(QueryByFilterIdChildrenSortDisplayNameAsc.class).apply(q);
                 if(queryOrderAsc.isPresent()){
                     List projections = q.getProjection().getProjections();
                     Result<Iterator<DTO>, MediaStoreError> result = dataSource.getMediaStore().getMediaEntriesForParentId(queryOrderAsc.get().getParentId(),projections,null,true, false);
                     if(result.isOk()){
                         try{
                             return func.apply(result.get());
                         }
                         finally {
                             UtilMediaStore.closeIterator(result.get());
                         }
                     }else{
                         return Result.castErr(wrapErr(result));
                     }
                 }

                 Optional<QueryByFilterIdChildren.QueryByFilterIdChildrenAccess> queryOrderDsc = Queries.getMaster(QueryByFilterIdChildrenSortDisplayNameDsc.class).apply(q);
                 if(queryOrderDsc.isPresent()){
                    List projections = q.getProjection().getProjections();
                    // The descending query sets the second boolean, which the ascending one leaves
                    // false.
                    Result<Iterator<DTO>, MediaStoreError> result = dataSource.getMediaStore().getMediaEntriesForParentId(queryOrderDsc.get().getParentId(),projections,null,true, true);
                    if(result.isOk()){
                            try {
                                return func.apply(result.get());
                            } finally {
                                UtilMediaStore.closeIterator(result.get());
                            }
                    }else{
                        return Result.castErr(wrapErr(result));
                    }
                 }

                 // The interval queries return a MediaStoreIterator, so the cursor is released
                 // through its own close rather than a utility call.
                 Optional<QueryByFilterTimeIntervalSortTakenAt.QueryByFilterTimeIntervalSortTakenAtAccess> queryOrderAsc2 = Queries.getMaster(QueryByFilterTimeIntervalSortTakenAtAsc.class).apply(q);
                 if(queryOrderAsc2.isPresent()){
                     List projections =q.getProjection().getProjections();
                     // The last argument asks for descending order, so the ascending query passes
                     // false and the descending one true.
                     Result<MediaStoreIterator, MediaStoreError> result=dataSource.getMediaStore().getMediaEntriesIntervalSortTakenAt(queryOrderAsc2.get().getIntervalStart(),queryOrderAsc2.get().getIntervalStop(),projections,null,false);
                     if(result.isOk()){
                         MediaStoreIterator iterator = result.get();
                         try{
                             return func.apply(iterator);
                         }finally {
                                 iterator.close();
                         }
                     }else {
                         return Result.castErr(wrapErr(result));
                     }
                 }

                 Optional<QueryByFilterTimeIntervalSortTakenAt.QueryByFilterTimeIntervalSortTakenAtAccess> queryOrderDsc2 = Queries.getMaster(QueryByFilterTimeIntervalSortTakenAtDsc.class).apply(q);
                 if(queryOrderDsc2.isPresent()){
                     List projections =q.getProjection().getProjections();
                     // Identical to the ascending branch except that the last argument is true.
                     Result<MediaStoreIterator, MediaStoreError> result=dataSource.getMediaStore().getMediaEntriesIntervalSortTakenAt(queryOrderDsc2.get().getIntervalStart(),queryOrderDsc2.get().getIntervalStop(),projections,null,true);
                     if(result.isOk()){
                         MediaStoreIterator iterator = result.get();
                         try{
                             return func.apply(iterator);
                         }finally {
                             iterator.close();
                         }
                     }else {
                         return Result.castErr(wrapErr(result));
                     }
                 }

                 // Reached only when no query shape above accepted q.
                 return Result.err(DSErr.invalidQuery(q));
             }
          };
    }

    /**
     * Reads an entry's bytes by projecting only DTLocalFile, opening that file and handing the
     * stream to consumer. A size hint of exactly 1 proceeds. A hint above 1 is reported as
     * ResourceNotFound with the id text, because the id is ambiguous; for example, two matches
     * give a hint of 2 and the read is refused. A hint of 0, or a MediaStore error, falls through
     * to the final ResourceNotFound.
     */
    private DSIdRead DSIdRead(){
        return new DSIdRead() {
            @Override
            public <Res> Result<Res, DSErr> read(Id id, ExceptionalFunction<Result<Res, DSErr>, InputStream, IOException> consumer) {
                List proj = new ArrayList<>();
                proj.add(DTLocalFile.class);

                Result<Iterator<DTO>, MediaStoreError> result = dataSource.getMediaStore().getMediaEntryForId(id,proj,null);
                if(result.isOk()){
                    Iterator<DTO> iterator = result.get();
                    // The size hint's get is called without checking for an error.
                    if(iterator.getSizeHint().get()==1){
                        // The iterator is moved onto the first entry before getCurrent is read.
                        iterator.move(1);
                        Result<DTLocalFile, DSErr> temp=iterator.getCurrent().get().getAbstraction(DTLocalFile.class);
                        if(temp.isOk()){
                            DTLocalFile src = temp.get();
                            try {
                                FileInputStream is = new FileInputStream(src.getValue());
                                try {
                                    return consumer.apply(is);
                                } catch (IOException e) {
                                    return Result.err(DSErr.channelIoErr("the consumer failed to apply", e, dataSource.getId(), Path.fromFile(src.getValue())));
                                }finally {
                                    is.close();
                                    Lang.destroy(iterator);
                                }
                            } catch (IOException ioe) {
                                return Result.err(DS.mapDSErr(ioe, "failed to read data: " + id, dataSource.getId(), Path.fromFile(src.getValue())));
                            }
                        }else {
                            // An entry without a local file, such as a bucket or audio entry per
                            // the optional capability note, is reported as not found.
                            Lang.destroy(iterator);
                            return Result.err(new DSErr(DSErrType.ResourceNotFound));
                        }
                    }else if(iterator.getSizeHint().get() > 1){
                        Lang.destroy(iterator);
                        return Result.err(new DSErr(DSErrType.ResourceNotFound,id.toString()));
                    }
                }

               // Unlike the query paths, the MediaStore error is not translated by wrapErr, so all
               // its detail is reduced to ResourceNotFound.
               return Result.err(new DSErr(DSErrType.ResourceNotFound,id.toString()));
            }
        };
    }

    private DSIdMirroredLocalFileSystem mirroredLocalFileSystem(){
        return new DSIdMirroredLocalFileSystem() {
            @Override
            public Result<File, DSErr> getLocalFile(Id id) {
                // Projects all fields for the id, moves onto the first entry and returns its
                // DTLocalFile value. Errors from move or getCurrent are returned unchanged.
                Result<Iterator<DTO>, MediaStoreError> result = dataSource.getMediaStore().getMediaEntryForId(id,DSQuery.ProjectionBuilder.all().getProjections(),null);
                try{
                if(result.hasErr()){
                    return Result.castErr(wrapErr(result));
                }
                // As in read, the iterator has to be moved by one before getCurrent yields the
                // first entry.
                Result<Long, DSErr> moveResult = result.get().move(1);
                if(moveResult.hasErr()){
                    return Result.err(moveResult.getErr());
                }else{
                    Result<DTO, DSErr> localfileDto = result.get().getCurrent();
                    if(localfileDto.hasErr()){
                        return Result.err(localfileDto.getErr());
                    }else{
                        return localfileDto.get().get(DTLocalFile.class);
                    }
                }
                }finally {
                    // Runs for every return above, including the early error returns. The iterator
                    // is destroyed only when one was actually obtained.
                    if(result.isOk()) {
                        Lang.destroy(result.get());
                    }
                }
            }
        };
    }
}
