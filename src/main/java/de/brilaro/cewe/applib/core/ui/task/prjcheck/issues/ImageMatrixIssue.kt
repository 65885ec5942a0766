package de.brilaro.cewe.applib.core.ui.task.prjcheck.issues

import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.AreaIssueBase
import de.brilaro.cewe.wdyppm.v1.Area
import de.brilaro.cewe.wdyppm.v1.Plane

/**
 * Hält alle von einem Bild abgedeckten Planes bereit, wenn eines der Planes eine Matrix aufspannt.
 */
class ImageMatrixIssue(
    area: Area,
    areaPlanes: List<Plane>
) : AreaIssueBase(area, areaPlanes)
