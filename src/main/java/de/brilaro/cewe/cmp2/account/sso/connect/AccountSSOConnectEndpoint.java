/*
 * Wraps the SSO connect resource in three HTTP calls: get reads the connect state, post sends
 * login data and delete removes the connection. Each method gets the service URL, appends this
 * endpoint's full path, picks a request builder, sets method and URL, and passes the prepared
 * request to api.getResponseObject with a factory that parses the reply. An Err from building the
 * URL or an authenticated request is returned at once, before any request is sent.
 */
package de.brilaro.cewe.cmp2.account.sso.connect;

import de.brilaro.cewe.cmp2.API;
import de.brilaro.cewe.cmp2.APIEndpoint;
import de.brilaro.cewe.cmp2.NoneReponseFactory;
import de.brilaro.httpclient.HTTPBody;
import de.brilaro.httpclient.HTTPRequestBuilder;
import de.brilaro.httpclient.Method;
import de.brilaro.httpclient.URLBuilder;

import std.Err;
import std.None;
import std.Result;

/**
 * Should be used to check the XTCI login state
 */
public class AccountSSOConnectEndpoint extends APIEndpoint {

    public AccountSSOConnectEndpoint(API api, APIEndpoint parent, String... paths) {
        super(api, parent, paths);
    }

    /**
     * Get the state of the XTCI login
     */
    public Result<CMPSSOConnected, Err> get(boolean authenticated) {
        Result<URLBuilder, Err> uriResult = api.getServiceURL();
        if (uriResult.hasErr()) {
            return Result.err(uriResult.getErr());
        }
        URLBuilder uri = uriResult.get();
        uri.addPath(getFullPath());
        HTTPRequestBuilder reqBuilder;
        // The caller chooses the request type: true needs an authenticated request, whose builder
        // can fail and is returned as Err; false uses the plain service request, which gives a
        // builder directly.
        if (authenticated) {
            Result<HTTPRequestBuilder, Err> reqResult = api.getAuthenticatedServiceRequest();
            if (reqResult.hasErr()) {
                return Result.err(reqResult.getErr());
            }
            reqBuilder = reqResult.get();

        } else {
            reqBuilder = api.getServiceRequest();
        }

        reqBuilder.setMethod(Method.GET);
        reqBuilder.setURL(uri);

        // The reply is parsed by CMPSSOConnected's factory, so a reply without a "connected" field
        // yields null rather than false.
        return api.getResponseObject(reqBuilder.prepare(), CMPSSOConnected.factory());
    }

    /**
     * Sends the SSO login data to connect the account
     */
    public Result<None, Err> post(CMPSSOLogin data) {
        Result<URLBuilder, Err> uriResult = api.getServiceURL();
        if (uriResult.hasErr()) {
            return Result.err(uriResult.getErr());
        }
        URLBuilder uri = uriResult.get();
        uri.addPath(getFullPath());

        // Uses the plain service request, not the authenticated one; the body is the JSON of
        // whichever CMPSSOLogin subclass is passed in.
        HTTPRequestBuilder reqBuilder = api.getServiceRequest();
        reqBuilder.setMethod(Method.POST);
        reqBuilder.setURL(uri);
        reqBuilder.setBody(HTTPBody.createFromJSON(data.toJSON().toString()));
        return api.getResponseObject(reqBuilder.prepare(), NoneReponseFactory.factory());
    }

    /**
     * Removes SSO connection
     */
    public Result<None, Err> delete() {
        Result<URLBuilder, Err> uriResult = api.getServiceURL();
        if (uriResult.hasErr()) {
            return Result.err(uriResult.getErr());
        }
        URLBuilder uri = uriResult.get();
        uri.addPath(getFullPath());

        // Removing a connection goes through the authenticated request, so a failing
        // authentication ends the call here with its Err.
        Result<HTTPRequestBuilder, Err> reqResult = api.getAuthenticatedServiceRequest();
        if (reqResult.hasErr()) {
            return Result.err(reqResult.getErr());
        }
        HTTPRequestBuilder reqBuilder = reqResult.get();

        reqBuilder.setMethod(Method.DELETE);
        reqBuilder.setURL(uri);
        return api.getResponseObject(reqBuilder.prepare(), NoneReponseFactory.factory());
    }

}
