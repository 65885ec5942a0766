/*
 * An edit bar action, shown only for hard-cover books, that opens the highlight configuration
 * screen. On a click it rebuilds the book's assistant settings from the project document and
 * starts that screen with them. onActivityResult writes the chosen refinement back through
 * PhotobookOverviewEditor.runModifyAndRecreate. The action starts hidden, and each didUpdate sets
 * its visibility from the provider's bookInfo.
 */
package de.brilaro.cewe.applib_book.overview.components.editbar

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isGone
import androidx.core.view.isVisible
import de.brilaro.cewe.applib.book.R
import de.brilaro.cewe.applib.book.databinding.PhotobookOverviewEditbarActionBinding
import de.brilaro.cewe.applib.core.utils.UtilErrorQueue
import de.brilaro.cewe.applib.core.utils.viewThreads
import de.brilaro.cewe.applib_book.activities.highlights.ActivityHighlightConfiguration
import de.brilaro.cewe.applib_book.overview.PhotobookOverviewEditor
import de.brilaro.cewe.applib_book.overview.model.ProjectProvider
import de.brilaro.cewe.applib_book.ui.task.assistent.Autogenerator
import de.brilaro.cewe.book.ProjectDocumentBook

class EditBarActionHighlights(context: Context, parent: ViewGroup) : EditBarActionIntent(context) {

    /**
     * The action is inflated attached to its parent, so its row joins the edit bar container as
     * soon as it is constructed.
     */
    private val binding = PhotobookOverviewEditbarActionBinding.inflate(LayoutInflater.from(context), parent, true)

    init {
        binding.text.text = context.resources.getText(R.string.photobook_overview_highlights)
        binding.icon.setImageResource(R.drawable.ic_ico_highlights)

        // A click does nothing while no provider is set. A null intent opens nothing. openIntent
        // is sent through viewThreads.main so that it runs on the main thread.
        binding.root.setOnClickListener { v ->
            projectProvider?.let { pp ->
                prepare {
                    intent(v.context, pp)?.let { intent ->
                        v.viewThreads.main { openIntent(intent) }
                    }
                }
            }
        }
        // The action stays hidden until a provider is assigned. The base setter then calls
        // didUpdate at once.
        view.isGone = true
    }

    override fun didUpdate(projectProvider: ProjectProvider) {
        super.didUpdate(projectProvider)
        // For example, a soft-cover book gives false here, so the view becomes GONE.
        view.isVisible = projectProvider.bookInfo.isHardCover
    }

    override val view: View
        get() = binding.root


    private fun intent(context: Context, projectProvider: ProjectProvider): Intent? {
        // A null result from callOrNull leaves the click without effect.
        return UtilErrorQueue.callOrNull(context, {
            val project = projectProvider.project
            // This cast requires the project model to be a ProjectDocumentBook.
            val document = project.model.get() as ProjectDocumentBook
            val autoAssistent = Autogenerator.reverseInfoAssistentFromProjectDocument(context, project, document)
            val config = ActivityHighlightConfiguration.Config(
                autoAssistent.idArticle,
                autoAssistent.category,
                autoAssistent.numTotalPages,
                autoAssistent.refinementId,
                autoAssistent.refinementType
            )
            ActivityHighlightConfiguration.getStartIntent(context, config)
        })
    }

    override fun onActivityResult(projectProvider: ProjectProvider, resultCode: Int, data: Intent?) {
        // A cancelled screen leaves the project unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        // A null result skips the edit. Otherwise the lambda copies both refinement fields onto
        // the document and returns that same document.
        ActivityHighlightConfiguration.result(data)?.let { result ->
            PhotobookOverviewEditor.runModifyAndRecreate(context, projectProvider) { doc ->
                doc.refinementId = result.refinementId
                doc.refinementType = result.refinementType
                doc
            }
        }
    }
}
