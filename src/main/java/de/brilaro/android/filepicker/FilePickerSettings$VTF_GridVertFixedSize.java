package de.brilaro.android.filepicker;

import de.brilaro.android.datasourceviewgetter.IDataSourceViewGetter;

/**
 * View type of files in a vertical grid. This layout is only suited for small views
 * with only a few displayed files due to missing lazy loading.
 */
public class FilePickerSettings$VTF_GridVertFixedSize extends FilePickerSettings$VTF_Scroll<FilePickerSettings$VTF_GridVertFixedSize>
{
    // Desired size of one grid cell in the rendering of a GridVert view
    int mDesiredSize;

    /**
     * Package-private and never assigned here, so it stays null unless set from inside the
     * package.
     */
    IDataSourceViewGetter.OnViewCreatedListener mSourceViewGetterListener;

    protected FilePickerSettings$VTF_GridVertFixedSize()
    {
        // The view type and scroll settings stay null here, so getType() returns null for this
        // class.
        super(null, null, null, false);
    }
}
