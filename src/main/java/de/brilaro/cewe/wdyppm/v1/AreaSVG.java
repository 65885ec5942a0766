package de.brilaro.cewe.wdyppm.v1;

import std.datasource.abstractions.dao.Id;

/**
 * Delegate for SVG areas. The matrix arrays are shared with the caller and not copied.
 */
public interface AreaSVG extends AreaBase, AreaRefinement
{

    /** WARNING! Provide the array instance, it will be used */
    void getInnerMatrix(float[] matrix);

    Id getSVG();

    Id getStyleSheet();

    /** WARNING! Takes the array instance, it wont be copied */
    void setInnerMatrix(float[] matrix);

    void setSVG(Id svg);

    void setStyleSheet(Id styleSheet);
}
