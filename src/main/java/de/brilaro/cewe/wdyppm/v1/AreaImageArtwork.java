/*
 * Image artwork areas add only an image Id to AreaBase and refinement.
 */
package de.brilaro.cewe.wdyppm.v1;

import std.datasource.abstractions.dao.Id;

public interface AreaImageArtwork extends AreaBase, AreaRefinement
{

    Id getImage();

    void setImage(Id image);
}
