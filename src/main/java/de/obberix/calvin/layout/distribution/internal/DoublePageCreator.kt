package de.obberix.calvin.layout.distribution.internal

import de.obberix.calvin.internal.distancemetrics.WeightedDistanceModel
import de.obberix.calvin.layout.distribution.data.DistributionItem
import de.obberix.calvin.layout.distribution.data.DoublePage
import de.obberix.calvin.layout.distribution.data.Page
import de.obberix.calvin.layout.distribution.internal.data.Cluster
import de.obberix.calvin.layout.distribution.internal.data.PageConstraintsExtended
import de.obberix.calvin.layout.distribution.internal.data.assignedDoublePages
import de.obberix.calvin.layout.distribution.internal.data.averageMediaOnPage
import de.obberix.calvin.layout.distribution.internal.data.editablePages
import de.obberix.calvin.layout.distribution.internal.data.energy
import de.obberix.calvin.layout.distribution.internal.data.isDoublePage
import de.obberix.calvin.layout.distribution.internal.data.maxMediaItemsPerDoublePage
import de.obberix.calvin.layout.distribution.internal.data.maxMediaItemsPerPage
import de.obberix.calvin.layout.distribution.internal.data.size
import de.obberix.calvin.layout.distribution.internal.util.normalizedPdf
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min

internal class DoublePageCreator(private val distanceModel: WeightedDistanceModel) {
    /**
     * Create Pages from the Distribution
     */
    internal fun create(items: List<Cluster>, constraints: PageConstraintsExtended): List<DoublePage> =
        items.flatMap { toDoublePages(it, constraints) }

    private fun toDoublePages(cluster: Cluster, extended: PageConstraintsExtended): List<DoublePage> {
        return if(cluster.assignedDoublePages(extended) == 1){
            listOf(toDoublePage(cluster.mediaItems, extended, cluster.isFirst, cluster.isLast))
        }else {
            val initialDistribution = calculateInitialDistribution(cluster, extended)

            // Todo testen ob wirklich immer das selbe Ergebnis bei "gleicher" Energie
            val bestSplitPoints = (1..<initialDistribution.size - 1).fold(initialDistribution.toList()) { acc, i ->
                calculateBestSplit(cluster, i, acc, extended)
            }
            val pageItems = bestSplitPoints.zipWithNext { start, end -> cluster.mediaItems.subList(start, end) }
            val result = pageItems
                .mapIndexed { index, items -> toDoublePage(items, extended, isFirst = index == 0 && cluster.isFirst, isLast = index == pageItems.size - 1 && cluster.isLast) }

            result
        }

    }

    // Todo Orphan bestrafung
    // Todo Testen
    // Todo Unit test mit snapshot
    /**
     * Calculates the best split point for a given index in the partition
     */
    private fun calculateBestSplit(
        cluster: Cluster,
        i: Int,
        partition: List<Int>,
        extended: PageConstraintsExtended,
    ): List<Int> {
        val currentBestPartition = partition.toMutableList()
        // The preferred size is taken from the segment that starts and ends at boundary i. It sets
        // both the search radius and the target count for the penalties.
        val averageMediaOnPage = cluster.averageMediaOnPage(extended, isDoublePage(cluster, i, i))
        val averageMediaOnPageCeil = ceil(averageMediaOnPage).toInt()

        // Candidate positions for boundary i are the current position plus or minus ceil(average),
        // clamped to 0..size. For example, at position 10 with average 3.2 the candidates are
        // 6..14.
        val randomRange =
            (partition[i] - averageMediaOnPageCeil).coerceIn(0, cluster.mediaItems.size) .. (partition[i] + averageMediaOnPageCeil).coerceIn(0, cluster.mediaItems.size)
        val possibleSplitPoints =
            randomRange.mapNotNull { s ->
                currentBestPartition[i] = s

                if (checkConditionForSplit(cluster, currentBestPartition, extended)) {
                    Pair(
                        energy(
                            cluster.mediaItems,
                            currentBestPartition,
                            { start: Int, end: Int -> isDoublePage(cluster, start, end) },
                            { start: Int, end  ->
                                // Todo Bestrafung hier immer +1 nur doppelseite?
                                val distance = abs(end - start).toDouble()
                                if(isDoublePage(cluster, start, end)){
                                    penaltyForDoublePage(
                                        distance, averageMediaOnPage
                                    )
                                }else{
                                    penaltyForPage(
                                        distance, averageMediaOnPage)
                                }
                            }
                        ),
                        currentBestPartition.toList()
                    )
                } else {
                    null
                }
            }
        // If no candidate satisfies the constraints, the incoming partition is kept unchanged.
        return possibleSplitPoints.minByOrNull { it.first }?.second ?: partition
    }

    /**
     * Calculate the initial distribution based on number of media items and number of pages.
     * Distributes the remainder after division evenly between first and last page if possible.
     * Any remainder is then distributed evenly between the remaining pages.
     */
    private fun calculateInitialDistribution(
        cluster: Cluster,
        extended: PageConstraintsExtended,
    ): MutableList<Int> {
        val items = cluster.mediaItems

        val initialDistribution = mutableListOf<Int>()

        var editablePages = cluster.editablePages(extended)
        var added = 0
        val floor = floor(cluster.averageMediaOnPage(extended, false)).toInt()
        val runningFloor = floor * 2
        val mediaItemsTotal = items.size
        // For example, 23 items over 5 pages with floor 4 leave leftOver 3. The first and last
        // pages take one extra each, and the middle double pages may take up to 2 more.
        var leftOver = mediaItemsTotal - (floor * editablePages)

        initialDistribution.add(0)
        if (cluster.isFirst) {
            val amount = if (leftOver > 0) {
                leftOver -= 1
                floor + 1
            } else {
                floor
            }
            added += amount
            initialDistribution.add(added)
            editablePages -= 1
        }

        if (cluster.isLast) {
            val amount = if (leftOver > 0) {
                leftOver -= 1
                floor + 1
            } else {
                floor
            }

            // The last page boundary is counted back from the end. The list is sorted afterwards,
            // so it may be inserted before the middle boundaries.
            initialDistribution.add(mediaItemsTotal - (amount))
            editablePages -= 1
        }
        // Each middle step consumes two editable pages, one double spread, and adds up to 2
        // leftover items to the running floor of 2*floor.
        while (editablePages > 2) {
            val amount = if (leftOver > 0) {
                val add = min(2, leftOver)
                leftOver -= add
                runningFloor + add
            } else {
                runningFloor
                // Wir sind in jedem Fall in nicht first oder last page (sonst würde die Page verkleinert)
            }
            added += amount
            initialDistribution.add(added)
            editablePages -= 2
        }

        initialDistribution.add(items.size)
        //AddLast Todo

        initialDistribution.sort()
        return initialDistribution
    }

    private fun energy(
        list: List<DistributionItem>,
        list1: List<Int>,
        splitIsDouble: (Int, Int) -> Boolean,
        penalty: (Int, Int) -> Double
    ) = list1.zipWithNext { start, end ->
        penalty(start, end) * energy(
            list.subList(
                start,
                end
            ), list, splitIsDouble(start, end))
    }.sum()

    fun penaltyForPage(distance: Double, preferredCount: Double): Double {
        //Todo zentrale Definition flexibel skalieren mit Size oder so?Äh
        val maxDeviation = preferredCount / 2
        // Outside the comfort band the penalty rises from 1 towards 2 as the density falls. For
        // preferredCount 6 the band is 3 < distance < 9, so 3 or 9 is already penalised; the lower
        // edge never drops below 2.
        return if(distance <= max(2.0, preferredCount - maxDeviation) || distance >= preferredCount + maxDeviation) {
            (1 + (1 - normalizedPdf(distance, preferredCount, maxDeviation))*1)
        }else{
            1.0
        }
    }

    fun penaltyForDoublePage(distance: Double, preferredCount: Double): Double {
        //Todo zentrale Definition flexibel skalieren mit Size oder so?Äh
        val maximum = 2;
        val maxDeviation = preferredCount / 2
        val factor = 2
        // Same band as penaltyForPage, but the deviation term is doubled, so an off-size double
        // page can cost up to 3.
        return if(distance <= max(maximum.toDouble(), preferredCount - maxDeviation) || distance >= preferredCount + maxDeviation) {
            (1 + (1 - normalizedPdf(distance, preferredCount, maxDeviation))*factor)
        }else{
            1.0
        }
    }

    private fun checkConditionForSplit(
        cluster: Cluster,
        currentBestPartition: List<Int>,
        extended: PageConstraintsExtended
    ) = checkConditionForSplit(
        currentBestPartition, extended, cluster.size
    ) { start, end ->
        (cluster.isFirst && start == 0) || (cluster.isLast && end == cluster.mediaItems.size)
    }

    private fun energy(
        list: List<DistributionItem>,
        list1: List<DistributionItem>,
        doublePage: Boolean
    ) =
        if (doublePage && list.size <= 2) {
            // indexOf returns -1 for an absent item, so both indices rely on the items being found
            // in list1 by equality; duplicates resolve to the first match.
            val startIndex = list1.indexOf(list.first()) - 1
            val endIndex = list1.indexOf(list.last()) + 1
            // Ergebnis = Energie der Doppelseite (ohne Strafe), wobei wenn es nicht maximale energie hat
            // dann wird die Energie mit den benachbarten Seiten verglichen.
            // wenn die benachbarte seite high ist, dann wird quasi ihre Energie als Strafe für diese Seite übernommen wenn sie größer ist
            // die Strafe wird aber mit 0.3 gewichtet, sodass die Seiten entsprechend vor der anderen Seite gelöst werden sollen
            if (startIndex >= 0) {
                // The left neighbour is preferred over the right; a neighbour's similarity enters
                // at 0.3 weight and replaces the segment's own energy only when it is larger.
                max(energy(list1[startIndex], list.first()) * 0.3, energy(list.first(), list.last()))
            } else if (endIndex < list1.size) {
                max(energy(list.last(), list1[endIndex]) * 0.3, energy(list.first(), list.last()))
            } else {
                energy(list.first(), list.last())
            }
        } else if(!doublePage && list.size == 1){
            val startIndex = list1.indexOf(list.first()) - 1
            val endIndex = list1.indexOf(list.last()) + 1
            // Ergebnis = Energie der Seite (ohne Strafe), wobei wenn es nicht maximale energie hat
            // dann wird die Energie mit den benachbarten Seiten verglichen.
            // wenn die benachbarte seite high ist, dann wird quasi ihre Energie als Strafe für diese Seite übernommen wenn sie größer ist
            // die Strafe wird aber mit 0.3 gewichtet, sodass die Seiten entsprechend vor der anderen Seite gelöst werden sollen
            (if (startIndex >= 0) {
                energy(list1[startIndex], list.first())
            } else if (endIndex < list1.size) {
                energy(list.last(), list1[endIndex])
            } else {
                // A lone item with no neighbour on either side has nothing to compare against, so
                // the call fails instead of returning a value.
                error("Invalid energy value")
            }) * 0.3
        }else{
            // Longer segments sum the energy of each adjacent item pair, so a segment with n items
            // adds n-1 terms and a single item adds 0.
            list.zipWithNext { any, any1 ->
                energy(
                    any,
                    any1
                )
            }.sum()
        }

    private fun energy(item: DistributionItem, item1: DistributionItem): Double {
        return energy(item, distanceModel, item1)
    }

    /**
     * Checks if given partition satisfies constraints
     */
    private fun checkConditionForSplit(
        list: List<Int>,
        extended: PageConstraintsExtended,
        i: Int,
        isDoublePageSplit: (Int, Int) -> Boolean = { _, _ -> true },
    ): Boolean {
        return list.zipWithNext { start, end ->
            val mediaItemsInRange = end - start
            // The default predicate returns true for every range, so callers that omit it check
            // each segment against the single-page limits.
            val maximumCount = if (isDoublePageSplit(start, end))
                extended.maxMediaItemsPerPage
            else
                extended.maxMediaItemsPerDoublePage
            val minimumCount = if (isDoublePageSplit(start, end)) 1 else 2

            // A segment passes only if it lies inside 0..i, is non-empty and holds between
            // minimumCount and maximumCount items; the list is valid only if every adjacent pair
            // passes. When the predicate is true the single-page maximum and a minimum of 1 apply,
            // otherwise the double-page maximum and a minimum of 2.
            start >= 0 && end <= i && start < end && minimumCount <= mediaItemsInRange && mediaItemsInRange <= maximumCount
        }.all{ it }
    }

    /**
     * Create Double Page from given Distribution
     */
    private fun toDoublePage(
        list: List<DistributionItem>,
        extended: PageConstraintsExtended,
        isFirst: Boolean,
        isLast: Boolean
    ): DoublePage {
        // An opening or closing spread fills only one side, so all items go on the right or left
        // page respectively.
        return if(isFirst){
            DoublePage(rightPage = Page(list))
        }else if(isLast){
            DoublePage(leftPage = Page(list))
        }else{
            // Two items are split one per side directly, without scoring.
            if(list.size == 2){
                DoublePage(leftPage = Page(listOf(list.first())), rightPage = Page(listOf(list.last())))
            }else {
                val initialPartition = listOf(0, list.size / 2, list.size)
                // The middle boundary is tried at every position from 0 to size, and the
                // single-page limits reject empty or oversized halves.
                val result = (0..list.size).mapNotNull { s ->
                    val currentPartition = initialPartition.toMutableList()
                    currentPartition[1] = s
                    if (checkConditionForSplit(
                            currentPartition, extended, list.size
                        )
                    ) {
                        Pair(
                            energy(
                                list,
                                currentPartition,
                                { start: Int, end: Int -> false },
                                { start: Int, end: Int ->
                                    penaltyForPage(
                                        abs(end - start).toDouble(), list.size / 2.toDouble()
                                    )
                                }
                            ),
                            currentPartition.toList()
                        )
                    } else {
                        null
                    }
                }
                // If no split is valid, the middle split of size/2 is used. For example, 5 items
                // give pages of 2 and 3.
                val finalPartition = result.minByOrNull { it.first }?.second ?: initialPartition
                val assigned = finalPartition.zipWithNext { start, end -> list.subList(start, end) }
                DoublePage(
                    leftPage = Page(assigned.first()),
                    rightPage = Page(assigned.last()),
                )
            }
        }
    }

    companion object
}
