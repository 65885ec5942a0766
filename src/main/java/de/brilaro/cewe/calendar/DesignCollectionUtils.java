/*
 * Supplies the design collection of a calendar design by element id through
 * DesignCollectionFactory.loadOrBuild. The one-argument form adds a supplier that downloads the
 * design definition and creates the calendar design from it. The other form lets the caller supply
 * the design itself.
 */
package de.brilaro.cewe.calendar;

import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.resources.DesignDefinition;
import de.brilaro.cewe.svg_designs.CalendarDesignFactory;
import de.brilaro.cewe.svg_designs.Design;
import de.brilaro.cewe.svg_designs.collection.DesignCollection;
import de.brilaro.cewe.svg_designs.collection.DesignCollectionFactory;

import std.ExceptionalSupplier;
import std.Result;
import std.datasource.DSErr;

/**
 * The design collection of a calendar design: loaded from the resources, or built from the design
 * (which the design download provides) on first use.
 */
public final class DesignCollectionUtils {

    private DesignCollectionUtils() {
    }

    public static Result<DesignCollection, DSErr> loadOrBuildDesignCollection(CWResources resources, int designElementId) {
        return loadOrBuildDesignCollection(resources, designElementId, () -> {
            // The numeric id becomes the string the design download and factory expect; for
            // example, 1234 becomes "1234".
            String elementId = Integer.toString(designElementId);
            // await blocks until the download finishes. A failed download is rethrown as a
            // RuntimeException that wraps the error's exception, so it leaves the supplier as an
            // exception rather than a Result.
            DesignDefinition definition = resources.getDlcManager().getDesign(elementId).await()
                    .getOrThrow(err -> new RuntimeException("failed to download design " + elementId, err.asException()));
            // Builds from the loaded resources, the element id and the design id that the
            // downloaded definition names.
            return CalendarDesignFactory.createCalendarDesign(resources.getResources(), elementId, definition.getDesignId());
        });
    }

    public static Result<DesignCollection, DSErr> loadOrBuildDesignCollection(CWResources resources, int designElementId,
            ExceptionalSupplier<? extends Design, ? extends Exception> designSupplier) {
        // The factory decides whether the supplier is called; any failure comes back as the DSErr
        // side of the Result.
        return DesignCollectionFactory.loadOrBuild(resources, designElementId, designSupplier);
    }
}
