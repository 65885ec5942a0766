/*
 * Locks and unlocks a project. Post sends a lock hint as JSON and accepts the returned project
 * only if it carries a lock id. Delete releases the lock by sending that id in a header. The same
 * lock id is what ProjectFilesEndpoint sends in its lockId header for delete and post.
 */
package de.brilaro.cewe.cmp2.projects.lockHint;

import de.brilaro.cewe.cmp2.API;
import de.brilaro.cewe.cmp2.APIEndpoint;
import de.brilaro.cewe.cmp2.NoneReponseFactory;
import de.brilaro.cewe.cmp2.projects.CMPProject;
import de.brilaro.core.json.JSONObject;
import de.brilaro.core.lang.Assert;
import de.brilaro.core.text.UtilText;
import de.brilaro.httpclient.HTTPBody;
import de.brilaro.httpclient.HTTPRequestBuilder;
import de.brilaro.httpclient.Method;
import de.brilaro.httpclient.URLBuilder;

import std.Err;
import std.None;
import std.Result;

public class ProjectLockHintEndpoint extends APIEndpoint {
    public ProjectLockHintEndpoint(API api, APIEndpoint parent, String... path) {
        super(api, parent, path);
    }

    /**
     * Requests a lock and returns the project as the server reports it after locking.
     */
    public Result<CMPProject, Err> post(String value) {
        // The hint must not be null, and this check runs before any URL or request is built.
        Assert.assertTrue(value != null);
        Result<URLBuilder, Err> requestResult = api.getServiceURL();
        if (requestResult.hasErr()) {
            return Result.err(requestResult.getErr());
        }

        URLBuilder builder = requestResult.get();
        builder.addPath(getFullPath());

        Result<HTTPRequestBuilder, Err> requestBuilderResult = api.getAuthenticatedServiceRequest();
        if (requestBuilderResult.hasErr()) {
            return Result.err(requestBuilderResult.getErr());
        }
        HTTPRequestBuilder httpRequest = requestBuilderResult.get();

        httpRequest.setMethod(Method.POST);
        httpRequest.setURL(builder);

        // The body is a single-key object, e.g. value "editor" gives {"lockHint":"editor"}.
        JSONObject body = new JSONObject();
        body.put("lockHint", value);
        httpRequest.setBody(HTTPBody.createFromJSON(body.toString()));

        Result<CMPProject, Err> result = api.getResponseObject(httpRequest.prepare(), CMPProject.factory());

        // A transport or parse error is passed through before the lock id is inspected.
        if (result.hasErr()){
            return result;
        }

        // A successful response whose project has a blank lock id is still turned into an Err
        // tagged with AssertionError, so a returned project always carries a non-blank lock id.
        if (UtilText.isBlank(result.get().getLockId())){
            return Result.err(new Err(AssertionError.class, "Got an unlocked project after a lock-call!"));
        }
        return result;
    }


    /**
     * Releases the lock identified by lockId. No body is sent, and the result is None on success.
     */
    public Result<None, Err> delete(String lockId) {
        Result<URLBuilder, Err> builderResult = api.getServiceURL();
        if (builderResult.hasErr()) {
            return Result.err(builderResult.getErr());
        }
        URLBuilder builder = builderResult.get();
        builder.addPath(getFullPath());
        builder.removeSeparator();

        Result<HTTPRequestBuilder, Err> requestBuilderResult = api.getAuthenticatedServiceRequest();
        if (requestBuilderResult.hasErr()) {
            return Result.err(requestBuilderResult.getErr());
        }
        HTTPRequestBuilder httpRequest = requestBuilderResult.get();

        httpRequest.setMethod(Method.DELETE);
        httpRequest.setURL(builder);
        httpRequest.putHeader("lockId", lockId);

        return api.getResponseObject(httpRequest.prepare(), NoneReponseFactory.factory());
    }
}
