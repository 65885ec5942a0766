package de.brilaro.cewe.applib.calendar.ui.task.editor;

import android.content.Context;

import de.obberix.dlp.model.Design;
import de.brilaro.cewe.applib.calendar.dependencies.CalDeps;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.dlc.UtilDependencies;
import de.brilaro.cewe.calendar.CWProjectCalendar;
import de.brilaro.cewe.calendar.ProjectDocumentCalendar;
import de.brilaro.cewe.resources.dlp.DLCManager;
import de.brilaro.cewe.wdyppm.v1.DTDependencies;
import de.brilaro.core.concurrent.Interrupt;

import std.Err;

/**
 * Holds static Util methods to update the dependencies (DLCs) of Calendar projects
 */
public class UtilCalenderDependencies
{
    /**
     * Holt alle DLCs für die Kalender (falls diese nicht schon lokal gespeichert sind) und speichert sie
     * lokal für die Designs.
     *
     * @param ctx Context
     * @param designElementId Id des Designs
     * @param designProductionId Produktions Id des Designs
     */
    public static void downloadCalendarDependencies(Context ctx, String designElementId, String designProductionId) throws InterruptedException
    {
        // Both branches leave the dependencies for this design element stored locally.
        try
        {
            // A non-null result means the dependency list was already saved earlier. Only the
            // files it names are downloaded then.
            DTDependencies.CWDependencies cwDeps = CalDeps.loadCalDependencies(ctx, designElementId);
            if (cwDeps!=null)
            {
                // Im Cache vorhanden
                UtilDependencies.downloadDependencies(ctx, cwDeps);
            }
            else
            {
                cwDeps = CalDeps.downloadAndMakeDependencies(ctx, designElementId);
                // A freshly built list is saved under the design element id, so later calls take
                // the cached branch.
                CalDeps.saveCalDependencies(ctx, designElementId, cwDeps);
            }
        }
        catch (Throwable e)
        {
            // An interrupt is passed on as itself. Every other failure becomes an unchecked
            // RuntimeException.
            Interrupt.rethrow(e);
            throw new RuntimeException(e);
        }

    }

    /**
     * Download all Dependencies for a given designId.
     *
     * @param ctx
     *     the caller
     * @param designId
     *     the id of the calendar design
     * @throws InterruptedException
     *     whether we should terminate
     */
    public static void downloadCalendarDependencies(Context ctx, String designId) throws InterruptedException
    {
        DLCManager dlc = AbsApplicationCewe.getCeweResources(ctx).getDlcManager();
        Design design;
        try
        {
            // designId must be a decimal integer, otherwise NumberFormatException is thrown.
            design = dlc.getDLP().getDesign(new DLCManager.DLP.GetDesign(Integer.parseInt(designId)));

        }
        catch (Err.ErrException e)
        {
            throw new RuntimeException("failed to download design meta via DLP", e);
        }
        // The design's production id is looked up through the DLP and passed along.
        downloadCalendarDependencies(ctx, designId ,design.getProductionId());
    }

    public static void downloadCalendarDependencies(Context ctx, CWProjectCalendar prj) throws InterruptedException
    {
        // This assumes the project model is present and uses its design element id.
        downloadCalendarDependencies(ctx, prj.getModel().get().getSettings().getDesignElementId());
    }
}
