/*
 * Lists the next journeys of a shop journey so the user can pick a product. The journey comes from
 * the "chosen_item" argument. When it is absent, gift data is loaded under a waiting dialog and
 * the "gifts" journey is used instead. The adapter shares this fragment's signals, so its events
 * reach receivers added through register. The list uses a two-column padded grid in landscape and
 * a vertical list otherwise. A price disclaimer is built in the background, then shown on the main
 * thread with a click that opens the price list.
 */
package de.brilaro.applib_giftshop.fragments

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import de.brilaro.applib_giftshop.AdapterShop
import de.brilaro.applib_giftshop.R
import de.brilaro.applib_giftshop.UIS_GiftShop_Frag
import de.brilaro.applib_giftshop.databinding.FragmentProductSelectionBinding
import de.brilaro.cewe.applib.core.AbsApplicationCewe
import de.brilaro.cewe.applib.core.ui.model.PriceDisclaimer
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PriceListCategories
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PricelistActivity
import de.brilaro.cewe.applib.core.utils.FragmentThreads
import de.brilaro.cewe.applib.core.utils.SimpleEvent
import de.brilaro.cewe.applib.core.utils.UtilErrorQueue
import de.brilaro.cewe.applib.core.utils.getViewThreads
import de.brilaro.cewe.resources.ArticleCategory
import de.brilaro.cewe.resources.shop.ShopJourney
import de.brilaro.cewe.xtci.enums.TransferModel
import java.lang.ref.WeakReference

class FragmentProductSelection : Fragment() {

    private lateinit var adapter: AdapterShop
    /**
     * Stays null until it is set from the arguments or from the background load. onCreateView
     * checks it to decide whether loading is needed.
     */
    private var currentAdapterJourney: ShopJourney? = null
    /**
     * Lazy, and falls back to 0 if there is no context on first access. It is only read in
     * onCreateView, where a context exists.
     */
    private val paddingLeftRightInPx by lazy {
        context?.resources?.getDimension(R.dimen.ultraLargePadding)?.toInt()
                ?: 0
    }
    private val paddingTopInPx by lazy {
        context?.resources?.getDimension(
                R.dimen.marginLarge)?.toInt() ?: 0
    }

    private val signals = SimpleEvent.create(UIS_GiftShop_Frag.GiftShopSignals::class.java)
    private lateinit var threads: FragmentThreads

    lateinit var binding: FragmentProductSelectionBinding

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        threads = FragmentThreads(this)
        if (arguments != null) {
            // A null argument value gives null and triggers the "gifts" lookup later.
            currentAdapterJourney = requireArguments().getSerializable("chosen_item") as ShopJourney?
        }
        // Created here so it exists before the view does. It starts empty when no journey was
        // passed and is filled once loading finishes.
        adapter = AdapterShop(currentAdapterJourney?.nextJourneys ?: emptyList(), signals)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        binding = FragmentProductSelectionBinding.inflate(LayoutInflater.from(context), container, false)

        // Loading runs only when no journey came from the arguments. Errors are logged through the
        // waiting-dialog helper.
        if (currentAdapterJourney == null) {
            UtilErrorQueue.runLogErrorInWaitingDialogIgnoreInterrupt(context) {
                // Build list of all transfer models
                val transferModelsGifts = TransferModel.all()


                // Get current gift data, loading it from XTCI if missing
                val ceweResProvider = AbsApplicationCewe.getCeweResources(context)
                // Cached gift data is reused, and an update is fetched only when none is present.
                var giftData = ceweResProvider.giftDataProvider.currentData
                if (giftData == null) {
                    giftData = ceweResProvider.giftDataProvider.updateFromXTCI(AbsApplicationCewe.getXtciService(context),
                            ceweResProvider.articleProvider.discountTypes, transferModelsGifts).currentData
                }


                // Look up the gifts journey; its next journeys are shown in the list
                val tmpJourney = giftData.journeyForCategoryKey("gifts")


                // The adapter is updated on the main thread. If no "gifts" journey exists, the
                // list is set empty.
                threads.main {
                    currentAdapterJourney = tmpJourney
                    adapter.setItems(tmpJourney?.nextJourneys ?: emptyList())
                }
            }
        }


        binding.items.adapter = adapter
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            binding.items.layoutManager = GridLayoutManager(context, 2)
            // Only the left, top and right padding change, and the existing bottom padding is
            // kept.
            binding.items.setPadding(paddingLeftRightInPx, paddingTopInPx, paddingLeftRightInPx, binding.items.paddingBottom)
        } else {
            binding.items.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        }
        binding.items.setHasFixedSize(true)
        // Runs setDisclaimerConfig off the main thread, since building the disclaimer may block
        // and can be interrupted.
        binding.root.getViewThreads().forkIgnoreInterrupt {
            setDisclaimerConfig()
        }


        return binding.root
    }


    /**
     * Receivers are held weakly, and events from the adapter reach them through signals.
     */
    fun register(receiver: WeakReference<UIS_GiftShop_Frag.GiftShopSignals>) {
        SimpleEvent.register(signals, receiver)
    }

    @Throws(InterruptedException::class)
    fun setDisclaimerConfig() {
        // Built on the calling background thread. Only the text assignment below runs on the main
        // thread.
        val giftTypedDisclaimer = PriceDisclaimer.getPriceDisclaimer(
                binding.disclaimer.context,
                PriceDisclaimer.DisclaimerType.NORMAL,
                true
        )
        binding.root.getViewThreads().main {
            binding.disclaimer.text = giftTypedDisclaimer

            // Opens the price list limited to the gift shop category for gift articles.
            binding.disclaimer.setOnClickListener {

                PricelistActivity.launch(
                        context,
                        listOf(PriceListCategories.SHOP_GIFT),
                        ArticleCategory.Gift
                )
            }
        }
    }

}
