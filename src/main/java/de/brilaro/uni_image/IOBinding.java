package de.brilaro.uni_image;

import android.graphics.Bitmap;

import de.brilaro.android_native.vut_jni.vec2i;
import de.brilaro.http_utils.Header;

import java.util.Arrays;

/**
 * Provides IO-Bindings for the image loader.
 * This allows the user to provide own schemes and/or support for
 * different network protocol stacks.
 */
public interface IOBinding {

    /**
     * Ensures that this binding implementation is able to handle the given URI at all.
     * So the client may avoid to use this binding in this case.
     */
    boolean canHandle(String uri);

    /**
     * Quickly dives into the parse process and tries to obtain only an induction about the
     * size of the image somehow.
     *
     * @return null, if nothing was possible, a nullified length array if the size is still unknown,
     * otherwise the width and the height non-zero value which may indicate just a small portion of
     * the image size.
     */
    int[] quickGetImageSize(String uri, Header... headers);

    /**
     * Like quickGetImageSize, but the name suggests it answers from a cache instead of parsing.
     */
    int[] cachedGetImageSize(String uri, Header... headers);

    /**
     * Fetches the image from the underlying source subject to this binding (e.g. HTTP) and
     * returns its decoded contents as a image Bitmap.
     *
     * @param maxResolution the maximum resolution wanted
     * @return the loaded Bitmap
     */
    Bitmap readImageData(UriAndHeaders uri, vec2i maxResolution) throws Exception;

    /**
     * Key of a request made of the uri plus its headers; a null headers argument becomes an empty
     * array.
     */
    class UriAndHeaders {
        public String uri;
        public Header[] headers;

        public UriAndHeaders(String uri, Header... headers) {
            this.uri = uri;
            this.headers = headers == null ? new Header[]{} : headers;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof UriAndHeaders) {
                UriAndHeaders o = (UriAndHeaders) obj;
                // Header order matters. hashCode is overridden to match, so equal instances hash
                // the same.
                return uri.equals(o.uri) && Arrays.deepEquals(o.headers, headers);
            }
            // Other types go to Object.equals, which is reference identity and so false here.
            return super.equals(obj);
        }

        @Override
        public int hashCode() {
            return 31 * (uri == null ? 0 : uri.hashCode()) + Arrays.deepHashCode(headers);
        }
    }
}
