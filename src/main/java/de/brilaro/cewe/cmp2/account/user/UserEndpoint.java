/*
 * Registers a new user: post sends the CMPNewUser JSON to this endpoint's path and turns the reply
 * into a CMPSession, so a successful registration yields a session directly. The resetPassword
 * child endpoint sits under the same path.
 */
package de.brilaro.cewe.cmp2.account.user;

import de.brilaro.cewe.cmp2.API;
import de.brilaro.cewe.cmp2.APIEndpoint;
import de.brilaro.cewe.cmp2.account.session.CMPSession;
import de.brilaro.cewe.cmp2.account.user.resetPassword.ResetPasswordEndpoint;
import de.brilaro.httpclient.HTTPBody;
import de.brilaro.httpclient.HTTPRequestBuilder;
import de.brilaro.httpclient.Method;
import de.brilaro.httpclient.URLBuilder;

import std.Err;
import std.Result;

public class UserEndpoint extends APIEndpoint {

    /**
     * Built during field initialization with "resetPassword" as its path segment under this
     * endpoint; the inherited api field is already set here, because field initializers run after
     * the super constructor.
     */
    public final ResetPasswordEndpoint resetPassword = new ResetPasswordEndpoint(api, this, "resetPassword");

    public UserEndpoint(API api, APIEndpoint parent, String path) {
        super(api, parent, path);
    }

    /**
     * Register new user
     *
     * @param user to register
     */
    public Result<CMPSession, Err> post(CMPNewUser user) {
        Result<URLBuilder, Err> uriResult = api.getServiceURL();
        if (uriResult.hasErr()) {
            return Result.err(uriResult.getErr());
        }
        URLBuilder uri = uriResult.get();
        uri.addPath(getFullPath());

        HTTPRequestBuilder reqBuilder = api.getServiceRequest();
        reqBuilder.setMethod(Method.POST);
        reqBuilder.setURL(uri);
        // Besides the user fields, the body has "createUploadOnlySession" set to true, and
        // "connectToken" only when a token was given, both added by CMPNewUser.toJSON.
        reqBuilder.setBody(HTTPBody.createFromJSON(user.toJSON().toString()));

        return api.getResponseObject(reqBuilder.prepare(), CMPSession.factory());
    }
}
