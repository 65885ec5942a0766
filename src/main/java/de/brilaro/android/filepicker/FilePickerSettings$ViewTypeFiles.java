package de.brilaro.android.filepicker;

/**
 * Base class for determining which view should be used to display selectable files in the
 * file picker.
 */
public class FilePickerSettings$ViewTypeFiles
{
    /**
     * Final, so the type cannot change after construction.
     */
    private final ViewType mViewType;


    /**
     * Package-private; only classes in this package can build view type settings.
     */
    FilePickerSettings$ViewTypeFiles(ViewType viewType, boolean reloadAdapter)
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
     * Declared after its getter; Java fields are usable regardless of declaration order.
     */
    private final boolean mReloadAdapter;


    /**
     * Specifies how files and folder should be arranged.
     */
    public enum ViewType
    {
        /**
         * Displays multiple video and image sources. Those sources contain files with the same
         * name, whitout regard of its location. Therefore those sources are merged into one view
         * in an intelligent way.
         */
        ScrollListHorz,


        /**
         * Puts the videos and images in a grid with a fixed size for each cell. Should only be
         * used in situations with only few files to be displayed (because of missing lazy loading).
         * Please notice that only files are shown and no sources.
         */
        GridVertFixedSize,


        /**
         * Displays a grid view for the root which scrolls vertically and a scroll list for a single source.
         * The grid view displays all sources with its videos and images, which will have different cell sizes.
         * The scroll list for a single source scrolls vertical. Additionally the cells visual
         * indicates its is an image or video.
         */
        ExperienceVert,
    }
}
