package de.brilaro.cewe.applib.core.ui.task.prjcheck.view.state

import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.ProjectEmptyIssue
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.Issue
import de.brilaro.cewe.project.CWProject

/**
 * @param project The project to be displayed.
 */
class ProjectCheckState(
    val project: CWProject<*>,
    val allIssues: List<Issue>,
) {
    var currentPage: PageModel? = null

    /**
     * Issues without a plane produce no page and are left out of pages and both counts.
     */
    val pages: List<PageModel> = PageModel.listFromIssues(allIssues)

    /**
     * All issues that occur on pages (issues without pages should not occur on the project page)
     */
    val issueModels: List<IssueModel> = pages.flatMap { page -> page.issueModels }

    /**
     * The number of critical issues that occur in the project
     */
    val errorsCount = issueModels.count { it.isCritical }

    /**
     * The number of issues labeled as warning (all issues that are not critical)
     * Warning from [AreaEmptyIssue] that are page empty issues are not counted here
     */
    val warningsCount = issueModels.count {
        // An area empty issue counts as a warning only when its page has no page empty issue.
        !it.isCritical && (it.issueType != IssueType.AREA_EMPTY_ISSUE || !it.pageInfo.hasPageEmptyIssue)
    }

    /**
     * Checked on allIssues rather than pages, so it is found even if the issue has no page.
     */
    val projectIsEmpty: Boolean = allIssues.any { it is ProjectEmptyIssue }

}
