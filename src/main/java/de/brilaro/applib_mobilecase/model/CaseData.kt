/*
 * Holds a fixed, in-memory catalogue of the mobile case categories offered by the app, each tied
 * to string and drawable resources. A Category pairs an ArticleCategory with a title, an optional
 * subtitle and info text, a preview image and its list of Variant entries. Each Variant wraps a
 * VariantType. UtilCaseData matches those enum names as plain text against product variant names.
 */
package de.brilaro.applib_mobilecase.model

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import de.brilaro.applib_mobilecase.R
import de.brilaro.cewe.resources.ArticleCategory

object CaseData {

    /**
     * titlePart holds a string resource id for the variant's name. The constant names are matched
     * exactly and case-sensitively, by valueOf in getVariantType and by name in getVariant, so
     * renaming or recasing a constant makes product variants with the old name resolve to null.
     */
    enum class VariantType(val titlePart: Int) {
        bamboo(R.string.mc_variant_bamboo),
        walnut(R.string.mc_variant_walnut),
        black(R.string.mc_variant_black),
        white(R.string.mc_variant_white),
        caramel(R.string.mc_variant_caramel),
        transparent(R.string.mc_variant_transparent),
        anthracite(R.string.mc_variant_anthracite),
        brown(R.string.mc_variant_brown),
        gold(R.string.mc_variant_gold),
        rosegold(R.string.mc_variant_rosegold),
        glossy(R.string.mc_variant_glossy),
        mat(R.string.mc_variant_mat),
    }

    /**
     * A null image means the variant has no detail drawable. isSupported defaults to true when
     * omitted.
     */
    data class Variant(
        val type: VariantType,
        @DrawableRes val image: Int? = null,
        val isSupported: Boolean = true
    )

    /**
     * isSupported is the flag getSupportedArticleCategories filters on. Setting it to false drops
     * the category, and every article that matches only that category, from the supported results.
     */
    data class Category(
        val articleCategory: ArticleCategory,
        @StringRes val title: Int,
        @StringRes val subTitle: Int? = null,
        @StringRes val infoText: Int? = null,
        @DrawableRes val image: Int,
        val variants: List<Variant>,
        val isSupported: Boolean = true
    )

    /**
     * All five entries keep the default isSupported = true, and each articleCategory appears once,
     * so categories.find in getSupportedCategory can match at most one entry. Variants keep list
     * order, and getVariant returns the first one whose name matches. For example, "mat" in the
     * tough category yields its second entry.
     */
    val categories = listOf(
        Category(
            articleCategory = ArticleCategory.PremiumMobileCase,
            title = R.string.mc_case_premium,
            subTitle = R.string.mc_case_premium_subheadline,
            infoText = R.string.mc_case_premium_info,
            image = R.drawable.prod_case_premium_01,
            variants = listOf(
                Variant(VariantType.glossy, R.drawable.prod_case_premium_detail_white_01),
                Variant(VariantType.mat, R.drawable.prod_case_premium_detail_white_matte_01)
            )
        ),
        Category(
            articleCategory = ArticleCategory.SiliconMobileCase,
            title = R.string.mc_case_silicon,
            subTitle = R.string.mc_case_silicon_subheadline,
            infoText = R.string.mc_case_silicon_info,
            image = R.drawable.prod_case_silicone_01,
            variants = listOf(
                Variant(VariantType.white, R.drawable.prod_case_silicone_detail_white_01),
                Variant(VariantType.transparent, R.drawable.prod_case_silicone_detail_black_01),
                Variant(VariantType.gold, R.drawable.prod_case_silicone_detail_creme_01),
                Variant(VariantType.rosegold, R.drawable.prod_case_silicone_detail_pink_01),
                Variant(VariantType.black, R.drawable.prod_case_silicone_detail_black_matte_01),
            )
        ),
        Category(
            articleCategory = ArticleCategory.HardMobileCase,
            title = R.string.mc_case_hard,
            subTitle = R.string.mc_case_hard_subheadline,
            infoText = R.string.mc_case_hard_info,
            image = R.drawable.prod_case_hard_01,
            variants = listOf(
                Variant(VariantType.transparent, R.drawable.prod_case_hard_detail_black_01),
                Variant(VariantType.black, R.drawable.prod_case_hard_detail_black_matte_01),
                Variant(VariantType.white, R.drawable.prod_case_hard_detail_white_01)
            )
        ),
        Category(
            articleCategory = ArticleCategory.ToughMobileCase,
            title = R.string.mc_case_tough,
            subTitle = R.string.mc_case_tough_subheadline,
            infoText = R.string.mc_case_tough_info,
            image = R.drawable.prod_case_tough_01,
            variants = listOf(
                Variant(VariantType.glossy, R.drawable.prod_case_tough_detail_black_01),
                Variant(VariantType.mat, R.drawable.prod_case_tough_detail_black_matte_01),
            )
        ),
        Category(
            articleCategory = ArticleCategory.SleeveBagMobileCase,
            title = R.string.mc_case_sleeve,
            subTitle = R.string.mc_case_sleeve_subheadline,
            infoText = R.string.mc_case_sleeve_info,
            image = R.drawable.prod_case_sleeve_bag_01,
            variants = listOf(
                Variant(VariantType.black, R.drawable.prod_case_sleeve_bag_detail_black_01),
                Variant(VariantType.white, R.drawable.prod_case_sleeve_bag_detail_white_01),
                Variant(VariantType.caramel, R.drawable.prod_case_sleeve_bag_detail_brown_01),
            )
        ),
    )

}
