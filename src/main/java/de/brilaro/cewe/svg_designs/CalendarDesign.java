package de.brilaro.cewe.svg_designs;

import java.util.List;

import std.datasource.DataSource;
import std.datasource.abstractions.dao.Path;

/**
 * The design of a calendar: its documents hold the calendar grids (areas of type
 * SVGCalendarium).
 */
public class CalendarDesign extends Design {

    /**
     * Loads the given files, e.g. templates instantiated for a project.
     */
    public CalendarDesign(FileResolver fileResolver, Path designPath, String designId, List<Path> files) throws LoadException {
        super(fileResolver, designPath, designId, null, files);
    }

    CalendarDesign(DataSource resources, Path designPath, String designId, String designElementId, List<Path> files) throws LoadException {
        super(new FileResolver.ResourcesFileResolver(resources), designPath, designId, designElementId, files);
    }
}
