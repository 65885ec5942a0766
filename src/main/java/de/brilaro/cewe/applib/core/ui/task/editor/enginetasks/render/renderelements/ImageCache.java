/*
 * Stores bitmaps under string keys. A lookup is either plain or made against a target dimension
 * with optional scaling, and removeImage reports its outcome as a boolean.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.renderelements;

import com.brilaro.wdg.Dimension;
import com.brilaro.wdg.IBitmap;

import std.datasource.DTO;

public interface ImageCache
{
    public boolean hasImage(String key, DTO saveLastUse);

    public IBitmap getImage(String key, DTO saveLastUse);

    public boolean hasImage(String key, final Dimension targetDimension, boolean isScale, DTO saveLastUse);

    public IBitmap getImage(String key, final Dimension targetDimension, boolean isScale, DTO saveLastUse);

    /**
     * AbsRenderElementPinned passes isRenderBufferTransparent() as forceRgba when it stores a
     * prepared bitmap.
     */
    public void putImage(String key, final Dimension scaledTargetDimension, DTO removeHint, IBitmap image, boolean forceRgba);

    public boolean removeImage(String key);
}
