/*
 * Wraps the photos resource, builds the all, sync and upload child endpoints under it, and offers
 * two GET calls: one returns a photo's metadata as CMPPhoto, the other fetches its content at a
 * chosen size and hands the stream to a caller's factory. Both calls get the service URL, append
 * this endpoint's path, get an authenticated request, set method and URL, then send through
 * api.getResponseObject. An error from the URL or authentication step is returned before any
 * request is sent.
 */
package de.brilaro.cewe.cmp2.photos;

import de.brilaro.cewe.cmp2.API;
import de.brilaro.cewe.cmp2.APIEndpoint;
import de.brilaro.cewe.cmp2.photos.all.AllPhotosEndpoint;
import de.brilaro.cewe.cmp2.photos.sync.SyncEndpoint;
import de.brilaro.cewe.cmp2.photos.upload.PhotosUploadEndpoint;
import de.brilaro.httpclient.HTTPRequestBuilder;
import de.brilaro.httpclient.Method;
import de.brilaro.httpclient.URLBuilder;

import java.io.IOException;
import java.io.InputStream;

import std.Err;
import std.ExceptionalFunction;
import std.Result;

/**
 * Wrapper around the /photos endpoint
 */
public class PhotosEndpoint extends APIEndpoint {

    public final AllPhotosEndpoint all;
    public final SyncEndpoint sync;
    public final PhotosUploadEndpoint upload;

    /**
     * value is the text sent as the size query; size is a pixel count, or -1 where the service
     * gives no fixed number.
     */
    public enum PhotoSize {
        Size100("100", 100),
        Size300("300", 300),
        Size720("720", 720),
        Size1000("1000", 1000),
        Size1280("1280", 1280),
        Size2000("2000", 2000),
        SizeMinHeight100("minHeight100", -1),
        SizeMinHeight300("minHeight300", -1),
        SizeSd("sd", 640),
        SizeHd("hd", 1280),
        SizeFhd("fhd", 1920),
        SizeDownload("download", -1)


        ;

        private String value;
        private int size;

        PhotoSize(String value, int size) {
            this.value = value;
            this.size = size;
        }

        public String getValue() {
            return value;
        }

        public int getSize() {
            return size;
        }

        /**
         * Size720 gives true, while SizeDownload and both minHeight entries give false.
         */
        public boolean hasFixedSize() {
            return this.size >= 0;
        }
    }

    /**
     * The children are built after super so this.api is set; each gets this endpoint as parent, so
     * their paths extend this one.
     */
    public PhotosEndpoint(API api, APIEndpoint parent, String path) {
        super(api, parent, path);
        all = new AllPhotosEndpoint(this.api, this, "all");
        sync = new SyncEndpoint(this.api, this, "sync");
        upload = new PhotosUploadEndpoint(this.api, this, "upload");
    }

    public Result<CMPPhoto, Err> get(String photoId) {
        Result<URLBuilder, Err> urlbuilderRes = api.getServiceURL();
        if (urlbuilderRes.hasErr()) {
            return Result.err(urlbuilderRes.getErr());
        }
        URLBuilder urlBuilder = urlbuilderRes.get();
        urlBuilder.addPath(getFullPath());
        // The photo id goes after this endpoint's path as one more segment.
        urlBuilder.addPath(photoId);

        Result<HTTPRequestBuilder, Err> authenticatedRequestRes = api.getAuthenticatedServiceRequest();
        if (authenticatedRequestRes.hasErr()) {
            return Result.err(authenticatedRequestRes.getErr());
        }
        HTTPRequestBuilder requestBuilder = authenticatedRequestRes.get();
        requestBuilder.setMethod(Method.GET);
        requestBuilder.setURL(urlBuilder);

        return api.getResponseObject(requestBuilder.prepare(), CMPPhoto.factory());
    }

    public <Res> Result<Res, Err> get(String photoIdentifier, String extension, PhotoSize size, ExceptionalFunction<Result<Res, Err>, InputStream, IOException> factory) {
        Result<URLBuilder, Err> urlbuilderRes = api.getServiceURL();
        if (urlbuilderRes.hasErr()) {
            return Result.err(urlbuilderRes.getErr());
        }
        URLBuilder urlBuilder = urlbuilderRes.get();
        urlBuilder.addPath(getFullPath());
        // Identifier and extension are joined by a dot into one segment, e.g. "abc" and "jpg" give
        // "abc.jpg".
        urlBuilder.addPath(photoIdentifier + "." + extension);
        urlBuilder.removeSeparator();
        // The enum value goes into the size query, e.g. Size720 adds size=720.
        if (size.getValue() != null) {
            urlBuilder.addQuery("size", size.getValue());
        }

        // Unlike the metadata get, this one asks for the request with the false overload.
        Result<HTTPRequestBuilder, Err> authenticatedRequestRes = api.getAuthenticatedServiceRequest(false);
        if (authenticatedRequestRes.hasErr()) {
            return Result.err(authenticatedRequestRes.getErr());
        }
        HTTPRequestBuilder requestBuilder = authenticatedRequestRes.get();
        requestBuilder.setMethod(Method.GET);
        requestBuilder.setURL(urlBuilder);

        // The caller's factory reads the response stream, and its Result is returned unchanged.
        return api.getResponseObject(requestBuilder.prepare(), factory);
    }
}
