/*
 * Renders the overview of a case project: a preview of the case design, an info text, a price
 * popup and edit and next buttons. The inflated binding supplies the child views. setModel does
 * the slow work in a viewThreads.switchThreadIgnoreInterrupt block, which loads the project for
 * the preview, the title texts and the price, and posts the text and popup updates with
 * viewThreads.main. setModel also wires the edit targets and the next button. Those click handlers
 * pass through a single shared DebounceLock, and the next button starts an order on a forked task.
 */
package de.brilaro.applib_mobilecase.mobilecase_overview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import de.brilaro.android.core.ui.lifecycle.UIStates
import de.brilaro.android.sourcemanager.SourceManager
import de.brilaro.applib_mobilecase.R
import de.brilaro.applib_mobilecase.databinding.MobileCaseOverviewLayoutBinding
import de.brilaro.applib_mobilecase.model.state.CaseStateProjectExisting
import de.brilaro.cewe.applib.core.ui.UIController
import de.brilaro.cewe.applib.core.ui.model.PriceDisclaimer
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics
import de.brilaro.cewe.applib.core.ui.task.editor_new.ActivityEditor
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PriceListCategories
import de.brilaro.cewe.applib.core.utils.DebounceLock
import de.brilaro.cewe.applib.core.utils.QuantitativePriceDetails
import de.brilaro.cewe.applib.core.utils.viewThreads
import de.brilaro.cewe.cases.CWProjectCase
import de.brilaro.cewe.grendelppm.context.decoder.ImageInputDecoder
import de.brilaro.cewe.grendelppm.context.style.RenderMode
import de.brilaro.cewe.grendelppm.widget.WidgetGroup
import de.brilaro.cewe.grendelppm.widget.WidgetProject
import de.brilaro.cewe.wdyppm.v1.Group
import de.brilaro.core.concurrent.Forked
import std.datasource.DataSourcePool
import std.datasource.VFS

class ViewMobileCaseOverview(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Inflates with attachToParent true, so the layout's views become children of this
     * FrameLayout.
     */
    private val binding = MobileCaseOverviewLayoutBinding.inflate(LayoutInflater.from(context), this, true)
    private val controller: UIController<*> = UIController.getInstance(context)
    /**
     * One lock for the whole view, so the edit preview, the edit button and the next button all
     * debounce against the same state.
     */
    private val debounceLock = DebounceLock()

    init {
        binding.mcoNavigationBar.showInfoIcon()
        binding.mcoNavigationBar.setNextButtonIcon(R.drawable.ico_common_cart_add)
        setPopupClickListener {
            // Opens the price list going forward, with an empty string argument and the first
            // article category of PriceListCategories.MOBILECASE.
            ProjectSpecifics.switchToUISPriceList(UIStates.UIDirection.Forward, controller, "", controller.getPriceListCategoriesForStandardSideMenu(), PriceListCategories.MOBILECASE.articleCategories[0], null)
        }
        // The edit button animates only when the controller reports forward navigation, not when
        // the user returns to this screen.
        if (controller.isGoingForward()) binding.mcoPreviewEditButton.startAnimation()
    }

    fun setPopupClickListener(listener: (View) -> Unit) {
        setPopupClickListener(OnClickListener { listener.invoke(it) })
    }

    fun setPopupClickListener(listener: OnClickListener) {
        binding.mcoNavigationBar.popupClickListener = listener
    }

    fun setPopupText(popupView: View) {
        binding.mcoNavigationBar.setPopupView(popupView)
    }

    fun setDeviceText(deviceText: String) {
        binding.mcoNavigationBar.setInfoText(deviceText)
    }

    /**
     * Returns a wrapper that passes the click to function only through debounceLock.tryDebounced
     * with a 500 ms value. Every wrapper made here uses the same lock.
     */
    private fun debounced(function: (View) -> Unit): (View) -> Unit = { v: View ->
        debounceLock.tryDebounced(500L) { function.invoke(v) }
    }

    fun setDebouncedEditClickListener(listener: (View) -> Unit) {
        val function = debounced(listener)
        binding.mcoPreviewRenderView.setOnClickListener { function.invoke(it) }

        // Wraps the same listener a second time for the edit button, so both edit targets call it
        // through the shared lock.
        val listener2 = debounced(listener)
        binding.mcoPreviewEditButton.setOnClickListener { listener2.invoke(it) }
    }

    fun setDebouncedNextClickListener(listener: (View) -> Unit) {
        binding.mcoNavigationBar.setNextButtonClickListener(debounced(listener))
    }

    fun setPreview(cwProjectCase: CWProjectCase) {
        // Merges the global data source pool with the project's own pool and gives it the VFS
        // cache, so the image decoder can resolve images from either pool.
        val pool = DataSourcePool.merge(SourceManager.getDSP(), cwProjectCase.getDSPool())
        pool.setCache(VFS.getCache())
        val decoder = ImageInputDecoder(pool)
        val preview = RenderMode.Preview
        // Expects the project model to be iterable and uses its first element as a Group. An empty
        // model throws NoSuchElementException, and an element of another type throws
        // ClassCastException.
        val group = (cwProjectCase.model.get() as Iterable<*>).first() as Group
        val widgetGroup = WidgetGroup(group)

        val renderable = WidgetProject(decoder, preview, widgetGroup)
        binding.mcoPreviewRenderView.renderWidget(renderable)
    }

    fun setModel(model: CaseStateProjectExisting) {
        viewThreads.switchThreadIgnoreInterrupt {

            setPreview(model.getCWProject(context))

            // Both texts are read on the background block. For example, title "A" and subtitle "B"
            // become the two-line info text "A\nB".
            val decorationInfo = model.getCombinedCategoryVariantTitle(context)
            val subtitle = model.getForDeviceSubtitle(context)
            viewThreads.main {
                setDeviceText("$decorationInfo\n$subtitle")
            }

            // The price is fetched after the info text has been posted, so that text can appear
            // before the price lookup finishes.
            val price = model.getPrice(context)
            viewThreads.main {
                // The popup reuses decorationInfo as its title and adds the normal price
                // disclaimer.
                val view = QuantitativePriceDetails(title = decorationInfo,
                                                    totalPrice = price,
                                                    disclaimer = getDisclaimerText()).getSimplePopupView(context)
                setPopupText(view)
            }
        }

        // These listeners are set synchronously on each setModel call, so every call replaces the
        // previous handlers with ones bound to the new model's projectId.
        setDebouncedEditClickListener {
            ActivityEditor.startActivity(context, model.projectId)
        }
        setDebouncedNextClickListener {
            // The order runs off the click thread. It receives a callback that opens the editor
            // for the same project id.
            Forked.forkRunIgnoreInterrupt {
                model.order(context) { ActivityEditor.startActivity(context, model.projectId) }
            }
        }
    }

    /**
     * Requests the NORMAL disclaimer type, with true as the third argument.
     */
    private fun getDisclaimerText(): String = PriceDisclaimer.getPriceDisclaimer(context,
                                                                                 PriceDisclaimer.DisclaimerType.NORMAL,
                                                                                 true)
}
