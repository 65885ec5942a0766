/*
 * Checks one page group in two passes. The first pass reports empty user areas and passes filled
 * ones to AreaCheck, while recording which planes got content. The second pass reads those records
 * to report pages without content, according to each plane's production type. The shared
 * isProjectEmpty flag is only cleared here, never set to true.
 */
package de.brilaro.cewe.applib.core.ui.task.prjcheck.collector.internal

import de.brilaro.cewe.UtilArea
import de.brilaro.cewe.applib.core.ui.task.prjcheck.collector.ProjectCheckPPM
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.AreaEmptyIssue
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.PageAsProductEmptyIssue
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.PageEmptyIssue
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.Issue
import de.brilaro.cewe.wdyppm.v1.Area
import de.brilaro.cewe.wdyppm.v1.AreaBorder
import de.brilaro.cewe.wdyppm.v1.AreaType
import de.brilaro.cewe.wdyppm.v1.Group
import de.brilaro.cewe.wdyppm.v1.GroupId
import de.brilaro.cewe.wdyppm.v1.Markers
import de.brilaro.cewe.wdyppm.v1.Plane
import de.brilaro.cewe.wdyppm.v1.PlaneType
import de.brilaro.cewe.wdyppm.v1.SubGroupId
import de.brilaro.cewe.wdyppm.v1.border.BorderColorStroke
import de.brilaro.core.concurrent.ForkedCollector

import java.util.concurrent.atomic.AtomicBoolean

object GroupCheck {
    private fun isUserArea(area: Area): Boolean {
        return arrayOf(SubGroupId.USER(), SubGroupId.USER_FOREGROUND()).contains(area.parentSubGroup.id)
    }

    /**
     * Areas failing this filter are ignored entirely, so they neither raise issues nor count a
     * plane as filled.
     */
    private fun isCheckArea(area: Area): Boolean {
        return isUserArea(area) &&
                area.visibility == Area.Visibility.VISIBLE &&
                area.markers.get(Markers.Namespace.AREA_ALTERNATIVE_PRODUCTION_CONTENT).size == 0 &&
                area.type != AreaType.SVG
    }

    private fun hasVisibleBorder(area: Area): Boolean {
        // Returns false without a border abstraction or for non-color-stroke settings.
        val abs = area.getAbstractionOrNull(AreaBorder::class.java) ?: return false
        return when (val bcs = abs.borderSettings) {
            //currently only lines of a certain color with a certain with are supported
            is BorderColorStroke.BorderSettingsColorStroke -> bcs.width().get().toFloat() > 0
            else -> false
        }
    }


    private fun getCheckPlanes(group: Group): List<Plane> {
        // The cover is checked as one single-page plane, skipping the left/right and spawn logic.
        if (group.id == GroupId.Cover) {
            return listOf(group.getPlane(PlaneType.SinglePageCut))
        }

        val list = ArrayList<Plane>()
        for (ty in arrayOf(PlaneType.LeftPageCut, PlaneType.RightPageCut)) {
            if (group.hasPlane(ty)) {
                list += group.getPlane(ty)
            }
        }

        // if there is a spawn, than retain only the one spawn width contains the midpoint
        if (group.hasPlane(PlaneType.Spawn)) {
            val spawn = group.getPlane(PlaneType.Spawn).inset.asRectF()
            // Example: if the spawn's centre lies inside the right page's inset but not the
            // left's, only the right page plane remains.
            list.retainAll {
                it.inset.asRectF().contains(spawn.centerX(), spawn.centerY())
            }
        }

        // Fallback for when neither page plane exists or the spawn centre lies in none of them.
        if (list.isEmpty()) {
            list.add(group.getPlane(PlaneType.SinglePageCut))
        }

        return list
    }

    /**
     * Keeps the group planes the area collides with, in group order; an area touching none gets an
     * empty list.
     */
    private fun getAreaPlanes(area: Area, groupPlanes: List<Plane>): List<Plane> = groupPlanes.fold(ArrayList()) { acc, a ->
        if (UtilArea.areaCollidesWithPlane(area, a)) {
            acc.add(a)
        }
        acc
    }

    @JvmStatic
    fun getAreaPlanes(area: Area): List<Plane> = getAreaPlanes(area, getCheckPlanes(area.parentGroup))

    fun check(projectCheck: ProjectCheckPPM, collector: ForkedCollector<Issue>, group: Group, isProjectEmpty: AtomicBoolean) {
        val groupPlanes = getCheckPlanes(group)
        // Loses each plane a filled area touches; what remains holds no filled content.
        val remainingEmptyPlanes = groupPlanes.toMutableSet()
        val emptyAreaPlanes = mutableSetOf<Plane>()
        val checkAreas = group.sortedAreas.filter { isCheckArea(it) }
        for (area in checkAreas) {
            val areaPlanes = getAreaPlanes(area, groupPlanes)
            // empty areas are only reported if none of their planes ignores empty area issues
            if (UtilArea.isEmptyIncludingEntangledAreas(area)) {
                // If any touched plane ignores empty-area issues, the area is skipped without
                // marking its planes.
                if (areaPlanes.none { projectCheck.isEmptyAreaIssueIgnoredOnPlane(it) }) {
                    emptyAreaPlanes.addAll(areaPlanes)
                    collector.add(
                        AreaEmptyIssue(
                            area, areaPlanes, hasVisibleBorder(area)
                        )
                    )
                }
            } else {
                remainingEmptyPlanes.removeAll(areaPlanes)
                if (area.type == AreaType.Image) {
                    // Only filled image areas clear the project-empty flag; other filled types
                    // still mark their planes as filled.
                    isProjectEmpty.set(false)
                }
                AreaCheck.check(projectCheck, collector, areaPlanes, area)
            }
        }
        for (plane in groupPlanes) {
            // A null production type throws here; types not listed add nothing.
            when (projectCheck.getPageProductionType(plane)!!) {
                PageProductionType.PageIsEmptyWarning -> {
                    if (remainingEmptyPlanes.contains(plane)) {
                        collector.add(PageEmptyIssue(group, plane))
                    }
                }

                PageProductionType.PageIsAProductCritical -> {
                    if (remainingEmptyPlanes.contains(plane)) { // Its a product page, but no filled area lies on it
                        collector.add(PageAsProductEmptyIssue(group, plane))
                    }
                }

                PageProductionType.PageContainsCustomDesign -> {
                    // Reported only when the page has no filled area but a reported empty area
                    // lies on it.
                    if (remainingEmptyPlanes.contains(plane) && emptyAreaPlanes.contains(plane)) {
                        collector.add(PageEmptyIssue(group, plane))
                    }
                    // Runs whether or not an issue was raised.
                    isProjectEmpty.set(false)
                }

                else -> {}
            }
        }
    }
}
