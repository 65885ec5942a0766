/*
 * Holds the product choices for a photobook (article, size category, cover, paper, project,
 * highlight flag and page count) and passes them between Android components as a Parcelable. A
 * config is built either from an article id, with category, paper and cover looked up through the
 * article provider, or from an existing InfoAssistent. applyToAssistent writes the values back
 * into an InfoAssistent and adjusts its refinement and page count to what the article allows.
 * writeToParcel and createFromParcel must keep the same field order.
 */
package de.brilaro.cewe.applib_book.assistent.config

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import de.brilaro.cewe.applib.core.AbsApplicationCewe
import de.brilaro.cewe.applib.core.ui.model.UtilProductInfo
import de.brilaro.cewe.applib.core.ui.task.assistent.model.InfoAssistent
import de.brilaro.cewe.resources.ArticleCategory
import de.brilaro.cewe.resources.ArticleCover
import de.brilaro.cewe.resources.ArticlePaper
import de.brilaro.cewe.wdyppm.v1.RefinementType
import de.brilaro.cewe.xtci.EntityNotFoundException
import java.util.NoSuchElementException

data class PhotobookConfig(
    val articleId: Int,
    val articleCategory: ArticleCategory,
    val articleCover: ArticleCover,
    val articlePaper: ArticlePaper,
    val projectId: String?,
    val hasProjectHighlight: Boolean,
    val numberOfPages: Int
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PhotobookConfig> =
            object : Parcelable.Creator<PhotobookConfig> {
                // Reads the fields in exactly the order writeToParcel writes them. The enums
                // arrive as their names, so valueOf throws on a name it does not know. Any
                // non-zero int becomes true for the highlight flag.
                override fun createFromParcel(parcel: Parcel): PhotobookConfig {
                    return PhotobookConfig(
                        parcel.readInt(),
                        ArticleCategory.valueOf(parcel.readString()!!),
                        ArticleCover.valueOf(parcel.readString()!!),
                        ArticlePaper.valueOf(parcel.readString()!!),
                        parcel.readString(),
                        parcel.readInt() != 0,
                        parcel.readInt()
                    )
                }

                override fun newArray(size: Int): Array<PhotobookConfig?> {
                    return arrayOfNulls(size)
                }
            }

        @JvmStatic
        @Throws(InterruptedException::class)
        fun fromArticleId(context: Context, articleId: Int): PhotobookConfig {
            val articleProvider = AbsApplicationCewe.getCeweResources(context).articleProvider
            // first throws NoSuchElementException when none of the article's categories passes
            // isPhotobookSizeCategory.
            val category =
                articleProvider.getArticleCategories(articleId).first { ArticleCategory.isPhotobookSizeCategory(it) }
            val paper = articleProvider.getPaper(articleId)
            val cover = articleProvider.getCover(articleId)
            // An article-only config starts with no project, no highlight and zero pages.
            return PhotobookConfig(
                articleId,
                category,
                articleCover = cover,
                articlePaper = paper,
                projectId = null,
                hasProjectHighlight = false,
                numberOfPages = 0
            )
        }

        @JvmStatic
        fun fromInfoAssistent(
            projectId: String?,
            infoAssistent: InfoAssistent
        ): PhotobookConfig {
            return PhotobookConfig(
                infoAssistent.idArticle,
                infoAssistent.category,
                infoAssistent.cover,
                infoAssistent.paper,
                projectId,
                infoAssistent.refinementId != 0,
                infoAssistent.getNumTotalPages()
            )
        }
    }

    override fun describeContents() = 0

    /**
     * Enums are written by name and the boolean as 1 or 0, matching the reads in CREATOR.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(articleId)
        dest.writeString(articleCategory.name)
        dest.writeString(articleCover.name)
        dest.writeString(articlePaper.name)
        dest.writeString(projectId)
        dest.writeInt(if (hasProjectHighlight) 1 else 0)
        dest.writeInt(numberOfPages)
    }

    /**
     * Applies this configuration to the given [infoAssistent]. [context] must be a valid context with valid application
     * instance. Does NOT persist the changes.
     */
    @Throws(EntityNotFoundException::class, InterruptedException::class)
    fun applyToAssistent(context: Context, infoAssistent: InfoAssistent) {
        val ceweResources = AbsApplicationCewe.getCeweResources(context)
        val articleProvider = ceweResources.articleProvider
        // Only the first category that passes isPhotobookSizeMetaCategory is used, because the
        // loop returns after handling it. The other categories are skipped by the continue.
        for (category in articleProvider.getArticleCategories(articleId)) {
            if (ArticleCategory.isPhotobookSizeMetaCategory(category)) {
                // Both the stored size category and the matching meta category are passed to the
                // assistant.
                infoAssistent.setCategory(articleCategory, category)
                infoAssistent.setIdArticle(articleId)
                infoAssistent.setCover(articleCover)
                infoAssistent.setPaper(articlePaper)
            } else {
                continue
            }
            // A soft cover always clears the refinement. Otherwise an existing refinement type is
            // kept only if the article offers the same type, and that offer's addOnId is used. If
            // the article does not offer it, the refinement is cleared. A null or NONE refinement
            // is left untouched.
            if (articleCover == ArticleCover.Soft) {
                infoAssistent.setRefinementType(RefinementType.NONE)
                infoAssistent.setRefinementId(0)
            } else if (infoAssistent.refinementType != null && infoAssistent.refinementType != RefinementType.NONE) {
                val requiredRefinement = infoAssistent.refinementType
                val matchingRefinement = UtilProductInfo.getAvailableRefinements(
                    context,
                    articleId
                ).firstOrNull { it.refinementType == requiredRefinement }
                if (matchingRefinement != null) {
                    infoAssistent.setRefinementType(matchingRefinement.refinementType)
                    infoAssistent.setRefinementId(matchingRefinement.addOnId)
                } else {
                    infoAssistent.setRefinementType(RefinementType.NONE)
                    infoAssistent.setRefinementId(0)
                }
            }
            val article = articleProvider.getArticleById(articleId)
            // This clamps the assistant's current page count, not numberOfPages. For example, with
            // minPages 24 and maxPages 96, a count of 120 becomes 96 and a count of 10 becomes 24.
            // coerceIn throws IllegalArgumentException if min exceeds max.
            infoAssistent.setNumTotalPages(infoAssistent.getNumTotalPages().coerceIn(
                article.minPages.toInt(),
                article.maxPages.toInt()
            ))
            return
        }
        // This is reached only when no category of the article is a photobook size meta category,
        // and nothing has been written to infoAssistent by then.
        throw NoSuchElementException("Collection contains no element matching the predicate.")
    }
}
