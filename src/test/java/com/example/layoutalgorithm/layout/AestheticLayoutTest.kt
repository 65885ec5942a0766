/*
 * Lays out two landscape pictures and one portrait picture on a 3000 by 2000 page. Every picture
 * must be placed inside the page margins with a positive size, and no two placements may overlap.
 */
package com.example.layoutalgorithm.layout

import com.example.layoutalgorithm.data.Page
import com.example.layoutalgorithm.data.Picture
import com.example.layoutalgorithm.data.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlin.math.max
import kotlin.math.min

/** The photo book's smart layout places a page's photos side by side inside its margins. */
class AestheticLayoutTest {

    @Test
    fun photosFillThePageInsideItsMarginsWithoutOverlapping() {
        // The bounds checked below, 2900 and 1900, are the page's 3000 and 2000 less 100, which
        // match the four 100 values given here.
        val page = Page(3000f, 2000f, 100f, 100f, 100f, 100f, true, null)
        val pictures = mutableListOf(
            Picture("a.jpg", null, 4000f, 3000f, null),
            Picture("b.jpg", null, 3000f, 4000f, null),
            Picture("c.jpg", null, 4000f, 3000f, null)
        )

        val placed = AestheticLayout(page, pictures).createInstruction(Settings()).pic

        // Comparing the sets means every picture gets a rectangle and nothing else does.
        assertEquals(pictures.toSet(), placed.keys)
        val rects = placed.values.toList()
        rects.forEach {
            assertTrue(it.left >= 100f && it.top >= 100f && it.right <= 2900f && it.bottom <= 1900f)
            assertTrue(it.width() > 0f && it.height() > 0f)
        }
        // j starts after i, so each unordered pair is checked once; three rectangles give three
        // pairs.
        for (i in rects.indices) for (j in i + 1 until rects.size) {
            val a = rects[i]
            val b = rects[j]
            val overlapWidth = min(a.right, b.right) - max(a.left, b.left)
            val overlapHeight = min(a.bottom, b.bottom) - max(a.top, b.top)
            // The rectangles are disjoint when the overlap is zero or less on either axis, so
            // shared edges pass: a.right = 1500 and b.left = 1500 give an overlapWidth of 0.
            assertTrue(overlapWidth <= 0f || overlapHeight <= 0f)
        }
    }
}
