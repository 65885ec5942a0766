/*
 * Adapts the default project check to cards. Interior groups are hidden for simplex card articles.
 * Every page is rated empty or custom from a single project-wide design test. Both flags are
 * computed lazily on first use and cached for the checker's lifetime, so later model changes are
 * not seen.
 */
package de.brilaro.cewe.applib.card.ui.task.prjcheck.collector

import de.brilaro.cewe.applib.core.ui.task.prjcheck.collector.ProjectCheckPPMDefault
import de.brilaro.cewe.applib.core.ui.task.prjcheck.collector.internal.PageProductionType
import de.brilaro.cewe.card.CWProjectCard
import de.brilaro.cewe.card.ProjectDocumentCard
import de.brilaro.cewe.wdyppm.v1.Group
import de.brilaro.cewe.wdyppm.v1.Plane

class ProjectCheckCard(project: CWProjectCard) : ProjectCheckPPMDefault(project) {

    private val isEmptyCardDesign: Boolean by lazy {
        val projectCard = project.model.get() as ProjectDocumentCard
        // True only when there is exactly one design slot and slot 0 holds no design.
        projectCard.numDesigns == 1 && projectCard.getDesign(0) == null
    }

    /**
     * Only the first article id is looked up.
     */
    private val isCardSimplex: Boolean by lazy {
        val constructionManualsProvider = project.cwResources.constructionManualsProvider
        val articleId = project.getArticleIds().first()
        val articleIdInt = articleId.toInt()
        val constructionManualCard = constructionManualsProvider.getConstructionManualCard(articleIdInt)
        constructionManualCard.isSimplexType
    }

    override fun isGroupIgnored(group: Group): Boolean {
        // Matches on the "Interior" prefix of the group id's string form.
        return isCardSimplex && group.id.toString().startsWith("Interior")
    }

    override fun getPageProductionType(plane: Plane): PageProductionType {
        // The plane is not inspected, so all pages get the same type.
        return if (isEmptyCardDesign) {
            PageProductionType.PageIsEmptyWarning
        } else {
            PageProductionType.PageContainsCustomDesign
        }
    }
}
