/*
 * Creates a session from an xTCI login: post builds the service URL plus this endpoint's path,
 * sends the CMPXTCILogin JSON as a POST body on a plain service request, and parses the reply with
 * CMPSession's factory. A failing service URL is returned as Err before anything is sent.
 */
package de.brilaro.cewe.cmp2.account.sso.session;

import de.brilaro.cewe.cmp2.API;
import de.brilaro.cewe.cmp2.APIEndpoint;
import de.brilaro.cewe.cmp2.account.session.CMPSession;
import de.brilaro.httpclient.HTTPBody;
import de.brilaro.httpclient.HTTPRequestBuilder;
import de.brilaro.httpclient.Method;
import de.brilaro.httpclient.URLBuilder;

import std.Err;
import std.Result;

public class AccountSSOSessionEndpoint extends APIEndpoint {

    public AccountSSOSessionEndpoint(API api, APIEndpoint parent, String... paths) {
        super(api, parent, paths);
    }

    /**
     * Creates a session using the XTCI login
     */
    public Result<CMPSession, Err> post(CMPXTCILogin data) {
        Result<URLBuilder, Err> uriResult = api.getServiceURL();
        if (uriResult.hasErr()) {
            return Result.err(uriResult.getErr());
        }
        URLBuilder uri = uriResult.get();
        uri.addPath(getFullPath());

        HTTPRequestBuilder reqBuilder = api.getServiceRequest();
        reqBuilder.setMethod(Method.POST);
        reqBuilder.setURL(uri);
        // The body carries only the "deviceName" key that CMPXTCILogin writes.
        reqBuilder.setBody(HTTPBody.createFromJSON(data.toJSON().toString()));

        return api.getResponseObject(reqBuilder.prepare(), CMPSession.factory());
    }


}
