/*
 * Draws an animated gradient image for an area's refinement, and only when the refinement type is
 * not NONE. The gradient rect is shared by the image widget and its resource, so advancing its
 * animation frame moves both. The frame advances only when an auto-rebuild scope offers a rebuild
 * request.
 */
package de.brilaro.cewe.grendelppm.widget

import de.brilaro.cewe.grendelppm.context.getScopeOrNull
import de.brilaro.cewe.grendelppm.context.BuildContext
import de.brilaro.cewe.grendelppm.context.scope.BuildScopeAutoRebuild
import de.brilaro.cewe.grendelppm.widget.state.WidgetStateColor
import de.brilaro.cewe.grendelppm.widget.state.WidgetStateRect
import de.brilaro.cewe.grendelppm.widget.state.WidgetStateRectGradient
import de.brilaro.cewe.grendelppm.widget.state.WidgetStateRefinement
import de.brilaro.cewe.grendelppm.widget.state.WidgetStateResourceRefinementGradient
import de.brilaro.cewe.wdyppm.v1.RefinementType
import de.brilaro.grendel.xml.Container

class WidgetRefinementGradient(
    areaId: String,
    rect: WidgetStateRect,
    private val refinement: WidgetStateRefinement,
    surfaceColor: WidgetStateColor = WidgetStateColor.OPAQUE
) : Widget {
    private val gradientRect = WidgetStateRectGradient(rect)

    private val child = WidgetImageSimple(
        gradientRect,
        WidgetStateResourceRefinementGradient(areaId, gradientRect, refinement),
        surfaceColor
    )

    override fun build(buildContext: BuildContext, container: Container): Boolean {
        // The refinement must be built before its type is read below.
        refinement.build(buildContext)
        if (refinement.refinementType == RefinementType.NONE) {
            return false
        }

        // The context may itself be the scope, or the scope is looked up through it; if neither
        // works, no animation is requested.
        val scope = buildContext as? BuildScopeAutoRebuild
            ?: buildContext.getScopeOrNull<BuildScopeAutoRebuild>()

        val requestAnimation = scope?.requestRebuild != null
        if (requestAnimation) {
            gradientRect.updateAnimationFrame()
        }

        // The child is always built first, and a pending animation makes the result true even when
        // the child returns false.
        return child.build(buildContext, container) || requestAnimation
    }

}
