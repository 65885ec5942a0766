package de.brilaro.android.filepicker;

import de.brilaro.android.datasourceviewgetter.IDataSourceViewGetter;

/**
 * @see ViewType#ExperienceVert
 */
public class FilePickerSettings$VTF_ExperienceVert extends FilePickerSettings$VTF_Scroll<FilePickerSettings$VTF_ExperienceVert>
{
    /**
     * Both fields stay null unless the constructor receives a value.
     */
    private IDataSourceViewGetter.OnViewCreatedListener mOnViewCreated;
    private IDataSourceViewGetter.ViewCreator mViewCreator;

    public FilePickerSettings$VTF_ExperienceVert(ScrollStartMode scrollStartMode,
                                                 FilePickerSettings$Sorting sorting,
                                                 IDataSourceViewGetter.OnViewCreatedListener onViewCreated,
                                                 IDataSourceViewGetter.ViewCreator viewCreator,
                                                 boolean reloadAdapter)
    {
        // The view type is fixed here, so callers can only choose scroll start, sorting and reload
        // behaviour.
        super(ViewType.ExperienceVert, scrollStartMode, sorting, reloadAdapter);
        mOnViewCreated = onViewCreated;
        mViewCreator = viewCreator;
    }

    /**
     * @return null if not set
     */
    public IDataSourceViewGetter.OnViewCreatedListener getOnViewCreatedListener( )
    {
        return mOnViewCreated;
    }


    /**
     * Returns null when no creator was passed in; the builder never sets one.
     */
    public IDataSourceViewGetter.ViewCreator getViewCreator()
    {
        return mViewCreator;
    }


    /**
     * Defaults are Beginning, LastModifiedDescending, no listener, no view creator, and adapter
     * reload enabled.
     */
    public static class Builder
    {
        private ScrollStartMode mScrollStartMode;
        private FilePickerSettings$Sorting mSorting;
        /**
         * No setter assigns this, so create() always passes null as the view creator.
         */
        private IDataSourceViewGetter.ViewCreator mViewCreator;
        private IDataSourceViewGetter.OnViewCreatedListener mSourceViewGetterListener;
        /**
         * No setter changes this, so built settings always request an adapter reload.
         */
        private boolean mReloadAdapter = true;


        public Builder()
        {
            mScrollStartMode = ScrollStartMode.Beginning;
            mSorting = FilePickerSettings$Sorting.LastModifiedDescending;
            mSourceViewGetterListener = null;
        }


        /**
         * Set whether if the first entry should be displayed or if it should rest from the end of the view.
         *
         * @param scrollStartMode the scroll start mode of the vertical scroll list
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
        public Builder setViewGetterListener(IDataSourceViewGetter.OnViewCreatedListener sourceViewGetterListener)
        {
            mSourceViewGetterListener = sourceViewGetterListener;
            return this;
        }


        /**
         * Each call returns a new settings object from the builder's current values, so one
         * builder can produce several.
         */
        public FilePickerSettings$VTF_ExperienceVert create()
        {
            return new FilePickerSettings$VTF_ExperienceVert(mScrollStartMode,
                                                             mSorting,
                                                             mSourceViewGetterListener,
                                                             mViewCreator,
                                                             mReloadAdapter);
        }
    }
}
