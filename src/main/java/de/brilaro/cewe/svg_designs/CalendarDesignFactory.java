package de.brilaro.cewe.svg_designs;

import java.util.List;

import std.datasource.DataSource;
import std.datasource.abstractions.dao.Path;

/**
 * Creates calendar designs from the resources. A design lies in the folder
 * designs/elements/&lt;design element id&gt;/&lt;design id&gt; of the resources (where the design
 * download puts it and the calendar editor reads its stylesheets).
 */
public final class CalendarDesignFactory {

    private CalendarDesignFactory() {
    }

    /**
     * The folder that holds the folder of the design with the given element id.
     */
    public static Path getDesignBasePath(String designElementId) {
        return Path.create("designs", "elements", designElementId);
    }

    /**
     * Loads all documents of the design.
     */
    public static CalendarDesign createCalendarDesign(DataSource resources, String designElementId, String designId) throws Design.LoadException {
        return new CalendarDesign(resources, getDesignBasePath(designElementId), designId, designElementId, null);
    }

    /**
     * Loads the given documents of the design.
     */
    public static CalendarDesign createCalendarDesign(DataSource resources, String designElementId, String designId, List<Path> files) throws Design.LoadException {
        return new CalendarDesign(resources, getDesignBasePath(designElementId), designId, designElementId, files);
    }
}
