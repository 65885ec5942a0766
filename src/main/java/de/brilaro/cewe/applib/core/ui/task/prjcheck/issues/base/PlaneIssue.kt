/*
 * Group issue that also names the plane it concerns.
 */
package de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base

import de.brilaro.cewe.wdyppm.v1.Plane

interface PlaneIssue : GroupIssue {
    val plane : Plane
}
