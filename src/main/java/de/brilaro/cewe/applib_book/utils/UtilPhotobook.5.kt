package de.brilaro.cewe.applib_book.utils

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import de.brilaro.android.core.ui.dialogs.Dlg
import de.brilaro.cewe.applib.book.R
import de.brilaro.cewe.applib.core.dlc.UtilDependencies
import de.brilaro.cewe.applib.core.ui.UIController
import de.brilaro.cewe.applib.core.ui.task.developercfg.ViewManagementConsole
import de.brilaro.cewe.book.CWProjectBook
import de.brilaro.cewe.book.ProjectDocumentBook
import de.brilaro.cewe.resources.ArticleCategory
import de.brilaro.cewe.resources.ArticleCover
import de.brilaro.cewe.resources.ArticlePaper
import de.brilaro.core.concurrent.Interrupt
import java.io.ByteArrayOutputStream
import java.io.FileOutputStream

import std.Optional
import std.Result
import std.datasource.DS
import std.datasource.DSErr
import std.datasource.DTO
import std.datasource.abstractions.dao.Snapshot
import std.datasource.abstractions.ds.DSQuery
import std.datasource.cts.queries.Queries
import std.datasource.cts.queries.QueryTransactionTags

object UtilPhotobook {

   
   @JvmStatic
   fun setupManagementConsole() {
      // Calling this again replaces the hook rather than adding a second one, so repeated setup is
      // harmless.
      ViewManagementConsole.sStylesTest = { controller, cheat ->
         stylesTest(controller, cheat)
      }
   }
   
   private fun runStylesTest(
       controller: UIController<*>,
       styleID: Int?,
       whiteStyles: Boolean,
       liveStyles: Boolean,
       newStyles: Boolean
   ) {
      try {
         // This runs before either branch, so both the single-style and the all-styles test start
         // with the downloadable resources cleared.
         UtilDependencies.clearDownloadableResources(controller.getContext())
         if (styleID != null) {
            // Opening the output stream can fail here, and that failure is rethrown by the
            // Throwable handler below unless its trace contains an interrupt.
            testDesignStyles(
                controller, sDesignStyleTestBooks,
                FileOutputStream("/sdcard/test-style-" + styleID.toString()), styleID.toString()
            )
         } else {
            testAllStyles(controller, whiteStyles, liveStyles, newStyles)
         }
      } catch (e: InterruptedException) {
         // This clause must stay ahead of the Throwable clause, because a catch for Throwable
         // first would also take InterruptedException.
         return
      } catch (e: Throwable) {
         // a cancelled test run ends quietly, anything else is passed on
         if (Interrupt.traceContainsInterrupt(e))
            return
         throw e
      }
   }
   
   private fun showStylesOutput(uiController: UIController<*>, outputContent: ByteArrayOutputStream) {
      // This decodes with the platform default charset, so the output must have been written in
      // that same charset to display correctly.
      val content = String(outputContent.toByteArray())
      Dlg.showMessage(
          uiController.getContext(),
          content
      ).show()
   }
   
   private val sDesignStyleTestBooks =
      intArrayOf(8581, 9221, 9141)
   
   @JvmStatic
   fun getResIdSizeDescription(category: ArticleCategory): Int {
      return when (category) {
         ArticleCategory.A6Across -> R.string.st_tile_subtitle_mini
         ArticleCategory.XlQuadratic -> R.string.st_tile_subtitle_xl
         ArticleCategory.A5Across -> R.string.st_tile_subtitle_panorama_compact
         ArticleCategory.A4Across -> R.string.st_tile_subtitle_panorama_large
         ArticleCategory.A4Quadratic -> R.string.st_tile_subtitle_quadratic
         ArticleCategory.A4 -> R.string.st_tile_subtitle_large
         else -> R.string.todo_placeholder
      }
   }
   
   @JvmStatic
   fun getResIdCoverDescription(cover: ArticleCover): Int {
      return R.string.todo_placeholder
   }
   
   @JvmStatic
   fun getResIdPaperDescription(paper: ArticlePaper): Int {
      return when (paper) {
         // These three papers count as layflat. getResIdPaperHeader uses the same grouping, so
         // change both together or the section header and the description will disagree.
         ArticlePaper.BookPhotopaperMatt, ArticlePaper.BookPhotopaperGlossy, ArticlePaper.PhotoPaperPremiumMatt -> R.string.book_configurator_paper_layflat_binding
         else -> R.string.book_configurator_paper_classic_binding
      }
   }
   
   @JvmStatic
   fun getResIdPaperHeader(paper: ArticlePaper): Int {
      return when (paper) {
         // This list must match the layflat group in getResIdPaperDescription.
         ArticlePaper.BookPhotopaperMatt, ArticlePaper.BookPhotopaperGlossy, ArticlePaper.PhotoPaperPremiumMatt -> R.string.book_configurator_paper_section_layflat_binding
         else -> R.string.book_configurator_paper_section_classic_binding
      }
   }
   
   @StringRes
   @JvmStatic
   fun getSizeNameResId(category: ArticleCategory): Int {
      return when (category) {
         ArticleCategory.A6Across -> R.string.st_tile_title_mini
         ArticleCategory.XlQuadratic -> R.string.st_tile_title_xl
         ArticleCategory.A5Across -> R.string.st_tile_title_panorama_compact
         ArticleCategory.A4Across -> R.string.st_tile_title_panorama_large
         ArticleCategory.A4Quadratic -> R.string.st_tile_title_quadratic
         ArticleCategory.A4 -> R.string.st_tile_title_large
         else -> R.string.todo_placeholder
      }
   }
   
   @StringRes
   @JvmStatic
   fun getCoverNameResId(cover: ArticleCover): Int {
      return when (cover) {
         ArticleCover.Hard -> R.string.as_cover_hard
         ArticleCover.Soft -> R.string.as_cover_soft
         ArticleCover.Booklet -> R.string.as_cover_booklet
         else -> R.string.as_choose_cover
      }
   }
   
   @StringRes
   @JvmStatic
   fun getPaperNameResId(paper: ArticlePaper): Int {
      return when (paper) {
         ArticlePaper.BookPhotopaperMatt -> R.string.as_paper_photopaper
         ArticlePaper.BookPhotopaperGlossy -> R.string.as_paper_photopaper_glossy
         ArticlePaper.BookPrintMatt -> R.string.as_paper_print
         ArticlePaper.BookPrintGlossy -> R.string.as_paper_print_glossy
         ArticlePaper.BookPrintPremiumMatt -> R.string.as_paper_print_premium
         ArticlePaper.PhotoPaperPremiumMatt -> R.string.as_paper_photopaper_premium_matte
         else -> R.string.as_choose_paper
      }
   }
   
   /**
    * Returns a drawable image resource ID for the given book size and cover combination
    */
   @DrawableRes
   @JvmStatic
   fun getSizeDrawableResId(category: ArticleCategory, cover: ArticleCover): Int {
      // A cover and size pair with no drawable falls through to the placeholder. For example, Hard
      // with A6Across returns the placeholder because the hardcover mapping has no mini entry.
      return when (cover) {
         ArticleCover.Hard -> getCoverDrawableHardcover(category)
         ArticleCover.Soft -> getCoverDrawableSoftcover(category)
         ArticleCover.Booklet -> getCoverDrawableBooklet(category)
         else -> R.drawable.placedholder_image
      }
   }
   
   /**
    * Returns a drawable image resource ID for the given cover
    */
   @DrawableRes
   @JvmStatic
   fun getCoverDrawableResId(cover: ArticleCover): Int {
      return when (cover) {
         ArticleCover.Booklet -> R.drawable.bind_photobook_booklet
         ArticleCover.Hard -> R.drawable.bind_photobook_hard
         ArticleCover.Soft -> R.drawable.bind_photobook_soft
         else -> R.drawable.placedholder_image
      }
   }
   
   /**
    * Returns a drawable image resource ID for the given hardcover size
    */
   @DrawableRes
   @JvmStatic
   fun getCoverDrawableHardcover(size: ArticleCategory): Int {
      // A6Across has no hardcover image and returns the placeholder.
      return when (size) {
         ArticleCategory.XlQuadratic -> R.drawable.photobook_xl_hard
         ArticleCategory.A5Across -> R.drawable.photobook_compact_landscape_hard
         ArticleCategory.A4Across -> R.drawable.photobook_large_landscape_hard
         ArticleCategory.A4Quadratic -> R.drawable.photobook_square_hard
         ArticleCategory.A4 -> R.drawable.photobook_large_portrait_hard
         else -> R.drawable.placedholder_image
      }
   }
   
   /**
    * Returns a drawable image resource ID for the given softcover size
    */
   @DrawableRes
   @JvmStatic
   fun getCoverDrawableSoftcover(size: ArticleCategory): Int {
      // XlQuadratic has no softcover image and returns the placeholder.
      return when (size) {
         ArticleCategory.A6Across -> R.drawable.photobook_mini_soft
         ArticleCategory.A5Across -> R.drawable.photobook_compact_landscape_soft
         ArticleCategory.A4Across -> R.drawable.photobook_large_landscape_soft
         ArticleCategory.A4Quadratic -> R.drawable.photobook_square_soft
         ArticleCategory.A4 -> R.drawable.photobook_large_portrait_soft
         else -> R.drawable.placedholder_image
      }
   }
   
   /**
    * Returns a drawable image resource ID for the given booklet size
    */
   @DrawableRes
   @JvmStatic
   fun getCoverDrawableBooklet(size: ArticleCategory): Int {
      // Only A5Across and A4 have booklet images. Every other size returns the placeholder.
      return when (size) {
         ArticleCategory.A5Across -> R.drawable.photobook_compact_landscape_booklet
         ArticleCategory.A4 -> R.drawable.photobook_large_portrait_booklet
         else -> R.drawable.placedholder_image
      }
   }
   
   /**
    * Returns a drawable image resource ID for the given paper
    */
   @DrawableRes
   @JvmStatic
   fun getPaperDrawableResId(paper: ArticlePaper): Int {
      return when (paper) {
         ArticlePaper.BookPhotopaperGlossy -> R.drawable.paper_photobook_photopaper_glossy
         ArticlePaper.BookPhotopaperMatt -> R.drawable.paper_photobook_photopaper_matte
         ArticlePaper.BookPrintPremiumMatt -> R.drawable.paper_photobook_digital_premium_matte
         ArticlePaper.BookPrintGlossy -> R.drawable.paper_photobook_digital_high_gloss_finish
         ArticlePaper.BookPrintMatt -> R.drawable.paper_photobook_digital_matte
         ArticlePaper.PhotoPaperPremiumMatt -> R.drawable.paper_photobook_photopaper_premium_matte
         else -> R.drawable.placedholder_image
      }
   }
   
   /**
    * Returns the number of user editable pages of the given document
    */
   @JvmStatic
   fun getPhotobookPageCount(document: ProjectDocumentBook): Int {
      return document.numberOfUserEditablePages
   }
   
   /**
    * The result is empty when no project passes validation. A failed tag query throws instead of
    * returning empty.
    */
   private fun getLatestSnapshot(project: CWProjectBook): Optional<Snapshot> {
      val tags: Result<List<DTO>, DSErr> = DS.list(
         project.data,
         Queries.getMaster(QueryTransactionTags::class.java)
            .create(DSQuery.ProjectionBuilder.all())
      ).logErr()
      // The error is logged by logErr before this throw, so the exception text does not repeat the
      // cause.
      if (tags.hasErr()) throw RuntimeException("failed to get tags for project")
      
      // Each `!!` throws a NullPointerException if a tag has no joined project, no beforeUpdate
      // state, or no beforeUpdate timestamp. One such tag aborts the whole lookup instead of being
      // skipped.
      val candidates = tags.get().asSequence()
         .map { it.join(CWProjectBook::class.java, "projectId")!!.get() }
         .map { it.beforeUpdate()!!.load() }
         .filter { it.photobookValidation().isValid }
         .map { it.beforeUpdateTimestamp()!!.snapshot }
         .sortedBy { it.created }
         .toList()
      
      // The sort is ascending by created, so first() is the candidate with the smallest created
      // value. Two candidates with equal values keep their tag order, because sortedBy is stable.
      return if (candidates.isEmpty()) Optional.none<Snapshot>() else Optional.some(
         candidates.first()
      )
   }
}
