/*
 * Common base for the per-area checkers that AreaCheck hands to the collector. It holds the check
 * context, the planes the area touches and the area itself, and leaves supply(), which may throw
 * InterruptedException, to each subclass.
 */
package de.brilaro.cewe.applib.core.ui.task.prjcheck.collector.internal

import de.brilaro.cewe.applib.core.ui.task.prjcheck.collector.ProjectCheckPPM
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.Issue
import de.brilaro.cewe.wdyppm.v1.Area
import de.brilaro.cewe.wdyppm.v1.Plane
import de.brilaro.core.concurrent.ForkedCollector

abstract class AreaCheckerBase(
    val projectCheck: ProjectCheckPPM, val areaPlanes: List<Plane>, val area: Area
) : ForkedCollector.CollectionSupplier<Issue> {

    @Throws(InterruptedException::class)
    abstract override fun supply(): List<Issue>

}
