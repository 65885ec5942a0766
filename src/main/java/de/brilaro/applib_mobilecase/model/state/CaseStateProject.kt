/*
 * Defines the project step of case creation as an abstract Parcelable state. Subclasses supply the
 * article id, device name, variant type and image ids. From these, the base class derives the
 * article category, the CaseData category, the price and the display texts. Each helper recomputes
 * its value through the article provider or the string resources on every call.
 */
package de.brilaro.applib_mobilecase.model.state

import android.content.Context
import android.os.Parcelable
import de.brilaro.applib_mobilecase.R
import de.brilaro.applib_mobilecase.model.CaseData
import de.brilaro.cewe.applib.core.AbsApplicationCewe
import de.brilaro.cewe.applib.core.ui.model.UtilProductInfo
import de.brilaro.cewe.resources.ArticleCategory
import de.brilaro.cewe.xtci.EntityNotFoundException
import std.datasource.abstractions.dao.Id

abstract class CaseStateProject : CaseState, Parcelable {
    abstract fun getOrCreateProject(context: Context): CaseStateProjectExisting

    abstract fun getDeviceMarketingName(context: Context): String

    abstract fun getArticleId(context: Context): Int

    abstract fun getVariantType(context: Context): CaseData.VariantType

    abstract fun getImages(context: Context): List<Id>

    @Throws(java.io.IOException::class)
    abstract fun setImages(context: Context, images: List<Id>)

    /**
     * Picks the first category of the article that is not MobileCase but shares the upper 16 bits
     * of its id with MobileCase. For example, ids 0x20001 and 0x2FFFF both shift to 2. If nothing
     * matches, this throws NoSuchElementException, and an EntityNotFoundException is rethrown as a
     * RuntimeException.
     */
    fun getArticleCategory(context: Context): ArticleCategory = try {
        val articleProvider = AbsApplicationCewe.getCeweResources(context).articleProvider

        val allArticleCategories = articleProvider.getArticleCategories(getArticleId(context))
        allArticleCategories.first { articleCategory ->
            articleCategory != ArticleCategory.MobileCase && (articleCategory.id shr 16) == (ArticleCategory.MobileCase.id shr 16)
        }
    } catch (e: EntityNotFoundException) {
        throw RuntimeException(e)
    }

    /**
     * Throws NoSuchElementException when the resolved article category has no entry in
     * CaseData.categories.
     */
    fun getCaseDataCategory(context: Context): CaseData.Category {
        val articleCategory = getArticleCategory(context)

        return CaseData.categories.first { it.articleCategory == articleCategory }
    }

    fun getPrice(context: Context): String {
        val articleProvider = AbsApplicationCewe.getCeweResources(context).articleProvider
        return UtilProductInfo.getPrice(
            getArticleId(context),
            false,
            context,
            articleProvider,
            false
        )
    }

    fun getForDeviceSubtitle(context: Context): String {
        return context.getString(R.string.mc_case_for, getDeviceMarketingName(context))
    }

    private fun getCategoryTitle(context: Context): String =
        context.getString(getCaseDataCategory(context).title)

    private fun getVariantTitle(context: Context): String =
        context.getString(getVariantType(context).titlePart)

    /**
     * Joins the category and variant titles with one space, so titles "A" and "B" give "A B".
     */
    fun getCombinedCategoryVariantTitle(context: Context): String {
        val categoryTitle = getCategoryTitle(context)
        val variantTitle = getVariantTitle(context)

        return "$categoryTitle $variantTitle"
    }

    /**
     * Appends the device subtitle, so the result reads category title, variant title, then the
     * formatted mc_case_for string, separated by single spaces.
     */
    fun getDescription(context: Context): String {
        return "${getCombinedCategoryVariantTitle(context)} ${getForDeviceSubtitle(context)}"
    }
}
