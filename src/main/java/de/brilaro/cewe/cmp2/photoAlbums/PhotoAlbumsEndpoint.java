/*
 * Sends authenticated GET requests to this endpoint's album path on the CMP service and parses the
 * bodies into CMPAlbum objects. Both get methods take the same steps in the same order. They get
 * the service base URL and append this endpoint's full path, plus the album id for a single album.
 * Then they get an authenticated request builder, set the method and URL, and pass the prepared
 * request to api.getResponseObject with the matching factory. An error from the URL or
 * request-builder step is returned as-is before any request is sent. allPhotos creates a child
 * endpoint nested under one album.
 */
package de.brilaro.cewe.cmp2.photoAlbums;

import de.brilaro.cewe.cmp2.API;
import de.brilaro.cewe.cmp2.APIEndpoint;
import de.brilaro.cewe.cmp2.photoAlbums.allPhotos.AlbumAllPhotosEndpoint;
import de.brilaro.httpclient.HTTPRequestBuilder;
import de.brilaro.httpclient.Method;
import de.brilaro.httpclient.URLBuilder;

import java.util.List;

import std.Err;
import std.Result;

public class PhotoAlbumsEndpoint extends APIEndpoint {

    public AlbumAllPhotosEndpoint allPhotos(String albumId) {
        // The child sits under this endpoint with the path segments albumId and then "allPhotos".
        return new AlbumAllPhotosEndpoint(api, this, albumId, "allPhotos");
    }

    public PhotoAlbumsEndpoint(API api, APIEndpoint parent, String basePath) {
        super(api, parent, basePath);
    }

    public Result<List<CMPAlbum>, Err> get() {
        Result<URLBuilder, Err> baseURLResult = api.getServiceURL();
        // The base URL is fetched first; if it fails, no authenticated request is built.
        if (baseURLResult.hasErr()) {
            return Result.err(baseURLResult.getErr());
        }

        URLBuilder urlBuilder = baseURLResult.get();
        urlBuilder.addPath(getFullPath());

        Result<HTTPRequestBuilder, Err> httpRequestBuilderResult = api.getAuthenticatedServiceRequest();
        if (httpRequestBuilderResult.hasErr()) {
            return Result.err(httpRequestBuilderResult.getErr());
        }
        HTTPRequestBuilder httpRequestBuilder = httpRequestBuilderResult.get();

        httpRequestBuilder.setMethod(Method.GET);
        httpRequestBuilder.setURL(urlBuilder);
        // listFactory leaves out albums whose photoCount is zero, so the list can be shorter than
        // the server's array.
        return api.getResponseObject(httpRequestBuilder.prepare(), CMPAlbum.listFactory());


    }

    /**
     * Requests an album with given ID
     *
     * @param albumId the album that will be requested
     * @return the album, or the error of the request
     */
    public Result<CMPAlbum, Err> get(String albumId) {
        Result<URLBuilder, Err> baseURLResult = api.getServiceURL();
        if (baseURLResult.hasErr()) {
            return Result.err(baseURLResult.getErr());
        }

        URLBuilder urlBuilder = baseURLResult.get();
        urlBuilder.addPath(getFullPath());
        // The album id becomes a further path segment after this endpoint's full path.
        urlBuilder.addPath(albumId);

        Result<HTTPRequestBuilder, Err> httpRequestBuilderResult = api.getAuthenticatedServiceRequest();
        if (httpRequestBuilderResult.hasErr()) {
            return Result.err(httpRequestBuilderResult.getErr());
        }
        HTTPRequestBuilder httpRequestBuilder = httpRequestBuilderResult.get();

        httpRequestBuilder.setMethod(Method.GET);
        httpRequestBuilder.setURL(urlBuilder);
        // Parses the body as one album object; the factory's photo-count filter does not apply
        // here.
        return api.getResponseObject(httpRequestBuilder.prepare(), CMPAlbum.factory());
    }

}
