package de.brilaro.android.core.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

@Suppress("unused")
object BitmapFactoryCompat {
    /**
     * If the resource ID is an already existing BitmapDrawable instance, the internal Bitmap instance
     * will be returned. Do not change may happen to that resource source, including the bitmap pixels,
     * because other usages would become affected, too.
     */
    @JvmStatic
    fun decodeResourceReuseExisting(context: Context, resId: Int): Bitmap {
        // getDrawable returns null only for a missing drawable; checkNotNull turns that into an
        // IllegalStateException instead of a later NPE.
        val drawable = checkNotNull(context.getDrawable(resId))
        if (drawable is BitmapDrawable) {
            // The shared bitmap is handed out as is, so callers must treat it as read-only.
            return drawable.bitmap
        } else {
            return createNewBitmapFromDrawable(drawable)
        }
    }

    @JvmStatic
    fun decodeResource(context: Context, resId: Int): Bitmap {
        // BitmapFactory returns null for non-bitmap resources such as vectors or shapes, which are
        // then rasterized from their drawable instead.
        return BitmapFactory.decodeResource(context.resources, resId)
            ?: createNewBitmapFromDrawable(context.getDrawable(resId)!!)
    }

    private fun createNewBitmapFromDrawable(drawable: Drawable): Bitmap {
        val size = drawable.intrinsicWidth
        val height = drawable.intrinsicHeight
        // Intrinsic size is -1 for drawables without one (e.g. colors), which makes createBitmap
        // throw.
        val bitmap = Bitmap.createBitmap(size, height, Bitmap.Config.ARGB_8888)
        // Locking the drawable keeps concurrent renders from seeing the temporary bounds; the old
        // bounds are put back afterwards so other users of the drawable are unaffected.
        synchronized(drawable) {
            val bounds = drawable.bounds
            drawable.setBounds(0, 0, size, height)
            val canvas = Canvas(bitmap)
            drawable.draw(canvas)
            drawable.bounds = bounds
        }
        return bitmap
    }

}
