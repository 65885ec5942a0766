/*
 * Joins the area base with the AccessIssue contract and the CriticalIssue marker, so one object
 * carries the area, its planes, a data source id and the access error.
 */
package de.brilaro.cewe.applib.core.ui.task.prjcheck.issues

import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.AccessIssue
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.AreaIssueBase
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.CriticalIssue
import de.brilaro.cewe.wdyppm.v1.Area
import de.brilaro.cewe.wdyppm.v1.Plane
import std.datasource.abstractions.dao.Id

/**
 * Both overrides are plain constructor values, so they never change after construction.
 */
class ImageAccessIssue(
    area: Area,
    areaPlanes: List<Plane>,
    override val dataSourceId: Id,
    override val accessError: Throwable
) : AreaIssueBase(area, areaPlanes), AccessIssue, CriticalIssue
