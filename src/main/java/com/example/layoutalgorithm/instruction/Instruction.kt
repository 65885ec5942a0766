package com.example.layoutalgorithm.instruction

import com.example.layoutalgorithm.data.Page
import com.example.layoutalgorithm.data.Picture
import com.example.layoutalgorithm.data.Settings

/**
 *  In dem Instruction-Objekt sind alle Bilder mit ihren finalen, das heißt, mit absoluten Koordinaten angegeben.
 *
 *  Zusätzlich werden das page- und das settings-Objekt mit gespeichert.
 */
class Instruction(
    val page: Page,
    val settings: Settings
) {
    /**
     * Each picture maps to its absolute rectangle; movePic edits these RectF objects in place, so
     * the instance held here is the one that moves.
     */
    val mapPic = mutableMapOf<Picture, RectF>()

    var leftElements = mutableListOf<Picture>()
    var rightElements = mutableListOf<Picture>()

    val pic: Map<Picture, RectF>
        get() = mapPic

    /**
     * Shifts both edges on each axis by the same amount, so width and height stay unchanged. Fails
     * with an error if p was never added.
     */
    open fun movePic(leftSpace: Float, gap:Float, p: Picture) {
        (pic[p] ?: error("The Pic is not Available")).left += leftSpace
        (pic[p] ?: error("The Pic is not Available")).top += gap
        (pic[p] ?: error("The Pic is not Available")).right += leftSpace
        (pic[p] ?: error("The Pic is not Available")).bottom += gap
    }

    open fun addPic(key:Picture,value:RectF){
        // A picture added twice keeps only the latest rectangle.
        this.mapPic.put(key,value)
    }

    /**
     *  Gibt alle Koordinaten der einzelnen Bildern aus
     *
     * @return Returned die Infomation als String
     */
    open fun getInformation(): String {
        val builder = StringBuilder()
        for (entry in pic.entries) {
            // One tab-separated line per picture, in map iteration order; an empty map yields an
            // empty string.
            builder.append(getCoordinates(entry.key))
        }
        return builder.toString()
    }

    /**
     *  Getter für die Koordnaten
     *
     * @param picture das Bild-Objekt, dessen Koordinaten ausgegeben werden
     * @return Returned die Koordinaten als String
     */
    private fun getCoordinates(picture: Picture): String {
        return "Pic\tleft: " + (pic[picture] ?: error("The Pic is not Available")).left + " top: " + (pic[picture] ?: error("The Pic is not Available")).top + " right: " + (pic[picture] ?: error("The Pic is not Available")).right + " bottom: " + (pic[picture] ?: error("The Pic is not Available")).bottom + "\n"
    }

    /**
     *  Definiert und returned die genutzte Platz eines Layouts
     *
     * @param elements das enthaltene Layout
     * @return Returned die genutzte Platz eines Layouts
     */
    fun getUsedSpace(elements: Map<Picture, RectF>): RectF {
        // -1 marks "no entry seen yet"; with an empty map all four sides stay -1.
        var left = -1f
        var top = -1f
        var right = -1f
        var bottom = -1f
        for (mutableEntry in elements.entries) {
            // Seeds from the first entry. A real bottom of exactly -1 would reseed from the next
            // entry; the min/max below still hold, since that entry takes part in them anyway.
            if (bottom == -1f) {
                left = mutableEntry.value.left
                top = mutableEntry.value.top
                right = mutableEntry.value.right
                bottom = mutableEntry.value.bottom
            }
            // Bounding box of all rectangles, e.g. (0,0,10,5) and (10,0,20,8) give (0,0,20,8).
            left = minOf(mutableEntry.value.left, left)
            top = minOf(mutableEntry.value.top, top)
            right = maxOf(mutableEntry.value.right, right)
            bottom = maxOf(mutableEntry.value.bottom, bottom)
        }
        return RectF(left, top, right, bottom)
    }
}
