/*
 * Shows each variant of one mobile-case category as an article tile in a two-column list. For
 * every position it builds project-create arguments from the category and that variant. It takes
 * the price, title and subtitle from them, then fills the tile on the main thread. A tap on the
 * tile opens photo selection with those arguments. A tile shows the variant's image id if it has
 * one, and otherwise loads an image from a product-data URL.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.mobilecases

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import de.brilaro.android.core.concurrent.main
import de.brilaro.applib_mobilecase.WCIFactory
import de.brilaro.applib_mobilecase.model.state.CaseStateCategory
import de.brilaro.applib_mobilecase.model.state.CaseStateProjectCreateArgs
import de.brilaro.applib_mobilecase.photo_selection.UIS_MobileCasePhotoselection
import de.brilaro.cewe.applib.core.ui.UIController
import de.brilaro.cewe.cewefotowelt.R
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewTileArticle
import de.brilaro.cewe.wci.WCI

open class AdapterCaseVariants(
        internal var mContext: Context,
        internal var mStateCategory: CaseStateCategory
) : RecyclerView.Adapter<AdapterCaseVariants.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    private var mWci: WCI = WCIFactory.createWCI(mContext)

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.view_mobilecase_variant, viewGroup, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        // The cast assumes the root of the inflated layout is a ViewTileArticle.
        val view = viewHolder.itemView as ViewTileArticle
        // Even positions form the left column: positions 0 and 2 are left, and 1 and 3 are right.
        val isLeft = position % 2 == 0
        AdapterCaseCategories.setTileMargin(view, isLeft)
        view.set {

            val caseStateVariant =
                    mStateCategory.variants[position] as CaseStateCategory.Variant

            val caseState =
                    CaseStateProjectCreateArgs(
                            mStateCategory.deviceMarketingName,
                            mStateCategory.articleId,
                            caseStateVariant.productCode,
                            caseStateVariant.typeName,
                            caseStateVariant.version,
                            mStateCategory.model,
                            mStateCategory.supplier
                    )

            // Price and texts are computed before main.runNow, so only the view updates run inside
            // it.
            val price = caseState.getPrice(mContext)
            val subtitle = caseState.getForDeviceSubtitle(mContext)
            val title = caseState.getCombinedCategoryVariantTitle(mContext)

            view.isLoaded()
            main.runNow {

                // A known image id is shown directly. Otherwise the tile is padded by
                // defaultPadding on every side and loads a png from the product data URL built
                // from the product code.
                if (caseStateVariant.imageId != null) {
                    view.setImage(caseStateVariant.imageId!!)
                } else {
                    val padd = view.context.resources.getDimensionPixelSize(R.dimen.defaultPadding)
                    view.setImagePadding(padd, padd, padd, padd)
                    val uri =
                            mWci.getProductDataUrl(caseStateVariant.productCode, "png")
                    // Load failures are passed to onError, which subclasses can override.
                    view.setImage(uri) { e: Throwable? ->
                        onError(e!!)
                    }
                }

                view.setPrice("<b>$price</b>")

                view.setTitle(title)
                view.setSubtitle(subtitle)

                // The bundle is built on each bind and captured by the click listener. The
                // listener hands a factory for the photo-selection screen to
                // UIController.setGoingForward.
                val args = Bundle()
                args.putParcelable("casestate", caseState)
                view.setOnClickListener {
                    val ui = UIController.getInstance(mContext)
                    ui.setGoingForward { UIS_MobileCasePhotoselection(ui, args) }
                }
            }
        }
    }

    override fun getItemCount(): Int {
        // There is one tile per variant, and each position indexes the variants list directly.
        return mStateCategory.variants.size
    }

    protected open fun onError(th: Throwable) {
        // Does nothing by default; subclasses may handle image load errors.
    }
}
