/*
 * Wraps the project's photos resource in three calls: GET lists the photos in use, POST adds
 * photos by id, and DELETE removes them. Every method follows the same sequence: fetch the service
 * URL, append this endpoint's full path, obtain an authenticated request, set method and URL, then
 * hand the prepared request with a response factory to api.getResponseObject. If either the URL or
 * the request cannot be obtained, its Err is returned at once and nothing is sent. POST and DELETE
 * also carry the caller's lock id as a header.
 */
package de.brilaro.cewe.cmp2.projects.photos;

import de.brilaro.cewe.cmp2.API;
import de.brilaro.cewe.cmp2.APIEndpoint;
import de.brilaro.cewe.cmp2.NoneReponseFactory;
import de.brilaro.cewe.cmp2.photos.CMPPhoto;
import de.brilaro.core.json.JSONArray;
import de.brilaro.core.json.JSONObject;
import de.brilaro.core.text.UtilText;
import de.brilaro.httpclient.HTTPBody;
import de.brilaro.httpclient.HTTPRequestBuilder;
import de.brilaro.httpclient.Method;
import de.brilaro.httpclient.URLBuilder;

import java.util.List;

import std.Err;
import std.None;
import std.Result;

/**
 * Manage the photos in the project. Note that no put endpoint exists.
 */
public class ProjectPhotosEndpoint extends APIEndpoint {


    public ProjectPhotosEndpoint(API api, APIEndpoint newParent, String... pathPart) {
        super(api, newParent, pathPart);
    }


    /**
     * Returns the used photos inside the project.
     */
    public Result<List<CMPPhoto>, Err> get() {
        // Getting the service URL can fail; its Err is passed straight back before any request
        // object is created.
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
        httpRequestBuilder.setMethod(Method.GET);
        httpRequestBuilder.setURL(urlBuilder);

        // The prepared request and CMPPhoto's list factory go to api.getResponseObject, which
        // produces the returned Result.
        return api.getResponseObject(httpRequestBuilder.prepare(), CMPPhoto.listFactory());
    }


    /**
     * Adds new photos to the project. Remember that you have to lock the project.
     */
    public Result<None, Err> post(String lockId, List<String> photoIds) {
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
        // The lock id is sent as a header exactly as given, with no check for null or empty
        // values.
        httpRequestBuilder.putHeader("lockId", lockId);

        //add ids
        JSONArray jsonArray = new JSONArray();
        // Builds the body from the list in order, e.g. ["p1","p2"] becomes {"ids":["p1","p2"]}; an
        // empty list sends {"ids":[]}.
        for (String s : photoIds) {
            jsonArray.put(s);
        }
        JSONObject jsonNode = new JSONObject();
        jsonNode.put("ids", jsonArray);
        httpRequestBuilder.setBody(HTTPBody.createFromJSON(jsonNode.toString()));

        return api.getResponseObject(httpRequestBuilder.prepare(), NoneReponseFactory.factory());
    }


    /**
     * Removes the photos from the project. Remember that you have to lock the project.
     */
    public Result<None, Err> delete(String lockId, List<String> photoIds) {
        Result<URLBuilder, Err> urlResult = api.getServiceURL();
        if (urlResult.hasErr()) {
            return Result.err(urlResult.getErr());
        }
        URLBuilder urlBuilder = urlResult.get();
        urlBuilder.addPath(getFullPath());
        // Unlike post, delete puts the ids in the query string rather than a body, e.g.
        // ["p1","p2"] gives ids=p1,p2 and an empty list gives an empty ids value.
        urlBuilder.addQuery("ids", UtilText.join(photoIds, ','));

        Result<HTTPRequestBuilder, Err> httpRequestResult = api.getAuthenticatedServiceRequest();
        if (httpRequestResult.hasErr()) {
            return Result.err(httpRequestResult.getErr());
        }
        HTTPRequestBuilder httpRequestBuilder = httpRequestResult.get();
        httpRequestBuilder.setMethod(Method.DELETE);
        httpRequestBuilder.setURL(urlBuilder);
        httpRequestBuilder.putHeader("lockId", lockId);

        // The none factory is used because a successful delete carries no payload to parse.
        return api.getResponseObject(httpRequestBuilder.prepare(), NoneReponseFactory.factory());
    }
}
