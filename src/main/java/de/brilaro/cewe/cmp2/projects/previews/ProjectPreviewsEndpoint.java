/*
 * Wraps a project's preview collection. GET lists previews, optionally filtered by type, or
 * fetches a single one. POST uploads a preview as a multipart stream, PUT sends a new order of
 * preview ids, and DELETE removes previews by id. Each call builds the service URL plus this
 * endpoint's path, obtains an authenticated request, and passes it with a response factory to
 * api.getResponseObject. A failure in either setup step is returned as its Err before any request
 * is sent. The mutating calls send the caller's lock id as a header. stream() hands out a child
 * endpoint for one preview's data.
 */
package de.brilaro.cewe.cmp2.projects.previews;

import de.brilaro.cewe.cmp2.API;
import de.brilaro.cewe.cmp2.APIEndpoint;
import de.brilaro.cewe.cmp2.NoneReponseFactory;
import de.brilaro.cewe.cmp2.projects.previews.stream.ProjectPreviewStreamEndpoint;
import de.brilaro.core.json.JSONArray;
import de.brilaro.core.json.JSONObject;
import de.brilaro.httpclient.HTTPBody;
import de.brilaro.httpclient.HTTPRequestBuilder;
import de.brilaro.httpclient.Method;
import de.brilaro.httpclient.URLBuilder;

import java.util.List;

import std.Err;
import std.None;
import std.Result;

/**
 * Provides access to the previews of the given project.
 */
public class ProjectPreviewsEndpoint extends APIEndpoint {

    public ProjectPreviewsEndpoint(API api, APIEndpoint newParent, String... pathPart) {
        super(api, newParent, pathPart);
    }


    /**
     * Only constructs the child endpoint, with this endpoint as parent and the path parts
     * previewID and "stream"; no request is made here.
     */
    public ProjectPreviewStreamEndpoint stream(String previewID) {
        return new ProjectPreviewStreamEndpoint(api, this, previewID, "stream");
    }


    /**
     * Returns the previews, optionally filtered by type.
     */
    public Result<List<CMPPreview>, Err> get(CMPPreview.PreviewType previewType) {
        final Result<URLBuilder, Err> urlResult = api.getServiceURL();
        if (urlResult.hasErr()) {
            return Result.err(urlResult.getErr());
        }
        URLBuilder urlBuilder = urlResult.get();
        urlBuilder.addPath(getFullPath());
        // A null type leaves the list unfiltered by omitting the query, e.g. COVER_FRONT adds
        // type=cover_front.
        if (previewType != null) {
            urlBuilder.addQuery("type", previewType.getValue());
        }

        //request
        Result<HTTPRequestBuilder, Err> httpRequestResult = api.getAuthenticatedServiceRequest();
        if (httpRequestResult.hasErr()) {
            return Result.err(httpRequestResult.getErr());
        }
        HTTPRequestBuilder httpRequestBuilder = httpRequestResult.get();
        httpRequestBuilder.setMethod(Method.GET);
        httpRequestBuilder.setURL(urlBuilder);

        return api.getResponseObject(httpRequestBuilder.prepare(), CMPPreview.listFactory());
    }


    /**
     * Returns the details for one preview within the list.
     */
    public Result<CMPPreview, Err> get(String previewID) {
        final Result<URLBuilder, Err> urlResult = api.getServiceURL();
        if (urlResult.hasErr()) {
            return Result.err(urlResult.getErr());
        }
        URLBuilder urlBuilder = urlResult.get();
        urlBuilder.addPath(getFullPath());
        // The single preview is addressed by appending its id as one more path segment after the
        // collection path.
        urlBuilder.addPath(previewID);
        urlBuilder.removeSeparator();
        // lock is not required for this
        //request
        Result<HTTPRequestBuilder, Err> httpRequestResult = api.getAuthenticatedServiceRequest();
        if (httpRequestResult.hasErr()) {
            return Result.err(httpRequestResult.getErr());
        }
        HTTPRequestBuilder httpRequestBuilder = httpRequestResult.get();
        httpRequestBuilder.setMethod(Method.GET);
        httpRequestBuilder.setURL(urlBuilder);

        // One JSON object is expected here, so the single-object factory is used instead of the
        // list factory.
        return api.getResponseObject(httpRequestBuilder.prepare(), CMPPreview.factory());
    }


    /**
     * POST uploads a new preview.
     */
    public <T> Result<CMPPreview, Err> post(String lockId, CMPPreview.PreviewType type, Integer orderIndex, long streamSize,
                                            HTTPBody.MultipartStreamProducer<T> streamProducer) {
        final Result<URLBuilder, Err> urlResult = api.getServiceURL();
        if (urlResult.hasErr()) {
            return Result.err(urlResult.getErr());
        }
        URLBuilder urlBuilder = urlResult.get();
        urlBuilder.addPath(getFullPath());
        //request
        Result<HTTPRequestBuilder, Err> httpRequestResult = api.getAuthenticatedServiceRequest();
        if (httpRequestResult.hasErr()) {
            return Result.err(httpRequestResult.getErr());
        }
        HTTPRequestBuilder httpRequestBuilder = httpRequestResult.get();
        httpRequestBuilder.setMethod(Method.POST);
        httpRequestBuilder.setURL(urlBuilder);
        httpRequestBuilder.putHeader("lockId", lockId);

        // The file part takes its bytes from the caller's producer under field and filename
        // "file", typed application/octet-stream, with streamSize handed over alongside it.
        final HTTPBody.HTTPMultipartBuilder multipartBuilder = HTTPBody.createFormMultiPart().addFileStreamProducer("file", streamProducer, streamSize,
                "file", "application/octet-stream");

        // type must not be null, because getValue is called on it without a check. orderIndex, by
        // contrast, is only sent when it is given.
        multipartBuilder.addText("type", type.getValue());
        if (orderIndex != null) {
            multipartBuilder.addText("orderIndex", orderIndex.toString());
        }

        // All parts are added before finish turns the builder into the request body.
        httpRequestBuilder.setBody(multipartBuilder.finish());

        return api.getResponseObject(httpRequestBuilder.prepare(), CMPPreview.factory());
    }


    /**
     * PUT sends the given preview ids in their new order.
     */
    public Result<CMPPreview, Err> put(String lockId, String... ids) {
        final Result<URLBuilder, Err> urlResult = api.getServiceURL();
        if (urlResult.hasErr()) {
            return Result.err(urlResult.getErr());
        }
        URLBuilder urlBuilder = urlResult.get();
        urlBuilder.addPath(getFullPath());
        urlBuilder.removeSeparator();

        //request
        Result<HTTPRequestBuilder, Err> httpRequestResult = api.getAuthenticatedServiceRequest();
        if (httpRequestResult.hasErr()) {
            return Result.err(httpRequestResult.getErr());
        }
        HTTPRequestBuilder httpRequestBuilder = httpRequestResult.get();
        httpRequestBuilder.setMethod(Method.PUT);
        httpRequestBuilder.setURL(urlBuilder);
        // The lock id header is sent unchecked, the same way as in post and delete.
        httpRequestBuilder.putHeader("lockId", lockId);

        //add ids
        JSONArray jsonArray = new JSONArray();
        // The varargs ids are sent in the given order, e.g. put(lock, "b", "a") sends
        // {"ids":["b","a"]}; the response is parsed as a single preview.
        for (String s : ids) {
            jsonArray.put(s);
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ids", jsonArray);
        httpRequestBuilder.setBody(HTTPBody.createFromJSON(jsonObject.toString()));

        return api.getResponseObject(httpRequestBuilder.prepare(), CMPPreview.factory());
    }


    public Result<None, Err> delete(String lockId, String... ids) {
        final Result<URLBuilder, Err> urlResult = api.getServiceURL();
        if (urlResult.hasErr()) {
            return Result.err(urlResult.getErr());
        }
        URLBuilder urlBuilder = urlResult.get();
        urlBuilder.addPath(getFullPath());
        // Joins the ids by hand, adding a comma before each id except the first: ("a","b","c")
        // gives "a,b,c", and no ids gives an empty ids value.
        StringBuilder stringBuilder = new StringBuilder();
        for (String s : ids) {
            if (stringBuilder.length() > 0) {
                stringBuilder.append(",");
            }
            stringBuilder.append(s);
        }
        urlBuilder.addQuery("ids", stringBuilder.toString());

        Result<HTTPRequestBuilder, Err> httpRequestResult = api.getAuthenticatedServiceRequest();
        if (httpRequestResult.hasErr()) {
            return Result.err(httpRequestResult.getErr());
        }
        HTTPRequestBuilder httpRequestBuilder = httpRequestResult.get();
        httpRequestBuilder.setMethod(Method.DELETE);
        httpRequestBuilder.setURL(urlBuilder);
        httpRequestBuilder.putHeader("lockId", lockId);

        // A successful delete returns no content to parse, so the none factory is used.
        return api.getResponseObject(httpRequestBuilder.prepare(), NoneReponseFactory.factory());
    }
}
