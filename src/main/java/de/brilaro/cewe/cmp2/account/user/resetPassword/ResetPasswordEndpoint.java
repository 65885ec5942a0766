/*
 * Requests a password reset for a login: post builds the service URL with this endpoint's path and
 * sends a POST on the plain service request, expecting no reply content.
 */
package de.brilaro.cewe.cmp2.account.user.resetPassword;

import de.brilaro.cewe.cmp2.API;
import de.brilaro.cewe.cmp2.APIEndpoint;
import de.brilaro.cewe.cmp2.NoneReponseFactory;
import de.brilaro.core.json.JSONObject;
import de.brilaro.httpclient.HTTPBody;
import de.brilaro.httpclient.HTTPRequestBuilder;
import de.brilaro.httpclient.Method;
import de.brilaro.httpclient.URLBuilder;

import std.Err;
import std.None;
import std.Result;

public class ResetPasswordEndpoint extends APIEndpoint {

    public ResetPasswordEndpoint(API api, APIEndpoint parent, String... paths) {
        super(api, parent, paths);
    }

    /**
     * Request a password reset
     *
     * @param login - login that is registered
     */
    public Result<None, Err> post(String login) {
        Result<URLBuilder, Err> uriResult = api.getServiceURL();
        if (uriResult.hasErr()) {
            return Result.err(uriResult.getErr());
        }
        URLBuilder uri = uriResult.get();
        uri.addPath(getFullPath());

        HTTPRequestBuilder reqBuilder = api.getServiceRequest();
        reqBuilder.setMethod(Method.POST);
        reqBuilder.setURL(uri);

        // The body is built inline as a JSON object with the single key "login"; the login string
        // is passed to put unchanged, null included.
        JSONObject json = new JSONObject();
        json.put("login", login);

        reqBuilder.setBody(HTTPBody.createFromJSON(json.toString()));
        // NoneReponseFactory turns the reply into None, so success carries no data and callers
        // only need to check for Err.
        return api.getResponseObject(reqBuilder.prepare(), NoneReponseFactory.factory());
    }
}
