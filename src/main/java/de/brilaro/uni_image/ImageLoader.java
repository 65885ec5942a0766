package de.brilaro.uni_image;

import android.graphics.Bitmap;

import de.brilaro.http_utils.Header;

/**
 * Loads the image of a URI through an IOBinding for an image view: first its size, then a preview,
 * then the image at the size the view asks for, telling a listener each state.
 */
public interface ImageLoader {

    /**
     * What the loader shows or does.
     */
    enum State {
        EMPTY,
        LOADING,
        SHOWING_PREVIEW,
        SHOWING_IMAGE,
        ERROR
    }

    /**
     * Told of each state of a load, on the loader's threads.
     */
    interface StateChangeListener {
        void loading(String uri, Header... headers);

        void error(Throwable error);

        void imageSizeKnown(int width, int height);

        void preview(Bitmap bmp);

        void image(Bitmap bmp);

        void empty();
    }

    void notifyAttachedToWindow();

    void notifyDetachedFromWindow();

    void setStateChangeListener(StateChangeListener listener);

    void setIOBinding(IOBinding binding);

    /**
     * Starts loading the URI; null clears the image. False when the same URI is already loaded.
     */
    boolean setImageURI(String uri, Header... headers);

    /**
     * The size the view offers in pixels (a negative height caps the height).
     */
    void notifySizeConstraints(float widthPx, float heightPx);

    void setPreviewImageSizeFactor(float factor);
}
