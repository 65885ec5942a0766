package de.brilaro.cewe.applib.core.ui.views.filepicker

import android.view.View

/**
 * Implementation of Comparator, which will sort the views in ascending order according to their
 * y-coordinates.
 */
class FastScrollViewGetReferencedPositionInlinedSortedByClosure<T> : Comparator<T> {
    /**
     * Both arguments are cast to View, so only View elements may be sorted; anything else throws
     * ClassCastException.
     */
    override fun compare(o: T, o1: T) =
        compareValues((o as View).y, (o1 as View).y)
}
