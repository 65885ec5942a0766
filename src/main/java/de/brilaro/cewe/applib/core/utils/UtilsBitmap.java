package de.brilaro.cewe.applib.core.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.brilaro.wdg.ImageInfo;
import com.brilaro.wdg.UtilBitmap;
import com.brilaro.wdg.skia.SkiaGraphics;

import std.datasource.DataSource;
import std.datasource.abstractions.dao.Id;

/**
 * Bitmap helpers for previews.
 */
public final class UtilsBitmap {
    private UtilsBitmap() {
    }

    /**
     * Decodes the size information of the image that the data source holds under the id; throws if
     * it can't be read or is no image.
     */
    public static ImageInfo getImageInfo(DataSource ds, Id id) {
        return UtilBitmap.decodeInfo(SkiaGraphics.getInstance(), ds, id).get();
    }

    /** Decodes a drawable resource at the smallest power-of-two sample size that keeps reqWidth x reqHeight. */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /** Draws color over the bitmap in place with the given mode (SRC_ATOP greys out an image). */
    public static Bitmap tint(Bitmap bitmap, PorterDuff.Mode mode, int color) {
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(color, mode));
        Bitmap target = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(target).drawBitmap(bitmap == target ? target.copy(Bitmap.Config.ARGB_8888, false) : bitmap, 0, 0, paint);
        return target;
    }
}
