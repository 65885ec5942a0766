/*
 * Turns the issues found on one page into display groups. Each issue gets a key made of its
 * IssueType, whether it is an empty image area, and whether UtilIssue reports a missing file.
 * Issues with the same key become one IssueModel. Every model from the same call shares a single
 * PageInfo holding page-wide flags.
 */
package de.brilaro.cewe.applib.core.ui.task.prjcheck.view.state

import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.AreaEmptyIssue
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.PageEmptyIssue
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.CriticalIssue
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.Issue
import de.brilaro.cewe.wdyppm.v1.AreaType

class IssueModel(
    val issueType: IssueType,
    val isEmptyImage: Boolean,
    val hasFileNotFoundError: Boolean,
    val issues: List<Issue>,
    val pageInfo: PageInfo,
) {
    /**
     * Computed only from this group's own issues, unlike PageInfo, which looks at every issue on
     * the page.
     */
    val hasBorder = issues.any { it is AreaEmptyIssue && it.isWithBorder }
    val isCritical = issues.any { it is CriticalIssue }


    class PageInfo(val hasPageEmptyIssue: Boolean, val hasEmptyAreaWithBorder: Boolean)

    companion object {
        @JvmStatic
        fun listFromIssuesOnPage(issuesOnPage: List<Issue>): List<IssueModel> {
            data class Key(val issueType: IssueType, val isEmptyImage: Boolean, val hasFileNotFoundError: Boolean)

            val hasPageEmptyIssue = issuesOnPage.any { it is PageEmptyIssue }
            val hasEmptyAreaWithBorder = issuesOnPage.any { it is AreaEmptyIssue && it.isWithBorder }

            val pageInfo = PageInfo(hasPageEmptyIssue, hasEmptyAreaWithBorder)
            val issuesMap = mutableMapOf<Key, MutableList<Issue>>()
            // Group issues by type, empty image flag and missing file flag
            issuesOnPage.forEach { issue ->
                val issueType = IssueType.fromIssue(issue)
                // Only an AreaEmptyIssue on an Image area counts as an empty image; every other
                // issue gets false.
                val isEmptyImage = issue is AreaEmptyIssue && issue.area.type == AreaType.Image
                val isIssueFileNotFoundError = UtilIssue.isIssueFileNotFoundError(issue)
                val issueGroupKey = Key(issueType, isEmptyImage, isIssueFileNotFoundError)
                val issuesList = issuesMap.getOrPut(issueGroupKey) { mutableListOf() }
                issuesList.add(issue)
            }

            // Groups sort first by IssueType declaration order, then empty-image groups before the
            // rest (false sorts before true), then groups without a missing file first. For
            // example, an image and a text AREA_EMPTY_ISSUE group come out image first.
            return issuesMap.toSortedMap(compareBy(
                {it.issueType},
                {!it.isEmptyImage},
                {it.hasFileNotFoundError}
            ))
                .map { IssueModel(it.key.issueType, it.key.isEmptyImage, it.key.hasFileNotFoundError, it.value, pageInfo) }
        }

    }
}
