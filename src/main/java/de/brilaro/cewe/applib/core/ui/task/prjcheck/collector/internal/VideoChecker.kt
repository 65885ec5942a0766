/*
 * Checks that a video-linked area can reach its video. The video id is found through the area's
 * single AREA_SET_META marker and the document's PropertiesVideo whose areaSetMeta matches it,
 * then UtilAccess.checkAccess probes that id. A missing or ambiguous link becomes an
 * AreaBrokenIssue and an unreadable video a VideoAccessIssue, so supply returns at most one issue.
 */
package de.brilaro.cewe.applib.core.ui.task.prjcheck.collector.internal

import de.brilaro.cewe.applib.core.ui.task.prjcheck.collector.ProjectCheckPPM
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.AreaBrokenIssue
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.VideoAccessIssue
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.Issue
import de.brilaro.cewe.wdyppm.v1.Area
import de.brilaro.cewe.wdyppm.v1.Markers
import de.brilaro.cewe.wdyppm.v1.Plane
import de.brilaro.cewe.wdyppm.v1.PropertiesVideo
import de.brilaro.core.text.UtilText
import std.None
import std.Result
import std.datasource.DSErr
import std.datasource.abstractions.dao.Id

class VideoChecker(
    projectCheck: ProjectCheckPPM,
    areaPlanes: List<Plane>,
    area: Area
) : AreaCheckerBase(projectCheck, areaPlanes, area) {

    private fun getDataSourceId(): Result<Id, AreaBrokenIssue> {
        // the video id is found through the area's AREA_SET_META marker and the matching PropertiesVideo
        val areaSet = area.markers[Markers.Namespace.AREA_SET_META]
            .toList()

        // No marker and several markers are rejected separately, so the second message can list
        // the conflicting names.
        if (areaSet.isEmpty()) {
            return Result.err(
                AreaBrokenIssue(
                    area, areaPlanes, IllegalArgumentException(
                        "the given qrcode '${area.id}' must belong to exact one loose area set, but does not have any at all."
                    )
                )
            )
        }

        if (areaSet.size > 1) {
            return Result.err(
                AreaBrokenIssue(
                    area, areaPlanes, IllegalArgumentException(
                        "the given qrcode '${area.id}' must belong to exact one loose area set, but has: ${UtilText.join(areaSet, ",")}"
                    )
                )
            )
        }


        val name = areaSet.first()
        // The first PropertiesVideo with a matching areaSetMeta wins; e.g. marker setA with
        // properties for setB and then setA yields the second one's videoURI.
        area.parentDocument.getProperties(PropertiesVideo::class.java).forEach {
            if (it.areaSetMeta == name) {
                return Result.ok(it.videoURI)
            }
        }

        return Result.err(
            AreaBrokenIssue(
                area, areaPlanes, IllegalArgumentException(
                    "the given qrcode refers to the AREA_SET_META $name which is not connected to any PropertiesVideo"
                )
            )
        )
    }

    @Throws(InterruptedException::class)
    override fun supply(): List<Issue> {
        val issues = mutableListOf<Issue>()

        val resId = getDataSourceId()
        if (resId.hasErr()) {
            // A broken link skips the access check, since there is no id to probe.
            issues += resId.err
        } else {
            val videoSourceId = resId.get()
            // An InterruptedException from checkAccess propagates out of supply.
            val res: Result<None, DSErr> = UtilAccess.checkAccess(projectCheck.dataSourcePool, videoSourceId)
            if (res.hasErr()) {
                issues += VideoAccessIssue(
                    area, areaPlanes, videoSourceId, res.err.asException()
                )
            }
        }

        return issues
    }
}
