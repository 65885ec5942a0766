package de.brilaro.cewe.applib.core.ui.task.prjcheck.collector

import de.brilaro.cewe.applib.core.ui.task.prjcheck.collector.internal.GroupCheck
import de.brilaro.cewe.applib.core.ui.task.prjcheck.collector.internal.PageProductionType
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.ProjectEmptyIssue
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.Issue
import de.brilaro.cewe.wdyppm.v1.Area
import de.brilaro.cewe.wdyppm.v1.Group
import de.brilaro.cewe.wdyppm.v1.Plane
import de.brilaro.cewe.wdyppm.v1.ProjectDocument
import de.brilaro.core.concurrent.ForkedCollector
import de.brilaro.core.lang.ProgressCallback

import java.util.concurrent.atomic.AtomicBoolean

import std.datasource.DataSourcePool

interface ProjectCheckPPM : ProjectCheck {

    val document: ProjectDocument
    val dataSourcePool: DataSourcePool

    /**
     * Check if a group (and all it's pages) should be ignored
     * e.g. search image groups
     * @param group
     * @return true if group should be ignored
     */
    fun isGroupIgnored(group: Group): Boolean

    /**
     * Provide the minimal DPI for an area image. There is not system-wide definition for all articles yet, so
     * this has to be determined form case to case. Sometimes it also depends on the candidate content.
     */
    fun getMinDpi(area: Area): Double


    /**
     * Checks whether we might deactivate the [EmptyAreaIssue] because we know that the page contains dynamic text.
     */
    fun isEmptyAreaIssueIgnoredOnPlane(plane: Plane): Boolean

    fun getPageProductionType(plane: Plane): PageProductionType



    /**
     * Performs the check and returns all issues found or - [emptyList] if no issues found.
     */
    @Throws(InterruptedException::class)
    override fun check(progressCallback: ProgressCallback<Float>?): List<Issue> {
        val collector = ForkedCollector<Issue>();
        // Starts true and is handed to every group check; if it is still true afterwards, no
        // checked group changed it, so the project counts as empty.
        val ab = AtomicBoolean(true)
        // Ignored groups are skipped entirely, so a project whose groups are all ignored is
        // reported as empty.
        this.document.groups.filter { !isGroupIgnored(it) }.forEach { e ->
            GroupCheck.check(this, collector, e, ab)
        }

        if (ab.get()) {
            collector.add(ProjectEmptyIssue())
        }

        // Issues are only gathered here; the progress callback covers this collect step, not the
        // group traversal above.
        return collector.collect(progressCallback, null);
    }
}
