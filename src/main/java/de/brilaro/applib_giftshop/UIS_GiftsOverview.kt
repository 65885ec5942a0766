/*
 * A UI state that shows the gift overview fragment for one working project and fills the button
 * bar with its price and an add-to-cart action. Both constructors store the project id and call
 * init. The bundle constructor, used when restoring, instead returns to the start state when the
 * id is missing or blank, and onSaveInstanceState writes the id back under the same key. init sets
 * up the action bar at once, then loads the project, the optional design and the price on a view
 * thread. It hands them to the main thread for the button bar. Ordering reloads the project, adds
 * it to the cart and moves to the shopping cart state.
 */
package de.brilaro.applib_giftshop

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.annotation.Keep
import androidx.core.content.ContextCompat
import de.obberix.dlp.model.Design
import de.brilaro.android.core.ui.dialogs.WaitingDialog
import de.brilaro.android.core.ui.lifecycle.UIStates
import de.brilaro.applib_giftshop.fragments.FragmentGiftOverview
import de.brilaro.cewe.applib.core.AbsActivityCewe
import de.brilaro.cewe.applib.core.AbsApplicationCewe
import de.brilaro.cewe.applib.core.giftshop.ProjectDocumentGift
import de.brilaro.cewe.applib.core.ui.AbsFragmentUIS
import de.brilaro.cewe.applib.core.ui.UIController
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PriceListCategories
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PricelistActivity
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.UIS_Shoppingcart
import de.brilaro.cewe.applib.core.utils.QuantitativePriceDetails
import de.brilaro.cewe.applib.core.utils.UtilProject
import de.brilaro.cewe.applib.core.utils.getViewThreads
import de.brilaro.cewe.resources.ArticleCategory
import de.brilaro.cewe.resources.dlp.DLCManager
import de.brilaro.dsError.GlobalErrorQueue

class UIS_GiftsOverview : AbsFragmentUIS<FragmentGiftOverview> {

    @Keep
    constructor(controller: UIController<*>, bundle: Bundle) : super(
        controller,
        {
            // The fragment factory yields null instead of a fragment when the saved id is missing
            // or blank.
            bundle.getString(FragmentGiftOverview.KEY_PROJECT_ID).let {
                if (it.isNullOrBlank()) null else FragmentGiftOverview.create(it)
            }
        },
        R.id.UISGiftOverview
    ) {
        // A missing key becomes an empty string, so the blank check below covers both cases.
        mProjectId = bundle.getString(FragmentGiftOverview.KEY_PROJECT_ID) ?: ""

        Log.e("CFWA-10260", "Bundle-Constructor, projectId: $mProjectId")

        if (mProjectId.isBlank()) {
            dispatchBackButtonClick();
        } else {
            init()
        }
    }

    constructor(controller: UIController<*>?, projectId: String) :

            super(controller,
                  { FragmentGiftOverview.create(projectId) }, R.id.UISGiftOverview) {
        mProjectId = projectId

        Log.e("CFWA-10260", "Id-Constructor, projectId: $projectId")

        init()
    }

    /**
     * Assigned by both constructors before init reads it.
     */
    private var mProjectId: String

    override fun onSaveInstanceState(): Bundle {
        return super.onSaveInstanceState().apply {
            // Stored under the key the bundle constructor reads, so a restored state reopens the
            // same project.
            putString(FragmentGiftOverview.KEY_PROJECT_ID, mProjectId)
            Log.e("CFWA-10260", "OnSave-Bundle-projectId: ${getString(FragmentGiftOverview.KEY_PROJECT_ID)}")
        }
    }


    fun init() {
        actionbarConfigurator
            .setTitle(R.string.editor_product_overview_title)
            .setHierarchyUpAction { dispatchBackButtonClick() }
            .enableSideMenu(getStandardSideMenu(true))
            .setHomeAsUpIndicator(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.ic_ico_home
                )
            )
            .apply()

        showButtonBar()

        // Loading runs off the main thread; views are touched only in the main block below.
        fragmentView.getViewThreads().forkIgnoreInterrupt {
            val project = AbsApplicationCewe.getOrLoadWorkingProject(context, mProjectId)

            val projectGift = project.model.get() as ProjectDocumentGift

            var design: Design? = null
            // The design is looked up only when the gift has a design element id; otherwise null
            // is passed to the price lookup.
            if (projectGift.designElementId != null) {
                GlobalErrorQueue.run(context) {
                    design = AbsApplicationCewe.getCeweResources(context).dlcManager.dlp.getDesign(
                        DLCManager.DLP.GetDesign(
                            projectGift.designElementId!!.toInt()
                        )
                    )
                }
            }

            val priceDetails: QuantitativePriceDetails
            try {
                // Prices only the project's first article; articleIds[0] throws if the project has
                // none.
                priceDetails = UtilGiftShop.getPriceDetails(
                    context,
                    project.articleIds[0],
                    design,
                    true
                )
            } catch (e: InterruptedException) {
                e.printStackTrace()
                // An interrupt while pricing ends the fork with this exception, so the button bar
                // is never configured.
                throw IllegalStateException("Couldn't load Price Details for Project")
            }

            fragmentView.getViewThreads().main {

                buttonBar.apply {
                    setNextButtonClickListener {
                        // Passes the id, not the loaded project, so orderProject loads it again at
                        // click time.
                        orderProject(mProjectId)
                    }

                    setNextButtonIcon(R.drawable.ico_common_cart_add)
                    setInfoClickEnabled(true)
                    setInfoText(priceDetails.totalPrice)
                    setPopupView(priceDetails.getSimplePopupView(context))
                    // Tapping the price popup opens the price list filtered to the gift shop
                    // category.
                    popupClickListener = View.OnClickListener {
                        PricelistActivity.launch(
                            buttonBar.context,
                            listOf(PriceListCategories.SHOP_GIFT),
                            ArticleCategory.Gift
                        )
                    }
                }


            }
        }
    }

    private fun orderProject(projectId: String) {
        // The waiting dialog covers loading and adding to the cart; an interrupt during loading
        // skips both the cart add and the state change.
        WaitingDialog.forRunnable(context, false, null) {
            try {
                val project = AbsApplicationCewe.getOrLoadWorkingProject(context, projectId)
                UtilProject.addProjectToCart(context, project, AbsApplicationCewe.getMCart(context))

                // Only after the project is in the cart does the UI move backward to a new
                // shopping cart state.
                UIStates.setGoing(UIStates.UIDirection.Backward, controller) {
                    UIS_Shoppingcart<UIController<*>, AbsActivityCewe<*>>(controller)
                }

            } catch (e: InterruptedException) {
                // interrupted while loading: the project is not ordered
            }
        }
    }

    override fun dispatchBackButtonClick(): Boolean {
        // Back always leaves for the start state with the CLEAR tab strategy and reports the click
        // as handled.
        ProjectSpecifics.switchToUISStart(
            UIStates.UIDirection.Backward,
            mController,
            AbsActivityCewe.TabStrategy.CLEAR
        )
        return true
    }
}
