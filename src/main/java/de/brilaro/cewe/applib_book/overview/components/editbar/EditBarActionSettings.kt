/*
 * Adds a settings entry to the overview edit bar, inflating the shared action layout with a
 * settings label and icon. A click rebuilds assistant data from the current book project, wraps it
 * with the project id in a photobook configuration, and opens the settings configuration screen.
 * When that screen returns successfully, the returned article id goes to the overview editor to
 * change the photobook configuration.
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
import de.brilaro.cewe.applib_book.activities.settings.ActivitySettingsConfiguration
import de.brilaro.cewe.applib_book.assistent.config.PhotobookConfig
import de.brilaro.cewe.applib_book.overview.PhotobookOverviewEditor
import de.brilaro.cewe.applib_book.overview.model.ProjectProvider
import de.brilaro.cewe.applib_book.ui.task.assistent.Autogenerator
import de.brilaro.cewe.book.ProjectDocumentBook

class EditBarActionSettings(context: Context, parent: ViewGroup) : EditBarActionIntent(context) {

    /**
     * Inflating with attachToParent set to true adds the action to the parent as soon as it is
     * constructed.
     */
    private val binding = PhotobookOverviewEditbarActionBinding.inflate(LayoutInflater.from(context), parent, true)

    init {
        binding.text.text = context.resources.getText(R.string.photobook_overview_settings)
        binding.icon.setImageResource(R.drawable.ic_ico_settings)

        binding.root.setOnClickListener { v ->
            val provider = projectProvider ?: return@setOnClickListener
            prepare {
                // If building the intent yields null, nothing is opened.
                intent(v.context, provider)?.let {
                    // The screen is opened on the main thread through the view's thread helper.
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
            // The cast assumes the project's model holds a ProjectDocumentBook; any other model
            // throws inside the block given to callOrNull.
            val assistent = Autogenerator.reverseInfoAssistentFromProjectDocument(context, project, project.model.get() as ProjectDocumentBook)
            val config = PhotobookConfig.fromInfoAssistent(project.id, assistent)
            ActivitySettingsConfiguration.createIntent(context, ActivitySettingsConfiguration.Config(config))
        })
    }

    override fun onActivityResult(projectProvider: ProjectProvider, resultCode: Int, data: Intent?) {
        // Both an OK result code and non-null data are required. Any other outcome, or a null
        // parsed result, changes nothing.
        if (resultCode == Activity.RESULT_OK && data != null) {
            ActivitySettingsConfiguration.result(data)?.let { result ->
                PhotobookOverviewEditor.runChangePhotobookConfig(context, projectProvider, result.articleId)
            }
        }
    }
}
