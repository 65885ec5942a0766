/*
 * Implements ImageCache without storing anything: lookups return null or false, putImage discards
 * the bitmap and removeImage reports nothing removed. getInstance returns one shared instance
 * created at class load, and the private constructor prevents others.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.renderelements;

import com.brilaro.wdg.Dimension;
import com.brilaro.wdg.IBitmap;

import std.datasource.DTO;

public class ImageCacheNoOp implements ImageCache {

    private static ImageCacheNoOp sInstance = new ImageCacheNoOp();

    public static ImageCacheNoOp getInstance() {
        return sInstance;
    }

    private ImageCacheNoOp() {
    }

    @Override
    public IBitmap getImage(String key, Dimension mipMapDim, boolean acceptOtherDims, DTO operationMeta) {
        return null;
    }

    @Override
    public IBitmap getImage(String key, DTO operationMeta) {
        return null;
    }

    @Override
    public boolean hasImage(String key, Dimension mipMapDim, boolean acceptOtherDims, DTO operationMeta) {
        return false;
    }

    @Override
    public boolean hasImage(String key, DTO operationMeta) {
        return false;
    }

    /**
     * The bitmap is dropped, so a later getImage or hasImage for the key still misses.
     */
    @Override
    public void putImage(String key, Dimension mipMapDim, DTO operationMeta, IBitmap bmp, boolean isTransparent) {
        //noop
    }

    @Override
    public boolean removeImage(String key) {
        return false;
    }
}
