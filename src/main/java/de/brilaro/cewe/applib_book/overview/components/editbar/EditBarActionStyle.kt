/*
 * Adds a style entry to the overview edit bar, inflating the shared action layout with a style
 * label and icon. A click rebuilds assistant data from the current book project and passes it
 * straight into the style configuration screen's start intent. When that screen returns OK, its
 * parsed result is handed to the overview editor to recreate the photobook.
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
import de.brilaro.cewe.applib_book.activities.style.ActivityStyleConfiguration
import de.brilaro.cewe.applib_book.overview.PhotobookOverviewEditor
import de.brilaro.cewe.applib_book.overview.model.ProjectProvider
import de.brilaro.cewe.applib_book.ui.task.assistent.Autogenerator
import de.brilaro.cewe.book.ProjectDocumentBook

/**
 * an edit bar action, which is just a clickable text/image combination.
 */
class EditBarActionStyle(context: Context, parent: ViewGroup) : EditBarActionIntent(context) {

    /**
     * Attached to the parent on inflation, so constructing the action also places it in the bar.
     */
    private val binding = PhotobookOverviewEditbarActionBinding.inflate(LayoutInflater.from(context), parent, true)

    init {
        binding.text.text = context.resources.getText(R.string.photobook_overview_style)
        binding.icon.setImageResource(R.drawable.ic_ico_style)
        binding.root.setOnClickListener { v ->
            val provider = projectProvider ?: return@setOnClickListener
            this.prepare {
                // A null intent means nothing is opened, and the open itself is moved to the main
                // thread.
                intent(v.context, provider)?.let {
                    v.viewThreads.main {
                        openIntent(it)
                    }
                }
            }
        }
    }

    override val view: View get() = binding.root

    private fun intent(context: Context, projectProvider: ProjectProvider): Intent? {
        return UtilErrorQueue.callOrNull(context, {
            val project = projectProvider.project
            // The model is cast to ProjectDocumentBook, so a project with a different model type
            // throws inside the callOrNull block.
            val assistent = Autogenerator.reverseInfoAssistentFromProjectDocument(context, project, project.model.get() as ProjectDocumentBook)
            val config = ActivityStyleConfiguration.Config(assistent)
            ActivityStyleConfiguration.getStartIntent(context, config)
        })
    }

    override fun onActivityResult(projectProvider: ProjectProvider, resultCode: Int, data: Intent?) {
        // Only RESULT_OK is handled. Unlike the settings action, data is not checked for null here
        // but is passed as is to result().
        if (resultCode != Activity.RESULT_OK) {
            return
        }

        // A null parsed result skips recreation.
        ActivityStyleConfiguration.result(data)?.let { result ->
            PhotobookOverviewEditor.runRecreate(context, projectProvider, result)
        }
    }
}
