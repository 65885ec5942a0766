/*
 * Checks one image area of a project and turns each problem it finds into an Issue. supply needs
 * the area's image id, then reads the image's rotated dimension either by a full decode or from
 * metadata only, chosen by a shared-preferences entry. A read error becomes an ImageAccessIssue
 * and stops the other checks. With a dimension, it runs the resolution, memory and matrix checks,
 * and each returns null when nothing is wrong. The two public dimension readers in the companion
 * rethrow interruptions as InterruptedException instead of reporting them.
 */
package de.brilaro.cewe.applib.core.ui.task.prjcheck.collector.internal

import com.brilaro.wdg.DecErr
import com.brilaro.wdg.Dimension
import com.brilaro.wdg.MemoryManager
import com.brilaro.wdg.RectF
import com.brilaro.wdg.UtilBitmap
import com.brilaro.wdg.skia.SkiaGraphics
import de.brilaro.cewe.applib.core.modules.SharedPreferencesConfig
import de.brilaro.cewe.applib.core.ui.task.prjcheck.collector.ProjectCheckPPM
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.AreaBrokenIssue
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.ImageAccessIssue
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.ImageLowResolutionIssue
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.ImageMatrixIssue
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.ImageTooLargeIssue
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.Issue
import de.brilaro.cewe.wdyppm.v1.Area
import de.brilaro.cewe.wdyppm.v1.AreaImage
import de.brilaro.cewe.wdyppm.v1.Plane
import de.brilaro.core.concurrent.Interrupt
import de.brilaro.core.lang.OutOfMemoryRuntimeException
import de.brilaro.core.log.Log
import std.Result
import std.datasource.DS
import std.datasource.DSErr
import std.datasource.DataSource
import std.datasource.DataSourcePool
import std.datasource.VFS
import std.datasource.abstractions.dao.Id

class ImageChecker(
    projectCheck: ProjectCheckPPM,
    areaPlanes: List<Plane>,
    area: Area
) : AreaCheckerBase(projectCheck, areaPlanes, area) {
    companion object {
        /**
         * Slack in image pixels added on every side of the image bounds in checkImageMatrixIssue,
         * so an area corner that maps up to a tenth of a pixel outside the image still counts as
         * covered.
         */
        private const val GAP_TOLERANCE = 0.1f

        /**
         * Corners come out in the order top-left, top-right, bottom-left, bottom-right, each as an
         * [x, y] pair that mapPoints can take.
         */
        private fun getRectPoints(rect: RectF): Array<FloatArray> {
            val p1 = floatArrayOf(rect.left, rect.top)
            val p2 = floatArrayOf(rect.right, rect.top)
            val p3 = floatArrayOf(rect.left, rect.bottom)
            val p4 = floatArrayOf(rect.right, rect.bottom)
            return arrayOf(p1, p2, p3, p4)
        }

        /**
         * Tests the access by decoding the image completely.
         */
        @Throws(InterruptedException::class)
        fun checkAccessAndGetImageDimensionFull(
            pool: DataSourcePool,
            id: Id
        ): Result<Dimension, DecErr> {
            // Decode errors are wrapped as DSErr inside the read so DS.read yields a single error
            // type; the final mapErr turns them back into DecErr.
            return DS.read(
                pool, id
            ) { inputStream ->
                UtilBitmap.decodeInfo(SkiaGraphics.getInstance(), inputStream)
                    .mapErr { err -> DSErr.auto(err.asException()) }
            }.also {
                Interrupt.check()
                if (it.hasErr()) {
                    // An error caused by an interrupt is rethrown instead of logged, so a
                    // cancelled check never becomes an access issue.
                    if (Interrupt.traceContainsInterrupt(it.err.asException())) {
                        throw InterruptedException()
                    }
                    Log.e(
                        ImageChecker::class.java, "Check failed for $id", it.err.asException()
                    )
                } else {
                    Log.d(ImageChecker::class.java, "Check succeeded for $id")
                }
            }.map { it.rotatedSize }.mapErr { DecErr.fromDataSource(it) }
        }

        /**
         * Tests the access by only reading the metadata.
         */
        @Throws(InterruptedException::class)
        fun checkAccessAndGetImageDimensionFast(
            pool: DataSourcePool,
            id: Id,
        ): Result<Dimension, DecErr> {
            // Uses the pool's own cache when it has one, otherwise the global VFS cache.
            val cache: DataSource = if (pool.cache.isPresent) pool.cache.get() else VFS.getCache()

            val res = UtilBitmap.getRotatedDimension(
                SkiaGraphics.getInstance(),
                pool,
                id,
                cache,
                true
            )

            Interrupt.check()
            if (res.hasErr()) {
                if (Interrupt.traceContainsInterrupt(res.err.asException())) {
                    throw InterruptedException()
                }
                Log.e(ImageChecker::class.java, "Check failed for $id", res.err.asException())
            } else {
                Log.d(ImageChecker::class.java, "Check succeeded for $id")
            }

            return res
        }

        /**
         * Shared by every ImageChecker instance, so only one memory test runs at a time.
         */
        private val memoryTestLock = Object()
    }

    /**
     * Source of the image id, dpi and image matrix used by the checks below.
     */
    private val areaImage = area.getAbstraction(AreaImage::class.java)

    private fun checkImageMatrixIssue(imageDim: Dimension): ImageMatrixIssue? {
        // A sanity check for the image matrix: the whole polygon of the area shall never expose gaps.
        // check invariant:  poly(area) ∩ (transformed(poly(imageDim)) == poly(area)
        val matrixValues = FloatArray(9)
        areaImage.getImageMatrix(matrixValues)
        val imageMatrix = SkiaGraphics.getInstance().createMatrix()
        imageMatrix.setValues(matrixValues)
        val imageGap = RectF(
            -GAP_TOLERANCE,
            -GAP_TOLERANCE,
            imageDim.width + GAP_TOLERANCE,
            imageDim.height + GAP_TOLERANCE
        )
        val areaGap = RectF(0f, 0f, area.width, area.height)

        // The image matrix maps image coordinates into the area, so its inverse brings the area
        // corners into image space. Example: area 100x50, matrix scaling by 2, image 60x30 maps
        // the corner (100,50) to (50,25), which lies inside the slack bounds, so no issue; a 40x20
        // image would leave (50,25) outside and raise an ImageMatrixIssue.
        val invImageMatrix = SkiaGraphics.getInstance().createMatrix()
        imageMatrix.invert(invImageMatrix)
        for (p in getRectPoints(areaGap)) {
            val mapped = FloatArray(2)
            invImageMatrix.mapPoints(p, mapped)
            // One uncovered corner is enough to report the issue, so the loop stops there.
            if (!imageGap.contains(mapped[0], mapped[1])) {
                return ImageMatrixIssue(area, areaPlanes)
            }
        }

        return null
    }

    private fun checkImageTooLargeIssue(imageDim: Dimension): ImageTooLargeIssue? {
        // Bytes for a 32-bit decode, 4 per pixel; a 4000x3000 image gives 48,000,000. The
        // product is computed as Long, so very large images keep a positive size.
        val px32 = imageDim.width.toLong() * imageDim.height * 4
        try {
            // Room for two 32-bit buffers of the image, for example 96,000,000 bytes for
            // 4000x3000.
            val px32Copy = px32 * 2

            // return if likely fits in memory
            synchronized(memoryTestLock) {
                // Example: 96,000,000 bytes plus the 200 MiB subtracted here (209,715,200 bytes)
                // gives 305,715,200, so any device with less physical memory than that gets the
                // issue.
                if (MemoryManager.getPhysicalMemorySize() - 200 * 1024 * 1024 - px32Copy < 0) {
                    // Throwing sends this case into the same catch that turns real memory errors
                    // into an ImageTooLargeIssue.
                    throw OutOfMemoryError("likely won't fit")
                }
            }

            return null
        } catch (e: OutOfMemoryError) {
            return ImageTooLargeIssue(area, areaPlanes)
        } catch (e: OutOfMemoryRuntimeException) {
            return ImageTooLargeIssue(area, areaPlanes)
        }
    }

    private fun checkImageLowResolutionIssue(): ImageLowResolutionIssue? {
        // Read through the nullable accessor, so the id passed to getDigitalZoomFactor can be
        // null.
        val imageId = area.getAbstractionOrNull(AreaImage::class.java)?.id

        val df = UtilBitmap.getDigitalZoomFactor(projectCheck.dataSourcePool, imageId)

        // The effective dpi is divided by the zoom factor; e.g. dpi 300 with factor 2 gives 150,
        // which fails a minimum of 200.
        if (areaImage.dpi / df < projectCheck.getMinDpi(area)) {
            return ImageLowResolutionIssue(area, areaPlanes)
        }
        return null
    }

    @Throws(InterruptedException::class)
    override fun supply(): List<Issue> {
        val issues = mutableListOf<Issue?>()

        val imageId = areaImage.image
        // Without an image id nothing can be read, so only an AreaBrokenIssue is reported.
        if (imageId == null) {
            issues.add(
                AreaBrokenIssue(
                    area, areaPlanes, IllegalStateException("image datasource id missing")
                )
            )
        } else { // check accessibility
            // True selects a complete decode of the image; false reads only its metadata through
            // the cache.
            val useFullDecoding = SharedPreferencesConfig.getInstance()
                .getEntry("PROJECT_CHECK_FULL_IMAGE_META_DECODE").boolean
            val res = if (useFullDecoding) {
                checkAccessAndGetImageDimensionFull(projectCheck.dataSourcePool, imageId)
            } else {
                checkAccessAndGetImageDimensionFast(projectCheck.dataSourcePool, imageId)
            }

            // An unreadable image skips the other checks, since they all need its dimension.
            if (res.hasErr()) {
                issues.add(
                    ImageAccessIssue(
                        area, areaPlanes, imageId, res.err.asException()
                    )
                )
            } else {
                // the image is accessible, so also check its resolution, memory footprint and image matrix
                issues.add(checkImageLowResolutionIssue())
                issues.add(checkImageTooLargeIssue(res.get()))
                issues.add(checkImageMatrixIssue(res.get()))
            }

        }



        // Drops the nulls returned by checks that found nothing.
        return issues.filterNotNull()
    }
}
