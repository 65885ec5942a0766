/*
 * Builds a production background image under a transformed grendel Matrix node. On each build, the
 * matrix takes the area's bounds, a horizontal shift chosen by the background alignment, and a
 * rotation about the centre of those bounds. The matrix is then added to the container, and a
 * child container is built into it: a touch widget over the area, and an image placed by the
 * centred-plane rect. Two private rect states compute the geometry. Both take the area lock and
 * then the background lock before reading.
 */
package de.brilaro.cewe.grendelppm.widget

import de.brilaro.android_native.vut_jni.mat3d
import de.brilaro.android_native.vut_jni.rectd
import de.brilaro.android_native.vut_jni.vec2d
import de.brilaro.android_native.vut_jni.vec4d
import de.brilaro.cewe.grendelppm.context.BuildContext
import de.brilaro.cewe.grendelppm.util.bounds
import de.brilaro.cewe.grendelppm.widget.state.WidgetStateRect
import de.brilaro.cewe.grendelppm.widget.state.WidgetStateRectArea
import de.brilaro.cewe.grendelppm.widget.state.WidgetStateResourceBackgroundImageInPlane
import de.brilaro.cewe.wdyppm.v1.AreaProductionBackground
import de.brilaro.cewe.wdyppm.v1.BackgroundAlignment
import de.brilaro.cewe.wdyppm.v1.Plane
import de.brilaro.cewe.wdyppm.v1.PlaneType
import de.brilaro.grendel.xml.Container
import de.brilaro.grendel.xml.Matrix

class WidgetImageProductionBackground(private val areaProductionBackground: AreaProductionBackground) : Widget {

    private lateinit var grendelMatrix: Matrix

    /**
     * A single instance is shared by the image widget and its resource state, so both read the
     * same bounds after a build.
     */
    private val planeRect = WidgetStateRectRotatedPlaneCenteredInArea(areaProductionBackground)

    private val child: WidgetContainer =
        WidgetContainer(*arrayOf(WidgetTouch(areaProductionBackground.area, WidgetStateRectArea(areaProductionBackground.area)), WidgetImageSimple(planeRect, WidgetStateResourceBackgroundImageInPlane(areaProductionBackground, planeRect))))


    private val areaRect = WidgetStateRectBackgroundArea(areaProductionBackground)
    override fun build(buildContext: BuildContext, container: Container): Boolean {
        // The matrix is created on the first build, because it needs the build context's grendel
        // context. Later builds reuse it and clear it first.
        if (!this::grendelMatrix.isInitialized)
            grendelMatrix = Matrix(buildContext.grendelContext)

        // This must run before bounds, alignmentTranslationX and backgroundRotation are read
        // below, or they hold stale or uninitialised values.
        areaRect.build(buildContext)

        grendelMatrix.clear()
        grendelMatrix.bounds = areaRect.bounds
        // Only X is shifted. The rotation is the background's degree value, pivoting on the centre
        // of the area bounds.
        grendelMatrix.setTransform(mat3d().translate(vec2d(areaRect.alignmentTranslationX,0.0)).rotate(areaRect.backgroundRotation.toDouble(), areaRect.bounds.rectCenter()))

        container.add(grendelMatrix)

        // Children are added under grendelMatrix rather than the outer container. The child's
        // result becomes this widget's result.
        return child.build(buildContext, grendelMatrix)
    }

    private class WidgetStateRectRotatedPlaneCenteredInArea(private val areaProductionBackground: AreaProductionBackground) : WidgetStateRect {
        private val plane: Plane
        init {
            // The plane is looked up once, at construction, and reused by every build.
            plane = areaProductionBackground.area.parentGroup.getPlane(PlaneType.SinglePageBleed)
        }
        override lateinit var bounds: vec4d
        override fun build(buildContext: BuildContext) {
            // The lock order is area, then background, matching WidgetStateRectBackgroundArea.
            synchronized(areaProductionBackground.area) {
                synchronized(areaProductionBackground) {
                    val planeWidth: Double
                    val planeHeight: Double
                    // a quarter turn swaps the plane's width and height
                    if (((areaProductionBackground?.rotation?.degree ?: 0) % 180 == 0)) {
                        planeWidth = plane.inset.width.toDouble()
                        planeHeight = plane.inset.height.toDouble()
                    } else {
                        planeHeight = plane.inset.width.toDouble()
                        planeWidth = plane.inset.height.toDouble()
                    }

                    // This centres the plane in the area. Area width 300 and plane width 200 give
                    // x = 50. A plane wider than the area gives a negative offset.
                    val x = (areaProductionBackground.area.width - planeWidth) / 2.0
                    val  y = (areaProductionBackground.area.height - planeHeight) / 2.0

                    bounds = rectd(x, y, planeWidth, planeHeight)
                }
            }
        }
    }

    private class WidgetStateRectBackgroundArea(private val areaProductionBackground: AreaProductionBackground) : WidgetStateRectArea(areaProductionBackground.area) {
        private val plane: Plane
        init {
            plane = areaProductionBackground.area.parentGroup.getPlane(PlaneType.SinglePageBleed)
        }
        var alignmentTranslationX: Double = 0.0
        var backgroundRotation: Int = 0

        override fun build(buildContext: BuildContext) {
            synchronized(areaProductionBackground.area) {
                synchronized(areaProductionBackground) {
                    super.build(buildContext)

                    // With inset width 400 and bounds width 300, LEFT, CENTER2 and
                    // CROP_CENTER_SINGLE_PAGE give +50 and RIGHT gives -50. CENTER and a null
                    // alignment give 0.
                    alignmentTranslationX = when(areaProductionBackground.alignment) {
                        null -> 0.0
                        BackgroundAlignment.LEFT -> (plane.inset.width - bounds.rectWidth()) / 2.0
                        BackgroundAlignment.CENTER -> 0.0
                        BackgroundAlignment.RIGHT -> (-(plane.inset.width - bounds.rectWidth())) / 2.0
                        BackgroundAlignment.CENTER2 -> (plane.inset.width - bounds.rectWidth()) / 2.0
                        BackgroundAlignment.CROP_CENTER_SINGLE_PAGE -> (plane.inset.width - bounds.rectWidth()) / 2.0
                    }

                    // A missing rotation counts as 0 degrees.
                    backgroundRotation = areaProductionBackground.rotation?.degree ?: 0
                }
            }
        }

    }
}
