package de.brilaro.android.filepicker;

/**
 * @see ViewType#ScrollListHorz
 */
public abstract class FilePickerSettings$VTF_Scroll<VTF extends FilePickerSettings$VTF_Scroll> extends FilePickerSettings$ViewTypeFiles
{
    /**
     * Final and set only in the constructor; subclasses may pass null.
     */
    final ScrollStartMode mScrollStartMode;
    final FilePickerSettings$Sorting mSorting;


    /**
     * The type parameter is not used by any member shown here.
     */
    public FilePickerSettings$VTF_Scroll(ViewType type, ScrollStartMode scrollStartMode, FilePickerSettings$Sorting sorting, boolean reloadAdapter)
    {
        super(type, reloadAdapter);
        mScrollStartMode = scrollStartMode;
        mSorting = sorting;
    }


    /**
     * Sets whether if the the first entry should be displayed or if it should rest from the end of
     * the view.
     */
    public enum ScrollStartMode
    {
        /**
         * The first entry will be displayed first.
         */
        Beginning,


        /**
         * The last entry will be displayed first, if the view is not considered to be full and the
         * first entry should be the first displayed item.
         */
        End
    }

}
