/*
 * Adds the Pages button to the edit bar and runs the page-configuration screen from it. A click
 * does nothing while no project provider is set. Otherwise it rebuilds the assistant info from the
 * current book project, builds the ActivityPageConfiguration intent inside prepare, and opens it
 * on the main thread through openIntent. When the screen returns OK, its result either only
 * changes the page count or has the book recreated.
 */
package de.brilaro.cewe.applib_book.overview.components.editbar

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import de.brilaro.cewe.applib.book.R
import de.brilaro.cewe.applib.book.databinding.PhotobookOverviewEditbarActionBinding
import de.brilaro.cewe.applib.core.utils.UtilErrorQueue
import de.brilaro.cewe.applib.core.utils.viewThreads
import de.brilaro.cewe.applib_book.activities.pages.ActivityPageConfiguration
import de.brilaro.cewe.applib_book.overview.PhotobookOverviewEditor
import de.brilaro.cewe.applib_book.overview.model.ProjectProvider
import de.brilaro.cewe.applib_book.ui.task.assistent.Autogenerator
import de.brilaro.cewe.book.ProjectDocumentBook

class EditBarActionPages(context: Context, parent:ViewGroup):EditBarActionIntent(context) {
    /**
     * attachToParent is true, so the button is added to parent while this object is constructed.
     */
    private val binding =  PhotobookOverviewEditbarActionBinding.inflate(LayoutInflater.from(context), parent,true)

    init {
        binding.text.setText(context.resources.getText(R.string.photobook_overview_pages))
        binding.icon.setImageResource(R.drawable.ic_ico_pages)
        // register on click
        binding.root.setOnClickListener { view ->
            projectProvider?.let { projectProvider ->
                prepare {
                    // A null intent means building it did not succeed, and no activity is opened.
                    intent(view.context,projectProvider)?.let {
                        view.viewThreads.main {
                            openIntent(it)
                        }
                    }


                }
            }
        }
    }

    override val view: View
        get() = binding.root

    private fun intent(context: Context, projectProvider: ProjectProvider):Intent?{
        return UtilErrorQueue.callOrNull(context, {
            val projectDoc = projectProvider.project
            // The cast expects the project model to be a ProjectDocumentBook.
            val bookModel = projectDoc.model.get() as ProjectDocumentBook
            val assistent = Autogenerator.reverseInfoAssistentFromProjectDocument(context, projectDoc, bookModel)
            val config = ActivityPageConfiguration.Config(assistent, false)
            ActivityPageConfiguration.createIntent(context, config)
        })
    }

    override fun onActivityResult(
        projectProvider: ProjectProvider,
        resultCode: Int,
        data: Intent?,
    ) {
        // Cancelled or failed runs leave the project as it was.
        if (resultCode != Activity.RESULT_OK) {
            return
        }

        // A result that parses to null is ignored as well.
        ActivityPageConfiguration.result(data)?.let {
            // When emptyPages is set, only the page count changes, for example to numTotalPages =
            // 24. Otherwise the whole result is handed to runRecreate.
            if (it.emptyPages) {
                PhotobookOverviewEditor.runChangePageCount(context, projectProvider, it.numTotalPages)
            } else {
                PhotobookOverviewEditor.runRecreate(context, projectProvider, it)
            }
        }
    }

}
