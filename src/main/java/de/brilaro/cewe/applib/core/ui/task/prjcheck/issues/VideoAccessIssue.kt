/*
 * Joins the area base with the AccessIssue contract and the CriticalIssue marker, so one object
 * holds the area, its planes, a data source id and the access error.
 */
package de.brilaro.cewe.applib.core.ui.task.prjcheck.issues

import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.AccessIssue
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.AreaIssueBase
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.CriticalIssue
import de.brilaro.cewe.wdyppm.v1.Area
import de.brilaro.cewe.wdyppm.v1.Plane
import std.datasource.abstractions.dao.Id

/**
 * The two overrides are plain constructor values, fixed once the issue exists.
 */
class VideoAccessIssue(
    area: Area,
    areaPlanes: List<Plane>,
    override val dataSourceId: Id,
    override val accessError: Throwable
) : AreaIssueBase(area, areaPlanes), AccessIssue, CriticalIssue
