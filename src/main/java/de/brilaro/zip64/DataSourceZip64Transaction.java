/*
 * Adapts a DataSourceZip64 to the data source abstraction interfaces. getAbstraction maps a
 * requested interface class to a new anonymous implementation. Each implementation fetches the
 * Zip64 from the data source when called, delegates to the matching Zip64 method, and returns a
 * missing-archive error as is. Queries are resolved by trying four filter kinds in turn and
 * wrapping the lookup in a DTOListIterator. That iterator runs the lookup when constructed and
 * again on every revalidate.
 */
package de.brilaro.zip64;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import std.Callable;
import std.ExceptionalFunction;
import std.Function;
import std.None;
import std.Optional;
import std.Result;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DataSourceTransaction;
import std.datasource.Iterator;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;
import std.datasource.abstractions.ds.DSIdRead;
import std.datasource.abstractions.ds.DSIdWrite;
import std.datasource.abstractions.ds.DSPathDelete;
import std.datasource.abstractions.ds.DSPathMkDir;
import std.datasource.abstractions.ds.DSPathMove;
import std.datasource.abstractions.ds.DSPathRead;
import std.datasource.abstractions.ds.DSPathWrite;
import std.datasource.abstractions.ds.DSPathWriteDeflate;
import std.datasource.abstractions.ds.DSQuery;
import std.datasource.cts.Capabilities;
import std.datasource.cts.queries.Queries;
import std.datasource.cts.queries.QueryByFilterId;
import std.datasource.cts.queries.QueryByFilterIdChildren;
import std.datasource.cts.queries.QueryByFilterPath;
import std.datasource.cts.queries.QueryByFilterPathChildren;

/**
 * The only state is the data source reference, so abstractions taken from the shared instance do
 * not affect one another through this object.
 */
public class DataSourceZip64Transaction implements DataSourceTransaction {
    /**
     * The data source this transaction works on.
     */
    private DataSourceZip64 dataSource;


    /**
     * Creates a transaction layer for the given DS.
     *
     * @param dataSource the upper DS layer over this transaction.
     */
    public DataSourceZip64Transaction(DataSourceZip64 dataSource) {
        // The reference is only stored here and read later, when an abstraction method runs, so it
        // is fine that the data source calls this from inside its own constructor.
        this.dataSource = dataSource;
    }



    /**
     * Returns an implementation of the requested abstraction, or an error if it is not supported.
     */
    @Override
    public <T> Result<T, DSErr> getAbstraction(Class<T> type) {
        // Stays null when type matches none of the nine supported interfaces, which leads to the
        // error return below.
        T dsAbstraction = null;
        // Class objects are compared by identity, so a subinterface or implementing class of a
        // supported type does not match. At most one branch fires, and each unchecked cast is to
        // that branch's own type. Every call builds a fresh instance.
        if (type == DSQuery.class) {
            dsAbstraction = (T) createDSQuery();
        }
        if (type == DSPathRead.class) {
            dsAbstraction = (T) createDSPathRead();
        }
        if (type == DSIdRead.class) {
            dsAbstraction = (T) createDSIdRead();
        }
        if (type == DSPathWrite.class) {
            dsAbstraction = (T) createDSPathWrite();
        }
        if (type == DSPathWriteDeflate.class) {
            dsAbstraction = (T) createDSPathWriteDeflate();
        }
        if (type == DSIdWrite.class) {
            dsAbstraction = (T) createDSIdWrite();
        }
        if (type == DSPathDelete.class) {
            dsAbstraction = (T) createDSPathDelete();
        }
        if (type == DSPathMove.class) {
            dsAbstraction = (T) createDSPathMove();
        }
        if (type == DSPathMkDir.class) {
            dsAbstraction = (T) createDSPathMkDir();
        }

        if (dsAbstraction != null) {
            return Result.ok(dsAbstraction);
        }

        // A null type also reaches this return, since it equals none of the class literals.
        return Result.err(DSErr.invalidAbstraction(type));
    }

    /**
     * Each branch fetches the Zip64 before building its iterator, so a missing archive fails the
     * whole call at once, while a failed lookup inside the iterator only yields an empty list.
     */
    private DSQuery createDSQuery() {
        return new DSQuery() {
            /**
             * Returns the capabilities of the data source.
             */
            @Override
            public Result<Capabilities, DSErr> getCapabilities() {
                return Result.ok(dataSource.getCapabilities());
            }

            /**
             * Gives access to the entries matching simple queries like {@link QueryByFilterId}.
             * @param query the {@link Queries Query} object applied to this level
             * @param function the function to receive the result of executing the query
             * @return the result of the function, or an error if the query is not supported
             */
            @Override
            public <T> Result<T, DSErr> withEntries(Query query, Function<Result<T, DSErr>, Iterator<DTO>> function) {
                // Filters are tried in a fixed order: id, path, parent id, parent path. The first
                // one the query converts into decides the result, and the remaining branches are
                // skipped.
                Optional<QueryByFilterId.QueryByFilterIdAccess> q1 = Queries.getMaster(QueryByFilterId.class).apply(query);
                if(q1.isPresent()){
                    // We have to retrieve a DTO for the given id
                    Result<Zip64, DSErr> rZip64 = dataSource.getZip64();
                    if(rZip64.isOk()){
                        final Id id = q1.get().getId();
                        // DTOListIterator runs this Callable in its constructor, so the lookup
                        // happens before function sees the iterator and again on each revalidate.
                        // Its position starts at -1, so with one entry move(1) takes it to 0 and
                        // returns 1, after which getCurrent yields the DTO.
                        return function.apply(new DTOListIterator(new Callable<Result<List<DTO>, DSErr>>() {
                            @Override
                            public Result<List<DTO>, DSErr> call() {
                                // rZip64 is captured from the check above, so revalidation reuses
                                // that Zip64 rather than asking the data source again.
                                Result<DTO, DSErr> dto = rZip64.get().getById(id);
                                if(dto.isOk()){
                                    List<DTO> dtoList = new ArrayList<>();
                                    dtoList.add(dto.get());
                                    return Result.ok(dtoList);
                                }
                                // A failed lookup becomes an ok empty list: function then sees a
                                // size hint of 0 and a NoData error from getCurrent, never the
                                // lookup's own error.
                                return Result.ok(Collections.<DTO> emptyList());
                            }
                        }));
                    }else{
                        return Result.err(rZip64.getErr());
                    }
                }
                // Path lookups mirror the id branch, yielding at most one DTO in a one-element
                // list or an empty list.
                Optional<QueryByFilterPath.QueryByFilterPathAccess> q2 = Queries.getMaster(QueryByFilterPath.class).apply(query);
                if(q2.isPresent()){
                    final Result<Zip64, DSErr> rZip64 = dataSource.getZip64();
                    if(rZip64.isOk()){
                        final Path path = q2.get().getPath();
                        return function.apply(new DTOListIterator(new Callable<Result<List<DTO>, DSErr>>() {
                            @Override
                            public Result<List<DTO>, DSErr> call() {
                                Result<DTO, DSErr> dto = rZip64.get().getByPath(path);
                                if(dto.isOk()){
                                    List<DTO> dtoList = new ArrayList<>();
                                    dtoList.add(dto.get());
                                    return Result.ok(dtoList);
                                }
                                return Result.ok(new ArrayList<DTO>());
                            }
                        }));
                    }else{
                        return Result.err(rZip64.getErr());
                    }
                }

                // Children queries pass the Zip64's list straight through, so the iterator holds
                // as many entries as getByParentId returns, possibly none.
                Optional<QueryByFilterIdChildren.QueryByFilterIdChildrenAccess> q3 = Queries.getMaster(QueryByFilterIdChildren.class).apply(query);
                if(q3.isPresent()){
                    final Result<Zip64, DSErr> rZip64 = dataSource.getZip64();
                    if(rZip64.isOk()){
                        final Id id = q3.get().getParentId();
                        return function.apply(new DTOListIterator(new Callable<Result<List<DTO>, DSErr>>() {
                            @Override
                            public Result<List<DTO>, DSErr> call() {
                                Result<List<DTO>, DSErr> dtoList = rZip64.get().getByParentId(id);
                                if(dtoList.isOk()){
                                    return Result.ok(dtoList.get());
                                }
                                // Because the lookup error is dropped here, an unknown parent id
                                // and a parent without children look the same to function.
                                return Result.ok(new ArrayList<DTO>());
                            }
                        }));
                    }else{
                        return Result.err(rZip64.getErr());
                    }
                }

                Optional<QueryByFilterPathChildren.QueryByFilterPathChildrenAccess> q4 =
                        Queries.getMaster(QueryByFilterPathChildren.class).apply(query);

                // Same pattern keyed by parent path; an unknown parent path likewise gives an
                // empty iterator.
                if(q4.isPresent()) {
                    final Result<Zip64, DSErr> rZip64 = dataSource.getZip64();
                    if (rZip64.isOk()) {
                        final Path path = q4.get().getParentPath();
                        return function.apply(new DTOListIterator(new Callable<Result<List<DTO>, DSErr>>() {
                            @Override
                            public Result<List<DTO>, DSErr> call() {
                                Result<List<DTO>, DSErr> dtoList = rZip64.get().getByParentPath(path);
                                if (dtoList.isOk()) {
                                    return Result.ok(dtoList.get());
                                }
                                return Result.ok(new ArrayList<DTO>());
                            }
                        }));
                    } else {
                        return Result.err(rZip64.getErr());
                    }
                }

                // Reached only when the query fits none of the four filters; function is not
                // called.
                return Result.err(DSErr.invalidQuery(query));
            }

        };
    }

    /**
     * The reader adds only the missing-archive check; everything else, including errors from the
     * caller's stream function, is whatever Zip64.readById returns.
     */
    private DSIdRead createDSIdRead() {
        return new DSIdRead() {
            @Override
            public <Res> Result<Res, DSErr> read(Id id, ExceptionalFunction<Result<Res, DSErr>, InputStream, IOException> function) {
                Result<Zip64, DSErr> rZip64 = dataSource.getZip64();
                if(rZip64.isOk()) {
                    return rZip64.get().readById(id, function);
                }
                return Result.err(rZip64.getErr());
            }
        };
    }

    /**
     * Same shape as the id reader, keyed by path and delegating to readByPath.
     */
    private DSPathRead createDSPathRead() {
        return new DSPathRead() {
            @Override
            public <Res> Result<Res, DSErr> read(Path path, ExceptionalFunction<Result<Res, DSErr>, InputStream, IOException> function) {
                Result<Zip64, DSErr> rZip64 = dataSource.getZip64();
                if(rZip64.isOk()) {
                    return rZip64.get().readByPath(path, function);
                }
                return Result.err(rZip64.getErr());
            }
        };
    }

    private DSIdWrite createDSIdWrite() {
        return new DSIdWrite() {
            /**
             * Writes using DSPathWriteDeflate.Compression.NO_COMPRESSION.
             */
            @Override
            public <Res> Result<Res, DSErr> write(Id id, ExceptionalFunction<Result<Res, DSErr>, OutputStream, IOException> function) {
                Result<Zip64, DSErr> rZip64 = dataSource.getZip64();
                if(rZip64.isOk()) {
                    return rZip64.get().writeById(id, DSPathWriteDeflate.Compression.NO_COMPRESSION , function);
                }
                return Result.err(rZip64.getErr());
            }
        };
    }

    private DSPathWrite createDSPathWrite() {
        return new DSPathWrite() {
            @Override
            public <Res> Result<Res, DSErr> write(Path path, ExceptionalFunction<Result<Res, DSErr>, OutputStream, IOException> function) {
                Result<Zip64, DSErr> rZip64 = dataSource.getZip64();
                if(rZip64.isOk()) {
                    // Path writes pass NO_COMPRESSION as well, so entries stored through either
                    // plain write abstraction are uncompressed.
                    return rZip64.get().writeByPath(path, DSPathWriteDeflate.Compression.NO_COMPRESSION , function);
                }
                return Result.err(rZip64.getErr());
            }
        };
    }

    private DSPathWriteDeflate createDSPathWriteDeflate() {
        return new DSPathWriteDeflate() {
        };
    }

    /**
     * Delete, move and mkdir follow the same fetch-then-delegate shape and return the Zip64's
     * Result of None unchanged.
     */
    private DSPathDelete createDSPathDelete() {
        return new DSPathDelete() {
            @Override
            public Result<None, DSErr> delete(Path path) {
                Result<Zip64, DSErr> rZip64 = dataSource.getZip64();
                if(rZip64.isOk()) {
                    return rZip64.get().deleteByPath(path);
                }
                return Result.err(rZip64.getErr());
            }
        };
    }

    private DSPathMove createDSPathMove() {
        return new DSPathMove() {
            @Override
            public Result<None, DSErr> move(Path source, Path target, CopyOption... copyOptions) {
                Result<Zip64, DSErr> rZip64 = dataSource.getZip64();
                if(rZip64.isOk()) {
                    return rZip64.get().moveByPath(source, target);
                }
                return Result.err(rZip64.getErr());
            }


        };
    }

    private DSPathMkDir createDSPathMkDir() {
        return new DSPathMkDir() {
            @Override
            public Result<None, DSErr> createDirectory(Path path) {
                Result<Zip64, DSErr> rZip64 = dataSource.getZip64();
                if(rZip64.isOk()) {
                    // The path is passed to mkDirByPath exactly as given, so any handling of
                    // missing parents or existing entries is left to Zip64.
                    return rZip64.get().mkDirByPath(path);
                }
                return Result.err(rZip64.getErr());
            }
        };
    }

}
