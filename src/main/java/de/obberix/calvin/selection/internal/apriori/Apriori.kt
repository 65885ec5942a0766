/*
 * Finds frequent item sets among transactions with an Apriori-style search and returns the
 * best-ranked ones. Single items whose support reaches minSupport become seeds. Each round then
 * extends every set from the previous round by one seed item and keeps the merges that still meet
 * minSupport. The search stops when a round finds nothing.
 */
package de.obberix.calvin.selection.internal.apriori

/**
 * Implementation of the Apriori algorithm to calculate
 * frequent item sets from a big list of transactions.
 */
internal class Apriori<ItemType : Comparable<ItemType>> {

    /**
     * Calculate the top frequent item sets
     */
    fun findItemSets(
        transactions: List<List<ItemType>>,
        minSupport: Float = 0.5f,
        limit: Int = 1
    ): List<ItemSet<ItemType>> {
        // Turning each transaction into a set means an item repeated within one transaction counts
        // once toward support.
        val items = ArrayList<Set<ItemType>>(10)
        transactions.forEach {
            items.add(it.toSet())
        }
        val allFrequentItemSets = ArrayList<ItemSet<ItemType>>()
        val frequentCandidates = generateFrequencyCandidates(items, minSupport)
        var frequentSets = frequentCandidates
        // The single-item seeds are never added to the result, so only sets built by at least one
        // merge are returned.
        while (true) {
            frequentSets = generateNewFrequencySets(
                existingItemSets = frequentSets,
                itemSets = frequentCandidates,
                transactions = items,
                minSupport = minSupport
            )
            // stop if nothing new could be found
            if (frequentSets.isEmpty()) break
            allFrequentItemSets.addAll(frequentSets)
        }
        // Bigger sets rank first, with ties broken by higher support and then higher confidence;
        // the default limit of 1 keeps only the top set.
        return allFrequentItemSets
            .sortedWith(
                compareByDescending<ItemSet<ItemType>> { it.size }
                    .thenByDescending { it.support }
                    .thenByDescending { it.confidence },
            )
            .take(limit)
    }

    /**
     * Support is the fraction of transactions holding every item of itemSet, e.g. 3 of 4
     * transactions containing both a and b gives 0.75.
     */
    private fun calculateSupport(items: List<Set<ItemType>>, itemSet: Set<ItemType>): Float {
        var count = 0
        items.forEach {
            if (it.containsAll(itemSet)) {
                count++
            }
        }
        return count.toFloat() / items.size
    }
    
    /**
     * Confidence divides the merged support by the smaller of the two parts' supports, e.g. 0.5 /
     * min(0.75, 0.5) = 1.0.
     */
    private fun calculateConfidence(existingItems: ItemSet<ItemType>, newItem: ItemSet<ItemType>, support: Float): Float {
        val existingItemSupport = existingItems.support
        val newItemSupport = newItem.support
        return support / minOf(existingItemSupport, newItemSupport)
    }
    
    private fun calculateLift(existingItems: ItemSet<ItemType>, newItem: ItemSet<ItemType>, support: Float): Float {
        val existingItemSupport = existingItems.support
        val newItemSupport = newItem.support
        return support / existingItemSupport * newItemSupport
    }

    private fun generateFrequencyCandidates(
        items: List<Set<ItemType>>,
        minSupport: Float
    ): List<ItemSet<ItemType>> {
        val frequencyCandidates = mutableListOf<ItemSet<ItemType>>()
        for (item in items.flatten().toSet()) {
            val support = calculateSupport(items, setOf(item))
            if (support >= minSupport) {
                frequencyCandidates.add(
                    ItemSet(
                        setOf(item),
                        support
                    )
                )
            }
        }
        return frequencyCandidates
    }

    private fun generateNewFrequencySets(
        existingItemSets: List<ItemSet<ItemType>>,
        itemSets: List<ItemSet<ItemType>>,
        transactions: List<Set<ItemType>>,
        minSupport: Float
    ): List<ItemSet<ItemType>> {
        // Results are collected in a set so merges yielding equal ItemSet values are kept once
        // before filtering.
        val newItemSets = mutableSetOf<ItemSet<ItemType>>()
        for (i in existingItemSets) {
            for(j in itemSets) {
                // Seeds already inside the set are skipped, since merging them would add no item.
                if(i.containsAll(j)) continue
                val mergedItem = mergeItems(i, j)
                val mergedItemSupport = calculateSupport(transactions, mergedItem)
                val confidence = calculateConfidence(i, j, mergedItemSupport)
                val lift = calculateLift(i, j, mergedItemSupport)
                newItemSets.add(ItemSet(mergedItem, mergedItemSupport, confidence, lift))
            }
        }
        return newItemSets
            .filter { it.support >= minSupport }
            .toList()
    }
    
    private fun mergeItems(
        existingItems: ItemSet<ItemType>,
        newItem: ItemSet<ItemType>
    ): Set<ItemType> {
        return existingItems + newItem
    }
}
