/*
 * Extension helpers link the CaseData catalogue to product and article data. They resolve a
 * product variant string to a VariantType, find a variant inside a category and filter articles
 * down to those whose categories overlap the supported case categories. getSupportedArticles
 * returns an empty list while mobile cases are disabled in the photoworld configuration.
 */
package de.brilaro.applib_mobilecase.model

import android.content.Context
import de.brilaro.cewe.applib.core.AbsApplicationCewe
import de.brilaro.cewe.applib.core.modules.CWMConfiguration
import de.brilaro.cewe.applib.core.utils.UtilArticles
import de.brilaro.cewe.resources.ArticleCategory
import de.brilaro.cewe.wci.Product

/**
 * valueOf throws for unknown names, and any throwable is turned into null. For example, "Gold"
 * gives null, while "gold" gives VariantType.gold.
 */
fun Product.Variant.getVariantType(): CaseData.VariantType? {
    return try {
        CaseData.VariantType.valueOf(variant)
    } catch (e: Throwable) {
        null
    }
}

fun CaseData.Category.getVariant(variantTypeName: String): CaseData.Variant? {
    return variants.find { it.type.name == variantTypeName }
}

private fun CaseData.getSupportedArticleCategories(): List<ArticleCategory> {
    return categories
        .filter { it.isSupported }
        .map { it.articleCategory }
}

/**
 * intersect keeps the order of the article's own categories, so the first supported one wins. If
 * none overlap, intersection is null and find returns null.
 */
fun CaseData.getSupportedCategory(context: Context, articleId: Int): CaseData.Category? {
    val supportedArticleCategories = getSupportedArticleCategories()
    val articleCategories = UtilArticles.getArticleCategories(context, articleId)
    val intersection = articleCategories.intersect(supportedArticleCategories).firstOrNull()

    return categories.find { it.articleCategory == intersection  }
}

fun CaseData.getSupportedArticles(context: Context): List<Int> {
    val cm = AbsApplicationCewe.getInstance(context).getCEWEModuleManager().getModule(CWMConfiguration::class.java) as CWMConfiguration

    if(!cm.getPhotoworldConfiguration().isMobileCasesEnabled()){
        return emptyList()
    }

    val supportedArticleCategories = getSupportedArticleCategories()

    // An article from the MobileCase category is kept when at least one of its categories is
    // supported.
    return UtilArticles.getArticles(context, ArticleCategory.MobileCase).filter {
        val articleCategories = UtilArticles.getArticleCategories(context, it)
        articleCategories.intersect(supportedArticleCategories).isNotEmpty()
    }
}
