package de.obberix.calvin.layout.distribution

import de.obberix.calvin.internal.distancemetrics.WeightedDistanceModel
import de.obberix.calvin.internal.freeze
import de.obberix.calvin.layout.distribution.data.DistributionItem
import de.obberix.calvin.layout.distribution.data.DoublePage
import de.obberix.calvin.layout.distribution.data.Page
import de.obberix.calvin.layout.distribution.data.PageConstraints
import de.obberix.calvin.layout.distribution.internal.DistributionItemClusterer
import de.obberix.calvin.layout.distribution.internal.DoublePageCreator
import de.obberix.calvin.layout.distribution.internal.data.PageConstraintsExtended
import kotlin.math.ceil
import kotlin.math.max

class SmartPhotoDistributor {

    init {
        freeze()
    }

    /**
     * Given a list of media items generates a list of [DoublePage] with the appropriate
     * media items being distributed to those.
     * There is no guarantee on the amount of pages matching the passed *desired* page
     * amount in [constraints].
     */
    fun distribute(mediaItems: List<DistributionItem>, constraints: PageConstraints): List<DoublePage> {

        if (mediaItems.isEmpty())
            return listOf()

        // When there are no more items than pages, each item gets its own page and no clustering
        // takes place.
        if (mediaItems.size <= constraints.countOfPages) {
            return oneImagePerPage(mediaItems)
        }

        val distanceModel = WeightedDistanceModel(mediaItems.map { it.mediaItem })

        val pageConstraints = adjustPageConstraint(constraints, mediaItems.size)
        val pageConstraintsExtended = PageConstraintsExtended(pageConstraints, mediaItems.size)

        val clusters = DistributionItemClusterer(distanceModel).cluster(mediaItems, pageConstraintsExtended)
        return DoublePageCreator(distanceModel).create(clusters, pageConstraintsExtended)
    }

    /**
     * The per-page maximum is raised so that all items can fit. For example, 25 items on 4 pages
     * need at least ceil(6.25) = 7 per page.
     */
    private fun adjustPageConstraint(
        constraints: PageConstraints,
        mediaItemsCount: Int
    ) = constraints.copy(
        countOfPages = constraints.countOfPages,
        maxMediaItemsPerPage = max(
            ceil(mediaItemsCount.toDouble() / constraints.countOfPages).toInt(),
            constraints.maxMediaItemsPerPage
        )
    )

    private fun oneImagePerPage(mediaItems: List<DistributionItem>): List<DoublePage> {
        // an empty page leads, two empty pages trail; pages are paired into double pages
        // and an incomplete last pair is dropped
        val startAndEndPage = Page()
        val innerPages = mediaItems.map { Page(listOf(it)) }
        // The same empty Page instance is reused at the start and the end. With n items there are
        // n + 3 pages, so an even n drops one trailing empty page.
        val allPages = listOf(startAndEndPage) + innerPages + listOf(startAndEndPage, startAndEndPage)
        return allPages
            .windowed(size = 2, step = 2, partialWindows = false)
            .map { DoublePage(it[0], it[1]) }
    }
}
