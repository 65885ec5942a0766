/*
 * Turns each PageModel into a ViewPageItem row: a list of issue messages, a subtitle naming the
 * page and a bar for critical pages. getView reuses a recycled row, clears it and refills it from
 * the page's issue models. getPageText maps the page's group type and logical page number to a
 * label, and getIssueMessage maps each issue type to message resources. The project is read to
 * choose wording and subtitle visibility.
 */
package de.brilaro.cewe.applib.core.ui.task.prjcheck.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter

import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.ui.task.prjcheck.view.state.IssueModel
import de.brilaro.cewe.applib.core.ui.task.prjcheck.view.state.IssueType
import de.brilaro.cewe.applib.core.ui.task.prjcheck.view.state.PageGroupType
import de.brilaro.cewe.applib.core.ui.task.prjcheck.view.state.PageModel
import de.brilaro.cewe.applib.core.utils.UtilProject
import de.brilaro.cewe.project.CWProject

open class PageModelAdapter(context: Context, protected var project: CWProject<*>,pages: MutableList<PageModel>) : ArrayAdapter<PageModel>(context, 0, pages) {
    override fun getView(position: Int, reuseView: View?, parent: ViewGroup): View {
        val view: ViewPageItem
        // Any other view type, or null, gets a new row, because the rest of the method needs
        // ViewPageItem methods.
        if (reuseView is ViewPageItem) {
            view = reuseView
        } else {
            view = ViewPageItem(context)
        }

        val pageModel = getItem(position)!!

        // A reused row still holds the descriptions of the page it showed before, so they are
        // cleared first.
        view.clearDescriptions()

        // Area-empty issues are skipped on pages that also have a page-empty issue, so such a page
        // shows the page-empty message instead of one message per empty area.
        pageModel.issueModels
            .filter { it.issueType != IssueType.AREA_EMPTY_ISSUE || !it.pageInfo.hasPageEmptyIssue }
                .forEach { view.addDescription(getIssueMessage(it)) }


        // only shown if there is more than one page in the project
        view.setSubtitle(getPageText(pageModel))
        view.setSubtitleVisible(!UtilProject.isProductWithOnlyOnePage(project))

        // The bar follows isCritical, the same flag the errors mode uses to find a page.
        view.setBarVisible(pageModel.isCritical)

        return view
    }

    /**
     * Returns null when the page has no group id or its type is not one of the listed cases.
     */
    open fun getPageText(page: PageModel): String? {
        val gid  = page.groupId ?: return null
        // Each logical page maps to two book page numbers: logical page 3 gives left page 4, right
        // page 5 and creative print number 4.
        val leftPageNumber = gid.logicalPageNumber * 2 - 2
        val rightPageNumber = gid.logicalPageNumber * 2 - 1
        val creativePageNumber = gid.logicalPageNumber + 1

        var retval: String? = null

        when (page.groupPageType) {
            PageGroupType.COVER -> {
                retval = context.getString(R.string.book_cover)
            }
            PageGroupType.BOOK_DOUBLE_PAGE_LEFT -> {
                retval = context.getString(R.string.project_issue_on_page, leftPageNumber)
            }
            PageGroupType.BOOK_DOUBLE_PAGE_RIGHT -> {
                retval = context.getString(R.string.project_issue_on_page, rightPageNumber)
            }
            PageGroupType.BOOK_DOUBLE_PAGE -> {
                retval = context.getString(R.string.project_issue_on_doublepage, leftPageNumber, rightPageNumber)
            }
            PageGroupType.CREATIVE_PRINT_PAGE -> {
                retval = context.getString(R.string.project_issue_on_creative_print, creativePageNumber)
            }
            PageGroupType.POSTCARD_IMAGE_SIDE -> {
                retval = context.getString(R.string.editor_front)
            }
            PageGroupType.POSTCARD_ADDRESS_SIDE -> {
                retval = context.getString(R.string.editor_flipside)
            }
            else -> { }
        }

        return retval
    }

    /**
     * Returns null for issue types not listed below; addon strings follow the main text on a
     * second line.
     */
    private fun getIssueMessage(issue: IssueModel): String? {
        var text: String? = null

        when (issue.issueType) {
            IssueType.PAGE_EMPTY_ISSUE -> {
                text = if (UtilProject.isPageAProduct(project)) context.getString(R.string.project_issue_page_empty_as_product) else context.getString(R.string.project_issue_page_empty)
                // The border addon here uses the page info flag, while the area case uses the
                // issue's own hasBorder.
                if (issue.pageInfo.hasEmptyAreaWithBorder) {
                    text += "\n" + context.getString(R.string.project_issue_page_empty_with_border_addon)
                }
            }

            IssueType.AREA_EMPTY_ISSUE -> {
                // Anything that is not an empty image is reported with the empty text wording.
                text = if (issue.isEmptyImage) context.getString(R.string.project_issue_image_empty) else context.getString(R.string.project_issue_text_empty)
                if (issue.hasBorder) {
                    text += "\n" + context.getString(R.string.project_issue_area_empty_with_border_addon)
                }
            }

            IssueType.IMAGE_LOW_RESOLUTION_ISSUE -> {
                text = context.getString(R.string.project_issue_image_low_resolution)
            }

            IssueType.IMAGE_MATRIX_ISSUE -> text = context.getString(R.string.project_issue_image_matrix) + "\n" + context.getString(R.string.project_issue_image_matrix_addon)

            IssueType.IMAGE_TOO_LARGE_ISSUE -> text = context.getString(R.string.project_issue_image_too_large) + "\n" + context.getString(R.string.project_issue_image_too_large_addon)

            // A file-not-found error gets the not-found text; any other access error gets the
            // generic access text.
            IssueType.IMAGE_ACCESS_ISSUE ->
                text = if (issue.hasFileNotFoundError) context.getString(R.string.project_issue_image_not_found) else context.getString(R.string.project_issue_image_access)

            IssueType.VIDEO_ACCESS_ISSUE -> {
                text = if (issue.hasFileNotFoundError) context.getString(R.string.project_issue_video_not_found) else context.getString(R.string.project_issue_video_access)
            }

            IssueType.AREA_BROKEN_ISSUE -> text = context.getString(R.string.project_issue_area_broken) + "\n" + context.getString(R.string.project_issue_area_broken_addon)

            else -> {
            }
        }

        return text
    }
}
