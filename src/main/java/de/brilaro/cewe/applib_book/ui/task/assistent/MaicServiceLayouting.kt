/*
 * Turns a set of photos into a photo book layout made of double pages. distributeIds loads media
 * for the given ids through MediaCollector, groups them into moments with MomentClusterer and tags
 * each media with its cluster id. distributeMedia instead takes the moment already attached to
 * each MaicMedia. Both paths end in distribute, which runs SmartPhotoDistributor under the page
 * constraints and converts each spread into a BookDistribution.DoublePage of datasource Ids. When
 * MAIC debug is on, distribute also writes its input and output as JSON files and shows a toast
 * naming the folder.
 */
package de.brilaro.cewe.applib_book.ui.task.assistent

import android.content.Context
import android.widget.Toast

import com.google.gson.Gson

import de.obberix.calvin.clustering.MomentClusterer
import de.obberix.calvin.layout.distribution.SmartPhotoDistributor
import de.obberix.calvin.layout.distribution.data.DistributionItem
import de.obberix.calvin.layout.distribution.data.PageConstraints
import de.brilaro.android.core.concurrent.main
import de.brilaro.cewe.applib.core.AbsApplicationCewe
import de.brilaro.cewe.applib.core.maic.service.MaicService
import de.brilaro.cewe.applib.core.maic.service.MediaCollector
import de.brilaro.cewe.applib.core.maic.service.model.MaicException
import de.brilaro.cewe.applib.core.maic.service.model.MaicMedia
import de.brilaro.cewe.book.distribution.BookDistribution

import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.io.PrintWriter

import std.datasource.abstractions.dao.Id

class MaicServiceLayouting(val context: Context) {
    /**
     * Page count and per-page image limit, handed to the distributor as PageConstraints in that
     * order.
     */
    data class BookConfiguration(val pages: Int, val maximumImagesPerPage: Int) {
        fun asCalvinConstraint(): PageConstraints {
            return PageConstraints(pages, maximumImagesPerPage)
        }
    }

    fun distributeIds(images: List<Id>, configuration: BookConfiguration): BookDistribution {
        val datasourcePool = AbsApplicationCewe.getDatasourcePool(context)
        val collectedMedia = MediaCollector.collectMedia(
            MediaCollector.Config(
                datasourcePool,
                imagesToScan = images
            )
        )
        // Clustering sees only the plain media, so each distribution item records the id of the
        // cluster it fell into.
        val clusters = MomentClusterer().cluster(collectedMedia.map { it.media })
        val distributionItems = clusters.map { cluster ->
            cluster.mediaItems.map { mediaItem ->
                DistributionItem(mediaItem, cluster.id)
            }
        }.flatten()
        return distribute(distributionItems, configuration)
    }

    fun distributeMedia(
        medias: List<MaicMedia>,
        configuration: BookConfiguration
    ): BookDistribution {
        // A single media without a moment aborts the whole call with MaicException, so there is no
        // partial result.
        val distributionItems = medias.map { maicMedia ->
            maicMedia.moment?.let {
                DistributionItem(maicMedia.media, it.id)
            } ?: throw MaicException("Media has no moment.")
        }
        return distribute(distributionItems, configuration)
    }

    @Throws(IOException::class)
    fun distribute(
        items: List<DistributionItem>,
        configuration: BookConfiguration
    ): BookDistribution {
        val distributed =
            SmartPhotoDistributor().distribute(items, configuration.asCalvinConstraint())
        val data = distributed.map { page ->
            BookDistribution.DoublePage(
                page.leftPage.mediaItems.map {
                    // The distributor's media id value is parsed back into a datasource Id for the
                    // book page element.
                    BookDistribution.DoublePage.PageElement(Id.parse(it.mediaItem.id.value).get())
                },
                page.rightPage.mediaItems.map {
                    BookDistribution.DoublePage.PageElement(Id.parse(it.mediaItem.id.value).get())
                }
            )
        }.toMutableList()
        // Spreads are changed in place through the mutable list. With 3 spreads, the first loses
        // its left page and the third its right page, so the book opens and closes on a single
        // page. With exactly 1 spread, both of its sides become null.
        data.firstOrNull()?.let { it.left = null }
        data.lastOrNull()?.let { it.right = null }

        // The folder name is the current time in whole seconds, so two runs within the same second
        // write into the same folder and replace its files.
        if (MaicService.isMaicDebugEnabled(context)) {
            val itemserialized = Gson().toJson(items)
            val resultserialized = Gson().toJson(distributed)
            val dir =
                File("/sdcard/maicLogs/${System.currentTimeMillis() / 1000}/").apply { mkdirs() }
            val itemFile = File(dir, "distributionitems.json")
            val resultFile = File(dir, "distributionresult.json")

            FileWriter(itemFile).apply {
                PrintWriter(this).apply {
                    print(itemserialized)
                }.close()
            }
            FileWriter(resultFile).apply {
                PrintWriter(this).apply {
                    print(resultserialized)
                }.close()
            }
            // The toast is posted through main.runLater rather than shown directly from the
            // calling thread.
            main.runLater {
                Toast.makeText(context, "Log written to ${dir.absoluteFile}",
                    Toast.LENGTH_LONG).show()
            }
        }
        return BookDistribution(data)
    }
}
