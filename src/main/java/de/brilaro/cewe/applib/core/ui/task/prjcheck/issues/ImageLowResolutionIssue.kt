package de.brilaro.cewe.applib.core.ui.task.prjcheck.issues

import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.AreaIssueBase
import de.brilaro.cewe.wdyppm.v1.Area
import de.brilaro.cewe.wdyppm.v1.Plane

/**
 * @param areaPlanes Die Planes, die laut Area / Group durch das Bild angezeigt werden sollen.
 */
class ImageLowResolutionIssue(
    area: Area,
    areaPlanes: List<Plane>
) : AreaIssueBase(area, areaPlanes)
