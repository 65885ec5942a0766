package de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.edit.RefinementSnapper

import com.brilaro.wdg.RectF

import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.AreaHelper
import de.brilaro.cewe.wdyppm.v1.Area
import de.brilaro.cewe.wdyppm.v1.AreaRefinement
import de.brilaro.cewe.wdyppm.v1.GroupId
import de.brilaro.cewe.wdyppm.v1.PlaneType
import de.brilaro.cewe.wdyppm.v1.UtilWDYPPM

import kotlin.math.abs
import kotlin.math.pow
import kotlin.math.sqrt

internal class DefaultRefinementSnapper : RefinementSnapper() {
    /** Minimale Größe, auf die ein Area-Element geschrumpft wird */
    val areaMinSize = 100f

    protected fun getRefinementRect(area: Area): RectF {

        val bleed = area.parentGroup.getPlane(AreaHelper.getAreaBleedPlane(area)).inset
        val safe = area.parentGroup.getPlane(AreaHelper.getAreaSafePlane(area)).inset
        // The refinement rect mirrors the bleed across the safe edge: with bleed.left 10 and
        // safe.left 30 the left edge lands at 50, so the margin inside safe equals the bleed
        // margin.
        val result = RectF(
            safe.left + (safe.left - bleed.left),
            safe.top + (safe.top - bleed.top),
            safe.right - (bleed.right - safe.right),
            safe.bottom - (bleed.bottom - safe.bottom)
        )
        if (area.parentGroup.id == GroupId.Cover) {
            // Abstand zum Buchrücken einhalten
            val sb = area.parentGroup.getPlane(PlaneType.CoverSpineBleed).inset
            // On the cover the rect is narrowed by 254 units on the side facing the spine, chosen
            // by comparing the bleed's right inset with the spine bleed's.
            if (bleed.right < sb.right) {
                result.right -= 254f
            } else {
                result.left += 254f
            }
        }
        return result
    }

    override fun constrainArea(area: Area): Boolean {
        if (!area.hasAbstraction(AreaRefinement::class.java)) return false
        if (!area.getAbstraction(AreaRefinement::class.java).isRefinementEnabled) {
            return false
        }
        var result = false
        val refinement = getRefinementRect(area)
        var bounds = computeBoundingBox(area)
        // Das Element passt nicht in den Refinement-Bereich
        if (bounds.width() > refinement.width() || bounds.height() > refinement.height()) {
            // The unit axes mapped through the outer matrix give how far one area unit stretches
            // on screen along x and y, including rotation.
            val area_scale = floatArrayOf(1f, 0f, 0f, 1f)
            AreaHelper.getOuterMatrix(area).mapVectors(area_scale)
            for (i in 0..1) {
                val size_diff =
                    floatArrayOf(bounds.width() - refinement.width(), bounds.height() - refinement.height())
                // Only an axis that actually overflows is shrunk; bounds are recomputed after each
                // axis, so the second pass sees the first one's result.
                if (size_diff[i] <= 0f) continue
                // Skalierung von Breite und Höhe der Area entlang der betrachteten Achse
                val area_size_scaled = floatArrayOf(abs(area_scale[i]), abs(area_scale[i + 2]))
                // Die Area darf höchstens so weit schrumpfen, dass sie areaMinSize behält:
                val area_max_shrink = floatArrayOf(area.width - areaMinSize, area.height - areaMinSize)

                // Die Verkleinerung wird nach Skalierung und Seitenverhältnis auf Breite und Höhe verteilt
                val area_scale_angle = area_scale_angle@{
                    val angle = FloatArray(2)
                    for (i in 0..1) {
                        // Weights grow with the squared scale and with the share of width or
                        // height in the diagonal, then are normalised to sum 1; with equal scale
                        // and a square area each side takes half.
                        angle[i] = area_size_scaled[i].pow(2)
                    }
                    val h = sqrt(area.width.pow(2) + area.height.pow(2))
                    angle[0] *= area.width / h
                    angle[1] *= area.height / h
                    val n = angle.reduce { n, s -> n + s }
                    for (i in angle.indices) {
                        angle[i] /= n
                    }
                    angle
                }()
                val area_scale_parallel_diff = area_scale_angle.map { s -> s * size_diff[i] }.toFloatArray()
                // Was über die maximale Verkleinerung hinausgeht, wird von der anderen Achse übernommen:
                for (j in 0..1) {
                    if (area_scale_parallel_diff[j] == 0f) continue
                    // Converts the on-screen reduction back to area units to compare it with the
                    // allowed shrink; any excess is handed to the other side, if that side scales
                    // along this axis, so the total reduction is kept.
                    val size = area_scale_parallel_diff[j] / area_size_scaled[j]
                    if (size > area_max_shrink[j]) {
                        val overflow = (size - area_max_shrink[j]) * area_size_scaled[j]
                        area_scale_parallel_diff[j] = area_max_shrink[j] * area_size_scaled[j]
                        if (area_size_scaled[1 - j] != 0f) area_scale_parallel_diff[1 - j] += overflow
                    }
                }
                // Zurückrechnen in Area-Koordinaten
                for (j in area_scale_parallel_diff.indices) {
                    // A zero scale would divide by zero, so that entry stays unconverted.
                    if (area_size_scaled[j] == 0f) continue
                    area_scale_parallel_diff[j] /= area_size_scaled[j]
                }
                area.width -= area_scale_parallel_diff[0]
                area.height -= area_scale_parallel_diff[1]
                bounds = computeBoundingBox(area)
                result = true
            }

        }
        // Wir verschieben das Element, wenn es über einen Rand herausragt
        if (refinement.left > bounds.left) {
            area.left += refinement.left - bounds.left
            result = true
        }
        if (refinement.top > bounds.top) {
            area.top += refinement.top - bounds.top
            result = true
        }
        if (bounds.right > refinement.right) {
            area.left -= bounds.right - refinement.right
            result = true
        }
        if (bounds.bottom > refinement.bottom) {
            area.top -= bounds.bottom - refinement.bottom
            result = true
        }
        return result
    }

    /**
     * The box comes from UtilWDYPPM and is in the same space as the refinement rect.
     */
    protected fun computeBoundingBox(area: Area): RectF {
        val bounds = RectF()
        UtilWDYPPM.calculateBoundingBox(area, bounds)
        return bounds;
    }
}
