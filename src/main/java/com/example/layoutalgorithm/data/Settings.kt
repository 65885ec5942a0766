package com.example.layoutalgorithm.data

import com.example.layoutalgorithm.instruction.RectF

class Settings {
    @set:JvmName("setAsDoublePage")
    var isDoublePage = false
    /**
     * Always false; no setter exists.
     */
    val priority = false
    /**
     * Predefined layout settings before layouting
     *
     * @property swapHorizontal Whether the field-arrangement should be swapped horizontally
     * @property swapVertical Whether the field-arrangement should be swapped vertically
     * @property isDoublePage Whether layout should use double pages
     * @property goldenCut Whether goldenCut-specific layout-settings
     * should be used for the whole document
     * @property noEdge Whether noEdges-specific layout-settings
     * should be used for the whole document
     * @property cornerRect Whether cornerRect-specific layout-settings
     * should be used for the whole document
     * @property border Whether border-specific layout-settings
     * should be used for the whole document
     * @property borderRect border size of the border around the complete page
     * @property gapSize custom gap size, 0 as default
     */
    var swapHorizontal = false
        private set
    var swapVertical = false
    /**
     * Border size around the complete page, zero on every side by default.
     */
    var borderRect = RectF(0f, 0f, 0f, 0f)
    var goldenCut: Boolean
        private set
    var noEdge: Boolean
        private set
    var cornerRect: Boolean
        private set
    var border: Boolean
        private set
    var gapSize: Int
    /**
     * Only exactly one set flag maps to a named style; none or several set fall back to FREE.
     */
    private fun getStyle(): Style {
        if (cornerRect && !noEdge && !goldenCut && !border) return Style.CORNER_RECT else if (!cornerRect && noEdge && !goldenCut && !border) return Style.NO_EDGES else if (!cornerRect && !noEdge && goldenCut && !border) return Style.GOLDENCUT else if (!cornerRect && !noEdge && !goldenCut && border) return Style.BORDER
        return Style.FREE
    }

    /**
     * Name combines the style and gap size, e.g. GOLDENCUT with gapSize 8 gives
     * "Layout_Lib_GoldenCut_8".
     */
    val name: String
        get() {
            val style = getStyle()
            return when {
                style === Style.GOLDENCUT -> "Layout_Lib_GoldenCut_$gapSize"
                style === Style.NO_EDGES -> "Layout_Lib_NoEdges_$gapSize"
                style === Style.BORDER -> "Layout_Lib_BorderLayout_$gapSize"
                style === Style.CORNER_RECT -> "Layout_Lib_CornerRect_$gapSize"
                else -> "Layout_Lib_Free_$gapSize"
            }
        }

    /**
     * Clears every other flag so getStyle sees exactly one flag and returns the same style; FREE
     * clears all.
     */
    fun setStyle(style: Style) {
        when (style) {
            Style.GOLDENCUT -> {
                noEdge = false
                goldenCut = true
                cornerRect = false
                border = false
            }
            Style.NO_EDGES -> {
                noEdge = true
                goldenCut = false
                cornerRect = false
                border = false
            }
            Style.CORNER_RECT -> {
                noEdge = false
                goldenCut = false
                cornerRect = true
                border = false
            }
            Style.BORDER -> {
                noEdge = false
                goldenCut = false
                cornerRect = false
                border = true
            }
            else -> {
                noEdge = false
                goldenCut = false
                cornerRect = false
                border = false
            }
        }
    }

    /**
     * Both the page and the settings must allow it; a single page is never laid out as a double
     * page.
     */
    fun asDoublePage(page: Page): Boolean {
        return !page.singlePage && isDoublePage
    }

    /**
     * Defaults every flag to false, which getStyle reports as FREE.
     */
    init {
        goldenCut = false
        noEdge = false
        cornerRect = false
        border = false
        gapSize = 0
    }
}
