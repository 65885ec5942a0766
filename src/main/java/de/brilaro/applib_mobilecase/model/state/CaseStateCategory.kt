/*
 * Models the category step of case creation: one entry per supported article category for a
 * device, holding display resources, the product's model and supplier, and the variants that may
 * be chosen. getDeviceCategories fetches the device's products by marketing name and turns each
 * into a category through createCategoryByProduct, with CaseData deciding which categories and
 * variants are allowed. It then filters, de-duplicates and orders the result. Instances are
 * Parcelable and compare by value.
 */
package de.brilaro.applib_mobilecase.model.state

import android.content.Context
import android.os.Parcelable
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import de.brilaro.applib_mobilecase.WCIFactory
import de.brilaro.applib_mobilecase.model.CaseData
import de.brilaro.applib_mobilecase.model.getSupportedCategory
import de.brilaro.applib_mobilecase.model.getVariant
import de.brilaro.applib_mobilecase.model.getVariantType
import de.brilaro.cewe.applib.core.AbsApplicationCewe
import de.brilaro.cewe.applib.core.ui.model.UtilProductInfo
import de.brilaro.cewe.resources.ArticleCategory
import de.brilaro.cewe.wci.Product
import de.brilaro.core.concurrent.Interrupt
import kotlinx.parcelize.Parcelize

@Parcelize
class CaseStateCategory(
    val deviceMarketingName: String,
    val articleId: Int,
    @StringRes
    val title: Int,
    @StringRes
    val subtitle: Int,
    @StringRes
    val infoText: Int,
    @DrawableRes
    val image: Int,
    val articleCategory: ArticleCategory,
    val model: String,
    val supplier: String,
    val variants: List<Variant>
) : CaseState, Parcelable {
    /**
     * Fetches every article in this category through the application's article provider and lets
     * UtilProductInfo pick the lowest price, which comes back as a display string.
     * Interrupt.check() runs before the query and again before the price computation.
     */
    fun getLowestPrice(context: Context): String {
        val articleProvider = AbsApplicationCewe.getCeweResources(context).articleProvider
        Interrupt.check()
        val productInfo = articleProvider.getArticlesByCategories(articleCategory)
        Interrupt.check()
        return UtilProductInfo.getLowestPrice(productInfo, articleProvider, context, false, false)
    }


    /**
     * One selectable variant of a product. imageId stays null for variants that CaseData does not
     * list, and createCategoryByProduct keeps those only outside the Live server mode.
     */
    @Parcelize
    class Variant(
        val productCode: String,
        val typeName: String,
        val version: String,
        @DrawableRes val imageId: Int? = null
    ) : Parcelable {

        /**
         * Compares all four fields, so two variants that differ only in their image are not equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Variant) return false

            if (productCode != other.productCode) return false
            if (typeName != other.typeName) return false
            if (version != other.version) return false
            if (imageId != other.imageId) return false

            return true
        }

        /**
         * Combines the field hashes with the multiplier 31, in the same field order as equals. A
         * null imageId adds 0.
         */
        override fun hashCode(): Int {
            var result = productCode.hashCode()
            result = 31 * result + typeName.hashCode()
            result = 31 * result + version.hashCode()
            result = 31 * result + (imageId?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "Variant(productCode=$productCode, typeName=$typeName, version=$version, imageId=$imageId)"
        }
    }

    /**
     * Value equality over every constructor field. The variants lists are compared element by
     * element, in order, using Variant.equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CaseStateCategory) return false

        if (deviceMarketingName != other.deviceMarketingName) return false
        if (articleId != other.articleId) return false
        if (title != other.title) return false
        if (subtitle != other.subtitle) return false
        if (infoText != other.infoText) return false
        if (image != other.image) return false
        if (articleCategory != other.articleCategory) return false
        if (model != other.model) return false
        if (supplier != other.supplier) return false
        if (variants != other.variants) return false

        return true
    }

    /**
     * Hashes the same fields as equals, so equal objects always hash equally. The Int resource ids
     * are added directly.
     */
    override fun hashCode(): Int {
        var result = deviceMarketingName.hashCode()
        result = 31 * result + articleId
        result = 31 * result + title
        result = 31 * result + subtitle
        result = 31 * result + infoText
        result = 31 * result + image
        result = 31 * result + articleCategory.hashCode()
        result = 31 * result + model.hashCode()
        result = 31 * result + supplier.hashCode()
        result = 31 * result + variants.hashCode()
        return result
    }

    override fun toString(): String {
        return "CaseStateCategory(deviceMarketingName=$deviceMarketingName, articleId=$articleId, title=$title, subtitle=$subtitle, infoText=$infoText, image=$image, articleCategory=$articleCategory, model=$model, supplier=$supplier, variants=$variants)"
    }

    companion object {
        /**
         * Builds a category from one product, or returns null when CaseData has no supported
         * category for the product id.
         */
        private fun createCategoryByProduct(
            context: Context,
            product: Product,
            marketingName: String
        ): CaseStateCategory? {
            // Any server mode other than Live counts as pre-production, and only then are variants
            // unknown to CaseData admitted.
            val isPreProduction =
                AbsApplicationCewe.getServerMode(context) != AbsApplicationCewe.ServerMode.Live

            val supportedCategory = CaseData.getSupportedCategory(context, product.productId) ?: return null
            // A product variant passes only if getVariantType yields a type. A variant missing
            // from CaseData then survives on a non-Live server without an image and is dropped on
            // Live. A listed variant survives only if it is marked supported, and it takes its
            // image from CaseData. Among survivors sharing a typeName, the largest productCode is
            // picked by String comparison, so "B2" wins over "A9".
            val variants = product.variants
                .mapNotNull { wciVariant ->
                    val variantType = wciVariant.getVariantType() ?: return@mapNotNull null
                    val caseDataVariant = supportedCategory.getVariant(wciVariant.variant)

                    val variant: Variant = if (caseDataVariant == null) {
                        if (isPreProduction) {
                            Variant(
                                productCode = wciVariant.productCode,
                                typeName = wciVariant.variant,
                                version = wciVariant.version
                            )
                        } else return@mapNotNull null
                    } else if (caseDataVariant.isSupported) {
                        Variant(
                            productCode = wciVariant.productCode,
                            typeName = wciVariant.variant,
                            version = wciVariant.version,
                            imageId = caseDataVariant.image
                        )
                    } else return@mapNotNull null

                    variant
                }
                // If there are multiple variants with the same variant type, keep only the one with the highest product code
                .groupBy { it.typeName }
                .mapNotNull { (_, variantsOfSameType) -> variantsOfSameType.maxByOrNull { it.productCode } }

            // subTitle and infoText are asserted non-null. A supported category lacking either
            // makes this throw NullPointerException instead of returning null.
            return CaseStateCategory(
                deviceMarketingName = marketingName,
                articleId = product.productId,
                title = supportedCategory.title,
                subtitle = supportedCategory.subTitle!!,
                infoText = supportedCategory.infoText!!,
                image = supportedCategory.image,
                articleCategory = supportedCategory.articleCategory,
                model = product.model,
                supplier = product.vendor,
                variants = variants,
            )
        }

        @JvmStatic
        fun getDeviceCategories(
            context: Context,
            marketingName: String
        ): List<CaseStateCategory> {
            val wci = WCIFactory.createWCI(context)
            val products = wci.getProducts(marketingName)
            // A category's position in CaseData.categories is the sort key below. A category
            // absent from that list gets index -1 and sorts first.
            val categoryOrder = CaseData.categories.map { it.articleCategory }

            // distinctBy keeps the first product in the order the WCI returned them. sortedBy is
            // stable, so entries with equal keys also keep that order.
            return products
                .mapNotNull { createCategoryByProduct(context, it, marketingName) }
                // Remove categories that have no variants at all
                .filter { category -> category.variants.isNotEmpty() }
                // Keep only one product per article category
                .distinctBy { it.articleCategory }
                // Sort like they are sorted in CaseData
                .sortedBy { categoryOrder.indexOf(it.articleCategory) }
        }
    }
}
