/*
 * Builds photo outings one minute apart, each under one moment id, and hands them to the
 * distributor shuffled. It checks the double pages it returns for their count, the empty outer
 * pages, time order, one moment per page and at most four photos per page.
 */
package de.obberix.calvin.layout.distribution

import de.obberix.calvin.data.MediaItem
import de.obberix.calvin.data.MomentId
import de.obberix.calvin.layout.distribution.data.DistributionItem
import de.obberix.calvin.layout.distribution.data.PageConstraints
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The autogenerator spreads the photos of two outings over the double pages of a book. */
class SmartPhotoDistributorTest {

    private val minute = 60_000L
    private val june1 = 1780308000000L // 2026-06-01 10:00 UTC

    private fun outing(name: String, start: Long, count: Int): List<DistributionItem> {
        val moment = MomentId(name)
        // The !! fails the test at once if MediaItem.from gives null for these values.
        return (0 until count).map { DistributionItem(MediaItem.from("$name-$it", start + it * minute, 4000, 3000)!!, moment) }
    }

    @Test
    fun photosFillTheBookInTimeOrderWithOutingsOnSeparatePages() {
        val beach = outing("beach", june1, 6)
        val zoo = outing("zoo", june1 + 9 * 24 * 60 * minute, 6)

        val pages = SmartPhotoDistributor().distribute((zoo + beach).shuffled(java.util.Random(3)), PageConstraints(4, 4))

        // 4 pages: the opening right page, one spread, the closing left page
        assertEquals(3, pages.size)
        assertTrue(pages.first().leftPage.mediaItems.isEmpty())
        assertTrue(pages.last().rightPage.mediaItems.isEmpty())
        val placed = pages.flatMap { it.leftPage.mediaItems + it.rightPage.mediaItems }
        // The beach outing is nine days earlier, so restoring time order puts all beach items
        // first. List equality also checks that no photo is lost or repeated.
        assertEquals(beach + zoo, placed)
        pages.flatMap { listOf(it.leftPage, it.rightPage) }.forEach { page ->
            assertTrue(page.mediaItems.map { it.momentId }.distinct().size <= 1)
            assertTrue(page.mediaItems.size <= 4)
        }
    }

    @Test
    fun fewPhotosGetOnePagePerPhoto() {
        val beach = outing("beach", june1, 3)

        val pages = SmartPhotoDistributor().distribute(beach, PageConstraints(6, 4))

        // Three photos yield the empty opening left page, one photo on each of the next three
        // pages, and two empty pages after them.
        assertEquals(listOf(0, 1, 1, 1, 0, 0), pages.flatMap { listOf(it.leftPage.mediaItems.size, it.rightPage.mediaItems.size) })
    }
}
