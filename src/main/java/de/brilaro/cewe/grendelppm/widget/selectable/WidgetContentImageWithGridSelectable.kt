/*
 * Composes the selectable view of an image area inside a rotation widget tied to that area. The
 * image is drawn through a matrix and effect state and clipped by a mask made from the area
 * rectangle and the decoration mask. Border, touch, overlay image, drawing and grid widgets follow
 * as siblings. Every child gets its own freshly created rect or color state from the same
 * areaImage.area, so none of these state objects is shared between children.
 */
package de.brilaro.cewe.grendelppm.widget.selectable

import de.brilaro.cewe.grendelppm.widget.WidgetAreaRotation
import de.brilaro.cewe.grendelppm.widget.WidgetBorder
import de.brilaro.cewe.grendelppm.widget.WidgetDrawing
import de.brilaro.cewe.grendelppm.widget.WidgetImageSimple
import de.brilaro.cewe.grendelppm.widget.WidgetImageWithMatrix
import de.brilaro.cewe.grendelppm.widget.WidgetMask
import de.brilaro.cewe.grendelppm.widget.WidgetTouch
import de.brilaro.cewe.grendelppm.widget.state.WidgetStateMatrixAreaImage
import de.brilaro.cewe.grendelppm.widget.state.WidgetStateRectArea
import de.brilaro.cewe.grendelppm.widget.state.WidgetStateRectPassepartout
import de.brilaro.cewe.grendelppm.widget.state.WidgetStateResourceDecorationMask
import de.brilaro.cewe.grendelppm.widget.state.WidgetStateResourceEffect
import de.brilaro.cewe.grendelppm.widget.state.WidgetStateResourceImage
import de.brilaro.cewe.grendelppm.widget.state.WidgetStateSurfaceColorSelectable
import de.brilaro.cewe.wdyppm.v1.AreaImage

/**
 * The overlay is captured in a lambda, so areaImage.overlay is read whenever the state invokes it
 * rather than once here; it is placed in the passepartout rectangle instead of the area rectangle.
 */
class WidgetContentImageWithGridSelectable(
        areaImage: AreaImage
) : WidgetAreaRotation(
        areaImage.area,
        WidgetMask(
                WidgetStateRectArea(areaImage.area),
                WidgetStateResourceDecorationMask(areaImage),
                WidgetImageWithMatrix(
                        WidgetStateRectArea(areaImage.area),
                        WidgetStateMatrixAreaImage(areaImage),
                        WidgetStateResourceEffect(areaImage),
                        true,
                        WidgetStateSurfaceColorSelectable(areaImage.area))
        ),
        WidgetBorder(
                areaImage,
                WidgetStateSurfaceColorSelectable(areaImage.area)),
        WidgetTouch(
                areaImage.area,
                WidgetStateRectArea(areaImage.area)),
        WidgetImageSimple(
                WidgetStateRectPassepartout(areaImage.area),
                WidgetStateResourceImage { areaImage.overlay },
                WidgetStateSurfaceColorSelectable(areaImage.area)
        ),
        WidgetDrawing(
                areaImage.area,
                WidgetStateSurfaceColorSelectable(areaImage.area)
        ),
        WidgetGridIfSelected(areaImage.area)
)
