/*
 * Sorts each concrete issue class into a coarse category for display grouping. The order of the
 * constants matters: IssueModel.listFromIssuesOnPage sorts groups by it first, so reordering them
 * changes the order users see.
 */
package de.brilaro.cewe.applib.core.ui.task.prjcheck.view.state

import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.AreaBrokenIssue
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.AreaEmptyIssue
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.ImageAccessIssue
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.ImageLowResolutionIssue
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.ImageMatrixIssue
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.ImageTooLargeIssue
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.PageAsProductEmptyIssue
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.PageEmptyIssue
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.ProjectEmptyIssue
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.VideoAccessIssue
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.Issue

enum class IssueType {
    PROJECT_EMPTY_ISSUE, AREA_BROKEN_ISSUE, IMAGE_TOO_LARGE_ISSUE, IMAGE_ACCESS_ISSUE,
    VIDEO_ACCESS_ISSUE, PAGE_EMPTY_ISSUE, AREA_EMPTY_ISSUE, IMAGE_LOW_RESOLUTION_ISSUE,
    IMAGE_MATRIX_ISSUE;

    companion object {
        /**
         * Branches are checked from top to bottom, so the first matching class wins.
         * PageAsProductEmptyIssue and PageEmptyIssue both map to PAGE_EMPTY_ISSUE and end up in
         * the same group. Any issue class not listed throws IllegalStateException, so each new
         * Issue subclass needs a branch here.
         */
        fun fromIssue(issue: Issue): IssueType = when (issue) {
            is ProjectEmptyIssue -> PROJECT_EMPTY_ISSUE
            is AreaBrokenIssue -> AREA_BROKEN_ISSUE
            is ImageTooLargeIssue -> IMAGE_TOO_LARGE_ISSUE
            is ImageAccessIssue -> IMAGE_ACCESS_ISSUE
            is VideoAccessIssue -> VIDEO_ACCESS_ISSUE
            is PageAsProductEmptyIssue -> PAGE_EMPTY_ISSUE
            is PageEmptyIssue -> PAGE_EMPTY_ISSUE
            is AreaEmptyIssue -> AREA_EMPTY_ISSUE
            is ImageLowResolutionIssue -> IMAGE_LOW_RESOLUTION_ISSUE
            is ImageMatrixIssue -> IMAGE_MATRIX_ISSUE
            else -> throw IllegalStateException("unknown issue $issue")
        }
    }
}
