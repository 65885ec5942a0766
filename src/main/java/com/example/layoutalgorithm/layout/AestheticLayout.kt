/*
 * Picks a layout strategy from the picture count and delegates instruction building to it.
 * createInstruction first runs init, which resets every picture, tallies orientations and assigns
 * a fresh Instruction, then hands the same settings to SinglePicLayout or BRICLayout.
 */
package com.example.layoutalgorithm.layout

import com.example.layoutalgorithm.data.Page
import com.example.layoutalgorithm.data.Picture
import com.example.layoutalgorithm.data.Settings
import com.example.layoutalgorithm.instruction.Instruction
import com.example.layoutalgorithm.instruction.Orientation

class AestheticLayout(page: Page, pictures: MutableList<Picture>) : Layout(page, pictures) {

    private var countLandscape = 0
    private var countPortrait = 0
    private var countSquare = 0

    /**
     * Assigned only inside createInstruction, so reading it before the first call throws.
     */
    private lateinit var layout : ILayout

    override fun createInstruction(settings: Settings): Instruction {
        init(page, settings)

        if (pictures.size == 1) {
            layout = SinglePicLayout(page, pictures)
            return layout.createInstruction(settings)

        } else if (pictures.size == 2 && settings.asDoublePage(page)) {
            layout = SinglePicLayout(page, pictures)
            return layout.createInstruction(settings)

        } else {
            // Also reached with zero pictures.
            layout = BRICLayout(page, pictures)
            return layout.createInstruction(settings)
        }
    }

    private fun init(page: Page, settings: Settings) {
        // Zeroed on each call so repeated calls do not accumulate counts.
        countLandscape = 0
        countPortrait = 0
        countSquare = 0

        for (pic in pictures) {
            pic.reset()
            if (pic.orientation == Orientation.PORTRAIT) countPortrait++
            if (pic.orientation == Orientation.LANDSCAPE) countLandscape++
            if (pic.orientation == Orientation.SQUARE) countSquare++
        }

        instruction = Instruction(page, settings)
    }

}
