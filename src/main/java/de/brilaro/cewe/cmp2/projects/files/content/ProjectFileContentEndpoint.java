/*
 * Downloads a file's raw content from the path built by ProjectFilesEndpoint.content. The caller
 * passes a function that turns the response InputStream into a Result, so the caller decides the
 * result type and how the stream is read.
 */
package de.brilaro.cewe.cmp2.projects.files.content;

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

public class ProjectFileContentEndpoint extends APIEndpoint {
    public ProjectFileContentEndpoint(API api, APIEndpoint parent, String... path) {
        super(api, parent, path);
    }

    public <Res> Result<Res, Err> get(ExceptionalFunction<Result<Res, Err>, InputStream, IOException> resultFactory) {
        Result<URLBuilder, Err> builderResult = api.getServiceURL();
        if (builderResult.hasErr()) {
            return Result.err(builderResult.getErr());
        }

        URLBuilder builder = builderResult.get();
        builder.addPath(getFullPath());

        // Passes false, unlike the other endpoints in this package, which call the no-argument
        // overload.
        Result<HTTPRequestBuilder, Err> requestBuilderR = api.getAuthenticatedServiceRequest(false);
        if (requestBuilderR.hasErr()) {
            return Result.err(requestBuilderR.getErr());
        }
        HTTPRequestBuilder requestBuilder = requestBuilderR.get();

        requestBuilder.setMethod(Method.GET);
        requestBuilder.setURL(builder);

        // Returns whatever Result the caller's factory produces, including its own Err.
        return api.getResponseObject(requestBuilder.prepare(), resultFactory);
    }
}
