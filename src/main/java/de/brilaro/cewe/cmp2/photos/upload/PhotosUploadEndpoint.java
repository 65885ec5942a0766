/*
 * Wraps the upload resource of the photo service. GET lists the open uploads, and POST starts one
 * from a CMPNewUpload. GET, PUT and DELETE with an id read one upload, send it a chunk, or remove
 * it. Each method first gets the service URL and then an authenticated request from the shared
 * API, returning either error unchanged. Otherwise it sends the prepared request through
 * api.getResponseObject with a factory that parses the body.
 */
package de.brilaro.cewe.cmp2.photos.upload;

import de.brilaro.cewe.cmp2.API;
import de.brilaro.cewe.cmp2.APIEndpoint;
import de.brilaro.cewe.cmp2.NoneReponseFactory;
import de.brilaro.core.json.JSONObject;
import de.brilaro.core.log.Log;
import de.brilaro.httpclient.HTTPBody;
import de.brilaro.httpclient.HTTPRequest;
import de.brilaro.httpclient.HTTPRequestBuilder;
import de.brilaro.httpclient.Method;
import de.brilaro.httpclient.URLBuilder;

import java.util.List;

import std.Err;
import std.None;
import std.Result;

public class PhotosUploadEndpoint extends APIEndpoint {

    public PhotosUploadEndpoint(API api, APIEndpoint parent, String... pathSegments) {
        super(api, parent, pathSegments);
    }



    /**
     * The reply is parsed by CMPPartialUpload.listFactory, so the body must be an object holding a
     * "photos" array.
     */
    public Result<List<CMPPartialUpload>,Err>get(){
        final Result<URLBuilder, Err> urlBuilder = api.getServiceURL();
        if (urlBuilder.hasErr()) {
            return Result.err((urlBuilder.getErr()));
        }
        final URLBuilder baseURLBuilder = urlBuilder.get();
        baseURLBuilder.addPath(getFullPath());
        final Result<HTTPRequestBuilder, Err> result = api.getAuthenticatedServiceRequest();
        if(result.hasErr()){
            return Result.err(result.getErr());
        }
        final HTTPRequestBuilder requestBuilder = result.get();
        requestBuilder.setMethod(Method.GET);
        requestBuilder.setURL(baseURLBuilder);
        return api.getResponseObject(requestBuilder.prepare(), CMPPartialUpload.listFactory());

    }

    /**
     * info and orderId are both optional. When info is non-null, its lockId is sent as a header
     * and its projectId is added to the JSON body. A null orderId is simply left out. On failure
     * the serialized request body is logged, and then the error is returned unchanged.
     */
    public std.Result<CMPPartialUpload, Err> post(CMPNewUpload newUpload, String orderId, CMPProjectUploadInfo info){
        final Result<URLBuilder, Err> urlBuilder = api.getServiceURL();
        if (urlBuilder.hasErr()) {
            return std.Result.err((urlBuilder.getErr()));
        }
        final URLBuilder baseURLBuilder = urlBuilder.get();
        baseURLBuilder.addPath(getFullPath());
        final Result<HTTPRequestBuilder, Err> result = api.getAuthenticatedServiceRequest();
        if(result.hasErr()){
            return std.Result.err(result.getErr());
        }
        final HTTPRequestBuilder requestBuilder = result.get();
        requestBuilder.setMethod(Method.POST);
        requestBuilder.setURL(baseURLBuilder);

        // toJSON makes a new object on each call, so the additions below don't change newUpload
        // itself.
        JSONObject requestBody = newUpload.toJSON();
        if(info != null) {
			requestBuilder.putHeader("lockId", info.getLockId());
            requestBody.put("projectId", info.getProjectId());
        }
        if(orderId != null){
            requestBody.put("orderId", orderId);
        }
        requestBuilder.setBody(HTTPBody.createFromJSON(requestBody.toString()));
        final HTTPRequest httpRequest = requestBuilder.prepare();
        final std.Result<CMPPartialUpload, Err> responseObject = api.getResponseObject(httpRequest, CMPPartialUpload.factory());
        if(responseObject.hasErr()){
            // The request is built before the call so that its body can still be logged here once
            // the response has failed.
            Log.e(getClass(), String.format("PhotoPost failed - Content: %s", httpRequest.getBody().toString()));
        }
        return responseObject;
    }

    /**
     * The id is added as one more path segment after the endpoint path, and removeSeparator is
     * then applied. put and delete build their URL the same way.
     */
    public std.Result<CMPPartialUpload, Err> get(String id){
        final Result<URLBuilder, Err> urlBuilder = api.getServiceURL();
        if (urlBuilder.hasErr()) {
            return std.Result.err((urlBuilder.getErr()));
        }
        final URLBuilder baseURLBuilder = urlBuilder.get();
        baseURLBuilder.addPath(getFullPath());
        baseURLBuilder.addPath(id);
        baseURLBuilder.removeSeparator();
        final Result<HTTPRequestBuilder, Err> result = api.getAuthenticatedServiceRequest();
        if(result.hasErr()){
            return std.Result.err(result.getErr());
        }
        final HTTPRequestBuilder requestBuilder = result.get();
        requestBuilder.setMethod(Method.GET);
        requestBuilder.setURL(baseURLBuilder);
        return api.getResponseObject(requestBuilder.prepare(), CMPPartialUpload.factory());
    }

    /**
     * Sends one chunk as a form multipart body. It holds a file part named "data" streamed from
     * producer with type application/octet-stream, a contentType text field with the chunk's MIME
     * type, and orderId when one is given. Unlike post, info adds only the lockId header here, and
     * its name appears only in the failure log.
     */
    public <T> std.Result<CMPPartialUpload, Err> put(String id, String orderId,
                                                     CMPProjectUploadInfo info,
                                                     CMPNewChunk chunk,
                                                     HTTPBody.MultipartStreamProducer<T> producer){
        final Result<URLBuilder, Err> urlBuilder = api.getServiceURL();
        if (urlBuilder.hasErr()) {
            return std.Result.err((urlBuilder.getErr()));
        }
        final URLBuilder baseURLBuilder = urlBuilder.get();
        baseURLBuilder.addPath(getFullPath());
        baseURLBuilder.addPath(id);
        baseURLBuilder.removeSeparator();
        final Result<HTTPRequestBuilder, Err> result = api.getAuthenticatedServiceRequest();
        if(result.hasErr()){
            return std.Result.err(result.getErr());
        }
        final HTTPRequestBuilder requestBuilder = result.get();
        requestBuilder.setMethod(Method.PUT);
        requestBuilder.setURL(baseURLBuilder);

        // The part's declared length comes from chunk.getChunkSize(), not from anything the
        // producer reports.
        final HTTPBody.HTTPMultipartBuilder multipartBuilder = HTTPBody.createFormMultiPart()
                .addFileStreamProducer("data", producer, chunk.getChunkSize(), "data", "application/octet-stream");
        multipartBuilder.addText("contentType", chunk.getMimeType());
        if(info != null) {
			requestBuilder.putHeader("lockId", info.getLockId());
        }
        if(orderId != null){
            multipartBuilder.addText("orderId", orderId);
        }
        requestBuilder.setBody(multipartBuilder.finish());
        final HTTPRequest httpRequest = requestBuilder.prepare();
        final std.Result<CMPPartialUpload, Err> responseObject = api.getResponseObject(httpRequest, CMPPartialUpload.factory());
        if(responseObject.hasErr()){
            // The log combines the body with the image name. With a null info it ends in "Failed
            // Image: null".
            Log.e(getClass(), String.format("PhotoUpload failed - Content: %s", httpRequest.getBody().toString() + " Failed Image: " + (info != null ? info.getName() : null)));
        }
        return responseObject;
    }

    /**
     * Success carries no value: the reply is mapped to None by NoneReponseFactory, and only the
     * error side carries information.
     */
    public std.Result<None, Err> delete(String id){
        final Result<URLBuilder, Err> urlBuilder = api.getServiceURL();
        if (urlBuilder.hasErr()) {
            return std.Result.err((urlBuilder.getErr()));
        }
        final URLBuilder baseURLBuilder = urlBuilder.get();
        baseURLBuilder.addPath(getFullPath());
        baseURLBuilder.addPath(id);
        baseURLBuilder.removeSeparator();
        final Result<HTTPRequestBuilder, Err> result = api.getAuthenticatedServiceRequest();
        if(result.hasErr()){
            return std.Result.err(result.getErr());
        }
        final HTTPRequestBuilder requestBuilder = result.get();
        requestBuilder.setMethod(Method.DELETE);
        requestBuilder.setURL(baseURLBuilder);
        return api.getResponseObject(requestBuilder.prepare(), NoneReponseFactory.factory());
    }
}
