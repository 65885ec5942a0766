package de.brilaro.cewe.applib.core.ui.views.filepicker;

import androidx.annotation.Nullable;

import de.brilaro.android.fileselection.IFileSelection;
import de.brilaro.cewe.applib.core.ui.task.assistent.model.InfoAssistent;
import de.brilaro.cewe.applib.core.ui.views.filepicker.selection.FileSelectionProvider;

/**
 * The navigation frame of the photo selection: the sources and albums shown in it read the
 * selection, its limits and the product being made from the frame, and set its title.
 */
public interface IFileSelectionFrame
{
    FileSelectionProvider getFileSelectionProvider();

    /**
     * The selection that the frame currently fills.
     */
    default IFileSelection getFileSelection()
    {
        return getFileSelectionProvider().getCurrentFileSelection();
    }

    void setRequestedTitle(@Nullable String name, boolean isSourceSelection);

    boolean isMultiselectionAllowed();

    /**
     * The most files that may be selected; below 1 means no limit.
     */
    int getMaxFilesAllowed();

    @Nullable
    InfoAssistent getInfoAssistent();
}
