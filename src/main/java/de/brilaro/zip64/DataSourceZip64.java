/*
 * Exposes a zip archive file as a DataSource. The constructor opens the file as a Zip64, declares
 * the supported queries, isolation levels, abstractions and projections, and creates a single
 * transaction object. execute checks the requested isolation level and then runs the caller's
 * function against that shared transaction. The transaction's abstractions reach the archive
 * through getZip64 and the declarations through getCapabilities.
 */
package de.brilaro.zip64;

import java.io.File;

import net.lingala.zip4j.exception.ZipException;

import std.Function;
import std.Result;
import std.datasource.DSErr;
import std.datasource.DataSource;
import std.datasource.DataSourceTransaction;
import std.datasource.abstractions.dao.DTEntryType;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTLastMod;
import std.datasource.abstractions.dao.DTParentId;
import std.datasource.abstractions.dao.DTParentPath;
import std.datasource.abstractions.dao.DTPath;
import std.datasource.abstractions.dao.DTRevision;
import std.datasource.abstractions.ds.DSIdRead;
import std.datasource.abstractions.ds.DSIdWrite;
import std.datasource.abstractions.ds.DSPathDelete;
import std.datasource.abstractions.ds.DSPathMkDir;
import std.datasource.abstractions.ds.DSPathMove;
import std.datasource.abstractions.ds.DSPathRead;
import std.datasource.abstractions.ds.DSPathWrite;
import std.datasource.abstractions.ds.DSPathWriteDeflate;
import std.datasource.cts.Capabilities;
import std.datasource.cts.queries.Queries;
import std.datasource.cts.queries.QueryByFilterId;
import std.datasource.cts.queries.QueryByFilterIdChildren;
import std.datasource.cts.queries.QueryByFilterPath;
import std.datasource.cts.queries.QueryByFilterPathChildren;

public class DataSourceZip64 implements DataSource {
    /**
     * Fixed identifier returned by getId, the same for every instance whatever file was opened.
     */
    public static final String ID = "DataSourceZip64";
    /**
     * Read only through getZip64, which turns a null value into a ProtocolError result so that
     * callers never dereference it directly.
     */
    private Zip64 zip;
    private final Capabilities capabilities;
    private final DataSourceZip64Transaction transaction;

    /**
     * A ZipException thrown during construction propagates to the caller, so no instance exists
     * for a file that could not be opened.
     */
    public DataSourceZip64(File f) throws ZipException {
        zip = new Zip64(f);
        // Queries, isolation levels, abstractions and projections offered by this data source
        capabilities = Capabilities.CapabilitiesBuilder.declare()
                .addQuery(Capabilities.Cap.guaranteed(Queries.getMaster(QueryByFilterId.class)))
                .addQuery(Capabilities.Cap.guaranteed(Queries.getMaster(QueryByFilterIdChildren.class)))
                .addQuery(Capabilities.Cap.guaranteed(Queries.getMaster(QueryByFilterPath.class)))
                .addQuery(Capabilities.Cap.guaranteed(Queries.getMaster(QueryByFilterPathChildren.class)))
                .addIsolation(Capabilities.Cap.guaranteed(IsolationLevel.Default))
                .addIsolation(Capabilities.Cap.guaranteed(IsolationLevel.Best))
                .addAbstraction(Capabilities.Cap.guaranteed(DSIdRead.class))
                .addAbstraction(Capabilities.Cap.guaranteed(DSPathRead.class))
                .addAbstraction(Capabilities.Cap.guaranteed(DSIdWrite.class))
                .addAbstraction(Capabilities.Cap.guaranteed(DSPathWrite.class))
                .addAbstraction(Capabilities.Cap.guaranteed(DSPathWriteDeflate.class))
                .addAbstraction(Capabilities.Cap.guaranteed(DSPathDelete.class))
                .addAbstraction(Capabilities.Cap.guaranteed(DSPathMove.class))
                .addAbstraction(Capabilities.Cap.guaranteed(DSPathMkDir.class))
                .addProjection(Capabilities.Cap.guaranteed(DTId.class))
                .addProjection(Capabilities.Cap.guaranteed(DTParentId.class))
                .addProjection(Capabilities.Cap.guaranteed(DTParentPath.class))
                .addProjection(Capabilities.Cap.guaranteed(DTPath.class))
                .addProjection(Capabilities.Cap.guaranteed(DTLastMod.class))
                .addProjection(Capabilities.Cap.guaranteed(DTEntryType.class))
                .addProjection(Capabilities.Cap.guaranteed(DTRevision.class))
                .create();
        // Created once and handed to every execute call, so all callers share one transaction
        // object that keeps a back-reference to this data source.
        transaction = new DataSourceZip64Transaction(this);


    }


    @Override
    public String getId() {
        return ID;
    }

    /**
     * Runs the function with this data source's transaction for the isolation levels
     * none, default and best; any other level is rejected.
     */
    @Override
    public <T> Result<T, DSErr> execute(IsolationLevel level, Function<Result<T, DSErr>, DataSourceTransaction> function) {
        // Enum constants are compared by identity, so a null level also fails this check, and
        // function is not run for a rejected level.
        if (level != IsolationLevel.None && level != IsolationLevel.Default
                && level != IsolationLevel.Best) {
            return Result.err(DSErr.invalidIsolationLevel(level));
        }

        // The function's result is returned unchanged, with no commit or rollback step around it,
        // so each write made through the transaction's abstractions goes straight to the Zip64.
        return function.apply(transaction);
    }

    /**
     * Returns the same instance built in the constructor; the transaction's
     * DSQuery.getCapabilities hands it out.
     */
    public Capabilities getCapabilities() {
        return capabilities;
    }

    /**
     * Returns the Zip64 of this DS or an error if there is none.
     */
    protected Result<Zip64, DSErr> getZip64() {
        // Every abstraction in the transaction calls this before touching the archive and passes
        // this error back unchanged.
        if(zip != null){
            return Result.ok(zip);
        }
        return Result.err(new DSErr(DSErr.DSErrType.ProtocolError,"Zip64 is null"));
    }
}
