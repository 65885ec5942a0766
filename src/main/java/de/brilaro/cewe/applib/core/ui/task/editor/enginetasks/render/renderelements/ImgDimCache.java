package de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.renderelements;

import com.brilaro.wdg.Dimension;

import std.datasource.DTO;

/**
 * Per-media cache of image or video dimensions, keyed by the item's uri path.
 */
public interface ImgDimCache {
    /**
     * @param key is the uri path to the mediaitem (video or image)
     * @param dto is the mediaitem <class>DTO</class>  representation
     */
    Dimension getDimension(String key, DTO dto);

    /**
     * @param key is the uri path to the mediaitem (video or image)
     * @param dto is the mediaitem <class>DTO</class>  representation
     * @param dim the dimension to cache
     */
    void putDimension(String key, DTO dto, Dimension dim);
}
