/*
 * Adds a month value, typed as Object, to AreaSVG; getSVG and setSVG are redeclared unchanged.
 */
package de.brilaro.cewe.wdyppm.v1;

import std.datasource.abstractions.dao.Id;

public interface AreaSVGCalendarium extends AreaSVG
{

    Object getMonth();

    @Override
    Id getSVG();

    @Override
    void setSVG(Id svg);

}
