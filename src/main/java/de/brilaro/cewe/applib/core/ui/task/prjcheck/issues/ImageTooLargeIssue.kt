/*
 * Critical area issue holding just the area and its planes, with no fields beyond what
 * AreaIssueBase keeps.
 */
package de.brilaro.cewe.applib.core.ui.task.prjcheck.issues

import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.AreaIssueBase
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.CriticalIssue
import de.brilaro.cewe.wdyppm.v1.Area
import de.brilaro.cewe.wdyppm.v1.Plane

class ImageTooLargeIssue(area: Area, areaPlanes: List<Plane>) : AreaIssueBase(area, areaPlanes), CriticalIssue
