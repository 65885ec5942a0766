/*
 * Sorts design documents by the last segment of their file path; both arguments must be Document
 * instances, or the casts throw ClassCastException.
 */
package de.brilaro.cewe.applib.calendar.ui.task.util

import de.brilaro.cewe.svg_designs.elements.DesignDocument
import de.brilaro.cewe.svg_designs.elements.impl.Document

class AutogeneratorCALFilterOutDesignsWithoutPaddingBetweenImagesInlinedSortedByClosure : Comparator<DesignDocument> {
    /**
     * Compares two [DesignDocument]s by their last path segment
     */
    override fun compare(first: DesignDocument, second: DesignDocument): Int {
        // compareValues orders a null segment before any non-null one.
        return compareValues((first as Document).filePath.getSegment(first.filePath.segmentCount - 1),
            (second as Document).filePath.getSegment(second.filePath.segmentCount - 1))
    }
}
