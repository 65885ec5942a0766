package de.brilaro.android.datasourceviewgetter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import de.brilaro.android.filepicker.DTOContainer;
import de.brilaro.core.concurrent.ListeningExecutorService;

import std.Optional;
import std.datasource.DTO;
import std.datasource.abstractions.dao.DTMimeType;

/**
 * Binds one view class to each kind of list entry and a prepared-data type for images and videos,
 * so an adapter can build and recycle rows without knowing concrete views.
 */
public interface IDataSourceViewGetter<RegularView extends View, DirectoryView extends View, LoadingPageView extends View, ImageView extends View, VideoView extends View, PrepImage, PrepVideo> {
    /**
     * Selects which getter builds an entry; Utils.getItemViewTypeEnum maps a null DTO to
     * LoadingPage and anything unrecognised to Regular.
     */
    public static enum ViewType {

        /**
         * created and not loaded so far
         */
        LoadingPage,
        /**
         * a folder
         */
        Folder,
        /**
         * something strange
         */
        Regular,
        /**
         * an image
         */
        Image,
        /**
         * a video
         */
        Video;
    }


    /**
     * Set the additional space while the icon is placed in a regular view. The size of the view cannot be changed
     *  and therefore the user may have the impression as if the image wasn't filling the bounds. This offset
     *  has an offset to the top of the view and can be either minus (image is shifted upwards) or plus (downwards)
     *
     * @param paddingTop the number of pixels changing the offsets
     */
    public void setPaddingTop(int paddingTop);


    /**
     * Set the object like a view factory for regular/directory/loading/image/video views.
     */
    public void setViewCreator(ViewCreator<RegularView,DirectoryView,LoadingPageView,ImageView,VideoView> viewCreator);

    /**
     * When skipLoading is true, implementations may leave out expensive work such as loading
     * content, to keep scrolling smooth.
     */
    public RegularView getViewRegular(int elementPosition, DTO DTO, View convertView, ViewGroup parent, boolean skipLoading);

    public DirectoryView getViewDirectory(int elementPosition, DTO DTO, View convertView, ViewGroup parent, boolean skipLoading, ListeningExecutorService executorService);

    public LoadingPageView getViewLoadingPage(View convertView, ViewGroup parent, boolean skipLoading);

    /**
     * prepImageObject comes from prepareImageObject for the same position and may be null when no
     * size could be found.
     */
    public ImageView getViewImage(int elementPosition, DTOContainer DTOContainer, View convertView, ViewGroup parent, boolean skipLoading, PrepImage prepImageObject);

    /**
     * Meant to run before getViewImage so the view can size itself before pixels arrive; may
     * return null.
     */
    public PrepImage prepareImageObject(int itemPosition, DTO container);

    /**
     * prepVideoObject comes from prepareVideoObject and may be null; the executor is passed to
     * views created for this call.
     */
    public VideoView getViewVideo(int elementPosition, DTO dto, View convertView, ViewGroup parent, boolean skipLoading, ListeningExecutorService executorService, PrepVideo prepVideoObject);

    public PrepVideo prepareVideoObject(int itemPosition, DTO container);

    /**
     * Sets the mimetype filter used for finding directory thumbnails
     */
    public void setViewDirectoryMimeTypeFilter(DTMimeType.MimeType.Filter filter);

    /**
     * Returns the listener it was given, so a caller can keep it in one expression.
     */
    public OnViewCreatedListener<RegularView, DirectoryView, LoadingPageView, ImageView, VideoView> registerListener(OnViewCreatedListener<RegularView, DirectoryView, LoadingPageView, ImageView, VideoView> listener);

    /**
     * Any method may return null to fall back to the default view; a non-null result must be of
     * the class the getter casts it to.
     */
    public interface ViewCreator<RegularView extends View, DirectoryView extends View, LoadingPageView extends View, ImageView extends View, VideoView extends View> {

        public RegularView createViewRegular(Context context);

        public DirectoryView createViewDirectory(Context context, ListeningExecutorService executorService);

        public LoadingPageView createViewLoadingPage(Context context);

        public ImageView createViewImage(Context context);

        public VideoView createViewVideo(Context context, ListeningExecutorService executorService);

    }

    /**
     * Created callbacks fire only when a new view is built, not when a convertView is reused;
     * images also report reuse.
     */
    public interface OnViewCreatedListener<RegularView extends View, DirectoryView extends View, LoadingPageView extends View, ImageView extends View, VideoView extends View> {

        public void onCreatedViewRegular(RegularView view, int elementPosition, DTO dto, boolean skipLoading);

        public void onCreatedViewDirectory(DirectoryView view, int elementPosition, DTO dto, boolean skipLoading);

        public void onCreatedViewLoadingPage(LoadingPageView view, boolean skipLoading);

        public void onCreatedViewImage(ImageView view, int elementPosition, Optional<DTO> container, boolean skipLoading);

        public void onReusingViewImage(ImageView view, int elementPosition, Optional<DTO> container, boolean skipLoading);

        public void onCreatedViewVideo(VideoView view, int elementPosition, DTO dto, boolean skipLoading);

    }

}
