/*
 * Maps requested thumbnail dimensions to an opaque mapping id and reads the matching Lightroom
 * rendition for an asset. mapSize packs width and height into one long and rejects out-of-range
 * sizes. read unpacks the same id, picks a rendition type from the larger side, and streams the
 * rendition through the owning data source's client the same way the full-size reader does.
 */
package de.brilaro.adobe.ds

import de.brilaro.adobe.client.response.common.RenditionType
import de.brilaro.adobe.ds.dto.lightroom
import de.brilaro.adobe.ds.util.createMissingClientDSErr
import de.brilaro.adobe.ds.util.toDSErrResultOrRethrowInterrupt

import java.io.IOException
import java.io.InputStream

import kotlin.math.max

import kotlinx.coroutines.runBlocking

import std.ExceptionalFunction
import std.Optional
import std.Result
import std.datasource.DSErr
import std.datasource.abstractions.dao.Id
import std.datasource.abstractions.ds.DSImageThumbnails

class DataSourceAdobeLightroomThumbnails(private val dataSource: DataSourceAdobeLightroom) : DSImageThumbnails {
    // width is packed into the upper 32 bits of the mapping id, height into the lower 32 bits
    private fun createThumbnailMapping(width: Int, height: Int): DSImageThumbnails.ThumbnailMapping {
        // Example: 640 x 480 gives 640 * 2^32 + 480 = 2748779069920, so getWidth shifts back to
        // 640 and getHeight masks out 480.
        return DSImageThumbnails.ThumbnailMapping.createWithId(width.toLong() shl 32 or height.toLong())
    }

    private fun getWidth(mapping: DSImageThumbnails.ThumbnailMapping): Int {
        return (mapping.id shr 32).toInt()
    }

    private fun getHeight(mapping: DSImageThumbnails.ThumbnailMapping): Int {
        return (mapping.id and 0xff_ff_ff_ffL).toInt()
    }

    private fun getSize(mapping: DSImageThumbnails.ThumbnailMapping): Int {
        return max(getWidth(mapping), getHeight(mapping))
    }

    private fun isIllegalSize(mapping: DSImageThumbnails.ThumbnailMapping): Boolean {
        // Both sides must lie in 1..16383. A negative height sign-extends into the upper 32 bits
        // when packed, so getWidth then reads -1 and the mapping is rejected here.
        return getWidth(mapping) <= 0 || getHeight(mapping) <= 0 ||
                getWidth(mapping) >= 16384 || getHeight(mapping) >= 16384
    }

    override fun mapSize(width: Int, height: Int): Optional<DSImageThumbnails.ThumbnailMapping> {
        val mapping = createThumbnailMapping(width, height)
        if (isIllegalSize(mapping)) {
            return Optional.none()
        }
        return Optional.some(mapping)
    }

    override fun <Res : Any> read(
        id: Id,
        thumbnailMapping: DSImageThumbnails.ThumbnailMapping,
        streamConsumer: ExceptionalFunction<Result<Res, DSErr>, InputStream, IOException>
    ): Result<Res, DSErr> {
        val item = id.lightroom ?: throw IllegalArgumentException("Incompatible id passed to read(): $id")

        if (item.assetId == null) throw IllegalArgumentException("Non-item id passed to read(): $id")

        // A mapping built outside mapSize is checked again here, and bad sizes throw instead of
        // returning an error result.
        if (isIllegalSize(thumbnailMapping)) {
            throw IllegalArgumentException("read() called with strange dimensions: " + getWidth(thumbnailMapping) + " x " + getHeight(thumbnailMapping))
        }

        // Only the larger side picks the rendition, so 640 x 480 and 480 x 640 both call
        // byImageSize(640) and request the same type.
        val type: RenditionType = RenditionType.byImageSize(getSize(thumbnailMapping))

        val client = dataSource.client ?: return Result.err(createMissingClientDSErr())
        val ep = client.catalogEndpoint(item.catalogId)

        return try {
            runBlocking {
                ep.assetRendition(item.assetId, type)
                    .use {
                        streamConsumer.apply(it)
                    }
            }
        } catch (t: Throwable) {
            t.toDSErrResultOrRethrowInterrupt()
        }
    }
}
