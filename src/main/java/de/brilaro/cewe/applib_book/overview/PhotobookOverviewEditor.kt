/*
 * Edits a photobook project held by a ProjectProvider: it adds, removes or moves pages, sets the
 * page count, applies a design style, regenerates the book from assistant settings, undoes that
 * regeneration, and switches the article. In-place edits change the book through its editor or
 * document, save with SafeKind.Auto, then call projectModified. Regeneration, undo and article
 * changes instead hand a project id to projectChanged. The companion's run helpers make a fresh
 * editor for each action and run it behind a waiting dialog with orientation locked. On failure
 * they reload the project that was current before the action and show a toast.
 */
package de.brilaro.cewe.applib_book.overview

import android.content.Context
import android.widget.Toast

import de.brilaro.android.core.concurrent.main
import de.brilaro.android.core.ui.dialogs.DialogBuilder
import de.brilaro.android.core.ui.dialogs.DialogBuilderMessage
import de.brilaro.android.core.ui.dialogs.Dlg
import de.brilaro.android.core.ui.dialogs.WaitingDialog
import de.brilaro.cewe.applib.core.AbsApplicationCewe
import de.brilaro.cewe.applib.core.ui.task.assistent.model.InfoAssistent
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.AreaHelper
import de.brilaro.cewe.applib.core.ui.views.filepicker.PhotoBucket
import de.brilaro.cewe.applib.core.utils.UtilAppRotation
import de.brilaro.cewe.applib.core.utils.UtilErrorQueue
import de.brilaro.cewe.applib_book.overview.model.ProjectProvider
import de.brilaro.cewe.applib_book.ui.task.assistent.Autogenerator
import de.brilaro.cewe.applib_book.utils.UtilPhotobook
import de.brilaro.cewe.applib_book.utils.UtilPhotobookSnapshots
import de.brilaro.cewe.book.BookEditor
import de.brilaro.cewe.book.CWProjectBook
import de.brilaro.cewe.book.DesignStyleV2.PageProperties
import de.brilaro.cewe.book.ProjectDocumentBook
import de.brilaro.cewe.project.CWProject
import de.brilaro.cewe.resources.designstyle.V2.util.UtilDownload
import de.brilaro.cewe.wdyppm.v1.GroupId
import de.brilaro.cewe.wdyppm.v1.PlaneType
import de.brilaro.core.concurrent.Interrupt

import std.datasource.abstractions.dao.Id

class PhotobookOverviewEditor(val projectProvider: ProjectProvider) {

    /**
     * The optional string resource is what run shows as the toast text; when it is null, run falls
     * back to the generic error string. The whole family derives from Throwable rather than
     * Exception, so only handlers that catch Throwable, as run does, will see it.
     */
    open class ToastException(val textResource: Int? = null) : SilentException()
    class UnableToRemovePages : ToastException(de.brilaro.cewe.applib.book.R.string.pb_removing_pages_msg_not_possible)
    class UnableToAddPages : ToastException(de.brilaro.cewe.applib.book.R.string.pb_adding_pages_msg_not_possible)
    class UnableToUndoPages : ToastException(de.brilaro.cewe.applib.book.R.string.todo_placeholder)
    open class SilentException : Throwable()

    /**
     * The style is fetched from the DLC manager and its dependencies are downloaded before it is
     * set, so applying it can use them. It is applied from page 0 up to one past the Cewe page
     * number of the last double page's left cut, which covers the book through its last page.
     * Nothing happens when the style is already the document's style, so there is no save and no
     * modified notification. The projectProvider argument is used instead of the field; the
     * companion passes the same provider.
     */
    fun applyDesignStyleToBook(context: Context, projectProvider: ProjectProvider, style: String) {
        if (projectProvider.bookEditor.document.designStyle != style) {
            val dlcManager = AbsApplicationCewe.getCeweResources(context).dlcManager
            val designStyle = dlcManager.getDesignStyle(style)
            UtilDownload.downloadStyleDependencies(dlcManager, designStyle, 4)
            projectProvider.bookEditor.setDesignStyle(designStyle)

            val provider = PhotobookOverviewEditorApplyDesignStyleToBookDimProviderClosure(
                projectProvider
            )
            val areahelper = AreaHelper.CreateWithProject(projectProvider.project).createMatrixOperations(provider)
            projectProvider.bookEditor.applyDesignStyle(
                0,
                PageProperties.computeCewePageNumber(
                    projectProvider.bookEditor.lastDoublePage,
                    PlaneType.LeftPageCut
                ) + 1,
                -1,
                -1,
                0,
                null,
                null,
                areahelper
            )

            val proj = projectProvider.project
            proj.save(CWProject.SafeKind.Auto)
            projectProvider.projectModified()
        }

    }

    /**
     * Reads the model directly and casts it to ProjectDocumentBook. A non-book model throws here
     * before anything is moved; under run that becomes a reload and a generic toast.
     */
    fun movePages(from: GroupId, to: GroupId) {
        val proj = projectProvider.project
        val b = proj.model.get() as ProjectDocumentBook
        BookEditor.movePage(b, from, to)
        proj.save(CWProject.SafeKind.Auto)
        projectProvider.projectModified()
    }


    /**
     * The canAddPages check comes first, so a refused add throws before the book is touched. A
     * save happens only after a successful add.
     */
    @Throws(UnableToAddPages::class, InterruptedException::class)
    fun addPages() {

        val bookEditor = projectProvider.bookEditor
        if (!bookEditor.canAddPages()){
            throw UnableToAddPages()
        }
        bookEditor.addPages()
        projectProvider.project.save(CWProject.SafeKind.Auto)
        projectProvider.projectModified()
    }


    /**
     * Same pattern as addPages: the guard throws before any change, and the save and the modified
     * notification follow only a successful removal.
     */
    @Throws(UnableToRemovePages::class, InterruptedException::class)
    fun removePages() {
        val bookEditor = projectProvider.bookEditor

        if (!bookEditor.canRemovePages()){
            throw UnableToRemovePages()
        }

        bookEditor.removePages()

        projectProvider.project.save(CWProject.SafeKind.Auto)
        projectProvider.projectModified()
    }

    /**
     * Steps one addPages or removePages call at a time, re-reading numberOfUserEditablePages after
     * each, until the count reaches or passes the target. For example, going from 24 to 30 keeps
     * adding while the count is below 30. If a guard fails partway, the exception skips the save.
     * The in-memory book may then hold some extra or missing pages, and run's
     * projectChanged(curId) reloads the saved state.
     */
    @Throws(UnableToAddPages::class, UnableToRemovePages::class, InterruptedException::class)
    fun changePageCount(newPageCount: Int) {
        val bookEditor = projectProvider.bookEditor

        val diff = newPageCount - bookEditor.document.numberOfUserEditablePages

        when {
            // An unchanged count returns without saving or notifying.
            diff == 0 -> return

            diff > 0 -> {
                while (bookEditor.document.numberOfUserEditablePages < newPageCount) {
                    if (!bookEditor.canAddPages() ) {
                        throw UnableToAddPages()
                    }
                    bookEditor.addPages()
                }
            }

            else -> {
                while (bookEditor.document.numberOfUserEditablePages > newPageCount) {
                    if (!bookEditor.canRemovePages() ) {
                        throw UnableToRemovePages()
                    }
                    bookEditor.removePages()
                }
            }
        }

        projectProvider.project.save(CWProject.SafeKind.Auto)
        projectProvider.projectModified()
    }

    /**
     * This replaces the data model completely and is a very powerful method which allows:
     *
     * - change fotobook config
     * - apply design style
     * - add photos
     */
    fun recreate(context: Context, infoAssistent: InfoAssistent) {
        // Works on a copy so that trimming the photo list never changes the caller's
        // InfoAssistent. maxPhotos is the page count times photos per page, for example 20 pages
        // times 4 gives 80.
        val infoCopy = InfoAssistent(infoAssistent)
        val maxPhotos = infoCopy.numTotalPages * infoCopy.maxPhotosPerPage

        // Holds a reference to the full, untrimmed selection. The trim below assigns a new list
        // rather than mutating this one, so the photo bucket still receives every selected photo.
        val savedSelectedPhotos: List<Id> = infoCopy.selectedPhotos

        // The list is trimmed only when it exceeds maxPhotos, and the leading photos are kept in
        // their original order.
        if (infoCopy.selectedPhotos.size > maxPhotos) {
            infoCopy.selectedPhotos = infoCopy.selectedPhotos.filterIndexed { index, _ -> index <= maxPhotos }
        }

        val curProj = projectProvider.project

        // store our undo snapshot
        UtilPhotobookSnapshots.createWizTag(curProj, UtilPhotobookSnapshots.WizTag.AutogeneratorUndo)

        // The generated project's id, not the old one, is what projectChanged receives at the end.
        val autogenerateResult = Autogenerator.autoGenerateProject(context, infoCopy, curProj)
        val projectGen = autogenerateResult.get() as CWProjectBook

        // The bucket is built and written before projectChanged runs, so it is based on whatever
        // projectProvider.project returns at this point.
        val photoBucket = PhotoBucket(projectProvider.project)
        photoBucket.add(savedSelectedPhotos)
        photoBucket.writeToFile().assertOk()

        projectProvider.projectChanged(projectGen.id)
    }


    /**
     * Convenience to grab the latest editor project assistend and modify a value before recreating
     */
    fun modifyAndRecreate(context: Context, modify: ((InfoAssistent) -> InfoAssistent?)?) {
        // Rebuilds the assistant settings from the current document. If modify is null, or returns
        // null, the unmodified settings are used unchanged.
        val proj = projectProvider.project

        val b = proj.model.get() as ProjectDocumentBook
        var currentConf = Autogenerator.reverseInfoAssistentFromProjectDocument(context, proj, b)
        currentConf = modify?.let { it(currentConf) } ?: currentConf
        recreate(context, currentConf)
    }


    /**
     * This assumes the wiz state is restored, so DO NOT DISCARD THE OLD DOCUMENTS
     */
    fun undoRecreate() {
        // Any Throwable from the revert or from projectChanged is turned into UnableToUndoPages,
        // so run shows that exception's toast text instead of the generic error.
        val curProj = projectProvider.project
        try {
            UtilPhotobookSnapshots.revertToWizTag(curProj, UtilPhotobookSnapshots.WizTag.AutogeneratorUndo)
            projectProvider.projectChanged(curProj.id)
        } catch (ex: Throwable) {
            throw UnableToUndoPages()
        }
    }

    companion object {

        /**
         * Each companion helper builds a new editor inside the runnable, so the editor always
         * works on the provider's project at the moment the action runs.
         */
        fun runUndoRecreate(context: Context, projectProvider: ProjectProvider) {
            run(context, projectProvider, de.brilaro.cewe.applib.book.R.string.actionbar_undo) {
                val editor = PhotobookOverviewEditor(projectProvider)
                editor.undoRecreate()
            }

        }

        fun runModifyAndRecreate(
            context: Context,
            projectProvider: ProjectProvider,
            modify: ((InfoAssistent) -> InfoAssistent)?
        ) {
            run(context, projectProvider) {
                val editor = PhotobookOverviewEditor(projectProvider)
                editor.modifyAndRecreate(context, modify)
            }

        }


        fun runRecreate(
            context: Context,
            projectProvider: ProjectProvider,
            infoAssistent: InfoAssistent
        ) {
            run(context, projectProvider) {
                val editor = PhotobookOverviewEditor(projectProvider)
                editor.recreate(context, infoAssistent)
            }
        }


        fun runChangePageCount(context: Context, projectProvider: ProjectProvider, newPageCount: Int) {
            run(context, projectProvider) {
                val editor = PhotobookOverviewEditor(projectProvider)
                editor.changePageCount(newPageCount)
            }
        }

        fun runAddPhotos(context: Context, projectProvider: ProjectProvider, photos: List<Id>) {
            run(context, projectProvider) {
                val editor = PhotobookOverviewEditor(projectProvider)
                editor.addPhotos(context, photos)
            }
        }

        fun applyDesignStyleToBook(context: Context, projectProvider: ProjectProvider, style: String) {
            run(context, projectProvider) {
                val editor = PhotobookOverviewEditor(projectProvider)
                editor.applyDesignStyleToBook(context, projectProvider, style)
            }
        }

        fun runChangePhotobookConfig(context: Context, projectProvider: ProjectProvider, newArticleId: Int) {
            run(context, projectProvider) {
                val editor = PhotobookOverviewEditor(projectProvider)
                editor.changePhotobookConfig(context, newArticleId)
            }
        }


        fun runMovePages(context: Context, projectProvider: ProjectProvider, from: GroupId, to: GroupId) {
            run(context, projectProvider) {
                val editor = PhotobookOverviewEditor(projectProvider)
                editor.movePages(from, to)
            }
        }

        fun runRemovePages(context: Context, projectProvider: ProjectProvider) {
            // Removal runs only after the user confirms with Yes; Cancel just dismisses the
            // dialog. Each button dismisses the dialog before anything else happens.
            val message: DialogBuilderMessage<*> = Dlg.buildMessage(context).setMessage(de.brilaro.cewe.applib.book.R.string.pb_removing_pages)
                .addButtonYes { dialog ->
                    dialog.dismiss()
                    run(context, projectProvider, de.brilaro.cewe.applib.book.R.string.pb_removing_pages) {
                        val editor = PhotobookOverviewEditor(projectProvider)
                        editor.removePages()
                    }
                }.addButtonCancel { dialog ->
                    dialog.dismiss()

                }
            message.freezeOrientation(DialogBuilder.FreezeOrientationStrategy.RESET_TO_USER)
            message.create().show()
        }

        fun runAddPages(context: Context, projectProvider: ProjectProvider) {
            run(context, projectProvider, de.brilaro.cewe.applib.book.R.string.pb_adding_pages) {
                val editor = PhotobookOverviewEditor(projectProvider)
                editor.addPages()
            }

        }

        /**
         * Runs the action behind a waiting dialog with locked orientation; on failure the project is
         * reloaded and a toast is shown.
         */
        fun run(
            context: Context,
            projectProvider: ProjectProvider,
            waitingText: Int = de.brilaro.cewe.applib.book.R.string.my_account_change_billing_address_progress,
            run: Runnable
        ) {
            // lockOrientation returns the previous orientation, or null. It is restored only when
            // that value is non-null, on every path below.
            val oldOrientation = UtilAppRotation.lockOrientation(context)
            WaitingDialog.forRunnable(context, false, context.getString(waitingText)) {
                // The id is captured before the action runs, so a failure reloads the project as
                // it was before the edit and drops half-applied in-memory changes.
                val curId = projectProvider.project.id
                try {
                    UtilErrorQueue.callOrThrow(context, { run.run() }, PhotobookOverviewEditorCompanionRunClosure1x2)
                } catch (ex: Throwable) {
                    try {
                        // An interruption returns quietly, with no reload and no toast. The
                        // enclosing finally still restores the orientation.
                        if (Interrupt.isInterrupt(ex)) {
                            return@forRunnable
                        }
                        // correctly handle wrongstate, even so a bit spaghetti
                        projectProvider.projectChanged(curId)
                        // A ToastException subclass supplies its own message; any other failure,
                        // or a ToastException with a null resource, shows the generic error.
                        val textResource = (ex as? ToastException)?.textResource ?: de.brilaro.cewe.applib.book.R.string.error_problem_generic

                        // The toast and the orientation reset both go through main.runNow rather
                        // than being called directly from inside the waiting dialog's runnable.
                        main.runNow { Toast.makeText(context, textResource, Toast.LENGTH_SHORT).show() }
                    } finally {
                        if (oldOrientation != null) {
                            main.runNow { UtilAppRotation.resetOrientation(context, oldOrientation) }
                        }
                    }
                    // This return skips the success-path reset below, because the finally block
                    // has already restored the orientation.
                    return@forRunnable
                }

                if (oldOrientation != null) {
                    main.runNow { UtilAppRotation.resetOrientation(context, oldOrientation) }
                }
            }
        }
    }

    /**
     * Replaces the selected photos with the given list rather than adding to them. The book is
     * then regenerated through recreate, so this also takes an undo snapshot.
     */
    fun addPhotos(context: Context, photos: List<Id>) {
        val proj = projectProvider.project
        val b = proj.model.get() as ProjectDocumentBook
        var currentConf = Autogenerator.reverseInfoAssistentFromProjectDocument(context, proj, b)
        currentConf.selectedPhotos = photos
        recreate(context, currentConf)
    }

    /**
     * Changing the PhotobookConfig will change the ID of the project, so we need the fetch that value completely new again.
     */
    fun changePhotobookConfig(context: Context, newArticleId: Int) {
        // When UtilPhotobook yields no new id, the original id is reloaded so the provider drops
        // any partial state.
        val origProjectId = projectProvider.project.id
        val newProjectId = UtilPhotobook.changePhotobookConfig(context, origProjectId, newArticleId)
        if (newProjectId.isPresent) {
            projectProvider.projectChanged(newProjectId.get())
        } else {
            projectProvider.projectChanged(origProjectId)
        }
    }


}
