/*
 * Decoding reads only the bounds first, then the EXIF orientation when applyExifRotation is set,
 * swapping width and height for orientations from TRANSPOSE up. The region of interest is clamped
 * to the upright image, and the output size is the region times scale, rounded and at least 1;
 * onlyMeta returns before any pixels are decoded. The sample size doubles while twice it times
 * scale stays at most 1, so scale 0.3 gives 2. One matrix maps raw pixels upright, back to full
 * size, then shifts and scales them into the output. It draws onto the given bitmap only if that
 * bitmap is mutable and exactly the output size, with filtering off for None and Nearest. The MIME
 * type comes from the leading bytes, with null when unknown. Encoding falls back to JPEG and
 * writes an ALPHA_8 bitmap as opaque grey.
 */
package de.brilaro.image_decoder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;

import de.brilaro.io_binding.NativeInput;
import de.brilaro.io_binding.NativeOutput;
import de.brilaro.io_binding.ShadowNativeInput;
import de.brilaro.io_binding.ShadowNativeOutput;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the native image decoder and encoder: decodes with Android's BitmapFactory, reads
 * the EXIF data with ExifInterface, turns the pixels upright by the EXIF orientation, cuts the
 * region of interest and scales; encodes with Bitmap.compress (a one-channel bitmap as grey).
 */
@Implements(className = "de.brilaro.image_decoder.ImageDecoder", isInAndroidSdk = false)
public class ShadowImageDecoder {

    @Implementation
    protected static String nativeDetermineMimeType(NativeInput in) {
        return mimeType(ShadowNativeInput.bytesOf(in));
    }

    static String mimeType(byte[] b) {
        if (b.length >= 3 && (b[0] & 0xFF) == 0xFF && (b[1] & 0xFF) == 0xD8 && (b[2] & 0xFF) == 0xFF) {
            return "image/jpeg";
        }
        if (b.length >= 8 && (b[0] & 0xFF) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
            return "image/png";
        }
        if (b.length >= 12 && b[0] == 'R' && b[1] == 'I' && b[2] == 'F' && b[3] == 'F' && b[8] == 'W' && b[9] == 'E' && b[10] == 'B' && b[11] == 'P') {
            return "image/webp";
        }
        if (b.length >= 6 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') {
            return "image/gif";
        }
        if (b.length >= 2 && b[0] == 'B' && b[1] == 'M') {
            return "image/bmp";
        }
        return null;
    }

    @Implementation
    protected static DecoderOutput nativeDecode(NativeInput in, DecoderOptions opts) {
        return decode(ShadowNativeInput.bytesOf(in), opts);
    }

    @Implementation
    protected static DecoderOutput nativeDecodeFile(String path, DecoderOptions opts) {
        try {
            return decode(Files.readAllBytes(Paths.get(path)), opts);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Implementation
    protected static void nativeEncode(Bitmap bmp, NativeOutput out, String mimeType, int q) {
        Bitmap.CompressFormat format;
        switch (mimeType) {
            case "image/png":
                format = Bitmap.CompressFormat.PNG;
                break;
            case "image/webp":
                format = Bitmap.CompressFormat.WEBP;
                break;
            default:
                format = Bitmap.CompressFormat.JPEG;
        }
        if (bmp.getConfig() == Bitmap.Config.ALPHA_8 && format == Bitmap.CompressFormat.JPEG) {
            bmp = gray(bmp); // a one-channel bitmap (GRAY8, an alpha mask) as a grey JPEG
        }
        if (!bmp.compress(format, q, ShadowNativeOutput.streamOf(out))) {
            throw new IllegalStateException("cannot encode " + mimeType);
        }
    }

    /** The one channel's values as opaque grey pixels, which Bitmap.compress writes as JPEG. */
    private static Bitmap gray(Bitmap channel) {
        int[] pixels = new int[channel.getWidth() * channel.getHeight()];
        channel.getPixels(pixels, 0, channel.getWidth(), 0, 0, channel.getWidth(), channel.getHeight());
        for (int i = 0; i < pixels.length; i++) {
            int v = pixels[i] >>> 24;
            pixels[i] = 0xFF000000 | v << 16 | v << 8 | v;
        }
        return Bitmap.createBitmap(pixels, channel.getWidth(), channel.getHeight(), Bitmap.Config.ARGB_8888);
    }

    private static DecoderOutput decode(byte[] data, DecoderOptions opts) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IllegalArgumentException("unsupported image format");
        }

        ExifData exif = new ExifData();
        ShadowExifData.read(exif, new ByteArrayInputStream(data));
        Integer tag = exif.orientation();
        int orientation = opts.applyExifRotation && tag != null ? tag : ExifInterface.ORIENTATION_NORMAL;
        boolean swap = orientation >= ExifInterface.ORIENTATION_TRANSPOSE;
        int fullWidth = swap ? bounds.outHeight : bounds.outWidth;
        int fullHeight = swap ? bounds.outWidth : bounds.outHeight;

        // the region of interest, in the upright full size image
        RectF roi = new RectF(0, 0, fullWidth, fullHeight);
        if (opts.ltrbRegionOfInterest != null) {
            int[] r = opts.ltrbRegionOfInterest;
            roi.set(Math.max(0, r[0]), Math.max(0, r[1]), Math.min(fullWidth, r[2]), Math.min(fullHeight, r[3]));
        }
        float scale = opts.scale > 0 ? opts.scale : 1;
        int outWidth = Math.max(1, Math.round(roi.width() * scale));
        int outHeight = Math.max(1, Math.round(roi.height() * scale));

        DecoderOutput out = new DecoderOutput();
        out.originalDimensions = new int[]{fullWidth, fullHeight};
        out.dimensions = new int[]{outWidth, outHeight};
        out.ltrbRegion = new double[]{roi.left, roi.top, roi.right, roi.bottom};
        out.exifData = exif;
        if (opts.onlyMeta) {
            return out;
        }

        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inPreferredConfig = Bitmap.Config.ARGB_8888;
        o.inMutable = true;
        o.inSampleSize = 1;
        while (o.inSampleSize * 2 * scale <= 1) {
            o.inSampleSize *= 2;
        }
        Bitmap raw = BitmapFactory.decodeByteArray(data, 0, data.length, o);
        if (raw == null) {
            throw new IllegalArgumentException("cannot decode the image");
        }

        // raw pixels -> upright full size coordinates
        Matrix m = orientationMatrix(orientation, raw.getWidth(), raw.getHeight());
        m.postScale(fullWidth / (float) (swap ? raw.getHeight() : raw.getWidth()), fullHeight / (float) (swap ? raw.getWidth() : raw.getHeight()));
        // -> output pixels
        m.postTranslate(-roi.left, -roi.top);
        m.postScale(outWidth / roi.width(), outHeight / roi.height());

        Bitmap target = opts.outputBitmap;
        if (target == null || !target.isMutable() || target.getWidth() != outWidth || target.getHeight() != outHeight) {
            target = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(target);
        Paint paint = new Paint();
        paint.setFilterBitmap(opts.fineScale != DecoderOptions.FineScale.None && opts.fineScale != DecoderOptions.FineScale.Nearest);
        canvas.drawBitmap(raw, m, paint);
        if (raw != target) {
            raw.recycle();
        }
        out.bitmap = target;
        return out;
    }

    /**
     * The matrix that turns the stored pixels of the given size upright for the EXIF orientation
     * (the result starts at 0, 0).
     */
    private static Matrix orientationMatrix(int orientation, int w, int h) {
        Matrix m = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                m.setScale(-1, 1);
                m.postTranslate(w, 0);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                m.setRotate(180);
                m.postTranslate(w, h);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                m.setScale(1, -1);
                m.postTranslate(0, h);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                m.setRotate(90);
                m.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                m.setRotate(90);
                m.postTranslate(h, 0);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                m.setRotate(-90);
                m.postScale(-1, 1);
                m.postTranslate(h, w);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                m.setRotate(-90);
                m.postTranslate(0, w);
                break;
            default:
                break;
        }
        return m;
    }
}
