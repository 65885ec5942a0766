/*
 * Answers queries against Lightroom through the data source's current client. getCapabilities
 * advertises lookup by id and listing of children, two isolation levels, three abstractions and
 * six projections. withEntries checks the query against those two query kinds in turn and hands
 * the consumer an iterator of DTOs built from the client.
 */
package de.brilaro.adobe.ds

import de.brilaro.adobe.ds.dto.childrenDtoIterator
import de.brilaro.adobe.ds.dto.singleDtoIterator
import de.brilaro.adobe.ds.util.createMissingClientDSErr
import de.brilaro.adobe.ds.util.toDSErrResultOrRethrowInterrupt
import std.Function
import std.Result
import std.datasource.DSErr
import std.datasource.DTO
import std.datasource.DataSource
import std.datasource.Iterator
import std.datasource.abstractions.dao.DTDisplayName
import std.datasource.abstractions.dao.DTEntryType
import std.datasource.abstractions.dao.DTId
import std.datasource.abstractions.dao.DTLastMod
import std.datasource.abstractions.dao.DTParentId
import std.datasource.abstractions.dao.DTRevision
import std.datasource.abstractions.ds.DSIdRead
import std.datasource.abstractions.ds.DSImageThumbnails
import std.datasource.abstractions.ds.DSQuery
import std.datasource.abstractions.ds.DSRemote
import std.datasource.cts.Capabilities
import std.datasource.cts.queries.Queries
import std.datasource.cts.queries.QueryByFilterId
import std.datasource.cts.queries.QueryByFilterIdChildren

class DataSourceAdobeLightroomQuery(private val dataSource: DataSourceAdobeLightroom) : DSQuery {



    override fun getCapabilities(): Result<Capabilities, DSErr> {

        // Every capability is declared guaranteed, so callers may rely on each listed query,
        // isolation, abstraction and projection without fallback.
        return Result.ok(
            Capabilities.CapabilitiesBuilder.declare()
                .addQuery(Capabilities.Cap.guaranteed(Queries.getMaster(QueryByFilterId::class.java)))
                .addQuery(Capabilities.Cap.guaranteed(Queries.getMaster(QueryByFilterIdChildren::class.java)))
                .addIsolation(Capabilities.Cap.guaranteed(DataSource.IsolationLevel.Default))
                .addIsolation(Capabilities.Cap.guaranteed(DataSource.IsolationLevel.Best))
                .addAbstraction(Capabilities.Cap.guaranteed(DSRemote::class.java))
                .addAbstraction(Capabilities.Cap.guaranteed(DSIdRead::class.java))
                .addAbstraction(Capabilities.Cap.guaranteed(DSImageThumbnails::class.java))
                .addProjection(Capabilities.Cap.guaranteed(DTId::class.java))
                .addProjection(Capabilities.Cap.guaranteed(DTParentId::class.java))
                .addProjection(Capabilities.Cap.guaranteed(DTLastMod::class.java))
                .addProjection(Capabilities.Cap.guaranteed(DTEntryType::class.java))
                .addProjection(Capabilities.Cap.guaranteed(DTRevision::class.java))
                .addProjection(Capabilities.Cap.guaranteed(DTDisplayName::class.java))
                .create()
            )
    }

    override fun <T : Any?> withEntries(query: DSQuery.Query, consumer: Function<Result<T, DSErr>, Iterator<DTO>>): Result<T, DSErr> {

        try {


            // Without a client, because login never finished or logout cleared it, the query fails
            // here before its shape is even checked.
            val client = dataSource.client ?: return Result.err(createMissingClientDSErr())


            // apply yields a match only when the query is a filter by id. The by-id form is tried
            // first, so it wins over the children form, and the consumer's result is returned as
            // is.
            Queries.getMaster(QueryByFilterId::class.java).apply(query).asNullable()?.let {

                return consumer.apply(client.singleDtoIterator(it.id))
            }

            // A children query lists the entries under parentId. For example, a parent id of an
            // album yields one DTO per child.
            Queries.getMaster(QueryByFilterIdChildren::class.java).apply(query).asNullable()?.let {

                return consumer.apply(client.childrenDtoIterator(it.parentId))
            }

            // Any query that is neither form gets QueryNotSupported instead of an empty result.
            return Result.err(DSErr(DSErr.DSErrType.QueryNotSupported))

        } catch (ex: Throwable) {
            // This also catches exceptions thrown by the consumer while it walks the iterator, not
            // only client failures.
            return ex.toDSErrResultOrRethrowInterrupt()
        }


    }
}
