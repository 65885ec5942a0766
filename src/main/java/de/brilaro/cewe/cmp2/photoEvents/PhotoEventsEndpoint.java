/*
 * Events variant of the albums endpoint. It reuses PhotoAlbumsEndpoint and CMPAlbum parsing but
 * adds a hideProjectExclusiveEvents query parameter to each request. The inherited get methods
 * without a flag are overridden to pass true. Callers holding this object as a PhotoAlbumsEndpoint
 * therefore still send the flag. allPhotos is overridden to return an EventAllPhotosEndpoint for
 * one event.
 */
package de.brilaro.cewe.cmp2.photoEvents;

import de.brilaro.cewe.cmp2.API;
import de.brilaro.cewe.cmp2.APIEndpoint;
import de.brilaro.cewe.cmp2.photoAlbums.CMPAlbum;
import de.brilaro.cewe.cmp2.photoAlbums.PhotoAlbumsEndpoint;
import de.brilaro.cewe.cmp2.photoEvents.allPhotos.EventAllPhotosEndpoint;
import de.brilaro.httpclient.HTTPRequestBuilder;
import de.brilaro.httpclient.Method;
import de.brilaro.httpclient.URLBuilder;

import java.util.List;

import std.Err;
import std.Result;

public class PhotoEventsEndpoint extends PhotoAlbumsEndpoint {

    @Override
    public EventAllPhotosEndpoint allPhotos(String albumId) {
        // The covariant return type lets callers use the event-specific photos endpoint without a
        // cast; the path segments match the album version.
        return new EventAllPhotosEndpoint(api, this, albumId, "allPhotos");
    }

    public PhotoEventsEndpoint(API api, APIEndpoint parent, String basePath) {
        super(api, parent, basePath);
    }

    @Override
    public Result<List<CMPAlbum>, Err> get() {
        // The plain get defaults to hiding project-exclusive events.
        return get(true);
    }

    /**
     * Repeats the parent's request steps, but appends the flag as a query parameter before the URL
     * is set on the request.
     */
    public Result<List<CMPAlbum>, Err> get(boolean hideProjectExclusiveEvents) {
        Result<URLBuilder, Err> baseURLResult = api.getServiceURL();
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
        // The query is added after the authenticated builder has been obtained, so an error from
        // that step returns before the URL is changed.
        urlBuilder.addQuery("hideProjectExclusiveEvents", hideProjectExclusiveEvents);
        httpRequestBuilder.setMethod(Method.GET);
        httpRequestBuilder.setURL(urlBuilder);
        // The same listFactory is used, so events with zero photos are dropped just like albums.
        return api.getResponseObject(httpRequestBuilder.prepare(), CMPAlbum.listFactory());
    }

    @Override
    public Result<CMPAlbum, Err> get(String albumId) {
        // Single-event lookups also default to hiding project-exclusive events.
        return get(albumId, true);
    }

    /**
     * The event id is added as a path segment, then the flag as a query parameter, before
     * authentication is requested.
     */
    public Result<CMPAlbum, Err> get(String albumId, boolean hideProjectExclusiveEvents) {
        Result<URLBuilder, Err> baseURLResult = api.getServiceURL();
        if (baseURLResult.hasErr()) {
            return Result.err(baseURLResult.getErr());
        }

        URLBuilder urlBuilder = baseURLResult.get();
        urlBuilder.addPath(getFullPath());
        urlBuilder.addPath(albumId);
        urlBuilder.addQuery("hideProjectExclusiveEvents", hideProjectExclusiveEvents);

        Result<HTTPRequestBuilder, Err> httpRequestBuilderResult = api.getAuthenticatedServiceRequest();
        if (httpRequestBuilderResult.hasErr()) {
            return Result.err(httpRequestBuilderResult.getErr());
        }
        HTTPRequestBuilder httpRequestBuilder = httpRequestBuilderResult.get();

        httpRequestBuilder.setMethod(Method.GET);
        httpRequestBuilder.setURL(urlBuilder);
        // Parses the body as one event into a CMPAlbum; its type string decides the parent node in
        // asDTO.
        return api.getResponseObject(httpRequestBuilder.prepare(), CMPAlbum.factory());
    }


}
