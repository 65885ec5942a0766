/*
 * Implements IGraphics on Android as one shared instance. When the class loads on Android it loads
 * native libraries, then it creates pooled bitmaps, paints, paths, shaders and matrices backed by
 * Android graphics types, and it decodes and encodes images through the native ImageDecoder.
 * Decoding runs two passes over one NativeInput: a metadata-only pass gives the original size,
 * then a scaled full decode runs inside MemoryManager heap accounting. For the image cache, an
 * ImageDataAccessor bound to one data-source handle and entry id is adapted to
 * ImageCache.DataAccessor. ImageCache then pulls either a local-file stream or a header-checked
 * in-memory copy of the entry or its thumbnail.
 */
package de.brilaro.wdg.android;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.os.Environment;

import com.brilaro.wdg.DecodingException;
import com.brilaro.wdg.Dimension;
import com.brilaro.wdg.EncodingException;
import com.brilaro.wdg.FontManager;
import com.brilaro.wdg.FontStyle;
import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.ICanvas;
import com.brilaro.wdg.IColorMatrixColorFilter;
import com.brilaro.wdg.IGraphics;
import com.brilaro.wdg.IMatrix;
import com.brilaro.wdg.IPaint;
import com.brilaro.wdg.IPath;
import com.brilaro.wdg.IShader;
import com.brilaro.wdg.ITypeface;
import com.brilaro.wdg.IXfermode;
import com.brilaro.wdg.ImageDecoderOptions;
import com.brilaro.wdg.ImageInfo;
import com.brilaro.wdg.ImageOrientation;
import com.brilaro.wdg.PixelFormat;
import com.brilaro.wdg.RuntimeContext;
import com.brilaro.wdg.UtilBitmap;

import de.brilaro.android_native.vut_jni.vec2i;
import de.brilaro.core.io.UtilIO;
import de.brilaro.core.lang.NotYetImplementedException;
import de.brilaro.core.log.Log;
import de.brilaro.image_cache.ImageCache;
import de.brilaro.image_decoder.DecoderOptions;
import de.brilaro.image_decoder.DecoderOutput;
import de.brilaro.image_decoder.ImageDecoder;
import de.brilaro.io_binding.MemBuffer;
import de.brilaro.io_binding.NativeInput;
import de.brilaro.io_binding.NativeOutput;
import de.brilaro.memorymanager.MemoryManager;
import de.brilaro.sohandler.SoContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import std.Optional;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DSHandle;
import std.datasource.DTO;
import std.datasource.DataSource;
import std.datasource.DataSourcePool;
import std.datasource.DataSourceTransaction;
import std.datasource.VFS;
import std.datasource.abstractions.dao.DTLastMod;
import std.datasource.abstractions.dao.DTLocalFile;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.ds.DSImageThumbnails;
import std.datasource.implementations.DataSourceCache;

public class AndroidGraphics implements IGraphics {

    static {
        // Only the Android VM loads the native libraries, the C++ shared runtime first. A
        // Throwable is printed and rethrown; the outer catch wraps an Exception in
        // RuntimeException, while an Error such as a link failure passes through unchanged, and
        // either one fails class initialization.
        try {
            if( RuntimeContext.getVirtualMachine() == RuntimeContext.VM.ANDROID){
                try{
                    SoContext.loadJNI("libc++_shared.so");
                    SoContext.loadJNI("libwdySkiaPort.so");
                }catch (Throwable e){
                    e.printStackTrace();
                    throw e;
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Static initializers run in textual order, so the libraries are loaded before this single
     * instance is built.
     */
    private static final AndroidGraphics sGraphics = new AndroidGraphics();

    private final AndroidFontManager mFontManager = new AndroidFontManager();
    /**
     * Font import writes its temporary files here. It defaults to the public Downloads directory
     * until setTemporaryFolder replaces it.
     */
    private File mTmpFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    /**
     * Stays null until setTextRenderer is called.
     */
    private AndroidTextRenderer mTextRenderer;

    public void setTextRenderer(AndroidTextRenderer renderer){
        mTextRenderer = renderer;
    }

    public AndroidTextRenderer getTextRenderer() {
        return mTextRenderer;
    }

    @Override
    public FontManager getFontManager() {
        return mFontManager;
    }

    /**
     * Reads the entry's stream from the data source and builds a typeface from it in the current
     * temporary folder. The typeface is then passed to the inherited importTypeface overload.
     */
    private class AndroidFontManager extends FontManager {
        @Override
        public ITypeface importTypeface(DataSource dataSource, Id id, String name, FontStyle fontStyle) throws DecodingException {
            return importTypeface(DS.read(dataSource, id, (InputStream in) -> Result.ok(AndroidTypeface.createFromInputStream(mTmpFolder, in, name, fontStyle, dataSource, id))).get());
        }
    }

    /**
     * Private, so sGraphics is the only instance.
     */
    private AndroidGraphics() {
    }

    public void setTemporaryFolder(File temporaryFolder) {
        mTmpFolder = temporaryFolder;
    }

    public static AndroidGraphics getInstance() {
        return sGraphics;
    }

    @Override
    public AndroidBitmap createBitmap(int width, int height) {
        // Borrowed from the default pool as ARGB_8888 at four bytes per pixel, so 100 x 50 takes
        // 20000 bytes. The one-channel variant uses ALPHA_8 at one byte per pixel.
        Bitmap b = BitmapPoolFactory.getDefaultPool().borrowBitmap(width, height, Bitmap.Config.ARGB_8888);
        return AndroidBitmap.wrap(b);
    }

    public AndroidBitmap createOneChannelBitmap(int width, int height) {
        Bitmap b = BitmapPoolFactory.getDefaultPool().borrowBitmap(width, height, Bitmap.Config.ALPHA_8);
        return AndroidBitmap.wrap(b);
    }

    @Override
    public AndroidBitmap createBitmap(int width, int height, PixelFormat pixelFormat) {
        // N32 and PM_RGBA_8888 map to four-channel bitmaps, and GRAY8 and N8 to one-channel
        // bitmaps. Every other format is rejected.
        switch (pixelFormat) {
            case N32:
            case PM_RGBA_8888:
                return createBitmap(width, height);
            case GRAY8:
            case N8:
                return createOneChannelBitmap(width, height);
            default:
                throw new IllegalArgumentException("the pixelformat is not supported by android-bitmaps: " + pixelFormat);
        }
    }

    @Override
    public IBitmap decodeFile(File targetFile) throws DecodingException {
        return decodeFile(targetFile, null);
    }

    @Override
    public IBitmap decodeStream(InputStream inputStream) {
        return decodeStream(inputStream, null);
    }


    /**
     * The file stream is closed by try-with-resources after decoding. A missing file becomes a
     * DecodingException built from the DSErr of that error, and other I/O failures, including one
     * on close, are wrapped directly.
     */
    public IBitmap decodeFile(File targetFile, ImageDecoderOptions options) throws DecodingException {
        try (FileInputStream in = new FileInputStream(targetFile)) {
            return decodeStream(in, options);
        } catch (FileNotFoundException e) {
            throw new DecodingException(DSErr.auto(e).asException());
        } catch (IOException e) {
            throw new DecodingException(e);
        }
    }

    /**
     * Options must be non-null because getScale() is dereferenced. The public decodeStream
     * supplies defaults. Both decode passes read from the same src.
     */
    public IBitmap decodeStream2(InputStream inputStream, ImageDecoderOptions options) throws DecodingException {
        try (NativeInput src = new NativeInput(inputStream, false)){

            final DecoderOptions validateOptions = new DecoderOptions();
            validateOptions.onlyMeta = true;
            DecoderOutput dimensionOut = ImageDecoder.decode(src, validateOptions);

            // The orientation is fixed here and is not taken from the metadata pass.
            ImageOrientation orientation = ImageOrientation.TopLeftSide;
            Dimension bmpDim = new Dimension(dimensionOut.originalDimensions[0], dimensionOut.originalDimensions[1]);


            // The options' scale function turns the original size into a target size. The decoder
            // gets one factor for both axes.
            Dimension scaleDim = options.getScale().apply(new Dimension(bmpDim.getWidth(), bmpDim.getHeight()));

            float scaleX = (scaleDim.getWidth() * 1.0f) / (bmpDim.getWidth());
            float scaleY = (scaleDim.getHeight() * 1.0f) / (bmpDim.getHeight());
            // The larger ratio is taken so the result covers the target on both axes. For a 4000 x
            // 3000 original and a 1000 x 500 target, scaleX is 0.25 and scaleY is about 0.167, so
            // 0.25 is used and the decode gives 1000 x 750.
            validateOptions.scale = Math.max(scaleX, scaleY);

            // The factor is clamped so an image is never enlarged. A 2000 x 1500 target for a 1000
            // x 750 original gives 2.0, which becomes 1.0.
            if( validateOptions.scale > 1.0f ){
                validateOptions.scale = 1.0f;
            }


            validateOptions.onlyMeta = false;
            // Heap is reserved for the target size, not the exact decoded size. The finally block
            // releases the same width and height so reservations and releases stay balanced
            // whether the decode succeeds or throws.
            MemoryManager.getInstance().checkAvailableHeap(SoContext.getInstance().getContext(), scaleDim.getWidth(), scaleDim.getHeight());
            try {
                long timestamp  = System.currentTimeMillis();
                DecoderOutput decoderOutput = ImageDecoder.decode(src, validateOptions);

                long used = System.currentTimeMillis() - timestamp;
                Log.d(getClass(), String.format("Decode %d x %d into %d x %d %d ms", decoderOutput.originalDimensions[0], decoderOutput.originalDimensions[1],
                        decoderOutput.dimensions[0], decoderOutput.dimensions[1], used));


                AndroidBitmap androidBitmap = AndroidBitmap.wrap(decoderOutput.bitmap);
                // The info read by the first pass is left for the caller, who caches it.
                options.setOutImageInfo(new ImageInfo(bmpDim, orientation, dimensionOut.exifData));

                return androidBitmap;
            } finally {
                MemoryManager.getInstance().releaseAllocation(scaleDim.getWidth(), scaleDim.getHeight());
            }
        } catch (Throwable e) {
            throw new DecodingException(e);
        }
    }

    @Override
    public IBitmap decodeStream(InputStream inputStream, ImageDecoderOptions options) throws DecodingException {
        // Null options are replaced by defaults. The catch below wraps again, so a failure reaches
        // the caller as a DecodingException inside a DecodingException.
        if (options == null)
            options = new ImageDecoderOptions();

        try {
            return decodeStream2(inputStream, options);
        } catch (Throwable e) {
            throw new DecodingException(e);
        }
    }


    @Override
    public void encodeFile(IBitmap bitmap, File targetFile, IImageFormat imageFormat, int quality) throws EncodingException {
        try {
            // The stream is closed in the finally block even when encoding fails. Any Exception is
            // rethrown as an EncodingException naming the target file.
            FileOutputStream fileOutputStream = new FileOutputStream(targetFile);
            try {
                encodeStream(bitmap, fileOutputStream, imageFormat, quality);
            } finally {
                fileOutputStream.close();
            }
        } catch (Exception e) {
            throw new EncodingException("failed to encode to " + targetFile, e);
        }
    }

    @Override
    public void encodeStream(IBitmap bitmap, OutputStream outputStream, IImageFormat imageFormat, int quality) throws EncodingException {
        try {
            encodeStream2(bitmap, outputStream, imageFormat, quality);
        } catch (Exception e) {
            throw new EncodingException(e.getMessage(), e);
        }
    }

    /**
     * The bitmap must be an AndroidBitmap because the cast reads its Android delegate. The
     * NativeOutput is closed by try-with-resources after encoding.
     */
    private void encodeStream2(IBitmap bitmap, OutputStream stream, IImageFormat format, int quality) throws EncodingException {
        try (NativeOutput out = new NativeOutput(stream, false)){
            ImageDecoder.encode(((AndroidBitmap) bitmap).getDelegate(), out, getImageTypeFromImageFormat(format), quality);
        }
    }

    /**
     * Only JPEG and PNG can be encoded. Other formats throw NotYetImplementedException.
     */
    private ImageDecoder.ImageType getImageTypeFromImageFormat(IImageFormat imageFormat) {
        switch (imageFormat) {
            case JPEG:
                return ImageDecoder.ImageType.JPEG;
            case PNG:
                return ImageDecoder.ImageType.PNG;
            default:
                throw new NotYetImplementedException("Type for encoding not supported!: " + imageFormat);
        }
    }

    @Override
    public IMatrix createMatrix() {
        return new AndroidMatrix();
    }

    @Override
    public IPaint createPaint() {
        return new AndroidPaint();
    }

    @Override
    public ICanvas createCanvas(IBitmap bitmap) {
        return new AndroidCanvas((AndroidBitmap) bitmap);
    }

    /**
     * Each tile mode maps one to one. An unknown constant throws InternalError.
     */
    private static Shader.TileMode getTileMode(IShader.TileMode tileMode) {
        switch (tileMode) {
            case CLAMP:
                return Shader.TileMode.CLAMP;
            case MIRROR:
                return Shader.TileMode.MIRROR;
            case REPEAT:
                return Shader.TileMode.REPEAT;
            default:
                throw new InternalError();
        }
    }

    @Override
    public IShader createRadialGradient(float centerX, float centerY, float radius, int colorStart, int colorEnd, IShader.TileMode tileMode) {
        return new AndroidShader(new RadialGradient(centerX, centerY, radius, colorStart, colorEnd, getTileMode(tileMode)));
    }

    @Override
    public IShader createLinearGradient(float x0, float y0, float x1, float y1, int color0, int color1, IShader.TileMode tileMode) {
        return new AndroidShader(new LinearGradient(x0, y0, x1, y1, color0, color1, getTileMode(tileMode)));
    }

    @Override
    public IXfermode createXfermode(IXfermode.Mode mode) {
        return AndroidXfermode.createFromMode(mode);
    }

    @Override
    public IPath createPath() {
        return AndroidPath.create();
    }

    @Override
    public IColorMatrixColorFilter createColorMatrixColorFilter(float[] matrix) {
        return new AndroidColorMatrixColorFilter(matrix);
    }

    /**
     * Needs an AndroidBitmap; the shader samples its underlying Android Bitmap.
     */
    @Override
    public IShader createBitmapShader(IBitmap bitmap, IShader.TileMode tileX, IShader.TileMode tileY) {
        return new AndroidShader(new BitmapShader(((AndroidBitmap) bitmap).getDelegate(), getTileMode(tileX), getTileMode(tileY)));
    }

    /**
     * Both overloads copy the nine matrix values into a new matrix of the other type. Later
     * changes to the source do not affect the result.
     */
    public IMatrix convertMatrix(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        final IMatrix iMatrix = createMatrix();
        iMatrix.setValues(values);
        return iMatrix;
    }

    public Matrix convertMatrix(IMatrix iMatrix) {
        float[] values = new float[9];
        iMatrix.getValues(values);
        final Matrix matrix = new Matrix();
        matrix.setValues(values);
        return matrix;
    }

    @Override
    public void loadFFMPEGLibs() {
        SoContext.loadJNI("libc++_shared.so");
        SoContext.loadJNI("wdyz.1.so");
        SoContext.loadJNI("wdyavutil.so");
        SoContext.loadJNI("wdyswresample.so");
        SoContext.loadJNI("wdyswscale.so");
        SoContext.loadJNI("wdyavcodec.so");
        SoContext.loadJNI("wdyavformat.so");
        SoContext.loadJNI("wdyavdevice.so");
        SoContext.loadJNI("wdyavfilter.so");
        SoContext.loadJNI("libffmpeg-jni.so"); // wrapper
    }


    /**
     * Exposes the same heap accounting that decoding uses. Each call should be paired with
     * virtualRelease using the same width and height.
     */
    @Override
    public void virtualAlloc(int width, int height) {
        MemoryManager.getInstance().checkAvailableHeap(SoContext.getInstance().getContext(), width, height);
    }

    @Override
    public void virtualRelease(int width, int height) {
        MemoryManager.getInstance().releaseAllocation(width, height);
    }

    /**
     * The accessor's unique id is the cache key. A null from the cache gives null; any other
     * result is wrapped. sliceImage below follows the same pattern through ImageCache.sliceImage.
     */
    public IBitmap meetImage(ImageDataAccessor imageDataAccessor, int maxWidth, int maxHeight, long timestamp) {
        Bitmap b = ImageCache.meetImage(makeCacheAccessor(imageDataAccessor), imageDataAccessor.getUniqueId(), maxWidth, maxHeight, timestamp);
        if (b == null) {
            return null;
        }
        return AndroidBitmap.wrap(b);
    }

    public IBitmap sliceImage(ImageDataAccessor imageDataAccessor, int maxWidth, int maxHeight, long timestamp) {
        Bitmap b = ImageCache.sliceImage(makeCacheAccessor(imageDataAccessor), imageDataAccessor.getUniqueId(), maxWidth, maxHeight, timestamp);
        if (b == null) {
            return null;
        }
        return AndroidBitmap.wrap(b);
    }

    public static ImageDataAccessor createImageDataAccessor(DSHandle dsHandle, Id entryId) {
        return new ImageDataAccessor() {
            // Memoized DTO of the entry, loaded on first use by getDto.
            DTO mDto;

            // Synchronized, so concurrent callers load the DTO only once. After that it is kept
            // for the accessor's lifetime, so later changes to the entry are not seen.
            synchronized DTO getDto(){
                if( mDto != null ){
                    return mDto;
                }

                // get the entry from the cache, or update the cache if it has no dto yet
                mDto = DataSourceCache.getDTO(VFS.getCache(), dsHandle, entryId).ifErr(err -> DataSourceCache.updateId(VFS.getCache(), dsHandle, entryId)).get();
                return mDto;
            }

            @Override
            public String getUniqueId() {
                // The same entry id always gives the same JSON, and so the same cache key.
                return entryId.toJson();
            }

            // Reads from the stream until n holds 512 bytes or the stream ends; a zero-byte read
            // just loops again. A 300-byte stream gives 300 bytes, then -1 ends the loop. The MIME
            // check runs on those bytes and throws if the type is not recognized.
            void imageTest(InputStream in, MemBuffer n) throws IOException {
                byte[] imageRemain = new byte[512];
                while (n.size() < 512) {
                    int read = in.read(imageRemain, 0, (int) (512 - n.size()));
                    if( read > 0 ){
                        n.write(imageRemain,0, read);
                    }else if( read == -1){
                        break;
                    }
                }

                try(NativeInput nativeInput = new NativeInput(n)) {
                    if (ImageDecoder.determineMimeType(nativeInput) == null) {
                        throw new RuntimeException("unknown image type");
                    }
                }

                // The header bytes have already been taken from the stream. Seeking to the end
                // makes the following transfer append the rest, so n ends up with the whole image.
                n.seek(n.size());
            }

            void workload(DataSourceTransaction tx, Id entryId, int w, int h, MemBuffer n) {
                // 1. Try ThumbNail Service
                // 2. Fallback to entry service
                Optional<DSImageThumbnails.ThumbnailMapping> mapping;
                // 1
                Result<DSImageThumbnails, DSErr> abstraction = tx.getAbstraction(DSImageThumbnails.class);

                // The thumbnail service is used only when the transaction offers it and mapSize
                // finds a mapping for w x h. Otherwise the entry's own data is read. Both paths
                // check the header, copy everything into n, and assert success.
                if (abstraction.isOk() && (mapping = abstraction.get().mapSize(w, h)).isPresent()) {
                    DSImageThumbnails thumbAbstraction = abstraction.get();
                    thumbAbstraction.read(entryId, mapping.get(), (InputStream in) -> {
                        imageTest(in, n);
                        try (OutputStream out = n.asOutputStream()) {
                            UtilIO.transfer(in, out);
                        }
                        return Result.none();
                    }).assertOk();
                } else {
                    DS.read(tx, entryId, (InputStream in) -> {
                        imageTest(in, n);
                        try (OutputStream out = n.asOutputStream()) {
                            UtilIO.transfer(in, out);
                        }
                        return Result.none();
                    }).assertOk();
                }
            }

            @Override
            public NativeInput getInput(int w, int h) {
                //<editor-fold description="Original Stream">
                //if dto has local file then get a input stream for it and let it open this file again, an will close it again
                Result<DTLocalFile, DSErr> localFileResult = getDto().getAbstraction(DTLocalFile.class);
                if (localFileResult.isOk()) {
                    try {
                        FileInputStream in = new FileInputStream(localFileResult.get().getValue());
                        NativeInput input = new NativeInput(in, true);
                        return input;
                    } catch (FileNotFoundException e) {
                        throw new RuntimeException(DSErr.auto(e).asException());
                    }
                }
                //</editor-fold>

                //<editor-fold description="Scaled Stream">
                MemBuffer mb = new MemBuffer();
                // A zero width or height asks for the original data, which is read straight from
                // the handle with no transaction.
                if (w == 0 || h == 0) {
                    DS.read(dsHandle, entryId, (InputStream in) -> {
                        imageTest(in, mb);
                        try (OutputStream out = mb.asOutputStream()) {
                            UtilIO.transfer(in, out);
                        }
                        return Result.none();
                    });
                } else {
                    // An existing transaction is reused. Otherwise a new transaction is opened on
                    // the handle if it is a DataSource, or on the data source the pool picks for
                    // this entry. Any other handle type fails the cast.
                    if (dsHandle instanceof DataSourceTransaction) {
                        workload((DataSourceTransaction) dsHandle, entryId, w, h, mb);
                    } else {
                        DataSource ds = (dsHandle instanceof DataSource) ? (DataSource) dsHandle : ((DataSourcePool) dsHandle).getDataSource(entryId).get();
                        DS.executeTransaction(ds, DataSource.IsolationLevel.Default, tx -> {
                            workload(tx, entryId, w, h, mb);
                            return Result.none();
                        }).assertOk();
                    }
                }

                // Rewinds the buffer so the native input starts at the first image byte.
                mb.seek(0);
                NativeInput input = new NativeInput(mb);
                mb.close();
                //</editor-fold>

                return input;
            }

            @Override
            public long getTimestamp() {
                // The last-modified value of the memoized DTO.
                return getDto().get(DTLastMod.class).get();
            }

            @Override
            public vec2i originalSize() {
                // Uses the rotated size stored in the DTO when there is one. Only when it is null
                // is the stream read again with a metadata-only decode.
                Dimension dimension = UtilBitmap.getRotatedDimension(getDto());
                if(dimension != null) {
                    return dimension.vec2i();
                }
                vec2i vecSize = DS.read(dsHandle, entryId, (InputStream in) -> {
                    DecoderOutput output = ImageDecoder.decode(in, new DecoderOptions().onlyMeta(true));
                    return Result.ok(new vec2i(output.dimensions));
                }).get();

                return vecSize;
            }

            @Override
            public boolean cacheOriginal() {
                // True only when the DTO has no local file. Entries with a local file are reopened
                // from disk by getInput, so the cache need not keep their originals.
                return getDto().get(DTLocalFile.class).hasErr();
            }
        };

    }



    public ImageDataAccessor makeAccessor(DSHandle dsHandle, Id entryId) {
        return createImageDataAccessor(dsHandle, entryId);
    }


    public static ImageCache.DataAccessor makeCacheAccessor(DSHandle dsHandle, Id entryId){
        return makeCacheAccessor(getInstance().makeAccessor(dsHandle, entryId));
    }

    /**
     * The id argument is ignored because the wrapped accessor is already bound to one entry.
     */
    public static ImageCache.DataAccessor makeCacheAccessor(ImageDataAccessor imageDataAccessor) {
        return new ImageCache.DataAccessor() {
            @Override
            public NativeInput open(String id, int w, int h) {
                return imageDataAccessor.getInput(w, h);
            }

            @Override
            public long timestamp(String id) {
                return imageDataAccessor.getTimestamp();
            }

            @Override
            public boolean cacheOriginal(String id) {
                return imageDataAccessor.cacheOriginal();
            }

            @Override
            public vec2i originalSize(String id) {
                return imageDataAccessor.originalSize();
            }
        };

    }

    public IBitmap meetImage(DSHandle handle, Id id, int width, int height, long timestamp) {
        return meetImage(makeAccessor(handle, id), width, height, timestamp);
    }

    public IBitmap sliceImage(DSHandle handle, Id id, int width, int height, long timestamp) {
        return sliceImage(makeAccessor(handle, id), width, height, timestamp);
    }

    /**
     * If the cached DTO cannot be had, any Throwable from get() makes the cache reload the entry
     * with updateId. The last-modified value of the DTO found is returned.
     */
    private static long getImageTimestamp(DSHandle handle, Id entryId) {

        DTO dto;
        try {
            dto = DataSourceCache.getDTO(VFS.getCache(), handle, entryId).get();
        } catch (Throwable e) {
            dto = DataSourceCache.updateId(VFS.getCache(), handle, entryId).get();
        }

        return dto.get(DTLastMod.class).get();
    }

    @Override
    public IBitmap meetImage(DSHandle handle, Id entryId, int maxWidth, int maxHeight) {
        // The timestamp is looked up before the cache call and then passed to it.
        return meetImage(handle, entryId, maxWidth, maxHeight, getImageTimestamp(handle, entryId));
    }

    @Override
    public IBitmap sliceImage(DSHandle handle, Id entryId, int maxWidth, int maxHeight) {
        return sliceImage(handle, entryId, maxWidth, maxHeight, getImageTimestamp(handle, entryId));
    }


    public static Bitmap meetImageAndroid(DSHandle handle, Id id, int width, int height) {
        // Unwraps the result to the Android Bitmap it holds, for Android callers;
        // sliceImageAndroid below does the same.
        return ((AndroidBitmap) sGraphics.meetImage(handle, id, width, height)).unwrap();
    }

    public static Bitmap sliceImageAndroid(DSHandle handle, Id id, int width, int height) {
        return ((AndroidBitmap) sGraphics.sliceImage(handle, id, width, height)).unwrap();
    }

}
