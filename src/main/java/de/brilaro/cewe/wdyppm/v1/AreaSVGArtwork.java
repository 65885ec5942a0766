/*
 * SVG artwork areas add a mask Id and an overlay Id, without ratios.
 */
package de.brilaro.cewe.wdyppm.v1;

import std.datasource.abstractions.dao.Id;

public interface AreaSVGArtwork extends AreaBase, AreaRefinement
{

    Id getMask();

    Id getOverlay();

    void setMask(Id mask);

    void setOverlay(Id overlay);
}
