/*
 * Models one cached preview of a source image: its identity hash, change date, stored preview
 * file, full-size dimensions and a bitmap decoder. Both factories build ImagePreviewImpl. If
 * construction fails they print the stack trace and return null, so callers must check for null.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.previews;

import com.brilaro.wdg.Dimension;
import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.IGraphics;

import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.previews.impl.ImagePreviewImpl;

import std.datasource.DataSourcePool;
import std.datasource.DataSourceTransaction;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;

public abstract class ImagePreview {

    /**
     * Builds a preview from the source image vdo and renders and writes its preview file during
     * construction. txOnPreviews may be null, in which case the write runs in a transaction of its
     * own on the preview source.
     */
    public static ImagePreview createFromSourceVDO(ImagePreviews previews,
                                                   DataSourceTransaction txOnPreviews, DataSourcePool source, Id vdo) {
        try {
            return new ImagePreviewImpl(previews, txOnPreviews, source, vdo);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Rebuilds a preview from an existing file's name alone, with no image decoding.
     */
    public static ImagePreview getFromPreviewFile(ImagePreviews previews, Path preview) {
        try {
            return new ImagePreviewImpl(previews, preview);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    protected ImagePreview() {
    }

    public abstract int getHashOfURI();

    public abstract long getDate();

    public abstract Path getPreviewFile();

    public abstract IBitmap decode(IGraphics graphics);

    public abstract Dimension getFullImageSize();

    public abstract void createNewPreview(DataSourceTransaction transaction, DataSourcePool source, Id vdo)
            throws Exception;
}
