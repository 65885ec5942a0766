package de.brilaro.android.filepicker;

import de.brilaro.android.datasourceviewgetter.IDataSourceViewGetter;

/**
 * Horizontal scroll view type files of the file picker settings.
 *
 * @see ViewType.ScrollListHorz
 */
public class FilePickerSettings$VTF_ScrollListHorz extends FilePickerSettings$VTF_Scroll<FilePickerSettings$VTF_ScrollListHorz>
{
    /**
     * May be null when the builder's listener was never set.
     */
    final IDataSourceViewGetter.OnViewCreatedListener mSourceViewGetterListener;


    FilePickerSettings$VTF_ScrollListHorz(ScrollStartMode scrollStartMode, FilePickerSettings$Sorting sorting, IDataSourceViewGetter.OnViewCreatedListener onViewCreated)
    {
        // Adapter reload is always true for this view type; there is no builder option to change
        // it.
        super(ViewType.ScrollListHorz, scrollStartMode, sorting, true);
        mSourceViewGetterListener = onViewCreated;
    }


    /**
     * Defaults are Beginning and LastModifiedDescending with no listener.
     */
    public static class Builder
    {
        private ScrollStartMode mScrollStartMode;
        private FilePickerSettings$Sorting mSorting;
        private IDataSourceViewGetter.OnViewCreatedListener mSourceViewGetterListener;


        public Builder()
        {
            mScrollStartMode = ScrollStartMode.Beginning;
            mSorting = FilePickerSettings$Sorting.LastModifiedDescending;
            mSourceViewGetterListener = null;
        }


        /**
         * Set whether if the the first entry should be displayed or if it should rest from the end of
         * the view.
         *
         * @param scrollStartMode the scroll start mode of the horizontal scroll list
         * @return this builder object
         */
        public Builder setScrollStartMode(ScrollStartMode scrollStartMode)
        {
            mScrollStartMode = scrollStartMode;
            return this;
        }


        /**
         * Set sorting of displayed files.
         *
         * @return this builder object
         */
        public Builder setSorting(FilePickerSettings$Sorting sorting)
        {
            mSorting = sorting;
            return this;
        }


        /**
         * Set the listener called if an view is created, e.g. for modifying the views.
         *
         * @param sourceViewGetterListener the listener which is called when an view is created
         * @return this builder object
         */
        public Builder setSourceViewGetterListener(IDataSourceViewGetter.OnViewCreatedListener sourceViewGetterListener)
        {
            mSourceViewGetterListener = sourceViewGetterListener;
            return this;
        }


        /**
         * Passes the values held at call time; setters called later do not affect objects already
         * created.
         */
        public FilePickerSettings$VTF_ScrollListHorz create()
        {
            return new FilePickerSettings$VTF_ScrollListHorz(mScrollStartMode,
                                      mSorting,
                                      mSourceViewGetterListener);
        }
    }
}
