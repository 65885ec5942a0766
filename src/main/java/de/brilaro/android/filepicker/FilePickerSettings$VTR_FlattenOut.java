package de.brilaro.android.filepicker;

import android.view.View;

import de.brilaro.android.views.ViewImage2;

import std.Optional;
import std.datasource.DTO;

/**
 * View type roots of files scroll in the root area. This layout is only suited for small views
 * with only a few displayed files due to missing lazy loading.
 */
public class FilePickerSettings$VTR_FlattenOut extends FilePickerSettings$ViewTypeRoot
{
    /**
     * Boxed types leave null available to mean "not set".
     */
    Integer mHeightScrollViewPx;

    View mHeaderView;

    Integer mLoadingViewsColor;

    // If set, we show only the given sources
    String[] mCustomSources;

    FilePickerSettings$Sorting mSorting;
    OnViewCreatedListener mListenerViewCreated;

    /**
     * The view type is null here, so getType() returns null; a caller comparing it with equals()
     * would throw.
     */
    protected FilePickerSettings$VTR_FlattenOut()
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
