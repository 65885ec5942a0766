/*
 * Builds and recycles the list-cell views for a file browser, one kind per entry type: loading
 * page, regular file, directory, image and video. Each getView method follows the same pattern.
 * With no convertView, it asks the optional view creator, falls back to a default view, configures
 * it once and tells every registered listener. With a convertView, it casts and reuses it. Content
 * is then bound, but the directory, image and video methods skip loading while scrolling.
 * prepareImageObject and prepareVideoObject compute the size object that the image and video views
 * are later given.
 */
package de.brilaro.android.datasourceviewgetter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.brilaro.wdg.DecErr;
import com.brilaro.wdg.Dimension;
import com.brilaro.wdg.ImageInfo;
import com.brilaro.wdg.UtilBitmap;
import com.brilaro.wdg.VideoInfo;
import com.brilaro.wdg.bitmap.VideoCreatorQueue;
import com.brilaro.wdg.ds.DTImageInfo;
import com.brilaro.wdg.skia.SkiaGraphics;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.ISourceNameProvider;
import de.brilaro.android.core.ui.layouts.LayoutFrame;
import de.brilaro.android.filepicker.DTOContainer;
import de.brilaro.android.filepicker.R;
import de.brilaro.android.sourcemanager.DefaultSourceNameProvider;
import de.brilaro.android.sourcemanager.SM;
import de.brilaro.android.views.IBitmapInfoProvider;
import de.brilaro.android.views.ViewImage2;
import de.brilaro.android.views.ViewImagesText;
import de.brilaro.android.views.ViewVideo;
import de.brilaro.core.concurrent.ListeningExecutorService;
import de.brilaro.core.log.Log;

import java.util.ArrayList;
import java.util.List;

import std.Optional;
import std.Result;
import std.datasource.DTO;
import std.datasource.DataSourcePool;
import std.datasource.VFS;
import std.datasource.abstractions.dao.DTDisplayName;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTMimeType;
import std.datasource.abstractions.dao.Id;

public class ImplDataSourceViewGetter<ViewImage extends ViewImage2> implements IDataSourceViewGetter<View, View, View,ViewImage,ViewVideo, ImageInfo, ImageInfo> {

    /**
     * Icons are static, so they are shared by all instances and decoded only by the first
     * constructor that finds them null.
     */
    private static Bitmap mBitmapIconVideo;
    private static Bitmap mBitmapIconRegular;
    private final DataSourcePool mDataSourcePool;

    private DTMimeType.MimeType.Filter mMimeTypeFilter;
    /**
     * Top padding for icon views. It is read only when a view is created, so changing it affects
     * only views created afterwards.
     */
    private int mPaddingIconViewsTop = UIProperties.dipToPix(10);
    private ViewCreator<View, View, View, ViewImage,ViewVideo> mViewCreator;
    private ISourceNameProvider mSourceNameProvider;
    /**
     * Listeners are kept in registration order; adding the same listener twice makes it fire
     * twice.
     */
    private List<OnViewCreatedListener<View, View, View,ViewImage,ViewVideo>> mListeners = new ArrayList<>();
    /**
     * Providers are attached to image views only when they are created, so providers added later
     * never reach views that already exist.
     */
    private List<IBitmapInfoProvider> mCustomInfoProviders = new ArrayList<>();
    /**
     * When true, default image views are square, sized from the height, and use fit-outside
     * scaling.
     */
    private boolean mUseQuads = false;

    public ImplDataSourceViewGetter(Context context, DataSourcePool dataSourcePool) {
        // The given pool is merged and wrapped with the VFS cache; every content load in this
        // class goes through the result.
        mDataSourcePool = DataSourcePool.merge(dataSourcePool);
        mDataSourcePool.setCache(VFS.getCache());

        mSourceNameProvider = new DefaultSourceNameProvider();

        if (mBitmapIconRegular == null) {
            mBitmapIconRegular = Utils.colorBitmapDefault(context, R.drawable.ic_insert_drive_file_white_48dp);
        }
        if (mBitmapIconVideo == null) {
            mBitmapIconVideo = Utils.colorBitmapDefault(context, R.drawable.ic_movie_white_48dp);
        }

    }

    /**
     * Prefers the DTDisplayName value and otherwise falls back to the last segment of the entry's
     * Id, so the DTO must always carry an Id.
     */
    private String getDisplayName(DTO DataTransferObject) {
        Result displayName = DataTransferObject.get(DTDisplayName.class);
        if (displayName.isOk()) {
            return (String) displayName.get();
        } else {
            return DataTransferObject.get(DTId.class).get().getLastSegment();
        }
    }

    /**
     * Adds custom info providers for the default behaviour
     */
    public void addCustomInfoProvider(List<IBitmapInfoProvider> customInfoProviders) {
        mCustomInfoProviders.addAll(customInfoProviders);
    }

    @Override
    public void setPaddingTop(int paddingTop) {
        this.mPaddingIconViewsTop = paddingTop;
    }

    @Override
    public void setViewCreator(ViewCreator<View, View, View, ViewImage,ViewVideo> viewCreator) {
        this.mViewCreator = viewCreator;
    }

    @Override
    public View getViewRegular(int itemPosition, DTO item, View convertView, ViewGroup parent, boolean scrolling) {
        ViewImagesText view = null;
        if (convertView == null) {
            if(mViewCreator!=null) {
                // A creator may return null to fall back to the default view, but any non-null
                // result must be a ViewImagesText or the cast fails.
                view = (ViewImagesText) mViewCreator.createViewRegular(parent.getContext());
            }
            if (view == null) {
                view = new ViewImagesText(parent.getContext());
            }
            ViewImage2 icon = view.createNextIco();
            // Each view gets its own immutable copy of the shared icon bitmap instead of the
            // static instance itself.
            icon.setImage(mBitmapIconRegular.copy(mBitmapIconRegular.getConfig(), false));
            view.setPadding(0, mPaddingIconViewsTop, 0, 0);
            dispatchCreatedViewRegular(view, itemPosition, item, scrolling);
        } else {
            view = (ViewImagesText) convertView;
        }

        //name muss immer gesetzt sein...

        view.setText(getDisplayName(item));
        return view;
    }

    @Override
    public ViewDirectory getViewDirectory(int itemPosition, DTO item, View convertView, ViewGroup parent, boolean scrolling, ListeningExecutorService executor) {
        ViewDirectory view;
        if (convertView == null) {
            if(mViewCreator!=null) {
                view = (ViewDirectory) mViewCreator.createViewDirectory(parent.getContext(), executor);
            } else {
                view=null;
            }
            if (view == null) {
                // The current mime-type filter is fixed into the view here, so a later
                // setViewDirectoryMimeTypeFilter call does not change existing directory views.
                view = new ViewDirectory(parent.getContext(), mDataSourcePool, mMimeTypeFilter, executor, this);
            }
            view.setExtraPadding(0, mPaddingIconViewsTop, 0, 0);
            dispatchCreatedViewDirectory(view, itemPosition, item, scrolling);
        } else {
            view = (ViewDirectory) convertView;
        }

        // While scrolling, a recycled directory view keeps its old text and thumbnails until the
        // list calls again with scrolling false.
        if (!scrolling) {
            view.setText(getDisplayName(item));
            Id id = item.get(DTId.class).get();

            view.setImagesByFolder(mDataSourcePool, id );
        }
        return view;
    }

    @Override
    public View getViewLoadingPage(View convertView, ViewGroup parent, boolean scrolling) {
        LayoutFrame layoutFrame;
        if (convertView == null) {
            if(mViewCreator!=null) {
                layoutFrame = (LayoutFrame) mViewCreator.createViewLoadingPage(parent.getContext());
            } else {
                layoutFrame=null;
            }
            if (layoutFrame == null) {
                // Measuring with the height spec in both directions makes the default loading cell
                // square, with the side taken from the height.
                layoutFrame = new LayoutFrame(parent.getContext()) {
                    @Override
                    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                        super.onMeasure(heightMeasureSpec, heightMeasureSpec);
                    }
                };
            }
            // The progress bar is added only on creation; a reused frame already contains it.
            ProgressBar progressBar = new ProgressBar(parent.getContext());
            progressBar.setIndeterminate(true);
            layoutFrame.setGravity(Gravity.CENTER);
            layoutFrame.addView(progressBar);
            dispatchCreatedViewLoadingPage(layoutFrame, scrolling);
        } else {
            layoutFrame = (LayoutFrame) convertView;
        }
        return layoutFrame;
    }

    @Override
    public ViewImage getViewImage(int itemPosition, DTOContainer item, View convertView, ViewGroup parent, boolean scrolling, ImageInfo prepObject) {
        ViewImage2 view;
        if (convertView == null) {
            if(mViewCreator!=null) {
                view = mViewCreator.createViewImage(parent.getContext());
            } else {
                view= null;
            }
            if (view == null) {
                // mUseQuads matters only when no creator view is supplied.
                if (mUseQuads) {
                    view = new QuadraticViewImage2(parent.getContext());
                    view.setScaleTypeFitOutside();
                } else {
                    view = new ViewImage2(parent.getContext());
                    view.setScaleTypeFitInside();
                }
            }
            // This configuration runs once per view; a reused view keeps what it was given at
            // creation.
            view.setSelectionAnimationEnabled(true);
            view.setBackgroundVisibleWithImage(false);
            view.addBitmapInfoProvider(mCustomInfoProviders);
            view.setSourceNameProvider(mSourceNameProvider);
            dispatchCreatedViewImage((ViewImage) view, itemPosition, item.getDto(), scrolling);
        } else {
            view = (ViewImage2) convertView;
            // Image views are the only kind that also notify listeners on reuse, so listeners can
            // rebind them.
            dispatchReusingViewImage((ViewImage) view, itemPosition, item.getDto(), scrolling);
        }

        // The image info is set before the asynchronous load starts. While scrolling, the old
        // bitmap is cleared so the recycled view does not show a stale image, but the new size
        // info is still applied.
        if (!scrolling) {
            Id id = item.getId();
            view.setImageInfo(prepObject);
            view.setImageAsync(mDataSourcePool, id);
        } else {
            view.clearImage();
            view.setImageInfo(prepObject);
        }
        return (ViewImage) view;
    }

    @Override
    public ImageInfo prepareImageObject(int itemPosition, DTO container) {
        // A DTImageInfo already stored on the DTO wins and is returned unchanged, without any size
        // checks.
        ImageInfo cachedInfo = container.get(DTImageInfo.class, null);
        if (cachedInfo != null) {
            return cachedInfo;
        }
        // The size comes first from DTO metadata and, only if that yields null, from decoding
        // through SkiaGraphics using the SM.getDSP() pool rather than mDataSourcePool. A zero
        // width or height on either path is logged and turned into a null result.
        Dimension dim = UtilBitmap.getRotatedDimension(container);
        if (dim != null) {
            if (dim.getWidth() == 0 || dim.getHeight() == 0) {
                Log.e(ImplDataSourceViewGetter.class, "Can't get size properly from DTO!");
                return null;
            }
            return new ImageInfo(dim);
        } else {
            Result<Dimension, DecErr> result = UtilBitmap.getRotatedDimension(SkiaGraphics.getInstance(), SM.getDSP(), container.get(DTId.class).get(), VFS.getCache(), false);
            if (!result.isOk()) {
                result.logErr();
                return null;
            }
            if (result.get().getWidth() == 0 || result.get().getHeight() == 0) {
                Log.e(ImplDataSourceViewGetter.class, "Can't get size properly from id!");
                return null;
            }
            return new ImageInfo(result.get());
        }
    }

    @Override
    public ViewVideo getViewVideo(int itemPosition, DTO item, View convertView, ViewGroup parent, boolean scrolling, ListeningExecutorService executorService, ImageInfo prepObject) {
        ViewVideo view;
        if (convertView == null) {
            if(mViewCreator!=null) {
                view = mViewCreator.createViewVideo(parent.getContext(), executorService);
            } else {
                view=null;
            }
            if (view == null) {
                view = new ViewVideo(parent.getContext(), executorService);
            }
            view.setVideoIcon(mBitmapIconVideo);
            dispatchCreatedViewVideo(view, itemPosition, item, scrolling);
        } else {
            view = (ViewVideo) convertView;
        }

        // With size info the view keeps its aspect ratio from the reference dimensions, for
        // example 1920 by 1080 for a rotated landscape clip. Without it, bounds are not adjusted.
        // This runs on every call, so a reused view is reset either way.
        if (prepObject != null) {
            view.setAdjustViewBounds(true);
            view.setReferenceDims(prepObject.getRotatedSize().getWidth(), prepObject.getRotatedSize().getHeight());
        } else {
            view.setAdjustViewBounds(false);
        }
        // The video source is bound only when not scrolling; a recycled view keeps its previous
        // video until then.
        if (!scrolling) {
            Id id = item.get(DTId.class).get();
            view.setVideo(mDataSourcePool, id);
        }
        return view;
    }

    @Override
    public ImageInfo prepareVideoObject(int itemPosition, DTO container) {
        // Sizes from DTO metadata are used directly. Otherwise the video itself is probed through
        // mDataSourcePool, and the resulting VideoInfo is returned as the ImageInfo. A failed
        // probe is logged and yields null.
        Dimension dim = UtilBitmap.getRotatedDimension(container);
        if (dim != null) {
            return new ImageInfo(dim);
        } else {
            Result<VideoInfo, DecErr> videoInfo = VideoCreatorQueue.decodeVideoInfo(mDataSourcePool, container);
            if (videoInfo.isOk()) {
                return videoInfo.get();
            } else {
                videoInfo.logErr();
            }
        }
        return null;
    }

    @Override
    public void setViewDirectoryMimeTypeFilter(DTMimeType.MimeType.Filter filter) {
        this.mMimeTypeFilter = filter;
    }


    @Override
    public OnViewCreatedListener<View, View, View, ViewImage,ViewVideo> registerListener(OnViewCreatedListener<View, View, View,ViewImage,ViewVideo> listener) {
        mListeners.add(listener);
        return listener;
    }

    public void clearListener() {
        mListeners.clear();
    }

    private void dispatchCreatedViewDirectory(ViewDirectory view, int position, DTO DTO, boolean skipLoading ) {
        // Dispatchers run synchronously on the caller's thread, in registration order, before the
        // view's content is bound.
        for( OnViewCreatedListener<View, View, View, ViewImage,ViewVideo> listener : mListeners ) {
            listener.onCreatedViewDirectory(view, position, DTO, skipLoading);
        }
    }

    private void dispatchCreatedViewImage( ViewImage view, int position, Optional<DTO> DTO, boolean skipLoading ) {
        for( OnViewCreatedListener<View, View, View, ViewImage,ViewVideo> listener : mListeners ) {
            listener.onCreatedViewImage(view, position, DTO, skipLoading);
        }
    }

    private void dispatchReusingViewImage( ViewImage view, int position, Optional<DTO> DTO, boolean skipLoading ) {
        for( OnViewCreatedListener<View, View, View, ViewImage,ViewVideo> listener : mListeners ) {
            listener.onReusingViewImage(view, position, DTO, skipLoading);
        }
    }

    private void dispatchCreatedViewLoadingPage(View view, boolean skipLoading ) {
        for( OnViewCreatedListener<View, View, View, ViewImage,ViewVideo> listener : mListeners ) {
            listener.onCreatedViewLoadingPage(view, skipLoading);
        }
    }

    private void dispatchCreatedViewRegular(View view, int position, DTO DTO, boolean skipLoading ) {
        for( OnViewCreatedListener<View, View, View, ViewImage,ViewVideo> listener : mListeners ) {
            listener.onCreatedViewRegular(view, position, DTO, skipLoading );
        }
    }

    private void dispatchCreatedViewVideo(ViewVideo view, int position, DTO DTO, boolean skipLoading ) {
        for( OnViewCreatedListener<View, View, View, ViewImage,ViewVideo> listener : mListeners ) {
            listener.onCreatedViewVideo(view, position, DTO, skipLoading);
        }
    }

    /**
     * Affects only default image views created after the call.
     */
    public void setUseQuadsEnabled(boolean useQuads) {
        this.mUseQuads = useQuads;
    }

    static class QuadraticViewImage2 extends ViewImage2 {
        public QuadraticViewImage2(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Passing the height spec as the width spec makes the view square with the side taken
            // from its height.
            super.onMeasure(heightMeasureSpec,heightMeasureSpec);
        }
    }
}
