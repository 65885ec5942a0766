/*
 * Stores and loads Android bitmaps in a DataSource, keyed by a uri string that is turned into an
 * Id. exists, read and write block on their result with get(), so they return only after the data
 * source has finished.
 */
package de.brilaro.cewe.applib.core.utils.renderExecutor

import android.graphics.Bitmap
import com.brilaro.wdg.IBitmap
import com.brilaro.wdg.IGraphics
import com.brilaro.wdg.Scale
import com.brilaro.wdg.UtilBitmap
import de.brilaro.wdg.android.AndroidBitmap
import de.brilaro.wdg.android.AndroidGraphics
import std.datasource.DS
import std.datasource.DataSource
import std.datasource.abstractions.dao.Id

class BitmapStorage(val storage: DataSource) {

    private fun getId(uri: String): Id {
        return Id.create(storage, uri)
    }

    fun exists(uri: String): Boolean {
        return DS.exists(
                    storage,
                    getId(uri).toPath()
                ).get() as Boolean
    }

    fun read(uri: String): Bitmap {
        val bitmap: IBitmap = UtilBitmap.decodeBitmap(
            AndroidGraphics.getInstance(),
            storage,
            getId(uri),
            Scale.none()
        ).get()
        // The cast throws ClassCastException if the decoded bitmap is not an AndroidBitmap; unwrap
        // then returns the platform Bitmap.
        return (bitmap as AndroidBitmap).unwrap()
    }

    fun write(uri: String, bitmap: Bitmap) {
        UtilBitmap.encodeBitmap(
            AndroidBitmap.wrap(bitmap),
            storage,
            getId(uri).toPath(),
            IGraphics.IImageFormat.PNG,
            85
        ).get()
    }

    fun remove(uri: String) {
        DS.delete(storage, getId(uri).toPath())
    }

}
