/*
 * Photo area accessors: an image Id with DPI, effect filters, an image matrix and a crop or fit
 * scale type, combined with border, decoration, refinement and resource holder interfaces.
 */
package de.brilaro.cewe.wdyppm.v1;

import com.brilaro.wdg.filter.FilterSettings;

import java.util.List;

import std.datasource.abstractions.dao.Id;

public interface AreaImage extends AreaBase, ProjectResourceAccess.ResourceHolder, AreaBorder, AreaDecoration,
        AreaRefinement {
    float getDPI();

    Id getImage();

    List<FilterSettings> getImageEffects();

    void getImageMatrix(float[] matrix);

    ScaleType getScaleType();

    void setImage(Id imageDAO);

    void setImageEffects(List<FilterSettings> imageEffects);

    void setImageMatrix(float[] matrix);

    void setScaleType(ScaleType scaleType);

    enum ScaleType {
        CROP,
        FIT
    }
}
