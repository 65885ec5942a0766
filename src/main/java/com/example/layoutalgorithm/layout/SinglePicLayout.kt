package com.example.layoutalgorithm.layout

import com.example.layoutalgorithm.data.Page
import com.example.layoutalgorithm.data.Picture
import com.example.layoutalgorithm.data.Settings
import com.example.layoutalgorithm.instruction.Instruction
import com.example.layoutalgorithm.instruction.RectF
import kotlin.math.floor

class SinglePicLayout(page: Page, pictures: MutableList<Picture>) :
    Layout(page, pictures) {

    override fun createInstruction(
        settings: Settings
    ): Instruction {
        init(page, settings)
        val leftList = mutableListOf<Picture>()
        val rightList = mutableListOf<Picture>()
        if (pictures.size == 1) { //single page, could be portrait or landscape or doublePage
            // A single picture whose orientation matches the page gets a golden-ratio white-space
            // rect instead of being filled to the area.
            if (pictures[0].orientation == page.orientation && !settings.asDoublePage(page)) {
                // Requires page.leftSide to be non-null here, otherwise !! throws.
                var whiteSpace = tschicholdRect(page.innerArea, page.leftSide!!)
                instruction.addPic(pictures[0], whiteSpace)
            } else if (settings.asDoublePage(page)) { //one page portrait, but will be treated as landscape for balance
                if (page.leftSide!!) {
                    leftList.add(pictures[0])
                    instruction.leftElements = leftList
                    // When treated as a double page, only the half the picture belongs to is
                    // filled, so the other half stays empty.
                    placeSinglePic(pictures[0], page.getLeftSide())
                } else {
                    rightList.add(pictures[0])
                    instruction.rightElements = rightList
                    placeSinglePic(pictures[0], page.getRightSide())
                }
            } else { //not as double page and orientation differs from the page
                placeSinglePic(pictures[0], page.innerArea)
            }
        } else if (pictures.size == 2 && settings.asDoublePage(page)) {
            leftList.add(pictures[0])
            // pictures[0] is put in the left list and pictures[1] in the right list.
            rightList.add(pictures[1])
            instruction.leftElements = leftList
            instruction.rightElements = rightList
            var whiteSpaceLeft = tschicholdRect(page.getLeftSide(), true)
            // The left picture takes the mirrored rect so both white-space rects are symmetric
            // about the spread's fold.
            instruction.addPic(pictures[0], whiteSpaceLeft)
            var whiteSpaceRight = tschicholdRect(page.getRightSide(), false)
            instruction.addPic(pictures[1], whiteSpaceRight)
        }

        return instruction
    }

    //region private functions


    /*
     *  place single picture on given area, filling it as far as the picture ratio allows,
     *  then center it within the area
     */
    private fun placeSinglePic(picture: Picture, page: RectF) {

        val rect = RectF(0f, 0f, 0f, 0f)
        //Use as much space as possible:
        //full width if the scaled height still fits,
        // otherwise full height
        if (page.height() >= page.width() / picture.ratio) {
            // For a 200 x 300 area and ratio 2, the height is 100, so the rect is 200 x 100 at the
            // top.
            val newHeight = page.width() / picture.ratio
            rect.left = page.left
            rect.right = page.right
            rect.top = page.top
            rect.bottom = page.top + newHeight
        } else {
            val newWidth = page.height() * picture.ratio
            rect.left = page.left
            rect.right = rect.left + newWidth
            rect.top = page.top
            rect.bottom = page.bottom
        }
        instruction.addPic(picture, rect)

        // Centers every picture in the layout's list, not only this one; with a single picture
        // these are the same.
        centerElements(rect, page, pictures)
    }

    //endregion

    //region tschichold


    private fun init(page: Page, settings: Settings) {
        // Must run first: every other method uses the lateinit instruction and throws if it is
        // unset.
        instruction = Instruction(page, settings)
    }

    /**
     * creates a tschichold layout white space rectangle, depending on whether the picture its section is supposed to contain
     * is occupied by the "dominant" portion of the rect, or the minor one
     */
    private fun tschicholdRect(page: RectF, left: Boolean): RectF {
        val ratio =
            page.height() / page.width()
        // The floored golden-ratio share of the width becomes the printed block; the rest is split
        // into thirds for the margins.
        val major = floor(getMajor(page.width()))
        val w = (page.width() - major) / 3
        // Vertical margins scale with the page's aspect so the top margin h and bottom margin 2h
        // keep the page proportions.
        val h = ratio * w

        return if (left) {
            // For a width of 100, major is 61 and w is 13, so the outer margin on the left is 26
            // and the inner margin is 13.
            RectF(
                page.left + (page.width() - major - w),
                page.top + h,
                page.right - w,
                page.bottom - 2 * h
            )
        } else {
            RectF(
                page.left + w,
                page.top + h,
                page.right - (page.width() - major - w),
                page.bottom - 2 * h
            )
        }
    }

    //endregion
}
