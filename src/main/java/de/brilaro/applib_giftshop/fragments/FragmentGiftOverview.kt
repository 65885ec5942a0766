/*
 * Shows a preview of a gift project. `create` puts the project id into the fragment arguments.
 * `onCreateView` inflates the layout and calls `restoreInternal`, which reads the id, makes a tap
 * on the preview open the editor, and loads the project on a background thread. When loading
 * finishes, the project is stored, `mProjectLoaded` is signalled and rendering is posted to the
 * main thread. `onResume` re-renders only once a project has been loaded.
 */
package de.brilaro.applib_giftshop.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import de.brilaro.cewe.applib.core.AbsApplicationCewe
import de.brilaro.cewe.applib.core.databinding.SimpleOverviewBinding
import de.brilaro.cewe.applib.core.giftshop.CWProjectGift
import de.brilaro.cewe.applib.core.ui.task.editor_new.ActivityEditor
import de.brilaro.cewe.applib.core.utils.FragmentThreads
import de.brilaro.cewe.wdyppm.v1.GroupId
import de.brilaro.core.concurrent.ConditionalValue
import de.brilaro.core.concurrent.SimpleCondition

class FragmentGiftOverview : Fragment() {
    companion object {
        val KEY_PROJECT_ID = "projectid"

        /**
         * The id goes into the arguments bundle, where `restoreInternal` reads it back through
         * `requireArguments`.
         */
        fun create(projectId: String): FragmentGiftOverview {
            val bundle = Bundle()
            bundle.putString(KEY_PROJECT_ID, projectId)
            val giftOverviewFrag = FragmentGiftOverview()
            giftOverviewFrag.arguments = bundle
            return giftOverviewFrag
        }
    }

    private var mProjectId: String? = null
    private var mProject: CWProjectGift? = null
    /**
     * Signalled once, right after `mProject` is assigned on the background thread.
     */
    private val mProjectLoaded: SimpleCondition = ConditionalValue<Any>()
    private lateinit var binding: SimpleOverviewBinding
    private lateinit var threads: FragmentThreads

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        threads = FragmentThreads(this)
        binding = SimpleOverviewBinding.inflate(inflater, container, false)

        // Must run after `threads` and `binding` are set above, because `restoreInternal` uses
        // both.
        restoreInternal()

        return binding.root
    }

    private fun restoreInternal() {
        // `requireArguments` throws if the fragment was built without arguments, that is, not
        // through `create`.
        mProjectId = requireArguments().getString(KEY_PROJECT_ID)
        binding.oPreviewRenderView.setOnClickListener { v ->
            ActivityEditor.startActivity(v.context, mProjectId, null, null)
        }
        threads.forkIgnoreInterrupt {
            // The `as` cast throws if the loaded project is null or is not a `CWProjectGift`.
            mProject = AbsApplicationCewe.getOrLoadWorkingProject(context, mProjectId) as CWProjectGift
            mProjectLoaded.signal()
            // Rendering touches views, so it is posted to the main thread rather than done here.
            threads.main { this.showProject() }
        }
    }

    override fun onResume() {
        super.onResume()
        // Does nothing while the load is still running; the background thread renders when it
        // finishes.
        mProject?.let { showProject() }
    }

    private fun showProject() {
        binding.oPreviewRenderView.renderWidget(mProject!!.getWidgetProject(GroupId.getSinglePage(0)))
    }
}
