package de.brilaro.cewe.grendelppm.widget.state

import de.brilaro.android_native.vut_jni.mat3d
import de.brilaro.android_native.vut_jni.vec2d
import de.brilaro.cewe.grendelppm.context.BuildContext
import de.brilaro.cewe.grendelppm.util.position2d
import de.brilaro.cewe.grendelppm.util.size2d
import de.brilaro.cewe.wdyppm.v1.Area
import de.brilaro.cewe.wdyppm.v1.AreaDrawing

/**
 * The WidgetStateMatrixAreaDrawingInLeadArea is tracking the drawingMatrix of [areaDrawing]
 * relative to the position and rotation of a given [leadArea].
 */
class WidgetStateMatrixAreaDrawingInLeadArea(
    private val leadArea: Area,
    private val areaDrawing: AreaDrawing
) : WidgetStateMatrix {

    /**
     * Unset until the first build; reading it earlier throws.
     */
    override lateinit var matrix: mat3d
        private set

    lateinit var leadAreaSize: vec2d
        private set

    private val drawingWidgetStateMatrix = WidgetStateMatrixAreaDrawing(areaDrawing = areaDrawing)

    /**
     * Result is translate by the area offset, then rotate by minus the lead rotation around the
     * lead area centre expressed relative to that offset, then the drawing's own matrix.
     */
    override fun build(buildContext: BuildContext) {
        val leadArea = this.leadArea
        val areaInteract = areaDrawing.area

        // lock the lead area, the drawing's area (if present) and the drawing while calculating
        synchronizedIfNotNull(leadArea) {
            // The drawing's area may be null, in which case only the other two objects are locked.
            synchronizedIfNotNull(areaInteract) {
                synchronizedIfNotNull(areaDrawing) {
                    // offset of the drawing's area inside the lead area (none without an area)
                    val translation = (areaInteract ?: leadArea).position2d() - leadArea.position2d()
                    // Negated below so the drawing is expressed in the lead area's unrotated
                    // frame.
                    val angle = leadArea.rotation

                    leadAreaSize = leadArea.size2d()
                    drawingWidgetStateMatrix.build(buildContext)

                    matrix = mat3d()
                        .translate(translation)
                        .rotate(-angle.toDouble(), (leadAreaSize / 2.0) - translation)
                        .multiply(drawingWidgetStateMatrix.matrix)
                }
            }
        }
    }

}

/**
 * Runs the block unlocked when there is no object to lock on.
 */
private inline fun <R> synchronizedIfNotNull(lock: Any?, block: () -> R): R =
    if (lock != null) synchronized(lock, block) else block()
