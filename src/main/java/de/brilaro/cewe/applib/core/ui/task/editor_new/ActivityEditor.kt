/*
 * Shows a full-screen editor for one project. onCreate reads the project id, group and area from
 * the launch intent, loads the project and builds the editor model inside
 * Forked.forkRunIgnoreInterrupt, then on the main thread binds the model, restores saved view
 * state and sets the view as content. The shown group and the view state are saved on recreation,
 * and the saved group wins over the intent's group. Selection results for request code 8745 wait
 * on a trigger condition until the model is bound.
 */
package de.brilaro.cewe.applib.core.ui.task.editor_new

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import de.brilaro.android.core.concurrent.main
import de.brilaro.cewe.applib.core.AbsApplicationCewe
import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics
import de.brilaro.cewe.project.CWProjectPPM
import de.brilaro.cewe.wdyppm.v1.GroupId
import de.brilaro.cewe.wdyppm.v1.ProjectDocument
import de.brilaro.core.concurrent.Forked
import de.brilaro.core.concurrent.TriggerCondition
import de.brilaro.view_utils.ViewState
import std.datasource.abstractions.dao.Id

class ActivityEditor : AppCompatActivity() {
    /**
     * Signalled once the model has been bound in onCreate; work queued with then() is handed to
     * main.runLater, so result handling never touches the view before setProjectModel has run.
     */
    private val mProjectLoaded = TriggerCondition { r -> main.runLater(r) }
    private lateinit var mContent: ViewEditor
    private var mProjectId: String? = null

    companion object {
        private const val EXTRA_KEY_PROJECT = "project"
        private const val EXTRA_KEY_GROUP = "group"
        private const val EXTRA_KEY_AREA = "rotated"

        @JvmStatic
        fun startActivity(
            context: Context,
            projectId: String?,
            groupId: GroupId? = null,
            areaId: String? = null
        ) {
            val intent = Intent(context, ActivityEditor::class.java).apply {
                putExtra(EXTRA_KEY_GROUP, groupId)
                putExtra(EXTRA_KEY_PROJECT, projectId)
                putExtra(EXTRA_KEY_AREA, areaId)
            }
            context.startActivity(intent)
        }

    }


    override fun onCreate(savedState: Bundle?) {
        super.onCreate(savedState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        // The view is built right away, before the project loads. Done finishes the activity
        // directly, while cancel goes through the normal back-press handling.
        mContent = ViewEditor(this).apply {
            id = R.id.view_editor
            onClickDone = android.view.View.OnClickListener {
                finish()
            }
            onClickCancel = android.view.View.OnClickListener {
                onBackPressed()
            }
        }

        mProjectId = intent.getStringExtra(EXTRA_KEY_PROJECT)
        val groupId = intent.getSerializableExtra(EXTRA_KEY_GROUP) as GroupId?
        val areaId = intent.getStringExtra(EXTRA_KEY_AREA)
        // Loading the project and building the model run inside Forked.forkRunIgnoreInterrupt;
        // only the view work is posted back through main.runLater.
        Forked.forkRunIgnoreInterrupt {
            val project = AbsApplicationCewe.getOrLoadWorkingProject(
                this,
                mProjectId
            ) as CWProjectPPM<out ProjectDocument>
            var gid = groupId
            if (savedState != null) {
                gid =
                    savedState.getSerializable("group") as GroupId //prefer restore over creation arguments
            }
            val model = ProjectSpecifics.getEditorProjectModel(this, project, gid)
            main.runLater {
                mContent.setProjectModel(model, areaId)
                // Must follow setProjectModel, so the restored state is applied to a view that
                // already holds its model.
                internalRestore(savedState)
                setContentView(mContent)
                mProjectLoaded.signal()
            }
        }
    }

    private fun internalRestore(savedState: Bundle?) {
        if (savedState != null) {
            // Reads the bundle written under "viewstate" in onSaveInstanceState; nothing is
            // restored on a fresh start.
            val b = savedState.getBundle("viewstate")
            ViewState.restore(mContent, b)
        }
    }


    override fun onSaveInstanceState(out: Bundle) {
        super.onSaveInstanceState(out)
        // Stored under "group" so that onCreate reopens the group shown at save time rather than
        // the one from the intent.
        out.putSerializable("group", mContent.getGroupId())
        out.putBundle("viewstate", ViewState.save(mContent))
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // For 8745, only the first entry of the "selection" list is used. A missing, empty or
        // non-list extra, or a cancelled result, leaves the view unchanged.
        if (requestCode == 8745) {
            if (resultCode == Activity.RESULT_OK) {
                val result = data?.getSerializableExtra("selection") as? ArrayList<*>
                if (result != null) {
                    val id = result.firstOrNull() as Id?
                    if (id != null) {
                        mProjectLoaded.then {
                            mContent.setUserImageIdCropCenter(id)
                        }
                    }
                }
            }
        } else {
            // For any other request code, the orientation is reset to follow the user's setting
            // before the result is passed to the base class.
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_USER
            super.onActivityResult(requestCode, resultCode, data)
        }

    }

    private fun getProjectModel(
        context: Context,
        project: CWProjectPPM<out ProjectDocument>,
        groupId: GroupId?
    ): AbsProjectModel<out CWProjectPPM<out ProjectDocument>> {
        return ProjectSpecifics.getEditorProjectModel(context, project, groupId)
    }


}
