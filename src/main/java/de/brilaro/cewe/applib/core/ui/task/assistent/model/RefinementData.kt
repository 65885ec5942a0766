/*
 * Holds one photobook cover refinement choice and maps it to the images, translated title and
 * optional surcharge label the UI shows for it. The two drawable lookups differ only in using the
 * editor variants.
 */
package de.brilaro.cewe.applib.core.ui.task.assistent.model

import android.content.Context
import androidx.annotation.DrawableRes
import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.ui.model.UtilProductInfo
import de.brilaro.cewe.wdyppm.v1.RefinementType

class RefinementData(
        val refinementType: RefinementType,
        val addOnId: Int,
        val priceText: String?,
) {
    @DrawableRes
    fun getDrawableRes(): Int {
        // Because this when is used as an expression, it must cover every RefinementType, so a new
        // type fails to compile here and in getDrawableEditorRes until it has an image.
        return when (refinementType) {
            RefinementType.GOLD_FOIL -> R.drawable.photobook_hardcover_fx_gold
            RefinementType.SILVER_FOIL -> R.drawable.photobook_hardcover_fx_silver
            RefinementType.ROSE_FOIL -> R.drawable.photobook_hardcover_fx_rose
            RefinementType.DIGITAL_EMBOSSING -> R.drawable.photobook_hardcover_fx_gloss
            RefinementType.NONE -> R.drawable.photobook_hardcover_no_fx
        }
    }

    @DrawableRes
    fun getDrawableEditorRes(): Int {
        return when (refinementType) {
            RefinementType.GOLD_FOIL -> R.drawable.editor_photobook_hardcover_fx_gold
            RefinementType.SILVER_FOIL -> R.drawable.editor_photobook_hardcover_fx_silver
            RefinementType.ROSE_FOIL -> R.drawable.editor_photobook_hardcover_fx_rose
            RefinementType.DIGITAL_EMBOSSING -> R.drawable.editor_photobook_hardcover_fx_gloss
            RefinementType.NONE -> R.drawable.editor_photobook_hardcover_no_fx
        }
    }

    fun getTitle(context: Context): String {
        return UtilProductInfo.getTranslatedNameForRefinement(context, refinementType)
    }

    /**
     * Returns null for a null or empty priceText so the caller can hide the label; otherwise the
     * localized plus_for_price text and the price are joined by one space.
     */
    fun getPlusPriceText(context: Context): String? {
        if (priceText.isNullOrEmpty()) {
            return null
        }

        return "${context.getString(R.string.plus_for_price)} $priceText"
    }
}
