/*
 * Wraps a project's file collection: listing all files, fetching one, deleting several, uploading
 * one, and reaching a file's content sub-endpoint. Every request method runs the same steps in
 * order. It gets the base URL from the api, appends this endpoint's full path, gets an
 * authenticated request builder, sets method and URL, then hands the prepared request and a
 * parsing factory to api.getResponseObject. If either of the first two steps fails, its Err is
 * returned as is and nothing is sent. Delete and post also send a lockId header.
 */
package de.brilaro.cewe.cmp2.projects.files;

import de.brilaro.cewe.cmp2.API;
import de.brilaro.cewe.cmp2.APIEndpoint;
import de.brilaro.cewe.cmp2.NoneReponseFactory;
import de.brilaro.cewe.cmp2.projects.files.content.ProjectFileContentEndpoint;
import de.brilaro.core.log.Log;
import de.brilaro.core.text.UtilText;
import de.brilaro.httpclient.HTTPBody;
import de.brilaro.httpclient.HTTPRequest;
import de.brilaro.httpclient.HTTPRequestBuilder;
import de.brilaro.httpclient.Method;
import de.brilaro.httpclient.URLBuilder;

import java.util.List;

import std.Err;
import std.None;
import std.Result;

public class ProjectFilesEndpoint extends APIEndpoint {

    public ProjectFilesEndpoint(API api, APIEndpoint parent, String... path) {
        super(api, parent, path);
    }

    /**
     * Lists the files, parsed by CMPFile.listFactory from the response's "files" array.
     */
    public Result<List<CMPFile>, Err> get() {
        Result<URLBuilder, Err> builderR = api.getServiceURL();
        if (builderR.hasErr()) {
            return Result.err(builderR.getErr());
        }

        URLBuilder builder = builderR.get();
        builder.addPath(getFullPath());


        Result<HTTPRequestBuilder, Err> requestBuilderR = api.getAuthenticatedServiceRequest();
        if (requestBuilderR.hasErr()) {
            return Result.err(requestBuilderR.getErr());
        }
        HTTPRequestBuilder requestBuilder = requestBuilderR.get();

        requestBuilder.setMethod(Method.GET);
        requestBuilder.setURL(builder);

        return api.getResponseObject(requestBuilder.prepare(), CMPFile.listFactory());

    }

    /**
     * Fetches one file by appending its id as an extra path segment after this endpoint's path.
     */
    public Result<CMPFile, Err> get(String fileId) {
        Result<URLBuilder, Err> builderR = api.getServiceURL();
        if (builderR.hasErr()) {
            return Result.err(builderR.getErr());
        }

        URLBuilder builder = builderR.get();
        builder.addPath(getFullPath());
        builder.addPath(fileId);
        builder.removeSeparator();

        Result<HTTPRequestBuilder, Err> requestBuilderR = api.getAuthenticatedServiceRequest();
        if (requestBuilderR.hasErr()) {
            return Result.err(requestBuilderR.getErr());
        }
        HTTPRequestBuilder requestBuilder = requestBuilderR.get();

        requestBuilder.setMethod(Method.GET);
        requestBuilder.setURL(builder);

        return api.getResponseObject(requestBuilder.prepare(), CMPFile.factory());

    }

    /**
     * Builds the sub-endpoint whose path is this endpoint's path plus the file id and "content".
     * No request is sent here.
     */
    public ProjectFileContentEndpoint content(String fileId) {
        return new ProjectFileContentEndpoint(api, this, fileId, "content");
    }

    /**
     * Deletes several files in a single request and yields None on success.
     */
    public Result<None, Err> delete(String lockId, List<String> fileIds) {
        Result<URLBuilder, Err> builderR = api.getServiceURL();
        if (builderR.hasErr()) {
            return Result.err(builderR.getErr());
        }

        URLBuilder builder = builderR.get();
        builder.addPath(getFullPath());
        // All ids travel in one comma-joined query value, e.g. ["a","b"] becomes ids=a,b.
        builder.addQuery("ids", UtilText.join(fileIds, ','));

        Result<HTTPRequestBuilder, Err> requestBuilderR = api.getAuthenticatedServiceRequest();
        if (requestBuilderR.hasErr()) {
            return Result.err(requestBuilderR.getErr());
        }
        HTTPRequestBuilder requestBuilder = requestBuilderR.get();

        requestBuilder.setMethod(Method.DELETE);
        requestBuilder.setURL(builder);
        // The lock id is sent as a header, such as the one carried by the project returned from
        // ProjectLockHintEndpoint.post.
        requestBuilder.putHeader("lockId", lockId);

        return api.getResponseObject(requestBuilder.prepare(), NoneReponseFactory.factory());

    }

    /**
     * Uploads a new file as a multipart form and returns the created file parsed from the
     * response. T is only the stream producer's type parameter.
     */
    public <T> Result<CMPFile, Err> post(String lockId, CMPNewFile newFile, HTTPBody.MultipartStreamProducer<T> streamProducer, String uploadId) {
        Result<URLBuilder, Err> builderR = api.getServiceURL();
        if (builderR.hasErr()) {
            return Result.err(builderR.getErr());
        }

        URLBuilder builder = builderR.get();
        builder.addPath(getFullPath());

        Result<HTTPRequestBuilder, Err> requestBuilderR = api.getAuthenticatedServiceRequest();
        if (requestBuilderR.hasErr()) {
            return Result.err(requestBuilderR.getErr());
        }
        HTTPRequestBuilder requestBuilder = requestBuilderR.get();

        requestBuilder.setMethod(Method.POST);
        requestBuilder.setURL(builder);
        requestBuilder.putHeader("lockId", lockId);

        // The file part is always declared as octet-stream and named after the title. The file's
        // own content type travels separately as the "contentType" text field below.
        HTTPBody.HTTPMultipartBuilder multipartBuilder = HTTPBody.createFormMultiPart()
                .addFileStreamProducer("file", streamProducer, newFile.getSize(), newFile.getTitle(), "application/octet-stream");

        multipartBuilder.addText("title", newFile.getTitle());
        multipartBuilder.addText("contentType", newFile.getContentType() != null ? newFile.getContentType() : "application/octet-stream");
        multipartBuilder.addText("format", newFile.getFormat());
        multipartBuilder.addText("version", newFile.getVersion());
        // The "orderId" field comes from the uploadId argument and is omitted entirely when it is
        // null.
        if (uploadId != null) {
            multipartBuilder.addText("orderId", uploadId);
        }

        requestBuilder.setBody(multipartBuilder.finish());

        // Kept in a local so its body can be logged if the call fails.
        HTTPRequest req = requestBuilder.prepare();
        Result<CMPFile, Err> result = api.getResponseObject(req, CMPFile.factory());
        if (result.hasErr()){
            // Logging does not change the outcome, and the failed result is returned unchanged.
            Log.e(this.getClass(),String.format("FileUpload failed - Content: %s",req.getBody().toString()));
        }


        return result;

    }

}
