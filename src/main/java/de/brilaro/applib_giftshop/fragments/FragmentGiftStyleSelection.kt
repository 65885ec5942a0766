/*
 * Lists the design choices for one article. `onCreateView` reads the article id and design ids
 * from the arguments, inflates the layout and calls `display`. `display` shows the loading state,
 * then fetches every design on another thread inside `GlobalErrorQueue`. On success it posts the
 * online list to the main thread through `StyleSelectionState`; on failure it posts an empty
 * offline list with a retry. A design picked in the list is passed to receivers registered through
 * `register` via `hostSignals`.
 */
package de.brilaro.applib_giftshop.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import de.brilaro.applib_giftshop.UIS_GiftShop_Frag
import de.brilaro.applib_giftshop.databinding.FragmentStyleSelectionBinding
import de.brilaro.cewe.applib.core.AbsApplicationCewe
import de.brilaro.cewe.applib.core.utils.FragmentThreads
import de.brilaro.cewe.applib.core.utils.SimpleEvent
import de.brilaro.cewe.resources.dlp.DLCManager
import de.brilaro.core.concurrent.Interrupt
import de.brilaro.dsError.GlobalErrorQueue
import java.lang.ref.WeakReference
import org.slf4j.LoggerFactory

class FragmentGiftStyleSelection(): Fragment() {
    internal lateinit var binding: FragmentStyleSelectionBinding
    private lateinit var threads: FragmentThreads
    private lateinit var availableDesignElementIds: List<Int>
    /**
     * `StyleSelectionState` calls `selectDesign` on this when the user picks a design.
     */
    internal val hostSignals = SimpleEvent.create(UIS_GiftShop_Frag.GiftShopSignals::class.java)
    /**
     * Holds -1 until `onCreateView` reads the argument; a missing "article_id" makes `getInt`
     * return 0.
     */
    internal var articleId: Int = -1
    /**
     * `state` reads `binding` only when its methods are called, so it can be built here but must
     * not be used before `onCreateView`.
     */
    private val state = StyleSelectionState(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        threads = FragmentThreads(this)
        articleId = requireArguments().getInt("article_id")
        // `distinct` keeps first occurrences in order, e.g. [3, 5, 3] becomes [3, 5]; a missing
        // list gives an empty list.
        availableDesignElementIds = requireArguments().getIntegerArrayList("available_designs")?.distinct() ?: listOf()

        binding = FragmentStyleSelectionBinding.inflate(inflater, container, false)
        // Needs `threads`, `binding` and the design ids, all set above.
        display()
        return binding.root
    }

    /**
     * Also called again by the retry button of the offline state.
     */
    internal fun display() {
        state.showLoading()
        threads.switchThreadIgnoreInterrupt {
            val dlp = AbsApplicationCewe.getCeweResources(context).dlcManager.dlp
            try {
                GlobalErrorQueue.run(context) {
                    // Makes one `getDesign` call per id, in order; a single failing id aborts the
                    // whole list and falls into the catch.
                    val availableDesigns = availableDesignElementIds.map { id -> dlp.getDesign(DLCManager.DLP.GetDesign(id)) }
                    threads.main { state.showOnlineDesigns(dlp, availableDesigns) }
                }
            } catch(e: Throwable) {
                // Posted before the rethrow, so the screen leaves the loading state even when the
                // error is passed on.
                threads.main { state.showOfflineEmptyDesignAndRetry(dlp) }
                Interrupt.rethrow(e)

                val log = LoggerFactory.getLogger(FragmentGiftStyleSelection::class.java)
                log.warn("failed to load design previews", e)
            }

        }
    }

    fun register(receiver: WeakReference<UIS_GiftShop_Frag.GiftShopSignals>) {
        // The receiver is held only through a `WeakReference`.
        SimpleEvent.register(hostSignals, receiver)
    }
}
