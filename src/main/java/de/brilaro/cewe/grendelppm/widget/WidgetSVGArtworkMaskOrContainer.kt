package de.brilaro.cewe.grendelppm.widget

import de.brilaro.cewe.grendelppm.widget.state.WidgetStateRectArea
import de.brilaro.cewe.grendelppm.widget.state.WidgetStateResourceImage
import de.brilaro.cewe.wdyppm.v1.AreaSVGArtwork

/**
 * Clips the children to the artwork's mask image within the area rect.
 */
class WidgetSVGArtworkMaskOrContainer(
    private val areaImageArtwork: AreaSVGArtwork,
    vararg children: Widget
) : WidgetMask(
    WidgetStateRectArea(areaImageArtwork.area),
    WidgetStateResourceImage { areaImageArtwork.mask },
    WidgetContainer(*children)
)
