package de.brilaro.android.filepicker;

/**
 * Base class for determing features of the file picker.
 */
public class FilePickerSettings$ViewTypeRoot
{
    /**
     * May be null when a subclass passes null, as FlattenOut does.
     */
    private final ViewType mViewType;
    private final boolean mReloadAdapter;


    FilePickerSettings$ViewTypeRoot(ViewType viewType, boolean reloadAdapter)
    {
        this.mViewType = viewType;
        this.mReloadAdapter = reloadAdapter;
    }


    final ViewType getType()
    {
        return mViewType;
    }


    final boolean getReloadAdapter()
    {
        return mReloadAdapter;
    }


    /**
     * View types for drawing the view of the roots and for lazy loading/receiving the data.
     */
    enum ViewType
    {
        /**
         * Displays multiple video and image sources. Those sources contain files with the same
         * name, whitout regard of its location. Therefore those sources are merged into one view
         * in an intelligent way.
         */
        CenteredGrid,


        /**
         * Only selectable source locations are displayed. Files may not be selected directly at the
         * highest level of the file picker. Please note that source locations and not files, thus not
         * the file picker settings filters are applied. However the source filters will be applied.
         */
        ScrollListHorz,

        /**
         * Also chosen when a subclass passes null as the type.
         */
        FlattenOut,
    }
}
