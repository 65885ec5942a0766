package de.brilaro.cewe.grendelppm.context.scope

import de.brilaro.android_native.vut_jni.vec2d
import de.brilaro.cewe.grendelppm.touch.TouchedElement
import java.util.LinkedList

/**
 * Mixin for BuildScope which allows to declare touch targets on the rendered surface. Not every surface must
 * necessarily have this information. However, for interactive elements this must be implemented.
 */
abstract class BuildScopeTouchable : BuildScope {
    val touchPoints = mutableListOf<vec2d>()
    /**
     * Keyed by point, so elements touched at an equal point collect in one list, in call order.
     */
    val touchedElements = mutableMapOf<vec2d, MutableList<TouchedElement>>()
    var drawTouchableRectBorders = false

    /**
     * Marks the element and its context geometrically as touchable at the given point.
     * Interactive element implementations can request this to get an event notification.
     */
    fun touchElement(point: vec2d, element: TouchedElement) {
        // Creates the list on the first touch at a point, so the add below always has a target.
        if (touchedElements[point] == null) {
            touchedElements[point] = mutableListOf()
        }
        if (!touchedElements.containsKey(point)) {
            touchedElements[point] = LinkedList()
        }
        // Appends without checking for duplicates, so touching the same element twice lists it
        // twice.
        touchedElements[point]?.add(element)
    }

}
