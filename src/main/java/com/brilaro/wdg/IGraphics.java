package com.brilaro.wdg;

import de.brilaro.android_native.vut_jni.vec2i;
import de.brilaro.io_binding.NativeInput;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import std.datasource.DSHandle;
import std.datasource.abstractions.dao.Id;

/**
 * Factory of a graphics implementation: bitmaps, canvases, paints, matrices and the image codecs.
 * The platform implementation overrides every method; a graphics that does not offer an operation
 * keeps the default, which refuses it.
 */
public interface IGraphics {

    /**
     * The image formats for encoding.
     */
    enum IImageFormat {
        JPEG(".jpg", ".jpeg"),
        PNG(".png"),
        WEBP(".webp");

        private final List<String> mExtensions;

        IImageFormat(String... extensions) {
            mExtensions = Collections.unmodifiableList(Arrays.asList(extensions));
        }

        /**
         * The file name endings, lower case with the dot.
         */
        public List<String> getExtensions() {
            return mExtensions;
        }
    }

    /**
     * The video formats that the app takes.
     */
    enum IVideoFormat {
        MP4(".mp4", ".m4v"),
        MOV(".mov"),
        THREE_GP(".3gp"),
        MKV(".mkv"),
        WEBM(".webm"),
        AVI(".avi");

        private final List<String> mExtensions;

        IVideoFormat(String... extensions) {
            mExtensions = Collections.unmodifiableList(Arrays.asList(extensions));
        }

        /**
         * The file name endings, lower case with the dot.
         */
        public List<String> getExtensions() {
            return mExtensions;
        }

        /**
         * The format whose ending the file name (or the bare ending, such as ".mp4") has, ignoring
         * case; null for any other name.
         */
        public static IVideoFormat getByExtension(String fileName) {
            if (fileName == null) {
                return null;
            }
            String lower = fileName.toLowerCase();
            for (IVideoFormat format : values()) {
                for (String ext : format.mExtensions) {
                    if (lower.endsWith(ext)) {
                        return format;
                    }
                }
            }
            return null;
        }
    }

    /**
     * Gives the image cache the data of one image: its id, its bytes (at a wanted size, 0 for the
     * original), its time stamp and its original size.
     */
    interface ImageDataAccessor {
        String getUniqueId();

        NativeInput getInput(int width, int height);

        long getTimestamp();

        vec2i originalSize();

        boolean cacheOriginal();
    }

    default FontManager getFontManager() {
        throw unsupported();
    }

    /**
     * The image of an entry scaled to fit within the given size, through the image cache.
     */
    default IBitmap meetImage(DSHandle handle, Id entryId, int maxWidth, int maxHeight) {
        throw unsupported();
    }

    /**
     * The image of an entry scaled to cover the given size, through the image cache.
     */
    default IBitmap sliceImage(DSHandle handle, Id entryId, int maxWidth, int maxHeight) {
        throw unsupported();
    }

    default IBitmap createBitmap(int width, int height) {
        throw unsupported();
    }

    default IBitmap createBitmap(int width, int height, PixelFormat pixelFormat) {
        throw unsupported();
    }

    default IBitmap decodeFile(File file) throws DecodingException {
        throw unsupported();
    }

    default IBitmap decodeStream(InputStream inputStream) throws DecodingException {
        throw unsupported();
    }

    default IBitmap decodeStream(InputStream inputStream, ImageDecoderOptions options) throws DecodingException {
        throw unsupported();
    }

    default void encodeFile(IBitmap bitmap, File targetFile, IImageFormat imageFormat, int quality) throws EncodingException {
        throw unsupported();
    }

    default void encodeStream(IBitmap bitmap, OutputStream outputStream, IImageFormat imageFormat, int quality) throws EncodingException {
        throw unsupported();
    }

    default IMatrix createMatrix() {
        throw unsupported();
    }

    default IPaint createPaint() {
        throw unsupported();
    }

    default ICanvas createCanvas(IBitmap bitmap) {
        throw unsupported();
    }

    default IShader createRadialGradient(float centerX, float centerY, float radius, int colorStart, int colorEnd, IShader.TileMode tileMode) {
        throw unsupported();
    }

    default IShader createLinearGradient(float x0, float y0, float x1, float y1, int color0, int color1, IShader.TileMode tileMode) {
        throw unsupported();
    }

    default IShader createBitmapShader(IBitmap bitmap, IShader.TileMode tileX, IShader.TileMode tileY) {
        throw unsupported();
    }

    default IXfermode createXfermode(IXfermode.Mode mode) {
        throw unsupported();
    }

    default IPath createPath() {
        throw unsupported();
    }

    default IColorMatrixColorFilter createColorMatrixColorFilter(float[] matrix) {
        throw unsupported();
    }

    default void loadFFMPEGLibs() {
        throw unsupported();
    }

    /**
     * Books the memory of a bitmap of this size before it is allocated elsewhere.
     */
    default void virtualAlloc(int width, int height) {
        throw unsupported();
    }

    default void virtualRelease(int width, int height) {
        throw unsupported();
    }

    private UnsupportedOperationException unsupported() {
        return new UnsupportedOperationException("not offered by " + getClass().getName());
    }
}
