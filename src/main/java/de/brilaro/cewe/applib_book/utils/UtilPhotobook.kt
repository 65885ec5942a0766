package de.brilaro.cewe.applib_book.utils

import android.content.Context
import de.brilaro.android.core.ui.dialogs.WaitingDialog
import de.brilaro.cewe.applib.core.AbsApplicationCewe
import de.brilaro.cewe.applib.core.modules.CWMResources
import de.brilaro.cewe.applib.core.modules.ServicePrefetchDLC
import de.brilaro.cewe.applib.core.ui.UIController
import de.brilaro.cewe.applib_book.assistent.config.SelectionDataInfo
import de.brilaro.cewe.resources.EntityNotFoundException
import de.brilaro.cewe.resources.designstyle.V2.util.UtilDownload
import de.brilaro.cewe.resources.dlp.DLCManager
import de.brilaro.cewe.wdyppm.v1.PlaneType
import org.slf4j.LoggerFactory

object UtilPhotobook {

    private val sDesignStyleTestBooks = intArrayOf(8581, 9221, 9141)
    private val sTestPlanes = arrayOf(PlaneType.LeftPageBleed, PlaneType.RightPageBleed)


    @JvmStatic
    fun stylesTest(controller: UIController<*>, cheat: String) {
        // Only the text after the last-known "styles.test" marker counts; "white", "live" and
        // "new" select modes, and a purely numeric suffix becomes ticketNo, otherwise null.
        val ss = cheat.trim { it <= ' ' }.substringAfter("styles.test")
        val isWhite = ss == "white"
        val isLive = ss == "live"
        val isNew = ss == "new"
        val ticketNo = ss.toIntOrNull()


        // The test runs behind a waiting dialog rather than directly on the caller's thread.
        WaitingDialog.forRunnable(controller.context, true, null) {
            runStylesTest(controller, ticketNo, isWhite, isLive, isNew)
        }
    }

    @JvmStatic
    @Throws(InterruptedException::class, DLCManager.DLCManagerException::class)
    fun downloadRequirements(ctrl: UIController<*>, designStyleId: String) {
        val cwmResources = ctrl.cewe.getModule(CWMResources::class.java)
        val factory = cwmResources.factory
        val designStyleV2 = factory.dlcManager.getDesignStyle(designStyleId)
        // Preview failures are logged and swallowed so the style dependencies are still
        // downloaded; failures from getDesignStyle or downloadStyleDependencies still propagate.
        try {
            factory.dlcManager.ensureDesignStylePreviews(designStyleId)
        } catch (e: DLCManager.DLCManagerException) {
            LoggerFactory.getLogger(ServicePrefetchDLC::class.java).error("Could not ensure previews", e)
        } catch (e: InterruptedException) {
            LoggerFactory.getLogger(ServicePrefetchDLC::class.java).error("Could not ensure previews", e)
        }
        UtilDownload.downloadStyleDependencies(factory.dlcManager, designStyleV2, 4)
    }

    /**
     * Returns one entry for each cover of the product's category. Covers that are not available for the
     * current paper use the category's article and are marked as changing the paper.
     */
    @JvmStatic
    @Throws(EntityNotFoundException::class, InterruptedException::class)
    fun getCoverTypes(context: Context, product: ProductInfo): List<SelectionDataInfo> {
        val ceweResources = AbsApplicationCewe.getCeweResources(context)
        val articleProvider = ceweResources.articleProvider
        val allCovers = articleProvider.getCovers(product.articleCategory)
        val covers = articleProvider.getCovers(product.articleCategory, articleProvider.getPaper(product.articleId))
        // Sized to allCovers because the loop adds one entry per cover.
        val result: MutableList<SelectionDataInfo> = ArrayList(allCovers.size)

        // Every category cover yields exactly one entry, in the iteration order of allCovers; an
        // empty category gives an empty list.
        for (entry in allCovers.entries) {
            val articleId: Int?
            articleId = covers[entry.key]
            if (articleId != null) {
                result.add(getCoverDataInfo(context, product, articleId, false))
            } else {
                result.add(getCoverDataInfo(context, product, entry.value, true))
            }
        }

        return result
    }

}
