package de.brilaro.cewe.wdyppm.v1;

import std.datasource.abstractions.dao.Id;

/**
 * Delegate for drawing areas. Its matrix accessors share arrays with the caller instead of copying
 * them.
 */
public interface AreaDrawing extends AreaBase, AreaRefinement
{

    Id getDrawing();

    /** WARNING! Provide the array instance, it will be used */
    void getDrawingMatrix(float[] matrix);

    void setDrawing(Id drawing);

    /** WARNING! Take the array instance, it wont be copied */
    void setDrawingMatrix(float[] matrix);

}
