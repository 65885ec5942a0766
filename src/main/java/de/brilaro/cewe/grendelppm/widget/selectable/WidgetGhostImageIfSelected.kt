package de.brilaro.cewe.grendelppm.widget.selectable

import de.brilaro.cewe.grendelppm.widget.WidgetAreaRotation
import de.brilaro.cewe.grendelppm.widget.WidgetImageWithMatrix
import de.brilaro.cewe.grendelppm.widget.WidgetTouch
import de.brilaro.cewe.grendelppm.widget.state.WidgetStateMatrixAreaImage
import de.brilaro.cewe.grendelppm.widget.state.WidgetStateRectArea
import de.brilaro.cewe.grendelppm.widget.state.WidgetStateResourceEffect
import de.brilaro.cewe.grendelppm.widget.state.WidgetStateSurfaceColorGhostImage
import de.brilaro.cewe.wdyppm.v1.AreaImage

/**
 * The widget content for a ghost image
 */
class WidgetGhostImageIfSelected(
        areaImage: AreaImage
) : WidgetAreaRotation(
        areaImage.area,
        WidgetTouch(
                areaImage.area,
                WidgetStateRectArea(areaImage.area)
        ),
        WidgetImageWithMatrix(
                WidgetStateRectArea(areaImage.area),
                WidgetStateMatrixAreaImage(areaImage),
                WidgetStateResourceEffect(areaImage),
                false,
                WidgetStateSurfaceColorGhostImage(areaImage.area)
        )
)
