/*
 * Adds the Photos button to the edit bar and lets the user pick photos for the book through
 * ActivityFilePicker. A click does nothing while no project provider is set. Otherwise it recovers
 * the assistant info from the current book project, builds the picker intent from the assistant's
 * selected photos inside prepare, and opens it on the main thread through openIntent. An OK result
 * passes the picker's selection to PhotobookOverviewEditor.runAddPhotos.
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
import de.brilaro.cewe.applib.core.ui.task.editor_new.ActivityFilePicker
import de.brilaro.cewe.applib.core.utils.UtilErrorQueue
import de.brilaro.cewe.applib.core.utils.findActivity
import de.brilaro.cewe.applib.core.utils.viewThreads
import de.brilaro.cewe.applib_book.overview.PhotobookOverviewEditor
import de.brilaro.cewe.applib_book.overview.model.ProjectProvider
import de.brilaro.cewe.applib_book.ui.task.assistent.Autogenerator
import de.brilaro.cewe.book.ProjectDocumentBook

class EditBarActionPhotos(context: Context, parent:ViewGroup):EditBarActionIntent(context) {
    /**
     * Inflated straight into parent, so the button joins the edit bar during construction.
     */
    private val binding =  PhotobookOverviewEditbarActionBinding.inflate(LayoutInflater.from(context), parent,true)

    init {
        binding.text.setText(context.resources.getText(R.string.photobook_overview_photos))
        binding.icon.setImageResource(R.drawable.ic_ico_photos)
        // register on click
        binding.root.setOnClickListener { view ->
            projectProvider?.let { projectProvider ->
                prepare {
                    // When no intent could be built, the click ends here without opening anything.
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
            // The picker is started from the activity that hosts this view and receives the
            // assistant's selectedPhotos.
            ActivityFilePicker.getIntent(view.context.findActivity(),"",assistent.selectedPhotos)
        })
    }

    override fun onActivityResult(
        projectProvider: ProjectProvider,
        resultCode: Int,
        data: Intent?,
    ) {
        // Any result other than OK adds nothing to the project.
        if (resultCode != Activity.RESULT_OK) {
            return
        }


        // The selection is read from the returned data and passed along as it is, with no
        // filtering here.
        PhotobookOverviewEditor.runAddPhotos(context,projectProvider,ActivityFilePicker.getSelectionFromResult(data))



    }

}
