/*
 * An image view that loads pictures by URI through a pluggable IOBinding and ImageLoader, chosen
 * by class name from styled attributes or defaulting to HttpIOBinding and ImageLoaderWDG2. URIs
 * the binding can handle go to the loader, and all others go to the platform ImageView. The loader
 * reports back through MyLoaderListener, which hops every callback to the main thread and drops
 * callbacks that were superseded or that come from a replaced listener. Bitmaps delivered by the
 * loader become owned by the view and are recycled once another image replaces them. Measuring
 * uses the image size the loader reports, and layout tells the loader the size constraints for the
 * current scale type.
 */
package de.brilaro.uni_image;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import de.brilaro.core.lang.NotYetImplementedException;
import de.brilaro.core.log.Log;
import de.brilaro.http_utils.Header;
import de.brilaro.uni_image.impl.HttpIOBinding;
import de.brilaro.uni_image.impl.ImageLoaderWDG2;

import java.lang.reflect.Constructor;
import java.util.concurrent.atomic.AtomicInteger;

public class BaseUniImage extends AppCompatImageView {
    IOBinding mIOBinding;
    ImageLoader mImageLoader;
    OnErrorListener mOnErrorListener;
    OnLoadingListener mOnLoadingListener;
    OnBitmapListener mOnBitmapListener;
    /**
     * Every post in this class goes through this handler, so each posted action runs on the main
     * thread.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());
    protected boolean mUseLoadingState = true;
    /**
     * The value chosen through setUseLoadingState; mUseLoadingState is reset to it when a load is
     * accepted or a drawable is set, and cleared by onBitmap.
     */
    protected boolean mRequestedUseLoadingState = true;
    /**
     * The last bitmap delivered through onBitmap; freeOwnedBitmap recycles it when another image
     * replaces it.
     */
    Bitmap mOwnedBitmap;
    /**
     * The listener currently installed in the loader; callbacks from any earlier listener fail
     * isCurrentListener and are ignored.
     */
    MyLoaderListener mListener;
    /**
     * Null until the loader reports a size, and reset on every setImageURI; while null, onMeasure
     * falls back to the superclass measurement.
     */
    int[] mImageSize = null;
    /**
     * The scale type for loaded images; setScaleType(type, false) changes only the displayed
     * scale, and setImageBitmap restores this one.
     */
    ScaleType mImageScale;

    public BaseUniImage(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.uni_image_default_style);
    }

    public BaseUniImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Reads back whatever scale type the superclass constructor settled on, so mImageScale
        // matches it even if no setScaleType call happened.
        mImageScale = getScaleType();
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.BaseUniImage, defStyle, 0);
        try {
            String clsName;

            // The binding is set before the loader so that setImageLoader can hand it over; at
            // this point setIOBinding only stores it, because the loader is still null.
            clsName = a.getString(R.styleable.BaseUniImage_ioBindingClass);
            if (clsName != null) {
                setIOBinding((IOBinding) constructInstance(clsName));
            } else {
                setIOBinding(new HttpIOBinding());
            }

            clsName = a.getString(R.styleable.BaseUniImage_imageComponentClass);
            if (clsName != null) {
                setImageLoader((ImageLoader) constructInstance(clsName));
            } else {
                setImageLoader(new ImageLoaderWDG2());
            }

            // Uses 0.25 as the preview factor when the attribute is absent.
            mImageLoader.setPreviewImageSizeFactor(a.getFloat(R.styleable.BaseUniImage_previewScale, 0.25f));
            // A URI given in XML starts loading right away, which is only possible because the
            // binding and loader were both installed above.
            String uri = a.getString(R.styleable.BaseUniImage_uri);
            if (uri != null) {
                setImageURI(uri);
            }
        } finally {
            // Runs even when constructInstance throws, so the TypedArray is always recycled.
            a.recycle();
        }
    }

    /**
     * Loads the class by name, prefers a constructor taking a Context and falls back to the
     * no-argument one. Any failure, such as an unknown class, a missing constructor or a
     * constructor that throws, is rethrown as a RuntimeException, so a bad class attribute makes
     * construction fail.
     */
    private Object constructInstance(String clsName) {
        if (clsName == null) {
            return null;
        }
        try {
            Class<?> cls = Class.forName(clsName);
            Object ret;
            try {
                Constructor<?> constructor = cls.getDeclaredConstructor(Context.class);
                ret = constructor.newInstance(getContext());
            } catch (NoSuchMethodException eNoCtor) {
                ret = cls.newInstance();
            }
            return ret;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * With forImage false only the displayed scale changes, and mImageScale keeps the scale that
     * setImageBitmap will restore.
     */
    protected void setScaleType(ScaleType scaleType, boolean forImage) {
        if (forImage) {
            mImageScale = scaleType;
        }
        super.setScaleType(scaleType);
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        setScaleType(scaleType, true);
    }

    @Override
    public void setImageURI(Uri uri) {
        setImageURI(uri == null ? null : uri.toString());
    }

    public void setOnBitmapListener(OnBitmapListener r) {
        mOnBitmapListener = r;
    }

    public synchronized int[] getImageSize() {
        return mImageSize;
    }

    /**
     * Returns false only when the binding accepts the URI but the loader rejects it; the null and
     * native paths always return true. Clearing mImageSize first makes measurement fall back to
     * the superclass until the new image reports its size.
     */
    public boolean setImageURI(String uri, Header... headers) {
        mImageSize = null;
        if (uri == null) {
            // A null URI stops the loader and clears the shown image through onBitmap(null), which
            // also frees the previously owned bitmap.
            mImageLoader.setImageURI(null);
            onBitmap(null);
            return true;
        }

        if (mIOBinding.canHandle(uri)) {
            if (mImageLoader.setImageURI(uri, headers)) {
                // The loading-state flag is restored on the main thread once the loader has
                // accepted the URI.
                post(() -> mUseLoadingState = mRequestedUseLoadingState);
                return true;
            }
            return false;
        } else {
            // ask the native way
            mImageLoader.setImageURI(null);
            onBitmap(null);
            super.setImageURI(Uri.parse(uri)); // maybe file:// scheme etc.
            return true;
        }
    }

    /**
     * Recycling is posted rather than done at once, so the bitmap is recycled only after the
     * current main-thread work has swapped the drawable. Clearing the field immediately means a
     * second call cannot recycle the same bitmap twice.
     */
    protected void freeOwnedBitmap() {
        if (mOwnedBitmap != null) {
            final Bitmap bmp = mOwnedBitmap;
            post(() -> bmp.recycle());
            mOwnedBitmap = null;
        }
    }

    @Override
    public void setImageBitmap(Bitmap imageBitmap) {
        // Undoes any display-only scale set through setScaleType(type, false) before showing a
        // full bitmap.
        super.setScaleType(mImageScale);
        super.setImageBitmap(imageBitmap);
        freeOwnedBitmap();
    }


    @Override
    public void setImageResource(int imageResId) {
        // Any image set directly, whether a resource or a drawable, also releases the bitmap the
        // view owned.
        super.setImageResource(imageResId);
        freeOwnedBitmap();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        mUseLoadingState = mRequestedUseLoadingState;
        super.setImageDrawable(drawable);
        freeOwnedBitmap();
    }

    public IOBinding getIOBinding() {
        return mIOBinding;
    }

    /**
     * May run before a loader exists (the constructor does this), in which case setImageLoader
     * passes the binding on later.
     */
    public void setIOBinding(IOBinding IOBinding) {
        mIOBinding = IOBinding;
        if (mImageLoader != null) {
            mImageLoader.setIOBinding(mIOBinding);
        }
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    /**
     * A fresh MyLoaderListener is created each time, so late callbacks from a replaced loader fail
     * isCurrentListener. The loader must not be null, because it is dereferenced here.
     */
    public void setImageLoader(ImageLoader imageLoader) {
        mImageLoader = imageLoader;
        mImageLoader.setStateChangeListener(mListener = new MyLoaderListener());
        mImageLoader.setIOBinding(mIOBinding);
    }


    protected void onError(Throwable img) {
        if (mOnErrorListener != null) {
            mOnErrorListener.onError(img);
        }
    }

    /**
     * Receives loader callbacks, possibly off the main thread. loading, preview and image share
     * one sequence counter: each increments it, captures the value, and its posted runnable runs
     * only if no later call of those three came in. For example, preview takes 1 and image takes 2
     * before preview's runnable runs, so preview sees 2 ≠ 1 and is dropped; a stale preview thus
     * never overwrites the full image. error and imageSizeKnown are not sequenced.
     */
    class MyLoaderListener implements ImageLoader.StateChangeListener {
        AtomicInteger mSequence = new AtomicInteger(0);

        boolean isCurrentListener() {
            return this == mListener;
        }

        @Override
        public void loading(String uri, Header... headers) {
            int seq = mSequence.incrementAndGet();
            post(() -> {
                if (seq != mSequence.get()) {
                    return;
                }
                if (isCurrentListener()) {
                    onLoading(uri);
                }
            });
        }

        @Override
        public void error(Throwable img) {
            post(() -> {
                if (isCurrentListener()) {
                    onError(img);
                }
            });
        }

        @Override
        public void imageSizeKnown(int width, int height) {
            // runMain runs inline on the main thread, so a size known there triggers requestLayout
            // without a posting delay.
            runMain(() -> {
                if (isCurrentListener()) {
                    onImageSizeKnown(width, height);
                }
            });
        }

        @Override
        public void preview(Bitmap bmp) {
            int seq = mSequence.incrementAndGet();
            post(() -> {
                if (seq != mSequence.get()) {
                    return;
                }
                if (isCurrentListener()) {
                    onBitmap(bmp);
                }
            });
        }

        @Override
        public void image(Bitmap bmp) {
            int seq = mSequence.incrementAndGet();
            post(() -> {
                if (seq != mSequence.get()) {
                    return;
                }
                if (isCurrentListener()) {
                    onBitmap(bmp);
                }
            });
        }

        @Override
        public void empty() {

        }
    }

    /**
     * The listener sees the bitmap first, then it is displayed, and only after that does the view
     * take ownership of it. A null bitmap clears the image and frees the previous owned one.
     */
    protected void onBitmap(Bitmap bmp) {
        runMain(() -> {
            if (mOnBitmapListener != null) {
                mOnBitmapListener.onBitmap(bmp);
            }

            // setImageBitmap frees the old owned bitmap, so mOwnedBitmap must be assigned
            // afterwards; assigning it first would recycle the bitmap that was just shown.
            setImageBitmap(bmp);

            mOwnedBitmap = bmp;
            mUseLoadingState = false;
        });
    }

    public void setUseLoadingState(boolean use) {
        mUseLoadingState = use;
        mRequestedUseLoadingState = mUseLoadingState;
    }

    protected void onLoading(String uri) {
        Log.d(getClass(), "Loading " + uri);
        if (mOnLoadingListener != null) {
            mOnLoadingListener.onLoading(uri);
        }
    }

    /**
     * Routes View.post through the main-looper handler, and returns the handler's result.
     */
    @Override
    public boolean post(Runnable action) {
        return mHandler.post(action);
    }


    /**
     * UNSPECIFIED caps the desired size at maxSize, AT_MOST caps it at both the spec size and
     * maxSize, and EXACTLY uses the spec size. For example, desired 300, max 200 and AT_MOST 250
     * give min(min(300, 250), 200) = 200, while EXACTLY 500 gives 500.
     */
    private int resolveAdjustedSize(int desiredSize, int maxSize, int measureSpec) {
        int result = desiredSize;
        int specMode = View.MeasureSpec.getMode(measureSpec);
        int specSize = View.MeasureSpec.getSize(measureSpec);
        switch (specMode) {
            case View.MeasureSpec.UNSPECIFIED:
                result = Math.min(desiredSize, maxSize);
                break;
            case View.MeasureSpec.AT_MOST:
                result = Math.min(Math.min(desiredSize, specSize), maxSize);
                break;
            case View.MeasureSpec.EXACTLY:
                result = specSize;
                break;
        }
        return result;
    }

    /**
     * Measures from the loader-reported size instead of the current drawable, so bounds can be
     * right before the full image arrives. Sizes of zero or less are clamped to 1, which keeps the
     * aspect-ratio divisions finite. The aspect ratio and the resize flags are only set when
     * adjustViewBounds is on.
     */
    protected void androidMeasure(int widthMeasureSpec, int heightMeasureSpec, int[] imageSize) {
        final int widthSpecMode = View.MeasureSpec.getMode(widthMeasureSpec);
        final int heightSpecMode = View.MeasureSpec.getMode(heightMeasureSpec);
        boolean resizeWidth = false;
        boolean resizeHeight = false;

        int imageWidth = imageSize[0];
        int imageHeight = imageSize[1];
        if (imageWidth <= 0) {
            imageWidth = 1;
        }
        if (imageHeight <= 0) {
            imageHeight = 1;
        }

        final boolean adjustViewBounds = getAdjustViewBounds();

        int desiredWidth;
        int desiredHeight;
        float viewAspectRatio = 0.0f;
        if (adjustViewBounds) {
            resizeWidth = widthSpecMode != View.MeasureSpec.EXACTLY;
            resizeHeight = heightSpecMode != View.MeasureSpec.EXACTLY;
            viewAspectRatio = (float) imageWidth / (float) imageHeight;
        }
        final int pleft = getPaddingLeft();
        final int pright = getPaddingRight();
        final int ptop = getPaddingTop();
        final int pbottom = getPaddingBottom();
        if (!resizeWidth && !resizeHeight) {
            // If we get here, it means we want to resolve a fixed size, and we thus do not
            // need to adjust them while respecting our viewAspectRatio.

            // We are subject to the constraints imposed by the container.
            // Just keep the final values, taking care of the padding imposed by
            // the ImageView.
            desiredWidth = Math.max(imageWidth + (pleft + pright),
                    getSuggestedMinimumWidth());
            desiredHeight = Math.max(imageHeight + (ptop + pbottom),
                    getSuggestedMinimumHeight());

            // A childState of 0 is passed, so only the size-too-small bit that resolveSizeAndState
            // itself adds can appear in the result.
            desiredWidth = View.resolveSizeAndState(desiredWidth, widthMeasureSpec, 0);
            desiredHeight = View.resolveSizeAndState(desiredHeight, heightMeasureSpec, 0);
        } else {
            // We are either don't want to preserve the drawable's aspect ratio,
            // or we are not allowed to change view dimensions. Just measure in
            // the normal way.
            desiredWidth = resolveAdjustedSize(imageWidth + pleft + pright,
                    getMaxWidth(),
                    widthMeasureSpec);
            desiredHeight = resolveAdjustedSize(imageHeight + ptop + pbottom,
                    getMaxHeight(),
                    heightMeasureSpec);
            // For example, take an image of 400x200 (ratio 2.0) with no padding, width EXACTLY 300
            // and height AT_MOST 1000. Only the height is resizable, so the height first resolves
            // to 200, and 300/200 = 1.5 differs from 2. The height branch then computes 300 / 2 =
            // 150, which resolves to 150, giving a 300x150 view.
            if (viewAspectRatio != 0.0f) {
                final float actualAspect = (float) (desiredWidth - pleft - pright) /
                        (desiredHeight - ptop - pbottom);
                // The tolerance treats float ratios that differ only by rounding as equal.
                if (Math.abs(actualAspect - viewAspectRatio) > 0.0000001) {

                    boolean done = false;

                    // Try adjusting width to be proportional to height
                    if (resizeWidth) {
                        int newWidth = (int) (viewAspectRatio * (desiredHeight - ptop - pbottom))
                                + pleft + pright;
                        if (!resizeHeight) {
                            desiredWidth = resolveAdjustedSize(newWidth,
                                    getMaxWidth(),
                                    widthMeasureSpec);
                        }
                        // A proportional width is accepted only if it fits within the resolved
                        // width; otherwise the height is adjusted instead.
                        if (newWidth <= desiredWidth) {
                            desiredWidth = newWidth;
                            done = true;
                        }
                    }

                    // Try adjusting height to be proportional to width
                    if (!done && resizeHeight) {
                        int newHeight = (int) ((desiredWidth - pleft - pright)
                                / viewAspectRatio) + ptop + pbottom;
                        if (!resizeWidth) {
                            desiredHeight = resolveAdjustedSize(newHeight,
                                    getMaxHeight(),
                                    heightMeasureSpec);
                        }
                        if (newHeight <= desiredHeight) {
                            desiredHeight = newHeight;
                        }
                    }
                }
            }
        }

        setMeasuredDimension(desiredWidth, desiredHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a known size, if exactly one dimension is UNSPECIFIED, its spec is replaced by
        // the constrained one. For example, width UNSPECIFIED and height EXACTLY 200 are measured
        // as 200 EXACTLY in both directions.
        int[] imageSize = getImageSize();
        if (imageSize != null) {
            androidMeasure(widthMeasureSpec, heightMeasureSpec, imageSize);
        } else {
            final boolean resizeWidth = View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.UNSPECIFIED;
            final boolean resizeHeight = View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.UNSPECIFIED;
            if (resizeWidth && !resizeHeight) {
                super.onMeasure(heightMeasureSpec, heightMeasureSpec);
            } else if (!resizeWidth && resizeHeight) {
                super.onMeasure(widthMeasureSpec, widthMeasureSpec);
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            int width = right - left;
            int height = bottom - top;
            // Constraints are sent only when the bounds changed and are non-zero. The sign encodes
            // the scale family: positive for CENTER_CROP and FIT_XY, negative for the fitting
            // types, and 0,0 for CENTER. A MATRIX scale throws here once the view is laid out with
            // a non-zero size.
            if (width != 0 && height != 0) {
                // tell the loader the size constraints for the current scale type
                switch (mImageScale) {
                    case CENTER:
                        mImageLoader.notifySizeConstraints(0, 0);
                        break;
                    case CENTER_CROP:
                        mImageLoader.notifySizeConstraints(width, height);
                        break;
                    case CENTER_INSIDE:
                    case FIT_CENTER:
                    case FIT_END:
                    case FIT_START:
                        mImageLoader.notifySizeConstraints(-width, -height);
                        break;
                    case FIT_XY:
                        mImageLoader.notifySizeConstraints(width, height);
                        break;
                    case MATRIX:
                        throw new NotYetImplementedException("matrix scale not implemented");
                }
            }
        }
    }

    public void setPreviewScale(float factor) {
        mImageLoader.setPreviewImageSizeFactor(factor);
    }

    public void setOnErrorListener(OnErrorListener r) {
        mOnErrorListener = r;
    }

    public void setOnLoadingListener(OnLoadingListener r) {
        mOnLoadingListener = r;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mImageLoader != null) {
            mImageLoader.notifyDetachedFromWindow();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mImageLoader != null) {
            mImageLoader.notifyAttachedToWindow();
        }
    }

    @Override
    public void onStartTemporaryDetach() {
        // A temporary detach and its finish are forwarded to the loader as a full detach and
        // attach.
        super.onStartTemporaryDetach();
        if (mImageLoader != null) {
            mImageLoader.notifyDetachedFromWindow();
        }
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        if (mImageLoader != null) {
            mImageLoader.notifyAttachedToWindow();
        }
    }

    /**
     * Ignoring an unchanged size avoids needless relayouts. A new size replaces the array, and the
     * layout request runs onMeasure again, which now takes the androidMeasure path.
     */
    protected void onImageSizeKnown(int width, int height) {
        if (mImageSize != null && mImageSize[0] == width && mImageSize[1] == height) {
            // no notifications for the same size
            return;
        }
        mImageSize = new int[]{width, height};
        requestLayout();
    }

    /**
     * Runs the action inline on the main thread, and posts it to the main-looper handler from any
     * other thread.
     */
    protected void runMain(Runnable r) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            r.run();
        } else {
            post(r);
        }
    }

    /**
     * Invoked from onError; errors from the loader arrive here on the main thread.
     */
    public static interface OnErrorListener {

        public void onError(Throwable error);
    }

    public static interface OnLoadingListener {
        /**
         * Receives the URI after it has been logged at debug level, once the sequencing in
         * MyLoaderListener lets the loading callback through.
         */
        public void onLoading(String url);
    }

    public static interface OnBitmapListener {
        /**
         * Called before the bitmap is displayed; the bitmap is null when the image is cleared.
         */
        public void onBitmap(Bitmap bmp);
    }
}
