/*
 * Represents a media entry from a feed JSON object and takes its content and thumbnail URLs from
 * the last items of the media$content and media$thumbnail arrays. Downloads are blocking HTTP GETs
 * through the session's client. For images, a size token is inserted as a path segment before the
 * URL's last segment, and if that request fails, the unmodified URL is tried. Each request URL
 * gets a deprecation-extension query parameter, and the response stream is handed to a
 * caller-supplied resolver whose result is wrapped in a Result.
 */
package de.brilaro.picasa;

import de.brilaro.core.json.JSONArray;
import de.brilaro.core.json.JSONObject;
import de.brilaro.httpclient.HTTPErr;
import de.brilaro.httpclient.HTTPRequest;
import de.brilaro.httpclient.HTTPRequestBuilder;
import de.brilaro.httpclient.HTTPResponse;

import java.io.IOException;
import java.io.InputStream;

import std.ExceptionalFunction;
import std.Result;

public class File extends Node {

    /**
     * Replaced on every getMetaData call by a new MetaData built from the stored JSON, or by
     * setMetaData.
     */
    private MetaData mMetaData;
    private final String mContentUrl;
    private final String mThumbnailUrl;
    private final JSONObject mJsonRepresentation;
    /**
     * The raw media$thumbnail array, or null when the entry has none.
     */
    private final JSONArray mThumbnailArray;

    /**
     * Square size tokens. Each id is the text inserted into the URL, and FULL uses "d" with
     * Integer.MAX_VALUE as both dimensions.
     */
    public enum ViewBoxSize {
        W32("s32", 32, 32),
        W48("s48", 48, 48),
        W64("s64", 64, 64),
        W72("s72", 72, 72),
        W94("s94", 94, 94),
        W104("s104", 104, 104),
        W110("s110", 110, 110),
        W128("s128", 128, 128),
        W144("s144", 144, 144),
        W150("s150", 150, 150),
        W160("s160", 160, 160),

        W200("s200", 200, 200),
        W220("s220", 220, 220),

        W288("s288", 288, 288),
        W320("s320", 320, 320),
        W400("s400", 400, 400),


        W512("s512", 512, 512),


        W576("s576", 576, 576),
        W640("s640", 640, 640),


        W720("s720", 720, 720),
        W800("s800", 800, 800),


        W912("s912", 912, 912),
        W1024("s1024", 1024, 1024),


        W1152("s1152", 1152, 1152),


        W1280("s1280", 1280, 1280),


        W1440("s1440", 1440, 1440),
        W1600("s1600", 1600, 1600),

        FULL("d", Integer.MAX_VALUE, Integer.MAX_VALUE);


        private final String mId;
        private final int mWidth;
        private final int mHeight;

        ViewBoxSize(String idString, int width, int height) {
            mId = idString;
            mWidth = width;
            mHeight = height;


        }

        public String getSize() {
            return mId;
        }

        public int getMaxQuadraticSize() {
            // Width and height are equal for every constant, so this is the side length, and FULL
            // yields Integer.MAX_VALUE.
            return Math.min(mWidth, mHeight);
        }

        public static ViewBoxSize fromString(String source) {
            ViewBoxSize[] values = values();
            for (int i = 0, length = values.length; i < length; i++) {
                ViewBoxSize value = values[i];
                // The match is exact and case-sensitive, so "s64" gives W64 and any unknown text
                // throws IllegalArgumentException.
                if (value.getSize().equals(source)) {
                    return value;
                }
            }

            throw new IllegalArgumentException();
        }

        /**
         * Returns the size whose larger dimension equals the given dim exactly, or null if there is none.
         */
        public static ViewBoxSize fromMaxDim(int dim) {
            ViewBoxSize[] values = values();
            for (int i = 0, length = values.length; i < length; i++) {
                ViewBoxSize value = values[i];
                // There is no rounding to the nearest size: fromMaxDim(200) returns W200, but
                // fromMaxDim(201) returns null.
                if (Math.max(value.mHeight, value.mWidth) == dim) {
                    return value;
                }
            }
            return null;
        }
    }

    public JSONArray getmThumbnailArray() {
        return mThumbnailArray;
    }

    public <T> Result<T, PicasaErr> transferThumbnail(ViewBoxSize viewBoxSize,
                                                      ExceptionalFunction<T, InputStream, IOException> resolver) {
        return download(viewBoxSize, resolver);
    }

    /**
     * Streams the remote content in full size through the given resolver.
     * This will block until the content was completely streamed.
     */
    public <T> Result<T, PicasaErr> transfer(ExceptionalFunction<T, InputStream, IOException> resolver) {
        // Images go through the sized-URL path with the "d" token, while other media are fetched
        // from the content URL as is.
        return getMetaData().match(metaData -> {
            if (metaData.isImage()) {
                return transferThumbnail(ViewBoxSize.FULL, resolver);
            } else {
                return download(ViewBoxSize.FULL, resolver);
            }
        });
    }

    public Result<MetaData, PicasaErr> getMetaData() {
        // Builds a new MetaData from the stored JSON on each call, caches it in mMetaData, and
        // wraps it with Result.ok.
        return Result.ok(mMetaData = new MetaData(getSession(), mJsonRepresentation));
    }

    void setMetaData(MetaData metaData) {
        mMetaData = metaData;
    }


    public File(Session session, JSONObject json, String path) {
        super(session, json, path);
        // The JSON must contain a media$group object, because the following lines dereference it
        // without a null check.
        final JSONObject media$group = json.optJSONObject("media$group");
        final JSONArray media$content = media$group.optJSONArray("media$content");
        if (media$content != null) {
            // The last content item supplies the URL, so with three items index 2 is used; a
            // missing array leaves an empty string.
            mContentUrl = media$content.getJSONObject(media$content.length() - 1).getString("url");
        } else
            mContentUrl = "";
        final JSONArray media$thumbnail = media$group.optJSONArray("media$thumbnail");
        if (media$thumbnail != null) {
            // The thumbnail URL follows the same rule: the last item of the array, or an empty
            // string when the array is missing.
            mThumbnailUrl = media$thumbnail.getJSONObject(media$thumbnail.length() - 1).getString("url");
        } else {
            mThumbnailUrl = "";
        }

        mJsonRepresentation = json;
        mThumbnailArray = media$thumbnail;
    }

    @Override
    public String toString() {
        return "File{" +
                "} " + super.toString();
    }

    public String getmContentUrl() {
        return mContentUrl;
    }

    /**
     * Downloads the content and passes the stream to the given resolver.
     * Images are requested in the given size, other content in full.
     * This will block until the content was completely streamed.
     */
    public <Res> Result<Res, PicasaErr> download(ViewBoxSize viewBoxSize, ExceptionalFunction<Res, InputStream, IOException> resolver) {
        final Result<MetaData, PicasaErr> result = getMetaData();
        // A failed metadata result or a non-image content type fetches the content URL unmodified,
        // and viewBoxSize is then ignored.
        if (result.isOk() && result.get().isImage()) {
            return download(getSession(), mContentUrl, viewBoxSize, resolver);
        } else {
            return download(getSession(), null, mContentUrl, resolver);
        }
    }

    public static <Res> Result<Res, PicasaErr> download(Session session, String gphoto_thumbnail, ViewBoxSize viewBoxSize,
                                                        ExceptionalFunction<Res, InputStream, IOException> resolver) {

        // The URL must have a slash after its first character; otherwise only the unmodified URL
        // is fetched.
        final int lastSlash = gphoto_thumbnail.lastIndexOf('/');

        if (lastSlash > 0) {
            // With token s64, a/b/photo.jpg becomes a/b/s64/photo.jpg, and the original URL is
            // passed as the fallback.
            String resized = gphoto_thumbnail.substring(0, lastSlash) + "/" + viewBoxSize.getSize().toLowerCase() + gphoto_thumbnail.substring(lastSlash);
            return download(session, resized, gphoto_thumbnail, resolver);
        }
        return download(session, null, gphoto_thumbnail, resolver);
    }

    public static String addDeprecationExtensionToUri(String uri) {
        StringBuilder iterator = new StringBuilder(uri);
        // The separator depends on whether a query already exists: x?a=1 becomes
        // x?a=1&deprecation-extension=true, and x becomes x?deprecation-extension=true.
        if (uri.contains("?")) {
            iterator.append("&");
        } else {
            iterator.append("?");
        }
        iterator.append("deprecation-extension=true");
        return iterator.toString();
    }

    public static <Res> Result<Res, PicasaErr> download(Session session, String gphoto_thumbnail, String fallback,
                                                        ExceptionalFunction<Res, InputStream, IOException> resolver) {
        Result<Res, PicasaErr> response;

        // The sized URL is tried first, and any error result falls through to the fallback URL, so
        // up to two requests are made.
        if (gphoto_thumbnail != null) {
            gphoto_thumbnail = addDeprecationExtensionToUri(gphoto_thumbnail);
            response = makeRequest(session.http()
                    .setURL(gphoto_thumbnail).setMethod("GET").prepare(), resolver);
            if (response.isOk()) {
                return response;
            }
        }
        fallback = addDeprecationExtensionToUri(fallback);
        return makeRequest(session.http()
                .setURL(fallback).setMethod("GET").prepare(), resolver);
    }

    protected static <Res> Result<Res, PicasaErr> makeRequest(HTTPRequest request,
                                                              ExceptionalFunction<Res, InputStream, IOException> resolver) {
        final Result<HTTPResponse<Res>, HTTPErr> response = HTTPRequestBuilder
                .asInputStream(request,
                        (httpResponse, inputStream) -> {
                            // A non-200 status is raised as an IOException inside the stream
                            // callback, so the resolver never reads an error body.
                            if (httpResponse.getCode() != 200) {
                                throw new IOException("HTTP Error " + httpResponse.getCode());
                            }
                            return resolver.apply(inputStream);
                        });
        // An error result from asInputStream is translated by Service.handleIOErr; the final Http
        // error covers an ok response whose code is not 200.
        if (response.isOk()) {
            final HTTPResponse<Res> httpResponse = response.get();
            if (httpResponse.getCode() == 200) {
                return Result.ok(httpResponse.getResponseContent().get());
            }
        } else {
            return Service.handleIOErr(response.getErr());
        }
        return Result.err(new PicasaErr(PicasaErrorType.Http));
    }
}
