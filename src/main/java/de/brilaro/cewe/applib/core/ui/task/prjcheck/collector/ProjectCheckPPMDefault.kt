/*
 * Supplies the plain rules for checking a PPM project: one minimal DPI for every area, the
 * empty-page warning type for every plane, and no ignored groups or planes. The document and data
 * source pool are taken from the project once, at construction. The rule methods are open to
 * subclasses.
 */
package de.brilaro.cewe.applib.core.ui.task.prjcheck.collector

import de.brilaro.cewe.applib.core.ui.task.prjcheck.collector.internal.PageProductionType
import de.brilaro.cewe.project.CWProjectPPM
import de.brilaro.cewe.wdyppm.v1.Area
import de.brilaro.cewe.wdyppm.v1.Group
import de.brilaro.cewe.wdyppm.v1.Plane
import de.brilaro.cewe.wdyppm.v1.ProjectDocument

import com.brilaro.wdg.Scalar

import std.datasource.DataSourcePool

open class ProjectCheckPPMDefault(project: CWProjectPPM<*>) : ProjectCheckPPM {
    override val dataSourcePool: DataSourcePool = project.dsPool
    override val document: ProjectDocument = project.model.get() as ProjectDocument

    /**
     * Computed on first use and then reused: the yellow density of the project's first article id,
     * converted to dots per inch.
     */
    private val defaultMinDpi: Double by lazy {
        val constructionManualsProvider = project.cwResources.constructionManualsProvider
        val articleId = project.articleIds.first()
        val yellowDensity = constructionManualsProvider.getYellowDensity(articleId)
        val asDpi = yellowDensity.getAs(Scalar.UnitDensity.DotsPerInch)
        asDpi.value
    }

    override fun getMinDpi(area: Area): Double {
        return defaultMinDpi
    }

    override fun getPageProductionType(plane: Plane): PageProductionType {
        return PageProductionType.PageIsEmptyWarning
    }

    override fun isEmptyAreaIssueIgnoredOnPlane(plane: Plane): Boolean {
        return false
    }

    override fun isGroupIgnored(group: Group): Boolean {
        return false
    }
}
