/*
 * Issues an authenticated GET to this endpoint's path on the service URL and hands the response
 * body stream to a caller-supplied function, whose Result becomes the method's result. A failure
 * to get the service URL or the authenticated request builder is returned as an error before any
 * request is prepared.
 */
package de.brilaro.cewe.cmp2.projects.previews.stream;

import de.brilaro.cewe.cmp2.API;
import de.brilaro.cewe.cmp2.APIEndpoint;
import de.brilaro.httpclient.HTTPRequestBuilder;
import de.brilaro.httpclient.Method;
import de.brilaro.httpclient.URLBuilder;

import java.io.IOException;
import java.io.InputStream;

import std.Err;
import std.ExceptionalFunction;
import std.Result;

public class ProjectPreviewStreamEndpoint extends APIEndpoint {
    public ProjectPreviewStreamEndpoint(API api, APIEndpoint parent, String... path) {
        super(api, parent, path);
    }

    /**
     * The caller's function picks the result type Res and may throw IOException while it reads the
     * stream.
     */
    public <Res> Result<Res, Err> get(ExceptionalFunction<Result<Res, Err>, InputStream, IOException> inputStreamOperation) {
        Result<URLBuilder, Err> url = api.getServiceURL();
        if (url.hasErr()) {
            return Result.err(url.getErr());
        }

        URLBuilder builder = url.get();
        builder.addPath(getFullPath());

        Result<HTTPRequestBuilder, Err> request = api.getAuthenticatedServiceRequest(false);
        if (request.hasErr()) {
            return Result.err(request.getErr());
        }

        HTTPRequestBuilder builderReq = request.get();
        builderReq.setMethod(Method.GET);
        builderReq.setURL(builder);

        return api.getResponseObject(builderReq.prepare(), inputStreamOperation);
    }
}
