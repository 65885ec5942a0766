package de.brilaro.cewe.applib.core.ui.task.editor.menubars.borders;

import android.content.res.Resources;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.wdyppm.v1.border.BorderSettings;

/**
 * Maps border settings to the editor view type by border ID.
 */
public class ViewBorderFactory
{
    public enum ViewBorderType
    {BORDER_COLOR_STROKE}


    public static String getName(BorderSettings borders, Resources res)
    {
        try
        {
            // getType throws InternalError for unknown IDs, which the catch below intercepts.
            switch (getType(borders))
            {
                case BORDER_COLOR_STROKE:
                    return res.getString(R.string.dlg_adjust_border);
                default:
                    throw new InternalError("unsupported " + borders.borderId().get());
            }
        }
        catch (IllegalArgumentException | InternalError e)
        {
            // Reached for unsupported border IDs, or if resource lookup or the ID access throws IllegalArgumentException.
            return "Failed to get name for border ID: " + borders.borderId().get();
        }
    }


    public static ViewBorderType getType(BorderSettings borders)
    {
        // Only the exact ID "bordercolorstroke" is recognized; anything else throws.
        if (borders.borderId().get().equals("bordercolorstroke"))
        {
            return ViewBorderType.BORDER_COLOR_STROKE;
        }
        throw new InternalError("unsupported " + borders.borderId().get());
    }
}
