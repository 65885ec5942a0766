/*
 * Keeps an area, its planes and the throwable that came with them as a critical issue.
 */
package de.brilaro.cewe.applib.core.ui.task.prjcheck.issues

import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.AreaIssueBase
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.CriticalIssue
import de.brilaro.cewe.wdyppm.v1.Area
import de.brilaro.cewe.wdyppm.v1.Plane

/**
 * Left open so subclasses reuse this critical area report and its stored throwable.
 */
open class AreaBrokenIssue(area: Area, areaPlanes: List<Plane>, val throwable: Throwable) : AreaIssueBase(area, areaPlanes), CriticalIssue
