/*
 * Hosts a file-selection view that lets the user pick up to a given number of images, starting
 * from any image ids passed in the arguments. onCreateView returns an empty FrameLayout at once,
 * initializes the source manager on a background thread, and only then inflates the binding into
 * that layout on the main thread. After inflation it configures the selection from the arguments
 * and restores any saved view state. Every later selection change is stored in images and
 * broadcast through signals to the receivers added via register.
 */
package de.brilaro.applib_giftshop.fragments

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import de.brilaro.applib_giftshop.R
import de.brilaro.applib_giftshop.UIS_GiftShop_Frag
import de.brilaro.applib_giftshop.databinding.FragmentPhotoSelectionBinding
import de.brilaro.cewe.applib.core.ui.views.filepicker.AllSourcesAdapter
import de.brilaro.cewe.applib.core.utils.FragmentThreads
import de.brilaro.cewe.applib.core.utils.SimpleEvent
import de.brilaro.cewe.applib.core.utils.UtilSourceManagerInit
import de.brilaro.view_utils.ViewState
import std.datasource.abstractions.dao.Id
import java.lang.ref.WeakReference

class FragmentPhotoSelection : Fragment(), AllSourcesAdapter.IChangeRunnable {
    /**
     * Created in onCreateView and used to move work off the main thread and back onto it.
     */
    private lateinit var threads: FragmentThreads
    /**
     * Assigned only once the background initialization has finished, so it can still be
     * uninitialized after onCreateView has returned.
     */
    lateinit var binding: FragmentPhotoSelectionBinding
    lateinit var layout: FrameLayout
    private val signals = SimpleEvent.create(UIS_GiftShop_Frag.GiftShopSignals::class.java)
    /**
     * Current selection: read from the arguments first, then replaced on each selection change.
     */
    var images = emptyList<Id>()
        private set


    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        threads = FragmentThreads(this)
        // Built synchronously so the fragment has a view to return before the binding exists. It
        // gets a fixed resource id so its state can be saved and restored.
        layout = FrameLayout(requireContext())
        layout.id = R.id.fragmentLayout
        // The binding is inflated only after initSourceManager completes, so the file selection is
        // never set up against an uninitialized source manager.
        threads.switchThreadIgnoreInterrupt {
            UtilSourceManagerInit.initSourceManager(requireContext())
            threads.main {
                binding = FragmentPhotoSelectionBinding.inflate(inflater, layout, true)
                initializeFileSelection()
                // Restoring after inflation lets the saved state reach the newly inflated
                // children.
                if (savedInstanceState != null) {
                    ViewState.restore(layout, savedInstanceState)
                }
            }
        }

        return layout
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        ViewState.save(layout, outState)
    }


    /**
     * RESULT_OK means the file-selection view handled the back step. RESULT_CANCELED means the
     * binding is not inflated yet or there was nothing to go back to, leaving the caller to handle
     * back.
     */
    fun goBack(): Int {
        if (this::binding.isInitialized && (binding.fileselection.navigateBackwards())) {
            return Activity.RESULT_OK
        }
        return Activity.RESULT_CANCELED
    }


    /**
     * Needs binding to be inflated first. max_images defaults to 1, and a value of 0 or below
     * skips setupFileSelection. image_ids that are missing or not a List give an empty
     * preselection.
     */
    fun initializeFileSelection() {
        val maxImages = requireArguments().getInt("max_images", 1)
        val list = requireArguments().getSerializable("image_ids")
        images = (list as? List<Id>) ?: emptyList()
        if (maxImages > 0) {
            binding.fileselection.setupFileSelection(maxImages)
        }
        binding.fileselection.addOnSelectionChanged(this)
        binding.fileselection.fileSelectionProvider.currentFileSelection.select(images)
    }


    /**
     * Receivers are held weakly, so registering does not keep them alive.
     */
    fun register(receiver: WeakReference<UIS_GiftShop_Frag.GiftShopSignals>) {
        SimpleEvent.register(signals, receiver)
    }


    /**
     * Stores the selection before forwarding it, so images already matches what receivers are
     * told.
     */
    override fun onNewSelection(newSelection: MutableList<Id>, eventId: String?) {
        this.images = newSelection
        signals.photoSelectionChanged(newSelection)
    }


}
