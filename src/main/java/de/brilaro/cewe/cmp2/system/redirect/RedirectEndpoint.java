/*
 * Fetches a redirect URL of a chosen type with a GET to this endpoint's path, always adding
 * client=webapp and the type's value as query parameters. The request is authenticated or plain
 * depending on the type, and CMPUrl's factory turns the response into the result. A failure to get
 * the service URL or the authenticated request builder ends the call early with that error.
 */
package de.brilaro.cewe.cmp2.system.redirect;

import de.brilaro.cewe.cmp2.API;
import de.brilaro.cewe.cmp2.APIEndpoint;
import de.brilaro.httpclient.HTTPRequestBuilder;
import de.brilaro.httpclient.Method;
import de.brilaro.httpclient.URLBuilder;

import std.Err;
import std.Result;

public class RedirectEndpoint extends APIEndpoint {
    public RedirectEndpoint(API api, APIEndpoint parent, String... path) {
        super(api, parent, path);
    }

    /**
     * Requests the redirect URL of the given type; authenticates unless the type does not require it.
     *
     * @return result with the redirect URL
     */
    public Result<CMPUrl, Err> get(RedirectType redirectType) {
        Result<URLBuilder, Err> url = api.getServiceURL();
        if (url.hasErr()) {
            return Result.err(url.getErr());
        }

        URLBuilder builder = url.get();
        builder.addPath(getFullPath());
        builder.addQuery("client", "webapp");
        builder.addQuery("type", redirectType.getValue());

        HTTPRequestBuilder builderReq;

        // Only Register skips authentication: Register sends type=register through a plain service
        // request, while Storage and Start need the authenticated builder, and a failure to get it
        // is returned as an error.
        if (redirectType.authenticationRequired()) {
            Result<HTTPRequestBuilder, Err> requestBuilder = api.getAuthenticatedServiceRequest();
            if (requestBuilder.hasErr()) {
                return Result.err(requestBuilder.getErr());
            }
            builderReq = requestBuilder.get();
        } else {
            builderReq = api.getServiceRequest();
        }

        builderReq.setMethod(Method.GET);
        builderReq.setURL(builder);

        return api.getResponseObject(builderReq.prepare(), CMPUrl.factory());
    }

    public enum RedirectType {
        Storage("storage"),
        Register("register"),
        Start("start");

        private String value;

        RedirectType(String value) {
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }

        public boolean authenticationRequired() {
            return this != RedirectType.Register;
        }
    }
}
