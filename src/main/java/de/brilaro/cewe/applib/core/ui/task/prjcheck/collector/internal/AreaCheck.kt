/*
 * Validates one area: an area of invalid size produces a broken-area issue and nothing more. A
 * non-empty image area gets a checker queued on the collector instead of being checked inline. The
 * checker is a video checker when the area's subtype markers include the QR-code-for-video value,
 * and an image checker otherwise.
 */
package de.brilaro.cewe.applib.core.ui.task.prjcheck.collector.internal

import de.brilaro.cewe.applib.core.ui.task.prjcheck.collector.ProjectCheckPPM
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.AreaBrokenIssue
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.Issue
import de.brilaro.cewe.ppm.AreaSubType
import de.brilaro.cewe.wdyppm.v1.Area
import de.brilaro.cewe.wdyppm.v1.AreaType
import de.brilaro.cewe.wdyppm.v1.Markers
import de.brilaro.cewe.wdyppm.v1.Plane
import de.brilaro.core.concurrent.ForkedCollector

object AreaCheck {
    fun isQRCodeForVideo(area: Area): Boolean {
        return area.markers.get(Markers.Namespace.AREA_SUBTYPE, AreaSubType::class.java).has(AreaSubType.QR_CODE_FOR_VIDEO_STORAGE)
    }

    fun check(
        projectCheck: ProjectCheckPPM, collector: ForkedCollector<Issue>, areaPlanes: List<Plane>, area: Area
    ) {
        if (!AreaSizeCheck.isValid(area)) {
            collector.add(AreaBrokenIssue(area, areaPlanes, Error("invalid area size detected")))
            // Returning here means a broken area never reaches the image or video checker.
            return
        }

        if (area.type == AreaType.Image && !area.isEmpty) {
            // The checker is handed over as a supplier, so its issues come later from supply()
            // rather than from this call.
            collector.addCollectionSupplier(
                if (isQRCodeForVideo(area)) VideoChecker(projectCheck, areaPlanes, area)
                else ImageChecker(projectCheck, areaPlanes, area)
            )
        }
    }
}
