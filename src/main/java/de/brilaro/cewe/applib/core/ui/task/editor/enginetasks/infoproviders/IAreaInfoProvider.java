package de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.infoproviders;

import de.brilaro.cewe.wdyppm.v1.Area;

import std.Optional;
import std.concurrent.Task;
import std.datasource.DTO;

/**
 * Supplies an optional, clickable status info for an area. The result is a task, so providers may
 * finish asynchronously; an empty Optional means nothing is shown.
 */
public interface IAreaInfoProvider
{
    interface IAreaInfo
    {
        /**
         * @return the resource id of the ico for this info
         */
        int getIcoResId();

        /**
         * @return the task of the action performed when the info is clicked
         */
        Task<Optional<DTO>> onClickInfo();

        /**
         * @return true if the info must always be visible
         */
        boolean isAlwaysVisible();

        /**
         * @return true if the info is a warning
         */
        boolean isWarning();
    }

    /**
     * @return the info that should be displayed to the user for this area, if any
     */
    Task<Optional<IAreaInfo>> getInfo(Area area);
}
