package de.brilaro.android.filepicker;

import android.view.View;
import de.brilaro.android.datasourceviewgetter.IDataSourceViewGetter;
import de.brilaro.android.views.ViewImage2;
import std.Optional;
import std.datasource.DTO;

/**
 * Settings of the file picker: the view types of its root and file lists, and their sorting.
 */
public final class FilePickerSettings {

    private FilePickerSettings() {
    }

    /**
     * Base class for determing features of the file picker.
     */
    public static class ViewTypeRoot
    {
        /**
         * May be null when a subclass passes null, as FlattenOut does.
         */
        private final ViewType mViewType;
        private final boolean mReloadAdapter;


        ViewTypeRoot(ViewType viewType, boolean reloadAdapter)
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

    /**
     * Base class for determining which view should be used to display selectable files in the
     * file picker.
     */
    public static class ViewTypeFiles
    {
        /**
         * Final, so the type cannot change after construction.
         */
        private final ViewType mViewType;


        /**
         * Package-private; only classes in this package can build view type settings.
         */
        ViewTypeFiles(ViewType viewType, boolean reloadAdapter)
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

    /**
     * Constant names are referenced as spelled, so renaming one changes every caller.
     */
    public enum Sorting {
        /**
         * The oldest (lowest 'last modified') files will be first.
         */
        LastModifiedAscedning,


        /**
         * The newest (biggest 'last modified') files will be first.
         */
        LastModifiedDescending,


        /**
         * Do not sort by 'last modified'.
         */
        DoNotSortByLastModified
    }

    /**
     * @see ViewType#CenteredGrid
     */
    public static class VTR_CenteredGrid extends FilePickerSettings.ViewTypeRoot
    {

        /**
         * Stays null unless a value is passed in; the builder has no setter for it.
         */
        private final String mText;


        /**
         * Private, so instances come only from the Builder.
         */
        private VTR_CenteredGrid(String text)
        {
            super(ViewType.CenteredGrid, true);
            mText = text;
        }


        public static class Builder
        {

            private String mText;


            /**
             * Create the file picker settings view type roots object.
             *
             * @return file picker settings view type roots object with the given settings
             */
            public FilePickerSettings.VTR_CenteredGrid create()
            {
                // mText is never assigned in the builder, so the text is always null here.
                return new FilePickerSettings.VTR_CenteredGrid(mText);
            }
        }
    }

    /**
     * @see ViewType#ScrollListHorz
     */
    public static class VTR_ScrollListHorz extends FilePickerSettings.ViewTypeRoot
    {
        /**
         * Private, so instances come only from the Builder; adapter reload is always on.
         */
        private VTR_ScrollListHorz()
        {
            super(ViewType.ScrollListHorz, true);
        }


        public static class Builder
        {
            /**
             * Create the file picker settings view type roots object.
             *
             * @return file picker settings view type roots object with the given settings
             */
            public FilePickerSettings.VTR_ScrollListHorz create()
            {
                return new FilePickerSettings.VTR_ScrollListHorz();
            }
        }
    }

    /**
     * View type roots of files scroll in the root area. This layout is only suited for small views
     * with only a few displayed files due to missing lazy loading.
     */
    public static class VTR_FlattenOut extends FilePickerSettings.ViewTypeRoot
    {
        /**
         * Boxed types leave null available to mean "not set".
         */
        Integer mHeightScrollViewPx;

        View mHeaderView;

        Integer mLoadingViewsColor;

        // If set, we show only the given sources
        String[] mCustomSources;

        FilePickerSettings.Sorting mSorting;
        OnViewCreatedListener mListenerViewCreated;

        /**
         * The view type is null here, so getType() returns null; a caller comparing it with equals()
         * would throw.
         */
        protected VTR_FlattenOut()
        {
            super(null, false);
        }


        /**
         * Listener for calls to the 'onCreateView' and 'onReuseView' method, so it is possible to manipulate the returned view
         * (e.g. for adding certain listeners).
         */
        public interface OnViewCreatedListener<ImageView extends ViewImage2>
        {
            /**
             * Called if the view factory creates a new view instance.
             *
             * @param view        newly created view instance
             * @param position    postion
             * @param fObj        DTO
             * @param hasMoreImages true, if more than on image in the source is available
             */
            void onCreatedViewImage(ImageView view, int position, Optional<DTO> fObj, boolean hasMoreImages);


            /**
             * Called by a view factory if it reuses an already created and maybe already manipulated view instance.
             *
             * @param view        newly created view instance
             * @param position    postion
             * @param fObj        DTO
             * @param hasMoreImages true, if more than on image in the source is available
             */
            void onReusingViewImage(ImageView view, int position, Optional<DTO> fObj, boolean hasMoreImages);
        }
    }

    /**
     * @see ViewType#ScrollListHorz
     */
    public static abstract class VTF_Scroll<VTF extends FilePickerSettings.VTF_Scroll> extends FilePickerSettings.ViewTypeFiles
    {
        /**
         * Final and set only in the constructor; subclasses may pass null.
         */
        final ScrollStartMode mScrollStartMode;
        final FilePickerSettings.Sorting mSorting;


        /**
         * The type parameter is not used by any member shown here.
         */
        public VTF_Scroll(ViewType type, ScrollStartMode scrollStartMode, FilePickerSettings.Sorting sorting, boolean reloadAdapter)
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

    /**
     * Horizontal scroll view type files of the file picker settings.
     *
     * @see ViewType.ScrollListHorz
     */
    public static class VTF_ScrollListHorz extends FilePickerSettings.VTF_Scroll<FilePickerSettings.VTF_ScrollListHorz>
    {
        /**
         * May be null when the builder's listener was never set.
         */
        final IDataSourceViewGetter.OnViewCreatedListener mSourceViewGetterListener;


        VTF_ScrollListHorz(ScrollStartMode scrollStartMode, FilePickerSettings.Sorting sorting, IDataSourceViewGetter.OnViewCreatedListener onViewCreated)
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
            private FilePickerSettings.Sorting mSorting;
            private IDataSourceViewGetter.OnViewCreatedListener mSourceViewGetterListener;


            public Builder()
            {
                mScrollStartMode = ScrollStartMode.Beginning;
                mSorting = FilePickerSettings.Sorting.LastModifiedDescending;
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
            public Builder setSorting(FilePickerSettings.Sorting sorting)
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
            public FilePickerSettings.VTF_ScrollListHorz create()
            {
                return new FilePickerSettings.VTF_ScrollListHorz(mScrollStartMode,
                                          mSorting,
                                          mSourceViewGetterListener);
            }
        }
    }

    /**
     * View type of files in a vertical grid. This layout is only suited for small views
     * with only a few displayed files due to missing lazy loading.
     */
    public static class VTF_GridVertFixedSize extends FilePickerSettings.VTF_Scroll<FilePickerSettings.VTF_GridVertFixedSize>
    {
        // Desired size of one grid cell in the rendering of a GridVert view
        int mDesiredSize;

        /**
         * Package-private and never assigned here, so it stays null unless set from inside the
         * package.
         */
        IDataSourceViewGetter.OnViewCreatedListener mSourceViewGetterListener;

        protected VTF_GridVertFixedSize()
        {
            // The view type and scroll settings stay null here, so getType() returns null for this
            // class.
            super(null, null, null, false);
        }
    }

    /**
     * @see ViewType#ExperienceVert
     */
    public static class VTF_ExperienceVert extends FilePickerSettings.VTF_Scroll<FilePickerSettings.VTF_ExperienceVert>
    {
        /**
         * Both fields stay null unless the constructor receives a value.
         */
        private IDataSourceViewGetter.OnViewCreatedListener mOnViewCreated;
        private IDataSourceViewGetter.ViewCreator mViewCreator;

        public VTF_ExperienceVert(ScrollStartMode scrollStartMode,
                                                     FilePickerSettings.Sorting sorting,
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
            private FilePickerSettings.Sorting mSorting;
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
                mSorting = FilePickerSettings.Sorting.LastModifiedDescending;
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
            public Builder setSorting(FilePickerSettings.Sorting sorting)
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
            public FilePickerSettings.VTF_ExperienceVert create()
            {
                return new FilePickerSettings.VTF_ExperienceVert(mScrollStartMode,
                                                                 mSorting,
                                                                 mSourceViewGetterListener,
                                                                 mViewCreator,
                                                                 mReloadAdapter);
            }
        }
    }
}
