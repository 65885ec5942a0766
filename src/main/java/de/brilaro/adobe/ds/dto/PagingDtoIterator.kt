/*
 * Turns a PagingDto into a cursor over DTOs across pages, fetching pages on demand and keeping
 * every loaded page in memory. move loads pages until its target index exists, and getCurrent
 * flattens the loaded pages and reads at the cursor. Suspend calls are bridged with runBlocking,
 * and caught errors go through toDSErrResultOrRethrowInterrupt.
 */
package de.brilaro.adobe.ds.dto

import de.brilaro.adobe.ds.util.toDSErrResultOrRethrowInterrupt
import kotlinx.coroutines.runBlocking
import std.Result
import std.datasource.DSErr
import std.datasource.DTO
import std.datasource.Iterator

// TODO this Iterator has potentially thread safety issues
class PagingDtoIterator<ResourceType : Any, PageType : Collection<ResourceType>>(
    private val paging: PagingDto<ResourceType, PageType>
) : Iterator<DTO> {

    /**
     * -1 is the position before the first resource.
     */
    private var currentIndex = -1

    // the first page is loaded on first access
    private val pages: MutableList<PageType> by lazy {
        runBlocking {
            mutableListOf(paging.initialPage())
        }
    }

    @Throws(InterruptedException::class)
    private fun resourcesCount(): Long {
        return pages.fold(0) { acc, pageType -> pageType.size + acc }.toLong()
    }

    @Throws(InterruptedException::class)
    override fun getSizeHint(): Result<Long, DSErr> {
        return try {
            // With more pages pending this is a lower bound: two loaded pages of 50 and a next
            // page give 101.
            val size = if (paging.hasNextPage(pages.last())) {
                resourcesCount() + 1 // we have at least 1 resource more
            } else {
                resourcesCount()
            }
            Result.ok(size)
        } catch (ex: Throwable) {
            ex.toDSErrResultOrRethrowInterrupt()
        }
    }

    override fun getCurrent(): Result<DTO, DSErr> {
        if (currentIndex == -1) {
            return Result.err(DSErr(DSErr.DSErrType.NoData))
        }
        val dto = paging.getResourceDTO(
            pages.flatten().get(currentIndex)
        )
        return Result.ok(dto)
    }

    override fun move(relative: Long): Result<Long, DSErr> {
        return try {
            val startIndex = currentIndex.toLong()
            val goalIndex = startIndex + relative
            var lastIndex = resourcesCount() - 1
            // load further pages until the goal is reachable or no page is left
            while (goalIndex > lastIndex) {
                val nextAssets = runBlocking {
                    paging.nextPage(pages.last())
                } ?: break
                pages.add(nextAssets)
                lastIndex += nextAssets.size.toLong()
            }
            // From index 3, moving +10 with only 8 resources stops at 7 and returns 4, the
            // distance actually moved; backward moves stop at -1.
            val nextIndex = goalIndex.coerceIn(-1.toLong(), lastIndex)
            currentIndex = nextIndex.toInt()
            Result.ok(
                nextIndex - startIndex
            )
        } catch (ex: Throwable) {
            ex.toDSErrResultOrRethrowInterrupt()
        }

    }

    /**
     * The new iterator fetches its pages again and starts before the first resource.
     */
    override fun revalidate(): Result<Iterator<DTO>, DSErr> {
        return Result.ok(
            PagingDtoIterator(
                this.paging
            )
        )
    }

}
