package de.brilaro.cewe.applib.core.ui.task.prjcheck.view.state

import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.Issue
import de.brilaro.cewe.wdyppm.v1.GroupId
import de.brilaro.cewe.wdyppm.v1.Plane

/**
 * Page data is copied out of the page group at construction; later changes are not reflected.
 */
class PageModel(
    mPageGroup: PageGroup,
    val issueModels: List<IssueModel>,
) {
    val plane: Plane? = mPageGroup.plane
    val groupId: GroupId? = mPageGroup.groupId
    val groupPageType: PageGroupType = mPageGroup.groupPageType
    /**
     * Flattens the issues of every issue model on this page, keeping the order of issueModels.
     */
    val issues: List<Issue> = issueModels.flatMap { issue -> issue.issues }
    /**
     * A page is critical as soon as one of its issue models is critical.
     */
    val isCritical = issueModels.any { it.isCritical }

    companion object {

        /**
         * This returns a list of page models. Each page model contains all issues that appear on that page
         */
        fun listFromIssues(issues: List<Issue>): List<PageModel> {

            /**
             * Combines one of the issues detected in a project with a single page on which it occurs
             */
            class IssueByPage(
                val issue: Issue,
                val page: PageGroup,
            )

            /**
             * This creates a list of [IssueByPage] from a given [Issue]. The list has one entry per page on
             * which the issue occurred
             */
            fun getIssueByPageList(issue: Issue): List<IssueByPage> =
                PageGroup.listFromIssue(issue)
                    .map { IssueByPage(issue, it) }

            // One issue can appear under several page groups, once per plane reported for it.
            return issues
                .flatMap { issue: Issue -> getIssueByPageList(issue) }
                // Group by PageGroup, so that every PageGroup is paired with the corresponding issues.
                .groupBy({ it.page }, { it.issue })
                // Sort by page group.
                .toSortedMap()
                // Create PageModels from grouping.
                .map { (pageGroup, issues) ->
                    PageModel(pageGroup, IssueModel.listFromIssuesOnPage(issues))
                }
        }

    }

}
