/*
 * Streams the full-size rendition of one Lightroom asset to a caller-supplied consumer, using the
 * client held by the owning DataSourceAdobeLightroom. The id is validated first, then the catalog
 * endpoint is resolved and the request runs blocking.
 */
package de.brilaro.adobe.ds

import de.brilaro.adobe.client.response.common.RenditionType
import de.brilaro.adobe.ds.dto.lightroom
import de.brilaro.adobe.ds.util.createMissingClientDSErr
import de.brilaro.adobe.ds.util.toDSErrResultOrRethrowInterrupt

import java.io.IOException
import java.io.InputStream

import kotlinx.coroutines.runBlocking

import std.ExceptionalFunction
import std.Result
import std.datasource.DSErr
import std.datasource.abstractions.dao.Id
import std.datasource.abstractions.ds.DSIdRead

class DataSourceAdobeLightroomReader(private val dataSource: DataSourceAdobeLightroom) : DSIdRead {
    override fun <Res : Any> read(id: Id, streamConsumer: ExceptionalFunction<Result<Res, DSErr>, InputStream, IOException>): Result<Res, DSErr> {
        val item = id.lightroom
            ?: throw IllegalArgumentException("Incompatible id passed to read(): $id")

        if (item.assetId == null) {
            throw IllegalArgumentException("Non-item id passed to read(): $id")
        }

        // A missing client is reported as an error result, unlike the bad-id cases above, which
        // throw.
        val client = dataSource.client ?: return Result.err(createMissingClientDSErr())
        val ep = client.catalogEndpoint(item.catalogId)

        return try {
            runBlocking {
                ep.assetRendition(item.assetId, RenditionType.fullsize)
                    .use {
                        streamConsumer.apply(it)
                    }
            }
        } catch (t: Throwable) {
            t.toDSErrResultOrRethrowInterrupt()
        }
    }
}
