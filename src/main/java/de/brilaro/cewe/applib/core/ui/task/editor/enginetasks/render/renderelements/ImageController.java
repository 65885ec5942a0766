/*
 * Resolves media ids and decodes images and video info through one DataSourcePool, merged in the
 * constructor and given the VFS cache. getRotImageSize asks UtilBitmap with Skia for the size, and
 * getImage scales that size and has AndroidGraphics decode the image at it, returning either the
 * bitmap or the failure in a GetImageRes. isTransparent decides by file name whether an image may
 * carry alpha. Three concurrent maps are held and emptied by clear, clearAll and
 * imageContentsChanged.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.renderelements;

import android.graphics.Bitmap;

import com.brilaro.wdg.DecErr;
import com.brilaro.wdg.Dimension;
import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.IGraphics;
import com.brilaro.wdg.MipmapCalculator;
import com.brilaro.wdg.Scale;
import com.brilaro.wdg.UtilBitmap;
import com.brilaro.wdg.VideoInfo;
import com.brilaro.wdg.bitmap.VideoCreatorQueue;
import com.brilaro.wdg.skia.SkiaGraphics;

import de.brilaro.cewe.wdyppm.v1.ImgDimProvider;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.wdg.android.AndroidBitmap;
import de.brilaro.wdg.android.AndroidGraphics;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DataSourcePool;
import std.datasource.VFS;
import std.datasource.abstractions.dao.DTDisplayName;
import std.datasource.abstractions.dao.Id;

public class ImageController implements ImgDimProvider {
    public static final boolean OPTION_CACHE_ENABLED = true;
    private static final MipmapCalculator mipmapCalculator = new MipmapCalculator();
    private final String lang = Locale.getDefault().getLanguage();
    private IGraphics mGraphics;
    /**
     * Merged copy of the pool passed in, with VFS.getCache() attached; resolve, getRotImageSize,
     * decodeVideoInfo and getImage all read through it.
     */
    private final DataSourcePool vfsPool;

    private final boolean RAM_CACHE_URI_ENABLED = false;
    private final Map<Id, DTO> mRamCacheUri;

    //cache of the dimension information
    private final boolean RAM_CACHE_DIM_ENABLED = false;
    private final Map<Id, Dimension> mRamCacheDim;

    //cache of keys
    private final Map<VDOKey, String> mRamCacheKey;

    /**
     * Counter value given at construction; create always passes 0.
     */
    private final int id;

    private ImageController(IGraphics graphics, DataSourcePool vfsPool, Map<Id, DTO> ramCacheUri,
                            Map<Id, Dimension> ramCacheDim, Map<VDOKey, String> ramCacheKey,
                            int changeCounter) {
        mGraphics = graphics;
        this.vfsPool = DataSourcePool.merge(vfsPool);
        // Same cache that getRotImageSize passes to UtilBitmap.getRotatedDimension.
        this.vfsPool.setCache(VFS.getCache());
        mRamCacheUri = ramCacheUri;
        mRamCacheDim = ramCacheDim;
        mRamCacheKey = ramCacheKey;

        id = changeCounter;

    }

    public static ImageController create(IGraphics graphics, DataSourcePool vfsPool) {
        return new ImageController(graphics, DataSourcePool.merge(vfsPool), createMap0(), createMap1(), createMap2(),
                0);
    }

    /**
     * Initial capacity 8, load factor 0.9 and concurrency level 1: small maps expecting about one
     * concurrently updating thread.
     */
    private static Map<Id, DTO> createMap0() {
        return new ConcurrentHashMap<Id, DTO>(8, 0.9f, 1);
    }

    private static Map<Id, Dimension> createMap1() {
        return new ConcurrentHashMap<Id, Dimension>(8, 0.9f, 1);
    }

    private static Map<VDOKey, String> createMap2() {
        return new ConcurrentHashMap<VDOKey, String>(8, 0.9f, 1);
    }

    /**
     * A failed lookup becomes an EntityNotFoundException naming the id, with the data source error
     * as cause; success returns the DTO unchanged.
     */
    public DTO resolve(Id uri) throws EntityNotFoundException {
        Result<DTO, DSErr> rVFS = DS.get(vfsPool, uri);
        if (rVFS.hasErr()) {
            throw new de.brilaro.cewe.resources.EntityNotFoundException("Cannot resolve: " + uri.toString(),
                    rVFS.getErr().asException());
        }

        DTO dto = rVFS.get();
        return dto;
    }

    /**
     * Returns the id this controller was created with.
     */
    public int getId() {
        return id;
    }

    @Override
    public Dimension getRotImageSize(Id uri) throws IOException {
        // A null id yields null rather than an IOException.
        if (uri == null) {
            return null;
        }

        Result<Dimension, DecErr> dimensionResult = UtilBitmap.getRotatedDimension(SkiaGraphics.getInstance(),
                vfsPool, uri, VFS.getCache(), false);
        if (dimensionResult.hasErr()) {
            throw new IOException("cannot get size of image: " + uri.toString(), dimensionResult.getErr().asException());
        }
        return dimensionResult.get();

    }

    public Result<VideoInfo, DecErr> decodeVideoInfo(Id uri, VideoCreatorQueue.VideoFrameIndex index) {

        // A null id is reported as an error Result wrapping IllegalArgumentException rather than
        // thrown.
        if (uri == null) {
            return Result.err(DecErr.fromDataSource(DSErr.auto(new IllegalArgumentException("uri=null"))));
        }

        return VideoCreatorQueue.decodeVideoInfo(vfsPool, uri);
    }

    public GetImageRes getImage(Id uri, Scale scaling) throws IOException {
        return getImage(uri, scaling, false);
    }

    /**
     * Return an image matching the given scaling. The sloppy flag is currently ignored.
     *
     * @throws IOException if the size of the image cannot be determined
     */
    public GetImageRes getImage(Id uri, Scale scaling, boolean sloppy) throws IOException {
        // get proper size
        Dimension size = getRotImageSize(uri);
        // Only the size lookup can throw IOException; any Throwable from decoding at the scaled
        // size, Errors included, comes back in errorsIfAny with a null bitmap.
        size = scaling.apply(size);

        try {
            Bitmap bmp = AndroidGraphics.meetImageAndroid(vfsPool, uri, size.getWidth(), size.getHeight());
            return new GetImageRes(AndroidBitmap.wrap(bmp), null);
        } catch (Throwable ex) {
            return new GetImageRes(null, ex);
        }
    }

    /**
     * Display name from the data source, else the id's path name; no name at all counts as
     * transparent. The name is lower-cased, so "Holiday.JPG" ends in ".jpg" and gives false. A
     * name whose extension IGraphics.IVideoFormat.getByExtension recognizes also gives false, and
     * any other name, such as "logo.png", gives true.
     */
    public static boolean isTransparent(DataSourcePool ds, Id vdo, IBitmap bmp) {
        Result<DTO, DSErr> videoDSErr = DS.get(ds, vdo);
        String filename = null;
        if (videoDSErr.isOk()) {
            DTO video = videoDSErr.get();
            Result<String, DSErr> rDisplayName = video.get(DTDisplayName.class);
            if (rDisplayName.isOk()) {
                filename = rDisplayName.get();
            }
        }

        if (filename == null) {
            filename = vdo.toPath().getName();
        }

        if (filename == null) {
            return true;
        }

        filename = filename.toLowerCase();
        boolean jpeg = false;
        if (filename.endsWith(".jpg")) {
            jpeg = true;
        } else if (filename.endsWith(".jpeg")) {
            jpeg = true;
        }

        if (jpeg) {
            return false;
        }

        //other images may be transparent, videos are not
        return IGraphics.IVideoFormat.getByExtension(filename) == null;
    }

    public void clear() {
        mRamCacheUri.clear();
        mRamCacheDim.clear();
        mRamCacheKey.clear();
    }

    /**
     * Key of an image at a given dimension.
     */
    private static class VDOKey {
        private final Id uri;
        private final Dimension dim;

        public VDOKey(Id uri, Dimension dim) {
            this.uri = uri;
            this.dim = dim;
        }

        @Override
        public int hashCode() {
            // Combines as 31 * (31 + dimHash) + uriHash, with a null field contributing 0,
            // matching the null handling in equals.
            final int prime = 31;
            int result = 1;
            result = prime * result + ((dim == null) ? 0 : dim.hashCode());
            result = prime * result + ((uri == null) ? 0 : uri.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            VDOKey other = (VDOKey) obj;
            if (dim == null) {
                if (other.dim != null)
                    return false;
            } else if (!dim.equals(other.dim))
                return false;
            if (uri == null) {
                if (other.uri != null)
                    return false;
            } else if (!uri.equals(other.uri))
                return false;
            return true;
        }
    }

    /**
     * Inner class, so each instance is tied to an ImageController; getImage fills bitmap with a
     * null error on success and errorsIfAny with a null bitmap on failure.
     */
    public class GetImageRes {
        public final IBitmap bitmap;
        public final Throwable errorsIfAny;

        public GetImageRes(IBitmap bmp, Throwable t) {
            bitmap = bmp;
            errorsIfAny = t;
        }
    }

    /**
     * Returns the data source pool used by this controller.
     */
    public DataSourcePool getDSPool() {
        // Returns the merged pool built in the constructor, not the pool handed to create.
        return vfsPool;
    }

    /**
     * Release all caches.
     */
    public void clearAll() {
        clear();
    }

    /**
     * Clears all caches after the content of an image or video changed.
     */
    public void imageContentsChanged() {
        // Empties the same three maps as clear.
        mRamCacheDim.clear();
        mRamCacheKey.clear();
        mRamCacheUri.clear();
    }
}
