/*
 * Builds an immutable RenderTheme from the attributes that an Android TypedArray resolved for the
 * RenderTheme styleable. Each value is read with a fixed default, so an attribute left out of the
 * XML gets a fallback instead of failing.
 */
package de.brilaro.cewe.grendelppm.context.style

import android.content.res.TypedArray
import android.graphics.Color
import de.brilaro.cewe.grendelppm.R

/**
 * RenderTheme is a representation of the XML styleable "RenderTheme".
 */

data class RenderTheme(
    val artworkBackgroundSurfaceColor: Int,
    val artworkBackgroundVisible: Boolean,
    val artworkForegroundSurfaceColor: Int,
    val artworkForegroundColor: Int,
    val artworkForegroundVisible: Boolean,
    val unselectedAreaSurfaceColor: Int,
    val selectedAreaSurfaceColor: Int,
    val ghostImageSurfaceColor: Int,
    val ghostImageVisible: Boolean,
    val gridVisible: Boolean,
    val gridStyle: Int,
    val emptyPlaceHolderVisible: Boolean,
    val placeHolderAreaIds: List<String>,
) {
    companion object {
        /**
         * The TypedArray must not be recycled before this call, because every value is read from
         * it. Most colors default to white, but the ghost image defaults to ARGB 0x52FFFFFF, which
         * is white at alpha 82 of 255. Only the artwork background and foreground visibility flags
         * default to true. The grid style is 0 when no resource is set.
         */
        fun fromTypedArray(ta: TypedArray): RenderTheme {
            // The arguments are positional. Many of them share the types Int and Boolean, so
            // putting them in the wrong order would still compile.
            return RenderTheme(
                ta.getColor(
                    R.styleable.RenderTheme_artworkBackgroundSurfaceColor,
                    Color.WHITE
                ),
                ta.getBoolean(
                    R.styleable.RenderTheme_artworkBackgroundVisible,
                    true
                ),
                ta.getColor(
                    R.styleable.RenderTheme_artworkForegroundSurfaceColor,
                    Color.WHITE
                ),
                ta.getColor(
                    R.styleable.RenderTheme_artworkForegroundColor,
                    Color.WHITE
                ),
                ta.getBoolean(R.styleable.RenderTheme_artworkForegroundVisible, true),
                ta.getColor(
                    R.styleable.RenderTheme_unselectedAreaSurfaceColor,
                    Color.WHITE
                ),
                ta.getColor(R.styleable.RenderTheme_selectedAreaSurfaceColor, Color.WHITE),
                ta.getColor(R.styleable.RenderTheme_ghostImageSurfaceColor, 0x52FFFFFF),
                ta.getBoolean(R.styleable.RenderTheme_ghostImageVisible, false),
                ta.getBoolean(R.styleable.RenderTheme_gridVisible, false),
                ta.getResourceId(R.styleable.RenderTheme_gridStyle, 0),
                ta.getBoolean(R.styleable.RenderTheme_emptyPlaceHolderVisible, false),
                ta.getTextArray(R.styleable.RenderTheme_placeHolderAreaIds)?.map {
                    // getTextArray returns null when the attribute is unset, which yields an empty
                    // list. Any styled text is reduced to plain strings.
                    it.toString()
                } ?: emptyList(),
            )
        }
    }
}
