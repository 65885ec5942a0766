/*
 * Implements ImgDimProvider by asking UtilBitmap for an image's rotated dimensions from the
 * current project's data source pool, using the VFS cache.
 */
package de.brilaro.cewe.applib_book.overview

import com.brilaro.wdg.Dimension
import com.brilaro.wdg.UtilBitmap
import de.brilaro.cewe.applib_book.overview.model.ProjectProvider
import de.brilaro.cewe.wdyppm.v1.ImgDimProvider
import de.brilaro.wdg.android.AndroidGraphics
import std.datasource.VFS
import std.datasource.abstractions.dao.Id

class PhotobookOverviewEditorApplyDesignStyleToBookDimProviderClosure internal constructor(private val projectProvider: ProjectProvider) : ImgDimProvider {

    override fun getRotImageSize(id: Id?): Dimension {
        // A null id returns 0x0 without a lookup.
        if (id == null) {
            return Dimension(0, 0)
        }

        return UtilBitmap
            .getRotatedDimension(AndroidGraphics.getInstance(), projectProvider.project.dsPool, id, VFS.getCache(), false)
            .get()
    }

}
