package com.example.layoutalgorithm.layout

import com.example.layoutalgorithm.data.Page
import com.example.layoutalgorithm.data.Picture
import com.example.layoutalgorithm.instruction.Instruction
import com.example.layoutalgorithm.instruction.RectF
import kotlin.math.floor
import kotlin.math.sqrt

abstract class Layout(
    val page: Page,
    val pictures: MutableList<Picture>
) : ILayout {

    lateinit var instruction: Instruction

    private val bestLayouts: MutableList<Instruction> = mutableListOf()

    /**
     * returns major area in respect to the golden ratio
     */
    fun getMajor(i: Float): Float {
        // Divides by the golden ratio (about 1.618), so the major part is about 61.8% of i; for i
        // = 100 it returns about 61.8.
        return 2 * i / (1 + sqrt(5.0f))
    }

    /**
     * will center pic group , assuming there is enough space and equal space
     */
    fun centerElements(
        usedSpace: RectF,
        givenSpace: RectF,
        pictures: MutableList<Picture>
    ): RectF {
        // Floored so pictures move by whole units; for a free width of 101 - 60 = 41 each picture
        // shifts 20, not 20.5.
        var horDifference = floor((givenSpace.width() - usedSpace.width()) / 2.0f)
        var verDifference = floor((givenSpace.height() - usedSpace.height()) / 2.0f)

        for (picture in pictures) {
            // Every picture in the list moves by the same offset, so the group keeps its internal
            // spacing.
            instruction.movePic(horDifference, verDifference, picture)
        }

        // The returned rect is the edge-by-edge difference between the two areas, not the rect the
        // pictures moved into.
        return RectF(
            givenSpace.left - usedSpace.left,
            givenSpace.top - usedSpace.top,
            givenSpace.right - usedSpace.right,
            givenSpace.bottom - usedSpace.bottom
        )
    }

    /**
     * shrinks every picture by half the gap on each side
     */
    fun setGaps(pictures: MutableList<Picture>, gap: Int) {
        for (picture in pictures) {
            // Each edge moves in by gap / 2, so two neighbouring pictures end up a full gap apart;
            // a picture narrower than gap gets left > right.
            instruction.mapPic[picture]!!.left += gap / 2.0f
            instruction.mapPic[picture]!!.right -= gap / 2.0f
            instruction.mapPic[picture]!!.top += gap / 2.0f
            instruction.mapPic[picture]!!.bottom -= gap / 2.0f
        }
    }

    /**
     * force picture to the outer most edge if there are no neighbors close by
     */
    fun forceEdges(pictures: MutableList<Picture>, page: RectF) {
        for (picture in pictures) {
            // Requires every picture to already have an entry in mapPic, otherwise !! throws.
            if (!picture.bottomNeighbor)
                instruction.mapPic[picture]!!.bottom = page.bottom
            if (!picture.topNeighbor)
                instruction.mapPic[picture]!!.top = page.top
            if (!picture.rightNeighbor)
                instruction.mapPic[picture]!!.right = page.right
            if (!picture.leftNeighbor)
                instruction.mapPic[picture]!!.left = page.left
        }
    }

    /**
     * force an edge of a picture only if it does not have a close by neighbor
     * top and bottom
     */
    fun forceVerticalEdges(pictures: MutableList<Picture>, page: RectF) {
        for (picture in pictures) {
            if (!picture.bottomNeighbor)
                instruction.mapPic[picture]!!.bottom = page.bottom
            if (!picture.topNeighbor)
                instruction.mapPic[picture]!!.top = page.top
        }
    }

    /**
     * force an edge of a picture only if it does not have a close by neighbor
     * left and right
     */
    fun forceHorizontalEdges(pictures: MutableList<Picture>, page: RectF) {
        for (picture in pictures) {
            if (!picture.rightNeighbor)
                instruction.mapPic[picture]!!.right = page.right
            if (!picture.leftNeighbor)
                instruction.mapPic[picture]!!.left = page.left
        }
    }

    /**
     * swap sides of the group
     */
    fun swapSides(pictures: MutableList<Picture>, page: RectF) {
        var horizontal = 0.0f
        var vertical = 0.0f
        if (pictures.size > 1) {
            val centY = page.top + page.height() / 2.0f
            val centX = page.left + page.width() / 2.0f
            for (pic in pictures) {
                if (instruction.settings.swapVertical) {
                    // Offset that mirrors the picture across the page's vertical centre line; for
                    // centX = 50 and a rect 10..30 it is 2 * (50 - 30) + 20 = 60, giving 70..90.
                    horizontal = 2.0f * (centX - instruction.mapPic[pic]!!.right) + instruction.mapPic[pic]!!.width()
                    if (pic.leftNeighbor != pic.rightNeighbor && horizontal != 0.0f) { //only swap if horizontal difference not equal 0
                        // and only one edge has a neighbor
                        pic.leftNeighbor = !pic.leftNeighbor
                        pic.rightNeighbor = !pic.rightNeighbor
                    }
                }
                if (instruction.settings.swapHorizontal) {
                    // Same mirroring across the horizontal centre line, using bottom and height.
                    vertical = 2.0f * (centY - instruction.mapPic[pic]!!.bottom) + instruction.mapPic[pic]!!.height()
                    if (vertical != 0.0f && pic.topNeighbor != pic.bottomNeighbor) { //only swap if vertical difference not equal 0
                        // and only one edge has a neighbor
                        pic.topNeighbor = !pic.topNeighbor
                        pic.bottomNeighbor = !pic.bottomNeighbor
                    }
                }
                // The offsets persist from earlier iterations, so when a swap setting is off the
                // last computed offset is still applied.
                instruction.movePic(
                    horizontal,
                    vertical,
                    pic
                )
            }
        }
    }

    companion object
}
